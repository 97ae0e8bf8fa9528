package com.fm.android;

public class CodeConstants {
	
	/**
	 * Three one-letter code values, held as public mutable statics.
	 */
	public static String codeFirst = "a";
	public static String codeSecond = "d";
	public static String codeThird = "p";
}
