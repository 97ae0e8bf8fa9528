package com.fm.android;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.fm.android.net.ApiClient;
import com.fm.android.framework.OrmLiteActivity;
import com.fm.service.SigninRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

/**
 * Click handler for the username and password sign-in button.
 */
class CopyOfSignupActivity$1 implements View.OnClickListener {

	CopyOfSignupActivity$1(final CopyOfSignupActivity activity) {
		this.activity = activity;
	}

	final CopyOfSignupActivity activity;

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
			SigninRequest x = new SigninRequest(activity.usernameField.getText()
					.toString(), activity.passwordField.getText().toString());
			String xStr = OrmLiteActivity.GSON.toJson(x);
			StringEntity entity = null;
			try {
				entity = new StringEntity(xStr);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Any earlier dialog is dismissed first, so repeated clicks do not stack dialogs. The
			// reply handler dismisses the current one.
			if (activity.progressDialog2 != null) {
				activity.progressDialog2.dismiss();
			}
			activity.progressDialog2 = ProgressDialog.show(activity,
					"", activity.getString(R.string.loading), true,
					true);
			client.asyncPost(activity, "json/signinservice",
					entity, "application/json",
					new CopyOfSignupActivity$1$1(this));
		}
	}
}
