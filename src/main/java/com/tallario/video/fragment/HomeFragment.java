/*
 * Fetches the home navigation list and turns it into tabbed pages. It posts the device ID, the
 * user token and an optional location to the nav endpoint, then builds one DiscoveryFragment page
 * per returned item and binds the pages to a ViewPager and a CategoryTabStrip. onCreateView
 * inflates the layout once and runs initView, which wires the views and starts the request through
 * try2loadDataFromLocal and loadMenuInfo. The network callback stores homeBean and moves to the UI
 * thread for resetButtons and initViewPagerData. frontPosition tracks the selected page, so the
 * page being left gets onResetVideo and the page entered gets onRestore.
 */
package com.tallario.video.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.tallario.video.R;
import com.tallario.video.activity.NanDuApplication;
import com.tallario.video.adapter.NDFragmentPagerAdapter;
import com.tallario.video.bean.FragmentBean;
import com.tallario.video.bean.HomeNavigationBean;
import com.tallario.video.bean.HomeNavigationItem;
import com.tallario.video.bean.LocationBean;
import com.tallario.video.constant.ThemeConstant;
import com.tallario.video.event.DiscoveryEvent;
import com.tallario.video.interFace.CategoryTabListener;
import com.tallario.video.utils.AppUtils;
import com.tallario.video.utils.DensityUtil;
import com.tallario.video.utils.DeviceUtils;
import com.tallario.video.utils.GlideReques;
import com.tallario.video.utils.LogCat;
import com.tallario.video.utils.NanduClient;
import com.tallario.video.utils.StringUtil;
import com.tallario.video.widget.CategoryTabStrip;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class HomeFragment extends BaseActionBarFragment implements View.OnClickListener, CategoryTabListener {
    private final String TAG = "HomeFragment";
    public CategoryTabStrip tabs;
    private ImageView ivThemeBackgroundImage;
    private ViewPager mMainVp;
    private NDFragmentPagerAdapter adapter;
    /**
     * Last navigation data accepted from the server. It stays null until a response with at least
     * one item arrives, and while it is null resetButtons shows the error view instead of the
     * pager.
     */
    private HomeNavigationBean homeBean;
    public boolean timeFlag = false;
    /**
     * 前面的那一个页面
     */
    private int frontPosition;
    /**
     * Holds one entry per navigation item, in server order. initViewPagerData rebuilds it, and the
     * page callbacks index it by pager position.
     */
    private List<FragmentBean> fragments = new ArrayList<FragmentBean>();

    protected ViewGroup llLoading, lError;
    protected ProgressBar mProgressBar;

    /**
     * While this is true, try2loadDataFromLocal sends the request whatever isRefresh it is given.
     */
    private boolean isFirstRunning = true;

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        try {
            ivThemeBackgroundImage = rootView.findViewById(R.id.themeBackgroundImage);
            // A configured theme image is loaded with the application context. Otherwise the
            // ImageView is removed, which needs the root view to be a ViewGroup.
            if(!StringUtil.isBlank(ThemeConstant.THEME_BACKGROUND_IMAGE)){
                Glide.with(NanDuApplication.application).
                        load(ThemeConstant.THEME_BACKGROUND_IMAGE).
                        apply(GlideReques.splashOptions).
                        into(ivThemeBackgroundImage);
            } else {
                ((ViewGroup)rootView).removeView(ivThemeBackgroundImage);
            }
            initActionBar();
            setViewTopLineVisibility(View.GONE);
            tabs = (CategoryTabStrip) rootView.findViewById(R.id.category_strip);
            mMainVp = (ViewPager) rootView.findViewById(R.id.main_vp);
            llLoading = (RelativeLayout) rootView.findViewById(R.id.ll_loading);
            lError = (ViewGroup) rootView.findViewById(R.id.ll_error);
            lError.setOnClickListener(HomeFragment.this);

            mProgressBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);
            // Adds the status bar height to the action bar's top padding so its content sits below
            // the status bar; the other three sides are kept.
            actionbar.setPadding(actionbar.getPaddingLeft() ,actionbar.getPaddingTop()+DensityUtil.getStatusHeight(context), actionbar.getPaddingRight(), actionbar.getPaddingBottom());
            // homeBean is still null here, so the first successful response is treated as a full
            // refresh and builds the pager.
            try2loadDataFromLocal(true);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in rootView, so later calls return the same hierarchy and
        // initView, with its network request, runs only once per rootView.
        if (rootView == null) {
            isRefresh = true;
            LogCat.i(TAG, "HomeFragmentonCreateView() rootView == null");
            rootView = inflater.inflate(this.getLayoutId(), container, false);
            initView(rootView);
        }
        return rootView;
    }

    /**
     * Reads nothing from storage. When the condition passes, it calls loadMenuInfo with no
     * location and passes the current homeBean as the bean to compare versions against.
     */
    protected void try2loadDataFromLocal(boolean isRefresh) {
        LogCat.i(TAG, "try2loadDataFromLocal:" + isFirstRunning + " :" + isRefresh);

        if (isFirstRunning || !isRefresh) {
            LogCat.i(TAG, "try2loadDataFromLocal从sd卡读bean但是bean为空");
            loadMenuInfo(isRefresh, null, homeBean);
        }
    }
    protected boolean isLoading = false;
    /**
     * isLoading stops a second call from starting while a request is in flight. Location
     * fields are sent only when locationBean is non-null.
     */
    public void loadMenuInfo(final boolean isRefresh, LocationBean locationBean, final HomeNavigationBean localBean) {
        if (isLoading) return;
        isLoading = true;
        try {
            FormBody.Builder params = new FormBody.Builder();
            if (locationBean != null) {
                params.add("location", locationBean.getLatitude() + "," + locationBean.getLongitude());
                params.add("city_for_receivers", locationBean.getProvince() + "," + locationBean.getCity());
            }
            params.add("token", getNanduApplication().getUserToken());
            params.add("deviceid", DeviceUtils.getDeviceID(getActivity()));

            LogCat.i(TAG, "loadMenuInfo = https://api.video.example/app.php?m=Init&a=nav&" + params.toString());
            NanduClient.post("https://api.video.example/app.php?m=Init&a=nav", params, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // isLoading is cleared before the activity check, so a later call can start a
                    // new request even when the fragment has lost its activity.
                    isLoading = false;
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            resetButtons();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    isLoading = false;
                    // When isAddActivity() returns false, the body is closed and no state or view
                    // is touched.
                    if (!isAddActivity()) {
                        response.close();
                        return;
                    }
                    String content = new String(response.body().bytes(), "utf-8");
                    LogCat.i(TAG, "loadMenuInfo response = " + content);
                    HomeNavigationBean bean = HomeNavigationBean.getBean(content);
                    // Starts from the caller's flag and is forced to true below when there was no
                    // local bean, so the first successful load always rebuilds the pager.
                    boolean isRe = isRefresh;
                    if (bean != null && bean.data != null && bean.data.size() > 0) {
                        // A matching version keeps the parsed bean as it is, while a different
                        // version or a missing local bean stores a clone. For example, local "3"
                        // and server "3" assigns bean; server "4" assigns bean.clone() and logs
                        // both versions.
                        if (localBean != null && bean.version.equals(localBean.version)) {
                            homeBean = bean;
                            LogCat.i(TAG, "response 有更新：" + bean.data.size() + bean.data.get(0).title);
                        } else {
                            if (localBean == null) {
                                LogCat.i(TAG, "response localBean==null");
                                isRe = true;
                            } else {
                                LogCat.i(TAG, "response localBean.version" + localBean.version + " netVersion" + bean.version);
                            }
                            homeBean = bean.clone();
                        }
                        if (getNanduApplication() != null) {
                            getNanduApplication().setHomeBeanNow(homeBean);
                        }
                        LogCat.i(TAG, "response 有更新：" + "isRe" + isRe);
                        final boolean finalIsRefresh = isRe;
                        // View updates are posted to the UI thread because this callback may run
                        // on another thread.
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                resetButtons();
                                initViewPagerData(homeBean, finalIsRefresh);
                            }
                        });
                    } else {
                        // An empty or unparsable response leaves homeBean unchanged. resetButtons
                        // then shows the pager if earlier data exists and the error view
                        // otherwise.
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                resetButtons();
                            }
                        });
                    }

                }
            });
        } catch (Exception e) {
            // Handles a failure while building or sending the request, on the calling thread: the
            // flag is released so a retry can run, and the loading view is replaced.
            isLoading = false;
            resetButtons();
            e.printStackTrace();
        }
    }

    /**
     * Only type 1 has an effect. With no data yet it repeats the navigation request; otherwise it
     * posts an UPDATE_TYPE DiscoveryEvent carrying the current page index, for example 2 while the
     * third tab shows.
     */
    public void refreshData(int type){
        LogCat.i(TAG, "   ===refreshData===="+type+" homeBean.selected:"+mMainVp.getCurrentItem());
        if(type == 1){
            if(homeBean == null){
                loadMenuInfo(isRefresh,null,null);
            } else {
                EventBus.getDefault().post(new DiscoveryEvent(DiscoveryEvent.UPDATE_TYPE,mMainVp.getCurrentItem()));
            }
        }
    }

    private void initViewPagerData(HomeNavigationBean homeBean, boolean isRefresh) {
        try {
            if (homeBean == null || homeBean.data == null || homeBean.data.size() == 0) {
                return;
            }
            // Skips the rebuild when the page count is unchanged and no refresh is asked for. For
            // example, 5 pages and 5 new items with isRefresh false keep the current pages, while
            // 5 pages and 6 items rebuild them.
            if (fragments.size() == homeBean.data.size() && !isRefresh) {
                return;
            }
            if (fragments.size() > 0) {
                fragments.clear();
            }
            for (int i = 0; i < homeBean.data.size(); i++) {
                HomeNavigationItem item = homeBean.data.get(i);
                LogCat.i(TAG,"initViewPagerData:"+item.title+" item.name:"+item.name);
                // Each page is a new DiscoveryFragment built from the item, its index and its
                // name, and the item title labels its tab.
                fragments.add(new FragmentBean(item.title, DiscoveryFragment.newInstance(item,i,item.name)));
            }
            adapter = new NDFragmentPagerAdapter(getChildFragmentManager(), fragments);
            // Keeps one page on each side of the current one alive.
            mMainVp.setOffscreenPageLimit(1);
            LogCat.i(TAG, "initViewPagerData setCurrentItem():" + homeBean.selected);
            mMainVp.setAdapter(adapter);
            tabs.setCategoryTabListener(this);
            tabs.setViewPager(mMainVp);
            // The server's selected index is applied only when it is in range. For example,
            // selected 7 with 5 items leaves the pager on its current page.
            if (homeBean.selected < homeBean.data.size()) {
                mMainVp.setCurrentItem(homeBean.selected);
            }
            tabs.notifyDataSetChanged();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_error:
                // A tap retries only when no data has loaded; the loading view stays visible until
                // resetButtons hides it.
                if (homeBean == null) {
                    llLoading.setVisibility(View.VISIBLE);
                    try2loadDataFromLocal(true);
                }
                break;
        }
    }

    private void initActionBar() {
        setActionbarRightDrawable(R.drawable.nv50_search);
    }

    @Override
    protected void onActionbarRightClick(View view) {
        AppUtils.startSearchActivity(getActivity(),"searchVideo");
    }

    /**
     * Always hides the loading view, and then shows either the pager or the error view depending
     * on whether homeBean is set.
     */
    protected void resetButtons() {
        LogCat.i(TAG, "resetButtons");
        llLoading.setVisibility(View.GONE);
        if (homeBean == null) {
            mMainVp.setVisibility(View.GONE);
            lError.setVisibility(View.VISIBLE);
        } else {
            mMainVp.setVisibility(View.VISIBLE);
            lError.setVisibility(View.GONE);
        }
    }

    public HomeFragment() {
    }

    @Override
    protected String getFragmentKey() {
        return TAG;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already set while the base onCreate runs.
        mEname = "homeFragment";
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        LogCat.i(TAG, "onResume:" + frontPosition);
        super.onResume();
    }

    @Override
    public void onPause() {
        LogCat.i(TAG, "onPause");
        super.onPause();
    }


    public void onResetVideo() {
        // With an empty list, frontPosition 0 is not below size 0, so this returns at once.
        if (fragments == null || frontPosition >= fragments.size()) return;
        LogCat.i(TAG, "onResetVideo frontPosition:" + frontPosition + " mName=" + fragments.get(frontPosition).title);

        Fragment fragment = fragments.get(frontPosition).fragment;
        if (fragment != null && fragment instanceof DiscoveryFragment) {
            ((DiscoveryFragment) fragment).onResetVideo();
        }
    }

    public void onRestore() {
        if (fragments == null || frontPosition >= fragments.size()) return;
        LogCat.i(TAG, "onRestore frontPosition:" + frontPosition + " mName=" + fragments.get(frontPosition).title);

        Fragment fragment = fragments.get(frontPosition).fragment;
        if (fragment != null && fragment instanceof DiscoveryFragment) {
            ((DiscoveryFragment) fragment).onRestore();
        }
    }

    /**
     * When the new page differs from frontPosition, the page being left gets onResetVideo; then
     * frontPosition moves and the new page gets onRestore. For example, moving from 0 to 2 resets
     * page 0 and restores page 2, while reselecting 2 only restores it.
     */
    @Override
    public void onPageSelectedViewPager(int position) {
        LogCat.i(TAG, "onPageSelectedViewPager position=" + fragments.get(position).title + " frontPosition:" + fragments.get(frontPosition).title);
        if (frontPosition != position) {
            Fragment fragment = fragments.get(frontPosition).fragment;
            if (fragment != null && fragment instanceof DiscoveryFragment) {
                LogCat.i(TAG, "onPageSelectedViewPager onResetVideo frontPosition=" + fragments.get(frontPosition).title);
                ((DiscoveryFragment) fragment).onResetVideo();
            }
        }
        frontPosition = position;
        Fragment fragment = fragments.get(position).fragment;
        if (fragment != null && fragment instanceof DiscoveryFragment) {
            ((DiscoveryFragment) fragment).onRestore();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    @Override
    public void setCancelListener(String keyWord) {

    }

}
