/*
 * Callback the choice pickers call with the clicked view after a selection.
 */
package com.fm.android.profile;

import android.view.View;

public interface ValueChangeListener {
  void onChange(View view);
}
