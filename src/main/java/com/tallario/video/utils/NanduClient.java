package com.tallario.video.utils;

import android.content.Context;
import android.webkit.WebSettings;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.video.constant.Constants;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's HTTP client: OkHttp for form and multipart calls, async-http (loopj) for the calls
 * that take RequestParams. Every request carries the app's user agent (see initUserAgent).
 * OkHttp callbacks run on OkHttp's threads; loopj handlers on the looper of the calling thread.
 */
public class NanduClient {
    private static final String TAG = "NanduClient";
    /** postOrGet: the form goes as the query of a GET (the list screens use 21, a POST). */
    public static final int TYPE_GET = 11;
    private static final int TIMEOUT = 20 * 1000;

    private static OkHttpClient okClient;
    private static AsyncHttpClient asyncClient;
    private static AsyncHttpClient trackClient;

    /**
     * Builds Constants.userAgent: the system web user agent followed by Constants.ND_USERAGENT.
     */
    public static void initUserAgent(Context context) {
        String base = null;
        try {
            base = WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            LogCat.e(TAG, "initUserAgent:" + e.getMessage());
        }
        if (StringUtil.isBlank(base)) {
            base = System.getProperty("http.agent", "Android");
        }
        Constants.userAgent = base + Constants.ND_USERAGENT;
        LogCat.i(TAG, "userAgent:" + Constants.userAgent);
    }

    private static String userAgent() {
        if (StringUtil.isBlank(Constants.userAgent)) {
            return System.getProperty("http.agent", "Android") + Constants.ND_USERAGENT;
        }
        return Constants.userAgent;
    }

    private static synchronized OkHttpClient okClient() {
        if (okClient == null) {
            okClient = new OkHttpClient.Builder()
                    .connectTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                    .readTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                    .writeTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            return chain.proceed(chain.request().newBuilder()
                                    .header("User-Agent", userAgent()).build());
                        }
                    })
                    .build();
        }
        return okClient;
    }

    private static synchronized AsyncHttpClient asyncClient() {
        if (asyncClient == null) {
            asyncClient = new AsyncHttpClient();
            asyncClient.setTimeout(TIMEOUT);
        }
        asyncClient.setUserAgent(userAgent());
        return asyncClient;
    }

    private static void enqueue(String url, RequestBody body, Callback callback) {
        LogCat.i(TAG, "post:" + url);
        okClient().newCall(new Request.Builder().url(url).post(body).build()).enqueue(callback);
    }

    public static void post(String url, FormBody.Builder params, Callback callback) {
        enqueue(url, (params == null ? new FormBody.Builder() : params).build(), callback);
    }

    public static void post(String url, MultipartBody.Builder params, Callback callback) {
        enqueue(url, params.build(), callback);
    }

    /**
     * TYPE_GET sends the form fields as query parameters of a GET; any other type POSTs them.
     */
    public static void postOrGet(int type, String url, FormBody.Builder params, Callback callback) {
        FormBody form = (params == null ? new FormBody.Builder() : params).build();
        if (type != TYPE_GET) {
            enqueue(url, form, callback);
            return;
        }
        HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
        for (int i = 0; i < form.size(); i++) {
            httpUrl.addQueryParameter(form.name(i), form.value(i));
        }
        LogCat.i(TAG, "get:" + url);
        okClient().newCall(new Request.Builder().url(httpUrl.build()).get().build()).enqueue(callback);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        LogCat.i(TAG, "post:" + url);
        asyncClient().post(url, params, handler);
    }

    /**
     * For slow calls such as uploads: a client of its own with the given timeout in ms.
     */
    public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler, int timeout) {
        LogCat.i(TAG, "post:" + url + " timeout:" + timeout);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(timeout);
        client.setUserAgent(userAgent());
        client.post(url, params, handler);
    }

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        LogCat.i(TAG, "get:" + url);
        asyncClient().get(url, params, handler);
    }

    /**
     * Tracking hits: a GET fired once, never retried, so a lost hit is not sent twice.
     */
    public static synchronized void getBreakPoint(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        if (trackClient == null) {
            trackClient = new AsyncHttpClient();
            trackClient.setMaxRetriesAndTimeout(0, TIMEOUT);
            trackClient.setTimeout(TIMEOUT);
        }
        trackClient.setUserAgent(userAgent());
        trackClient.get(url, params, handler);
    }
}
