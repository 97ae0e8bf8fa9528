package com.google.android.gms.plus.model.people;

import com.fm.standin.LocalAccount;

/**
 * Part of the Google Play services stand-in (see com.google.android.gms.plus.Plus): the local
 * account as a person; it shares no birthday, gender or age range.
 */
public class Person {
	public static class Image {
		public String getUrl() {
			return LocalAccount.GOOGLE_PHOTO_URL;
		}
	}

	public String getDisplayName() {
		return LocalAccount.DISPLAY_NAME;
	}

	public boolean hasImage() {
		return LocalAccount.GOOGLE_PHOTO_URL != null;
	}

	public Image getImage() {
		return new Image();
	}

	public String getUrl() {
		return "https://plus.google.com/" + LocalAccount.GOOGLE_PERSON_ID;
	}

	public String getBirthday() {
		return null;
	}

	/** 2: other, as no gender is shared. */
	public int getGender() {
		return 2;
	}

	public String getAgeRange() {
		return null;
	}
}
