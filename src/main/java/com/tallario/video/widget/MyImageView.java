/*
 * ImageView that forces its drawable back to full opacity before every draw. Its theme method only
 * posts a redraw, so that reset is reapplied and the method can be called from any thread.
 */
package com.tallario.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyImageView extends ImageView {

    // 夜间模式透明度
    private final int MODE_NIGHT_ALPHA = 127;

    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 重绘以应用当前主题
     */
    public void changeTheme() {
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            // An alpha of 255 is fully opaque, so any alpha set on the drawable elsewhere is
            // undone on each draw.
            drawable.setAlpha(255);
        }
        super.onDraw(canvas);
    }
}
