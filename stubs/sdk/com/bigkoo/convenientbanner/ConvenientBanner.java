// Stand-in for ConvenientBanner (com.bigkoo.convenientbanner.ConvenientBanner), not served here:
// a RelativeLayout holding a ViewPager whose pages come from a CBViewHolderCreator, with optional
// looping, page dots and turning by itself on a Handler.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Loops by offering 300 rounds of the pages and starting in the middle, turns pages by itself on a
 * main-thread Handler that a touch pauses, and lets swiping be switched off; unlike the library,
 * it has no stopTurning or setPageIndicator.
 */
public class ConvenientBanner<T> extends RelativeLayout {
    /** A looping banner offers this many rounds of its pages and starts in the middle. */
    private static final int LOOP_ROUNDS = 300;

    private final PagerView viewPager;
    private final LinearLayout pointGroup;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<T> datas = new ArrayList<>();
    private CBViewHolderCreator holderCreator;
    private OnItemClickListener onItemClickListener;
    private boolean canLoop = true;
    private boolean turning;
    private boolean canTurn;
    private long autoTurningTime;

    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            if (!turning) {
                return;
            }
            PagerAdapter adapter = viewPager.getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();
            if (count > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count);
            }
            handler.postDelayed(this, autoTurningTime);
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new PagerView(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pointGroup = new LinearLayout(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        lp.bottomMargin = dp(8);
        addView(pointGroup, lp);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updatePoints();
            }
        });
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public ConvenientBanner<T> setPages(CBViewHolderCreator holderCreator, List<T> datas) {
        this.holderCreator = holderCreator;
        this.datas = datas == null ? new ArrayList<T>() : datas;
        resetAdapter();
        pointGroup.removeAllViews();
        // Unlike the library, which shows dots only after setPageIndicator is given images, this
        // stub always draws its own dots for two or more pages: white for the current page,
        // half-transparent white for the others.
        for (int i = 0; this.datas.size() > 1 && i < this.datas.size(); i++) {
            View point = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
            lp.leftMargin = lp.rightMargin = dp(3);
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            point.setBackground(dot);
            pointGroup.addView(point, lp);
        }
        updatePoints();
        return this;
    }

    public ConvenientBanner<T> setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        if (holderCreator != null) {
            resetAdapter();
        }
        return this;
    }

    public ConvenientBanner<T> setManualPageable(boolean manualPageable) {
        viewPager.canScroll = manualPageable;
        return this;
    }

    public ConvenientBanner<T> setPointViewVisible(boolean visible) {
        pointGroup.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    public ConvenientBanner<T> setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    public boolean isTurning() {
        return turning;
    }

    public ConvenientBanner<T> startTurning(long autoTurningTime) {
        handler.removeCallbacks(turnTask);
        this.autoTurningTime = autoTurningTime;
        turning = true;
        canTurn = true;
        handler.postDelayed(turnTask, autoTurningTime);
        return this;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A finger on the banner holds the turning; lifting it starts it again.
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN && turning) {
            turning = false;
            handler.removeCallbacks(turnTask);
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && canTurn && !turning) {
            startTurning(autoTurningTime);
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean loops() {
        return canLoop && datas.size() > 1;
    }

    private void resetAdapter() {
        viewPager.setAdapter(new PageAdapter());
        viewPager.setCurrentItem(loops() ? datas.size() * (LOOP_ROUNDS / 2) : 0, false);
    }

    private void updatePoints() {
        int current = datas.isEmpty() ? 0 : viewPager.getCurrentItem() % datas.size();
        for (int i = 0; i < pointGroup.getChildCount(); i++) {
            ((GradientDrawable) pointGroup.getChildAt(i).getBackground()).setColor(i == current ? 0xFFFFFFFF : 0x80FFFFFF);
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private class PageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return loops() ? datas.size() * LOOP_ROUNDS : datas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final int real = position % datas.size();
            Holder<T> holder = (Holder<T>) holderCreator.createHolder();
            View view = holder.createView(getContext());
            holder.UpdateUI(getContext(), real, datas.get(real));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without an item listener the click goes to the banner's own listener.
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(real);
                    } else {
                        ConvenientBanner.this.performClick();
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /** ViewPager whose swiping can be switched off. */
    private static class PagerView extends ViewPager {
        boolean canScroll = true;

        PagerView(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return canScroll && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return canScroll && super.onTouchEvent(ev);
        }
    }
}
