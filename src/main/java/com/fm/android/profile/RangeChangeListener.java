/*
 * Callback a RangeSelector calls with its RangeBar when a thumb moves.
 */
package com.fm.android.profile;

import android.view.View;

public interface RangeChangeListener {
  void onChange(View view);
}
