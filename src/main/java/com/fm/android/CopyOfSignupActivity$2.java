package com.fm.android;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * Marks a field as required when it loses focus while still empty.
 */
class CopyOfSignupActivity$2 implements View.OnFocusChangeListener {

	CopyOfSignupActivity$2(final CopyOfSignupActivity activity,
			final TextView view) {
		this.activity = activity;
		this.view = view;
	}

	final CopyOfSignupActivity activity;
	final TextView view;

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Checked only on focus loss, so a field the user is still typing in is not flagged.
		if (!hasFocus && TextUtils.isEmpty(view.getText())) {
			view.setError(activity.getResources().getString(R.string.required));
		}
	}

}
