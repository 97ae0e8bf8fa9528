/*
 * Async HTTP handler that parses a successful body as JSON into responseClass and keeps the result
 * for getResponse. A single Gson, with a fixed date pattern and a numeric zone offset, is shared
 * by every instance and subclass.
 */
package com.fm.android.display;

import com.fm.service.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class JsonResponseHandler  extends AsyncHttpResponseHandler {
    protected static final Gson gson = new GsonBuilder()
.setDateFormat("yyyyMMdd'T'HH:mm:ss.SSSZ")
.create();
    protected Class<? extends Response> responseClass;
    protected Response response;

    public JsonResponseHandler(Class<? extends Response> responseClass) {
        this.responseClass = responseClass;
    }

    public JsonResponseHandler() {

    }

    /**
     * Returns null until onSuccess has run.
     */
    public Response getResponse() {
        return this.response;
    }

    @Override
    public void onSuccess(String response) {
        this.response = gson.fromJson(response, responseClass);
    }

    @Override
    public void onFailure(Throwable error, String content) {
        super.onFailure(error, content);
    }
}
