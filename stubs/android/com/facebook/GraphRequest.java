package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.fm.standin.LocalAccount;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the Facebook SDK stand-in (see FacebookSdk): answers requests for the local account's
 * node ("me" or its id) with the local account's token, from its settings: the fields named in the
 * "fields" parameter (id, name, email, picture), else id and name. Any other request fails: its
 * response holds no object.
 */
public class GraphRequest {
	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	final AccessToken accessToken;
	final String graphPath;
	Bundle parameters;
	final Callback callback;

	public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
			HttpMethod httpMethod, Callback callback) {
		this.accessToken = accessToken;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken,
			final GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				callback.onCompleted(response.getJSONObject(), response);
			}
		});
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(new GraphResponse(answer()));
			}
		});
	}

	JSONObject answer() {
		String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
		if (accessToken == null || !LocalAccount.facebookToken().equals(accessToken.getToken())
				|| !(path.equals("me") || path.equals(LocalAccount.FACEBOOK_USER_ID)))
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
