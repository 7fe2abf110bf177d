package com.tallario.video.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shrinks a picked or photographed image before cropping and upload.
 */
public class ImagetUtils {
    private static final String TAG = "ImagetUtils";

    /**
     * Writes a JPEG copy of srcPath (longest side at most 1000 px) into cacheDir and returns its
     * path, or null when the image cannot be read or written.
     */
    public static Object bitmapCompress(String cacheDir, String srcPath) {
        FileOutputStream out = null;
        try {
            Bitmap bitmap = Bimp.revitionImageSize(srcPath);
            if (bitmap == null) {
                return null;
            }
            IOUtil.createPath(cacheDir);
            File file = new File(cacheDir, "compress_" + System.currentTimeMillis() + ".jpg");
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            LogCat.e(TAG, "bitmapCompress:" + e.getMessage());
            return null;
        } finally {
            IOUtil.closeQuietly(out);
        }
    }
}
