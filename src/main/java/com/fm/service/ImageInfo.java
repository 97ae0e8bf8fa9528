/*
 * Photo record with a getter and setter for each field. The copy constructor gives a second
 * ImageInfo with the same four values, so setting fields on the copy leaves the base unchanged.
 */
package com.fm.service;

import java.io.Serializable;

/**
 * One album photo: its id, the photo and thumbnail URLs and its description.
 */
public class ImageInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private long id;
	private String url;
	private String tbUrl;
	private String description;

	public ImageInfo() {
	}

	/**
	 * Copies field by field, so base must not be null. The strings are shared rather than
	 * duplicated, and a String cannot change.
	 */
	public ImageInfo(ImageInfo base) {
		this.id = base.id;
		this.url = base.url;
		this.tbUrl = base.tbUrl;
		this.description = base.description;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTbUrl() {
		return tbUrl;
	}

	public void setTbUrl(String tbUrl) {
		this.tbUrl = tbUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
