/*
 * Runs GET requests on one shared OkHttpClient. OkHttpGetStringRequest builds the URL from the
 * base and a parameter map and enqueues it. It hands the body or the failure to a StringCallback
 * on the main looper through mainHandler. Network errors, non-2xx codes and body read errors all
 * end in callback.onError.
 */
package com.tallario.video.paike.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tallario.video.constant.Constants;
import com.tallario.video.utils.LogCat;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Shared OkHttp client for the upload's small requests. Answers reach the StringCallback on the
 * main thread; a non-2xx status counts as an error.
 */
public class OkHttpRequestUtils {
    private static final String TAG = "OkHttpRequestUtils";
    private static OkHttpRequestUtils instance;
    private final OkHttpClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OkHttpRequestUtils() {
        client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Lazy singleton; synchronized so two threads calling at once cannot build two clients.
     */
    public static synchronized OkHttpRequestUtils getInstance(Context context) {
        if (instance == null) {
            instance = new OkHttpRequestUtils();
        }
        return instance;
    }

    /**
     * GET of url with params added to its query string.
     */
    public void OkHttpGetStringRequest(String url, Map<String, String> params, final StringCallback callback) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            // A string OkHttp cannot parse as an http or https URL fails at once on the calling
            // thread, with a null Call, and nothing is sent.
            callback.onError(null, new IllegalArgumentException("bad url: " + url));
            return;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                builder.addQueryParameter(e.getKey(), e.getValue());
            }
        }
        Request.Builder request = new Request.Builder().url(builder.build());
        if (Constants.userAgent != null) {
            request.header("User-Agent", Constants.userAgent);
        }
        LogCat.i(TAG, "GET " + builder.build());
        // enqueue runs the call on OkHttp's dispatcher threads, so both callbacks below start off
        // the main thread.
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(call, e);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    // A non-2xx answer such as 404 becomes IOException("HTTP 404") and takes the
                    // same path as a network failure.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // The body is read on the background thread; a missing body is delivered as an
                    // empty string.
                    final String body = response.body() == null ? "" : response.body().string();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(body);
                        }
                    });
                } catch (IOException e) {
                    onFailure(call, e);
                } finally {
                    // The finally block closes the response whether the body was read, the status
                    // failed or reading threw.
                    response.close();
                }
            }
        });
    }
}
