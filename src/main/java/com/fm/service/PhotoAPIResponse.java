/*
 * Carries a photo's id and its full and thumbnail URLs, the values ImageInfo keeps as id, url and
 * tbUrl. It also holds a list of error messages, next to the return code given to Response. Every
 * field is set through a setter.
 */
package com.fm.service;

import java.io.Serializable;
import java.util.List;

public class PhotoAPIResponse extends Response implements Serializable {
	private static final long serialVersionUID = 1L;
	private long id;
	private String photoUrl;
	private String photoTbUrl;
	private List<String> errors;

	public PhotoAPIResponse(int rtnCode) {
		super(rtnCode);
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getPhotoTbUrl() {
		return photoTbUrl;
	}

	public void setPhotoTbUrl(String photoTbUrl) {
		this.photoTbUrl = photoTbUrl;
	}

	public List<String> getErrors() {
		return errors;
	}

	public void setErrors(List<String> errors) {
		this.errors = errors;
	}
}
