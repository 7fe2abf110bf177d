package com.tallario.video.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Resumable APK download over Wi-Fi (DownloadHttpTool) reporting to a listener on the main
 * thread.
 */
public class DownloadUtil {
    private static final String TAG = "DownloadUtil";

    public interface OnDownloadListener {
        void downloadStart(long fileSize);

        void downloadProgress(long currentDownloaded);

        void downloadEnd(String filePath);
    }

    private final DownloadHttpTool mDownloadHttpTool;
    private final String mFilePath;
    private OnDownloadListener mListener;
    private long mDownloaded;
    private long mFileSize;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // arg1 == 0 marks a download already complete; otherwise arg1 bytes just arrived.
            if (msg.arg1 == 0) {
                finish();
                return;
            }
            mDownloaded += msg.arg1;
            if (mListener != null) {
                mListener.downloadProgress(mDownloaded);
            }
            if (mFileSize > 0 && mDownloaded >= mFileSize) {
                finish();
            }
        }
    };

    public DownloadUtil(int threadCount, String localPath, String fileName, String url, Context context) {
        mFilePath = localPath + fileName;
        mDownloadHttpTool = new DownloadHttpTool(threadCount, url, localPath, fileName, context, mHandler);
    }

    /**
     * "ndvideo_<version>.apk", or the URL's file name with the version before the extension,
     * e.g. ("https://x/app.apk?a=1", "1.2.2_59") gives "app_1.2.2_59.apk".
     */
    public static String getDownLoadFileName(String url, String version) {
        String name = url == null ? "" : url;
        int q = name.indexOf('?');
        if (q >= 0) {
            name = name.substring(0, q);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        if (name.toLowerCase().endsWith(".apk")) {
            name = name.substring(0, name.length() - 4);
        }
        if (StringUtil.isBlank(name)) {
            name = "ndvideo";
        }
        return name + "_" + version + ".apk";
    }

    public void setOnDownloadListener(OnDownloadListener listener) {
        mListener = listener;
    }

    /** Reads or creates the download record off the main thread, then downloads. */
    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mDownloadHttpTool.ready();
                mFileSize = mDownloadHttpTool.getFileSize();
                mDownloaded = mDownloadHttpTool.getCompeleteSize();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogCat.i(TAG, "start size:" + mFileSize + " done:" + mDownloaded);
                        if (mListener != null) {
                            mListener.downloadStart(mFileSize);
                        }
                        mDownloadHttpTool.start();
                    }
                });
            }
        }).start();
    }

    public void pause() {
        mDownloadHttpTool.pause();
    }

    private void finish() {
        mDownloadHttpTool.compelete();
        if (mListener != null) {
            mListener.downloadEnd(mFilePath);
        }
    }
}
