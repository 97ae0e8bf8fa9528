/*
 * Records the outcome of one request (status, headers, text or bytes, and error) so that a later
 * replay can hand it to another handler on a different thread. The success callbacks set
 * succeeded, while onFailure leaves it false. The methods are synchronized because recording runs
 * on the request thread and replay runs on the thread that calls it.
 */
package com.fm.android.net;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;

import org.apache.http.Header;

public class CallbackHandler extends AsyncHttpResponseHandler {
    /**
     * Shared by all instances; ids start at 1 and only tag log lines.
     */
    static int idCounter=0;
    int id;
    boolean succeeded;
    int statusCode;
    Header[] headers;
    String body;
    byte[] binaryBody;
    Throwable error;

    public CallbackHandler() {
        super();
        this.id = ++idCounter;
        this.succeeded = false;
    }

    @Override public synchronized void onSuccess(int statusCode, Header[] headers, String body) {
        Log.d("CallbackHanlder", String.format("id=[%d],onSuccess() String", id));
        this.succeeded = true;
        this.statusCode = statusCode;
        this.headers = headers;
        this.body = body;
    }

    /**
     * Passes the bytes to the superclass handling before keeping them; status and headers are
     * stored only by the String overload.
     */
    @Override public synchronized void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
        Log.d("CallbackHanlder", String.format("id=[%d],onSuccess() Binary", id));
        this.succeeded = true;
        super.onSuccess(statusCode, headers, binaryData);
        this.binaryBody = binaryData;
    }

    /**
     * Leaves succeeded false, so replay takes the failure branch.
     */
    @Override public synchronized void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
        Log.d("CallbackHanlder", String.format("id=[%d],onFailure()", id));
        this.statusCode = statusCode;
        this.headers = headers;
        this.binaryBody = binaryData;
        this.error = error;
    }

    // Replays the stored result on the given handler.
    public synchronized void replay(AsyncHttpResponseHandler responseHandler) {
        Log.d("CallbackHanlder", String.format("id=[%d],recall()", id));
        // A successful result goes to a BinaryHttpResponseHandler as raw bytes only and to any
        // other handler as status, headers and text. An unsuccessful one goes to onFailure with
        // the stored bytes and error.
        if (this.succeeded && responseHandler instanceof BinaryHttpResponseHandler) {
            ((BinaryHttpResponseHandler)responseHandler).onSuccess(this.binaryBody);
        } else if (this.succeeded) {
            responseHandler.onSuccess(this.statusCode, this.headers, this.body);
        } else {
            responseHandler.onFailure(this.statusCode, this.headers, this.binaryBody, this.error);
        }
    }
}
