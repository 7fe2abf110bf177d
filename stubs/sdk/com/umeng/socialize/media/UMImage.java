// Stand-in for UMeng share's UMImage (com.umeng.socialize.media.UMImage), not served here: a picture by URL or in memory.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage extends BaseMediaObject {
    private final Bitmap bitmap;

    public UMImage(Context context, String imageUrl) {
        super(imageUrl);
        bitmap = null;
    }

    public UMImage(Context context, Bitmap bitmap) {
        super(null);
        this.bitmap = bitmap;
    }

    /** The picture when made from a Bitmap, else null. */
    public Bitmap asBitmap() {
        return bitmap;
    }
}
