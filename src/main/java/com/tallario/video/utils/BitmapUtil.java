package com.tallario.video.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {

    /**
     * JPEG bytes of the bitmap, lowering the quality until they fit in maxBytes (WeChat limits
     * share thumbnails). At the lowest quality the result may still be larger.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, int maxBytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        do {
            out.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
            quality -= 10;
        } while (out.size() > maxBytes && quality > 0);
        return out.toByteArray();
    }

    /**
     * A blurred copy: the bitmap is scaled by scale (e.g. 0.2) and box-blurred three times with
     * the given radius, which comes close to a Gaussian blur. Returns null on failure.
     */
    public static Bitmap doBlur(Context context, Bitmap src, int radius, float scale) {
        try {
            int w = Math.max(1, Math.round(src.getWidth() * scale));
            int h = Math.max(1, Math.round(src.getHeight() * scale));
            Bitmap bitmap = Bitmap.createScaledBitmap(src, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
            int[] pix = new int[w * h];
            bitmap.getPixels(pix, 0, w, 0, 0, w, h);
            int r = Math.max(1, Math.min(radius, Math.max(w, h)));
            for (int pass = 0; pass < 3; pass++) {
                boxBlur(pix, w, h, r, true);
                boxBlur(pix, w, h, r, false);
            }
            bitmap.setPixels(pix, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** One box-blur pass along rows (horizontal) or columns, in place. */
    private static void boxBlur(int[] pix, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        int[] line = new int[len];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < len; i++) {
                line[i] = pix[horizontal ? l * w + i : i * w + l];
            }
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int c = line[k];
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                pix[horizontal ? l * w + i : i * w + l] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
