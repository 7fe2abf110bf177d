/*
 * Fills a horizontal LinearLayout with one TextView per adapter page and tracks two positions.
 * currentPosition and currentOffset follow the pager's live scroll and drive both the strip's
 * scroll and the indicator drawn in onDraw. selectedPosition only sets text styling. Page changes
 * flow from the pager through pageListener into select and the host listener, while a tap goes
 * back through setCurrentItem. setViewPager must come before any tabs exist, and
 * notifyDataSetChanged rebuilds them whenever the adapter changes.
 */
package com.tallario.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallario.video.R;
import com.tallario.video.interFace.CategoryTabListener;
import com.tallario.video.utils.DensityUtil;

/**
 * Scrolling row of tabs, one per page of a ViewPager, titled by the adapter's page titles. A tap
 * on a tab turns the pager; the selected tab is drawn in the selected colour with a short bar
 * under it that follows the pager's scrolling, and the host hears every page change through
 * CategoryTabListener.onPageSelectedViewPager.
 */
public class CategoryTabStrip extends HorizontalScrollView {
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorWidth;
    private final int indicatorHeight;
    private final int tabPadding;
    private ViewPager pager;
    private CategoryTabListener categoryTabListener;
    private int currentPosition;
    /**
     * Fraction 0 to 1 of the way from currentPosition toward the next tab, as reported by
     * onPageScrolled.
     */
    private float currentOffset;
    private int selectedPosition;
    private int textColor;
    private int selectedTextColor;
    /**
     * Applied to every tab on each restyle; initBarColor lowers it to 14.
     */
    private float textSizeSp = 16;

    /**
     * A single instance, so setViewPager can detach it from a previous pager.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentOffset = positionOffset;
            // The strip and the bar track the finger continuously, not only when a page settles.
            scrollToTab(position, positionOffset);
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            select(position);
            if (categoryTabListener != null) {
                categoryTabListener.onPageSelectedViewPager(position);
            }
        }
    };

    public CategoryTabStrip(Context context) {
        this(context, null);
    }

    public CategoryTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Makes the tab container at least as wide as the strip, even when the tabs are too few to
        // fill it.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // HorizontalScrollView skips onDraw by default; without this line the indicator bar would
        // never be painted.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        indicatorWidth = DensityUtil.dip2px(context, 18);
        indicatorHeight = DensityUtil.dip2px(context, 3);
        tabPadding = DensityUtil.dip2px(context, 12);
        textColor = getResources().getColor(R.color.base_item_sub_title_color);
        selectedTextColor = getResources().getColor(R.color.default_item_title_black);
        indicatorPaint.setColor(getResources().getColor(R.color.default_red_color));
    }

    /**
     * Colours of a secondary tab bar (sub-channels): darker unselected text, the selected tab in
     * red, smaller text.
     */
    public void initBarColor() {
        textColor = getResources().getColor(R.color.default_item_title_color);
        selectedTextColor = getResources().getColor(R.color.default_red_color);
        textSizeSp = 14;
        // Restyles the tabs that already exist; tabs built later pick up the same values through
        // select.
        updateTabStyles();
    }

    public void setCategoryTabListener(CategoryTabListener listener) {
        this.categoryTabListener = listener;
    }

    public void setViewPager(ViewPager pager) {
        if (this.pager != null) {
            // Detaching keeps page changes of the old pager from moving this strip.
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        // The pager must not be null; it is dereferenced here.
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    /** Rebuilds the tabs from the pager's adapter and re-selects the pager's current page. */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        // Without an adapter the strip stays empty, and currentPosition keeps its old value.
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Animates to the page; the strip itself is updated later, when pageListener
                    // reports the change.
                    pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // Syncs with the pager, which may already be showing a page other than the first.
        currentPosition = pager.getCurrentItem();
        currentOffset = 0;
        select(currentPosition);
    }

    /** Opens the given page directly, without the page-turn animation. */
    public void setInitViewPagerNo(int position) {
        // The bounds check is against the tab count, so this only works after notifyDataSetChanged
        // has built the tabs.
        if (pager == null || position < 0 || position >= tabsContainer.getChildCount()) {
            return;
        }
        pager.setCurrentItem(position, false);
        currentPosition = position;
        currentOffset = 0;
        // Selecting directly covers the case where position is already the current item, because
        // ViewPager then does not call onPageSelected.
        select(position);
    }

    private void select(int position) {
        selectedPosition = position;
        updateTabStyles();
        // Deferred to the message queue, so the tab geometry is read after this call returns
        // rather than straight away from tabs that may just have been added.
        post(new Runnable() {
            @Override
            public void run() {
                scrollToTab(selectedPosition, 0);
                invalidate();
            }
        });
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            // During a swipe this can differ from currentPosition: the bar moves first, and the
            // text style changes only when a page is selected.
            boolean selected = i == selectedPosition;
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
            tab.setTextColor(selected ? selectedTextColor : textColor);
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    /** Keeps the tab being moved to roughly centred in the strip. */
    private void scrollToTab(int position, float offset) {
        View tab = tabsContainer.getChildAt(position);
        if (tab == null) {
            return;
        }
        View next = tabsContainer.getChildAt(position + 1);
        float center = tab.getLeft() + tab.getWidth() / 2f;
        if (next != null) {
            center += offset * (next.getLeft() + next.getWidth() / 2f - center);
        }
        // Example: a tab at left 100 with width 80 centres at 140, and the next tab at 180 with
        // width 120 centres at 240. At offset 0.5 the centre is 190; on a 400 px strip that asks
        // for scrollTo(-10), which HorizontalScrollView clamps to 0.
        scrollTo((int) (center - getWidth() / 2f), 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab == null) {
            return;
        }
        float center = tab.getLeft() + tab.getWidth() / 2f;
        View next = tabsContainer.getChildAt(currentPosition + 1);
        // At offset 0, or on the last tab with no next one, the bar sits exactly under the current
        // tab.
        if (next != null && currentOffset > 0) {
            center += currentOffset * (next.getLeft() + next.getWidth() / 2f - center);
        }
        // The bar is 18 dp wide and 3 dp tall, centred on the interpolated tab centre, with its
        // bottom 4 dp above the strip's bottom edge.
        float bottom = getHeight() - DensityUtil.dip2px(getContext(), 4);
        canvas.drawRect(center - indicatorWidth / 2f, bottom - indicatorHeight, center + indicatorWidth / 2f, bottom, indicatorPaint);
    }
}
