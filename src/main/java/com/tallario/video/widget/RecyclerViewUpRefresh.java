package com.tallario.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.tallario.video.R;
import com.tallario.video.activity.VideoPlayActivity;
import com.tallario.video.utils.DensityUtil;
import com.tallario.video.utils.LogCat;

/**
 * RecyclerView that asks its LoadMoreListener for the next page once the last row comes into
 * view, and shows a footer line under the last row ("loading" while a page is on its way, "no
 * more" after loadMoreEnd). A downward drag that starts with the list at its top is reported to
 * the bottom-sheet callback, so the sheet holding the list can close.
 */
public class RecyclerViewUpRefresh extends RecyclerView {
    private static final String TAG = "RecyclerViewUpRefresh";

    /** True from the load-more request until loadMoreComplete, loadMoreEnd or refreshComplete. */
    public boolean isLoadingData;
    private boolean canLoadMore = true;
    private boolean noMore;
    private LoadMoreListener loadMoreListener;
    private VideoPlayActivity.OnBottomSheetBehaviorCallback bottomSheetBehaviorCallback;
    private final int footerHeight;
    private final Paint footerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private float downY;
    private boolean downAtTop;

    public RecyclerViewUpRefresh(Context context) {
        this(context, null);
    }

    public RecyclerViewUpRefresh(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerViewUpRefresh(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        footerHeight = DensityUtil.dip2px(context, 40);
        footerPaint.setTextSize(DensityUtil.sp2px(context, 13));
        footerPaint.setTextAlign(Paint.Align.CENTER);
        footerPaint.setColor(getResources().getColor(R.color.base_item_sub_title_color));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        addItemDecoration(new FooterDecoration());
    }

    public void setCanloadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
        refreshFooter();
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setBottomSheetBehaviorCallback(VideoPlayActivity.OnBottomSheetBehaviorCallback callback) {
        this.bottomSheetBehaviorCallback = callback;
    }

    /** The page arrived (or failed); more pages may follow. */
    public void loadMoreComplete() {
        isLoadingData = false;
        noMore = false;
        refreshFooter();
    }

    /** The last page has been reached: no more requests until the list is refreshed. */
    public void loadMoreEnd() {
        isLoadingData = false;
        noMore = true;
        refreshFooter();
    }

    public void refreshComplete() {
        isLoadingData = false;
        noMore = false;
        refreshFooter();
    }

    /** Re-lays out the rows so the footer space follows the state; posted, as it may be called in layout or a scroll callback. */
    private void refreshFooter() {
        post(new Runnable() {
            @Override
            public void run() {
                invalidateItemDecorations();
            }
        });
    }

    private boolean footerShown() {
        return isLoadingData || (noMore && canLoadMore);
    }

    private void checkLoadMore() {
        if (!canLoadMore || noMore || isLoadingData || loadMoreListener == null
                || !(getLayoutManager() instanceof LinearLayoutManager) || getAdapter() == null) {
            return;
        }
        int count = getAdapter().getItemCount();
        int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        if (count > 0 && last >= count - 1) {
            LogCat.i(TAG, "onLoadMore last=" + last + " count=" + count);
            isLoadingData = true;
            refreshFooter();
            loadMoreListener.onLoadMore();
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (dy > 0) {
            checkLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            checkLoadMore();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (bottomSheetBehaviorCallback != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downY = ev.getY();
                    downAtTop = !canScrollVertically(-1);
                    break;
                case MotionEvent.ACTION_UP:
                    if (downAtTop && ev.getY() - downY > touchSlop) {
                        bottomSheetBehaviorCallback.onCloseBottomSheet(ev);
                    }
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Leaves room under the last row and writes the footer line there. */
    private class FooterDecoration extends ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            int last = getAdapter() == null ? -1 : getAdapter().getItemCount() - 1;
            if (footerShown() && last >= 0 && parent.getChildAdapterPosition(view) == last) {
                outRect.bottom += footerHeight;
            }
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, State state) {
            if (!footerShown() || getAdapter() == null) {
                return;
            }
            View lastView = getLayoutManager() == null ? null
                    : getLayoutManager().findViewByPosition(getAdapter().getItemCount() - 1);
            if (lastView == null) {
                return;
            }
            String text = getResources().getString(isLoadingData ? R.string.holders_loading_more : R.string.holders_no_more);
            float y = lastView.getBottom() + footerHeight / 2f - (footerPaint.descent() + footerPaint.ascent()) / 2f;
            c.drawText(text, getWidth() / 2f, y, footerPaint);
        }
    }
}
