package com.tallario.video.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Size and clearing of Glide's caches, for the settings screen.
 */
public class GlideCacheUtil {
    private static final GlideCacheUtil INSTANCE = new GlideCacheUtil();

    public static GlideCacheUtil getInstance() {
        return INSTANCE;
    }

    /** Bytes in Glide's disk cache. Reads the disk: call it off the main thread. */
    public long getCacheSize(Context context) {
        File dir = Glide.getPhotoCacheDir(context);
        return dir == null ? 0 : IOUtil.sizeOf(dir);
    }

    /**
     * Clears the memory cache (on the main thread) and the disk cache (off it). Returns false
     * when clearing failed.
     */
    public boolean clearImageAllCache(Context context) {
        final Context app = context.getApplicationContext();
        try {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Glide.get(app).clearMemory();
                }
            });
            if (Looper.myLooper() == Looper.getMainLooper()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(app).clearDiskCache();
                    }
                }).start();
            } else {
                Glide.get(app).clearDiskCache();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
