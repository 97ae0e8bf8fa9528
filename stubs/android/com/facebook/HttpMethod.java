package com.facebook;

/**
 * Part of the Facebook SDK stand-in (see FacebookSdk).
 */
public enum HttpMethod {
	GET
}
