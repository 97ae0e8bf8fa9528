/*
 * Wraps one loopj SyncHttpClient per instance, prefixing each request path with a base URL and
 * sharing a persistent cookie store and a user agent built from the app version and device
 * details. init creates two singletons: one on the configured server URL and a raw one with an
 * empty base, for callers that pass full URLs. The getters return null until init runs. syncGet
 * and syncPost run on the calling thread, while asyncGet and asyncPost hand the request to an
 * AsyncTask that replays the result onto the caller's handler.
 */
package com.fm.android.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.fm.android.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class ApiClient {
    private AsyncHttpClient httpClient;
    private String baseUrl;
    private PersistentCookieStore cookieStore;


    public static String logTag = "MyCupOfTeaService";

    private static ApiClient defaultInstance = null;
    private static ApiClient rawInstance = null;

    private ApiClient(Context context, String baseUrl) {
        // SyncHttpClient performs each request on the thread that calls get or post, which is why
        // the async methods move the work into AsyncTasks.
        httpClient = new SyncHttpClient();
        String deviceKey = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // Stays empty if the package lookup fails, giving a user agent that starts "mcot-android-
        // @ ".
        String versionName = "";
        String deviceInfo = Build.PRODUCT + " / "
                + Build.VERSION.CODENAME + " / "
                + Build.DEVICE + " / "
                + Build.DISPLAY + " / "
                + Build.ID + " / "
                + Build.MODEL + " / "
                + Build.PRODUCT + " / "
                + deviceKey + " / "
                + context.getPackageName()
                ;

        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Set user agent
        httpClient.setUserAgent("mcot-android-" + versionName + " @ " + deviceInfo);
        // Lets redirect chains that return to an already visited URL proceed instead of being
        // rejected by the underlying HttpClient.
        httpClient.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);


        // Cookies the server sets are saved through this store and sent on later requests made by
        // this instance.
        cookieStore = new PersistentCookieStore(context);
        httpClient.setCookieStore(this.getCookieStore());

        this.baseUrl = baseUrl;
    }

    public static void init(Context context) {
        // Only the first call has an effect; later calls, even with another context, keep the
        // first pair of instances.
        if (defaultInstance == null && rawInstance == null) {
            defaultInstance = new ApiClient(context, context.getString(R.string.server_base_url));
            rawInstance = new ApiClient(context, "");
        }
    }
    public static ApiClient getDefaultInstance() {
        return defaultInstance;
    }

    public static ApiClient getRawInstance() {
        return rawInstance;
    }

    /**
     * The caller's handler is not given to the client. AsyncGetTask records the result in its own
     * handler and replays it into this one afterwards, and it receives the full URL as its only
     * parameter.
     */
    public AsyncGetTask asyncGet(String aUrl, AsyncHttpResponseHandler responseHandler) {
        Log.d(logTag, "asyncTaskGet + [" + aUrl + "]");
        responseHandler.setUseSynchronousMode(true);
        AsyncGetTask task = new AsyncGetTask(httpClient, responseHandler);
        task.execute(new String[]{baseUrl + aUrl});
        return task;
    }

    /**
     * The request settings are stored on the task through configure before execute, because
     * runPost reads them from fields; the empty params array is not used.
     */
    public AsyncPostTask asyncPost(Context context, String aUrl, HttpEntity entity, String contentType, AsyncHttpResponseHandler responseHandler) {
        Log.d(logTag, "asyncTaskPost + [" + aUrl + "]");
        responseHandler.setUseSynchronousMode(true);
        AsyncPostTask task = new AsyncPostTask(httpClient);
        task.configure(context, baseUrl + aUrl, entity, contentType, responseHandler);
        task.execute(new String[0]);
        return task;
    }

    /**
     * Encodes the JSON text as UTF-8 bytes and labels the body as JSON in that charset.
     */
    public AsyncPostTask asyncPostJson(Context context, String aUrl, String paramsJson, AsyncHttpResponseHandler responseHandler) {
        ByteArrayEntity params = null;
        try {
            params = new ByteArrayEntity(paramsJson.getBytes("UTF-8"));
        } catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return asyncPost(context, aUrl, params, "application/json;charset=UTF-8", responseHandler);
    }

    /**
     * Blocks the caller by polling the request handle every millisecond until it finishes, then
     * returns the same handler, whose callbacks have already run.
     */
    public ResponseHandlerInterface syncPost(Context context, String aUrl, HttpEntity entity, String contentType, AsyncHttpResponseHandler responseHandler) {
        Log.d(logTag, "syncPost + [" + aUrl + "]");
        responseHandler.setUseSynchronousMode(true);
        RequestHandle handle = httpClient.post(context, baseUrl + aUrl, entity, contentType, responseHandler);
        while(!handle.isFinished()) {
            try {Thread.sleep(1);} catch (InterruptedException e) {e.printStackTrace();}
        }
        return responseHandler;
    }

    public ResponseHandlerInterface syncGet(String aUrl, ResponseHandlerInterface responseHandler) {
        Log.d(logTag, "syncGet + [" + aUrl + "]");
        responseHandler.setUseSynchronousMode(true);
        RequestHandle handle = httpClient.get(baseUrl + aUrl, responseHandler);
        while(!handle.isFinished()) {
            try {Thread.sleep(1);} catch (InterruptedException e) {e.printStackTrace();}
        }
        return responseHandler;
    }

    /**
     * Unlike the other methods, this leaves the handler's mode as the caller set it and returns
     * the handle at once.
     */
    public RequestHandle getAsync(String aUrl, ResponseHandlerInterface responseHandler) {
        return httpClient.get(baseUrl + aUrl, responseHandler);
    }

    public RequestHandle asyncPostString(Context context, String aUrl, String paramsJson, String contentType, ResponseHandlerInterface responseHandler) {
        ByteArrayEntity params = null;
        try {
            // Sent and labelled as UTF-8, JSON's own encoding, as asyncPostJson sends it.
            params = new ByteArrayEntity(paramsJson.getBytes("UTF-8"));
        } catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // contentType is passed without a charset; e.g. "text/plain" is sent as
        // "text/plain;charset=UTF-8".
        return httpClient.post(context, baseUrl + aUrl, params, contentType + ";charset=UTF-8", responseHandler);
    }

    public PersistentCookieStore getCookieStore() {
        return cookieStore;
    }
}
