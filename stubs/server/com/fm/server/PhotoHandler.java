package com.fm.server;

import com.fm.server.StubServer.Call;
import com.fm.service.MemberInfo;
import com.fm.service.PhotoAPIRequest;
import com.fm.service.PhotoAPIResponse;
import com.fm.service.Response;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Web-service replacement, photos and thumbnails at the absolute URLs the profile replies carry:
 * photo/{member}/{file}; the member's photo: json/uploadPhotoService (ADD, which awaits
 * approval, and DELETE); and the photos of the sign-in stand-ins' account: stub/google-photo.jpg
 * and stub/facebook-photo.jpg.
 */
class PhotoHandler {
	static final int MIN_SIZE = 200;
	private final Store store;

	PhotoHandler(StubServer server) {
		store = server.store;
		server.get("photo", this::photo);
		server.post("json/uploadPhotoService", this::upload);
		server.get("stub", call -> store.photos.computeIfAbsent("stub/" + call.args[0],
				name -> Store.jpeg(Store.solid(400, 400, Color.decode(name.contains("google") ? "#4285f4" : "#3b5998")))));
	}

	Object photo(Call call) {
		return store.photos.get("photo/" + String.join("/", call.args));
	}

	/** Faces are not looked for: the app reports how many it found. */
	Object upload(Call call) throws Exception {
		Store.Member me = call.me();
		PhotoAPIRequest request = call.body(PhotoAPIRequest.class);
		MemberInfo info = me.info;
		PhotoAPIResponse response = new PhotoAPIResponse(Response.RC_SUCCESS);
		if (request.getAction() == PhotoAPIRequest.Action.DELETE) {
			if (info.getPhotoUrl() != null) {
				store.photos.remove(info.getPhotoUrl().substring(store.baseUrl.length()));
				store.photos.remove(info.getPhotoTbUrl().substring(store.baseUrl.length()));
			}
			info.setPhotoUrl(null);
			info.setPhotoTbUrl(null);
			info.setPhotoApproved(false);
			info.setPhotoApprovalStatus(null);
			return response;
		}
		byte[] jpeg = Base64.getMimeDecoder().decode(request.getPhoto());
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(jpeg));
		List<String> errors = new ArrayList<String>();
		if (image == null) {
			errors.add("The photo is not a JPEG image.");
		} else {
			if (image.getWidth() < MIN_SIZE) {
				errors.add("The photo is " + image.getWidth() + " pixels wide; it needs at least " + MIN_SIZE + ".");
			}
			if (image.getHeight() < MIN_SIZE) {
				errors.add("The photo is " + image.getHeight() + " pixels high; it needs at least " + MIN_SIZE + ".");
			}
		}
		if (!errors.isEmpty()) {
			response.setRtnCode(Response.RC_INVALID_PARAM);
			response.setErrors(errors);
			return response;
		}
		store.putPhoto(me, jpeg);
		info.setPhotoApproved(false);
		info.setPhotoApprovalStatus(MemberInfo.ApprovalStatus.PENDING);
		response.setPhotoUrl(info.getPhotoUrl());
		response.setPhotoTbUrl(info.getPhotoTbUrl());
		return response;
	}
}
