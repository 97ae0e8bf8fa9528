package com.fm.android;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONObject;

/**
 * Reads the signed-in Facebook user through the Graph API: the email for sign-up, and the profile
 * picture (picture.data.url and picture.data.is_silhouette) for the first photo.
 */
public class FacebookClient {

	public void requestUserInfo(Callback<JSONObject> callback) {
		requestMe("email", callback);
	}

	public void fetchPicture(Callback<JSONObject> callback) {
		requestMe("picture.type(large)", callback);
	}

	private void requestMe(String fields, final Callback<JSONObject> callback) {
		GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
				new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject object, GraphResponse response) {
						callback.onResult(object);
					}
				});
		Bundle parameters = new Bundle();
		parameters.putString("fields", fields);
		request.setParameters(parameters);
		request.executeAsync();
	}
}
