/*
 * Runs the sign-up and sign-in screen for two identity providers: Google through the Play services
 * PlusClient, and Facebook through its SDK login button. Both provider paths end in the same
 * server exchange. An access token is posted as JSON to a sign-in service, and a member-not-found
 * reply opens a terms dialog whose Sign up button posts the matching sign-up request. The
 * signinMethod field records which provider is in play, and the terms dialog dispatches on it, so
 * each provider path sets it before its server call. Every successful sign-in or sign-up saves the
 * returned id, records the sign-in type (1 Google, 2 Facebook), injects cookies and opens either
 * the main screen or the initial-configuration screen before finishing.
 */
package com.fm.android;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.fm.android.framework.OrmLiteActivity;
import com.fm.android.net.ApiClient;
import com.fm.service.FacebookSignupRequest;
import com.fm.service.FacebookSignupResponse;
import com.fm.service.FacebookSigninRequest;
import com.fm.service.GoogleSignupRequest;
import com.fm.service.GoogleSignupResponse;
import com.fm.service.GoogleSigninRequest;
import com.fm.service.Response;
import com.fm.service.SigninResponse;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;

/**
 * Acts as its own listener for button clicks and for the PlusClient's connection, failure and
 * people-loaded callbacks, which is why the builder in onCreate receives this for both callback
 * arguments.
 */
public class SignupActivity extends OrmLiteActivity implements View.OnClickListener,
        GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener,
        PlusClient.OnPeopleLoadedListener {
    static final String TAG = SignupActivity.class.getSimpleName();
    /**
     * Failure kept from the last PlusClient connection attempt. While it is non-null,
     * connectPlusClient starts its resolution instead of connecting again. It is cleared once the
     * resolution returns OK or its intent cannot be sent.
     */
    private ConnectionResult mConnectionResult;
    /**
     * Receives Facebook login results. onActivityResult forwards it every result whose request
     * code is not 9000, so the LoginButton callback registered in onCreate can fire.
     */
    private CallbackManager callbackManager;

    /**
     * OAuth scopes requested by the PlusClient. Only the third entry, index 2, is passed to the
     * background sign-in and sign-up tasks, where getAccessToken prefixes it with oauth2: to form
     * the token scope.
     */
    public static String[] SCOPES = {"https://www.googleapis.com/auth/plus.login",
            "https://www.googleapis.com/auth/plus.profile.emails.read",
            "https://www.googleapis.com/auth/userinfo.profile"};

    /**
     * Google client built in onCreate. It is connected on creation, on Google button taps and
     * after a successful 9000 resolution, and disconnected in onStop.
     */
    PlusClient mPlusClient;
    /**
     * Shown while the Google client connects and before the Google sign-up. Many paths dismiss it
     * because more than one flow may have shown it.
     */
    ProgressDialog mConnectingDialog;
    /**
     * Source of the Facebook user profile read by fetchUserEmail.
     */
    FacebookClient facebookClient = new FacebookClient();

    /**
     * Suppresses the retry toast for the first connection failure that has a resolution; see
     * onConnectionFailed.
     */
    boolean mFirstConnectionFailure;
    /**
     * Email read from the Facebook profile in fetchUserEmail and sent only with the Facebook
     * sign-up request.
     */
    String email;
    /**
     * Built once in onCreate and shown again whenever either sign-in reply says the member does
     * not exist.
     */
    Dialog termsDialog;
    /**
     * Shown by onConnected while the Google sign-in runs, and dismissed when a server reply
     * arrives or the account permission is denied.
     */
    ProgressDialog mSignInDialog;
    /**
     * Set by getAccessToken when Google needs user action. Any activity result other than a
     * successful 9000 resolution clears it. While it is set, onConnected starts no new sign-in.
     */
    UserRecoverableAuthException mException;
    SignInStep mSignupType;
    /**
     * Facebook SDK button whose read permissions and result callback are set in onCreate.
     */
    LoginButton loginButton;
    /**
     * True when the activity was started with the isLogout extra. It turns the next onConnected
     * into a sign-out, and onConnectionFailed resets it to false.
     */
    boolean isLogout = false;
    // 0: none yet, 1: Google, 2: Facebook, -1: signed out
    int signinMethod = 0;

    /**
     * Sets up both providers and may start a sign-in at once. The PlusClient connect here leads to
     * onConnected, and a Facebook token left from an earlier login starts the Facebook path when
     * the app holds no saved login.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSignupType = SignInStep.CHOOSE_TYPE;

        Log.i(TAG, "onCreate");
        globalState.trackScreen("/SignupActivity");
        this.isLogout = false;
        // A missing intent or a missing extra leaves isLogout false.
        Intent startedIntent = getIntent();
        if(startedIntent != null) {
            this.isLogout = startedIntent.getBooleanExtra("isLogout", false);
        }
        // Must exist before connectPlusClient below, because onConnected and the server callbacks
        // show and dismiss it without a null check.
        mSignInDialog = new ProgressDialog(getActivity());
        //Facebook Login Setting
        // (before the layout: its LoginButton needs the SDK)
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.signup);

        findViewById(R.id.google_sign_in_button).setOnClickListener(this);
        findViewById(R.id.btnSignin).setOnClickListener(this);

        // The activity serves as both the connection callback and the failure listener, and all
        // three SCOPES entries are requested.
        mPlusClient = new PlusClient.Builder(this, this, this)
                .setScopes(SCOPES)
                .build();


        mConnectingDialog = new ProgressDialog(this);
        mConnectingDialog.setMessage(getString(R.string.please_wait));

        // Built before any sign-in can start, because both sign-in replies show it when the member
        // is missing.
        termsDialog = createTermsDialog();


        // Set before the first connect, so a first failure with a resolution shows no retry toast.
        mFirstConnectionFailure = true;
        // Starts a Google connection as soon as the screen opens. On this path signinMethod
        // becomes 1 unless the Facebook check below sets it to 2.
        connectPlusClient();

        // Create a callbackManager to handle the login responses.
        callbackManager = CallbackManager.Factory.create();
        // Found in the layout set above. Its read permissions and callback are set here, before
        // the user can tap it.
        loginButton = (LoginButton) findViewById(R.id.login_button);

        // The email permission is what lets fetchUserEmail read the address later sent with the
        // Facebook sign-up request.
        loginButton.setReadPermissions("public_profile", "email", "user_friends");

        Log.d(TAG, "This is SignupActivity");

        // Signing out ends the Facebook login before it could start a new sign-in below.
        if (isLogout) {
            LoginManager.getInstance().logOut();
        }
        // After the logOut above the current token is null, so a sign-out never leads into the
        // automatic Facebook sign-in below.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken != null) {
            Log.d(TAG, "onCreate: accessToken != null");

            // Only when the app holds no saved login, so an existing session is not signed in
            // again.
            if (!globalState.isLoggedIn()) {
                this.signinMethod = 2;
                fetchUserEmail();
            }
        }

        // A successful button login follows the same path as a cached token: mark Facebook, then
        // fetch the email before signing in. Cancel and error are only logged.
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                signinMethod = 2;
                Log.d(TAG, "onSuccess");
                fetchUserEmail();
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "onCancel: user cancelled.");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d(TAG, "onError: exception = " + exception.toString());
            }
        });

        if(facebookClient == null) {
            facebookClient = new FacebookClient();
        }

        Log.i(TAG, "init completed");
    }

    /**
     * Asks facebookClient for the user's profile and, once its email field is read, starts the
     * Facebook sign-in. A profile without an email field throws JSONException, which is printed,
     * and no sign-in starts.
     */
    void fetchUserEmail() {
        facebookClient.requestUserInfo(new Callback<JSONObject>() {
            @Override
            public void onResult(JSONObject result) {
                try {
                    email = result.getString("email");
                    signinWithFacebook();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The sign-in button opens SigninActivity and finishes this one. The Google button retries the
     * connection, which either connects directly or starts the stored failure's resolution.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSignin:
                Intent intent = new Intent(this,SigninActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.google_sign_in_button:
                connectPlusClient();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Drops the Google connection whenever the activity stops. A later connect comes from the
     * Google button or from a successful 9000 resolution.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mPlusClient.isConnected()) {
            mPlusClient.disconnect();
        }
    }

    /**
     * The Google recovery intent started by getAccessToken uses request code 0. Its result
     * therefore takes the else branch, clears mException, and is passed on to super and the
     * Facebook callback manager.
     */
    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // 9000 is the Google connection resolution; other results go to Facebook
        if (requestCode == 9000 && responseCode == RESULT_OK) {
            // Clearing the stored failure lets a later connectPlusClient connect directly instead
            // of resolving again.
            mConnectionResult = null;
            mPlusClient.connect();
            // a Google attempt again, also after a sign-out reset it
            signinMethod = 1;
        } else {
            mException = null;
        }
        // Results for 9000 are not forwarded, so neither super nor the Facebook callback manager
        // sees the Google resolution.
        if(requestCode != 9000) {
            super.onActivityResult(requestCode, responseCode, intent);
            callbackManager.onActivityResult(requestCode, responseCode, intent);
        }
    }

    /**
     * On a normal visit this starts the Google sign-in behind the sign-in dialog. With isLogout
     * set, it signs out instead, so in the sign-out flow the new connection is made only to be
     * revoked.
     */
    @Override
    public void onConnected(Bundle bundle) {
        if(!this.isLogout) {
            mConnectingDialog.dismiss();

            Log.d(TAG, "onConnected()");
            // A pending recoverable exception means getAccessToken has opened a recovery screen,
            // so no second sign-in starts until onActivityResult clears it.
            if (mException == null) {
                Log.d(TAG, "recoverableException is null, create task for signin");

                mSignInDialog.setMessage(getString(R.string.signin));
                mSignInDialog.show();

                // GET_ACCOUNTS is checked at run time only from Android M on; older versions go
                // straight to the sign-in.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int permissionCheck = checkSelfPermission(Manifest.permission.GET_ACCOUNTS);
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

                        // 10003 ties this request to the matching case in
                        // onRequestPermissionsResult, which continues or abandons the sign-in.
                        requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, 10003);
                    } else {
                        signinWithGoogle();
                    }
                } else {
                    signinWithGoogle();
                }
            }

        }
        else {
            signOut();
        }
    }

    /**
     * Denial dismisses the sign-in dialog, tells the user the account permission is required, and
     * signs out of both providers. An empty result array, from a cancelled request, counts as
     * denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 10003: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted, so the sign-in that onConnected deferred continues here.
                    signinWithGoogle();
                } else {
                    // Feedback Permission denied processing
                    mSignInDialog.dismiss();
                    showAlertResource(R.string.required_account_permission);
                    signOut();
                }
                return;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Worked case: the first failure with a resolution while the connecting dialog shows gives no
     * toast and clears mFirstConnectionFailure, and every later such failure shows the retry
     * toast. The result is always kept so the next connectPlusClient starts its resolution.
     * isLogout is cleared so that a later successful connection signs in rather than out.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.d(TAG, String.format("onConnectionFailed()"));
        if (mConnectingDialog.isShowing()) {
            if (result.hasResolution()) {
                if (!mFirstConnectionFailure) {
                    Toast.makeText(this, R.string.error_please_retry, Toast.LENGTH_LONG)
                            .show();
                }
                mFirstConnectionFailure = false;
            }
            mConnectingDialog.dismiss();
        }
        mConnectionResult = result;
        this.isLogout = false;
    }

    /**
     * Only closes the connecting dialog; no reconnect is attempted here.
     */
    @Override
    public void onDisconnected() {
        if (mConnectingDialog.isShowing()) {
            mConnectingDialog.dismiss();
        }
        Log.d(TAG, "disconnected");
    }

    /**
     * Does nothing when already connected. Without a stored failure it shows the connecting dialog
     * and connects. With one, it starts the failure's resolution under request code 9000. If the
     * resolution intent cannot be sent, it drops the failure and connects directly.
     */
    public void connectPlusClient() {
        if (!mPlusClient.isConnected()) {
            Log.d(TAG, String.format("mPlusClient is not connected"));
            if (mConnectionResult == null) {
                mConnectingDialog.show();
                Log.d(TAG, String.format("mConnectionResult is null"));
                mPlusClient.connect();

                // Marks Google as the active provider, so the terms dialog's Sign up goes to
                // signupWithGoogle.
                signinMethod = 1;
            } else {
                try {
                    mConnectionResult.startResolutionForResult(this, 9000);
                } catch (IntentSender.SendIntentException e) {

                    mConnectionResult = null;
                    mPlusClient.connect();

                    signinMethod = 1;
                }
            }
        }
    }

    /**
     * Logs out of Facebook and sets signinMethod to -1, which the terms dialog's Sign up ignores.
     * For a connected Google client it clears the default account and revokes access. Otherwise it
     * only dismisses the connecting dialog.
     */
    public void signOut() {
        signinMethod = -1;
        LoginManager.getInstance().logOut();
        if (mPlusClient.isConnected()) {
            Log.d(TAG, String.format("signout success"));
            Toast.makeText(getApplicationContext(), R.string.logout_success, Toast.LENGTH_SHORT)
                    .show();
            mPlusClient.clearDefaultAccount();
            // The connecting dialog is closed only after revocation reports back.
            mPlusClient.revokeAccessAndDisconnect(new PlusClient.OnAccessRevokedListener() {

                @Override
                public void onAccessRevoked(ConnectionResult result) {
                    Log.d(TAG, String.format("revoke success"));
                    mPlusClient.disconnect();
                    if (mConnectingDialog.isShowing()) {
                        mConnectingDialog.dismiss();
                    }
                }
            });

        } else {
            Log.d(TAG, String.format("disconnect: user is not connected."));
            if (mConnectingDialog.isShowing()) {
                mConnectingDialog.dismiss();
            }
        }
    }

    @Override
    public void onPeopleLoaded(ConnectionResult connectionResult, PersonBuffer personBuffer, String nextPageToken) {
        Log.d(TAG, "onPeopleLoaded, status = "+connectionResult.getErrorCode());
        // The loaded people are only logged.
        if(connectionResult.getErrorCode() == ConnectionResult.SUCCESS) {
            for (int i=0;  i < personBuffer.getCount(); i++) {
                Person person = personBuffer.get(i);
                Log.d(TAG, "DisplayName: "+person.getDisplayName());
                Log.d(TAG, "Birthday: "+person.getBirthday());
                Log.d(TAG, "Gender: "+person.getGender());
                Log.d(TAG, "AgeRange: "+person.getAgeRange());
            }
        }
    }

    /**
     * Blocks until Google answers, which is why it is called only from the background tasks'
     * doInBackground. It asks GoogleAuthUtil for a token for the connected account and returns
     * null after network errors and after any auth error. For a recoverable auth error it also
     * records the exception and opens the recovery intent under request code 0. Any other
     * exception is rethrown unchecked.
     */
    public String getAccessToken(String scopes) {


        String accessToken = null;
        Bundle bundle = new Bundle();
        Log.d(TAG, "scopes = ["+scopes+"]");

        try {
            // Example: with SCOPES[2], the string passed on is oauth2: followed by that scope. The
            // prefix marks it as an OAuth2 scope list for GoogleAuthUtil.
            final String SCOPE = "oauth2:" + scopes;
            final String accountName = mPlusClient.getAccountName();
            Log.d(TAG, "accountName = ["+accountName+"]");
            // The token is issued for the account the PlusClient is currently connected with.
            accessToken = GoogleAuthUtil.getToken(this, mPlusClient.getAccountName(), SCOPE);
            String code = null;
            Log.d(TAG, "code = ["+code+"]");

        } catch (IOException transientEx) {
            // Network or server error, try later
            Log.w(TAG, "transientEx");
        } catch (UserRecoverableAuthException authEx) {
            // Recover
            Log.w(TAG, "UserRecoverableAuthException");
            Log.w(TAG, authEx.toString());
            mException = authEx;
            // Request code 0 lands in the else branch of onActivityResult, which clears mException
            // again.
            SignupActivity.this.startActivityForResult(authEx.getIntent(), 0);
        } catch (GoogleAuthException authEx) {
            // Failure. The call is not going to succeed by itself.
            Log.d(TAG, "GoogleAuthException");
            Log.w(TAG, authEx.toString());
        } catch (Exception e) {
            Log.w(TAG, "Exception");
            throw new RuntimeException(e);
        }
        return accessToken;
    }


    /**
     * Posts the current Facebook token and user id to the Facebook sign-in service from a
     * background task. A success reply stores the login and moves on. A member-not-found reply
     * shows the terms dialog with signinMethod already at 2. Any other reply shows a failure
     * toast, and an HTTP failure shows a status-based toast.
     */
    public void signinWithFacebook() {
        new AsyncTask<String, Void, Integer>() {

            String mAccessToken;

            protected Integer doInBackground(String... params) {
                return doFacebookSignin(params);
            }

            protected Integer doFacebookSignin(String... strings) {

                // Both routes into this method start from a Facebook token: either one cached at
                // onCreate or one from a button login.
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                mAccessToken = accessToken.getToken();
                ApiClient apiClient = ApiClient.getDefaultInstance();
                CookieStore cookieStore = ApiClient.getDefaultInstance().getCookieStore();
                // Empties the shared cookie store before the post, so the request starts without
                // the earlier session's cookies.
                cookieStore.clear();

                FacebookSigninRequest facebookSigninReq = new FacebookSigninRequest("", mAccessToken, accessToken.getUserId());

                String reqJson = GSON.toJson(facebookSigninReq);
                // The post is asynchronous. The background task returns right away, and the reply
                // is handled in the callbacks below.
                apiClient.asyncPostString(SignupActivity.this, "json/facebookSigninService", reqJson, "application/json", new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String responseBody) {
                        Log.d(TAG, "Request success");
                        // Both progress dialogs are closed on any reply, whichever flow showed
                        // them.
                        mSignInDialog.dismiss();
                        mConnectingDialog.dismiss();
                        SigninResponse signinResponse = GSON.fromJson(responseBody, SigninResponse.class);

                        // Success records sign-in type 2 for Facebook. The cookie names are only
                        // logged.
                        if (signinResponse.isSuccess()) {
                            Log.d(TAG, "Sign in success");

                            globalState.setSignInType(2);

                            ApiClient apiClient = ApiClient.getDefaultInstance();
                            List<Cookie> cks = apiClient.getCookieStore().getCookies();
                            for (Cookie ck : cks) {
                                Log.i(TAG, String.format("name=[%s]"
                                        , ck.getName()));
                            }
                            ((GlobalState) getApplication()).saveLogin("" + signinResponse.getId(), signinResponse.getId(), getHelper());
                            globalState.injectCookies();
                            // Members who have finished the app's initial configuration go to the
                            // main screen and others to configuration. This screen then finishes,
                            // so Back does not return to it.
                            if (signinResponse.isAppInitConfigDone()) {
                                Intent intent = new Intent(SignupActivity.this, MainActivity.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(SignupActivity.this, InitConfigActivity.class);
                                startActivity(intent);
                            }
                            finish();
                        } else {
                            // RC_MEMBER_NOT_EXIST is the cue to sign up: the terms dialog's Sign
                            // up button dispatches on signinMethod.
                            if (signinResponse.getRtnCode() == Response.RC_MEMBER_NOT_EXIST) {
                                Log.d(TAG, "Not an Member, Invokd Signup");
                                // The dialog is shown through runOnUiThread, since dialogs must be
                                // shown from the main thread.
                                SignupActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        termsDialog.show();
                                    }
                                });

                            } else {
                                Log.d(TAG, "Sign in failed");
                                SignupActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), R.string.signin_in_failed, Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }

                    }

                    @Override
                    public void onFailure(final int statusCode, Header[] headers, Throwable error, String content) {
                        mSignInDialog.dismiss();
                        Log.d(TAG, "Request failed");
                        mConnectingDialog.dismiss();
                        SignupActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A status of 0 is reported as an unreachable server. Any other
                                // code is inserted into the server error text.
                                if(statusCode == 0) {
                                    Toast.makeText(getApplicationContext(), getString(R.string.error_server_unreachable), Toast.LENGTH_LONG).show();
                                }
                                else {
                                    Toast.makeText(getApplicationContext(), getString(R.string.error_server_error, statusCode), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                });

                return 0;
            }

        }.execute();
    }


    /**
     * Same exchange as the Facebook sign-in, but the token comes from getAccessToken and is posted
     * with the Google account name to the Google sign-in service. The loop runs once per string
     * passed to execute, here once for SCOPES[2].
     */
    public void signinWithGoogle() {
        new AsyncTask<String, Void, Integer>() {

            String mAccessToken;
            protected Integer doInBackground(String... params) {
                return doGoogleSignin(params);
            }

            protected Integer doGoogleSignin(String... strings) {

                for(String scope : strings) {
                    // getAccessToken blocks on Google, which is why it is called here in
                    // doInBackground rather than on the main thread.
                    mAccessToken = getAccessToken(scope);
                    ApiClient apiClient = ApiClient.getDefaultInstance();
                    CookieStore cookieStore =  ApiClient.getDefaultInstance().getCookieStore();
                    cookieStore.clear();

                    GoogleSigninRequest googleSigninReq = new GoogleSigninRequest("", mAccessToken, mPlusClient.getAccountName());

                    String reqJson = GSON.toJson(googleSigninReq);
                    apiClient.asyncPostString(SignupActivity.this, "json/googleSigninService", reqJson, "application/json", new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(String responseBody) {
                            Log.d(TAG, "Request success");
                            mSignInDialog.dismiss();
                            mConnectingDialog.dismiss();
                            SigninResponse signinResponse = GSON.fromJson(responseBody, SigninResponse.class);

                            // Handled like the Facebook sign-in reply, except that success records
                            // sign-in type 1.
                            if (signinResponse.isSuccess()) {
                                globalState.setSignInType(1);
                                Log.d(TAG, "Sign in success");
                                ApiClient apiClient = ApiClient.getDefaultInstance();
                                List<Cookie> cks = apiClient.getCookieStore().getCookies();
                                for(Cookie ck : cks) {
                                    Log.i(TAG, String.format("name=[%s]"
                                            , ck.getName()));
                                }
                                ((GlobalState) getApplication()).saveLogin("" + signinResponse.getId(), signinResponse.getId(), getHelper());
                                globalState.injectCookies();
                                // Same routing as the Facebook path: main screen when initial
                                // configuration is done, configuration screen otherwise.
                                if(signinResponse.isAppInitConfigDone()) {
                                    Intent intent = new Intent(SignupActivity.this, MainActivity.class);
                                    startActivity(intent);
                                }
                                else {
                                    Intent intent = new Intent(SignupActivity.this, InitConfigActivity.class);
                                    startActivity(intent);
                                }
                                finish();

                            } else {
                                if(signinResponse.getRtnCode() == Response.RC_MEMBER_NOT_EXIST) {
                                    Log.d(TAG, "Not an Member, Invokd Signup");
                                    SignupActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            termsDialog.show();
                                        }
                                    });

                                }
                                else {
                                    Log.d(TAG, "Sign in failed");
                                    SignupActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getApplicationContext(), R.string.signin_in_failed, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }

                        }

                        @Override
                        public void onFailure(final int statusCode, Header[] headers, Throwable error, String content) {
                            mSignInDialog.dismiss();
                            Log.d(TAG, "Request failed");
                            mConnectingDialog.dismiss();
                            SignupActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(statusCode == 0) {
                                        Toast.makeText(getApplicationContext(), getString(R.string.error_server_unreachable), Toast.LENGTH_LONG).show();
                                    }
                                    else {
                                        Toast.makeText(getApplicationContext(), getString(R.string.error_server_error, statusCode), Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }
                    });
                }

                return null;
            }

        }.execute(SCOPES[2]);
    }

    /**
     * Registers a new member with the Facebook user id, token, the email read by fetchUserEmail,
     * and the app's package name and version name. It is reached from the terms dialog when
     * signinMethod is 2. On success it stores the login and routes like a sign-in.
     */
    public void signupWithFacebook() {
        new AsyncTask<String, Void, Integer>() {

            String mAccessToken;
            protected Integer doInBackground(String... params) {
                return doFacebookSignup(params);
            }

            protected Integer doFacebookSignup(String... strings) {
                Log.d(TAG, "facebookSigupToServer");

                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                mAccessToken = accessToken.getToken();
                ApiClient apiClient = ApiClient.getDefaultInstance();
                CookieStore cookieStore = ApiClient.getDefaultInstance().getCookieStore();
                cookieStore.clear();

                FacebookSignupRequest facebookSignupReq = new FacebookSignupRequest(accessToken.getUserId(), mAccessToken, email, getPackageName(), globalState.getVersionName());

                String reqJson = GSON.toJson(facebookSignupReq);
                apiClient.asyncPostString(SignupActivity.this, "json/facebookSignupService", reqJson, "application/json", new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String responseBody) {
                        Log.d(TAG, "Google Signup Request success");
                        FacebookSignupResponse signupResponse = GSON.fromJson(responseBody, FacebookSignupResponse.class);
                        // Unlike the sign-in replies, there is no member-not-found branch here.
                        // Any unsuccessful reply only closes the sign-in dialog, with no toast.
                        if (signupResponse.isSuccess()) {
                            globalState.setSignInType(2);
                            Log.d(TAG, "Facebook Signup response success");

                            ApiClient apiClient = ApiClient.getDefaultInstance();
                            List<Cookie> cks = apiClient.getCookieStore().getCookies();
                            for(Cookie ck : cks) {
                                Log.i(TAG, String.format("name=[%s]"
                                        , ck.getName()));
                            }
                            ((GlobalState) getApplication()).saveLogin("" + signupResponse.getId(), signupResponse.getId(), getHelper());
                            globalState.injectCookies();
                            if (signupResponse.isAppInitConfigDone()) {
                                Intent intent = new Intent(SignupActivity.this, MainActivity.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(SignupActivity.this, InitConfigActivity.class);
                                startActivity(intent);
                            }
                            finish();

                        } else {
                            Log.d(TAG, "Sign in failed");


                            mSignInDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(final int statusCode, Header[] headers, Throwable error, String content) {
                        Log.d(TAG, "Google Signup Request Failed");
                        mSignInDialog.dismiss();
                        SignupActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(statusCode == 0) {
                                    Toast.makeText(getApplicationContext(), getString(R.string.error_server_unreachable), Toast.LENGTH_LONG).show();
                                }
                                else {
                                    Toast.makeText(getApplicationContext(), getString(R.string.error_server_error, statusCode), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                });

                return null;
            }

        }.execute(SCOPES[2]);
    }

    /**
     * Google counterpart of signupWithFacebook. It fetches a fresh token for SCOPES[2] in the
     * background and posts it with the account name, package name and version name to the Google
     * sign-up service. The terms dialog reaches it when signinMethod is 1, after showing the
     * connecting dialog; every reply path here except success closes that dialog.
     */
    public void signupWithGoogle() {
        new AsyncTask<String, Void, Integer>() {

            String googleToken;
            protected Integer doInBackground(String... params) {
                return doGoogleSignup(params);
            }

            protected Integer doGoogleSignup(String... strings) {
                Log.d(TAG, "googleSigupToServer");
                for(String scope : strings) {
                    googleToken = getAccessToken(scope);
                    ApiClient apiClient = ApiClient.getDefaultInstance();
                    CookieStore cookieStore = ApiClient.getDefaultInstance().getCookieStore();
                    cookieStore.clear();

                    GoogleSignupRequest googleSignupReq = new GoogleSignupRequest("", googleToken, mPlusClient.getAccountName(), getPackageName(), globalState.getVersionName());

                    String reqJson = GSON.toJson(googleSignupReq);
                    apiClient.asyncPostString(SignupActivity.this, "json/googleSignupService", reqJson, "application/json", new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(String responseBody) {
                            Log.d(TAG, "Google Signup Request success");
                            GoogleSignupResponse signupResponse = GSON.fromJson(responseBody, GoogleSignupResponse.class);
                            // Success handling matches the sign-in path, with sign-in type 1 for
                            // Google.
                            if (signupResponse.isSuccess()) {
                                globalState.setSignInType(1);
                                Log.d(TAG, "Google Signup response success");

                                ApiClient apiClient = ApiClient.getDefaultInstance();
                                List<Cookie> cks = apiClient.getCookieStore().getCookies();
                                for(Cookie ck : cks) {
                                    Log.i(TAG, String.format("name=[%s]"
                                            , ck.getName()));
                                }
                                ((GlobalState) getApplication()).saveLogin("" + signupResponse.getId(), signupResponse.getId(), getHelper());
                                globalState.injectCookies();
                                if (signupResponse.isAppInitConfigDone()) {
                                    Intent intent = new Intent(SignupActivity.this, MainActivity.class);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(SignupActivity.this, InitConfigActivity.class);
                                    startActivity(intent);
                                }
                                finish();

                            } else {
                                Log.d(TAG, "Sign in failed");


                                mSignInDialog.dismiss();
                                // the terms dialog's Sign up showed the connecting dialog
                                mConnectingDialog.dismiss();
                            }
                        }

                        @Override
                        public void onFailure(final int statusCode, Header[] headers, Throwable error, String content) {
                            Log.d(TAG, "Google Signup Request Failed");
                            mSignInDialog.dismiss();
                            mConnectingDialog.dismiss();
                            SignupActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(statusCode == 0) {
                                        Toast.makeText(getApplicationContext(), getString(R.string.error_server_unreachable), Toast.LENGTH_LONG).show();
                                    }
                                    else {
                                        Toast.makeText(getApplicationContext(), getString(R.string.error_server_error, statusCode), Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }
                    });
                }

                return null;
            }

        }.execute(SCOPES[2]);
    }

    /**
     * Builds the terms dialog once. Its view holds a WebView showing the server's terms page and
     * two checkboxes, and its Sign up button is enabled only while both are checked. Sign up
     * starts the sign-up for the provider in signinMethod, and Cancel signs out of both providers.
     */
    public AlertDialog createTermsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        final View view = inflater.inflate(R.layout.signup_dialog, null);
        WebView webView = (WebView)view.findViewById(R.id.webAgreement);
        // The page address is the server base URL from resources followed by the terms path.
        webView.loadUrl(getString(R.string.server_base_url) + "mobilestaticpage/terms");
        final CheckBox check18 = (CheckBox)view.findViewById(R.id.chk18);
        final CheckBox checkAgree = (CheckBox)view.findViewById(R.id.chkAgree);


        builder.setTitle(R.string.signup_dialog_title)
                .setView(view)
                .setPositiveButton(R.string.signup, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Only 1 and 2 start a sign-up. Any other value, such as 0 before any
                        // provider or -1 after signOut, closes the dialog without a request.
                        switch(signinMethod) {
                            case 1:
                                // signupWithGoogle's unsuccessful and failed replies dismiss this
                                // dialog. On success the activity finishes instead.
                                mConnectingDialog.show();
                                signupWithGoogle();
                                break;
                            case 2:
                                signupWithFacebook();
                                break;
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        signOut();
                    }
                });
        final AlertDialog dialog = builder.create();
        // On every showing the Sign up button starts disabled and both boxes start unchecked, so
        // consent is given afresh each time. This runs in the show listener because an
        // AlertDialog's buttons are only reliably available once it is shown.
        dialog.setOnShowListener( new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                final CheckBox check18 = (CheckBox)view.findViewById(R.id.chk18);
                final CheckBox checkAgree = (CheckBox)view.findViewById(R.id.chkAgree);
                check18.setChecked(false);
                checkAgree.setChecked(false);
            }
        });

        // The sign-up button is enabled only while both boxes are checked
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CheckBox check18 = (CheckBox)view.findViewById(R.id.chk18);
                final CheckBox checkAgree = (CheckBox)view.findViewById(R.id.chkAgree);
                // Both boxes share one listener, so whichever is clicked, the button state is
                // recomputed from both. Example: with the age box checked, checking the agreement
                // box enables Sign up, and unchecking either disables it again.
                switch (v.getId()) {
                    case R.id.chk18:
                    case R.id.chkAgree:
                        if (check18.isChecked() && checkAgree.isChecked()) {
                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                        } else {
                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                        }
                        break;
                }
            }
        };

        check18.setOnClickListener(listener);
        checkAgree.setOnClickListener(listener);

        return dialog;
    }
}
