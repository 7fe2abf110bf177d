// Stand-in for Tencent UGCKit's VideoChecker (com.tencent.qcloud.ugckit.utils), not served here.
package com.tencent.qcloud.ugckit.utils;

import android.media.MediaMetadataRetriever;

import java.util.Locale;

public class VideoChecker {
    /** Duration of the video file as "mm:ss" ("h:mm:ss" from an hour on); "00:00" when it cannot be read. */
    public static String getVideoDuration(String path) {
        long ms = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            ms = d == null ? 0 : Long.parseLong(d);
        } catch (RuntimeException e) {
            ms = 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing held
            }
        }
        long s = ms / 1000;
        return s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
