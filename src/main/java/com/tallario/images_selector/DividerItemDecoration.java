/*
 * Reserves room after each child in getItemOffsets, then paints the divider into that room in
 * onDraw, so both methods must agree on the edge and the thickness. Both read the drawable's
 * intrinsic size, and both do nothing when the theme gives no list divider. Any orientation other
 * than LinearLayoutManager.VERTICAL takes the horizontal branch.
 */
package com.tallario.images_selector;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Divider between the rows of a list, drawn with the theme's list divider. Orientation 1
 * (vertical list) draws a line under each row, 0 (horizontal list) a line right of each column.
 * inset is the gap in px left at both ends of each line.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;
    private final int mOrientation;
    private final int mInset;

    public DividerItemDecoration(Context context, int orientation, int inset) {
        // The attribute array holds a single attribute, so index 0 is the listDivider drawable.
        // The array is recycled at once, and the drawable stays null if the theme sets none.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        mDivider = a.getDrawable(0);
        a.recycle();
        mOrientation = orientation;
        mInset = inset;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == LinearLayoutManager.VERTICAL) {
                // The line starts just past the child's bottom margin. For example, a child ending
                // at 200 with a bottom margin of 8 and a divider 2 px tall gets bounds from 208 to
                // 210.
                int top = child.getBottom() + lp.bottomMargin;
                mDivider.setBounds(parent.getPaddingLeft() + mInset, top,
                        parent.getWidth() - parent.getPaddingRight() - mInset, top + mDivider.getIntrinsicHeight());
            } else {
                int left = child.getRight() + lp.rightMargin;
                mDivider.setBounds(left, parent.getPaddingTop() + mInset,
                        left + mDivider.getIntrinsicWidth(), parent.getHeight() - parent.getPaddingBottom() - mInset);
            }
            // One drawable serves every child, so setBounds runs before each draw and replaces the
            // previous child's bounds.
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }
}
