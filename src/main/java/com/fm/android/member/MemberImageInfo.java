/*
 * Extends ImageInfo with full-size and thumbnail image bytes held in memory. The copy constructor
 * passes base to ImageInfo's constructor and leaves both arrays null until they are set.
 */
package com.fm.android.member;

import com.fm.service.ImageInfo;

import java.io.Serializable;

public class MemberImageInfo extends ImageInfo implements Serializable {

    private byte[] imageBytes;
    private byte[] thumbnailBytes;

    public MemberImageInfo() {
    }

    public MemberImageInfo(ImageInfo base) {
        super(base);
    }

    public byte[] getImageBytes() {
        return imageBytes;
    }

    public void setImageBytes(byte[] imageBytes) {
        this.imageBytes = imageBytes;
    }

    public byte[] getThumbnailBytes() {
        return thumbnailBytes;
    }

    public void setThumbnailBytes(byte[] thumbnailBytes) {
        this.thumbnailBytes = thumbnailBytes;
    }
}
