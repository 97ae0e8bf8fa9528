/*
 * Runs one POST off the calling thread. configure must be called before execute to set the
 * context, URL, body, content type and target handler, since runPost reads only these fields. The
 * outcome is gathered in a private CallbackHandler during doInBackground and replayed onto the
 * target handler in onPostExecute, so the caller's callbacks run on the main thread.
 */
package com.fm.android.net;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.HttpEntity;

public class AsyncPostTask extends AsyncTask
{

    private Context context;
    private String url;
    private HttpEntity entity;
    private String contentType;
    private AsyncHttpResponseHandler responseHandler;
    private AsyncHttpClient client;

    CallbackHandler callbackHandler = new CallbackHandler();

    public AsyncPostTask(AsyncHttpClient httpClient){
        this.client = httpClient;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return runPost((String[])params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((String)result);
    }

    /**
     * The uri argument is not read; the URL comes from configure. With the SyncHttpClient that
     * ApiClient supplies, the post completes inside this call, before onPostExecute replays the
     * result.
     */
    protected String runPost(String... uri) {
        callbackHandler.setUseSynchronousMode(true);
        client.post(this.context, this.url, this.entity, this.contentType, callbackHandler);
        return null;
    }

    protected void deliverResult(String result) {
        Log.d(ApiClient.logTag, String.format("Success for AsyncGetTask!!!"));
        this.callbackHandler.replay(responseHandler);
    }

    public void configure(Context _context, String _uri,
                          HttpEntity _entity,
                          String _contentType,
                          AsyncHttpResponseHandler _responseHandler)
    {
        this.context = _context;
        this.url = _uri;
        this.entity = _entity;
        this.contentType = _contentType;
        this.responseHandler = _responseHandler;

    }
}
