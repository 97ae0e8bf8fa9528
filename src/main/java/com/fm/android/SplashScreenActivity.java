/*
 * Splash screen that shows the logo and, after a short delay, either fetches the profile for a
 * logged-in user or opens sign-up. A successful profile response is cached and routes to
 * first-time configuration or the main screen, and a login-required code goes to sign-up. A
 * network failure with no HTTP status shows an error dialog whose click closes the app screen;
 * other failures show a toast. Expired cache files are deleted on create, and the HTTP response
 * cache is flushed on stop.
 */
package com.fm.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.HttpResponseCache;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.fm.android.cache.ImageCache;
import com.fm.android.display.ErrorDialogHelper;
import com.fm.android.framework.OrmLiteActivity;
import com.fm.android.net.ApiClient;
import com.fm.service.MemberInfo;
import com.fm.service.Response;
import com.fm.service.ViewProfileResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class SplashScreenActivity extends OrmLiteActivity implements DialogInterface.OnClickListener {
    /**
     * Milliseconds the logo stays up before deciding where to go.
     */
    private static int splashDelayMs = 400;
    static final String TAG = SplashScreenActivity.class.getSimpleName();
    AlertDialog errorDialog;
    public final static Gson gson = new GsonBuilder().setDateFormat("yyyyMMdd'T'HH:mm:ss.SSSZ").create();
    protected ErrorDialogHelper dialogHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        dialogHelper = new ErrorDialogHelper(this, this);
        dialogHelper.createErrorDialogBuilder();
        globalState.trackScreen("/" + SplashScreenActivity.class.getSimpleName());
        ((ImageView) findViewById(R.id.imgLogo)).setImageDrawable(getResources().getDrawable(R.drawable.play_logo_2x));

        // The decision is posted to run on the main thread after the delay, while cache cleanup
        // below runs right away.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (globalState.isLoggedIn()) {
                    fetchProfile();
                } else {
                    openSignup();
                }
            }
        }, splashDelayMs);

        globalState.deleteExpiredCacheFiles();
    }

    @Override
    protected void onStop() {
        // Flushes the installed HTTP cache so buffered entries reach the filesystem before the
        // screen stops.
        HttpResponseCache cache = HttpResponseCache.getInstalled();

        if (cache != null) {
            cache.flush();
        }
        super.onStop();
    }

    public void fetchProfile() {
        ApiClient.getDefaultInstance().asyncGet("json/viewProfileService", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                ViewProfileResponse rsp = gson.fromJson(response.toString(), ViewProfileResponse.class);

                // A null response or a failed app-version check does nothing here; so does a
                // failed response with any code other than login required, leaving the splash on
                // screen.
                if(rsp != null && globalState.checkAppVersion(rsp.getMinAppVer())) {
                    if (rsp.isSuccess()) {
                        if (rsp.getMemberInfo() != null) {
                            MemberInfo memberInfo = rsp.getMemberInfo();
                            ImageCache.getInstance().setMemberInfo(memberInfo);
                            openNextScreen(memberInfo);
                            globalState.injectCookies();
                        }
                    } else if (rsp.getRtnCode() == Response.RC_LOGIN_REQUIRED) {
                        openSignup();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                Log.d(TAG, "onFailure , status = " + statusCode);
                // Status 0 means no HTTP status came back, so the blocking error dialog is shown;
                // a real server status gets only a toast.
                if (statusCode == 0) {
                    errorDialog = dialogHelper.createErrorDialogBuilder().show();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.signin_in_failed, Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    /**
     * Users who have not finished the initial configuration go there first; finish keeps the
     * splash out of the back stack.
     */
    public void openNextScreen(MemberInfo memberInfo) {
        if (!memberInfo.isAppInitConfigDone()) {
            startActivity(new Intent(this, InitConfigActivity.class));
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    public void openSignup() {
        startActivity(new Intent(this, SignupActivity.class));
        finish();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the error dialog's click is handled: it is dismissed, cleared, and the splash
        // finishes.
        if (dialog.equals(errorDialog)) {
            errorDialog.dismiss();
            errorDialog = null;
            finish();
        }
    }

}
