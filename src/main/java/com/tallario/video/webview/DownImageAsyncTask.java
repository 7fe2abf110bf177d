package com.tallario.video.webview;

import android.os.AsyncTask;

import com.tallario.video.utils.LogCat;
import com.tallario.video.webview.callback.AfterIdentifyCallBack;

/**
 * Downloads a long-pressed web image in the background and looks for a QR code in it; the decoded
 * text ("" when none) goes to the callback on the main thread.
 */
public class DownImageAsyncTask extends AsyncTask<String, Void, String> {
    private static final String TAG = "DownImageAsyncTask";
    private final AfterIdentifyCallBack callBack;

    public DownImageAsyncTask(AfterIdentifyCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected String doInBackground(String... urls) {
        if (urls == null || urls.length == 0 || urls[0] == null) {
            return "";
        }
        return ImageOnLongClickHelper.decodeImage(urls[0]);
    }

    @Override
    protected void onPostExecute(String link) {
        LogCat.i(TAG, "onPostExecute link=" + link);
        if (callBack != null) {
            callBack.qrLinkCallBack(link);
        }
    }
}
