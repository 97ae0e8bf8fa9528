package com.fm.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fm.android.framework.OrmLiteActivity;
import com.fm.android.net.ApiClient;
import com.fm.service.GoogleSigninRequest;
import com.fm.service.SigninRequest;
import com.fm.service.SigninResponse;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;

/**
 * Sign-in screen that offers username and password sign-in against the server, plus Google sign-in
 * through GoogleApiClient.
 */
public class SigninActivity extends OrmLiteActivity implements
		View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {
	static final String tag = SigninActivity.class.getSimpleName();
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
	ProgressDialog progressDialog;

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
		signinButton.setOnClickListener(new View.OnClickListener() {
			final SigninActivity activity = SigninActivity.this;

			@Override
			public void onClick(final View view) {
				Log.i("btnSignin", view.toString());

				// Both fields are flagged separately, so every missing field shows at once. The request is
				// sent only when both are non-empty.
				if (TextUtils.isEmpty(activity.usernameField.getText())) {
					activity.usernameField.setError(activity.getResources().getString(
							R.string.required));
				}
				if (TextUtils.isEmpty(activity.passwordField.getText())) {
					activity.passwordField.setError(activity.getResources().getString(
							R.string.required));
				}
				if (!TextUtils.isEmpty(activity.passwordField.getText())
						&& !TextUtils.isEmpty(activity.usernameField.getText())) {
					ApiClient client = ApiClient.getDefaultInstance();
					// Clears the shared cookie store so that no earlier session cookie goes out with the
					// new sign-in.
					ApiClient.getDefaultInstance().getCookieStore().clear();
					SigninRequest request = new SigninRequest(activity.usernameField.getText()
							.toString(), activity.passwordField.getText().toString());
					String requestJson = OrmLiteActivity.GSON.toJson(request);
					StringEntity entity = null;
					try {
						entity = new StringEntity(requestJson, "application/json", "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// Any earlier dialog is dismissed first, so repeated clicks do not stack dialogs. The
					// reply handler dismisses the current one.
					if (activity.progressDialog != null) {
						activity.progressDialog.dismiss();
					}
					activity.progressDialog = ProgressDialog.show(activity,
							"", activity.getString(R.string.loading), true,
							true);
					client.asyncPost(activity, "json/signinservice",
							entity, "application/json;charset=UTF-8",
							// Handles the server reply to the username and password sign-in.
							new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(String responseBody) {
									// Only isSuccess and getId are read from the parsed JSON reply.
									SigninResponse response = OrmLiteActivity.GSON.fromJson(responseBody, SigninResponse.class);
									if (response.isSuccess()) {
										ApiClient client = ApiClient.getDefaultInstance();
										// Only cookie names are logged, never their values.
										List<Cookie> cookies = client.getCookieStore().getCookies();
										for (Cookie cookie : cookies) {
											Log.i(SigninActivity.tag,
													String.format("name=[%s]", cookie.getName()));
										}
										// Saves the username as typed and the server id. commit writes synchronously, so the
										// values are stored before MainActivity starts.
										SharedPreferences sharedPref = activity
												.getSharedPreferences("com.obmetra.android",
														Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = sharedPref.edit();
										editor.putString("username",
												activity.usernameField.getText()
														.toString());
										editor.putInt("id", response.getId());
										editor.commit();
										// GlobalState keeps the signed-in member that the next start checks.
										activity.globalState.saveLogin("" + response.getId(), response.getId(), activity.getHelper());
										activity.globalState.injectCookies();

										Toast toast = Toast.makeText(activity
												.getApplicationContext(), "Signin Success.",
												Toast.LENGTH_SHORT);
										toast.show();

										// A member whose first-run config is not done does it first.
										Intent intent = new Intent(activity, response.isAppInitConfigDone()
												? MainActivity.class : InitConfigActivity.class);
										activity.startActivity(intent);
										// Finishing removes the sign-in screen from the back stack.
										activity.finish();
									} else {

										// Dismisses the dialog that the click handler showed before posting.
										activity.progressDialog.dismiss();
										Toast toast = Toast.makeText(activity
												.getApplicationContext(), "Signin Failed",
												Toast.LENGTH_SHORT);
										toast.show();
									}
								}

								@Override
								public void onFailure(int errorCode, Header[] headers,
										Throwable throwable, String message) {
									activity.progressDialog.dismiss();
									// Status 0 means no HTTP response came back, which is shown as an unreachable server.
									if (errorCode == 0) {
										Toast toast = Toast.makeText(
												activity.getApplicationContext(),
												"Server Unreachable" + errorCode, Toast.LENGTH_LONG);
										toast.show();
									} else {
										Toast toast = Toast.makeText(
												activity.getApplicationContext(),
												"Server error", Toast.LENGTH_LONG);
										toast.show();
									}

								}
							});
				}
			}
		});

		findViewById(R.id.google_sign_in_button).setOnClickListener(this);

		googleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(Plus.API)
				.addScope(Plus.SCOPE_PLUS_LOGIN)
				.addScope(Plus.SCOPE_PLUS_PROFILE).build();

		Log.i(tag, "init completed");
	}

	private void attachFocusValidator(final TextView view) {
		// Marks a field as required when it loses focus while still empty.
		view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Checked only on focus loss, so a field the user is still typing in is not flagged.
				if (!hasFocus && TextUtils.isEmpty(view.getText())) {
					view.setError(getResources().getString(R.string.required));
				}
			}
		});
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
	 * Reads the result stored by onConnectionFailed and does nothing while there is none or it has
	 * no resolution.
	 */
	private void startResolution() {
		if (connectionResult != null && connectionResult.hasResolution()) {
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
				} else if (googleApiClient.isConnected()) {
					// Consent granted to getAccessToken: connecting anew requests the token again.
					googleApiClient.disconnect();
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
	public void onConnectionSuspended(int cause) {

	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Cleared so that later failures do not open the resolution screen again on their own.
		signInRequested = false;

		Toast.makeText(this, "User is connected!", Toast.LENGTH_LONG).show();

		// Sign in to the server with a Google access token
		// Gets a Google access token on a worker thread and posts it to the server's Google sign-in
		// endpoint.
		new AsyncTask<String, Object, Integer>() {
			final SigninActivity activity = SigninActivity.this;

			String token;

			@Override
			protected Integer doInBackground(String... params) {
				// This runs off the main thread because getAccessToken blocks on the network.
				return signInWithToken(params);
			}

			protected Integer signInWithToken(final String... params) {
				// One token request and one post per scope; onConnected passes a single scope.
				for (String scope : params) {
					token = activity.getAccessToken(scope);
					ApiClient client = ApiClient.getDefaultInstance();
					// Cookies are cleared before each post so that no earlier session goes with it.
					ApiClient.getDefaultInstance().getCookieStore().clear();
					GoogleSigninRequest request = new GoogleSigninRequest("", token,
							Plus.AccountApi.getAccountName(activity.googleApiClient));
					String requestJson = OrmLiteActivity.GSON.toJson(request);
					StringEntity entity = null;
					try {
						entity = new StringEntity(requestJson);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// asyncPost returns at once; the outcome is reported to the handler below.
					client.asyncPost(activity, "json/googleSigninService", entity,
							"application/json", new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(String responseBody) {

									SigninResponse response = OrmLiteActivity.GSON.fromJson(responseBody, SigninResponse.class);
									if (response.isSuccess()) {
										ApiClient client = ApiClient.getDefaultInstance();
										List<Cookie> cookies = client.getCookieStore().getCookies();
										for (Cookie cookie : cookies) {
											Log.i(SigninActivity.tag,
													String.format("name=[%s]", cookie.getName()));
										}
										SharedPreferences sharedPref = activity
												.getSharedPreferences("com.obmetra.android",
														Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = sharedPref.edit();
										// With Google sign-in there is no typed username, so "username" holds the server id as
										// text; id 42 is stored as "42".
										editor.putString("username",
												"" + response.getId());
										editor.putInt("id", response.getId());
										// commit writes synchronously, so both values are stored before MainActivity starts.
										editor.commit();
										// GlobalState keeps the signed-in member that the next start checks.
										activity.globalState.saveLogin("" + response.getId(), response.getId(), activity.getHelper());
										activity.globalState.injectCookies();

										Toast toast = Toast.makeText(activity
												.getApplicationContext(), "Signin Success.",
												Toast.LENGTH_SHORT);
										toast.show();

										// A member whose first-run config is not done does it first.
										Intent intent = new Intent(activity, response.isAppInitConfigDone()
												? MainActivity.class : InitConfigActivity.class);
										activity.startActivity(intent);
										activity.finish();
									} else {

										// This path never shows a progress dialog, so the field may be null or point to one
										// from an earlier password attempt.
										if (activity.progressDialog != null) {
											activity.progressDialog.dismiss();
										}
										Toast toast = Toast.makeText(activity
												.getApplicationContext(), "Signin Failed",
												Toast.LENGTH_SHORT);
										toast.show();
									}
								}

								@Override
								public void onFailure(int errorCode, Header[] headers,
										Throwable throwable, String message) {
									if (activity.progressDialog != null) {
										activity.progressDialog.dismiss();
									}
									// Status 0 means no HTTP response came back. The message then reads "Server Unreachable0".
									if (errorCode == 0) {
										Toast toast = Toast.makeText(
												activity.getApplicationContext(),
												"Server Unreachable" + errorCode, Toast.LENGTH_LONG);
										toast.show();
									} else {
										Toast toast = Toast.makeText(
												activity.getApplicationContext(),
												"Server error", Toast.LENGTH_LONG);
										toast.show();
									}

								}
							});
				}
				// The result is always null; success and failure are handled only in the reply handler.
				return null;

			}
		}.execute(scopes[2]);
	}

	/**
	 * GoogleAuthUtil.getToken blocks, so this runs on the worker thread of the task in onConnected.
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

			// The consent result goes through the RC_SIGN_IN branch of onActivityResult.
			startActivityForResult(e.getIntent(), RC_SIGN_IN);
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
