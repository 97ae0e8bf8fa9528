package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.fm.standin.LocalAccount;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the Facebook SDK stand-in (see FacebookSdk): answers the "me" request made with the local
 * account's token from the account's settings: the fields named in the "fields" parameter (id,
 * name, email, picture), else id and name. With another token it fails: its response holds no
 * object.
 */
public class GraphRequest {
	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	final AccessToken accessToken;
	final GraphJSONObjectCallback callback;
	Bundle parameters;

	GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		this.accessToken = accessToken;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				JSONObject node = answer();
				callback.onCompleted(node, new GraphResponse(node));
			}
		});
	}

	JSONObject answer() {
		if (accessToken == null || !LocalAccount.facebookToken().equals(accessToken.getToken()))
			return null;
		String fields = parameters == null ? null : parameters.getString("fields");
		JSONObject node = new JSONObject();
		try {
			for (String field : (fields == null ? "id,name" : fields).split(",")) {
				field = field.trim();
				if (field.equals("id"))
					node.put("id", LocalAccount.FACEBOOK_USER_ID);
				else if (field.equals("name"))
					node.put("name", LocalAccount.DISPLAY_NAME);
				else if (field.equals("email"))
					node.put("email", LocalAccount.EMAIL);
				else if (field.startsWith("picture"))
					node.put("picture", new JSONObject().put("data", new JSONObject()
							.put("url", LocalAccount.FACEBOOK_PICTURE_URL).put("is_silhouette", false)));
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return node;
	}
}
