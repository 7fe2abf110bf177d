package com.tencent.liteav.demo.play;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.PixelCopy;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.tallario.video.R;
import com.tallario.video.constant.Constants;
import com.tallario.video.holder.ViewHolder_Video_Detail;
import com.tallario.video.utils.LogCat;
import com.tallario.video.utils.NetWorkUtils;
import com.tallario.video.utils.StringUtil;
import com.tallario.video.utils.ToastUtils;
import com.tencent.liteav.demo.play.controller.IControllerCallback;
import com.tencent.liteav.demo.play.controller.IControllerLndCallback;
import com.tencent.liteav.demo.play.controller.TCControllerLndScreen;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's video player: the platform VideoView under a cover image, the title overlay and the
 * TCControllerLndScreen controls of the player page. In a feed card the controls stay hidden, so
 * taps reach the card.
 * Play states: 0 idle, 1 playing (the controls show loading until the stream is prepared),
 * 2 paused, 4 ended. Play modes: 1 window, 2 full screen. Render modes: 0 fills the view
 * (cropping), 1 shows the whole picture; until one is set, upright videos fill and wide ones fit.
 */
public class SuperPlayerView extends FrameLayout {
    private static final String TAG = "SuperPlayerView";
    public ImageView ivConver;
    public IControllerCallback mControllerCallback;
    public int mCurrentPlayMode = 1;
    public int mCurrentPlayState = 0;
    private VideoView mVideoView;
    private TCControllerLndScreen mController;
    private View mLayoutTitle;
    private TextView mTvTitle;
    private TextView mTvAuthor;
    private Activity mActivity;
    private SuperPlayerModel mModel;
    private String mPlayingUrl;
    private MediaPlayer mMediaPlayer;
    private IControllerLndCallback mLndCallback;
    private ViewHolder_Video_Detail mHolder;
    private SeekBar mProgressBar;
    private View mPraiseView;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mRenderMode = -1;
    private boolean mMirror;
    private float mSpeed = 1.0f;
    private boolean mTracking;

    /**
     * Every 500 ms while playing: the position to the controls and the page's progress bar.
     */
    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            int pos = mVideoView.getCurrentPosition();
            int duration = mVideoView.getDuration();
            mController.updateVideoProgress(pos / 1000, duration / 1000);
            if (mProgressBar != null && duration > 0 && !mTracking) {
                mProgressBar.setProgress((int) ((long) pos * mProgressBar.getMax() / duration));
            }
            if (mCurrentPlayState == 1) {
                postDelayed(this, 500);
            }
        }
    };

    public SuperPlayerView(Context context) {
        this(context, null);
    }

    public SuperPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.superplayer_view, this);
        mVideoView = findViewById(R.id.superplayer_video_view);
        ivConver = findViewById(R.id.superplayer_cover);
        mLayoutTitle = findViewById(R.id.superplayer_ll_title);
        mTvTitle = findViewById(R.id.superplayer_tv_title);
        mTvAuthor = findViewById(R.id.superplayer_tv_author);
        mController = new TCControllerLndScreen(context);
        mController.setVisibility(GONE);
        addView(mController, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mControllerCallback = new PlayerCallback();
        mController.setCallback(mControllerCallback);
        mController.updatePlayType(1);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                LogCat.i(TAG, "onPrepared:" + mPlayingUrl);
                mMediaPlayer = mp;
                mVideoWidth = mp.getVideoWidth();
                mVideoHeight = mp.getVideoHeight();
                ivConver.setVisibility(GONE);
                applySpeed();
                applyRenderMode();
                mController.updatePlayState(mCurrentPlayState);
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setPlayState(4);
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogCat.i(TAG, "onError:" + what + "," + extra + " url:" + mPlayingUrl);
                resetPlayer();
                ToastUtils.showMsg(getContext(), R.string.tips_video_url_error);
                return true;
            }
        });
    }

    /**
     * Binds an item. A player busy with another video is reset first.
     */
    public void setWithModel(Activity activity, SuperPlayerModel model) {
        mActivity = activity;
        mController.setActivity(activity);
        if (mPlayingUrl != null && !mPlayingUrl.equals(model.url)) {
            resetPlayer();
        }
        updateInterface(model);
        if (mPlayingUrl == null) {
            ivConver.setVisibility(VISIBLE);
            if (!StringUtil.isBlank(model.coverUrl)) {
                Glide.with(getContext()).load(model.coverUrl).into(ivConver);
            }
        }
        mController.initInterface(model);
    }

    /**
     * New details of the same item (title, author, counts) without touching playback.
     */
    public void updateInterface(SuperPlayerModel model) {
        mModel = model;
        mTvTitle.setText(model.title);
        mTvAuthor.setText(StringUtil.isBlank(model.author) ? "" : "@" + model.author);
        mController.updateTitle(model.title);
        mController.updateInterface(model);
    }

    /**
     * Makes this the player page's player: its controls and title show, and full screen goes
     * through the page.
     */
    public void setLndCallback(IControllerLndCallback callback, ViewHolder_Video_Detail holder) {
        mLndCallback = callback;
        mHolder = holder;
        mController.setVisibility(VISIBLE);
        mLayoutTitle.setVisibility(VISIBLE);
    }

    /**
     * The page's own progress bar: it follows playback and seeks when dragged.
     */
    public void setProgressBar(SeekBar seekBar) {
        mProgressBar = seekBar;
        mController.setProgressBar(seekBar);
        if (seekBar == null) {
            return;
        }
        seekBar.setProgress(0);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                mTracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                mTracking = false;
                int duration = mVideoView.getDuration();
                if (duration > 0) {
                    mVideoView.seekTo((int) ((long) duration * bar.getProgress() / bar.getMax()));
                }
            }
        });
    }

    /**
     * The page's like button; a double tap on the video presses it.
     */
    public void setPraiseView(View praiseView) {
        mPraiseView = praiseView;
    }

    public SuperPlayerModel getCurrentModel() {
        return mModel;
    }

    public int getPlayState() {
        return mCurrentPlayState;
    }

    public int getPlayMode() {
        return mCurrentPlayMode;
    }

    /**
     * 0 for an upright video, 1 for a wide one; before the stream tells its size, the item's
     * isVertical decides.
     */
    public int getScreenRotationState() {
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            return mVideoHeight >= mVideoWidth ? 0 : 1;
        }
        return mModel != null && mModel.isVertical == 1 ? 0 : 1;
    }

    /**
     * Autoplay needs the item's flag and the user's setting: 0 never, 1 on Wi-Fi, else always.
     */
    public boolean isAutoPlay() {
        if (mModel == null || mModel.autoPlay != 1 || Constants.AUTO_WIFI_PLAY == 0) {
            return false;
        }
        return Constants.AUTO_WIFI_PLAY != 1 || NetWorkUtils.isWifiConnected(getContext());
    }

    public void setVodRenderMode(int mode) {
        mRenderMode = mode;
        applyRenderMode();
    }

    /**
     * Plays the bound item: a new address is opened, an ended video starts over, a paused one
     * goes on.
     */
    public void playWithModel() {
        if (mModel == null || StringUtil.isBlank(mModel.url)) {
            return;
        }
        LogCat.i(TAG, "playWithModel:" + mModel.url + " state:" + mCurrentPlayState);
        if (!mModel.url.equals(mPlayingUrl)) {
            mPlayingUrl = mModel.url;
            mMediaPlayer = null;
            mVideoView.setVideoURI(Uri.parse(mPlayingUrl));
        } else if (mCurrentPlayState == 4) {
            mVideoView.seekTo(0);
        }
        mVideoView.start();
        setPlayState(1);
        applySpeed();
    }

    /**
     * Stops and closes the stream; the cover shows again.
     */
    public void resetPlayer() {
        LogCat.i(TAG, "resetPlayer:" + mPlayingUrl);
        mVideoView.stopPlayback();
        mPlayingUrl = null;
        mMediaPlayer = null;
        mVideoWidth = 0;
        mVideoHeight = 0;
        ivConver.setVisibility(VISIBLE);
        setPlayState(0);
        mController.updateVideoProgress(0, 0);
        if (mProgressBar != null) {
            mProgressBar.setProgress(0);
        }
    }

    public void release() {
        removeCallbacks(mProgressRunnable);
        mController.release();
    }

    /**
     * The screen went away: playback halts but keeps state 1, so onResume goes on.
     */
    public void onPause() {
        if (mCurrentPlayState == 1) {
            mVideoView.pause();
            removeCallbacks(mProgressRunnable);
        }
    }

    public void onResume() {
        if (mCurrentPlayState == 1) {
            mVideoView.start();
            removeCallbacks(mProgressRunnable);
            post(mProgressRunnable);
        }
    }

    /**
     * Shows the controls (they hide again after 5 s) and the title.
     */
    public void show() {
        mLayoutTitle.setVisibility(mLndCallback != null ? VISIBLE : GONE);
        mController.show();
        mController.postHide();
    }

    public void hide() {
        mLayoutTitle.setVisibility(GONE);
        mController.hide();
    }

    private void setPlayState(int state) {
        mCurrentPlayState = state;
        mController.updatePlayState(state == 1 && mMediaPlayer == null ? 3 : state);
        removeCallbacks(mProgressRunnable);
        if (state == 1) {
            post(mProgressRunnable);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        post(new Runnable() {
            @Override
            public void run() {
                applyRenderMode();
            }
        });
    }

    /**
     * Fill mode sizes the video past the view's short side, keeping its aspect (the view crops it);
     * fit mode leaves VideoView to fit it. Mirror flips it.
     */
    private void applyRenderMode() {
        int w = getWidth(), h = getHeight();
        int mode = mRenderMode >= 0 ? mRenderMode : getScreenRotationState() == 0 ? 0 : 1;
        LayoutParams lp = (LayoutParams) mVideoView.getLayoutParams();
        int width = LayoutParams.MATCH_PARENT, height = LayoutParams.MATCH_PARENT;
        if (mode == 0 && mVideoWidth > 0 && mVideoHeight > 0 && w > 0 && h > 0) {
            float scale = Math.max((float) w / mVideoWidth, (float) h / mVideoHeight);
            width = (int) (mVideoWidth * scale);
            height = (int) (mVideoHeight * scale);
        }
        if (lp.width != width || lp.height != height) {
            lp.width = width;
            lp.height = height;
            mVideoView.setLayoutParams(lp);
        }
        mVideoView.setScaleX(mMirror ? -1 : 1);
    }

    private void applySpeed() {
        if (mMediaPlayer == null || mCurrentPlayState != 1 || Build.VERSION.SDK_INT < 23) {
            return;
        }
        try {
            mMediaPlayer.setPlaybackParams(mMediaPlayer.getPlaybackParams().setSpeed(mSpeed));
        } catch (Exception e) {
            LogCat.i(TAG, "applySpeed:" + e);
        }
    }

    /**
     * Copies the shown frame into a JPEG under the app's pictures folder; without a live video
     * surface there is no frame to copy.
     */
    private void snapshot() {
        if (Build.VERSION.SDK_INT < 24 || mPlayingUrl == null || mVideoView.getWidth() == 0
                || !mVideoView.getHolder().getSurface().isValid()) {
            ToastUtils.showMsg(getContext(), R.string.superplayer_snapshot_fail);
            return;
        }
        final Bitmap bitmap = Bitmap.createBitmap(mVideoView.getWidth(), mVideoView.getHeight(), Bitmap.Config.ARGB_8888);
        PixelCopy.request(mVideoView, bitmap, new PixelCopy.OnPixelCopyFinishedListener() {
            @Override
            public void onPixelCopyFinished(int result) {
                File file = new File(getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                        "snapshot_" + System.currentTimeMillis() + ".jpg");
                boolean saved = false;
                if (result == PixelCopy.SUCCESS) {
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    } catch (Exception e) {
                        LogCat.i(TAG, "snapshot:" + e);
                    }
                }
                LogCat.i(TAG, "snapshot result:" + result + " file:" + file + " saved:" + saved);
                ToastUtils.showMsg(getContext(), saved ? R.string.superplayer_snapshot_saved : R.string.superplayer_snapshot_fail);
            }
        }, getHandler());
    }

    private class PlayerCallback implements IControllerCallback {

        /**
         * Full screen turns the page to landscape and asks it to hide its own views (type 0);
         * the window mode undoes both.
         */
        @Override
        public void onSwitchPlayMode(int playMode) {
            if (mActivity == null || playMode == mCurrentPlayMode) {
                return;
            }
            mCurrentPlayMode = playMode;
            mActivity.setRequestedOrientation(playMode == 2 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (mLndCallback != null) {
                if (playMode == 2) {
                    mLndCallback.hide(mHolder, 0);
                } else {
                    mLndCallback.show(mHolder, 0);
                }
            }
        }

        /**
         * Back leaves full screen; in the window it closes the page.
         */
        @Override
        public void onBackPressed(int playMode) {
            LogCat.i(TAG, "onBackPressed:" + playMode + " mode:" + mCurrentPlayMode);
            if (mCurrentPlayMode == 2) {
                onSwitchPlayMode(1);
            } else if (mActivity != null) {
                mActivity.setResult(Activity.RESULT_OK);
                mActivity.finishAfterTransition();
            }
        }

        @Override
        public void onPause() {
            mVideoView.pause();
            setPlayState(2);
        }

        @Override
        public void onResume() {
            playWithModel();
        }

        @Override
        public void onResumeLive() {
            playWithModel();
        }

        @Override
        public void onSeekTo(int position) {
            mVideoView.seekTo(position * 1000);
        }

        /**
         * A double tap likes through the page's like button; it never takes a like back.
         */
        @Override
        public void onDoubleClick() {
            if (mPraiseView == null || mModel == null) {
                return;
            }
            String state = Constants.praiseMaps.get(mModel.docid);
            if (state == null ? mModel.isPraise != 1 : !state.equals("1")) {
                mPraiseView.performClick();
            }
        }

        /**
         * The platform player carries no comment stream, so there is nothing to show or hide.
         */
        @Override
        public void onDanmuToggle(boolean isOpen) {
            LogCat.i(TAG, "onDanmuToggle:" + isOpen);
        }

        @Override
        public void onSnapshot() {
            snapshot();
        }

        @Override
        public void onSpeedChange(float speedLevel) {
            mSpeed = speedLevel;
            applySpeed();
        }

        @Override
        public void onMirrorToggle(boolean isMirror) {
            mMirror = isMirror;
            applyRenderMode();
        }

        /**
         * The platform player chooses its decoder itself.
         */
        @Override
        public void onHWAccelerationToggle(boolean isAccelerate) {
            LogCat.i(TAG, "onHWAccelerationToggle:" + isAccelerate);
        }
    }
}
