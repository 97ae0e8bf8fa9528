package com.fm.server;

import com.fm.server.StubServer.Call;
import com.fm.service.ImageInfo;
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
 * approval, and DELETE); the member's album: json/uploadMorePhotoService (ADD within ALBUM_QUOTA,
 * UPDATE_DESC and DELETE of a photo by its id); and the photos of the
 * sign-in stand-ins' account: stub/google-photo.jpg and stub/facebook-photo.jpg.
 */
class PhotoHandler {
	static final int MIN_SIZE = 200;
	static final int ALBUM_QUOTA = 10;
	private final Store store;

	PhotoHandler(StubServer server) {
		store = server.store;
		server.get("photo", this::photo);
		server.post("json/uploadPhotoService", this::upload);
		server.post("json/uploadMorePhotoService", this::album);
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
		List<String> errors = errors(jpeg);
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

	static List<String> errors(byte[] jpeg) throws Exception {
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
		return errors;
	}

	Object album(Call call) throws Exception {
		Store.Member me = call.me();
		PhotoAPIRequest request = call.body(PhotoAPIRequest.class);
		List<ImageInfo> images = store.album(me);
		PhotoAPIResponse response = new PhotoAPIResponse(Response.RC_SUCCESS);
		if (request.getAction() != PhotoAPIRequest.Action.ADD) {
			ImageInfo image = null;
			for (ImageInfo i : images) {
				image = i.getId() == request.getPhotoId() ? i : image;
			}
			if (image == null) {
				response.setRtnCode(Response.RC_RECORD_NOT_FOUND);
			} else if (request.getAction() == PhotoAPIRequest.Action.DELETE) {
				images.remove(image);
				store.photos.remove(image.getUrl().substring(store.baseUrl.length()));
				store.photos.remove(image.getTbUrl().substring(store.baseUrl.length()));
			} else {
				image.setDescription(request.getDesc());
			}
			return response;
		}
		byte[] jpeg = Base64.getMimeDecoder().decode(request.getPhoto());
		List<String> errors = errors(jpeg);
		if (images.size() >= ALBUM_QUOTA) {
			errors.add("The album is full: it holds " + ALBUM_QUOTA + " photos.");
		}
		if (!errors.isEmpty()) {
			response.setRtnCode(Response.RC_INVALID_PARAM);
			response.setErrors(errors);
			return response;
		}
		ImageInfo image = store.putAlbumPhoto(me, jpeg);
		response.setId(image.getId());
		response.setPhotoUrl(image.getUrl());
		response.setPhotoTbUrl(image.getTbUrl());
		return response;
	}
}
