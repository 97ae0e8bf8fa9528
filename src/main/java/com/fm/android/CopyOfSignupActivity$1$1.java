package com.fm.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.fm.android.net.ApiClient;
import com.fm.android.framework.OrmLiteActivity;
import com.fm.service.SigninResponse;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;

import java.util.List;

/**
 * Handles the server reply to the username and password sign-in posted by CopyOfSignupActivity$1.
 */
class CopyOfSignupActivity$1$1 extends AsyncHttpResponseHandler {

	CopyOfSignupActivity$1$1(final CopyOfSignupActivity$1 activity1) {
		this.activity = activity1;
	}

	final CopyOfSignupActivity$1 activity;

	@Override
	public void onSuccess(String arg0) {
		// Only isSuccess and getId are read from the parsed JSON reply.
		SigninResponse response = OrmLiteActivity.GSON.fromJson(arg0, SigninResponse.class);
		if (response.isSuccess()) {
			ApiClient client = ApiClient.getDefaultInstance();
			// Only cookie names are logged, never their values.
			List<Cookie> cookies = client.getCookieStore().getCookies();
			for (Cookie cookie : cookies) {
				Log.i(CopyOfSignupActivity.tag,
						String.format("name=[%s]", cookie.getName()));
			}
			// Saves the username as typed and the server id. commit writes synchronously, so the
			// values are stored before MainActivity starts.
			SharedPreferences sharedPref = activity.activity
					.getSharedPreferences("com.obmetra.android",
							Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString("username",
					activity.activity.usernameField.getText()
							.toString());
			editor.putInt("id", response.getId());
			editor.commit();

			Toast toast = Toast.makeText(activity.activity
					.getApplicationContext(), "Signin Success.",
					Toast.LENGTH_SHORT);
			toast.show();

			Intent intent = new Intent(activity.activity,
					MainActivity.class);
			activity.activity.startActivity(intent);
			// Finishing removes the sign-in screen from the back stack.
			activity.activity.finish();
		} else {

			// Dismisses the dialog that CopyOfSignupActivity$1 showed before posting.
			activity.activity.progressDialog2.dismiss();
			Toast toast = Toast.makeText(activity.activity
					.getApplicationContext(), "Signin Failed",
					Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	@Override
	public void onFailure(int errorCode, Header[] headers,
			Throwable throwable, String message) {
		activity.activity.progressDialog2.dismiss();
		// Status 0 means no HTTP response came back, which is shown as an unreachable server.
		if (errorCode == 0) {
			Toast toast = Toast.makeText(
					activity.activity.getApplicationContext(),
					"Server Unreachable" + errorCode, Toast.LENGTH_LONG);
			toast.show();
		} else {
			Toast toast = Toast.makeText(
					activity.activity.getApplicationContext(),
					"Server error", Toast.LENGTH_LONG);
			toast.show();
		}

	}

}
