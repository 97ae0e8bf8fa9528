/*
 * Callback for a service call, which reports either a parsed Response or a failure with its
 * content.
 */
package com.fm.android.display;

import com.fm.service.Response;

public interface ResponseListener {
    public void onResponse(Response resp);
    public void onError(Throwable t, String content);
}
