/*
 * Horizontal scroll view that lets its parent intercept touches again once scrolling reaches the
 * left or right edge, or when a gesture ends. The intercept and dispatch overrides only forward to
 * the base class. Edge detection compares the scroll offset with zero and with the last child's
 * right side.
 */
package com.tallario.video.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class NdHorizontalScrollView extends HorizontalScrollView {

    public NdHorizontalScrollView(Context context) {
        super(context);
    }

    public NdHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NdHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public NdHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the disallow flag when the gesture ends means the parent intercepts the
                // next gesture normally.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;

            case MotionEvent.ACTION_MOVE:
                // 滚动到边缘时把事件交还给父控件
                if (isScrollToLeft() || isScrollToRight()) {
                    // This runs on every move, so the parent can take over partway through a
                    // gesture as soon as an edge is hit, including when the view is already
                    // resting at an edge.
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }


    private boolean isScrollToRight() {
        // The right edge is reached when the last child's right side equals scrollX plus the
        // width. For example, a child right of 1500 with a width of 1080 matches at scrollX 420.
        if (getChildAt((getChildCount() - 1)).getRight() == getScrollX() + getWidth()) {
            return true;
        }
        return false;
    }

    private boolean isScrollToLeft() {
        // A scrollX of 0 means the content sits at its leftmost position.
        if (getScrollX() == 0) {
            return true;
        }
        return false;
    }


}
