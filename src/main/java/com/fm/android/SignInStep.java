/*
 * Steps of the sign-in flow, with each step paired with its completed state.
 */
package com.fm.android;

enum SignInStep {
    CHOOSE_TYPE,
    CHOOSE_TYPE_DONE,
    GOOGLE_SIGNIN,
    GOOGLE_SIGNIN_DONE,
    GOOGLE_SIGNUP,
    GOOGLE_SIGNUP_DONE
}
