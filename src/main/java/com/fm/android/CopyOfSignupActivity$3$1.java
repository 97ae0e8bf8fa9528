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
 * Handles the server reply to the Google sign-in posted by CopyOfSignupActivity$3.
 */
class CopyOfSignupActivity$3$1 extends AsyncHttpResponseHandler {

	CopyOfSignupActivity$3$1(final CopyOfSignupActivity$3 activity1) {
		this.activity = activity1;
	}

	final CopyOfSignupActivity$3 activity;

	@Override
	public void onSuccess(String arg0) {

		SigninResponse response = OrmLiteActivity.GSON.fromJson(arg0, SigninResponse.class);
		if (response.isSuccess()) {
			ApiClient client = ApiClient.getDefaultInstance();
			List<Cookie> cookies = client.getCookieStore().getCookies();
			for (Cookie cookie : cookies) {
				Log.i(CopyOfSignupActivity.tag,
						String.format("name=[%s]", cookie.getName()));
			}
			SharedPreferences sharedPref = activity.activity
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

			Toast toast = Toast.makeText(activity.activity
					.getApplicationContext(), "Signin Success.",
					Toast.LENGTH_SHORT);
			toast.show();

			Intent intent = new Intent(activity.activity,
					MainActivity.class);
			activity.activity.startActivity(intent);
			activity.activity.finish();
		} else {

			// This path never shows a progress dialog, so the field may be null or point to one
			// from an earlier password attempt.
			if (activity.activity.progressDialog2 != null) {
				activity.activity.progressDialog2.dismiss();
			}
			Toast toast = Toast.makeText(activity.activity
					.getApplicationContext(), "Signin Failed",
					Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	@Override
	public void onFailure(int errorCode, Header[] headers,
			Throwable throwable, String message) {
		if (activity.activity.progressDialog2 != null) {
			activity.activity.progressDialog2.dismiss();
		}
		// Status 0 means no HTTP response came back. The message then reads "Server Unreachable0".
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
