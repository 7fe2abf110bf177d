// Stand-in for okhttputils' StringCallback (com.zhy.http.okhttp.callback.StringCallback), not served
// here: an okhttp3 Callback that reads the body as a string and answers on the main thread; a failed
// call or a non-2xx status goes to onError.
package com.zhy.http.okhttp.callback;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class StringCallback implements Callback {
    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(String response);

    @Override
    public void onFailure(final Call call, final IOException e) {
        new Handler(Looper.getMainLooper()).post(() -> onError(call, e));
    }

    @Override
    public void onResponse(final Call call, Response response) {
        try {
            if (!response.isSuccessful()) {
                throw new IOException("request failed, response's code is : " + response.code());
            }
            final String body = response.body() == null ? "" : response.body().string();
            new Handler(Looper.getMainLooper()).post(() -> onResponse(body));
        } catch (final IOException e) {
            new Handler(Looper.getMainLooper()).post(() -> onError(call, e));
        } finally {
            response.close();
        }
    }
}
