/*
 * Holds one shared Gson instance. It reads and writes dates with the pattern below and writes null
 * fields as explicit nulls instead of leaving them out.
 */
package com.fm.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonHelper {
	public static final Gson GSON = new GsonBuilder()
			.setDateFormat("yyyyMMdd'T'HH:mm:ss.SSSZ")
			.serializeNulls().create();

}
