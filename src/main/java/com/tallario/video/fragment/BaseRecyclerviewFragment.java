/*
 * An abstract base fragment for vertical feed lists. It shows cached data from local storage
 * first, then refreshes page zero from the network and appends further pages through the pull-up
 * footer, leaving the URLs, request parameters, parsing and row views to subclasses. After an idle
 * scroll, it picks a video row and auto-plays it in that row's player, keeping the playing view in
 * `itemView` and its position in `LastPlayingPosition`. The refresh path is guarded by `isLoading`
 * and the load-more path by `isLoadMoreData`. Delayed work goes through `mHandler`, whose pending
 * messages are cleared in `onDestroyView`. It also sends follow and unfollow requests and
 * broadcasts the result through EventBus.
 */
package com.tallario.video.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.tallario.video.R;
import com.tallario.video.activity.NanDuApplication;
import com.tallario.video.adapter.BaseRecyclerAdapter;
import com.tallario.video.bean.ContentBean;
import com.tallario.video.bean.HomeBean;
import com.tallario.video.bean.HomeItem;
import com.tallario.video.bean.RespBean;
import com.tallario.video.constant.Constants;
import com.tallario.video.event.SubscribeEvent;
import com.tallario.video.holder.ViewHolder_Base;
import com.tallario.video.tracking.TrackingManager;
import com.tallario.video.tracking.aspect.TrackPoint;
import com.tallario.video.utils.AppUtils;
import com.tallario.video.utils.DensityUtil;
import com.tallario.video.utils.IOUtil;
import com.tallario.video.utils.LogCat;
import com.tallario.video.utils.NanduClient;
import com.tallario.video.utils.NetWorkUtils;
import com.tallario.video.utils.RequestFilterClass;
import com.tallario.video.utils.StringUtil;
import com.tallario.video.utils.ToastUtils;
import com.tallario.video.widget.RecycleViewDivider;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.tencent.liteav.demo.play.SuperPlayerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * 基类VideoFragemnt
 */
public abstract class BaseRecyclerviewFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, OnLoadMoreListener, OnRefreshListener {

    /**
     * Divider thickness in dp; initView converts it to pixels with DensityUtil.dip2px before
     * building the divider.
     */
    public static final float DEFAULT_INTERVAL_LINE_HEIGHT = 0.5f;

    /**
     * View types the adapter returns for the header and footer rows. A subclass type equal to one
     * of these would be treated as a header or footer, and its row would never be bound.
     */
    public static final int TYPE_HEADER = 201705;
    public static final int TYPE_FOOTER = 201706;
    public static final int TYPE_NORMAL = 201707;

    /**
     * IsPlaying becomes true when auto-play starts a card. LastPlayingPosition is that card's
     * adapter position, with -1 meaning no card is playing; the scroll listener uses it to stop a
     * player that has left the screen.
     */
    protected boolean IsPlaying = false;
    protected int LastPlayingPosition = -1;

    /**
     * firstView holds the adapter position the idle-scroll logic picked as the video candidate.
     * TopCount is reset to 0 by initFirst.
     */
    protected int firstView = 0;
    protected int TopCount = 0;

    /**
     * Returned by the adapter's getItemViewType when the subclass throws; both bind methods skip
     * rows of this type.
     */
    protected final int Type_UNKNOW = -9;
    /**
     * High-water mark of the last visible position, updated in onScrolled; it only ever grows.
     */
    protected int lastVisiblePosition = -1;
    public RecyclerView recyclerView;
    protected NormalRecyclerAdapter normalRecyclerAdapter;
    protected LinearLayoutManager linearLayoutManager;
    /**
     * The player view currently tracked for playback. Auto-play sets it, as does startActivity
     * when a detail click comes from a SuperPlayerView. Pause, reset and restore all act on this
     * view.
     */
    public SuperPlayerView itemView;
    public SmartRefreshLayout swipeRefreshView;
    public RecycleViewDivider dividerDanLie;
    protected TextView mTv_update;
    protected View vLoading;
    protected TextView tv_error_msg;
    protected ImageView iv_error;
    protected View srl_error, srl_null;

    /**
     * Number of the last page that was merged. A load-more request asks for page + 1, and
     * onDataLoadMoreComplete advances this only when the response is still that next page.
     */
    protected int page = 0;
    protected final int pageItemCount = 20;

    protected View.OnClickListener clickListener;
    /**
     * isLoading guards the refresh path and isLoadMoreData guards the load-more path; each stops a
     * second request of its kind while one is in flight. onNetWorkError clears both.
     */
    protected boolean isLoading = false;
    protected boolean isLoadMoreData = false;

    /**
     * Data currently shown. Whether it is null decides if a failure shows the full-screen error
     * view or only a toast.
     */
    protected ContentBean mContentBean = null;
    /**
     * Makes the first autoLoadData call go to the network even when isRefresh is false; it is
     * cleared after that call.
     */
    public boolean isFirstEntry = true;
    /**
     * Delay in milliseconds between a tap on the error view and the retry request.
     */
    private final int delayTime = 200;

    protected String TAG = "BaseRecyclerviewFragment";
    protected boolean isStopVideo = false;
    protected boolean currentNetworkData = false; // 是否是来自网络数据

    /**
     * Backing flag for canRefresh. setEnableRefresh also pushes it to the refresh layout when that
     * already exists.
     */
    private boolean isEnableRefresh = true; // 是否允许刷新

    /**
     * The order of steps matters: bindViews must fill recyclerView and swipeRefreshView before the
     * adapter setup uses them. The divider must exist before hasInterval adds it. The local cache
     * is read last because onRefreshComplete notifies the adapter.
     */
    @Override
    protected void initView(View parentView) {
        LogCat.i(TAG, "initView :" + mName);
        super.initView(parentView);
        bindViews(parentView);
        // The divider is built only once. Its color comes from the theme attribute
        // defaultBackground, falling back to 0 when the theme does not set it, and the TypedArray
        // is recycled straight after the read.
        if (dividerDanLie == null) {
            int[] attrs = new int[]{R.attr.defaultBackground};
            TypedArray a = context.obtainStyledAttributes(attrs);
            dividerDanLie = new RecycleViewDivider(
                    getNanduApplication(),
                    LinearLayoutManager.HORIZONTAL,
                    DensityUtil.dip2px(context.getApplicationContext(),
                            DEFAULT_INTERVAL_LINE_HEIGHT), a.getColor(0, 0));
            a.recycle();
        }
        initMultiViewSwipeRefreshLayout();
        initSwipeRefreshLayout4Failure();
        try2loadDataFromLocal();
    }


    /**
     * 初始化视图
     */
    private void bindViews(View parentView) {
        // Each lookup can return null when the layout lacks that view. An exception anywhere in
        // this block skips the remaining lookups and the click listener, so those fields stay
        // null.
        try {
            vLoading = parentView.findViewById(R.id.ll_loading);
            if (vLoading != null) {//不能刷新时隐藏加载视图
                if (canRefresh()) {
                    vLoading.setVisibility(View.VISIBLE);
                } else {
                    vLoading.setVisibility(View.GONE);
                }
            }
            mTv_update = parentView.findViewById(R.id.tv_update);
            // With refresh disabled, no refresh listener is attached and the pull header is turned
            // off. The load-more listener is attached either way, and the content stays in place
            // while the header is pulled.
            SmartRefreshLayout refreshLayout = parentView.findViewById(R.id.refreshLayout);
            if (refreshLayout != null) {
                swipeRefreshView = refreshLayout;
                if (canRefresh()) {
                    swipeRefreshView.setOnRefreshListener(this);
                } else {
                    swipeRefreshView.setEnableRefresh(false);
                }
                swipeRefreshView.setOnLoadMoreListener(this);
                swipeRefreshView.setEnableHeaderTranslationContent(false);
            }
            
            srl_error = parentView.findViewById(R.id.ll_error);
            srl_null = parentView.findViewById(R.id.ll_null);
            iv_error = parentView.findViewById(R.id.iv_error);
            tv_error_msg = parentView.findViewById(R.id.tv_error);
            recyclerView = parentView.findViewById(R.id.recycler_view);

            // For a nested fragment, the error and empty views are lifted by subFragmentTop / 2.5.
            // A top larger than the screen is first clamped to half the screen: with a 1920 px
            // screen and a top of 2000, it becomes 960, and the bottom margin becomes 384.
            if (isSubRefresh) {
                if (subFragmentTop > Constants.screenHeight) {
                    subFragmentTop = Constants.screenHeight / 2;
                }

                LogCat.i(TAG, "=========onClick.onClick=========" + "srl_error.getTop():" + subFragmentTop + " Y:" + parentView.getY() + " " + Constants.screenHeight);
                if (srl_error != null) {
                    // Casts to FrameLayout.LayoutParams, so these views must sit directly inside a
                    // FrameLayout.
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) srl_error.getLayoutParams();
                    params.bottomMargin = (int) (subFragmentTop / 2.5);
                    srl_error.setLayoutParams(params);
                }
                if (srl_null != null) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) srl_null.getLayoutParams();
                    params.bottomMargin = (int) (subFragmentTop / 2.5);
                    srl_null.setLayoutParams(params);
                }
            }

            if (srl_error != null) {
                srl_error.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogCat.i(TAG, "=========onClick.onClick=========");
                        // Clears isLoading first so that the retry's own guard lets the request
                        // through.
                        isLoading = false;
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try2LoadDataFromInternetWhenNetworkFailure();
                            }
                        }, delayTime);
                    }
                });
            }

            // A shared click handler that reads the row's HomeItem from the view tag. A click on a
            // view with no tag does nothing.
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final HomeItem homeItem = (HomeItem) v.getTag();
                    if (homeItem == null) {
                        return;
                    }

                    switch (v.getId()) {
                        // For the two halves of a double card, it builds a flat related list from
                        // every feed item whose flag is coupleVideoCard and whose
                        // seguserEntityList is set, then opens the video screen. Since the default
                        // getHomeBean returns null, the list stays null unless a subclass
                        // overrides it.
                        case R.id.rl_one://双推
                        case R.id.rl_two:
                            HomeBean bean = null;
                            HomeBean tempHomeBean = getHomeBean();
                            if (tempHomeBean != null && tempHomeBean.data != null) {
                                List<HomeItem> datas = (List<HomeItem>) tempHomeBean.data;
                                HomeItem homeItem2;
                                bean = new HomeBean();
                                bean.data = new ArrayList<HomeItem>();
                                for (int i = 0; i < datas.size(); i++) {
                                    homeItem2 = datas.get(i);
                                    if (homeItem2.seguserEntityList != null && homeItem2.flag.equals("coupleVideoCard")) {
                                        for (int j = 0; j < homeItem2.seguserEntityList.size(); j++) {
                                            bean.data.add(homeItem2.seguserEntityList.get(j));
                                        }
                                    }
                                }
                            }
                            AppUtils.startVideoActivity(getActivity(),
                                    homeItem, v, bean, mApi, mEname);
                            break;
                        case R.id.ll_head_top:
                            AppUtils.startAuthorZoneActivity(
                                    getActivity(), homeItem.uid, homeItem.userName);
                            break;
                        case R.id.tv_follow:
                            // A followMaps entry for the uid overrides homeItem.isFollow. With no
                            // entry and isFollow 1, status becomes "1"; an entry of "0" gives "0".
                            // Because status is the current state, follow() sends the opposite
                            // action: "1" leads to an unsubscribe request.
                            String status = Constants.followMaps.get(homeItem.uid);
                            if ((homeItem.isFollow != 1 || status != null) && (status == null || !status.equals("1"))) {
                                status = "0";
                            } else {
                                status = "1";
                            }
                            follow(Integer.parseInt(status), homeItem.uid, (TextView) v);
                            break;
                        // Any other clicked id opens through the generic router, with no related
                        // list.
                        default:
                            startActivity(homeItem, v, null);
                            break;
                    }

                }
            };
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 初始化信息流界面adapter及滚动监听
     */
    private void initMultiViewSwipeRefreshLayout() {
        try {
            // Creates the adapter, divider, layout manager and scroll listener. Removing the
            // divider before adding it keeps it from being added twice if this runs again.
            normalRecyclerAdapter = new NormalRecyclerAdapter();
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            if (hasInterval()) {
                recyclerView.removeItemDecoration(dividerDanLie);
                recyclerView.addItemDecoration(dividerDanLie);
            }
            if (canPullToRefresh() && swipeRefreshView != null) {
                swipeRefreshView.setEnabled(true);
                swipeRefreshView.setEnableLoadMore(true);
            }
            linearLayoutManager = new LinearLayoutManager(context
                    .getApplicationContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(normalRecyclerAdapter);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    // Auto-play setting: 0 turns auto-play off, 1 allows it only on Wi-Fi, and any
                    // other value allows it on any network.
                    if (Constants.AUTO_WIFI_PLAY == 0) {   //不允许自动播

                        return;
                    } else if (Constants.AUTO_WIFI_PLAY == 1) {   //wifi条件是否满足
                        if (!NetWorkUtils.isWifiConnected(getContext())) {
                            return;
                        }
                    }

                    int count = normalRecyclerAdapter.getItemCount();
                    if (count == 0) {
                        LogCat.i(TAG, "onScrollStateChanged count==0");
                        return;
                    }

                    int firstComplete = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                    int firstVisible = linearLayoutManager.findFirstVisibleItemPosition();
                    int lastComplete = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                    int lastVisible = linearLayoutManager.findLastVisibleItemPosition();
                    // This runs for every scroll state: once the playing position leaves the
                    // visible range while its player reports state 1, that player is reset and
                    // forgotten.
                    if (LastPlayingPosition >= 0 && (LastPlayingPosition < firstVisible || LastPlayingPosition > lastVisible) && itemView != null && itemView.getPlayState() == 1) {
                        LastPlayingPosition = -1;
                        itemView.resetPlayer();
                        LogCat.i(TAG, "onScrollStateChanged resetPlayer:" + firstView + " itemView.title:" + itemView.getCurrentModel().title);
                        itemView = null;
                    }

                    // A new candidate is chosen only once scrolling has come to rest.
                    if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                        return;
                    }


                    // The candidate is the first fully visible row if it is a video row, otherwise
                    // the last fully visible row. If no row is fully visible, it is the last
                    // visible row when a card played before, or the first visible row when none
                    // did. Example: rows 3 to 6 are visible and 4 to 5 fully visible; if 4 is not
                    // a video row but 5 is, firstView becomes 5.
                    boolean isPass = false;

                    // 30005 为视频条目类型
                    if (firstComplete >= 0 && firstComplete < count) {
                        int type = normalRecyclerAdapter.getItemViewType(firstComplete);
                        if (type == 30005) {
                            firstView = firstComplete;
                            isPass = true;
                        } else if (lastComplete >= 0 && lastComplete < count) {
                            type = normalRecyclerAdapter.getItemViewType(lastComplete);
                            if (type == 30005) {
                                firstView = lastComplete;
                                isPass = true;
                            }
                        }
                    } else {
                        if (LastPlayingPosition >= 0 && firstComplete == -1 && lastVisible > 0 && lastVisible < count) {
                            int type = normalRecyclerAdapter.getItemViewType(lastVisible);
                            if (type == 30005) {
                                firstView = lastVisible;
                                isPass = true;
                            }
                        } else if (LastPlayingPosition < 0 && firstVisible >= 0 && firstVisible < count) {
                            int type = normalRecyclerAdapter.getItemViewType(firstVisible);
                            if (type == 30005) {
                                firstView = firstVisible;
                                isPass = true;
                            }
                        }
                    }


                    if (!isPass) {
                        return;
                    }

                    // Looks up the player widget inside the chosen row by its fixed id.
                    SuperPlayerView firstVideoView = (SuperPlayerView) linearLayoutManager.findViewByPosition(firstView).findViewById(R.id.custom_videoplayer_standard);

                    // When a different player was tracked, it logs a tracking event for that
                    // player's video, then resets it before switching.
                    if (itemView != null && firstVideoView != null && itemView != firstVideoView) {
                        LogCat.i(TAG, "onScrollStateChanged isPass resetPlayer:" + firstView + " itemView.title:" + itemView.getCurrentModel().title);

                        RequestParams paramsVideo = new RequestParams();
                        paramsVideo.put("vid", itemView.getCurrentModel().docid);
                        paramsVideo.put("clickLoc", mEname);
                        paramsVideo.put("clickFlag", "videoCard");
                        TrackingManager.instance().onEvent(getContext(), "106002", paramsVideo);

                        itemView.resetPlayer();
                        itemView = null;
                    }

                    // Starts playback only when the row's player is new, or is not in state 1, and
                    // reports that it allows auto-play. It records the position and logs a start
                    // event with the video's docid.
                    if (firstVideoView != null && (itemView != firstVideoView || firstVideoView.getPlayState() != 1) && firstVideoView.isAutoPlay()) {                                                   //播放
                        itemView = firstVideoView;
                        LastPlayingPosition = firstView;
                        IsPlaying = true;
                        LogCat.i(TAG, "onScrollStateChanged isPass playWithModel:" + firstView + " itemView.title:" + itemView.getCurrentModel().title);
                        itemView.playWithModel();

                        RequestParams paramsVideo = new RequestParams();
                        paramsVideo.put("vid", itemView.getCurrentModel().docid);
                        paramsVideo.put("clickLoc", mEname);
                        paramsVideo.put("clickFlag", "videoCard");

                        TrackingManager.instance().onEvent(getContext(), "106001", paramsVideo);
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Tracks the deepest row reached; scrolling to row 12 and back to row 5 leaves
                    // lastVisiblePosition at 12.
                    if (linearLayoutManager == null) {
                        return;
                    }
                    //最后一个可见的item的位置
                    int lastVisibleItem = linearLayoutManager
                            .findLastVisibleItemPosition();

                    if (lastVisiblePosition < lastVisibleItem) {
                        lastVisiblePosition = lastVisibleItem;
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // The load runs after a 50 ms delay on mHandler, so onDestroyView can cancel it if the
        // view is torn down first.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean isOpening = refreshLayout.getState().isOpening;
                loadMoreInternetData();
            }
        }, 50);
    }

    /**
     * 重置视频
     */
    public void onResetVideo() {
        LogCat.i(TAG, mName + " onResetVideo:" + LastPlayingPosition + " getUserVisibleHint:" + getUserVisibleHint());

        // isStopVideo is cleared again when a player existed and was reset, so it stays true only
        // when nothing was tracked.
        isStopVideo = true;
        if (itemView != null) {
            LogCat.i(TAG, mName + " onResetVideo startVideo");
            itemView.resetPlayer();
            isStopVideo = false;
        }
    }

    public void onRestore() {
        // The page-open tracking call runs every time, before the auto-play checks. Only resuming
        // the tracked player depends on those checks.
        TrackPoint.onPageOpen(this.getClass().getName(), mEname);
        LogCat.i(TAG, mName + " onRestore:" + LastPlayingPosition + " getUserVisibleHint:" + getUserVisibleHint() + " mEname:" + mEname);
        if (Constants.AUTO_WIFI_PLAY == 0) {   //不允许自动播
            return;
        } else if (Constants.AUTO_WIFI_PLAY == 1) {   //wifi条件是否满足
            if (!NetWorkUtils.isWifiConnected(NanDuApplication.application)) {
                return;
            }
        }

        isStopVideo = false;
        if (itemView != null) {
            LogCat.i(TAG, mName + "onRestore setWithModel:" + firstView + " itemView.title:" + itemView.getCurrentModel().title);
            itemView.playWithModel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogCat.i(TAG, mName + " onResume:" + LastPlayingPosition + " getUserVisibleHint:" + getUserVisibleHint());
        // Resumes the tracked player only under the same auto-play network rules the scroll
        // listener uses.
        if (Constants.AUTO_WIFI_PLAY == 0) {   //不允许自动播
            return;
        } else if (Constants.AUTO_WIFI_PLAY == 1) {   //wifi条件是否满足
            if (!NetWorkUtils.isWifiConnected(getContext())) {
                return;
            }
        }
        if (itemView != null) {
            itemView.onResume();
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        LogCat.i(TAG, "========onRefresh======" + "" + getRefreshUrl() + "===" + TAG);
        // The refresh header is closed at once and the no-more-data state is reset, so load-more
        // works again on the new first page. The load runs 8 ms later. try2LoadDataFromInternet
        // also calls this directly.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                LogCat.i(TAG, "" + getRefreshUrl() + " onRefresh ");
                if (swipeRefreshView != null) {
                    swipeRefreshView.finishRefresh();
                    swipeRefreshView.resetNoMoreData();
                }
                loadInternetData();
            }
        }, 8);

    }

    @Override
    public void autoLoadData() {
        LogCat.i(TAG, "autoLoadData isFirstEntry:" + isFirstEntry + " isRefresh:" + isRefresh);
        // 是否从网络请求
        if (isRefresh || isFirstEntry) {//数据请求为true的时候
            page = 0;
            initFirst();
            if (needAutoLoadData()) {
                try2LoadDataFromInternet();
            } else {
                LogCat.i(TAG, "needAutoLoadData=false");
                if (vLoading != null) {
                    vLoading.setVisibility(View.GONE);
                }
            }
            isFirstEntry = false;
        } else {
            if (vLoading != null) {
                vLoading.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Forwards to onViewItemClick, which does nothing by default.
        onViewItemClick(parent, view, position, id);
    }

    /*
     * 内部接口
     *
     * */

    protected boolean setRefreshAnimation(){
            return true;
    }


    /**
     * Returns null by default, which leaves the double-card branch in the click handler without a
     * related list.
     */
    public HomeBean getHomeBean() {
        return null;
    }

    /**
     * 从网络刚进入时，刷新的url
     *
     * @return
     */
    protected abstract String getRefreshUrl();

    /**
     * 从网络刚进入时，刷新的url请求参数
     *
     * @return
     */
    protected abstract FormBody.Builder getRefreshParams(FormBody.Builder param);

    /**
     * 加载更多时的url请求
     *
     * @return
     */
    protected String getLoadMoreUrl() {
        // Load-more reuses the refresh URL by default. A null URL ends paging as "no more data"; a
        // blank one does not.
        return getRefreshUrl();
    }

    /**
     * 加载更多时的url请求参数
     * @param param
     * @return
     */
    protected abstract FormBody.Builder getLoadMoreParams(FormBody.Builder param);



    /**
     * 是否有条目分割线
     */
    protected boolean hasInterval() {
        return true;
    }

    /**
     * 是否允许下拉刷新
     *
     * @return
     */
    protected boolean canPullToRefresh() {
        return true;
    }



    /**
     * 是否允许刷新
     *
     * @return
     */

    protected boolean canRefresh() {
        return isEnableRefresh;
    }

    /**
     * Safe to call before the views exist: the flag is stored, and bindViews applies it later
     * through canRefresh.
     */
    public void setEnableRefresh(boolean _isEnableRefresh) {
        this.isEnableRefresh = _isEnableRefresh;
        if (swipeRefreshView != null)
            swipeRefreshView.setEnableRefresh(_isEnableRefresh);
    }

    /**
     * Needs the adapter, so it is valid only after initView. Setting the header shifts every
     * content row down by one adapter position.
     */
    protected void addHeader(View view) {
        normalRecyclerAdapter.setHeaderView(view);
    }

    /**
     * 是否允许上拉加载更多
     *
     * @return
     */
    protected boolean canLoadMore() {
        return false;
    }
    /**
     * 加载更多的视图是否可见
     *
     * @return
     */
    protected abstract boolean loadMoreContainViewEnable();

    /**
     * 请求类型
     */
    protected int getRequestType() {
        return 21;
    }

    /**
     * 处理网络请求返回的数据，返回对应的对象
     *
     * @param bytes
     * @return
     */
    protected abstract ContentBean getRefreshBean(byte[] bytes);

    /**
     * 数据加载成功更新UI界面,更新UI,刷新结束调用该方法
     *
     * @param contentBean
     * @param isNetwork   是否是同过网络获取数据
     */

    protected void onRefreshComplete(ContentBean contentBean, boolean isNetwork) {

        // Hides the error and empty views, then enables load-more only when the bean is non-null
        // and the subclass agrees.
        LogCat.i(TAG, getRefreshUrl() + "=============== onRefreshComplete:" + isNetwork);

        if (srl_error != null) {
            srl_error.setVisibility(View.GONE);
        }
        if (srl_null != null) {
            srl_null.setVisibility(View.GONE);
        }
        setLoadMoreContainEnable(contentBean != null ? loadMoreContainViewEnable() : false);
        // Swaps the data and redraws under the same lock onDataLoadMoreComplete takes, so a page
        // merge and a full replace do not interleave.
        synchronized (this) {
            mContentBean = contentBean;
            notifyDataSetChanged();
        }
        // Only network results are checked. isShowReload shows the failure state and returns
        // before caching; isShowNull shows the empty state and still caches.
        if (isNetwork) {
            try {
                if (isShowReload()) {
                    onRefreshFailure();
                    return;
                } else if (isShowNull()) {
                    onRefreshNothing();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Only network data is written, and only with storage permission, under getFragmentKey,
        // which is where try2loadDataFromLocal reads it back.
        if (needSaveData() && isNetwork && hasLocalPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            LogCat.i(TAG, getRefreshUrl() + "needSaveData保存bean");
            IOUtil.saveObject2Cache(contentBean, getFragmentKey());
        }

    }

    /**
     * Hooks that default to false, so by default a network result never switches to the reload or
     * empty state.
     */
    public boolean isShowReload() {
        return false;
    }

    public boolean isShowNull() {
        return false;
    }

    /**
     * item点击事件
     */
    protected void onViewItemClick(AdapterView<?> parent, View view,
                                   int position, long id) {
    }

    protected void updateText(int position, boolean isFirst) {
    }

    public void startActivity(HomeItem  item, View view, HomeItem moreItem) {
        try {
            LogCat.i(TAG, "startActivity() item.type:" + item.type);
            // A null type becomes an empty string so the equals checks below cannot throw. A
            // non-blank moreType with a url is tested first, before any type.
            if (item.type == null) {
                item.type = "";
            }
            if (!StringUtil.isBlank(item.moreType) && !StringUtil.isBlank(item.url)) { //moreType是否显示更多
                AppUtils.startChannelActivity(context, item.url, item.title);
            } else if (item.type.equals("detail") && (item.videoUrl != null || item.docid != null)) { //判断点的是不是详情
                // Remembers the tapped player, so that later pause and reset calls act on it.
                if (view instanceof SuperPlayerView) {
                    itemView = (SuperPlayerView) view;
                }
                HomeBean bean = null;
                // A more item's seguserEntityList becomes the related list for the video screen.
                if (moreItem != null) {
                    bean = new HomeBean();
                    bean.data = moreItem.seguserEntityList;
                }

                AppUtils.startVideoActivity(context, item, view, bean, mApi, mEname);
            } else if (item.type.equals("user") && item.uid != null) {//点击头像要跳转
                AppUtils.startAuthorZoneActivity(context, item.uid, item.userName);
            } else if (item.type.equals("link") && item.url != null) {
                AppUtils.startWebActivity(context, item.docid, item.url, null, item.title, true, item.shareTitle, item.shareSummary, item.shareImg, item.shareUrl, item.shareCardState);
            } else if (item.type.equals("webapp") && item.url != null && item.docid != null) {
                AppUtils.startWeiXin(context, item.docid, item.url);
            } else if ((item.docid == null || item.docid.length() <= 6) && item.url == null) {
                String url = item.videoUrl;//视频详情
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * 当前分类是否加载更多
     */
    protected void setLoadMoreContainEnable(boolean isEnable) {
        LogCat.i(TAG, "setLoadMoreContainEnable:" + isEnable);
        // Both branches call finishLoadMore so any running footer animation stops whatever the new
        // setting is.
        if (isEnable) {
            if (swipeRefreshView != null) {
                swipeRefreshView.setEnableLoadMore(true);
                swipeRefreshView.finishLoadMore();
            }
        } else {
            if (swipeRefreshView != null) {
                swipeRefreshView.setEnableLoadMore(false);
                swipeRefreshView.finishLoadMore();
            }
        }
    }

    /**
     * 是否需要自动加载数据
     *
     * @return
     */
    protected boolean needAutoLoadData() {
        return true;
    }

    /**
     * 数据请求失败
     */
    protected void onRefreshFailure() {
        // With no data on screen, the full error view appears. Otherwise a toast is shown at most
        // once every 10 seconds, using Constants.lastShowMsgTime, which all fragments share.
        // Example: a toast at 0 s, a failure at 6 s stays silent, a failure at 12 s shows a toast.
        if (mContentBean == null) {//为空的时候
            //刷新失败提示
            LogCat.i(TAG, "onRefreshFailure srl_error.setVisibility(View.VISIBLE)");
            srl_error.setVisibility(View.VISIBLE);
        } else {
            long nowLastTime = System.currentTimeMillis();
            if (nowLastTime - Constants.lastShowMsgTime > 10000) {
                Toast
                        .makeText(
                                context.getApplicationContext(),
                                R.string.nd_refresh_failure,
                                Toast.LENGTH_SHORT
                        )
                        .show();
                Constants.lastShowMsgTime = nowLastTime;
            }
        }
    }

    /**
     * 数据为空的处理
     */
    protected void onRefreshNothing() {
        LogCat.i(TAG, "onRefreshNothing");
        // Replaces the error view with the empty view; it expects srl_error to have been bound.
        srl_error.setVisibility(View.GONE);
        if (srl_null != null) {
            srl_null.setVisibility(View.VISIBLE);
        }
    }
    /*
     *内核函数
     * */
    private void initSwipeRefreshLayout4Failure() {
    }

    /**
     * 返回Item类型
     *
     * @return
     */
    protected abstract int getListViewItemViewType(int position);

    protected abstract int getContentCount();

    protected abstract View generateItemView(ViewGroup parent, int itemViewType);

    protected abstract ViewHolder_Base generateItemHolder(View convertView, int itemViewType, boolean isNormalItem);

    protected abstract void initItemHolder(ViewHolder_Base itemViewHolder, int position, int itemViewType);

    protected abstract Object getItemData(int position);

    public void changeItemHolder(ViewHolder_Base baseHolder, int position, List<Object> payloads) {
    }

    protected void onLoadCacheFromLocalCache(ContentBean bean) {
        try {
            LogCat.i(TAG, "onLoadCacheFromLocalCache");
            srl_error.setVisibility(View.GONE);
            notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 从本地缓存加载数据
     */
    protected void try2loadDataFromLocal() {
        // Load-more is turned off while cached data is shown; a successful network refresh turns
        // it back on.
        if (needSaveData() && hasLocalPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            setLoadMoreContainEnable(false);
            mContentBean = (ContentBean) IOUtil.readObjectFromCache(getFragmentKey());
        }
        // Data from the cache, or data already held, goes through onRefreshComplete with isNetwork
        // false. That skips the reload and empty checks and writes nothing back to the cache.
        if (mContentBean != null) {
            LogCat.i(TAG, getRefreshUrl() + " try2loadDataFromLocal从sd卡读bean:" + getFragmentKey());
            onRefreshComplete(mContentBean, false);
            if (vLoading != null) {
                LogCat.i(TAG, "==========vLoading.setVisibility(View.GONE)==========");
                vLoading.setVisibility(View.GONE);
            }
        } else {
            LogCat.i(TAG, getRefreshUrl() + " try2loadDataFromLocal从sd卡读bean但是bean为空:" + getFragmentKey());
        }
    }


    /**
     * 是否需要缓存数据到本地
     */
    protected boolean needSaveData() {
        return true;
    }

    /**
     * 从网络获取数据
     */
    private void try2LoadDataFromInternet() {
        LogCat.i(TAG, "try2LoadDataFromInternet:isLoading====" + isLoading);
        // Sets isLoading before starting, so a second call before the callbacks finish is ignored.
        if (!isLoading) {//未在加载的时候
            isLoading = true;
            LogCat.i(TAG, "try2LoadDataFromInternet isSubRefresh:" + isSubRefresh + " url:" + getRefreshUrl());
            try {
                onRefresh(swipeRefreshView);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            LogCat.i(TAG, "try2LoadDataFromInternet:isLoading");
        }
    }

    /**
     * 网络失败后重新从网络请求数据
     */
    private void try2LoadDataFromInternetWhenNetworkFailure() {
        // With refresh enabled, the retry goes through autoRefresh, which shows the pull header
        // and then calls onRefresh through the listener. Otherwise onRefresh is called directly.
        if (!isLoading) {
            // Shows the loading view and hides the error view before the retry starts.
            isLoading = true;
            if (swipeRefreshView != null) {
                if (vLoading != null) {
                    vLoading.setVisibility(View.VISIBLE);
                }
                srl_error.setVisibility(View.GONE);
                if (canRefresh()) {
                    swipeRefreshView.autoRefresh();
                } else {
                    onRefresh(swipeRefreshView);
                }
            }
        }
    }

    /**
     * 网络加载完成下拉刷新UI
     */
    public void onLoadDataFinish() {
        // Called on the UI thread by both network callbacks to clear isLoading and close the
        // refresh and loading UI.
        isLoading = false;
        if (swipeRefreshView != null) {
            swipeRefreshView.finishRefresh();
        }
        if (vLoading != null) {
            vLoading.setVisibility(View.GONE);
        }
    }

    /**
     * 加载所有网络数据
     */
    protected void loadInternetData() {
        LogCat.i(TAG, "loadInternetData:");
        // A detached fragment or a blank URL ends the load at once: the error view is shown, and
        // isLoading and isRefresh are cleared.
        if (!isAddActivity()) {
            LogCat.i(TAG, "loadInternetData_context =null");
            if (vLoading != null) {
                vLoading.setVisibility(View.GONE);
            }
            if (srl_error != null) {
                srl_error.setVisibility(View.VISIBLE);
            }
            isLoading = false;
            isRefresh = false;
            return;
        }
        isLoading = true;
        String attachUrl = getRefreshUrl();
        if (StringUtil.isBlank(attachUrl)) {
            if (vLoading != null) {
                vLoading.setVisibility(View.GONE);//隐藏框
            }
            if (srl_error != null) {//显示错误
                srl_error.setVisibility(View.VISIBLE);
            }
            isLoading = false;
            isRefresh = false;
            return;
        }
        // Records the login state at request time; the params builder comes from the subclass and
        // may be null.
        loginState = (getNanduApplication()).isLogined();
        okhttp3.FormBody.Builder builder = getRefreshParams(
                new okhttp3.FormBody.Builder());
        if (builder != null) {
            LogCat.i(TAG, "loadInternetData_true:" + attachUrl + "&" + builder.toString());
        } else {

            LogCat.i(TAG, "loadInternetData_false:" + attachUrl);
        }
        // With no connection, no request is sent and the network error path runs straight away.
        if (NetWorkUtils.isConnected(context)) {
            NanduClient.postOrGet(getRequestType(), attachUrl, builder,
                    new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            LogCat.e(TAG, "onFailure:" + e.getMessage()
                                    + " url:" + getRefreshUrl());
                            // This runs on the OkHttp thread, so only the flags change here; the
                            // views are updated through runOnUiThread.
                            isLoading = false;
                            isRefresh = false;
                            if (!isAddActivity()) {
                                return;
                            }
                            context.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    onNetWorkError("");
                                    onLoadDataFinish();
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            isLoading = false;
                            if (!isAddActivity()) {
                                response.close();
                                isRefresh = false;
                                return;
                            }
                            LogCat.i(TAG, "loadInternetData==============" + getRefreshUrl() + " loadInternetData_onSuccess:" + response.toString());
                            // The body is read on the background thread, because bytes() does I/O,
                            // before switching to the UI thread.
                            final byte[] entity = response.body().bytes();
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onLoadDataFinish();
                                    ContentBean bean = getRefreshBean(entity);
                                    RequestFilterClass.filterRespLoginState(getActivity(), bean);
                                    // A bean that fails to parse shows the failure state only when
                                    // no data is on screen; with Constants.logged set, the raw
                                    // response is also shown in a toast.
                                    if (bean == null) {
                                        if (Constants.logged) {
                                            ToastUtils.showMsg(getNanduApplication(), response.toString());
                                        }
                                        if (mContentBean == null) {
                                            onRefreshFailure();
                                        }
                                        isRefresh = false;
                                    } else {
                                        // A parsed bean replaces the shown data and is cached by
                                        // onRefreshComplete.
                                        currentNetworkData = true;
                                        onRefreshComplete(bean, true);
                                        isRefresh = false;
                                    }
                                }
                            });

                        }
                    }
            );
        } else {
            LogCat.i(TAG, "loadInternetData onNetWorkError");
            if (vLoading != null) {
                vLoading.setVisibility(View.GONE);
            }
            onNetWorkError(attachUrl != null ? attachUrl + "&" : builder != null ? builder.toString() : "");
        }
    }

    /**
     * 加载更多网络数据
     */
    protected void loadMoreInternetData() {

        LogCat.i(TAG, "loadMoreInternetData isLoadMoreData＝" + isLoadMoreData);
        if (!isLoadMoreData) {

            // Set before the request and cleared by onDataLoadMoreFinish in the callbacks, or by
            // onNetWorkError when offline.
            isLoadMoreData = true;
            if (NetWorkUtils.isConnected(getNanduApplication())) {
                // The target page is captured before the request, so each response carries the
                // page number it asked for.
                final int tmpPageNum = page + 1;
                String attachUrl = getLoadMoreUrl();
                if (attachUrl == null) {
                    onDataLoadMoreNothing();
                    isLoadMoreData = false;
                    return;
                }
                okhttp3.FormBody.Builder builder = getLoadMoreParams(
                        new okhttp3.FormBody.Builder());
                if (builder != null) {
                    LogCat.i(TAG, "loadMoreInternetData_true:" + attachUrl + "&" + builder.toString());
                } else {
                    LogCat.i(TAG, "loadMoreInternetData_false:" + attachUrl);
                }
                NanduClient.postOrGet(getRequestType(), attachUrl, builder,
                        new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                LogCat.i(TAG, "=====loadMoreInternetData=====" + "onFailure:");
                                if (!isAddActivity()) {
                                    return;
                                }
                                context.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        onDataLoadMoreFailure();
                                        onDataLoadMoreFinish();
                                    }
                                });
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                LogCat.i(TAG, "loadMoreInternetData onResponse:" + response.toString());
                                if (!isAddActivity()) {
                                    response.close();
                                    return;
                                }
                                final byte[] entity = response.body().bytes();
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Clears the load flags and closes the footer before
                                        // parsing. An unparsable bean ends paging; a parsed one
                                        // goes through the page check in onDataLoadMoreComplete.
                                        onDataLoadMoreFinish();
                                        ContentBean bean = getRefreshBean(entity);
                                        RequestFilterClass.filterRespLoginState(getActivity(), bean);
                                        if (bean == null) {
                                            LogCat.i(TAG, "loadMoreData data is null");
                                            onDataLoadMoreNothing();
                                        } else {
                                            currentNetworkData = true;
                                            LogCat.i(TAG, "loadMoreData data is not null");
                                            onDataLoadMoreComplete(bean, tmpPageNum);
                                        }
                                    }
                                });

                            }
                        }
                );

            } else {
                LogCat.i(TAG, "loadMoreInternetData onNetWorkError");
                onDataLoadMoreFailure();
                onNetWorkError("");
            }
        } else {
            LogCat.i(TAG, "loadMoreInternetData:" + isLoadMoreData);
        }
    }

    /**
     * 网络请求错误
     *
     * @param url
     */
    protected void onNetWorkError(String url) {
        LogCat.i(TAG, "onNetWorkError");
        // Clears both load flags and resets no-more-data, so either path can be retried.
        isLoadMoreData = false;
        isLoading = false;
        if (swipeRefreshView != null) {
            swipeRefreshView.resetNoMoreData();
        }
        // The full error view appears only when nothing is shown: no adapter, no data, or zero
        // rows. Otherwise the current list stays visible.
        if (normalRecyclerAdapter == null || mContentBean == null || normalRecyclerAdapter.getItemCount() == 0) {
            srl_error.setVisibility(View.VISIBLE);
            LogCat.i(TAG, "onNetWorkError srl_error.setVisibility(View.VISIBLE)");
        } else {
            srl_error.setVisibility(View.GONE);
            LogCat.i(TAG, "onNetWorkError srl_error.setVisibility(View.GONE)");
        }
    }

    protected void initFirst() {
        // Resets the paging state before a fresh load from the first page.
        page = 0;
        TopCount = 0;
    }

    /**
     * 加载更多数据成功后处理，返回是否还能继续加载
     *
     * @param bean
     */

    protected boolean onDataLoadMoreCompleteSuccess(ContentBean bean, int curpageNum) {
        // Subclasses merge the page here and return whether more pages remain. The default false
        // makes the footer show no more data.
        return false;
    }

    protected void notifyDataSetChanged() {
        LogCat.i(TAG, "===notifyDataSetChanged==");
        normalRecyclerAdapter.notifyDataSetChanged();
    }

    protected void notifyDataSetChanged(int start, int count) {
        LogCat.i(TAG, "===notifyDataSetChanged2==" + start);
        // The start is shifted past the header only while start + 1 is still inside the adapter.
        // RecyclerView reads the second argument as an item count.
        if (normalRecyclerAdapter.getHeaderView() != null && (start + 1) < normalRecyclerAdapter.getItemCount()) {
            LogCat.i(TAG, "===notifyDataSetChanged3==" + (start + 1));
            // Example: with a header and 10 rows, start 3 and count 2 become start 4 and count 2,
            // that is, rows 4 and 5.
            start = start + 1;
        }
        normalRecyclerAdapter.notifyItemRangeChanged(start, count);
    }

    /**
     * 加载更多网络数据成功更新UI
     *
     * @param contentBean
     * @param curPageNum
     */
    protected void onDataLoadMoreComplete(ContentBean contentBean, int curPageNum) {

        LogCat.i(TAG, "onDataLoadMoreComplete curPageNum=" + curPageNum + " page=" + page);

        // Accepts only the page right after the current one; stale or repeated responses are
        // dropped. With page at 2, a response for page 3 is merged and page becomes 3; a second
        // response for page 3 then fails the test, because page + 1 is now 4.
        if (page + 1 == curPageNum) {
            page = curPageNum;
            boolean canLoadMore =false;
            // A detached fragment leaves canLoadMore false, so the footer ends with no more data.
            if (isAddActivity()) {
                synchronized (this) {
                    canLoadMore = onDataLoadMoreCompleteSuccess(contentBean, curPageNum);
                }
            }
            LogCat.i(TAG,String.valueOf(canLoadMore));
            if (canLoadMore) {
                LogCat.i(TAG, "canLoadMore");
                if (swipeRefreshView != null) {
                    swipeRefreshView.finishLoadMore(true);
                }
            } else {
                onDataLoadMoreAllComplete();
            }
        }
    }

    /**************************************************
     * 几种状态，涉及   加载数据，加载失败，加载更多结束，加载空数据，主动点击刷新
     **************************************************/

    protected void onDataLoadMoreFinish() {
        LogCat.i(TAG, "onDataLoadMoreFinish");
        // Clears both guards, so the next refresh or load-more can run.
        isLoadMoreData = false;
        isLoading = false;
        if (swipeRefreshView != null)
            swipeRefreshView.finishLoadMore();
    }

    protected void onDataLoadMoreFailure() {
        LogCat.i(TAG, "onDataLoadMoreFailure");
        if (swipeRefreshView != null) {
            swipeRefreshView.finishLoadMore();
        }
    }


    protected void onDataLoadMoreAllComplete() {
        // Shows the no-more-data footer after the last page; onRefresh resets this state.
        LogCat.i(TAG, "onDataLoadMoreAllComplete");
        if (swipeRefreshView != null)
            swipeRefreshView.finishLoadMoreWithNoMoreData();
    }

    protected void onDataLoadMoreNothing() {
        LogCat.i(TAG, "onDataLoadMoreNothing");
        if (swipeRefreshView != null) {
            swipeRefreshView.finishLoadMoreWithNoMoreData();
        }
    }


    public boolean hasLocalPermission(String permission) {
        // 获取权限状态
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        int checkPackRead = context.checkSelfPermission(permission);
        LogCat.i(TAG, "hasLocalPermission 权限 state=" + checkPackRead);
        return checkPackRead == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 更新界面
     */
    public class NormalRecyclerAdapter extends BaseRecyclerAdapter<ViewHolder_Base> {

        private View mHeaderView;
        private View mFooterView;

        public View getHeaderView() {
            return mHeaderView;
        }

        public void setHeaderView(View headerView) {
            mHeaderView = headerView;
            // Tells RecyclerView about one new row at position 0, which pushes the content rows
            // down by one.
            notifyItemInserted(0);
        }

        @Override
        public void clearItems() {
        }


        @Override
        public ViewHolder_Base onCreateViewHolder(ViewGroup parent, int viewType) {
            // The header and footer reuse their existing views as holders with isNormalItem false;
            // every other type gets a view from generateItemView.
            if (mHeaderView != null && viewType == TYPE_HEADER) {
                return generateItemHolder(mHeaderView, viewType, false);
            }
            if (mFooterView != null && viewType == TYPE_FOOTER) {//底部的
                return generateItemHolder(mFooterView, viewType, false);
            }
            View view = generateItemView(parent, viewType);
            return generateItemHolder(view, viewType, true);
        }

        @Override
        public void onBindViewHolder(ViewHolder_Base holder, int position, List<Object> payloads) {
            // An empty payload list means a full bind. Otherwise changeItemHolder receives a
            // partial update, with the position shifted back by one when a header is present.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                int viewType = getItemViewType(position);
                switch (viewType) {
                    case TYPE_HEADER:
                        return;
                    case TYPE_FOOTER:
                        return;
                    case Type_UNKNOW:
                        return;
                    default:
                        if (mHeaderView != null && position >= 1) {
                            changeItemHolder(holder, position - 1, payloads);
                        } else {
                            changeItemHolder(holder, position, payloads);
                        }
                        break;
                }
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder_Base holder, int position) {
            // Header, footer and unknown rows are not bound. Content rows reach initItemHolder
            // with their content index, which is the position minus one when there is a header.
            int viewType = getItemViewType(position);
            switch (viewType) {
                case TYPE_HEADER:
                    break;
                case TYPE_FOOTER:
                    break;
                case Type_UNKNOW:
                    break;
                default:
                    if (mHeaderView != null && position >= 1) {
                        initItemHolder(holder, position - 1, viewType);
                    } else {
                        initItemHolder(holder, position, viewType);
                    }
                    break;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // With a header, position 0 is the header and position 3 maps to subclass index 2. A
            // subclass exception is caught and becomes Type_UNKNOW.
            try {
                if (mHeaderView == null && mFooterView == null) {
                    return getListViewItemViewType(position);
                }
                if (mHeaderView != null) {//判断头部
                    if (position == 0) {
                        return TYPE_HEADER;
                    }
                }
                if (mFooterView != null) {//底部
                    if (position == getItemCount() - 1) {
                        return TYPE_FOOTER;
                    }
                }
                return getListViewItemViewType(position - 1);
            } catch (Exception ex) {
                ex.printStackTrace();
                return Type_UNKNOW;
            }
        }


        @Override
        public int getItemCount() {
            // The row count is the content count plus one for each extra row; with 20 content rows
            // and a header, that gives 21.
            if (mHeaderView == null && mFooterView == null) {
                return getContentCount();
            }
            if (mHeaderView != null) {
                if (mFooterView != null) {
                    return getContentCount() + 2;
                }
                return getContentCount() + 1;
            }
            return getContentCount() + 1;
        }

        @Override
        public void onViewAttachedToWindow(ViewHolder_Base holder) {
            super.onViewAttachedToWindow(holder);
        }

        public Object getItem(int position) {
            // The position is passed through unchanged, not shifted for a header.
            return getItemData(position);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        LogCat.i(TAG, mName + " onHiddenChanged()" + hidden);
        super.onHiddenChanged(hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogCat.i(TAG, "setUserVisibleHint()" + isVisibleToUser + mEname);
        // Only logs the visibility change; playback is not touched here.
        if (isVisibleToUser) {
            LogCat.i(TAG, "isVisibleToUser onStatePlaying:" + mEname);
        } else {
            LogCat.i(TAG, "isVisibleToUser onStatePause" + mEname);
        }
    }

    @Override
    public void onPause() {

        // Hides the update banner and pauses the tracked player before the fragment itself pauses.
        if (mTv_update != null) {
            mTv_update.setVisibility(View.GONE);
        }
        if (itemView != null) {
            LogCat.i(TAG, mName + " onPause Video");
            itemView.onPause();
        }
        LogCat.i(TAG, mName + " onPause:" + LastPlayingPosition + " getUserVisibleHint:" + getUserVisibleHint());
        super.onPause();
    }

    /*订阅相关 */
    private boolean isOrder = false;

    protected void follow(final int follow, final String uid, final TextView tvFollow) {
        // A null uid or a request already in flight does nothing; a user who is not logged in is
        // sent to the login screen instead.
        if (isOrder || uid == null) {
            return;
        }
        if (!getNanduApplication().isLogined()) {
            AppUtils.startLogin(getActivity(), 0, false);
            return;
        }

        isOrder = true;

        String url;

        // 0 means subscribe and any other value means unsubscribe; the tracking event id is chosen
        // from the same value.
        if (follow == 0) {
            url = "https://vapi.video.example/app.php?m=Zone&a=subscribe";
        } else {
            url = "https://vapi.video.example/app.php?m=Zone&a=unsubscribe";
        }
        RequestParams paramsVideo = new RequestParams();
        paramsVideo.put("uperId", uid);
        paramsVideo.put("fLoc", mEname);
        TrackingManager.instance().onEvent(getActivity(), follow == 1 ? "108001" : "108002", paramsVideo);
        okhttp3.FormBody.Builder builder = new okhttp3.FormBody.Builder();
        builder.add("token", getNanduApplication().getUserToken());
        if (uid != null) {
            builder.add("uid", uid);
        }
        LogCat.i(TAG, url + "&" + builder.toString());

        NanduClient.post(url, builder, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                isOrder = false;


                // The callbacks run off the UI thread after the fragment may have detached, so a
                // null activity ends them silently.
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showMsg(getActivity(), R.string.network_error);
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Decodes the body as UTF-8 and parses it before switching to the UI thread.
                String content = new String(response.body().bytes(), "UTF-8");
                LogCat.i(TAG, "login content = " + content);
                final RespBean simpleRequestStatus = RespBean.getBean(content);
                isOrder = false;
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RequestFilterClass.filterRespLoginState(getActivity(), simpleRequestStatus);
                        if (simpleRequestStatus == null) {

                            ToastUtils.showMsg(getActivity(), R.string.network_error);
                        } else if (simpleRequestStatus.errcode != 0) {
                            ToastUtils.showToastWithDefault(getActivity(),
                                    simpleRequestStatus.errmsg, R.string.network_error);
                        } else {
                            LogCat.i(TAG, follow + "----" + simpleRequestStatus.errmsg);
                            if (tvFollow != null) {
                                // A successful subscribe shows the followed background and stores
                                // "1" in followMaps; an unsubscribe shows the follow background
                                // and stores "0". The next tap on this button reads that value.
                                if (follow == 0) {
                                    tvFollow.setBackgroundResource(R.drawable.nv_followed);
                                } else {
                                    tvFollow.setBackgroundResource(R.drawable.nv_follow);
                                }
                            }
                            Constants.followMaps.put(uid, "" + (follow == 0 ? 1 : 0));

                            // Lets other screens that subscribe to SubscribeEvent update their
                            // follow state.
                            EventBus.getDefault().post(new SubscribeEvent(SubscribeEvent.FOLLOW_UPDATE_TYPE));
                            ToastUtils.showToastWithDefault(getActivity(),
                                    simpleRequestStatus.errmsg, R.string.str_opteration_success);

                        }
                    }
                });
            }
        });
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the playing position as a string; no code here reads it back.
        outState.putString("LastPlayingPosition", "" + LastPlayingPosition);
        LogCat.i(TAG, "onSaveInstanceState:" + LastPlayingPosition);
    }

    @Override
    public void onDestroyView() {//移除Handler中未处理的消息
        if (mHandler != null) {
            // Drops pending refresh, load-more and retry runnables and banner steps, so none of
            // them run once the views are gone.
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
        LogCat.i(TAG, "onDestroyView:" + mName);
    }

    /**
     * Banner slide state: updatePadding is the distance slid so far in pixels, and updateHight is
     * the banner height read by a message other than 9.
     */
    private int updatePadding = 0;
    private int updateHight = 0;
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the fragment. Message 9 moves the banner up by 3 px every 2 ms until it has slid
     * its full height, then hides it and restores its 6 dp padding. Example: a 60 px banner
     * finishes after 20 steps.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (mTv_update == null) {
                return;
            }
            if (msg.what == 9) {
                updatePadding += 3;
                if (updatePadding >= updateHight) {
                    mTv_update.setVisibility(View.GONE);

                    mTv_update.setPadding(DensityUtil.getDp2Px_6(context.getApplicationContext()),
                            DensityUtil.getDp2Px_6(context.getApplicationContext()),
                            DensityUtil.getDp2Px_6(context.getApplicationContext()),
                            DensityUtil.getDp2Px_6(context.getApplicationContext()));
                } else {
                    mTv_update.setPadding(0, -updatePadding, 0,
                            DensityUtil.getDp2Px_6(context.getApplicationContext()));
                    sendEmptyMessageDelayed(9, 2L);
                }
            } else {
                updateHight = mTv_update.getHeight();
            }
        }
    };

    /**
     * bindViews reads both fields, so they must be set before initView runs. subFragmentTop
     * defaults to 44 dp, converted to pixels when the fragment is constructed.
     */
    public boolean isSubRefresh = false;
    public int subFragmentTop = DensityUtil.dip2px(44.0F);//子Fragment顶部距离的高度


}
