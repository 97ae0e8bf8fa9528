package com.fm.server;

import com.fm.server.StubServer.Call;

/**
 * Web-service replacement, photos and thumbnails at the absolute URLs the profile replies carry:
 * photo/{member}/{file}.
 */
class PhotoHandler {
	private final Store store;

	PhotoHandler(StubServer server) {
		store = server.store;
		server.get("photo", this::photo);
	}

	Object photo(Call call) {
		return store.photos.get("photo/" + String.join("/", call.args));
	}
}
