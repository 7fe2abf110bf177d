package com.tallario.video.utils;

import android.os.Handler;
import android.os.HandlerThread;

import com.bumptech.glide.Glide;
import com.tallario.video.activity.NanDuApplication;

/**
 * Fetches video first frames into Glide's disk cache ahead of time, one at a time on a
 * background thread, so the player shows them at once.
 */
public class ImageDownloadCache {
    private static final String TAG = "ImageDownloadCache";
    private static ImageDownloadCache instance;
    private final HandlerThread thread;
    private final Handler handler;

    private ImageDownloadCache() {
        thread = new HandlerThread(TAG);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static synchronized ImageDownloadCache getInstance() {
        if (instance == null) {
            instance = new ImageDownloadCache();
        }
        return instance;
    }

    public void addTask(final String url) {
        if (StringUtil.isBlank(url) || NanDuApplication.application == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Glide.with(NanDuApplication.application).downloadOnly().load(url).submit().get();
                } catch (Exception e) {
                    LogCat.e(TAG, "addTask " + url + ":" + e.getMessage());
                }
            }
        });
    }

    /** Drops the tasks not started yet. */
    public void clear() {
        handler.removeCallbacksAndMessages(null);
    }

    /** Stops the thread; the next getInstance starts a new one. */
    public void quit() {
        synchronized (ImageDownloadCache.class) {
            clear();
            thread.quit();
            if (instance == this) {
                instance = null;
            }
        }
    }
}
