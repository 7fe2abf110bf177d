/*
 * Shows a vertically paged, full-screen list of videos in which the page that snaps into view
 * plays and the previously playing player is reset. onCreate builds the playlist in mBean from
 * intent extras, or fetches a single item's details when the extras give no list, and
 * currentPosition/currentDocid track the playing page from then on. When the pager snaps to a new
 * page, startVideo fetches that item's details, which replace the row in place, and scrolling near
 * the end appends deduplicated pages from morDataUrl. A bottom sheet hosts either a recommendation
 * fragment or a comments fragment, chosen by bottomSheetBehaviorOpenState, and the player shrinks
 * above the sheet as it slides. Commenting, liking and sharing act on the item at currentPosition,
 * and a static manager limits how many of these activities stay stacked.
 */
package com.tallario.video.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.video.R;
import com.tallario.video.adapter.BaseRecyclerAdapter;
import com.tallario.video.bean.CommentsBean;
import com.tallario.video.bean.ContentBean;
import com.tallario.video.bean.HomeBean;
import com.tallario.video.bean.HomeBeanSingle;
import com.tallario.video.bean.HomeItem;
import com.tallario.video.bean.JZDataSource;
import com.tallario.video.bean.PraiseBean;
import com.tallario.video.bean.RespBean;
import com.tallario.video.bean.VideoBean;
import com.tallario.video.constant.Constants;
import com.tallario.video.dialog.ReplyDialog;
import com.tallario.video.event.SubscribeEvent;
import com.tallario.video.fragment.CommentsFragment;
import com.tallario.video.fragment.DiscoveryMainSubFragment;
import com.tallario.video.holder.ViewHolder_Base;
import com.tallario.video.holder.ViewHolder_Video_Detail;
import com.tallario.video.tracking.TrackingManager;
import com.tallario.video.utils.AppUtils;
import com.tallario.video.utils.BitmapUtil;
import com.tallario.video.utils.DensityUtil;
import com.tallario.video.utils.DeviceUtils;
import com.tallario.video.utils.GlideReques;
import com.tallario.video.utils.ImageDownloadCache;
import com.tallario.video.utils.LogCat;
import com.tallario.video.utils.NanduClient;
import com.tallario.video.utils.RequestFilterClass;
import com.tallario.video.utils.StringUtil;
import com.tallario.video.utils.ToastUtils;
import com.tallario.video.utils.UMUtils;
import com.tallario.video.utils.VideoPlayActivityManager;
import com.tallario.video.widget.NdRecyclerView;
import com.tencent.liteav.demo.play.SuperPlayerModel;
import com.tencent.liteav.demo.play.SuperPlayerView;
import com.tencent.liteav.demo.play.controller.IControllerLndCallback;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * Besides handling clicks, it acts as the player's show/hide callback (IControllerLndCallback), so
 * the player's own mode switches can toggle the overlays, the bottom sheet, scrolling and the
 * window's fullscreen flag.
 */
public class VideoPlayActivity extends BaseActivity implements View.OnClickListener, IControllerLndCallback {
    /**
     * Request code checked in onActivityResult; a result for it marks playback as already running
     * so onResume does not resume the player again.
     */
    public static final int VIDEOPLAY_CODE = 898;
    /**
     * Request code given to the login screen when the user tries to comment while logged out.
     */
    public static final int REQUEST_ACTIVITY_LOGIN_COMMENT = 9101;
    public NormalRecyclerAdapter normalRecyclerAdapter;
    protected LinearLayoutManager linearLayoutManager;
    /**
     * Index into mBean.data of the page that is playing, or -1 until onCreate or initAdapter picks
     * one; the snap listener updates it whenever a different page settles.
     */
    private int currentPosition = -1;
    /**
     * Endpoint for further pages of the list; when it is blank, scrolling never triggers
     * loadMoreData.
     */
    private String morDataUrl;
    private VideoBean mBean;
    private SuperPlayerView currentVideoPlayerStandard;
    private String TAG = "VideoPlayActivity";
    /**
     * initBottomFragment reads this to choose which fragment to show; startVideo and a sheet
     * collapse set it back to 0, so comments only open when the comment button sets 1 just before
     * expanding.
     */
    private int bottomSheetBehaviorOpenState = 0;//0 状态是展开的是推荐内容，1是打开的评论
    /**
     * Recommendation data per docid, stored by addData so that reopening the sheet for the same
     * video can build the fragment without a new request.
     */
    private HashMap<String, HomeBean> tuijianMap = new HashMap<>();
    /**
     * Comment data per docid, also filled through addData and used when a comments fragment has to
     * be created.
     */
    private HashMap<String, CommentsBean> commentMap = new HashMap<>();
    /**
     * Detail responses per docid; getVideoDesc answers from here instead of sending the request
     * again.
     */
    private HashMap<String, HomeBeanSingle> detailMap = new HashMap<>();
    /**
     * Cleared in onPause and set again in onResume or onActivityResult, so the player is resumed
     * only once per pause.
     */
    private boolean isPlaying = false; //是否开始继续播放
    /**
     * Set to 0 by loadMoreData when a page comes back with fewer than 5 items, which stops any
     * further scroll-triggered loading.
     */
    public int isAutoLoadNext = 1;// 0 代表没有下一个视频，1 代表有
    /**
     * Shared by all instances: onCreate increments it and onDestroy decrements it; here it is only
     * logged.
     */
    private static int playActivityCount;
    /**
     * docid is the id the activity was opened with, while this one follows the video that is
     * playing now and is what comments, likes and tracking use.
     */
    private String currentDocid;
    /**
     * False when the list came from a single detail request, so startVideo does not request the
     * same details a second time.
     */
    private boolean isLoadDetail = true;
    /**
     * False while the player is in its hidden small-screen state (hide with type 0); the layout
     * manager then refuses vertical scrolling and the sheet callbacks ignore events.
     */
    private boolean canScroll = true;
    private Handler mHandler = new Handler();
    private View llLoading;
    /**
     * Stays true while a comment post is in flight, so a second tap only shows a toast.
     */
    private boolean isSubmiting = false;
    /**
     * Page number for loadMoreData, which increments it before each request; onCreate sets its
     * starting value from the size of the initial list.
     */
    private int page = 1;
    /**
     * Height of the top bar in pixels (44.5dp), also used as the margin near the bottom of the
     * screen in onSlide.
     */
    private final static int BOTTOM_HEIGHT = DensityUtil.dip2px(44.5f);
    /**
     * Set to false once a load returns an empty page; the scroll listener then stops asking for
     * more.
     */
    private boolean canLoadMore = true;
    public String docid;
    private JZDataSource source;
    /**
     * Guard flag for praise; together with praiseTime and praiseWaitTime it turns taps less than
     * 200ms apart into a single toggle.
     */
    private boolean isPraiseIng = false;
    private long praiseTime;
    private long praiseWaitTime = 200;
    private String mClickFlag;
    private String mClickLoc;
    private ImageView mIvDanmu;
    private ImageView mIvSnapshot;
    private ImageView mIvBack;
    private ImageView mIvMore;
    private View mVSearch;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_play;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // docid, the JZDataSource and the HomeItem are each optional; the code below builds a
        // playable source from whichever of them is present.
        docid = getIntent().getStringExtra("docid");
        LogCat.i(TAG, "onCreate docid:" + docid + " playActivityCount:" + playActivityCount);
        HomeBean parentBean = (HomeBean) getIntent().getSerializableExtra("parentBean");
        isAutoLoadNext = getIntent().getIntExtra("isAutoLoadNext", 1);
        currentDocid = docid;
        source = (JZDataSource) getIntent().getSerializableExtra("JZDataSource");
        morDataUrl = getIntent().getStringExtra("morDataUrl");
        HomeItem homeItem = (HomeItem) getIntent().getSerializableExtra("HomeItem");
        mClickLoc = getIntent().getStringExtra("clickLoc");
        mClickFlag = getIntent().getStringExtra("clickFlag");

        // A HomeItem becomes the source only when no JZDataSource extra was passed and the item
        // has either a detail URL or a plain video URL.
        if (source == null && homeItem != null
                && (!StringUtil.isBlank(homeItem.videoDetailUrl)
                || !StringUtil.isBlank(homeItem.videoUrl))) {
            source = VideoBean.turn(homeItem);
        }

        // With no id and nothing to play there is nothing to show, so the activity closes before
        // registering with the manager or counting itself.
        if (docid == null && source == null && homeItem == null) {
            finishAfterTransition();
            return;
        }

        activityManager = VideoPlayActivityManager.getActivityManager1();

        // When the manager already holds more than 3 of these activities, the oldest is removed
        // before this one is pushed, which keeps deep chains of video pages in check.
        if (activityManager.getActivityCount() > 3) {
            activityManager.popFirstActivity();
            LogCat.i(TAG, "onCreate VideoPlayActivityManager:" + activityManager.getActivityCount()
                    + "docid:" + docid + " playActivityCount:" + playActivityCount);
        }

        activityManager.pushActivity(this);
        playActivityCount++;

        // Copies the parent list into mBean, skipping entries with a blank videoUrl; j counts the
        // kept entries, so currentPosition is an index into mBean and not into parentBean. The
        // first entry whose URL matches the source sets currentPosition, and later entries with
        // the same URL are skipped by continue. Example: parent [A(no url), B, C, D, C] with
        // source C gives mBean [B, C, D] and currentPosition 1.
        if (parentBean != null && parentBean.data != null && parentBean.data.size() > 0) {
            for (int i = 0, j = 0; i < parentBean.data.size(); i++) {
                if (!StringUtil.isBlank(parentBean.data.get(i).videoUrl)) {
                    if (source != null && parentBean.data.get(i).videoUrl.equals(source.videoUrl)) {
                        if (currentPosition < 0) {
                            currentPosition = j;
                        } else {
                            continue;
                        }
                    }

                    if (mBean == null) {
                        mBean = new VideoBean(parentBean.data.get(i));
                    } else {
                        mBean.add(parentBean.data.get(i));
                    }
                    j++;
                }
            }

            // The source was not in the parent list, so it is put in front and becomes the playing
            // page at index 0.
            if (currentPosition < 0 && source != null) {
                if (mBean == null) {
                    mBean = new VideoBean(source);
                } else {
                    mBean.data.add(0, source);
                }
                currentPosition = 0;
            }
            LogCat.i(TAG, "onCreate MainActivity parentBean!=null currentPosition:" + currentPosition);

        } else {
            if (source != null) {
                LogCat.i(TAG, "onCreate MainActivity 只有一个数据");
                mBean = new VideoBean(source);
                currentPosition = 0;
            }
        }

        // Nothing to show yet: the loading view appears, page is set to 0 and the item is fetched
        // with position -1, which makes getVideoDesc build a one-item list from the response;
        // isLoadDetail is cleared so startVideo will not fetch it again.
        if (mBean == null || mBean.data == null || mBean.data.size() == 0) {
            llLoading.setVisibility(View.VISIBLE);
            page = 0;
            isLoadDetail = false;
            getVideoDesc(docid, -1);
        } else {
            // Guesses how many 8-item pages are already loaded; for example, 20 items gives page
            // 2, so the next loadMoreData asks for page 3, while lists of 1 or 2 items keep page
            // 1.
            if (mBean.data.size() > 2) {
                page = mBean.data.size() / 8;
            }
            initAdapter();
            // Warms the first-frame images of the playing item and the next two; playback itself
            // starts when the adapter binds currentPosition.
            addFirstFrame2Cache(currentPosition, mBean.data);
        }

        // The boolean extra "nc" adds one more tracking event for the opened video.
        if (getIntent().getBooleanExtra("nc", false)) {
            RequestParams params = new RequestParams();
            params.put("vid", docid);
            params.put("putype", "detail");
            TrackingManager.instance().onEvent(context, "111002", params);
        }

        // Records the opening of the video together with where and how it was clicked, as given by
        // the intent.
        RequestParams params = new RequestParams();
        params.put("vid", currentDocid);
        params.put("clickLoc", mClickLoc);
        params.put("clickFlag", mClickFlag);
        TrackingManager.instance().onEvent(context, "103001", params);

        LogCat.i(TAG, "onCreat morDataUrl:" + morDataUrl + " page:" + page);
    }

    /**
     * After 500ms, queues the first-frame image of at most three items starting at the given
     * position; for example, position 4 in a 10-item list queues items 4, 5 and 6, and position 9
     * queues only item 9. The runnable goes through mHandler, so onDestroy cancels it if it has
     * not run yet.
     */
    private void addFirstFrame2Cache(int currentPosition, List<JZDataSource> dataList) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int count = 0;
                for (int i = currentPosition; i < dataList.size(); i++) {
                    if (count > 2) {
                        return;
                    }
                    ImageDownloadCache.getInstance().addTask(dataList.get(i).videoFirstFrame);
                    count++;
                }
            }
        }, 500);
    }

    private int currentFragmentHeight;

    /**
     * Height of the bottom sheet's fragment container: screen height minus a full-width 16:9
     * player and 14dp, minus the status bar on long screens and the navigation bar when one
     * exists. Example: a 1080x2160 screen gives 2160 - 607 = 1553, minus the 14dp. The layout is
     * only requested when the value changes.
     */
    private void initFragmentHeight() {
        int fragmentHeight;
        if (Constants.isLongScreen) {
            fragmentHeight = (Constants.screenHeight - Constants.screenWidth * 9 / 16 - DensityUtil.dip2px(14) - DensityUtil.getStatusHeight(this));
        } else {
            fragmentHeight = (Constants.screenHeight - Constants.screenWidth * 9 / 16 - DensityUtil.dip2px(14));
        }

        if (DensityUtil.isNavigationBarExist(this)) {
            fragmentHeight -= DensityUtil.getDaoHangHeight(this);
        }


        if (currentFragmentHeight == fragmentHeight) {
            return;
        }
        LogCat.i(TAG, "initFragmentHeight isNavigationBarExist:" + DensityUtil.isNavigationBarExist(this) + " fragmentHeight:" + fragmentHeight + " isLongScreen:" + Constants.isLongScreen
                + " Constants.screenHeight:" + Constants.screenHeight + " DensityUtil.getDaoHangHeight(this):" + DensityUtil.getDaoHangHeight(this) + " DensityUtil.getStatusHeight(this):" + DensityUtil.getStatusHeight(this));

        // fragment is the sheet's container view, so initView must have run first; that is why
        // initView defers the first call with post.
        fragment.getLayoutParams().height = fragmentHeight;
        fragment.requestLayout();
        currentFragmentHeight = fragmentHeight;
    }

    private FrameLayout fragment;
    public NdRecyclerView recyclerView;
    private View mMLayout;
    private AudioManager mAudioManager;
    private ReplyDialog replyDialog;
    private PagerSnapHelper snapHelper;

    /**
     * 初始化视图
     */
    @Override
    protected void initView() {
        LogCat.i(TAG, "initView:");
        mLayoutTop = findViewById(R.id.superplayer_rl_top);
        mVSearch = findViewById(R.id.superplayer_search);
        // On other screens the window runs fullscreen, so the top bar is made taller by the status
        // bar height and padded by it, which keeps its buttons below the status bar area.
        if (!Constants.isLongScreen) {
            int statusHeight = DensityUtil.getStatusHeight(context);
            mLayoutTop.getLayoutParams().height = statusHeight + BOTTOM_HEIGHT;
            mLayoutTop.setPadding(0, statusHeight, 0, 0);
        }

        mIvBack = findViewById(R.id.superplayer_iv_back);
        mIvDanmu = findViewById(R.id.superplayer_iv_danmuku);
        mIvMore = findViewById(R.id.superplayer_iv_more);
        mIvSnapshot = findViewById(R.id.superplayer_iv_snapshot);
        mVSearch.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        mIvDanmu.setOnClickListener(this);
        mIvSnapshot.setOnClickListener(this);
        mIvMore.setOnClickListener(this);

        fragment = (FrameLayout) findViewById(R.id.fragment);
        mMLayout = findViewById(R.id.main_content);
        // Posted so that it runs after the first layout pass, when the view hierarchy has been
        // measured.
        mMLayout.post(new Runnable() {
            @Override
            public void run() {
                initFragmentHeight();
            }
        });
        llLoading = findViewById(R.id.ll_loading);

        bottomBackground = findViewById(R.id.bottomBackground);
        bottomBackground.setOnClickListener(this);

        //获取底部弹出层的根布局
        bottomSheet = findViewById(R.id.bottom_sheet);
        // A peek height of 0 with hiding disabled means "collapsed" is fully off screen, and the
        // sheet only moves between collapsed and expanded.
        behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setPeekHeight(0);
        behavior.setHideable(false);
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {


                // While the player is in its hidden state the sheet must not open, so state
                // changes are ignored; note that the collapse clean-up below is skipped too.
                if (!canScroll) {
                    return;
                }

                LogCat.i(TAG, "setBottomSheetCallback onStateChanged:" + newState + " isOpening" + isOpening + " canScroll:" + canScroll + " getScreenRotationState():" + currentVideoPlayerStandard.getScreenRotationState());

                // The first drag or settle of an opening does the setup once, guarded by
                // isOpening: it records the player height that onSlide shrinks from, switches to
                // render mode 1 when the rotation state is 0, shows the dimming background
                // starting at alpha 0 and attaches the right fragment.
                if ((newState == BottomSheetBehavior.STATE_DRAGGING || newState == BottomSheetBehavior.STATE_SETTLING)
                        && !isOpening) {
                    initCurrentVideoHeight();
                    isOpening = true;
                    //最开始打开时，优先显示完整视频
                    if (currentVideoPlayerStandard != null) {
                        if (currentVideoPlayerStandard.getScreenRotationState() == 0) {
                            currentVideoPlayerStandard.setVodRenderMode(1);
                        }
                    }

                    bottomBackground.setAlpha(0);
                    bottomBackground.setVisibility(View.VISIBLE);
                    initBottomFragment(currentDocid);
                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_HIDDEN) {
                    //不管启动是谁启动的，关闭时都一样的
                    if (currentVideoPlayerStandard != null) {
                        if (currentVideoPlayerStandard.getScreenRotationState() == 0) {
                            currentVideoPlayerStandard.setVodRenderMode(0);
                        } else {
                            currentVideoPlayerStandard.setVodRenderMode(1);
                        }
                    }

                    bottomBackground.setVisibility(View.GONE);
                    //关闭时，recyclerView回落至currentPosition的位置
                    linearLayoutManager.scrollToPosition(currentPosition);
                    bottomSheetBehaviorOpenState = 0;
                    isOpening = false;
                } else {
                    LogCat.i(TAG, "setBottomSheetCallback onStateChanged Other State::" + newState + " isOpening" + isOpening);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // Keeps the player above the sheet while it moves; without a current player there
                // is nothing to resize.
                if (!canScroll || currentVideoPlayerStandard == null) {
                    return;
                }
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) currentVideoPlayerStandard.getLayoutParams();
                // Fully closed: the player returns to MATCH_PARENT, and both fragment lists jump
                // to the top for the next open.
                if (slideOffset == 0) {
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    currentVideoPlayerStandard.show();
                    if (tempComm != null) {
                        tempComm.recyclerView.scrollToPosition(0);
                        tempComm.recyclerView.smoothScrollToPosition(0);
                    }

                    if (tempTuiJian != null) {
                        tempTuiJian.recyclerView.scrollToPosition(0);
                        tempTuiJian.recyclerView.smoothScrollToPosition(0);
                    }
                    currentVideoPlayerStandard.requestLayout();
                } else {
                    // Render mode 0 is used only when the sheet is fully open and the rotation
                    // state is 1; every other offset uses mode 1.
                    if (slideOffset == 1f && currentVideoPlayerStandard.getScreenRotationState() == 1) {
                        currentVideoPlayerStandard.setVodRenderMode(0);
                    } else {
                        currentVideoPlayerStandard.setVodRenderMode(1);
                    }

                    // y is the sheet's top edge. Above the player's recorded height, the player is
                    // cut to end at that edge and its controls are hidden; below it, the player
                    // keeps the recorded height. Example: recorded 607, sheet top at 400 gives
                    // height 400.
                    int y = (int) bottomSheet.getY();
                    if (y < currentVideoScreenHeight) {
                        lp.height = y;
                        currentVideoPlayerStandard.hide();
                    } else {
                        lp.height = currentVideoScreenHeight;
                    }

                    //长屏手机的时候直接下滑居中
                    if (Constants.isLongScreen && y > Constants.screenHeight - BOTTOM_HEIGHT) {
                        currentVideoPlayerStandard.show();
                        currentVideoPlayerStandard.requestLayout();
                    }
                    LogCat.i(TAG, "setBottomSheetCallback bottomSheet.getY():" + y + "  slideOffset:" + slideOffset + " lp.height:" + lp.height + " (DensityUtil.getDaoHangHeight(context):" + DensityUtil.getDaoHangHeight(context) + " " + DensityUtil.isNavigationBarExist(VideoPlayActivity.this));
                }
                // Both branches change lp, so it is set back on the player here so the new height
                // takes effect.
                currentVideoPlayerStandard.setLayoutParams(lp);
            }
        });

        initMultiViewSwipeRefreshLayout();
    }

    /**
     * Sets up the pager RecyclerView: one item per screen, snapping to whole pages, and a scroll
     * listener that switches playback and triggers loading more items.
     */
    private void initMultiViewSwipeRefreshLayout() {
        recyclerView = findViewById(R.id.recycler_view);
        normalRecyclerAdapter = new NormalRecyclerAdapter();
        // Returning false while canScroll is off blocks all vertical paging while the player is in
        // its hidden state.
        linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {

            @Override
            public boolean canScrollVertically() {
                if (canScroll) {
                    return super.canScrollVertically();
                } else {
                    return canScroll;
                }
            }
        };
        // Prefetching, a larger view cache, the drawing cache and a fixed size keep neighbouring
        // pages ready; with no item animator, notifyItemChanged does not fade the playing page.
        linearLayoutManager.setInitialPrefetchItemCount(5);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(normalRecyclerAdapter);
        recyclerView.setItemViewCacheSize(15);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);

        // PagerSnapHelper makes each fling settle on exactly one item, so the snapped view is the
        // page to play.
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);

        //处理RecyclerView的滑动事件，通过addOnScrollListener监听滑动
        //        1、newState代表的是当前的一个状态，其中分为三种状态：
        //        SCROLL_STATE_DRAGGING 接触屏幕并且移动
        //        SCROLL_STATE_SETTLING 手指做了抛的动作（手指离开屏幕前，用力的滑了一下）
        //        SCROLL_STATE_IDLE 停止滑动
        //        2、dx代表了水平方向上的增量，dy代表了竖直方向上的增量
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            //表示状态的改变
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //在滑动停止或拖动的状态下，调用snapHelper的findSnapView方法来获取停住View，
                //然后通过linearLayoutManager.getPosition(snapView)来获取当前停住View的position。
                if ((newState == RecyclerView.SCROLL_STATE_IDLE)
                        || (newState == RecyclerView.SCROLL_STATE_DRAGGING)) {
                    //通过SnapHelper的findSnapView()方法，来获取当前停靠的View
                    View snapView = snapHelper.findSnapView(linearLayoutManager);
                    if (snapView == null) {
                        return;
                    }
                    //通过LayoutManager的getPosition方法，来获取当前停靠View的位置
                    int i = linearLayoutManager.getPosition(snapView);
                    // Acts only when the settled page differs from the playing one. The tracking
                    // event is picked by direction, one code for moving to a lower index and
                    // another for a higher one, and it still carries the previous video's id
                    // because startVideo updates currentDocid afterwards.
                    if (currentPosition != i) {
                        RequestParams params = new RequestParams();
                        params.put("vid", currentDocid);
                        TrackingManager.instance().onEvent(VideoPlayActivity.this, currentPosition > i ? "109001" : "109002", params);
                        currentPosition = i;
                        startVideo(snapView);
                    }
                }
                // After each idle scroll the first frames of the next pages are warmed.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    addFirstFrame2Cache(currentPosition, mBean.data);
                }

            }

            //表示滑动中,dx代表了水平方向上的一个增量，dy代表了垂直方向上的一个增量，手指继续滑动。
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Loads ahead once the playing page is within the last three items; for example,
                // with 10 items this happens from index 7 on. onScrolled fires many times per
                // scroll, and isLoadingData inside loadMoreData drops the repeated calls.
                if (isAutoLoadNext == 1 && !StringUtil.isBlank(morDataUrl)
                        && currentPosition >= getContentCount() - 3 && canLoadMore) {
                    loadMoreData(morDataUrl, false);
                }
            }
        });

    }

    @Override
    protected boolean enableSliding() {
        return true;
    }

    /**
     * Opens the reply dialog, sending logged-out users to login first; the dialog and its listener
     * are created once and reused, and the listener checks login again because the session can
     * change while the dialog is open.
     */
    public void reply() {

        if (!getNanduApplication().isLogined()) {
            AppUtils.startLogin(VideoPlayActivity.this, VideoPlayActivity.REQUEST_ACTIVITY_LOGIN_COMMENT, false);
            return;
        }

        if (replyDialog == null) {
            replyDialog = new ReplyDialog();
            replyDialog.setReplyListener(new ReplyDialog.ReplyListener() {
                @Override
                public void onPublished(View v, final DialogFragment fragment, final EditText mEd_talk) {
                    String content = mEd_talk.getText().toString();
                    if (StringUtil.isBlank(content)) {
                        return;
                    }

                    if (!getNanduApplication().isLogined()) {
                        AppUtils.startLogin(VideoPlayActivity.this, VideoPlayActivity.REQUEST_ACTIVITY_LOGIN_COMMENT, false);
                        return;
                    }

                    submit(fragment, content, mEd_talk);
                }
            });
        }

        // Shows the dialog only if it is not already added, visible or being removed, so repeated
        // taps do not add the same fragment twice.
        if (!replyDialog.isAdded() && !replyDialog.isVisible()
                && !replyDialog.isRemoving()) {
            replyDialog.show(getSupportFragmentManager(), "NewsFragment");
        }

    }

    /**
     * Posts a comment on the playing video. Blank text, text over 100 characters, a missing video
     * id or a post already in flight stop it before any request is made. The request goes through
     * an OkHttp callback, which runs off the main thread, so every UI change is sent through
     * runOnUiThread.
     */
    public void submit(final DialogFragment fragment, final String content, final EditText mEd_talk) {

        if (isSubmiting) {
            ToastUtils.showMsg(this, R.string.str_submiting);
            return;
        }

        if (StringUtil.isBlank(content)) {
            ToastUtils.showMsg(this, R.string.str_reply_null);
            return;
        }

        if (content.length() > 100) {
            ToastUtils.showMsg(this, R.string.str_reply_max);
            return;
        }

        if (currentDocid == null) {
            return;
        }

        // Set before the request and cleared in both callbacks; when the activity is already
        // finishing the callbacks return early and leave it set.
        isSubmiting = true;
        RequestParams trackParams = new RequestParams();
        trackParams.put("vid", currentDocid);
        trackParams.put("cCon", content);
        TrackingManager.instance().onEvent(context, "104003", trackParams);

        FormBody.Builder params = new FormBody.Builder();
        params.add("token", getNanduApplication().getUserToken());
        params.add("content", content);
        params.add("docid", currentDocid);
        LogCat.i(TAG, "params:" + params.toString());
        showProgressDialog(R.string.str_submiting);
        NanduClient.post("https://vapi.video.example/app.php?m=Comment&a=addComment", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (isFinishing()) {
                    return;
                }

                isSubmiting = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeProgressDialog();
                        ToastUtils.showMsg(VideoPlayActivity.this, R.string.network_error);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (isFinishing()) {
                    response.close();
                    return;
                }

                isSubmiting = false;
                // The response body is read as UTF-8 on the callback thread, before any UI work.
                String content = new String(response.body().bytes(), "utf-8");
                LogCat.i(TAG, "onResponse:" + content);

                final RespBean simpleRequestStatus = RespBean.getBean(content);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed whatever the server returns, while the text is
                        // cleared only on success, so a failed post leaves the text for the next
                        // try.
                        fragment.dismissAllowingStateLoss();
                        closeProgressDialog();
                        if (simpleRequestStatus != null) {
                            if (simpleRequestStatus.errcode == 0) {
                                mEd_talk.setText("");
                                ToastUtils.showMsg(VideoPlayActivity.this, simpleRequestStatus.errmsg);

                                // This local variable hides the dialog parameter; it is the
                                // sheet's comments fragment, looked up by the tag
                                // initBottomFragment uses, so the new comment shows in the list.
                                CommentsFragment fragment = (CommentsFragment) manager.findFragmentByTag("CommentsFragment");
                                refreshComment(fragment, currentDocid);
                            } else {
                                ToastUtils.showMsg(VideoPlayActivity.this, simpleRequestStatus.errmsg);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Null-safe item count; the adapter and the load-ahead check both rely on it returning 0
     * before any list exists.
     */
    protected int getContentCount() {
        return mBean == null ? 0 : mBean.data == null ? 0 : mBean.data.size();
    }

    private boolean isLoadingData = false;

    /**
     * Fetches the next page from url. isLoadingData keeps requests from overlapping and is cleared
     * in onFailure and onFinish. When isCompare is true, a first result with the same video URL as
     * the current first item is dropped.
     */
    public void loadMoreData(String url, boolean isCompare) {
        if (isLoadingData) {
            return;
        }
        isLoadingData = true;

        RequestParams params = new RequestParams();
        params.put("token", ((NanDuApplication) getApplication()).getUserToken());
        params.put("deviceId", DeviceUtils.getDeviceID(this));
        // Pre-increment, so each call asks for the page after the last one requested.
        params.put("page", ++page);
        LogCat.i(TAG, "loadMoreData:" + url + "&" + params.toString());
        NanduClient.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

                // A response that arrives after the activity started finishing is ignored.
                if (isFinishing()) {
                    return;
                }

                try {
                    String content = new String(bytes, "utf-8");
                    LogCat.i(TAG, "loadMoreData content:" + content);
                    VideoBean bean = VideoBean.getBean(content);

                    // A short or missing page means the list has ended, so automatic loading on
                    // scroll stops.
                    if (bean == null || bean.data == null || bean.data.size() < 5) {
                        isAutoLoadNext = 0;
                    }

                    if (normalRecyclerAdapter != null) {
                        LogCat.i(TAG, "loadMoreData　normalRecyclerAdapter!=null:" + page);
                        if (isCompare && bean.data != null && bean.data.size() > 0 && mBean != null && mBean.data.size() > 0 && mBean.data.get(0).videoUrl.equals(bean.data.get(0).videoUrl)) {
                            LogCat.i(TAG, "loadMoreData　normalRecyclerAdapter!=null 屏蔽第一个");
                            bean.data.remove(0);
                        }

                        // Deduplication and appending happen there; an empty page also turns off
                        // canLoadMore.
                        onDataLoadMoreCompleteSuccess(bean);
                    } else {
                        LogCat.i(TAG, "loadMoreData　normalRecyclerAdapter＝null");
                        mBean = bean;
                        normalRecyclerAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }



            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (isFinishing()) {
                    return;
                }

                isLoadingData = false;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (isFinishing()) {
                    return;
                }

                isLoadingData = false;
            }
        });
    }

    /**
     * Appends a loaded page. An empty page turns off canLoadMore and returns false. Otherwise only
     * the items compareBean keeps are added, and the adapter is told the exact inserted range so
     * existing pages, including the playing one, are not rebound. Example: 12 items plus 5 new
     * ones notifies an insert at 12 with count 5.
     */
    protected boolean onDataLoadMoreCompleteSuccess(ContentBean bean) {

        LogCat.i(TAG, "onDataLoadMoreCompleteSuccess");
        VideoBean dataBean = (VideoBean) bean;
        if (dataBean == null || dataBean.data == null || dataBean.data.size() == 0) {
            canLoadMore = false;
            return false;
        } else {
            List<JZDataSource> list = compareBean(dataBean.data, mBean == null ? null : mBean.data);
            if (list != null && list.size() > 0) {
                int start = mBean.data.size();
                mBean.data.addAll(list);
                normalRecyclerAdapter.notifyItemRangeInserted(start, list.size());
                return true;
            }
        }

        return true;
    }

    /**
     * Picks which loaded items to append: null for an empty page, the whole page unchanged when
     * nothing is loaded yet, and otherwise only items whose flag is "videoCard" and whose videoUrl
     * and docid both differ from every loaded item. Example: loaded [A, B] and new [B,
     * C(videoCard), D(other flag)] gives [C].
     */
    private List<JZDataSource> compareBean(List<JZDataSource> newData, List<JZDataSource> data) {

        if (newData == null || newData.size() == 0) {
            return null;
        }

        if (data == null || data.size() == 0) {
            return newData;
        }

        List<JZDataSource> newList = new ArrayList<>();
        for (int j = 0; j < newData.size(); j++) {

            LogCat.i(TAG, "compareBean A newData:" + newData.get(j).title + " url:" + newData.get(j).videoUrl + " flag:" + newData.get(j).flag);
            if (newData.get(j).flag != null && newData.get(j).flag.equals("videoCard")) {
                boolean has = false;
                for (int i = 0; i < data.size(); i++) {
                    //按url或docid判断是否已存在
                    if (data.get(i).videoUrl.equals(newData.get(j).videoUrl) || data.get(i).docid.equals(newData.get(j).docid)) {
                        has = true;
                        break;
                    }
                }

                if (!has) {
                    newList.add(newData.get(j));
                }
            }

        }
        LogCat.i(TAG, "compareBean A newData:" + newData.size() + " data.size:" + newList.size());
        return newList;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing isPlaying is what makes the next onResume resume the player.
        isPlaying = false;
        LogCat.i(TAG, "onPause docid:" + docid + " behavior.getState():" + behavior.getState());
        // The sheet is closed when leaving, so the activity comes back with the full-size player.
        if (behavior != null && behavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        if (currentVideoPlayerStandard != null) {
            currentVideoPlayerStandard.onPause();
        }
    }

    /**
     * Switches playback to the player on the snapped page. The bottom fragments are reset with the
     * docid that was current before the switch. The old player is reset when the new page has no
     * player or a different URL. The new player is adopted and played only when it has a URL and
     * its play state is not 1; a page with no URL clears the current player and shows an error
     * toast.
     */
    private void startVideo(View snapView) {
        if (snapView == null) {
            return;
        }

        resetBottomFragment(currentDocid);
        SuperPlayerView ndVideoPlayerStandard = snapView.findViewById(R.id.nd_video);
        if (this.currentVideoPlayerStandard != null &&
                (ndVideoPlayerStandard == null || !this.currentVideoPlayerStandard.getCurrentModel().url.equals(ndVideoPlayerStandard.getCurrentModel().url))) {
            this.currentVideoPlayerStandard.resetPlayer();
        }

        if (ndVideoPlayerStandard != null && ndVideoPlayerStandard.getCurrentModel() != null && !StringUtil.isBlank(ndVideoPlayerStandard.getCurrentModel().url)) {

            if (ndVideoPlayerStandard.getPlayState() != 1) {
                currentVideoPlayerStandard = ndVideoPlayerStandard;

                currentDocid = ndVideoPlayerStandard.getCurrentModel().docid;
                if (isLoadDetail) {
                    // Only the newly playing item's details are requested; when they arrive they
                    // replace the row at currentPosition.
                    getVideoDesc(currentDocid, currentPosition);
                }
                bottomSheetBehaviorOpenState = 0;
                ndVideoPlayerStandard.playWithModel();
            } else {
                LogCat.i(TAG, "startVideo ndVideoPlayerStandard!=null ndVideoPlayerStandard.getPlayState():" + ndVideoPlayerStandard.getPlayState());
            }
        } else {
            this.currentVideoPlayerStandard = null;
            ToastUtils.showMsg(this, R.string.tips_video_url_error);
        }

    }

    /**
     * Resumes the current player once per pause cycle and only when it has a non-blank URL; the
     * first start of a page happens in startVideo instead.
     */
    @Override
    public void onResume() {
        LogCat.i(TAG, "onResume:" + docid + " isPlaying:" + isPlaying + " currentPosition:"
                + currentPosition + " mBean.data.get(currentPosition).video:");
        super.onResume();

        if (!isPlaying) {
            if (currentVideoPlayerStandard != null) {
                LogCat.i(TAG, " onResume Video");
                if (currentVideoPlayerStandard != null && currentVideoPlayerStandard.getCurrentModel() != null && !StringUtil.isBlank(currentVideoPlayerStandard.getCurrentModel().url)) {
                    currentVideoPlayerStandard.onResume();
                }
            }

            isPlaying = true;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 分享，评论，
     *
     * @param v
     */

    @Override
    public void onClick(View v) {
        // Every case works on the item at currentPosition, so clicks do nothing until a list
        // exists; source is used by the share case.
        if (mBean != null && mBean.data != null && currentPosition <= mBean.data.size()) {
            JZDataSource source = mBean.data.get(currentPosition);
            switch (v.getId()) {
                // Tapping the dimmed background or the sheet closes an open or moving sheet.
                case R.id.bottomBackground:
                case R.id.bottom_sheet:
                    if (behavior.getState() == BottomSheetBehavior.STATE_DRAGGING
                            || behavior.getState() == BottomSheetBehavior.STATE_SETTLING
                            || behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                        //打开后，点击其他地方也是关闭所有评论数据
                        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                    break;
                // The button bar under the video closes the sheet if it is open and otherwise
                // opens the reply dialog.
                case R.id.bottomLayout:
                    LogCat.i(TAG, "onClick bottomLayout header_line:" + behavior.getState());
                    if (behavior.getState() == BottomSheetBehavior.STATE_DRAGGING
                            || behavior.getState() == BottomSheetBehavior.STATE_SETTLING
                            || behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {

                        //打开后，点击其他地方也是关闭所有评论数据
                        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    } else {
                        reply();
                    }
                    break;
                case R.id.ll_activity_news_pager_reply:
                    reply();
                    break;
                case R.id.ll_comment:
                    //收起时点击则展开评论，否则收起
                    if (behavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                        bottomSheetBehaviorOpenState = 1;
                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    } else {
                        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                    break;
                case R.id.ll_like:
                    //实现红心和点赞功能
                    if (mBean != null && mBean.data != null && currentPosition <= mBean.data.size()) {
                        if (getNanduApplication().isLogined()) {
                            praise(mBean.data.get(currentPosition).docid, v);
                        } else {
                            AppUtils.startLogin(this, 0, false);
                        }
                    }
                    break;
                case R.id.ll_share:
                    // Share text falls back to the item's plain title and summary, and the link
                    // falls back to its page URL with an extra query flag appended when no share
                    // URL is set.
                    String shareTitle = StringUtil.isBlank(source.shareTitle) ? source.title : source.shareTitle;
                    String shareInfo = StringUtil.isBlank(source.shareSummary) ? source.summary : source.shareSummary;
                    String currentUrl = StringUtil.isBlank(source.shareUrl) ? source.url + "&isndappinstalled=0" : source.shareUrl;
                    shareIsVideo(v, shareTitle, shareInfo, currentUrl, source.shareImg, source.docid, StringUtil.isBlank(source.videoDetailUrl) ? source.videoUrl : source.videoDetailUrl, source.shareCardState);
                    break;
                // The top bar's back, danmu and snapshot buttons are passed on to the playing
                // player's controller callback and do nothing when no player is current.
                case R.id.superplayer_iv_back:
                    if (currentVideoPlayerStandard != null && currentVideoPlayerStandard.mControllerCallback != null) {
                        currentVideoPlayerStandard.mControllerCallback.onBackPressed(currentVideoPlayerStandard.mCurrentPlayMode);
                    }
                    break;
                case R.id.superplayer_iv_danmuku:
                    if (currentVideoPlayerStandard != null && currentVideoPlayerStandard.mControllerCallback != null) {
                        currentVideoPlayerStandard.mControllerCallback.onDanmuToggle(true);
                    }
                    break;
                case R.id.superplayer_iv_snapshot:
                    if (currentVideoPlayerStandard != null && currentVideoPlayerStandard.mControllerCallback != null) {
                        currentVideoPlayerStandard.mControllerCallback.onSnapshot();
                    }
                    break;
                case R.id.superplayer_search:
                    // Playback is paused when the play state is 1 or 3 before the search screen
                    // opens on top.
                    if (currentVideoPlayerStandard != null && (currentVideoPlayerStandard.mCurrentPlayState == 1
                            || currentVideoPlayerStandard.mCurrentPlayState == 3)) {
                        currentVideoPlayerStandard.onPause();
                    }
                    AppUtils.startSearchActivity(this, "searchVideo");
                    break;
            }
        }
    }

    /**
     * Toggles the like on docid right away, then reports it to the server. Taps are dropped while
     * one is being handled or within 200ms of the last one. The new state is written to the shared
     * Constants.praiseMaps, which getVideoDesc also fills, and to the view before the request goes
     * out.
     */
    public void praise(String docid, View view) {
        if (view == null || docid == null || isPraiseIng) {
            return;
        }

        if (System.currentTimeMillis() - praiseTime < praiseWaitTime) {
            return;
        }
        praiseTime = System.currentTimeMillis();
        isPraiseIng = true;

        String likeState = Constants.praiseMaps.get(docid);
        RequestParams params = new RequestParams();
        params.put("vid", docid);
        // No entry or "0" counts as not liked, so the tap likes; any other value unlikes. Each
        // direction sends its own tracking event.
        if (likeState == null || likeState.equals("0")) {
            Constants.praiseMaps.put(docid, "1");
            setPraiseData(view, true, 0);
            TrackingManager.instance().onEvent(context, "104001", params);
        } else {
            Constants.praiseMaps.put(docid, "0");
            setPraiseData(view, false, 0);
            TrackingManager.instance().onEvent(context, "104002", params);
        }


        RequestParams requestParams = new RequestParams();
        requestParams.put("docid", docid);
        requestParams.put("token", getNanduApplication().getUserToken());
        requestParams.put("deviceid", DeviceUtils.getDeviceID(this));
        // The guard is cleared as soon as the request is set up, so only the 200ms debounce
        // separates taps that come later.
        isPraiseIng = false;
        LogCat.i(TAG, " praise docid = " + docid);
        NanduClient.post("https://vapi.video.example/app.php?m=Praise&a=setVideoLike", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String content = null;
                try {
                    content = new String(bytes, "utf-8");
                    LogCat.i(TAG, " praise content = " + new String(bytes));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                PraiseBean bean = PraiseBean.getBean(content);
                // Lets the shared filter handle a response about login state; only errcode 0 sends
                // an update event through EventBus.
                RequestFilterClass.filterRespLoginState(VideoPlayActivity.this, bean);
                if (bean != null && bean.errcode == 0) {
                    EventBus.getDefault().post(new SubscribeEvent(SubscribeEvent.FOLLOW_UPDATE_TYPE, docid, 1));
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // likeState is the value from before the toggle, so a failed request writes it
                // back and redraws the view. Example: "1" was set to "0" on tap, and the failure
                // restores "1" and adds the count back.
                boolean wasLiked = likeState != null && !likeState.equals("0");
                Constants.praiseMaps.put(docid, wasLiked ? "1" : "0");
                setPraiseData(view, wasLiked, 0);
            }
        });

    }

    /**
     * Draws the like icon and count. A positive praiseCount, as given from item data, is shown as
     * is; otherwise the count is read from the current text and moved by one. Example: "12" with
     * isAdd shows 13, while a label that is not a number counts as 0 and so shows "1" on add or
     * the plain label on remove.
     */
    private void setPraiseData(View praiseView, boolean isAdd, int praiseCount) {
        TextView videoPraiseCount = praiseView.findViewById(R.id.tv_like);
        if (videoPraiseCount == null) {
            return;
        }

        //带"w"或"亿"的缩写数字无法解析，此时不更新点赞数文字
        boolean isPraiseFormat = true;
        if (praiseCount <= 0) {
            int count = 0;
            try {
                String praise = videoPraiseCount.getText().toString();
                // Counts shortened with "w" or "亿" cannot be parsed back, so their text stays
                // unchanged and only the icon switches.
                if (praise != null && (praise.contains("w") || praise.contains("亿"))) {
                    isPraiseFormat = false;
                } else {
                    isPraiseFormat = true;
                }

                if (isPraiseFormat) {
                    praiseCount = Integer.parseInt(praise);
                }
                count = praiseCount;
            } catch (NumberFormatException e) {
                //非数字文字按0处理
            }

            if (isAdd) {
                praiseCount = count + 1;
            } else {
                praiseCount = count - 1;
            }
        }

        if (isAdd) {
            ((ImageView) praiseView.findViewById(R.id.iv_like)).setImageResource(R.drawable.nv70_like_on);
            if (isPraiseFormat) {
                // Anything at or below zero shows "1" on add; on remove it shows the label string
                // instead of a number.
                videoPraiseCount.setText("" + (praiseCount <= 0 ? "1" : StringUtil.toNumber(praiseCount)));
            }
        } else {
            ((ImageView) praiseView.findViewById(R.id.iv_like)).setImageResource(R.drawable.nv70_like);

            if (isPraiseFormat) {
                videoPraiseCount.setText("" + (praiseCount <= 0 ? getResources().getString(R.string.nv_praise) : StringUtil.toNumber(praiseCount)));
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogCat.i(TAG, "onKeyDown() behavior.getState():" + behavior.getState() + " keyCode:" + keyCode);
        // Keys other than back are only observed: volume keys send a tracking event with the alarm
        // stream volume read before the change, and then the default handling runs.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN: {
                    if (mAudioManager == null) {
                        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    }
                    int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM);
                    String volType = keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ? "down" : "up";
                    RequestParams params = new RequestParams();
                    params.put("vid", currentDocid);
                    params.put("volType", volType);
                    params.put("latVol", streamVolume);
                    TrackingManager.instance().onEvent(context, "105001", params);
                    break;
                }
                default:
                    break;
            }
            return super.onKeyDown(keyCode, event);
        }

        //返回键：先收起底部弹出层，横屏时交给播放器处理，否则退出
        if (behavior != null && (behavior.getState() == BottomSheetBehavior.STATE_DRAGGING
                || behavior.getState() == BottomSheetBehavior.STATE_SETTLING
                || behavior.getState() == BottomSheetBehavior.STATE_EXPANDED)) {
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (currentVideoPlayerStandard != null && currentVideoPlayerStandard.mControllerCallback != null) {
                currentVideoPlayerStandard.mControllerCallback.onBackPressed(4);
            } else {
                setResult(RESULT_OK);
                finishAfterTransition();
            }
        } else {
            setResult(RESULT_OK);
            finishAfterTransition();
        }
        return true;
    }

    @Override
    public void finishAfterTransition() {
        super.finishAfterTransition();
    }

    /**
     * Only moves the pager to the chosen page, clamping -1 to 0; the adapter is already attached
     * in initView, and binding that page starts playback.
     */
    protected void initAdapter() {
        if (mBean.data != null && mBean.data.size() > 0) {
            LogCat.i(TAG, "initAdapter() size:" + mBean.data.size() + " currentPosition:" + currentPosition);
            if (currentPosition < 0) {
                currentPosition = 0;
            }
            linearLayoutManager.scrollToPosition(currentPosition);
        }
    }

    /**
     * Taken during construction, before onCreate; fragments are always looked up by tag through
     * it, so they are found again after being hidden.
     */
    private final FragmentManager manager = getSupportFragmentManager();
    /**
     * Last looked-up or created bottom fragments; onSlide scrolls them to the top and
     * resetBottomFragment clears them when the video changes.
     */
    private DiscoveryMainSubFragment tempTuiJian;
    private CommentsFragment tempComm;

    public BottomSheetBehavior behavior;//底部弹出层的Behavior
    private View bottomSheet;
    private View bottomBackground;

    /**
     * True from the first drag of an opening until the sheet collapses, so the setup in
     * onStateChanged runs once per opening.
     */
    private boolean isOpening = false;
    /**
     * Guards getVideoDesc against overlapping requests; it is cleared in onFinish, onFailure or on
     * a cache hit.
     */
    private boolean isLoading = false;

    @Override
    public void onDestroy() {
        // Decremented first; it counts only activities that got past the early return in onCreate.
        playActivityCount--;

        LogCat.i(TAG, "onDestroy playActivityCount:" + playActivityCount);

        // Drops pending prefetch runnables, deferred startVideo calls and deferred
        // notifyItemChanged calls so none of them run against a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        if (currentVideoPlayerStandard != null) {
            currentVideoPlayerStandard.release();
            // The player is released, and also reset unless its play mode is 3.
            if (currentVideoPlayerStandard.getPlayMode() != 3) {
                currentVideoPlayerStandard.resetPlayer();
            }
        }
        ImageDownloadCache.getInstance().clear();
        super.onDestroy();

        if (activityManager != null) {
            activityManager.popActivity(this);
        }


    }

    /**
     * Shows or hides the comment, like and share buttons from the item's show flags and fills
     * their counts; all visible buttons route their clicks to onClick on this activity.
     */
    private void updateViewHolder(JZDataSource source, ViewHolder_Video_Detail viewHolder) {
        ViewHolder_Video_Detail holder_video = viewHolder;
        //评论的显示隐藏
        if (source.showCommentIco == 0) {
            holder_video.btComment.setVisibility(View.GONE);
        } else {
            holder_video.btComment.setVisibility(View.VISIBLE);
            if (source.commentCount > 0) {
                holder_video.tvComment.setText("" + source.commentCount);
            } else {
                holder_video.tvComment.setText(R.string.str_reply);
            }
            holder_video.btComment.setOnClickListener(this);
        }

        //点赞的显示隐藏
        if (source.showPraiseIco == 0) {
            holder_video.btPraise.setVisibility(View.GONE);
        } else {
            holder_video.btPraise.setVisibility(View.VISIBLE);
            holder_video.btPraise.setOnClickListener(this);
            TextView tvLike = holder_video.btPraise.findViewById(R.id.tv_like);
            // Writing "0" before setPraiseData lets it parse a clean 0; a zero-count item then
            // shows the label, or "1" when the user has liked it.
            if (source.praiseCount <= 0 && tvLike != null) {
                tvLike.setText("0");
            }
            setPraiseData(holder_video.btPraise, source.isPraise == 0 ? false : true, source.praiseCount);
        }

        //分享的显示隐藏
        if (source.showShareIco == 0) {
            holder_video.btShare.setVisibility(View.GONE);
        } else {
            holder_video.btShare.setVisibility(View.VISIBLE);
            if (source.shareCount > 0) {
                holder_video.tvShare.setText(StringUtil.toNumber(source.shareCount));
            } else {
                holder_video.tvShare.setText(R.string.nv_share);
            }
            holder_video.btShare.setOnClickListener(this);
        }
    }

    public int currentVideoScreenHeight;

    /**
     * Called by the bottom fragments to cache what they loaded; anything that is not a HomeBean is
     * cast to CommentsBean.
     */
    public void addData(String docid, Object data) {
        if (data instanceof HomeBean) {
            tuijianMap.put(docid, (HomeBean) data);
        } else {
            commentMap.put(docid, (CommentsBean) data);
        }
    }

    /**
     * Tells both bottom fragments, if they exist, to reset for the given docid; startVideo calls
     * it when the playing video changes.
     */
    private void resetBottomFragment(String docid) {
        if (docid == null) {
            return;
        }

        if (tempComm != null) {
            tempComm.resetData(docid);
        }

        if (tempTuiJian != null) {
            tempTuiJian.resetData(docid);
        }
    }

    /**
     * Shows one of the two sheet fragments for docid and hides the other, all in one transaction.
     * Existing fragments are found by tag and refreshed; missing ones are created, from cached
     * data when there is some. Each new fragment gets a callback that closes the sheet whenever it
     * is open or moving.
     */
    private void initBottomFragment(String docid) {

        // Recomputes the container height first, because the screen layout can have changed since
        // the first measurement.
        initFragmentHeight();

        tempTuiJian = (DiscoveryMainSubFragment) manager.findFragmentByTag("DiscoveryMainFragmentSub");
        tempComm = (CommentsFragment) manager.findFragmentByTag("CommentsFragment");
        FragmentTransaction transaction = manager.beginTransaction();

        //显示时以tuijian为主
        if (bottomSheetBehaviorOpenState == 0) {
            // Cached recommendations let the fragment show at once; without them it is created or
            // refreshed with only the docid and the list endpoint.
            HomeBean bean = tuijianMap.get(docid);
            if (tempComm != null && !tempComm.isHidden()) {
                transaction.hide(tempComm);
            }
            if (tempTuiJian == null) {
                LogCat.i(TAG, "initFragment:重新生成推荐Fragment" + docid + " " + bean);
                if (bean != null) {
                    tempTuiJian = DiscoveryMainSubFragment.newInstance(bean, docid, "https://vapi.video.example/app.php?m=Doc&a=recommendList");
                } else {
                    tempTuiJian = DiscoveryMainSubFragment.newInstance(docid, "https://vapi.video.example/app.php?m=Doc&a=recommendList", null);
                }
                tempTuiJian.setBottomSheetBehaviorCallback(new OnBottomSheetBehaviorCallback() {
                    @Override
                    public void onCloseBottomSheet(MotionEvent event) {
                        if (behavior.getState() == BottomSheetBehavior.STATE_DRAGGING
                                || behavior.getState() == BottomSheetBehavior.STATE_SETTLING
                                || behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                            //打开后，点击其他地方也是关闭所有评论数据
                            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        }
                    }
                });
                transaction.add(R.id.fragment, tempTuiJian, "DiscoveryMainFragmentSub");//需要Tag来区分

            } else {
                LogCat.i(TAG, "initFragment:已有推荐Fragment" + docid);
                if (bean != null) {
                    tempTuiJian.refreshData(null, docid, bean);
                } else {
                    tempTuiJian.refreshData(this, docid, null);
                }
            }

            transaction.show(tempTuiJian);
            transaction.commit();
        }
        //显示评论时以comment为主
        else {
            if (tempTuiJian != null && !tempTuiJian.isHidden()) {
                transaction.hide(tempTuiJian);
            }
            if (tempComm == null) {
                LogCat.i(TAG, "initFragment:重新生成评论Fragment" + docid);
                CommentsBean bean = commentMap.get(docid);
                if (bean != null) {
                    tempComm = CommentsFragment.newInstance(bean, docid, 0);
                } else {
                    tempComm = CommentsFragment.newInstance(docid, 0);
                }
                transaction.add(R.id.fragment, tempComm, "CommentsFragment");
                tempComm.setBottomSheetBehaviorCallback(new OnBottomSheetBehaviorCallback() {
                    @Override
                    public void onCloseBottomSheet(MotionEvent event) {
                        if (behavior.getState() == BottomSheetBehavior.STATE_DRAGGING
                                || behavior.getState() == BottomSheetBehavior.STATE_SETTLING
                                || behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                            //打开后，点击其他地方也是关闭所有评论数据
                            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        }
                    }
                });
            } else {
                LogCat.i(TAG, "initFragment:已有评论Fragment:" + docid);
                // An existing comments fragment is always refreshed by docid, without using the
                // cached comment data.
                tempComm.refreshData(this, docid, null);
            }
            transaction.show(tempComm);
            transaction.commit();

        }
    }

    /**
     * Brings the comments fragment up to date after a comment is posted: an existing one reloads
     * by docid, and a missing one is created, from cached comments when available, and added under
     * the tag initBottomFragment looks for.
     */
    private CommentsFragment refreshComment(CommentsFragment temp, String docid) {
        if (temp == null) {
            LogCat.i(TAG, "initFragment:重新生成评论Fragment" + docid);
            CommentsBean bean = commentMap.get(docid);
            if (bean != null) {
                temp = CommentsFragment.newInstance(bean, docid, 0);
            } else {
                temp = CommentsFragment.newInstance(docid, 0);
            }
            manager.beginTransaction().add(R.id.fragment, temp, "CommentsFragment");
        } else {
            LogCat.i(TAG, "initFragment:已有评论Fragment:" + docid);
            temp.refreshData(this, docid, null);
        }
        return temp;
    }

    /**
     * Loads one video's details. With position -1, or when no list exists yet, the response
     * becomes a new one-item list. Otherwise it replaces row position, but only if that row still
     * has the same docid. Results are cached in detailMap, and a cache hit with position -1
     * rebuilds the list without a request.
     */
    public void getVideoDesc(String docid, final int position) {

        if (isLoading) {
            return;
        }

        isLoading = true;

        if ((detailMap.get(docid) != null)) {
            isLoading = false;
            llLoading.setVisibility(View.GONE);
            LogCat.i(TAG, "getVideoDesc Begin:detailMap.get(id)!=null");
            // A cache hit for a page that is already in the list changes nothing, because that row
            // was already replaced the first time.
            if (position < 0 || mBean == null) {
                LogCat.i(TAG, "----bean.data.showPraiseIco new VideoBean(bean.data):");
                currentPosition = 0;
                mBean = new VideoBean(detailMap.get(docid).data);
                normalRecyclerAdapter.notifyDataSetChanged();
            }
            return;
        }

        RequestParams params = new RequestParams();
        params.put("docid", docid);

        if (getNanduApplication() != null) {
            params.put("token", getNanduApplication().getUserToken());
        } else {
            params.put("token", "");
        }
        LogCat.i(TAG, "getVideoDesc Begin:" + docid + " position:" + position + " Params:https://vapi.video.example/app.php?m=Doc&a=getDetail&" + params.toString());
        NanduClient.post("https://vapi.video.example/app.php?m=Doc&a=getDetail", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

                // A decoding failure leaves content empty, and the parser then decides whether
                // anything usable came back.
                String content = "";
                try {
                    content = new String(bytes, "UTF-8");
                } catch (Exception e) {

                }
                LogCat.i(TAG, "getNewsDesc content:" + content);
                final HomeBeanSingle bean = HomeBeanSingle.getBean(content);

                if (bean == null) {
                    return;
                }

                if (bean.errcode == 0 && bean.data != null && !StringUtil.isBlank(bean.data.docid)) {
                    // Follow and like states go into the app-wide maps, which praise and other
                    // screens read.
                    Constants.followMaps.put(bean.data.uid, bean.data.isFollow + "");
                    Constants.praiseMaps.put(bean.data.docid, bean.data.isPraise + "");
                    detailMap.put(docid, bean);
                    if (position < 0 || mBean == null) {
                        LogCat.i(TAG, "----bean.data.showPraiseIco new VideoBean(bean.data):");
                        currentPosition = 0;
                        mBean = new VideoBean(bean.data);
                        normalRecyclerAdapter.notifyDataSetChanged();
                    } else {
                        if (mBean.data.size() > position) {
                            LogCat.i(TAG, "----bean.data.showPraiseIco UPdate VideoBean( ):" + position);
                            JZDataSource jzDataSource = mBean.data.get(position);

                            //验证
                            if (jzDataSource.docid.equals(bean.data.docid)) {
                                // The first-frame image from the list entry is kept when the
                                // details have none, so the page does not lose its preview.
                                if (StringUtil.isBlank(bean.data.videoFirstFrame)) {
                                    bean.data.videoFirstFrame = jzDataSource.videoFirstFrame;
                                }

                                mBean.data.set(position, VideoBean.turn(bean.data));
                                // notifyItemChanged during a layout pass throws an
                                // IllegalStateException, so in that case it is posted to run
                                // afterwards. The "payload" argument sends the bind to the light
                                // update path, so the playing player is not set up again.
                                if (recyclerView.isComputingLayout()) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            normalRecyclerAdapter.notifyItemChanged(position, "payload");
                                        }
                                    });
                                } else {
                                    normalRecyclerAdapter.notifyItemChanged(position, "payload");
                                }
                            }
                        }
                    }
                } else {
                    // A failed detail response with no list at all leaves nothing to show, so the
                    // activity closes.
                    if (mBean == null) {
                        finishAfterTransition();
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                isLoading = false;
                llLoading.setVisibility(View.GONE);
                if (isFinishing()) {
                    return;
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                isLoading = false;
                if (mBean == null) {
                    finishAfterTransition();
                }

                LogCat.i(TAG, "nd_network_error5");
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        LogCat.i(TAG, "onActivityResult:" + requestCode + "------resultCode:" + resultCode);
        // Returning from a screen opened with this code counts as playback already resumed, so
        // onResume will not resume the player again.
        if (requestCode == VIDEOPLAY_CODE) {
            if (!isPlaying) {
                isPlaying = true;

            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Every finish passes through here so that, when this task was not started from MainActivity,
     * MainActivity is opened before this screen goes away; the transition animation is then turned
     * off.
     */
    @Override
    public void finish() {
        finishOrStartMainActivity();
        overridePendingTransition(0, 0);
        super.finish();
    }

    private void finishOrStartMainActivity() {
        LogCat.i(TAG, "finishOrStartMainActivity");
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the top running task is read; its baseActivity is the root of that task's back
            // stack.
            List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
            if (list != null && list.size() >= 1) {
                String name = list.get(0).baseActivity.getClassName();
                LogCat.i(TAG, "name = " + name + ":" + MainActivity.class.getName());
                if (!MainActivity.class.getName().equals(name)) {
                    LogCat.i(TAG, "New name = " + MainActivity.class.getName());
                    Intent intent = new Intent(context, MainActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_slide_out, R.anim.in_base);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogCat.i("VideoNewsActivity", "finishOrStartMainActivity END");
    }

    @Override
    public void show(ViewHolder_Video_Detail viewHolder, int type) {


        // Type 0 brings the player back from its hidden state: paging and sheet callbacks work
        // again, the overlays, sheet and top bar return and the fullscreen flags are cleared.
        // Other types restore the overlays and top bar and send a tracking event.
        if (type == 0) {
            canScroll = true;
            viewHolder.llRightLayout.setVisibility(View.VISIBLE);
            viewHolder.llButton.setVisibility(View.VISIBLE);
            viewHolder.llProgress.setVisibility(View.VISIBLE);
            bottomSheet.setVisibility(View.VISIBLE);
            mLayoutTop.setVisibility(View.VISIBLE);

            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        } else {//半屏或全屏
            mLayoutTop.setVisibility(View.VISIBLE);
            viewHolder.llButton.setVisibility(View.VISIBLE);


            viewHolder.llRightLayout.setVisibility(View.VISIBLE);
            viewHolder.llProgress.setVisibility(View.VISIBLE);

            RequestParams params = new RequestParams();
            params.put("vid", currentDocid);
            TrackingManager.instance().onEvent(this, "110001", params);
        }


    }

    @Override
    public boolean isFullScreen() {

        // Long screens are laid out below the status bar while other screens run fullscreen, so
        // this is always the opposite of haveStausBar.
        return !Constants.isLongScreen;
    }

    @Override
    public boolean haveStausBar() {
        return Constants.isLongScreen;
    }

    /**
     * type = 0 为小屏播放器隐藏，其他为全屏播放器隐藏
     */
    @Override
    public void hide(ViewHolder_Video_Detail viewHolder, int type) {
        // Type 0 hides the overlays and the sheet, blocks paging and sets the window fullscreen,
        // while the top bar stays visible. Other types also hide the top bar and send a tracking
        // event.
        if (type == 0) {//隐藏
            canScroll = false;
            viewHolder.llRightLayout.setVisibility(View.GONE);
            viewHolder.llButton.setVisibility(View.GONE);
            viewHolder.llProgress.setVisibility(View.GONE);
            bottomSheet.setVisibility(View.GONE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        } else {//半屏 或全屏
            mLayoutTop.setVisibility(View.GONE);
            viewHolder.llRightLayout.setVisibility(View.GONE);
            viewHolder.llButton.setVisibility(View.GONE);
            viewHolder.llProgress.setVisibility(View.GONE);

            RequestParams params = new RequestParams();
            params.put("vid", currentDocid);
            TrackingManager.instance().onEvent(this, "110002", params);
        }
    }

    /**
     * 分享视频
     *
     * @param v
     * @param shareTitle
     * @param shareInfo
     * @param currentUrl
     * @param imgUrl
     */
    public void shareIsVideo(View v, String shareTitle, String shareInfo, String currentUrl, String imgUrl, String docid, String videoUrl, int videoShareType) {
        LogCat.i(TAG, "shareTitle=" + shareTitle + "  ,shareInfo=" + shareInfo + "  ,currentUrl=" + currentUrl
                + "  ,shareicon=" + imgUrl + "  ,docid=" + docid);
        UMUtils umUtils = new UMUtils(VideoPlayActivity.this);
        umUtils.setNormalInfo(shareInfo, shareTitle, currentUrl, videoUrl);

        if (videoShareType == 1) {
            umUtils.isShowCode(true, true);
        }

        umUtils.share(v, imgUrl, null, docid, true, false, false, "DOC");
    }

    /**
     * Called once at the start of each opening, so onSlide never grows the player past the height
     * it had before the sheet moved.
     */
    private void initCurrentVideoHeight() {
        this.currentVideoScreenHeight = currentVideoPlayerStandard.getHeight();
        LogCat.i(TAG, "setBottomSheetCallback initCurrentVideoHeight currentVideoScreenHeight=" + currentVideoScreenHeight
                + "  ,DensityUtil.dip2px(44.5f)=" + BOTTOM_HEIGHT + " screenHeight:" + Constants.screenHeight);
    }

    private VideoPlayActivityManager activityManager;
    public RelativeLayout mLayoutTop;

    /**
     * Lets a bottom fragment ask the activity to close the sheet, for example on a tap inside the
     * fragment.
     */
    public interface OnBottomSheetBehaviorCallback {
        void onCloseBottomSheet(MotionEvent ev);
    }

    /**
     * Adapter with one view type: each row is a full-screen page holding its own player, buttons
     * and blurred background, and its data comes straight from mBean.data.
     */
    private class NormalRecyclerAdapter extends BaseRecyclerAdapter<ViewHolder_Base> {

        public NormalRecyclerAdapter() {

        }

        @Override
        public void onViewRecycled(ViewHolder_Base holder) {
            super.onViewRecycled(holder);
        }

        @Override
        public ViewHolder_Video_Detail onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(VideoPlayActivity.this).inflate(R.layout.item_video_detail_new, parent, false);
            return new ViewHolder_Video_Detail(VideoPlayActivity.this, v, true);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder_Base holder, int position, @NonNull List<Object> payloads) {
            // Any bind clears the recorded player height; the next sheet opening records it again.
            currentVideoScreenHeight = 0;
            // Empty payloads mean a full bind. A payload, sent by getVideoDesc, only gives the
            // player the new model and redraws the buttons, so playback continues.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                JZDataSource source = mBean.data.get(position);
                ViewHolder_Video_Detail videoHolder = (ViewHolder_Video_Detail) holder;
                videoHolder.videoPlayerStandard.updateInterface(SuperPlayerModel.getModel(source));
                updateViewHolder(source, videoHolder);
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder_Base holder, final int position) {
            if (mBean == null || mBean.data == null) {
                return;
            }

            final JZDataSource listEntity = mBean.data.get(position);

            final ViewHolder_Video_Detail viewHolder = (ViewHolder_Video_Detail) holder;

            //控制全屏小屏的显示
            viewHolder.videoPlayerStandard.setLndCallback(VideoPlayActivity.this, viewHolder);
            //修改seekbar的地方
            viewHolder.videoPlayerStandard.setProgressBar(viewHolder.seekBar);
            viewHolder.videoPlayerStandard.setWithModel(VideoPlayActivity.this, SuperPlayerModel.getModel(listEntity));


            //设置点赞的数据
            viewHolder.videoPlayerStandard.setPraiseView(viewHolder.btPraise);

            updateViewHolder(listEntity, viewHolder);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.videoPlayerStandard.getLayoutParams();
            //如果是长屏幕
            if (Constants.isLongScreen) {
                //如果是竖屏视频的话
                if (listEntity.isVertical == 1) {
                    lp.addRule(RelativeLayout.ABOVE, viewHolder.llButton.getId());
                } else {
                    lp.removeRule(RelativeLayout.ABOVE);
                }
                viewHolder.llButton.setBackgroundResource(R.color.default_activity_background);
            } else {
                lp.removeRule(RelativeLayout.ABOVE);
                viewHolder.llButton.setBackground(null);
            }
            viewHolder.llButton.setOnClickListener(VideoPlayActivity.this);
            viewHolder.videoPlayerStandard.setLayoutParams(lp);
            // The black placeholder comes first, so a recycled row never shows the previous item's
            // blur while the new image loads.
            viewHolder.ivBackground.setImageResource(R.drawable.drawable_black);
            if (!StringUtil.isBlank(listEntity.titleImg)) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.with(VideoPlayActivity.this.context).asBitmap().load(listEntity.titleImg)
                                .apply(GlideReques.videoDetailholderOption)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        Bitmap bitmap = null;
                                        try {
                                            // The cover image is blurred with radius 25 at scale
                                            // 0.2 and set only if the holder still shows the same
                                            // position; a holder recycled for another item in the
                                            // meantime keeps its own background.
                                            bitmap = BitmapUtil.doBlur(VideoPlayActivity.this, resource, 25, 0.2f);
                                            if (bitmap != null && viewHolder.getAdapterPosition() == position) {
                                                viewHolder.ivBackground.setImageBitmap(bitmap);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }
                });

            }

            // The first video starts here, because the snap listener only fires after a scroll. It
            // is posted so that startVideo runs after binding and layout, and only while no player
            // is current.
            if (position == currentPosition && currentVideoPlayerStandard == null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        startVideo(viewHolder.itemView);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return VideoPlayActivity.this.getContentCount();
        }
    }
}
