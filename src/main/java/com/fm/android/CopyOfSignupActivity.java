package com.fm.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fm.android.framework.OrmLiteActivity;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;

import java.io.IOException;
import java.util.regex.Pattern;

/**
 * Sign-in screen that offers username and password sign-in against the server, plus Google sign-in
 * through GoogleApiClient.
 */
public class CopyOfSignupActivity extends OrmLiteActivity implements
		View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {
	static final String tag = CopyOfSignupActivity.class.getSimpleName();
	/**
	 * onConnected uses only scopes[2], so reordering this array changes which token is requested.
	 */
	public static String[] scopes = new String[] {
			"https://www.googleapis.com/auth/plus.login",
			"https://www.googleapis.com/auth/plus.profile.emails.read",
			"https://www.googleapis.com/auth/userinfo.profile"
	};
	EditText usernameField;
	EditText passwordField;
	View signinButton;
	ProgressDialog progressDialog2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(tag, "onCreate");
		setContentView(R.layout.signup);
		signinButton = findViewById(R.id.btnSignin);
		usernameField = (EditText) findViewById(R.id.txtUsername);
		passwordField = (EditText) findViewById(R.id.txtPassword);

		attachFocusValidator(passwordField);
		attachFocusValidator(usernameField);

		Pattern emailPattern = Patterns.EMAIL_ADDRESS; // API level 8+
		Account[] accounts = AccountManager.get(this).getAccounts();
		for (Account account : accounts) {
			if (emailPattern.matcher(account.name).matches()) {
				String possibleEmail = account.name;
				Log.d(tag, String.format("email = [%s]", possibleEmail));
			}
		}

		// This handler checks both fields and posts the credentials.
		signinButton.setOnClickListener(new CopyOfSignupActivity$1(this));

		findViewById(R.id.google_sign_in_button).setOnClickListener(this);

		googleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addScope(Plus.SCOPE_PLUS_LOGIN)
				.addScope(Plus.SCOPE_PLUS_PROFILE).build();

		Log.i(tag, "init completed");
	}

	private void attachFocusValidator(final TextView view) {
		view.setOnFocusChangeListener(new CopyOfSignupActivity$2(this, view));
	}

	private static final int RC_SIGN_IN = 0;
	// Google client to interact with Google API
	private GoogleApiClient googleApiClient;
	/**
	 A flag indicating whether an Intent is already in progress.
	 */
	private boolean resolving;
	/**
	 The last failed connection result, kept so that it can be resolved later.
	 */
	private ConnectionResult connectionResult;
	/**
	 A flag indicating that the user asked to sign in with Google.
	 */
	private boolean signInRequested;

	/**
	 * Reads the result stored by onConnectionFailed and does nothing when it has no resolution.
	 */
	private void startResolution() {
		if (connectionResult.hasResolution()) {
			try {
				// The flag is set before the resolution screen starts so that onConnectionFailed
				// stops replacing connectionResult while it is open.
				resolving = true;
				startIntentSenderForResult(connectionResult.getResolution().getIntentSender(), RC_SIGN_IN, null, 0, 0, 0);
			} catch (IntentSender.SendIntentException e) {
				resolving = false;
				// If the resolution cannot be sent, connect again; a new failure arrives again
				// through onConnectionFailed.
				googleApiClient.connect();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		switch (requestCode) {
			case RC_SIGN_IN:
				// A cancelled resolution drops the request, so later failures are stored but not
				// resolved until the user clicks again.
				if (responseCode != RESULT_OK) {
					signInRequested = false;
				}
				resolving = false;
				// Avoids starting a second connect while one is still pending.
				if (!googleApiClient.isConnecting()) {
					googleApiClient.connect();
				}
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.d(tag, "errorcode = " + result.getErrorCode());
		// A fresh failure replaces the stored one only when no resolution is open, and is resolved
		// at once only if the user asked to sign in.
		if (!resolving) {
			connectionResult = result;
			if (signInRequested) {
				startResolution();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The client is connected only while the activity is visible, paired with disconnect in
		// onStop.
		googleApiClient.connect();
	}

	@Override
	protected void onStop() {
		super.onStop();
		googleApiClient.disconnect();
	}

	@Override
	public void onConnectionSuspended(int arg0) {

	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Cleared so that later failures do not open the resolution screen again on their own.
		signInRequested = false;

		Toast.makeText(this, "User is connected!", Toast.LENGTH_LONG).show();

		// Sign in to the server with a Google access token
		new CopyOfSignupActivity$3(this).execute(scopes[2]);
	}

	/**
	 * GoogleAuthUtil.getToken blocks, so this runs on the worker thread of CopyOfSignupActivity$3.
	 * It returns null after any handled auth failure and rethrows other exceptions unchecked.
	 */
	public String getAccessToken(String scopes) {
		String result = null;

		Bundle appActivities = new Bundle();
		Log.d(tag, "scopes = [" + scopes + "]");
		try {

			// getToken takes a scope string prefixed with "oauth2:", e.g. "oauth2:" followed by
			// scopes[2].
			scopes = "oauth2:" + scopes;
			String accountName = Plus.AccountApi.getAccountName(googleApiClient);
			Log.d(tag, "accountName = [" + accountName + "]");
			result = GoogleAuthUtil.getToken(this, accountName, scopes);
			Log.d(tag, "code = " + "[" + null + "]");
			// Logs only whether a token was obtained, never the token itself.
			Log.d(tag, "accessToken = " + "[" + (result == null ? null : "***") + "]");
		} catch (IOException e) {
			// Network or server error; the request may succeed later.
			Log.d(tag, "transientEx");
		} catch (UserRecoverableAuthException e) {
			// The user has to grant consent; the outcome arrives in
			// onActivityResult.
			Log.d(tag, "UserRecoverableAuthException");
			Log.d(tag, e.toString());

			// Request code 0 equals RC_SIGN_IN, so the consent result goes through the RC_SIGN_IN
			// branch of onActivityResult.
			startActivityForResult(e.getIntent(), 0);
		} catch (GoogleAuthException e) {
			// Failure that will not go away by retrying.
			Log.d(tag, "GoogleAuthException");
			Log.d(tag, e.toString());
		} catch (Exception ex) {
			Log.d(tag, "Exception");
			throw new RuntimeException(ex);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.google_sign_in_button:
				// Clicks made while a connect attempt is running are ignored.
				if (!googleApiClient.isConnecting()) {
					signInRequested = true;
					startResolution();
				}
		}
	}
}
