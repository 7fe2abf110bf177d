/*
 * A ViewPager whose swiping can be switched off, and which logs an IllegalArgumentException from
 * the base pager's touch handling instead of letting it propagate.
 */
package com.tallario.video.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.tallario.video.utils.LogCat;

public class CustomViewPager extends ViewPager {

    /**
     * Paging starts enabled, and a change takes effect from the next touch event.
     */
    private boolean enabled = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (enabled) {
            try {
                return super.onTouchEvent(ev);
            } catch (IllegalArgumentException ex) {
                LogCat.e("VerticalViewPager", "VerticalViewPager IllegalArgumentException: " + ex.getMessage());
            }
        }
        // This is reached when paging is disabled or after a caught exception, so the event is
        // reported as unhandled.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (enabled) {
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException ex) {
                LogCat.e("VerticalViewPager", "onInterceptTouchEvent IllegalArgumentException: " + ex.getMessage());
            }
        }
        // Returning false here means that, while paging is disabled, the pager never takes the
        // gesture from its children.
        return false;
    }

    public void setPagingEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
