/*
 * getItemOffsets reserves a gap of the given thickness after each item, and onDraw paints a filled
 * rectangle into that gap. Both go through skip, so the reserved space and the drawn line always
 * cover the same items. The orientation is compared with LinearLayoutManager's constants.
 */
package com.tallario.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Plain divider of a given thickness and colour after every item but the last. HORIZONTAL draws
 * horizontal lines between the rows of a vertical list; VERTICAL draws vertical lines between
 * the items of a horizontal one.
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {
    /**
     * Only LinearLayoutManager.HORIZONTAL selects the horizontal-line mode; any other value gets
     * vertical lines.
     */
    private final int mOrientation;
    /**
     * Thickness in pixels, used both as the gap size and as the painted rectangle's size.
     */
    private final int mDividerHeight;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RecycleViewDivider(Context context, int orientation, int dividerHeight, int dividerColor) {
        mOrientation = orientation;
        mDividerHeight = dividerHeight;
        mPaint.setColor(dividerColor);
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * The last item and hidden rows get no divider.
     */
    private boolean skip(View view, RecyclerView parent) {
        // With five items, position 4 is at or past the last index 4 and is skipped. With no
        // adapter, every view is skipped.
        return parent.getAdapter() == null || view.getVisibility() == View.GONE
                || parent.getChildAdapterPosition(view) >= parent.getAdapter().getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (skip(view, parent)) {
            outRect.set(0, 0, 0, 0);
        } else if (mOrientation == LinearLayoutManager.HORIZONTAL) {
            // The gap goes below the row, where onDraw paints the horizontal line.
            outRect.set(0, 0, 0, mDividerHeight);
        } else {
            outRect.set(0, 0, mDividerHeight, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (skip(child, parent)) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == LinearLayoutManager.HORIZONTAL) {
                // Decoration offsets lie outside the margins, so the gap begins just past the
                // child's bottom margin.
                int top = child.getBottom() + lp.bottomMargin;
                // The line spans the list's width between its left and right padding.
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + mDividerHeight, mPaint);
            } else {
                // The gap begins just past the child's right margin and runs the list's height
                // inside its padding.
                int left = child.getRight() + lp.rightMargin;
                c.drawRect(left, parent.getPaddingTop(), left + mDividerHeight, parent.getHeight() - parent.getPaddingBottom(), mPaint);
            }
        }
    }
}
