package com.fm.android;

public class CodeConstants {
	
	/**
	 * The acceptance codes of a friend invitation: accepted, declined, pending.
	 */
	public static String ACCEPTED = "a";
	public static String DECLINED = "d";
	public static String PENDING = "p";
}
