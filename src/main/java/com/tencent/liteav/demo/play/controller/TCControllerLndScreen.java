/*
 * Landscape playback control overlay: it inflates its layout, turns taps on itself into show/hide
 * and double-tap heart actions, and forwards button, seek-bar and more-panel actions to the
 * IControllerCallback set by setCallback. The player drives it through updatePlayType,
 * updatePlayState and updateVideoProgress, which store mPlayType, mCurrentPlayState, mDuration,
 * mProgress and mLivePushDuration; togglePlayState and onStopTrackingTouch later read these to
 * choose pause or resume and to turn a bar position into a seek time. Interaction restarts a 5
 * second delayed post of mHideViewRunnable, and the lock icon is hidden by a separate 5 second
 * HideLockViewRunnable post. show and hide also switch the activity's top bar when setActivity was
 * given a VideoPlayActivity.
 */
package com.tencent.liteav.demo.play.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tallario.video.R;
import com.tallario.video.activity.VideoPlayActivity;
import com.tallario.video.utils.LogCat;
import com.tallario.video.widget.RedHeartLayout;
import com.tencent.liteav.demo.play.SuperPlayerModel;
import com.tencent.liteav.demo.play.bean.TCPlayImageSpriteInfo;
import com.tencent.liteav.demo.play.bean.TCPlayKeyFrameDescInfo;
import com.tencent.liteav.demo.play.bean.TCVideoQuality;
import com.tencent.liteav.demo.play.utils.TCTimeUtil;
import com.tencent.liteav.demo.play.view.TCVodMoreView;
import com.tencent.rtmp.TXImageSprite;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 横屏播放
 */

public class TCControllerLndScreen extends RelativeLayout implements IController, View.OnClickListener,
        TCVodMoreView.Callback, SeekBar.OnSeekBarChangeListener {

    private ImageView mIvPause, mIvLock, mIvRenderRotation;
    private LinearLayout mLayoutBottom, mLayoutBottomContent;
    private LinearLayout mLayoutReplay;
    private ProgressBar mPbLiveLoading;
    private SeekBar mSeekBarProgress;
    private TextView mTvCurrent, mTvDuration;
    private TextView mTvBackToLive;

    /**
     * Index into the key-frame list used by seekToKeyFramePos; -1 means no entry is selected, so
     * that method seeks to 0.
     */
    private int mSelectedPos = -1;
    private TextView mTvVttText;
    /**
     * Last value given to updatePlayState, -1 before the first call; togglePlayState pauses for 1
     * or 3, resumes for 2 or 4, and only calls show for any other value.
     */
    private int mCurrentPlayState = -1;
    private GestureDetector mGestureDetector;
    private RedHeartLayout mRedHeartLayout;

    private boolean mLockScreen;
    private boolean mBarrageOn;
    private boolean isShowing;
    /**
     * True while the user drags the seek bar, so updateVideoProgress leaves the thumb where the
     * finger put it.
     */
    private boolean mIsChangingSeekBarProgress;
    private IControllerCallback mControllerCallback;
    /**
     * Set by updatePlayType; 1 enables the image sprite and plain duration-based seeking, while 2
     * and 3 use the live handling in updateVideoProgress and onStopTrackingTouch.
     */
    private int mPlayType;
    private long mDuration;
    private long mProgress;
    /**
     * Largest progress seen since progress was last reported as 0; live seeking maps the bar onto
     * this span.
     */
    private long mLivePushDuration;
    private HideViewControllerViewRunnable mHideViewRunnable;
    private HideLockViewRunnable mHideLockViewRunnable;
    private TXImageSprite mTXImageSprite;
    private List<TCPlayKeyFrameDescInfo> mTXPlayKeyFrameDescInfoList;
    private TCVodMoreView mVodMoreView;
    private Activity activity;

    public TCControllerLndScreen(Context context) {
        super(context);
        init(context);
    }


    public TCControllerLndScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TCControllerLndScreen(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void removeHideViewRunnable() {
        if (mHideViewRunnable != null)
            removeCallbacks(mHideViewRunnable);
    }

    /**
     * initView must run first because the gesture listener and the runnables touch views it looks
     * up.
     */
    private void init(Context context) {
        initView(context);
        mHideViewRunnable = new HideViewControllerViewRunnable(this);
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Both branches return true; returning true from onDown is what lets
                // GestureDetector go on to report taps and double taps for this gesture.
                if (mLockScreen == true) {
                    return true;
                }
                return true;
            }


            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Plays the heart animation at the touch point before notifying the callback.
                mRedHeartLayout.showHeart(e);
                if (mControllerCallback != null)
                    mControllerCallback.onDoubleClick();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // 显示隐藏
                toggle();
                return true;
            }


            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scrolling is only reported as consumed; no seek or volume action follows from
                // it, and none at all while the screen is locked.
                if (mLockScreen) {
                    return false;
                }
                if (e1 == null || e2 == null)
                    return false;
                return true;
            }
        });
        // Long press is disabled so holding a finger down does not end the gesture as a long
        // press.
        mGestureDetector.setIsLongpressEnabled(false);
    }

    private void initView(Context context) {
        mHideLockViewRunnable = new HideLockViewRunnable(this);
        // The layout is inflated into this view, so every findViewById below looks inside it.
        LayoutInflater.from(context).inflate(R.layout.superplayer_vod_controller_lndscreen, this);
        mIvRenderRotation = findViewById(R.id.superplayer_iv_rotation);
        mIvRenderRotation.setOnClickListener(this);
        mRedHeartLayout = findViewById(R.id.superplayer_red_heart);
        mLayoutBottom = findViewById(R.id.superplayer_ll_bottom);
        mLayoutBottom.setOnClickListener(this);
        mLayoutReplay = findViewById(R.id.superplayer_ll_replay);
        mIvLock = findViewById(R.id.superplayer_iv_lock);
        mIvPause = findViewById(R.id.superplayer_iv_pause);
        mTvCurrent = findViewById(R.id.superplayer_tv_current);
        mTvDuration = findViewById(R.id.superplayer_tv_duration);
        mSeekBarProgress = findViewById(R.id.superplayer_seekbar_progress);
        // Runs after mSeekBarProgress is found; called earlier, initSeekBar would return without
        // doing anything.
        initSeekBar();
        mTvBackToLive = findViewById(R.id.superplayer_tv_back_to_live);
        mPbLiveLoading = findViewById(R.id.superplayer_pb_live);
        mVodMoreView = findViewById(R.id.superplayer_vod_more);
        mVodMoreView.setCallback(this);
        mTvBackToLive.setOnClickListener(this);
        mLayoutReplay.setOnClickListener(this);
        mIvLock.setOnClickListener(this);
        mIvPause.setOnClickListener(this);
        mTvVttText = findViewById(R.id.superplayer_large_tv_vtt_text);
        mTvVttText.setOnClickListener(this);


    }

    /**
     * The argument is not used; this only resets this view's own bar to 0 and reattaches the
     * listener.
     */
    public void setProgressBar(SeekBar seekBar) {
        initSeekBar();
    }

    public void initSeekBar() {
        if (mSeekBarProgress == null) return;
        LogCat.i("TCControllerLndScreen", "initSeekBar progressBar.getVisibility():" + mSeekBarProgress.getVisibility());
        mSeekBarProgress.setProgress(0);
        mSeekBarProgress.setOnSeekBarChangeListener(this);
    }

    private void toggleView(View view, boolean state) {
        view.setVisibility(state ? VISIBLE : GONE);
    }

    /**
     * While the more panel is open, a tap on pause only closes the panel and neither pauses nor
     * resumes.
     */
    private void togglePlayState() {
        if (mVodMoreView.getVisibility() == View.VISIBLE) {
            mVodMoreView.setVisibility(View.GONE);
            return;
        }
        switch (mCurrentPlayState) {
            case 1:
            case 3:
                if (mControllerCallback != null)
                    mControllerCallback.onPause();
                mLayoutReplay.setVisibility(GONE);
                break;
            case 2:
            case 4:
                if (mControllerCallback != null)
                    mControllerCallback.onResume();
                break;
        }
        show();
    }

    /**
     * Removing before posting restarts the 5 second timer instead of queuing a second post.
     */
    public void postHide() {
        if (mHideViewRunnable != null) {
            removeCallbacks(mHideViewRunnable);
            postDelayed(mHideViewRunnable, 5 * 1000);
        }
    }

    /**
     * While locked, a tap neither shows nor hides the controls; it only reveals the lock icon for
     * 5 seconds. In both cases an open more panel is closed.
     */
    private void toggle() {
        if (!mLockScreen) {
            if (isShowing)
                hide();
            else {
                show();
                if (mHideViewRunnable != null) {
                    removeCallbacks(mHideViewRunnable);
                    postDelayed(mHideViewRunnable, 5 * 1000);
                }
            }
        } else {

            mIvLock.setVisibility(VISIBLE);
            if (mHideLockViewRunnable != null) {
                removeCallbacks(mHideLockViewRunnable);
                postDelayed(mHideLockViewRunnable, 5 * 1000);
            }
        }
        if (mVodMoreView.getVisibility() == View.VISIBLE)
            mVodMoreView.setVisibility(GONE);
    }



    public void setCallback(IControllerCallback callback) {
        this.mControllerCallback = callback;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void show() {
        isShowing = true;
        // The instanceof check also fails for null, so the top bar is only touched for a
        // VideoPlayActivity.
        if (activity != null && activity instanceof VideoPlayActivity) {
            ((VideoPlayActivity) activity).mLayoutTop.setVisibility(View.VISIBLE);
        }
        mLayoutBottom.setVisibility(VISIBLE);
        mIvPause.setVisibility(VISIBLE);
        // Cancelling the lock timer leaves the lock icon in whatever visibility it has now.
        if (mHideLockViewRunnable != null) {
            removeCallbacks(mHideLockViewRunnable);
        }
        // The back-to-live button appears only for play type 3.
        if (mPlayType == 3
                && mLayoutBottom.getVisibility() == View.VISIBLE) {
            mTvBackToLive.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hide() {
        isShowing = false;
        if (activity != null && activity instanceof VideoPlayActivity) {
            ((VideoPlayActivity) activity).mLayoutTop.setVisibility(View.GONE);
        }
        mLayoutBottom.setVisibility(GONE);
        mIvPause.setVisibility(GONE);
        if (mPlayType == 3) {
            mTvBackToLive.setVisibility(GONE);
        }
    }

    @Override
    public void hideBackground() {
    }


    @Override
    public void release() {
        releaseTXImageSprite();
    }

    @Override
    public void setBackground(Bitmap bitmap) {
    }

    /**
     * Unknown values change no views but are still stored in mCurrentPlayState.
     */
    @Override
    public void updatePlayState(int playState) {
        switch (playState) {
            case 1:
                mIvPause.setImageResource(R.drawable.nv80_suspend);
                toggleView(mPbLiveLoading, false);
                toggleView(mLayoutReplay, false);
                break;
            case 2:
                mIvPause.setImageResource(R.drawable.nv80_play);
                toggleView(mLayoutReplay, false);
                break;
            case 3:
                mIvPause.setImageResource(R.drawable.nv80_suspend);
                toggleView(mPbLiveLoading, true);
                toggleView(mLayoutReplay, false);
                break;
            case 4:
                mIvPause.setImageResource(R.drawable.nv80_play);
                toggleView(mLayoutReplay,true);
                break;
        }
        mCurrentPlayState = playState;
    }


    /**
     * For type 1, curr 30 and duration 120 give pos 0.25, which is 25 on a bar with max 100; a
     * duration of 0 with nonzero progress gives pos 1.0.
     */
    @Override
    public void updateVideoProgress(long curr, long duration) {
        mProgress = curr < 0 ? 0 : curr;
        mDuration = duration < 0 ? 0 : duration;
        mTvCurrent.setText(TCTimeUtil.formattedTime(mProgress));
        float pos = mDuration > 0 ? (float) mProgress / mDuration : 1.0f;

        // A progress of 0 resets the live maximum so a restarted stream starts a new span.
        if (mProgress == 0) {
            mLivePushDuration = 0;
            pos = 0;
        }
        // 直播处理
        if (mPlayType == 2 || mPlayType == 3) {
            mLivePushDuration = mLivePushDuration > mProgress ? mLivePushDuration : mProgress;
            long liveLeftPlayTime = mDuration - mProgress;
            mDuration = mDuration > 7200 ? 7200 : mDuration;
            pos = 1.0f - (float) liveLeftPlayTime / mDuration;
        }

        if (pos >= 0 && pos <= 1.0f && mSeekBarProgress != null) {
            int value = Math.round(pos * mSeekBarProgress.getMax());
            if (!this.mIsChangingSeekBarProgress) {
                mSeekBarProgress.setProgress(value);
            }
            // For live types the shown duration is the capped value, since mDuration was
            // overwritten above.
            mTvDuration.setText(TCTimeUtil.formattedTime(mDuration));
        }
    }

    @Override
    public void updateVideoQuality(TCVideoQuality quality) {
    }



    /**
     * Stores the type first so show, hide, updateImageSpriteInfo and seeking read the new value.
     */
    @Override
    public void updatePlayType(int type) {
        mPlayType = type;
        switch (type) {
            case 1:
                mTvBackToLive.setVisibility(GONE);
                mVodMoreView.updatePlayType(1);
                mTvDuration.setVisibility(VISIBLE);
                break;
            case 2:
                mTvBackToLive.setVisibility(GONE);
                mTvDuration.setVisibility(GONE);
                mVodMoreView.updatePlayType(2);
                if (mSeekBarProgress != null) {
                    // A live stream starts with the thumb at 100, the live edge when the bar's max
                    // is 100.
                    mSeekBarProgress.setProgress(100);
                }
                break;
            case 3:
                // Matches show: the back-to-live button only appears while the bottom bar is
                // visible.
                if (mLayoutBottom.getVisibility() == View.VISIBLE) {
                    mTvBackToLive.setVisibility(View.VISIBLE);
                }
                mTvDuration.setVisibility(GONE);
                mVodMoreView.updatePlayType(3);
                break;
            default:
                break;
        }
    }

    @Override
    public void updateTitle(String title) {

    }

    /**
     * Any previous sprite is released first; a new one is made only when mPlayType is 1, so
     * updatePlayType must be called before this. A null info still creates a sprite, with null
     * URLs.
     */
    @Override
    public void updateImageSpriteInfo(TCPlayImageSpriteInfo imageSpriteInfo) {
        if (mTXImageSprite != null) {
            releaseTXImageSprite();
        }
        if (mPlayType == 1) {
            mTXImageSprite = new TXImageSprite(getContext());
            if (imageSpriteInfo != null) {
                mTXImageSprite.setVTTUrlAndImageUrls(imageSpriteInfo.webVttUrl, imageSpriteInfo.imageUrls);
            } else {
                mTXImageSprite.setVTTUrlAndImageUrls(null, null);
            }
        }
    }

    private void releaseTXImageSprite() {
        if (mTXImageSprite != null) {
            mTXImageSprite.release();
            mTXImageSprite = null;
        }

    }


    @Override
    public void updateKeyFrameDescInfo(List<TCPlayKeyFrameDescInfo> infoList) {
        mTXPlayKeyFrameDescInfoList = infoList;
    }

    @Override
    public void initInterface(SuperPlayerModel playerModel) {

    }

    @Override
    public void setVideoQualityList(List<TCVideoQuality> list) {

    }

    @Override
    public void updateInterface(SuperPlayerModel model) {

    }

    @Override
    public void showBackground() {

    }

    /**
     * Every event goes to the gesture detector; returning true keeps this view receiving the whole
     * gesture. A finger down cancels the pending hide post and lifting it posts a new one.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mGestureDetector != null)
            mGestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            removeCallbacks(mHideViewRunnable);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            postDelayed(mHideViewRunnable, 5 * 1000);
        }
        return true;
    }

    /**
     * Holds the controller weakly so a pending delayed post does not keep it reachable; if it has
     * been collected, run does nothing.
     */
    private static class HideLockViewRunnable implements Runnable {
        private WeakReference<TCControllerLndScreen> mWefControllerFullScreen;

        public HideLockViewRunnable(TCControllerLndScreen view) {
            mWefControllerFullScreen = new WeakReference<TCControllerLndScreen>(view);
        }

        @Override
        public void run() {
            if (mWefControllerFullScreen != null
                    && mWefControllerFullScreen.get() != null
                    ) {
                mWefControllerFullScreen.get().mIvLock.setVisibility(GONE);
            }
        }
    }

    /**
     * A click on the bottom bar matches no branch and does nothing, but its listener makes the bar
     * take the touch so the tap does not reach this view's gesture handling.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.superplayer_iv_pause) {
            togglePlayState();
        } else if (id == R.id.superplayer_iv_lock) {
            toggleLockState();
        } else if (id == R.id.superplayer_ll_replay) {
            replay();
        } else if (id == R.id.superplayer_tv_back_to_live) {
            if (mControllerCallback != null) {
                mControllerCallback.onResumeLive();
            }
        } else if (id == R.id.superplayer_large_tv_vtt_text) {

            seekToKeyFramePos();
        } else if (id == R.id.superplayer_iv_rotation) {
            if (mControllerCallback != null) {
                mControllerCallback.onSwitchPlayMode(2);
            }
        }
    }

    /**
     * 显示更多设置面板
     */
    private void showMoreView() {
        mVodMoreView.setVisibility(View.VISIBLE);
    }


    /**
     * The lock icon is shown with a 5 second hide timer either way. Locking hides the controls and
     * shows the icon again, since hide does not touch it; unlocking calls show, which cancels that
     * timer, so the icon stays visible.
     */
    private void toggleLockState() {
        mLockScreen = !mLockScreen;
        mIvLock.setVisibility(VISIBLE);
        if (mHideLockViewRunnable != null) {
            removeCallbacks(mHideLockViewRunnable);
            postDelayed(mHideLockViewRunnable, 5 * 1000);
        }
        if (mLockScreen) {
            mIvLock.setImageResource(R.drawable.superplayer_ic_player_lock);
            hide();
            mIvLock.setVisibility(VISIBLE);
        } else {
            mIvLock.setImageResource(R.drawable.superplayer_ic_player_unlock);
            show();
        }
    }

    private void replay() {
        toggleView(mLayoutReplay, false);
        if (mControllerCallback != null)
            mControllerCallback.onResume();
    }

    /**
     * Without a list or a valid mSelectedPos the seek goes to 0; the int cast truncates, so 12.7
     * seconds seeks to 12.
     */
    private void seekToKeyFramePos() {
        float time = 0;
        if (mTXPlayKeyFrameDescInfoList != null
                && mSelectedPos >= 0 && mSelectedPos < mTXPlayKeyFrameDescInfoList.size())
            time = mTXPlayKeyFrameDescInfoList.get(mSelectedPos).time;
        if (mControllerCallback != null) {
            mControllerCallback.onSeekTo((int) time); // convert float to int
            mControllerCallback.onResume();
        }
        mTvVttText.setVisibility(GONE);
        toggleView(mLayoutReplay, false);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {

    }

    /**
     * Cancels the pending hide post so the controls stay up during the drag; onStopTrackingTouch
     * posts it again.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mIsChangingSeekBarProgress = true;
        removeCallbacks(mHideViewRunnable);
    }

    /**
     * Type 1 maps the thumb onto the duration: duration 120 and progress 25 of 100 seek to 30,
     * then playback resumes.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mIsChangingSeekBarProgress = false;
        int progress = seekBar.getProgress();
        int max = seekBar.getMax();

        switch (mPlayType) {
            case 1:
                if (progress >= 0 && progress <= max) {
                    toggleView(mLayoutReplay, false);
                    int value = (int) (mDuration * ((float) progress / max));
                    if (mControllerCallback != null) {
                        mControllerCallback.onSeekTo(value);
                        mControllerCallback.onResume();
                    }
                }
                break;
            // Live types show the loading bar and seek within mLivePushDuration: 3000 at progress
            // 50 of 100 gives 1500. Above 7200 the bar covers only the last 7200: 9000 at progress
            // 75 gives 9000 - 1800 = 7200. No resume call is made here.
            case 2:
            case 3:
                toggleView(mPbLiveLoading, true);
                int liveValue = (int) ((mLivePushDuration * progress * 1.0f) / max);
                if (mLivePushDuration > 7200) {
                    liveValue = (int) (mLivePushDuration - (7200 * (max - progress) * 1.0f) / max);
                }
                if (mControllerCallback != null) {
                    mControllerCallback.onSeekTo(liveValue);
                }
                break;
        }
        postDelayed(mHideViewRunnable, 5 * 1000);
    }

    /**
     * Posted so the text view's width is already measured. Centers it on realPx, then clamps:
     * realPx 30 with width 100 gives -20, so 0; realPx 1050 with width 100 on a 1080 screen gives
     * 980.
     */
    private void adjustVttTextViewPos(final int realPx) {
        mTvVttText.post(new Runnable() {
            @Override
            public void run() {
                int vttW = mTvVttText.getWidth();
                int leftMargin = realPx - vttW / 2;
                RelativeLayout.LayoutParams layoutParams = (LayoutParams) mTvVttText.getLayoutParams();
                layoutParams.leftMargin = leftMargin;
                if (leftMargin < 0) {
                    layoutParams.leftMargin = 0;
                }
                int screenWidth = getResources().getDisplayMetrics().widthPixels;
                if (leftMargin + vttW > screenWidth) {
                    layoutParams.leftMargin = screenWidth - vttW;
                }
                mTvVttText.setLayoutParams(layoutParams);
            }
        });
    }


    /**
     * The more-panel callbacks are passed on one to one to the controller callback, and each does
     * nothing when no callback is set.
     */
    @Override
    public void onSpeedChange(float speedLevel) {
        if (mControllerCallback != null)
            mControllerCallback.onSpeedChange(speedLevel);
    }

    @Override
    public void onMirrorChange(boolean mirror) {
        if (mControllerCallback != null)
            mControllerCallback.onMirrorToggle(mirror);
    }

    @Override
    public void onHWAcceleration(boolean enable) {
        if (mControllerCallback != null)
            mControllerCallback.onHWAccelerationToggle(enable);

    }


}
