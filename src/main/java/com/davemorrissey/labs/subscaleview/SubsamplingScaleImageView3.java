package com.davemorrissey.labs.subscaleview;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;

/**
 * The served subsampling view under the name the app uses, with setImage(source, w, h, location):
 * the full image replaces a w x h thumbnail shown at the given screen location, so it starts
 * centred where the thumbnail was and glides to the middle of the view.
 */
public class SubsamplingScaleImageView3 extends SubsamplingScaleImageView {
    private int mThumbWidth;
    private int mThumbHeight;
    private int[] mThumbLocation;

    public SubsamplingScaleImageView3(Context context) {
        super(context);
    }

    public SubsamplingScaleImageView3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(ImageSource source, int w, int h, int[] location) {
        mThumbWidth = w;
        mThumbHeight = h;
        mThumbLocation = location;
        setPanLimit(PAN_LIMIT_CENTER);
        setImage(source);
    }

    @Override
    protected void onReady() {
        super.onReady();
        if (mThumbLocation == null || mThumbLocation.length < 2 || mThumbWidth <= 0 || mThumbHeight <= 0) {
            return;
        }
        int[] me = new int[2];
        getLocationOnScreen(me);
        PointF center = getCenter();
        float scale = getScale();
        float dx = me[0] + getWidth() / 2f - (mThumbLocation[0] + mThumbWidth / 2f);
        float dy = me[1] + getHeight() / 2f - (mThumbLocation[1] + mThumbHeight / 2f);
        setScaleAndCenter(scale, new PointF(center.x + dx / scale, center.y + dy / scale));
        animateScaleAndCenter(scale, center).start();
    }
}
