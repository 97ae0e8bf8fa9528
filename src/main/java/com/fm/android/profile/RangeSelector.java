/*
 * Binds a list of options to a two-thumb RangeBar and two text views, tracking the keys under the
 * left and right thumbs. setRange places the thumbs by key and shows their labels. After that,
 * each thumb move updates minKey, maxKey and both labels and passes the bar to every registered
 * listener.
 */
package com.fm.android.profile;

import android.content.Context;
import android.widget.TextView;

import com.edmodo.rangebar.RangeBar;
import com.obmetra.firstmeet.util.common.Option;
import com.obmetra.firstmeet.util.common.Options;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RangeSelector {
  Context context;

  List<Option> options;
  TextView minView;
  TextView maxView;
  /**
   * Option keys, not indices, kept current with the thumbs and read through the getters.
   */
  int minKey;
  int maxKey;
  RangeBar rangeBar;
  /**
   * A HashSet, so a listener added twice is called once per move.
   */
  Set<RangeChangeListener> listeners =
      new HashSet<RangeChangeListener>();

  public RangeSelector(Context context, List<Option> options, TextView minView, TextView maxView,
      RangeBar rangeBar, Integer min, Integer max) {
    super();
    this.context = context;
    this.minView = minView;
    this.maxView = maxView;
    this.rangeBar = rangeBar;
    this.options = options;
    // Called here so the labels, keys and thumbs are set as soon as the selector exists.
    setRange(min, max);
  }

  void setRange(Integer min, Integer max) {
    int minIndex = 0;
    int maxIndex = 0;

    // A null, -1 or unknown bound means no limit. The min falls back to the first option and the
    // max to the last, e.g. with 5 options and a null max, maxIndex = 4.
    minIndex = Math.max(Options.keyToIndex(options, min), 0);
    maxIndex = Options.keyToIndex(options, max);
    if (maxIndex == Options.NOT_SELECTED) {
      maxIndex = options.size() - 1;
    }

    // options must be non-empty, or get(0) throws.
    minView.setText(options.get(minIndex).getValue(Options.getLocale()));
    maxView.setText(options.get(maxIndex).getValue(Options.getLocale()));

    minKey = options.get(minIndex).getKey();
    maxKey = options.get(maxIndex).getKey();

    // One tick per option, so a thumb index is also an option index.
    int tickCount = options.size();
    rangeBar.setTickCount(tickCount);
    rangeBar.setThumbIndices(minIndex, maxIndex);
    float tickHeight = (float) 0.0;
    rangeBar.setTickHeight(tickHeight);
    // Follows the thumbs on the RangeBar and passes each move on to the listeners.
    rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
      @Override
      public void onIndexChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex) {

        minKey = options.get(leftPinIndex).getKey();
        maxKey = options.get(rightPinIndex).getKey();
        minView.setText(Options.keyToValue(options, minKey));
        maxView.setText(Options.keyToValue(options, maxKey));

        // postInvalidate only requests a redraw and may be called off the UI thread.
        minView.postInvalidate();
        maxView.postInvalidate();

        for (RangeChangeListener listener : listeners) {
          listener.onChange(rangeBar);
        }
      }
    });
  }

  public void addListener(RangeChangeListener listener) {
    listeners.add(listener);
  }

  public int getMinKey() {
    return minKey;
  }

  public int getMaxKey() {
    return maxKey;
  }



}
