/*
 * Shows an author's profile page: a collapsing header with avatar, blurred background, counts and
 * a follow button, above a tabbed pager of content lists built from the author's navigation
 * entries. On creation it first renders an AuthorZoneBean read from a local cache keyed by the
 * uid, then posts a request for fresh data; the response updates the header, overwrites the cache
 * and rebuilds the tabs. The homeBean field holds the accepted data and feeds the pager adapter,
 * sharing, the fans and subscribe links and the follow toggle. Follow state comes from the bean's
 * isFollow flag unless the shared Constants.followMaps has an entry for the uid, which then wins.
 * The isLoading and isOrder flags keep a second load or follow request from starting while one is
 * pending, and pull-to-refresh, the error view and subscribe events all lead back to autoLoadData.
 */
package com.tallario.video.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.tallario.video.R;
import com.tallario.video.adapter.NdFragmentStatePagerAdapter;
import com.tallario.video.bean.AuthorZoneBean;
import com.tallario.video.bean.FragmentBean;
import com.tallario.video.bean.NavigationItem_Simple;
import com.tallario.video.bean.RespBean;
import com.tallario.video.constant.Constants;
import com.tallario.video.event.SubscribeEvent;
import com.tallario.video.fragment.BaseRecyclerviewFragment;
import com.tallario.video.fragment.DiscoveryMainFragment;
import com.tallario.video.fragment.FansFollowFragment;
import com.tallario.video.interFace.CancelAttentionListener;
import com.tallario.video.interFace.CategoryTabListener;
import com.tallario.video.tracking.TrackingManager;
import com.tallario.video.utils.AppUtils;
import com.tallario.video.utils.DeviceUtils;
import com.tallario.video.utils.DialogUtils;
import com.tallario.video.utils.GlideReques;
import com.tallario.video.utils.IOUtil;
import com.tallario.video.utils.LogCat;
import com.tallario.video.utils.NanduClient;
import com.tallario.video.utils.RequestFilterClass;
import com.tallario.video.utils.StatusBarUtil;
import com.tallario.video.utils.StringUtil;
import com.tallario.video.utils.ToastUtils;
import com.tallario.video.utils.UMUtils;
import com.tallario.video.widget.CategoryTabStrip;
import com.tallario.video.widget.HeaderView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.umeng.socialize.UMShareAPI;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 作者空间页面
 *
 */
public class  AuthorZoneActivity extends BaseActivity implements CategoryTabListener, OnRefreshListener, AppBarLayout.OnOffsetChangedListener, View.OnClickListener {
    /**
     * 登录请求code
     */
    private static final int AUTHORZONE_REQUESTCODE = 111;

    protected final String TAG = "AuthorZoneActivity";

    private CollapsingToolbarLayout collapsingToolbarLayout;
    private ViewPager vp_homePager;
    /**
     * Author data currently behind the tabs. It is assigned only in initChildView when the tabs
     * are rebuilt from a non-empty nav list, so it stays null until a load has produced at least
     * one nav. The adapter, share, the follow button and the fans and subscribe clicks all read
     * it.
     */
    private AuthorZoneBean homeBean;
    private CategoryTabStrip tabs;
    /**
     * Fragments matched by index to homeBean.navs; the whole list is replaced at once whenever the
     * tabs are rebuilt.
     */
    private ArrayList<FragmentBean> list_fragments;
    private MyPagerAdapter adapter;
    /**
     * Tab index handed to the tab strip as the initial selection, taken from the bean's selected
     * value when it is in range.
     */
    private int initViewPagerNo = 0;
    private HeaderView mIv_header;
    private TextView mTv_name, mTv_uid, mTv_author_des;
    private TextView mIv_follow;
    private ImageView mLl_author_bg;
    private RelativeLayout mRl_head_layout;
    private AppBarLayout appLayout;
    private int appBarState = 0;
    private Toolbar actionbar;
    private Toolbar mToolbar;
    private TextView mTv_fans, mTv_subscribe, mTv_praise;
    private View btBack,btShare;
    private ImageView ivBack,ivShare;
    private TextView mtv_actionbar;

    private SmartRefreshLayout mRefreshLayout;

    private boolean isHeaderPass = false;
    /**
     * URL of the avatar last loaded into the header and blurred background.
     */
    private String headUrl = "";
    private String uid, shareTitle = null, currentUrl;
    /**
     * True from the moment a follow or unfollow request is posted until its callback runs;
     * setSubscription returns early while it is set.
     */
    private boolean isOrder = false;
    /**
     * True while a profile load is pending; autoLoadData returns at once while it is set.
     */
    protected boolean isLoading = false;
    public boolean isRefresh = false;
    protected ProgressBar mProgressBar;//loading View

    private View lLoading, lError;
    private TextView mTvError;
    /**
     * 分享图标地址
     */
    private String picUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_authorzone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws if the same subscriber is registered twice, hence the check before
        // registering.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        // Both calls read uid and the bound views, which initView sets, so initView must already
        // have run here. Any exception is only printed, leaving the page with whatever was drawn.
        try {
            try2loadDataFromLocal();
            autoLoadData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the header, toolbar, counter and tab views, routes back, share, fans and subscribe
     * clicks to onClick, and wires the refresh and app bar offset listeners. Everything sits in
     * one try, so a missing view stops the binding of every view after it.
     */
    private void bindviews() {
        try {
            mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
            // Keeps the content still while the refresh header is pulled down.
            mRefreshLayout.setEnableHeaderTranslationContent(false);
            appLayout = (AppBarLayout) findViewById(R.id.appbar);
            //拉拽效果
            collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
            actionbar = (Toolbar) findViewById(R.id.actionbar);
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            btBack=actionbar.findViewById(R.id.ll_actionbar_left);
            btShare=actionbar.findViewById(R.id.ll_actionbar_right);
            btBack.setOnClickListener(this);
            btShare.setOnClickListener(this);
			findViewById(R.id.ll_subscribe).setOnClickListener(this);
			findViewById(R.id.ll_fans).setOnClickListener(this);
            ivBack= (ImageView) actionbar.findViewById(R.id.iv_actionbar_left);
            ivShare= (ImageView) actionbar.findViewById(R.id.iv_actionbar_right);
            mtv_actionbar =(TextView) actionbar.findViewById(R.id.tv_actionbar_name);
            // The collapsing title is turned off; the author name is shown in mtv_actionbar
            // instead, whose alpha onOffsetChanged drives.
            collapsingToolbarLayout.setTitleEnabled(false);
        /*
        展开的图片容器
         */

            mLl_author_bg = (ImageView) findViewById(R.id.ll_author_bg);
            /*
            分类tab
             */
            tabs = (CategoryTabStrip) findViewById(R.id.author_category_strip);
            //头像
            mIv_header = (HeaderView) findViewById(R.id.iv_header);
            mTv_name = (TextView) findViewById(R.id.tv_name);
            mTv_author_des = (TextView) findViewById(R.id.tv_author_des);
            mTv_uid = (TextView) findViewById(R.id.tv_author_id);
            mIv_follow = (TextView) findViewById(R.id.tv_follow);
            //展开后、折叠后背景容器
            mRl_head_layout = (RelativeLayout) findViewById(R.id.rl_head_layout);
            mTv_fans = (TextView) findViewById(R.id.tv_fans);
            mTv_subscribe = (TextView) findViewById(R.id.tv_subscribe);
            mTv_praise = (TextView) findViewById(R.id.tv_praise);
            // This page only supports pull-to-refresh; the pages in the tabs have their own
            // refresh turned off in initChildView.
            mRefreshLayout.setEnableLoadMore(false);
            mRefreshLayout.setOnRefreshListener(this);
            appLayout.addOnOffsetChangedListener(this);
            StatusBarUtil.setPaddingSmart(this, actionbar);
            StatusBarUtil.setPaddingSmart(this, mToolbar);

            // Follow button: logged-out users are sent to login; logged-in users either get a
            // confirmation popup to unfollow or follow at once, and nothing happens before author
            // data exists.
            mIv_follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //未登录时跳转登录
                    if (getNanduApplication().isLogined()) {
                        if (homeBean != null && homeBean.author != null) {
                            int followtype = homeBean.author.isFollow;
                            // The author counts as followed when the uid is not blank and either
                            // the map holds "1", or the map has no entry and isFollow is 1. For
                            // example, isFollow 1 with a map entry of "0" left by an unfollow here
                            // counts as not followed, so the tap follows directly.
                            String storeFollowState = Constants.followMaps.get(homeBean.author.uid);
                            //已关注时弹窗确认取消关注，否则直接关注
                            if (!StringUtil.isBlank(homeBean.author.uid) && ((followtype==1 && storeFollowState == null) || (storeFollowState != null && storeFollowState.equals("1")))) {
                                // Only the confirm button in the popup unfollows; the cancel
                                // button just closes it.
                                DialogUtils.cancelAttention(AuthorZoneActivity.this.getWindow().getDecorView(), AuthorZoneActivity.this, AuthorZoneActivity.this.getString(R.string.nv_follow_alertdialog, homeBean.author.userName), new CancelAttentionListener() {
                                    @Override
                                    public void setCancelListener(View view, PopupWindow pop) {
                                        pop.dismiss();
                                    }

                                    @Override
                                    public void setCancelAttentionListener(View view, PopupWindow pop) {
                                        //确认取消关注
                                        setSubscription(0);
                                        pop.dismiss();
                                    }
                                }, null, null);
                            } else {
                                setSubscription(1);
                            }
                        }
                    } else {
                        // The login screen is opened with this page's request code;
                        // onActivityResult only forwards the result to the share API.
                        AppUtils.startLogin(AuthorZoneActivity.this, AUTHORZONE_REQUESTCODE, false);
                    }
                }
            });
            // Run after the header views are bound, because it attaches a layout listener to
            // mRl_head_layout.
            setListHeaderBigImage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        // Starts the main activity first, if needed, so that leaving this page does not leave the
        // user with an empty task. This also runs when a failed load calls finish.
        finishOrStartMainActivity();
        super.finish();
    }

    /**
     * Reads the base activity of the top running task and starts MainActivity when that base is
     * something else, such as when this page was opened from outside the app. Since API 21
     * getRunningTasks returns only the caller's own tasks, which is enough for this check. Errors
     * are printed and the page still closes.
     */
    private void finishOrStartMainActivity() {
        LogCat.i(TAG, "finishOrStartMainActivity");
        ActivityManager activityManager = null;
        try {
            activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
            if (runningTaskInfos != null && runningTaskInfos.size() >= 1) {
                String name = runningTaskInfos.get(0).baseActivity.getClassName();
                LogCat.i(TAG, "name = " + name + ":" + MainActivity.class.getName());
                if (!MainActivity.class.getName().equals(name)) {
                    LogCat.i(TAG, "New name = " + MainActivity.class.getName());
                    startActivity(new Intent(context, MainActivity.class));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Once the header has a real height after layout, the blurred background image is given that
     * height so it exactly covers the header.
     */
    private void setListHeaderBigImage() {
        mRl_head_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LogCat.i(TAG, "getHeight:" + mRl_head_layout.getHeight());
                // The height is 0 before the first layout pass, which is why this runs inside a
                // global layout callback and not right after binding.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mRl_head_layout.getHeight());
                mLl_author_bg.setLayoutParams(lp);
                // The listener is removed after its first call. Setting layout params requests
                // another layout, so a listener left in place would run on every pass. The removal
                // method was renamed in API 16, hence the version check.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    mRl_head_layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    mRl_head_layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogCat.i(TAG, "onActivityResult:" + requestCode + "------resultCode:" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // The share SDK needs the activity result to finish its sharing and authorization
        // callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode,resultCode,data);
    }

    @Override
    protected void initView() {
        try {
            // uid may be null; autoLoadData then leaves it out of the request, and the cache key
            // ends in "null".
            uid = getIntent().getStringExtra("uid");
            // The "nc" extra, when true, sends a tracking event with this author's uid.
            if (getIntent().getBooleanExtra("nc", false)) {
                RequestParams param = new RequestParams();
                param.put("uperId", uid);
                param.put("putype", "user");
                TrackingManager.instance().onEvent(context, "111002", param);
            }
            bindviews();
            vp_homePager = (ViewPager) findViewById(R.id.vp_fragment_homepage);
            // One page on each side of the current tab is kept alive by the pager.
            vp_homePager.setOffscreenPageLimit(1);
            lError = findViewById(R.id.ll_error);
            lError.setOnClickListener(this);
            mTvError = (TextView) findViewById(R.id.tv_error);
            lLoading = findViewById(R.id.ll_loading);
            mProgressBar = (ProgressBar) findViewById(R.id.pb_loading);
            // Starts empty so the adapter and tab callbacks have a list to read before any data
            // arrives.
            list_fragments = new ArrayList<FragmentBean>();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从本地缓存读取数据
     */
    protected void try2loadDataFromLocal() {
        // The cache is read only when write-storage permission is held. The bean goes through
        // initChildView with isNetworkData false, so tabs are built only if they differ from the
        // current ones; on the first call homeBean is still null, so isRefreshTab returns true and
        // the tabs are built.
        AuthorZoneBean searchBean = null;
        boolean isWritePermission = hasLocalPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (isWritePermission) {
            searchBean = (AuthorZoneBean) IOUtil.readObjectFromCache(getFragmentKey());//从缓存文件中读取bean
        }
        if (searchBean != null) {
            LogCat.i(TAG, "try2loadDataFromLocal从sd卡读bean:" + getFragmentKey());
            setListHeader(searchBean);
            initChildView(searchBean, false);
        } else {
            LogCat.i(TAG, "try2loadDataFromLocal从sd卡读bean但是bean为空:" + getFragmentKey());
        }
    }

    /**
     * Fills the header views from a bean without storing it; the local homeBean hides the field of
     * the same name. Null beans or beans without an author leave the header as it is.
     */
    private void setListHeader(Object responseListBean2) {
        try {
            LogCat.i(TAG, "setListHeader");
            AuthorZoneBean homeBean = (AuthorZoneBean) responseListBean2;
            if (homeBean == null) {
                return;
            }
            if (homeBean.author == null) {
                return;
            }
            // The avatar and blurred background are reloaded only when the avatar URL is non-empty
            // and, when isHeaderPass is set, differs from the one last loaded.
            if (homeBean.author.userAvatar == null || homeBean.author.userAvatar.isEmpty() || (isHeaderPass && homeBean.author.userAvatar.equals(headUrl))) {
            } else {
                headUrl = homeBean.author.userAvatar;
                mIv_header.setImageViewUrl(headUrl, homeBean.author.memberType);
                Glide.with(context).load(homeBean.author.userAvatar)
                        .apply(GlideReques.blurImgOptions).into(mLl_author_bg);
                // ImageView.setAlpha(int) takes 0 to 255, so 100 leaves the blurred image partly
                // see-through.
                mLl_author_bg.setAlpha(100);
            }
            mTv_name.setText(homeBean.author.userName);
            mtv_actionbar.setText(homeBean.author.userName);
            mTv_author_des.setText(homeBean.author.profile);
            // Organization accounts show their organizationAuth text in the uid slot; everyone
            // else shows "UID:" followed by the uid, for example "UID:42".
            if (homeBean.author.memberType != null && homeBean.author.memberType.equals("organization")) {
                mTv_uid.setText(homeBean.author.organizationAuth);
            }else{
                mTv_uid.setText("UID:" + homeBean.author.uid);
            }
            mTv_subscribe.setText(StringUtil.toNumber(homeBean.author.subscribeCount));
            mTv_fans.setText(StringUtil.toNumber(homeBean.author.fansNum));
            mTv_praise.setText(StringUtil.toNumber(homeBean.author.praiseCount));
            // Same follow rule as the follow button uses, here picking the followed or unfollowed
            // background.
            String storeFollowState = Constants.followMaps.get(homeBean.author.uid);
            //1：已关注 0：未关注
            if (!StringUtil.isBlank(homeBean.author.uid) && ((homeBean.author.isFollow==1 && storeFollowState == null) || (storeFollowState != null && storeFollowState.equals("1")))) {
                mIv_follow.setBackgroundResource(R.drawable.nv_followed);
            } else {
                mIv_follow.setBackgroundResource(R.drawable.nv_follow);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId(); // 获取当前被点击的视图的id
        switch (vid) {
            case R.id.ll_actionbar_left:
                LogCat.i(TAG, "ll_actionbar_left:");
                finish();
                break;
            case R.id.ll_actionbar_right:
                LogCat.i(TAG, "onActionbarRightClick:");
                share();
                break;
            case R.id.ll_error:// 请求异常了,重新请求
                // autoRefresh shows the refresh header and fires onRefresh, which calls
                // autoLoadData.
                mRefreshLayout.autoRefresh();
                break;
            case R.id.ll_fans:
                // Fans and subscribe lists need the author's uid, so taps before author data is
                // loaded are ignored.
                if (homeBean == null || homeBean.author == null) {
                    break;
                }
                AppUtils.startFansFollowActivity(this, FansFollowFragment.TYPE_FANS, "https://api.video.example/app.php?m=Zone&a=getFansList", homeBean.author.uid, R.string.activity_ta_fans);
                break;
            case R.id.ll_subscribe:
                if (homeBean == null || homeBean.author == null) {
                    break;
                }
                AppUtils.startFansFollowActivity(this, FansFollowFragment.TYPE_FOLLOW, "https://api.video.example/app.php?m=Zone&a=getSubscribeList", homeBean.author.uid, R.string.activity_ta_follow);
                break;
            default:
                break;
        }
    }

    public void share() {
        // Sharing needs a non-empty uid and a user name; when either is missing, the network
        // failure message is shown instead.
        if (homeBean == null || homeBean.author == null || homeBean.author.uid == null || homeBean.author.uid.length() <= 0 || homeBean.author.userName == null) {
            //网络连接不正常
            ToastUtils.showMsg(this, getString(R.string.nv_network_connect_fail));
            return;
        }
        // The title is the app name plus the author's share title, or the user name when the share
        // title is blank. For example, a blank shareTitle and user name "Lee" give "<app name> -
        // Lee".
        shareTitle = getString(R.string.app_name) + " - " + (StringUtil.isBlank(homeBean.author.shareTitle) ? homeBean.author.userName : homeBean.author.shareTitle);
        // The share link falls back to the author's page url when no shareUrl is given.
        currentUrl = StringUtil.isBlank(homeBean.author.shareUrl) ? homeBean.author.url : homeBean.author.shareUrl;
        picUrl = homeBean.author.shareImg;
        try {
            // The summary falls back to the profile text when shareSummary is blank.
            String shareMsgSummary = StringUtil.isBlank(homeBean.author.shareSummary) ? homeBean.author.profile : homeBean.author.shareSummary;
            LogCat.i(TAG, "=======homeBean.author.profile=====" + homeBean.author.shareSummary);
            // Two texts are built: a short one, "title url", and a long one, "【title,summary】 url"
            // followed by the default share text from resources.
            String shareSummery = shareTitle + " " + currentUrl;
            String shareContent = "【" + shareTitle + "," + shareMsgSummary + "】 " + currentUrl + getString(R.string.nv_default_share_summary);
            UMUtils umutils = new UMUtils(this);
            umutils.setInfo(shareMsgSummary, shareMsgSummary, shareContent, shareSummery, shareTitle, currentUrl, null);
            // The share panel is opened over the pager view with the share image and this author's
            // uid.
            umutils.share(vp_homePager, picUrl, uid, null, true);
            LogCat.i(TAG, "title:" + shareTitle + "shareContent:" + shareSummery);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 订阅／取消订阅当前作者
     */
    private void setSubscription(final int state) {
        // State 0 unsubscribes and any other value subscribes; the URL is picked before the guards
        // below.
        String url = null;
        if (state == 0) {
            url = "https://api.video.example/app.php?m=Zone&a=unsubscribe";
        } else {
            url = "https://api.video.example/app.php?m=Zone&a=subscribe";
        }
        // Assumes homeBean and its author are set, which the follow button checks before calling.
        final String uid = homeBean.author.uid;
        // A request already pending or a missing uid makes this call do nothing, so repeated taps
        // send only one request.
        if (isOrder || uid == null) {
            return;
        }
        RequestParams param = new RequestParams();
        param.put("uperId", uid);
        param.put("fLoc", "uperSpace");
        // The tracking event code depends on whether this is a follow or an unfollow.
        TrackingManager.instance().onEvent(this, state == 1 ? "108001" : "108002", param);
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("token", getNanduApplication().getUserToken());
        builder.add("uid", uid);
        showProgressDialog(R.string.str_dialog_loading);
        // Set only after the progress dialog is shown and cleared in both callbacks. Those run on
        // a background thread, so the flag is reset before the UI runnable.
        isOrder = true;
        LogCat.i(TAG, url + "&" + builder.toString());
        NanduClient.post(url, builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                isOrder = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showMsg(AuthorZoneActivity.this, R.string.network_error);
                        closeProgressDialog();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the OkHttp callback thread; all view changes below are
                // posted to the UI thread.
                String resulet = new String(response.body().bytes(), "UTF-8");
                LogCat.i(TAG, "setSubscription content = " + resulet);
                RespBean bean = RespBean.getBean(resulet);
                isOrder = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 登录状态过滤
                        RequestFilterClass.filterRespLoginState(AuthorZoneActivity.this, bean);
                        // A response that cannot be parsed shows a generic error; a non-zero
                        // errcode shows the server message, with a fallback when it is empty.
                        if (bean == null) {
                            ToastUtils.showMsg(AuthorZoneActivity.this, R.string.network_error);
                        } else if (bean.errcode != 0) {
                            ToastUtils.showToastWithDefault(AuthorZoneActivity.this, bean.errmsg, R.string.network_error);

                        } else {
                            // 成功
                            if (state == 0)
                            {
                                mIv_follow.setBackgroundResource(R.drawable.nv_follow);
                                // The map entry is written after a success so the header and later
                                // taps use the new state over the bean's older isFollow value.
                                Constants.followMaps.put(homeBean.author.uid, "0");
                            } else
                            {
                                mIv_follow.setBackgroundResource(R.drawable.nv_followed);
                                Constants.followMaps.put(homeBean.author.uid, "1");
                            }
                            LogCat.i(TAG, state + "----" + bean.errmsg);
                            ToastUtils.showToastWithDefault(AuthorZoneActivity.this, bean.errmsg, R.string.str_opteration_success);
                        }
                        // The progress dialog is closed on every branch, including the errors.
                        closeProgressDialog();
                    }
                });
            }
        });

    }


    /**
     * Required by CategoryTabListener and left empty.
     */
    @Override
    public void setCancelListener(String msg) {
    }

    /**
     * 是否有权限
     *
     * @return
     */
    public boolean hasLocalPermission(String PermissionName) {
        boolean isHasPermission = false;
        // Below API 23 permissions are granted at install time, so no runtime check is needed.
        if (android.os.Build.VERSION.SDK_INT < 23) {
            //6.0以下动态申请本地获取权限,默认可用
            return true;
        }
        // Context.checkSelfPermission exists only from API 23, which the early return above
        // ensures.
        int state = context.checkSelfPermission(PermissionName);
        LogCat.i(TAG, "hasLocalPermission 权限 state=" + state);
        if (state == PackageManager.PERMISSION_GRANTED) {
            //有该权限
            isHasPermission = true;
        }
        return isHasPermission;
    }

    /**
     * 显示或隐藏网络错误页面
     */
    private void onNetworkError(boolean isError) {
        // The loading view is hidden either way. An error also hides the app bar and pager, so
        // only the tappable error view remains.
        lLoading.setVisibility(View.GONE);
        if (isError) {
            appLayout.setVisibility(View.GONE);
            vp_homePager.setVisibility(View.GONE);
            lError.setVisibility(View.VISIBLE);
        } else {
            appLayout.setVisibility(View.VISIBLE);
            vp_homePager.setVisibility(View.VISIBLE);
            lError.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the loading flag and ends the refresh animation; called after both failed and
     * successful loads, but not when a bad response closes the page.
     */
    private void onLoadDataFinish() {
        lLoading.setVisibility(View.GONE);
        isLoading = false;
        mRefreshLayout.finishRefresh();//结束刷新
    }

    /**
     * Posts a request for the author's profile with token, uid (when present) and device id. On
     * success the result is cached, shown in the header and turned into tabs; on network failure
     * the error view is shown. Responses without author data show a message and close the page.
     */
    public void autoLoadData() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        try {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("token", getNanduApplication().getUserToken());
            if (uid != null) {
                builder.add("uid", uid);
            }
            builder.add("deviceid", DeviceUtils.getDeviceID(this));
            String url = "https://api.video.example/app.php?m=Zone&a=getWorksSpace";
            LogCat.i(TAG, "loadMenuInfo = " + url + "&" + builder.toString());
            NanduClient.post(url, builder, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogCat.i(TAG, "onFailure");
                    // Cleared on the callback thread before the UI update, so a refresh can start
                    // again right away.
                    isLoading = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTvError.setText(getResources().getString(R.string.nv_network_connect_fail));
                            // The error view is tagged "ERROR" when a load fails.
                            lError.setTag("ERROR");
                            onNetworkError(true);
                            onLoadDataFinish();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    LogCat.i(TAG, "loadMenuInfo = " + "onSuccess");
                    isLoading = false;
                    String resulet = new String(response.body().bytes(), "utf-8");
                    LogCat.i(TAG, "response = " + resulet);
                    AuthorZoneBean searchBean = AuthorZoneBean.getBean(resulet);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The error view is hidden for any response, even one that fails to
                            // parse.
                            onNetworkError(false);
                            AuthorZoneBean homeBean = searchBean;
                            if (homeBean != null && homeBean.author != null) {
                                // The server's isFollow value is written into the map as "0" or
                                // "1", replacing any entry from an earlier follow tap, so each
                                // successful load resets the local follow state.
                                Constants.followMaps.put(homeBean.author.uid, "" + homeBean.author.isFollow);
                                boolean isWritePermission = hasLocalPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                if (isWritePermission) {
                                    // The cache is written only with write-storage permission,
                                    // under the same key that try2loadDataFromLocal reads.
                                    IOUtil.saveObject2Cache(homeBean, getFragmentKey());
                                }
                                setListHeader(homeBean);
                                // Network data always rebuilds the tabs, even when the navs match
                                // the cached ones.
                                initChildView(homeBean, true);
                                onLoadDataFinish();
                            } else {
                                if (homeBean != null && homeBean.errmsg != null) {
                                    ToastUtils.showMsg(AuthorZoneActivity.this, homeBean.errmsg);
                                } else {
                                    ToastUtils.showMsg(AuthorZoneActivity.this, R.string.gson_error);
                                }
                                // A response without author data closes the page even if cached
                                // data is already on screen.
                                finish();
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Handles exceptions thrown while the request is being built or posted, not failures
            // reported later by the callback.
            lLoading.setVisibility(View.GONE);
            onNetworkError(true);
            e.printStackTrace();
            isLoading = false;
        }
    }

    /**
     * One cache entry per author; uid "42" gives "activity_authorzoneactivity_42".
     */
    protected String getFragmentKey() {
        return "activity_authorzoneactivity_" + uid;
    }

    /**
     * 根据导航数据创建TAB及对应的Fragment
     *
     * @param homeBean
     * @param isNetworkData true：网络数据，总是重建TAB；false：缓存数据，仅在TAB变化时重建
     */
    private void initChildView(AuthorZoneBean homeBean, boolean isNetworkData) {
        // Builds one list fragment per nav entry, stores the bean and fragments, then creates the
        // adapter or tells it and the tab strip to reload. An empty nav list changes nothing; a
        // null list throws, and the exception is printed.
        try {
            // The pager's top offset is read once and given to every new fragment as
            // subFragmentTop.
            int top = vp_homePager.getTop();
            LogCat.i(TAG, "=========initChildView=========vp_homePager.getTop():" + vp_homePager.getTop() + " Y:" + vp_homePager.getY());
            if (homeBean != null && homeBean.navs.size() > 0) {
                // Compares the new navs with those of the current homeBean; true when there is
                // none yet or when the lists differ.
                boolean needRefresh = isRefreshTab(homeBean.navs);
                List<NavigationItem_Simple> newNavs = new ArrayList<>();
                if (isNetworkData || needRefresh) {
                    ArrayList<FragmentBean> newFragments = new ArrayList<FragmentBean>();
                    for (int i = 0; i < homeBean.navs.size(); i++) {
                        NavigationItem_Simple navigationItem = homeBean.navs.get(i);
                        LogCat.i(TAG, "communityBean != null  name:" + navigationItem.name + " api:" + navigationItem.api + " type:" + navigationItem.type);
                        FragmentBean fragmentBean = new FragmentBean();
                        // Each tab page is a DiscoveryMainFragment for the nav's api and type.
                        // Adding "" turns a null api into the text "null".
                        fragmentBean.fragment = DiscoveryMainFragment.newInstance(navigationItem.name, navigationItem.api + "", navigationItem.type, 0, navigationItem.name, false);
                        ((BaseRecyclerviewFragment) fragmentBean.fragment).setEnableRefresh(false);
                        fragmentBean.name = "home";
                        ((BaseRecyclerviewFragment) fragmentBean.fragment).isSubRefresh = true;
                        ((BaseRecyclerviewFragment) fragmentBean.fragment).subFragmentTop = top;
                        fragmentBean.title = navigationItem.name;
                        newNavs.add(navigationItem);
                        newFragments.add(fragmentBean);
                    }
                    //只有一个tab时隐藏对应视图
                    if (homeBean.navs.size() == 1) {
                        // The tab strip is hidden when there is only one tab.
                        tabs.setVisibility(View.GONE);
                    } else {
                        tabs.setVisibility(View.VISIBLE);
                    }
                    // The bean becomes the page's current data only here, so a cached bean with
                    // unchanged tabs does not replace homeBean.
                    this.homeBean = homeBean;
                    this.homeBean.navs = newNavs;
                    list_fragments = newFragments;
                } else {
                    LogCat.i(TAG, "homeBeanNow.data数据相同，不需要更新TAB Fragment!");
                }
                //操作fragment上一次分类选中下标
                vp_homePager.getCurrentItem();
                // The adapter is created once. After that a reload is requested, and because
                // getItemPosition returns POSITION_NONE the pager drops and recreates every page.
                if (adapter == null) {
                    LogCat.i(TAG, "adapter==null");
                    adapter = new MyPagerAdapter(getSupportFragmentManager());
                    vp_homePager.setAdapter(adapter);
                    tabs.setCategoryTabListener(this);
                    tabs.setViewPager(vp_homePager);
                } else {
                    LogCat.i(TAG, "adapter.notifyDataSetChanged()");
                    adapter.notifyDataSetChanged();
                    tabs.notifyDataSetChanged();
                }
                // The server's selected index is used only when in range: with 3 navs, selected 5
                // falls back to 0.
                if (homeBean.navs.size() > homeBean.selected) {
                    initViewPagerNo = homeBean.selected;
                    LogCat.i(TAG, "initViewPagerNo=homeBeanNow.selected");
                } else {
                    LogCat.i(TAG, "Default initViewPagerNo = 0");
                    initViewPagerNo = 0;
                }
                // newNavs is empty when the tabs were not rebuilt, so the initial tab is applied
                // only after a rebuild.
                if (newNavs.size() > initViewPagerNo) {
                    LogCat.i(TAG, "setInitViewPagerNo:" + initViewPagerNo);
                    tabs.setInitViewPagerNo(initViewPagerNo);
                }
                LogCat.i(TAG, "communityBean != null----" + "index=" + vp_homePager.getCurrentItem() + " initViewPagerNo:" + initViewPagerNo);

            } else {
                LogCat.i(TAG, "loadInternetData:" + "onFailUre!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Tabs need rebuilding when the new list is non-empty and either no data is held yet, the
     * counts differ, or any entry at the same index differs in type, name or api. videoCount is
     * not compared, so a changed count alone does not rebuild the tabs from cached data.
     */
    private boolean isRefreshTab(List<NavigationItem_Simple> newNavs) {
        if (newNavs == null || newNavs.size() == 0) {
            return false;
        }
        if (homeBean == null || homeBean.navs.size() == 0) {
            return true;
        }
        if (homeBean.navs.size() != newNavs.size()) {
            return true;
        } else {
            for (int i = 0; i < homeBean.navs.size(); i++) {
                NavigationItem_Simple newNav = newNavs.get(i);
                NavigationItem_Simple oldNav = homeBean.navs.get(i);
                if (!newNav.type.equals(oldNav.type) || !newNav.name.equals(oldNav.name) || !newNav.api.equals(oldNav.api)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onPageSelectedViewPager(int position) {
        // Only logs the selected tab's title; the index matches list_fragments because both come
        // from the same rebuild.
        LogCat.i(TAG, "position=" + list_fragments.get(position).title);
    }

    /**
     * The offset i goes from 0 when expanded to minus the total scroll range when fully collapsed.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        int totalScrollRange = appBarLayout.getTotalScrollRange();
        if (i < -10) {
            ivBack.setImageResource(R.drawable.nv50_back);
            ivShare.setImageResource(R.drawable.nv50_share);
        } else {
            ivBack.setImageResource(R.drawable.nv50_back);
            ivShare.setImageResource(R.drawable.nv50_share);
        }
        // The toolbar background and name fade in with collapse: with a range of 400 and i = -200,
        // alpha is |255 / 400 × -200| = 127, reaching 255 when fully collapsed. With a range and
        // offset of 0 the float math gives NaN, which casts to 0.
        int curAlpha = (int)Math.abs(255.f/totalScrollRange*i);
        actionbar.setBackgroundColor(Color.argb(curAlpha,0,0,0));
        mtv_actionbar.setTextColor(Color.argb(curAlpha,255,255,255));
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Pull-to-refresh reloads through the same path as the first load; the isLoading guard
        // drops a pull while a load is pending.
        autoLoadData();
    }

    /**
     * Pager adapter reading homeBean.navs for titles and count and list_fragments for the pages.
     * Any exception yields an empty title, zero pages or a null page.
     */
    private class MyPagerAdapter extends NdFragmentStatePagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            try {
                // Each tab title is the nav name, a space and its video count, for example "Videos
                // 12".
                return homeBean.navs.get(position).name + " " + homeBean.navs.get(position).videoCount;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        public int getCount() {
            try {
                // No pages until homeBean is set, since the null access throws and 0 is returned.
                return homeBean.navs.size();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        @Override
        public Fragment getItem(int position) {
            try {
                if (list_fragments == null || list_fragments.size() == 0) {
                    return null;
                }
                LogCat.i(TAG, "position=" + position + "homeBean.get(position).name=" + homeBean.navs.get(position).name + "list_fragments.get(position).fragment=" + list_fragments.get(position).fragment.getClass().getName());
                return list_fragments.get(position).fragment;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager treat every page as removed on each reload,
            // so replaced fragments are shown in place of the old ones.
            return PagerAdapter.POSITION_NONE;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering here matches the registration in onCreate, so the bus stops delivering
        // events to this page once it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 收到订阅事件且已登录时重新加载数据
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SubscribeEvent event) {
        // Follow or message update events reload the profile, but only for a logged-in user.
        LogCat.i(TAG, "onEventMainThread");
        if (event.type == SubscribeEvent.FOLLOW_UPDATE_TYPE || event.type == SubscribeEvent.MSG_UPDATE_TYPE) {
            if (getNanduApplication().isLogined()) {
                // The loading flag is cleared first so this reload runs even when another load is
                // still pending.
                isLoading = false;
                autoLoadData();
            }
        }
    }
}
