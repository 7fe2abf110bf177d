/*
 * Each call to showHeart adds its own new ImageView and chains an entry animation and an exit
 * animation on it. Rapid taps therefore stack independent hearts, and each heart removes itself
 * when its own animation ends. Child clipping is turned off in the constructor so the scaled-up
 * hearts can draw beyond their own bounds.
 */
package com.tallario.video.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tallario.video.R;
import com.tallario.video.utils.DensityUtil;

import java.util.Random;

/**
 * Layer over the player that pops a red heart where the user double-tapped: the heart grows in,
 * tilted a little at random, then rises and fades out and is removed.
 */
public class RedHeartLayout extends FrameLayout {
    private final Random random = new Random();
    private final int heartSize;

    public RedHeartLayout(Context context) {
        this(context, null);
    }

    public RedHeartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One side of the square heart, also used for placing it over the tap and for how far it
        // rises.
        heartSize = DensityUtil.dip2px(context, 90);
        setClipChildren(false);
    }

    public void showHeart(MotionEvent e) {
        final ImageView heart = new ImageView(getContext());
        heart.setImageResource(R.drawable.nv70_like_on);
        LayoutParams lp = new LayoutParams(heartSize, heartSize);
        // The heart is centred horizontally on the tap, with its bottom edge at the tap. For a tap
        // at (300, 500) with a 270-pixel heart, leftMargin is 165 and topMargin is 230.
        lp.leftMargin = (int) e.getX() - heartSize / 2;
        lp.topMargin = (int) e.getY() - heartSize;
        // nextInt(61) gives 0 to 60, so the tilt ranges from -30 to 30 degrees.
        heart.setRotation(random.nextInt(61) - 30);
        addView(heart, lp);

        AnimatorSet in = new AnimatorSet();
        // The heart enters at 1.6 times its size and fully transparent, then settles to normal
        // size and full opacity in 150 ms.
        in.playTogether(ObjectAnimator.ofFloat(heart, "scaleX", 1.6f, 1f),
                ObjectAnimator.ofFloat(heart, "scaleY", 1.6f, 1f),
                ObjectAnimator.ofFloat(heart, "alpha", 0f, 1f));
        in.setDuration(150);
        AnimatorSet out = new AnimatorSet();
        // After a 250 ms hold, the heart rises by its own height while growing to 1.8 times and
        // fading out over 600 ms, so a whole run lasts 1 second.
        out.playTogether(ObjectAnimator.ofFloat(heart, "translationY", 0f, -heartSize),
                ObjectAnimator.ofFloat(heart, "scaleX", 1f, 1.8f),
                ObjectAnimator.ofFloat(heart, "scaleY", 1f, 1.8f),
                ObjectAnimator.ofFloat(heart, "alpha", 1f, 0f));
        out.setDuration(600);
        out.setStartDelay(250);
        AnimatorSet all = new AnimatorSet();
        all.playSequentially(in, out);
        all.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing the view at the end keeps finished hearts from piling up in the layer.
                removeView(heart);
            }
        });
        all.start();
    }
}
