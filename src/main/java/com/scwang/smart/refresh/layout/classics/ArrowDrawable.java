/*
 * Draws a downward-pointing filled arrow, sized to the drawable's bounds, with the paint inherited
 * from PaintDrawable. The outline is cached in mPath and rebuilt only when the bounds' width or
 * height differ from the cached mWidth and mHeight.
 */
package com.scwang.smart.refresh.layout.classics;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.annotation.NonNull;

import com.scwang.smart.drawable.PaintDrawable;

/**
 * 箭头图形
 */

@SuppressWarnings("WeakerAccess")
public class ArrowDrawable extends PaintDrawable {

    private int mWidth = 0;
    private int mHeight = 0;
    private Path mPath = new Path();

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();

        int w = bounds.width();
        int h = bounds.height();
        // Both cached sizes start at 0, so the first draw with non-empty bounds builds the path.
        // Zero-size bounds leave it empty and nothing is drawn.
        if (mWidth != w || mHeight != h) {
            // Shaft width is 30/225 of the width, in integer math (w=225 gives 30). The factor
            // 0.70710677 is cos 45°, which sets the wing edges at 45 degrees. Points run clockwise
            // from the tip at bottom centre, through the left wing, up the shaft and down the
            // right wing.
            final int arrowWork = w * 30 / 225;

            mPath.reset();

            mPath.moveTo(w / 2.f, h);
            mPath.lineTo(0, h / 2.f);
            mPath.lineTo(arrowWork * 0.70710677f, h / 2.f - arrowWork * 0.70710677f);
            mPath.lineTo(w / 2.f - arrowWork / 2.f, h - arrowWork / 0.70710677f - arrowWork / 2.f);
            mPath.lineTo(w / 2.f - arrowWork / 2.f, 0);
            mPath.lineTo(w / 2.f + arrowWork / 2.f, 0);
            mPath.lineTo(w / 2.f + arrowWork / 2.f, h - arrowWork / 0.70710677f - arrowWork / 2.f);
            mPath.lineTo(w - arrowWork * 0.70710677f, h / 2.f - arrowWork * 0.70710677f);
            mPath.lineTo(w, h / 2.f);

            mPath.close();

            mWidth = w;
            mHeight = h;
        }

        canvas.drawPath(mPath, mPaint);
    }
}
