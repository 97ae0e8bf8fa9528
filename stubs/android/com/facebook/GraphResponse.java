package com.facebook;

import org.json.JSONObject;

/**
 * Part of the Facebook SDK stand-in (see FacebookSdk): the answer to a GraphRequest; its object is
 * null when the request failed.
 */
public class GraphResponse {
	final JSONObject jsonObject;

	GraphResponse(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}

	public JSONObject getJSONObject() {
		return jsonObject;
	}
}
