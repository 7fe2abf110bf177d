/*
 * Shows the logged-in user's personal space: a collapsing header with avatar, blurred background,
 * UID, name and counters, above a tab strip and ViewPager with one DiscoveryMainFragment per
 * navigation item returned by the server. autoLoadData posts the user token and device id, parses
 * the reply into an AuthorZoneBean and, on the UI thread, fills the header through setListHeader
 * and rebuilds the pages through initChildView. A reload can come from pull-to-refresh, a tap on
 * the error view, or MindEvent and SubscribeEvent posts, and isLoading keeps them from
 * overlapping. homeBean, list_fragments and currentPagerNo are shared between the loader, the
 * inner pager adapter and the tab strip callback. Scrolling the app bar fades the action bar
 * background and title in.
 */
package com.tallario.video.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tallario.video.R;
import com.tallario.video.activity.MainActivity;
import com.tallario.video.activity.MyMessageActivity;
import com.tallario.video.adapter.NdFragmentStatePagerAdapter;
import com.tallario.video.bean.AuthorZoneBean;
import com.tallario.video.bean.FragmentBean;
import com.tallario.video.bean.NavigationItem_Simple;
import com.tallario.video.constant.Constants;
import com.tallario.video.event.MainEvent;
import com.tallario.video.event.MindEvent;
import com.tallario.video.event.SubscribeEvent;
import com.tallario.video.interFace.CategoryTabListener;
import com.tallario.video.paike.activity.PaiKeActivity;
import com.tallario.video.utils.AppUtils;
import com.tallario.video.utils.DeviceUtils;
import com.tallario.video.utils.GlideApp;
import com.tallario.video.utils.GlideReques;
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

public class UserSpaceFragment extends BaseActionBarFragment implements CategoryTabListener , OnRefreshListener, AppBarLayout.OnOffsetChangedListener,View.OnClickListener {
    protected final String TAG = "UserSpaceFragment";
    /**
     * Request code passed to AppUtils.startLogin when initView finds no logged-in user.
     */
    public static final int REQUEST_USERSPACE_LOGIN = 10001;
    protected ProgressBar mProgressBar;
    private SmartRefreshLayout mRefreshLayout;
    private AppBarLayout appLayout;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private Toolbar mToolbar;
    private View lError, lLoading;
    private TextView mTvError;
    private CategoryTabStrip tabs;
    private View ll_head_layout;
    private View btMsg;
    private HeaderView mIv_header;
    private TextView mTv_uid;
    private TextView mTv_name;
    private FrameLayout mRl_head_layout;
    private TextView mTv_fans;
    private TextView mTv_subscribe;
    private TextView mtv_actionbar;
    private TextView mTv_praise;
    private TextView mTvMoney;
    private ArrayList<FragmentBean> list_fragments;
    private ViewPager vp_homePager;
    private MyPagerAdapter adapter;
    /**
     * Copied from currentPagerNo each time the pages are rebuilt, so the tab strip can return to
     * the page the user last selected.
     */
    private int initViewPagerNo = 0;
    /**
     * Updated by onPageSelectedViewPager; it survives adapter rebuilds because only the tab
     * callback writes it.
     */
    private int currentPagerNo = 0;
    /**
     * Last accepted response. Its navs list backs getCount and getPageTitle, and isRefreshTab
     * compares against it. It is only assigned in initChildView, and the homeBean local in
     * onResponse shadows it.
     */
    private AuthorZoneBean homeBean;
    private ImageView mLl_author_bg;
    private boolean isHeaderPass = false;
    /**
     * Avatar URL currently shown; setListHeader reloads the avatar and blurred background when
     * isHeaderPass is false or this URL differs from the new one.
     */
    private String headUrl = "";
    private String shareTitle = null;
    private String currentUrl;//分享url
    private String picUrl;//分享图片Url
    private View llFans;
    /**
     * Set at the start of autoLoadData and cleared on every completion path, so a second refresh
     * is ignored while a request is outstanding.
     */
    protected boolean isLoading = false;//是否正在请求数据
    /**
     * Set to true only when the root view is inflated for the first time.
     */
    public boolean isRefresh = false;
    private TextView mTvMsgNums;

    /**
     * The args bundle is empty; the fragment needs no parameters.
     */
    public static UserSpaceFragment newInstance() {
        UserSpaceFragment fragment = new UserSpaceFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public UserSpaceFragment() {

    }

    /**
     * Registers with EventBus only once per instance, even if onCreate runs again. The matching
     * unregister is in onDestroy, not onDestroyView, so events are still received while the view
     * is detached.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEname = "userFragment";
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * The inflated rootView is cached across view recreation, so initView, and with it the first
     * load, runs only once per fragment instance. On a later call the cached view is removed from
     * its old parent first, because a view can have only one parent and returning it while still
     * attached would fail when the container adds it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            isRefresh = true;
            LogCat.i(TAG, "UserSpaceFragmentonCreateView() rootView == null");
            rootView = inflater.inflate(getLayoutId(), container, false);
            initView(rootView);
        }else if(rootView != null){
            ViewGroup parent = (ViewGroup)rootView.getParent();
            LogCat.i(TAG,"UserSpaceFragmentonCreateView() rootView != null");
            if(parent!=null) {
                LogCat.i(TAG,"UserSpaceFragmentonCreateView() rootView != null removeView");
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * btMsg, mTvMsgNums and mtv_actionbar are looked up under actionbar, not under the fragment
     * layout. Any exception here is caught and printed, which leaves the fields after the failing
     * lookup null.
     */
    private void bindviews(View view) {
        try {
            mRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
            // Keeps the content still while the refresh header is pulled, so the collapsing header
            // does not slide down with it.
            mRefreshLayout.setEnableHeaderTranslationContent(false);
            appLayout = (AppBarLayout) view.findViewById(R.id.appbar);
            collapsingToolbarLayout = (CollapsingToolbarLayout) view.findViewById(R.id.collapsing_toolbar);
            mToolbar = view.findViewById(R.id.toolbar);
            btMsg = actionbar.findViewById(R.id.ll_actionbar_msg);
            mTvMsgNums = actionbar.findViewById(R.id.iv_msg_count);
            btMsg.setOnClickListener(this);
            mtv_actionbar = actionbar.findViewById(R.id.tv_actionbar_name);

            // The collapsing layout draws no title of its own; the user name is shown in
            // mtv_actionbar, whose alpha follows the scroll in onOffsetChanged.
            collapsingToolbarLayout.setTitleEnabled(false);

            mLl_author_bg = (ImageView) view.findViewById(R.id.ll_author_bg);
            tabs = (CategoryTabStrip) view.findViewById(R.id.author_category_strip);
            mIv_header = (HeaderView) view.findViewById(R.id.iv_header);
            mTv_uid = (TextView) view.findViewById(R.id.tv_uid);
            mTv_name = (TextView) view.findViewById(R.id.tv_name);
            ll_head_layout = (View) view.findViewById(R.id.ll_head_layout);
            mRl_head_layout = (FrameLayout)view.findViewById(R.id.rl_head_layout);
            mTv_fans = (TextView) view.findViewById(R.id.tv_fans);
            mTv_subscribe = (TextView) view.findViewById(R.id.tv_subscribe);
            mTv_praise = (TextView) view.findViewById(R.id.tv_praise);
            mTvMoney = (TextView) view.findViewById(R.id.tv_money);
            view.findViewById(R.id.ll_subscribe).setOnClickListener(this);
            llFans = view.findViewById(R.id.ll_fans);
            llFans.setOnClickListener(this);
            view.findViewById(R.id.ll_paike).setOnClickListener(this);

            view.findViewById(R.id.ll_income).setOnClickListener(this);
            // Only pull-to-refresh is used, and onRefresh reloads the whole space; there is no
            // paging.
            mRefreshLayout.setEnableLoadMore(false);
            mRefreshLayout.setOnRefreshListener(this);
            appLayout.addOnOffsetChangedListener(this);
            StatusBarUtil.setPaddingSmart(getContext(), actionbar);
            StatusBarUtil.setPaddingSmart(getContext(), mToolbar);
            // Must run after mRl_head_layout, ll_head_layout and mLl_author_bg are bound, since
            // the listener it installs reads all three.
            setListHeaderBigImage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The blurred background has to be as tall as the header, and that height is only known after
     * layout. The global layout listener therefore sets the height once and then removes itself,
     * so later layouts, such as the requestLayout in setListHeader, do not resize it again.
     */
    private void setListHeaderBigImage() {
        ViewTreeObserver vto2 = mRl_head_layout.getViewTreeObserver();
        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Size the blurred background to match the header once it has been laid out
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ll_head_layout.getHeight());
                mLl_author_bg.setLayoutParams(params);

                // Before API 16 the removal method has the older name
                // removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT < 16) {
                    mRl_head_layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    mRl_head_layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    /**
     * super.initView runs before bindviews so the base class can prepare its views first. After
     * binding, either login is started with REQUEST_USERSPACE_LOGIN or the first load begins. In
     * the login case nothing is loaded here; a later refresh or event has to trigger autoLoadData.
     */
    @Override
    protected void initView(View view) {
        try {
            super.initView(view);
            bindviews(view);
            vp_homePager = (ViewPager) view.findViewById(R.id.vp_fragment_homepage);
            // Keeps one page on each side of the current page alive.
            vp_homePager.setOffscreenPageLimit(1);
            lError = view.findViewById(R.id.ll_error);
            lError.setOnClickListener(this);
            mTvError = (TextView) view.findViewById(R.id.tv_error);
            lLoading = view.findViewById(R.id.ll_loading);
            mProgressBar = (ProgressBar) view.findViewById(R.id.pb_loading);
            // Stays empty until the first successful load, so the adapter's getItem returns null
            // until then.
            list_fragments = new ArrayList<FragmentBean>();
            try {
                if (!getNanduApplication().isLogined()) {
                    AppUtils.startLogin(getActivity(), REQUEST_USERSPACE_LOGIN, true);
                } else {
                    autoLoadData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives an Object and casts it to AuthorZoneBean, returning early when the bean or its
     * author is null. An exception, for example from a null memberType in the equals call, is
     * caught, and the fields after it are left with their old text.
     */
    private void setListHeader(Object authorZoneBean) {
        try {
            LogCat.i(TAG, "setListHeader");
            AuthorZoneBean authorBean = (AuthorZoneBean) authorZoneBean;
            if (authorBean == null) return;
            if (authorBean.author == null) return;
            if (authorBean.author.userAvatar != null && !authorBean.author.userAvatar.equals("")) {
                // The avatar and blurred background reload only when isHeaderPass is false or the
                // URL changed, which avoids a flicker when the same avatar comes back on refresh.
                boolean isPass = !isHeaderPass || !headUrl.equals(authorBean.author.userAvatar);
                if (isPass) {
                    headUrl = authorBean.author.userAvatar;
                    mIv_header.setImageViewUrl(headUrl,authorBean.author.memberType);
                    GlideApp.with(context).load(authorBean.author.userAvatar).apply(GlideReques.blurImgOptions2).into(mLl_author_bg);
                    mLl_author_bg.setAlpha(100);
                }
            }
            // The unread badge shows the count only when it is positive; zero or negative hides
            // it.
            if(authorBean.author.messageCount>0){
                mTvMsgNums.setVisibility(View.VISIBLE);
                mTvMsgNums.setText(authorBean.author.messageCount+"");
            }else{
                mTvMsgNums.setVisibility(View.GONE);
            }
            mTv_uid.setVisibility(View.VISIBLE);

            mTv_uid.setText("UID:" + authorBean.author.uid);
            mTv_name.setText(authorBean.author.userName);
            mtv_actionbar.setText(authorBean.author.userName);
            mTv_subscribe.setText(String.valueOf(authorBean.author.subscribeCount+" "));
            // The fan count row is shown for every memberType except "member".
            if (!authorBean.author.memberType.equals("member")) {
                llFans.setVisibility(View.VISIBLE);
                mTv_fans.setText(authorBean.author.fansNum+" ");
            } else {
                llFans.setVisibility(View.GONE);
            }

            mTv_praise.setText(authorBean.author.praiseCount+" ");
            mTvMoney.setText(authorBean.author.income);
            // Asks the header to measure again after its texts change length.
            mRl_head_layout.requestLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One handler serves every clickable view bound in bindviews and initView, dispatching on view
     * id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_subscribe:
                AppUtils.startFansFollowActivity(getActivity(), FansFollowFragment.TYPE_FOLLOW, "https://api.video.example/app.php?m=Zone&a=getSubscribeList", null, R.string.activity_follow);
                break;

            case R.id.ll_fans:
                AppUtils.startFansFollowActivity(getActivity(), FansFollowFragment.TYPE_FANS, "https://api.video.example/app.php?m=Zone&a=getFansList", null, R.string.activity_fans);
                break;
            case R.id.ll_income:
                AppUtils.startIncomeActivity(getActivity());
                break;
            case R.id.ll_paike:
                startActivity(new Intent(getActivity(),PaiKeActivity.class));
                break;
            case R.id.ll_error:
                // Goes through the refresh layout instead of calling autoLoadData directly, so the
                // refresh header animates and onRefresh performs the load.
                mRefreshLayout.autoRefresh();
                break;
            case R.id.ll_actionbar_right:
                LogCat.i(TAG, "onActionbarRightClick:");
                share();
                break;
            case R.id.ll_actionbar_msg:
                // The badge is hidden right away, before the message screen opens; the next load
                // sets it again from messageCount.
                mTvMsgNums.setVisibility(View.GONE);
                AppUtils.startMyMessageActivity(getActivity(), MyMessageActivity.TYPE_FLAG_SYTEM);
                break;

        }
    }

    /**
     * Needs a loaded homeBean with a non-empty uid and a non-null userName; otherwise it only
     * shows the network-failure toast. Each share field falls back when its dedicated value is
     * blank: shareTitle falls back to userName, shareUrl to url, shareSummary to profile. For
     * example, a blank shareTitle and userName "Ann" give the title "Ann的个人空间".
     */
    public void share() {
        if(homeBean!=null&&homeBean.author!=null&&homeBean.author.uid!=null&&homeBean.author.uid.length()>0&&homeBean.author.userName!=null) {
            String shareTitle=StringUtil.isBlank(homeBean.author.shareTitle)?homeBean.author.userName:homeBean.author.shareTitle;
            this.shareTitle=shareTitle + "的个人空间";
            LogCat.i(TAG, "=======homeBean.author.userName=====" + this.shareTitle );
            currentUrl = StringUtil.isBlank(homeBean.author.shareUrl)?homeBean.author.url:homeBean.author.shareUrl;
            picUrl = homeBean.author.shareImg;
            try {
                String profile = StringUtil.isBlank(homeBean.author.shareSummary)?homeBean.author.profile:homeBean.author.shareSummary;
                LogCat.i(TAG, "=======homeBean.author.verify_flag=====" + homeBean.author.profile+" profile:"+homeBean.author.profile );
                String verify_flag =homeBean.author.verifyFlag;
                String shareContent = this.shareTitle + " " + currentUrl;
                // The description takes the form 【title,verifyFlag】 followed by the URL and the
                // default share summary string.
                String description = "【"+this.shareTitle + "," + homeBean.author.verifyFlag + "】 " + currentUrl+ getString(R.string.nv_default_share_summary);
                UMUtils utils = new UMUtils(getActivity());
                utils.setInfo(verify_flag, profile, description, shareContent, this.shareTitle, currentUrl,null);
                // The ViewPager is passed as the view the share UI is anchored to.
                utils.share(vp_homePager, picUrl,null, null, true);
                LogCat.i(TAG, "title:" + this.shareTitle + "shareContent:" + shareContent);
            }catch(Exception e){e.printStackTrace();}
        }else{
            ToastUtils.showMsg(getContext(), getString(R.string.nv_network_connect_fail));
        }
    }

    /**
     * This subscriber uses the default thread mode, so it runs on the posting thread. Only
     * UPDATE_TYPE reloads, and it still respects the isLoading guard.
     */
    @Subscribe
    public void onEventMainThread(MindEvent event) {
        if (event.type == MindEvent.UPDATE_TYPE) {
            LogCat.i(TAG, "onEventMainThread event.vaule:----" + MindEvent.UPDATE_TYPE);
            autoLoadData();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_userspace;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The loading view is hidden in both cases. An error hides the app bar and pager and shows
     * lError, whose click handler starts a new refresh.
     */
    private void onNetworkError(boolean isError) {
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

    /******************************************************
     * 加载数据
     ******************************************************/
    private void onLoadDataFinish() {
        lLoading.setVisibility(View.GONE);
        isLoading = false;
        mRefreshLayout.finishRefresh();
    }

    @Override
    public void autoLoadData() {
        if(isLoading) return;
        isLoading = true;
        try {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("token", getNanduApplication().getUserToken());
            builder.add("deviceid", DeviceUtils.getDeviceID(getContext()));
            String url = "https://api.video.example/app.php?m=Zone&a=getUserSpace";
            LogCat.i(TAG, "loadMenuInfo = https://api.video.example/app.php?m=Zone&a=getWorksSpace");
            NanduClient.post(url, builder, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogCat.i(TAG, "onFailure");
                    isLoading = false;
                    final Activity activity = getActivity();
                    if (activity == null) return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTvError.setText(getResources().getString(R.string.nv_network_connect_fail));
                            // The "ERROR" tag marks the error view as showing a load failure.
                            lError.setTag("ERROR");
                            onNetworkError(true);
                            onLoadDataFinish();
                        }
                    });

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    isLoading=false;
                    // The body is read in full and decoded as UTF-8 on the callback thread, before
                    // any UI work is posted.
                    final String json = new String(response.body().bytes(), "utf-8");
                    LogCat.i(TAG, "response = " + json);
                    final AuthorZoneBean homeBean = AuthorZoneBean.getBean(json);
                    final Activity activity = getActivity();
                    if (activity == null) return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The login-state check runs before errcode is inspected, on every
                            // response including failures.
                            RequestFilterClass.filterRespLoginState(getActivity(),homeBean);
                            // Only errcode 0 replaces the header and pages. The errmsg and
                            // fallback branches only show a toast, so whatever was on screen
                            // before stays visible.
                            if (homeBean != null && homeBean.errcode == 0) {
                                onNetworkError(false);
                                setListHeader(homeBean);
                                initChildView(homeBean, true);
                                onLoadDataFinish();
                                if(homeBean != null&&homeBean.author != null){
                                    // Stored in static fields of Constants, where other code can
                                    // read them.
                                    Constants.realNameStatus = homeBean.author.realNameStatus;
                                    Constants.realNameUrl = homeBean.author.realNameUrl;
                                }
                            }else if (homeBean != null && homeBean.errmsg != null) {
                                ToastUtils.showMsg(getActivity(), homeBean.errmsg);
                                onLoadDataFinish();
                            } else {
                                ToastUtils.showMsg(getActivity(), R.string.gson_error);
                                onLoadDataFinish();
                            }
                        }
                    });
                }
            });
        } catch (Exception ex) {
            lLoading.setVisibility(View.GONE);
            onNetworkError(true);
            ex.printStackTrace();
            isLoading= false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posts MainEvent(CHOOSE_TYPE) on every resume while the user is not logged in.
        if(!getNanduApplication().isLogined()){
            EventBus.getDefault().post(new MainEvent(MainEvent.CHOOSE_TYPE));
        }
    }

    /**
     * Returns true when the new navigation list differs from the one in this.homeBean. A null or
     * empty new list gives false. A missing or empty old list, or a different size, gives true.
     * Otherwise items are compared in order by title and api. For example, old [A/api1, B/api2]
     * and new [A/api1, B/api3] give true at index 1. It must be called before this.homeBean is
     * replaced.
     */
    private boolean isRefreshTab(List<NavigationItem_Simple> items){
        if(items == null||items.size()==0){
            return false;
        }else{
            if(homeBean==null||homeBean.navs.size()==0){
                return true;
            }
            if(homeBean.navs.size() != items.size()){
                return true;
            }

            for(int i=0;i<homeBean.navs.size();i++){
                NavigationItem_Simple itemNew = items.get(i);
                NavigationItem_Simple itemOld = homeBean.navs.get(i);
                if(!itemNew.title.equals(itemOld.title)||!itemNew.api.equals(itemOld.api)){
                    return true;
                }
            }
            return false;
        }
    }

    /*********
     * 更新界面
     *********/
    private void initChildView(AuthorZoneBean homeBean,boolean isNetwork) {
        try {
            LogCat.i(TAG, "   ===initChildView====");
            List<NavigationItem_Simple> list_simple = new ArrayList<NavigationItem_Simple>();
            int subFragmentTop = vp_homePager.getTop();
            int index = vp_homePager.getCurrentItem();
            if (homeBean != null && homeBean.navs.size() > 0) {
                boolean isRefreshTab = isRefreshTab(homeBean.navs);
                if (isNetwork || isRefreshTab) {
                    ArrayList<FragmentBean> list_fragments_tame = new ArrayList<FragmentBean>();
                    for (int i = 0; i < homeBean.navs.size(); i++) {
                        NavigationItem_Simple vNavigationItem = homeBean.navs.get(i);
                        LogCat.i(TAG, "communityBean != null  name:" + vNavigationItem.title + " api:" + vNavigationItem.api);
                        FragmentBean fb = new FragmentBean();
                        // When an item's name is blank, its title doubles as the display name.
                        fb.fragment = DiscoveryMainFragment.newInstance(vNavigationItem.title, vNavigationItem.api + "", null, 0, StringUtil.isBlank(vNavigationItem.name)?vNavigationItem.title:vNavigationItem.name, false);
                        ((BaseRecyclerviewFragment) fb.fragment).setEnableRefresh(false);
                        fb.name = "home";
                        ((BaseRecyclerviewFragment) fb.fragment).isSubRefresh = true;
                        ((BaseRecyclerviewFragment) fb.fragment).subFragmentTop = subFragmentTop;
                        fb.title = vNavigationItem.title;
                        list_simple.add(vNavigationItem);
                        list_fragments_tame.add(fb);
                    }
                    // With a single navigation item there is nothing to switch between, so the tab
                    // strip is hidden.
                    if (homeBean.navs.size() == 1) {
                        tabs.setVisibility(View.GONE);
                    } else {
                        tabs.setVisibility(View.VISIBLE);
                    }
                    this.homeBean = homeBean;
                    // navs is replaced with list_simple, which holds the same items in the same
                    // order.
                    this.homeBean.navs = list_simple;
                    list_fragments = list_fragments_tame;
                } else {
                    LogCat.i(TAG, "homeBeanNow.data数据相同，不需要更新TAB Fragment!");
                }
                index = vp_homePager.getCurrentItem();
                // The adapter and the tab strip wiring are created once. Later rebuilds only
                // notify them, and because getItemPosition returns POSITION_NONE, every page is
                // recreated from the new list_fragments.
                if (adapter == null) {
                    LogCat.i(TAG, "adapter==null");
                    adapter = new MyPagerAdapter(getChildFragmentManager());
                    vp_homePager.setAdapter(adapter);
                    tabs.setCategoryTabListener(this);
                    tabs.setViewPager(vp_homePager);
                } else {
                    LogCat.i(TAG, "adapter.notifyDataSetChanged()");
                    adapter.notifyDataSetChanged();
                    tabs.notifyDataSetChanged();
                }
                initViewPagerNo = currentPagerNo;
                // Selection is restored only if the page still exists. For example, currentPagerNo
                // 2 with two new tabs (indexes 0 and 1) leaves the tab strip's selection
                // unchanged.
                if (list_simple.size() > initViewPagerNo) {
                    LogCat.i(TAG, "setInitViewPagerNo:" + initViewPagerNo);
                    tabs.setInitViewPagerNo(initViewPagerNo);

                }
                LogCat.i(TAG, "communityBean != null----index=" + index + " initViewPagerNo:" + initViewPagerNo);
            } else {
                LogCat.i(TAG, "loadInternetData:onFailUre!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the tab strip when a page is selected; it only records the position for the next
     * rebuild.
     */
    @Override
    public void onPageSelectedViewPager(int position) {
        this.currentPagerNo = position;
        LogCat.i(TAG, "position=" + position);
    }

    /**
     * Alpha is the fraction of the app bar scrolled away, scaled to 0..255. With a range of 400
     * and an offset of -200 it is 255/400*200 = 127.5, truncated to 127. A range of 0 gives
     * Infinity*0, which is NaN, and casting NaN to int gives 0, so the bar stays transparent.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int totalScrollRange = appBarLayout.getTotalScrollRange();
        int currentScrollRange = Math.abs(verticalOffset);
        float percentage = 255.0f / totalScrollRange * currentScrollRange;
        int alpha = (int) Math.abs(percentage);
        actionbar.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
        mtv_actionbar.setTextColor(Color.argb(alpha, 255, 255, 255));
    }

    /**
     * Reads the outer fragment's homeBean.navs and list_fragments directly. Exceptions are
     * swallowed, so before the first load the titles are empty, the count is 0 and getItem returns
     * null.
     */
    private class MyPagerAdapter extends NdFragmentStatePagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Each title is the item name, a space and its video count, for example "Works 12".
            CharSequence pageTitle = "";
            try {
                pageTitle = homeBean.navs.get(position).name+" "+ homeBean.navs.get(position).videoCount;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return pageTitle;
        }

        @Override
        public int getCount() {
            int count = 0;
            try {
                count = homeBean.navs.size();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return count;
        }

        @Override
        public Fragment getItem(int position) {
            try {
                if (list_fragments == null || list_fragments.size() == 0) {
                    return null;
                } else {
                    return list_fragments.get(position).fragment;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page is reported as gone, so notifyDataSetChanged drops all old pages and asks
            // getItem again, picking up the new fragments.
            return POSITION_NONE;
        }
    }

    //刷新回调
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        // Pull-to-refresh and the error view's autoRefresh both end here; a call made while
        // loading is ignored by the guard.
        autoLoadData();

    }

    @Override
    protected void onActionbarRightClick(View v) {
       // Opens the options screen with MainActivity's login request code.
       AppUtils.startOptionActivity(getActivity(),MainActivity.REQUEST_ACTIVITY_LOGIN);
    }

    @Override
    public void setCancelListener(String url) {
    }

    /**
     * Delivered on the main thread, and handled only while logged in. isLoading is cleared first,
     * so this reload bypasses the in-flight guard even if a request is still pending.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SubscribeEvent event) {
        LogCat.i(TAG, "onEventMainThread");
        if(event.type == SubscribeEvent.FOLLOW_UPDATE_TYPE || event.type == SubscribeEvent.MSG_UPDATE_TYPE){
            if(getNanduApplication().isLogined()) {
                isLoading = false;
                autoLoadData();
            }
        }
    }
    @Override
     protected String getFragmentKey() {
        return "UserSpaceFragment_";
    }
}
