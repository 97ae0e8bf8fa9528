/*
 * Runs one GET on an AsyncTask background thread and collects the outcome in a private
 * CallbackHandler. In onPostExecute it replays that outcome onto the caller's handler, so the
 * caller's callbacks run on the main thread. ApiClient creates the task and starts it with the
 * full URL.
 */
package com.fm.android.net;

import android.os.AsyncTask;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

public class AsyncGetTask extends AsyncTask {
    private AsyncHttpClient client;
    private AsyncHttpResponseHandler responseHandler;
    CallbackHandler callbackHandler = new CallbackHandler();

    @Override
    protected Object doInBackground(Object[] params) {
        // execute was given a String[] as its whole varargs array, so this cast holds.
        return runGet((String[])params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((String)result);
    }

    public AsyncGetTask(AsyncHttpClient httpClient,AsyncHttpResponseHandler responseHandler){
        this.client = httpClient;
        this.responseHandler = responseHandler;
    }

    protected String runGet(String... uri) {
        callbackHandler.setUseSynchronousMode(true);
        RequestHandle handle = client.get(uri[0], callbackHandler);
        // Waits until the handle reports finished, so the CallbackHandler is filled before
        // onPostExecute replays it.
        while(!handle.isFinished()) {
            try {Thread.sleep(1);} catch (InterruptedException e) {e.printStackTrace();}
        }
        return null;
    }

    protected void deliverResult(String result) {
        Log.d(ApiClient.logTag, String.format("Success for AsyncGetTask!!!"));
        this.callbackHandler.replay( responseHandler);

    }
}
