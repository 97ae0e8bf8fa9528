/*
 * Serializable fragment argument holding the path string used for screen tracking.
 */
package com.fm.android.member;

import java.io.Serializable;

public class ListingParams implements Serializable {
	public String path;
}
