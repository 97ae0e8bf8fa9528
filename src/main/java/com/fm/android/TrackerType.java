/*
 * Kinds of tracker; only an app-wide tracker is defined.
 */
package com.fm.android;

public enum TrackerType {  
	APP_TRACKER
}
