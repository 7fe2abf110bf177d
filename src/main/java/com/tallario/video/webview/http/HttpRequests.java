/*
 * Sends form POST requests for document info and init data through NanduClient, and reports each
 * outcome to an OnResponseCallback as a type string, SUCCESS or FAIL, plus content. The public
 * methods build the parameters and URL, then hand off to request, which checks connectivity first.
 * When offline, the callback fires at once with FAIL and no network call is made. On a network
 * reply, a null context or a finishing Activity turns the result into FAIL, so callers tied to a
 * closed page get a failure instead of data. requestNew follows the same flow with an OkHttp form
 * body and callback.
 */
package com.tallario.video.webview.http;

import android.app.Activity;
import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.video.utils.LogCat;
import com.tallario.video.utils.NanduClient;
import com.tallario.video.utils.NetWorkUtils;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Response;

public class HttpRequests {
    public static String TAG="HttpRequests";
    /**
     * Sends docId as the "id" form field; the reply body reaches the callback as raw text, with no
     * parsing here.
     */
    public static void getDocInfo(final Context context, String docId, final HttpRequests.OnResponseCallback callback) {
        RequestParams params=new RequestParams();
        params.put("id",docId);
        String url="https://vapi.media.example/app.php?m=Doc&a=info";
        LogCat.i(TAG,"==============request="+url);
        request(context,url,params,callback);
    }

    /**
     * Sends an empty parameter set, so the URL alone selects what the server returns.
     */
    public static void getApiInitInfo(final Context context, final HttpRequests.OnResponseCallback callback) {
        String url="https://vapi.media.example/app.php?m=Init&a=index";
        LogCat.i(TAG,"==============request="+url);
        RequestParams params=new RequestParams();
        request(context,url,params,callback);
    }


    /**
     * 基础的接口请求
     */
    private static void request(final Context context, final String url, RequestParams params, final HttpRequests.OnResponseCallback callback) {
        // The callback is called once on each branch below (offline, destroyed page, success,
        // failure), so it must not be null.
        LogCat.i(TAG,"===============request url==========:"+url);
        //是否联网？
        if (NetWorkUtils.isConnected(context)) {

            NanduClient.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    LogCat.i(TAG,"===============OnResponseCallback url==========:"+url);
                    //页面是否已销毁？
                    if (context != null) {
                        if (context instanceof Activity) {
                            if (((Activity) context).isFinishing()) {
                                LogCat.i(TAG,"==============OnResponseCallback==页面已经销毁=");
                                callback.onResponse(OnResponseCallback.FAIL, "页面已经销毁");
                                return;
                            }
                        }
                    } else {
                        LogCat.i(TAG,"==============OnResponseCallback==页面已经销毁=");
                        callback.onResponse(OnResponseCallback.FAIL, "页面已经销毁");
                        return;
                    }

                    // If UTF-8 decoding throws, content stays empty and the call still reports
                    // SUCCESS, so a SUCCESS result can carry an empty string.
                    String content="";
                    try {
                        content = new String(responseBody,"UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LogCat.i(TAG,"===============OnResponseCallback content==========:"+content);
                    callback.onResponse(OnResponseCallback.SUCCESS, content);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    LogCat.i(TAG,"===============OnResponseCallback url==========:"+url);
                    LogCat.i(TAG,"==============OnResponseCallback==请求错误=");
                    // The HTTP status, body and error are dropped; callers only see a fixed
                    // "request error" message.
                    callback.onResponse(OnResponseCallback.FAIL, "请求错误");
                }
            });

        } else {
            LogCat.i(TAG,"===============OnResponseCallback url==========:"+url);
            LogCat.i(TAG,"==============OnResponseCallback==网络断开=");
            // No request is sent, and the callback runs synchronously on the caller's thread
            // before request returns.
            callback.onResponse(OnResponseCallback.FAIL, "网络断开");
        }
    }

    /**
     * 基础的接口请求
     */
    private static void requestNew(final Context context, final String url, FormBody.Builder body, final HttpRequests.OnResponseCallback callback) {
        // Same contract as request, but it takes an OkHttp FormBody.Builder and reports through an
        // okhttp3.Callback.
        if (NetWorkUtils.isConnected(context)) {
            NanduClient.post(url, body, new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogCat.i(TAG,"===============OnResponseCallback url==========:"+url);
                    LogCat.i(TAG,"==============OnResponseCallback==请求错误=");
                    callback.onResponse(OnResponseCallback.FAIL, "请求错误");

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    LogCat.i(TAG,"===============OnResponseCallback url==========:"+url);
                    //页面是否已销毁？
                    if (context != null) {
                        if (context instanceof Activity) {
                            if (((Activity) context).isFinishing()) {
                                LogCat.i(TAG,"==============OnResponseCallback==页面已经销毁=");
                                callback.onResponse(OnResponseCallback.FAIL, "页面已经销毁");
                                return ;
                            }
                        }
                    } else {
                        LogCat.i(TAG,"==============OnResponseCallback==页面已经销毁=");
                        callback.onResponse(OnResponseCallback.FAIL, "页面已经销毁");
                        return ;
                    }

                    // Reads the whole body into memory and decodes it as UTF-8. An IOException
                    // from the read leaves onResponse through its throws clause, and no callback
                    // is made for it.
                    String content = new String(response.body().bytes(), "utf-8");
                    LogCat.i(TAG,"===============OnResponseCallback content==========:"+content);
                    callback.onResponse(OnResponseCallback.SUCCESS, content);
                }
            });
        } else {
            LogCat.i(TAG,"===============OnResponseCallback url==========:"+url);
            LogCat.i(TAG,"==============OnResponseCallback==网络断开=");
            callback.onResponse(OnResponseCallback.FAIL, "网络断开");
        }
    }

    /**
     * Result sink shared by every request. type is SUCCESS or FAIL, and content is either the
     * response text or a short Chinese failure message.
     */
    public interface OnResponseCallback {
        public static final String SUCCESS = "success";
        public static final String FAIL = "fail";

        public void onResponse(String type, String content);
    }
}
