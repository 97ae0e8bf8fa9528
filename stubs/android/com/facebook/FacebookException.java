package com.facebook;

/**
 * Part of the Facebook SDK stand-in (see FacebookSdk); the stand-in's login never fails.
 */
public class FacebookException extends RuntimeException {
}
