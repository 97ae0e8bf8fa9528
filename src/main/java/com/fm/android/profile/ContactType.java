package com.fm.android.profile;

import android.util.Patterns;

import com.fm.android.R;

import org.apache.commons.lang3.StringUtils;

/**
 * The contact kinds a member can list, in display order, each with its label and icon.
 */
public enum ContactType {
	Whatsapp(R.string.contact_whatsapp, R.drawable.ic_contact_whatsapp),
	Facebook(R.string.contact_facebook, R.drawable.ic_contact_facebook),
	Skype(R.string.contact_skype, R.drawable.ic_contact_skype),
	Email(R.string.contact_email, R.drawable.ic_contact_email),
	Wechat(R.string.contact_wechat, R.drawable.ic_contact_wechat),
	Hangout(R.string.contact_hangout, R.drawable.ic_contact_hangout),
	Line(R.string.contact_line, R.drawable.ic_contact_line),
	Weibo(R.string.contact_weibo, R.drawable.ic_contact_weibo);

	private final int labelResId;
	private final int iconResId;

	ContactType(int labelResId, int iconResId) {
		this.labelResId = labelResId;
		this.iconResId = iconResId;
	}

	public int getLabelResId() {
		return labelResId;
	}

	public int getIconResId() {
		return iconResId;
	}

	/**
	 * A value must not be blank, and an email must also look like an address.
	 */
	public boolean isValid(String value) {
		return StringUtils.isNotBlank(value)
				&& (this != Email || Patterns.EMAIL_ADDRESS.matcher(value.trim()).matches());
	}
}
