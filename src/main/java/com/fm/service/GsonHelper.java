package com.fm.service;

import com.google.a.f;
import com.google.a.h;

public class GsonHelper {
	public static final f GSON = new h()
			.a("yyyyMMdd'T'HH:mm:ss.SSSZ")
			.a().b();

}
