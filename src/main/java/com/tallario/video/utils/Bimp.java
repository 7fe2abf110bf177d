package com.tallario.video.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;

/**
 * Selection counters of the gallery screen and down-sized decoding of local images.
 */
public class Bimp {
    /** How many items may be selected. */
    public static int num = 5;
    /** How many are selected now. */
    public static int max = 0;
    /** Longest side of a decoded preview, in pixels. */
    private static final int MAX_SIDE = 1000;

    /**
     * Decodes the image at path, halved until neither side exceeds MAX_SIDE.
     */
    public static Bitmap revitionImageSize(String path) throws IOException {
        byte[] data;
        try {
            data = IOUtil.readBytes(new File(path));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
