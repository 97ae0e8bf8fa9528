/*
 * Photo request whose action decides which fields matter. The photo constructor leaves action null
 * until setAction is called. The action constructor leaves photo null, and photoId and desc are
 * then set through their setters.
 */
package com.fm.service;

import java.io.Serializable;

/**
 * ADD carries the photo as base64 JPEG text; DELETE and UPDATE_DESC name the photo by photoId.
 */
public class PhotoAPIRequest extends Request implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum Action {
		ADD, DELETE, UPDATE_DESC
	}

	private Action action;
	private String photo;
	/**
	 * Only a setter here; the value reads 0 when setFaceCount is never called.
	 */
	private int faceCount;
	/**
	 * Reads 0 until setPhotoId is called, as on a request built from a photo.
	 */
	private long photoId;
	private String desc;

	public PhotoAPIRequest(String photo) {
		this.photo = photo;
	}

	public PhotoAPIRequest(Action action) {
		this.action = action;
	}

	public Action getAction() {
		return action;
	}

	public void setAction(Action action) {
		this.action = action;
	}

	public String getPhoto() {
		return photo;
	}

	public void setFaceCount(int faceCount) {
		this.faceCount = faceCount;
	}

	public long getPhotoId() {
		return photoId;
	}

	public void setPhotoId(long photoId) {
		this.photoId = photoId;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
