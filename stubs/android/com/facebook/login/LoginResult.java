package com.facebook.login;

/**
 * Part of the Facebook SDK stand-in (see com.facebook.FacebookSdk): the app reads nothing of it.
 */
public class LoginResult {
}
