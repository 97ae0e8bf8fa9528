/*
 * Forwards the outcome of an async service call to a ResponseListener. A success is parsed into
 * responseClass first, and a failure shows a short toast before being reported to the listener.
 */
package com.fm.android.display;

import android.app.Activity;
import android.widget.Toast;

import com.fm.android.framework.OrmLiteActivity;
import com.fm.service.Response;
import com.loopj.android.http.AsyncHttpResponseHandler;

public
final class ServiceResponseHandler extends AsyncHttpResponseHandler {
    Class<? extends Response> responseClass;
    ResponseListener listener;

    Activity activity;

    public ServiceResponseHandler(Activity activity, ResponseListener listener, Class<? extends Response> responseClass) {
        this.activity = activity;
        this.listener = listener;
        this.responseClass = responseClass;
    }

    @Override
    public void onSuccess(String response) {
        // Parses the body into responseClass with the Gson held by OrmLiteActivity, then passes
        // the typed response to the listener.
        Response resp = OrmLiteActivity.GSON.fromJson(response, responseClass);
        listener.onResponse(resp);
    }

    /**
     * The toast uses the application context, which is the only use of activity here. It is shown
     * before listener.onError runs.
     */
    @Override
    public void onFailure(Throwable t, String content) {
        super.onFailure(t, content);
        Toast.makeText(activity.getApplicationContext(), "failed", Toast.LENGTH_SHORT).show();
        listener.onError(t, content);
    }
}
