package com.tallario.video.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.tallario.video.interFace.MarqueeTextEndListener;
import com.tallario.video.utils.DensityUtil;

/**
 * One-line text that, once started with startFor0, waits a moment and then scrolls from its
 * first character until its end is visible. The end listener hears true when the whole text has
 * been shown (at once if it fits) and false when the view left the window mid-run. A restart
 * drops the previous run silently.
 */
public class NdMarqueeTextView extends TextView {
    private static final long START_DELAY = 1000;
    /** Scroll speed in dp per second. */
    private static final int SPEED_DP = 40;

    private MarqueeTextEndListener marqueeTextEndListener;
    private ValueAnimator animator;
    private Runnable startRunnable;

    public NdMarqueeTextView(Context context) {
        this(context, null);
    }

    public NdMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setHorizontallyScrolling(true);
        setEllipsize(null);
    }

    public void setMarqueeTextEndListener(MarqueeTextEndListener listener) {
        this.marqueeTextEndListener = listener;
    }

    /**
     * Restarts the run from the first character. Width and text length are read after the next
     * layout, so the listener set right after this call still hears the result.
     */
    public void startFor0(final Context context) {
        stop(false);
        scrollTo(0, 0);
        startRunnable = new Runnable() {
            @Override
            public void run() {
                startRunnable = null;
                int visible = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
                int distance = (int) getPaint().measureText(getText().toString()) - visible;
                if (distance <= 0 || visible <= 0 || TextUtils.isEmpty(getText())) {
                    notifyEnd(true);
                    return;
                }
                animator = ValueAnimator.ofInt(0, distance);
                animator.setInterpolator(new LinearInterpolator());
                animator.setDuration(distance * 1000L / DensityUtil.dip2px(context, SPEED_DP));
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        scrollTo((Integer) animation.getAnimatedValue(), 0);
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animator = null;
                        notifyEnd(true);
                    }
                });
                animator.start();
            }
        };
        postDelayed(startRunnable, START_DELAY);
    }

    /** Stops a pending or running scroll; with report set, the listener hears false. */
    private void stop(boolean report) {
        boolean running = startRunnable != null || animator != null;
        if (startRunnable != null) {
            removeCallbacks(startRunnable);
            startRunnable = null;
        }
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
        if (report && running) {
            notifyEnd(false);
        }
    }

    private void notifyEnd(boolean finished) {
        if (marqueeTextEndListener != null) {
            marqueeTextEndListener.onEnd(finished);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stop(true);
        super.onDetachedFromWindow();
    }
}
