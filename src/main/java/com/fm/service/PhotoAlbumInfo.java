/*
 * An album as a list of ImageInfo. The list is stored and returned as given, not copied.
 */
package com.fm.service;

import java.io.Serializable;
import java.util.List;

public class PhotoAlbumInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<ImageInfo> images;

	public List<ImageInfo> getImages() {
		return images;
	}

	public void setImages(List<ImageInfo> images) {
		this.images = images;
	}
}
