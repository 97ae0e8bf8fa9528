/*
 * A binary handler that keeps the downloaded image bytes in memory for the caller to read after
 * the request. It accepts PNG and JPEG content types by default and always runs in synchronous
 * mode.
 */
package com.fm.android.net;

import com.loopj.android.http.BinaryHttpResponseHandler;

public class ImageResponseHandler extends BinaryHttpResponseHandler {
    public static final String[] imageContentTypes = new String[] {"image/png", "image/jpeg"};

    public ImageResponseHandler(String[] allowedContentTypes) {
        super(allowedContentTypes);
        setUseSynchronousMode(true);
    }

    public ImageResponseHandler() {
        this(imageContentTypes);
    }

    @Override
    public void onSuccess(byte[] binaryData) {
        // getImageBytes returns null until this runs.
        imageBytes = binaryData;
    }

    @Override
    public void onFailure(Throwable e) {
        super.onFailure(e);
        System.out.println("m is null");
    }

    private byte[] imageBytes;
    public byte[] getImageBytes() { return imageBytes; }
}
