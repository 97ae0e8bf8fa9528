package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;
import com.fm.standin.LocalAccount;

/**
 * Part of the Facebook SDK stand-in (see com.facebook.FacebookSdk): a click logs the local account
 * in at once: it becomes the current AccessToken and the registered callback's onSuccess is called.
 */
public class LoginButton extends Button {
	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getText().length() == 0)
			setText("Log in with Facebook");
	}

	public void setReadPermissions(String... permissions) {
	}

	public void registerCallback(CallbackManager callbackManager,
			final FacebookCallback<LoginResult> callback) {
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AccessToken.setCurrentAccessToken(new AccessToken(LocalAccount.facebookToken(),
						LocalAccount.FACEBOOK_USER_ID));
				callback.onSuccess(new LoginResult());
			}
		});
	}
}
