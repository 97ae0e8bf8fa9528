/*
 * Shows one chosen option in a text view and opens a single-choice dialog when the view is
 * clicked. The constructor turns the given key into an index and label. A tap in the dialog
 * records the index, option and key, updates the text, closes the dialog and then notifies every
 * listener with the clicked view. getSelectedKey returns -1 while nothing is chosen.
 */
package com.fm.android.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fm.android.R;
import com.obmetra.firstmeet.util.common.Option;
import com.obmetra.firstmeet.util.common.Options;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lets the user pick one option in a dialog opened from a text view, which then shows the choice.
 */
public final class SingleChoicePicker implements View.OnClickListener {
  protected static final String TAG = SingleChoicePicker.class.getSimpleName();
  final Activity activity;
  final TextView valueView;
  /**
   * The dialog rows come from this adapter over the same options list, and each row shows its
   * Option's toString().
   */
  final ArrayAdapter<Option> adapter;
  private List<Option> options;
  Integer selectedIndex;
  private Option selectedOption;
  private Integer selectedKey;
  /**
   * A HashSet, so duplicate listeners collapse into one.
   */
  Set<ValueChangeListener> listeners = new HashSet<ValueChangeListener>();
  int titleRes;

  public SingleChoicePicker(Activity activity, TextView textView, List<Option> options,
      Integer selectedKey, int titleRes, ValueChangeListener listener) {
    this.activity = activity;
    this.adapter =
        new ArrayAdapter<Option>(this.activity, android.R.layout.select_dialog_singlechoice,
            options);
    this.valueView = textView;
    this.selectedKey = selectedKey;
    this.options = options;
    this.listeners.add(listener);
    this.titleRes = titleRes;
    // Null, -1 and a key not in the list all mean no selection. Storing -1 keeps getSelectedKey
    // from unboxing null, and index -1 opens the dialog with no row checked.
    selectedIndex = Options.keyToIndex(options, selectedKey);
    if (selectedIndex == Options.NOT_SELECTED) {
      this.selectedKey = -1;
      this.valueView.setText(R.string.blanklabel);
    } else {
      this.valueView.setText(options.get(selectedIndex).getValue(Options.getLocale()));
    }

    this.valueView.setOnClickListener(this);
  }

  public void onClick(final View view) {
    // Moves focus to the clicked view before the dialog opens.
    view.requestFocus();
    new AlertDialog.Builder(this.activity)
        .setTitle(this.activity.getResources().getString(titleRes))
        .setSingleChoiceItems(adapter, this.selectedIndex,
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int item) {
                selectedIndex = item;
                // Sets both the option and its key, so getSelectedKey reflects the new choice.
                setSelectedOption(adapter.getItem(item));
                valueView.setText(adapter.getItem(item).getValue(Options.getLocale()));

                // Logs the dialog title and the picked index, for example "Title=3".
                Log.d(TAG,
                    String.format(SingleChoicePicker.this.activity.getResources()
                        .getString(titleRes)
                        + "=" + item));
                // Dismissed before notifying, so listeners see the updated key and text.
                dialog.dismiss();

                for (ValueChangeListener listener : listeners) {
                  listener.onChange(view);
                }
              }
            }).create().show();

  }

  public void setSelectedOption(Option selectedOption) {
    this.selectedOption = selectedOption;
    // A null option clears the key to -1, the same value used for no selection.
    this.selectedKey = selectedOption != null ? selectedOption.getKey() : -1;
  }

  public int getSelectedKey() {
    return selectedKey;
  }

  /**
   * Changes only which row the dialog checks next time; the key and text stay as they are.
   */
  public void setSelectedIndex(int selectedIndex) {
    this.selectedIndex = selectedIndex;
  }

  public void addListener(ValueChangeListener listener) {
    listeners.add(listener);
  }

  public void showError(String msg) {
    valueView.setError(msg);
  }



  public void clearListener(){
    // Detaches the click handler, so tapping the view no longer opens the dialog.
    if(valueView != null)
      valueView.setOnClickListener(null);
  }

}
