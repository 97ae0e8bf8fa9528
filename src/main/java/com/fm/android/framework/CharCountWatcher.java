package com.fm.android.framework;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.fm.android.R;

/**
 * Limits an editable field to maxLength code points and shows the count against the maximum in
 * textView.
 */
public class CharCountWatcher implements TextWatcher {
	
	Activity activity;
	TextView textView;
	int maxLength;
	
	
	public CharCountWatcher(Activity activity, TextView inputView, int maxLength) {
		this.activity = activity;
		textView = inputView;
		this.maxLength = maxLength;
	}

	@Override
	public void onTextChanged (CharSequence s, int start, int before, int count) {}

	@Override
	public void beforeTextChanged (CharSequence s, int start,
			int count, int after) {}

	@Override
	public void afterTextChanged (Editable s) {
		// Strip off leading/trailing whitespace:
		//
		String ss = s.toString().trim();

		// If over max length, then truncate and refresh the display body.
		//
		int codePoints = ss.codePointCount(0, ss.length());
		// When over the limit, the field becomes the trimmed text cut to maxLength code points,
		// e.g. maxLength 5 turns "  abcdefg" into "abcde". Editing s re-enters this method, and
		// the second pass is within the limit.
		if (codePoints > maxLength) {
			s.clear();
			s.append(ss.subSequence(0, ss.offsetByCodePoints(0, maxLength)));
		}

		// The shown count is s.length() after any cut, in chars.
		textView.setText(activity.getString(R.string.char_count_over_max, s.length(), maxLength));
		
	}

}
