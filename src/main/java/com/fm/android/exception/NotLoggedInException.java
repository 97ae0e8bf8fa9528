package com.fm.android.exception;

/**
 * Thrown when the server answers that the session has ended (return code -10).
 */
public class NotLoggedInException extends Exception {
	private static final long serialVersionUID = 1L;
}
