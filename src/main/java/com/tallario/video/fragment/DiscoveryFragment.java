/*
 * Shows a row of category tabs over a ViewPager, one DiscoveryMainFragment page per entry in the
 * subData of the HomeNavigationItem passed in the arguments. onCreateView inflates the layout only
 * once, and initView then wires the views and calls initChildView, which builds list_fragments and
 * listMenu and creates the adapter or tells it the data changed. The pager adapter, the float
 * button logic and the page and refresh callbacks all read list_fragments. frontPosition holds the
 * tab in front, so that leaving a tab can call onResetVideo on it. A DiscoveryEvent whose pos
 * matches this instance's position reloads the visible tab through refreshData.
 */
package com.tallario.video.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallario.video.R;
import com.tallario.video.adapter.NdFragmentStatePagerAdapter;
import com.tallario.video.bean.FragmentBean;
import com.tallario.video.bean.HomeNavigationItem;
import com.tallario.video.event.DiscoveryEvent;
import com.tallario.video.interFace.CategoryTabListener;
import com.tallario.video.utils.GlideApp;
import com.tallario.video.utils.GlideReques;
import com.tallario.video.utils.LogCat;
import com.tallario.video.utils.StringUtil;
import com.tallario.video.widget.CategoryTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 社区Fragment
 */
public class DiscoveryFragment extends BaseFragment implements View.OnClickListener, CategoryTabListener {
    /**
     * Argument keys that newInstance writes and onCreate reads; both sides must use the same key.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_NAME = "name";
    private final String TAG = "DiscoveryFragment";

    //传入参数
    private HomeNavigationItem navigationItem;
    /**
     * Place of this fragment in the enclosing navigation, read from ARG_PARAM2 with 1 as the
     * default; onEventMainThread compares it with event.pos so that only the matching instance
     * refreshes.
     */
    private int position = 1;
    /**
     * Index of the tab in front. Only onPageSelectedViewPager changes it, so it stays 0 until the
     * first page callback; refreshData, onResetVideo and onRestore all index list_fragments with
     * it.
     */
    private int frontPosition;
    //title列表
    public CategoryTabStrip tabs;

    public ViewPager vp_homePager;

    protected TextView tvLoading;
    //浮动按钮
    public View floatButton;
    public ImageView ivFlag;

    /**
     * Index of the last sub-entry whose selected flag is 1. It is not cleared when no entry is
     * selected, so it keeps the value from an earlier build.
     */
    private int initViewPagerNo = 0;

    protected RelativeLayout llLoading;
    protected ProgressBar mProgressBar;

    //AppbarLayout
    private AppBarLayout mAppLayout;
    //fragments
    private ArrayList<FragmentBean> list_fragments;
    /**
     * Kept in the same order as list_fragments and replaced together with it in initChildView.
     */
    List<HomeNavigationItem> listMenu;
    //adapter
    private MyPagerAdapter adapter;
    private TextView txtSearch;
    private final int CAMERA_REQUEST_CODE = 0x82;
    //url
    public String url;
    public boolean timeFlag = false;
    protected boolean isLoading = false;

    public DiscoveryFragment() {
        // Required empty public constructor
    }


    /**
     * Expands the app bar without animation; does nothing before initView has found the view.
     */
    public void setAppBarExpanded() {
        if (mAppLayout != null)
            mAppLayout.setExpanded(true, false);
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        // Any exception from view lookup or the first tab build is printed and swallowed, so
        // fields after the failing step stay null.
        try {
            mAppLayout = (AppBarLayout) rootView.findViewById(R.id.appbar_layout);
            tabs = (CategoryTabStrip) rootView.findViewById(R.id.category_strip);
            tabs.initBarColor();
            vp_homePager = (ViewPager) rootView.findViewById(R.id.vp_fragment_homepage);
           // Keeps one page on each side of the current one alive in the pager.
           vp_homePager.setOffscreenPageLimit(1);
            llLoading = (RelativeLayout) rootView.findViewById(R.id.ll_loading);
            mProgressBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);
            tvLoading = (TextView) rootView.findViewById(R.id.tv_loading);
            floatButton = rootView.findViewById(R.id.fl_button);
            ivFlag = (ImageView) rootView.findViewById(R.id.iv_button);
            list_fragments = new ArrayList<FragmentBean>();
            initListener();
            // Forced build: initView passes navigationItem itself, so isRefreshTab would compare
            // the list with itself and report no change.
            initChildView(navigationItem, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The guard stops a second register call when onCreateView runs again; EventBus throws if
        // a subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        isRefresh = true;
        // The root view is cached, so initView and the first tab build run only when the view is
        // first created; later calls return the same tree.
        if (rootView == null) {
            LogCat.i(TAG, "DiscoveryFragmenton CreateView() rootView == null");
            rootView = inflater.inflate(getLayoutId(), container, false);
            initView(rootView);
        }
        return rootView;
    }


    protected void initListener() {

        if (tvLoading != null) {
            tvLoading.setOnClickListener(this);
        }

    }


    /**
     * Picks the tab's item and decides visibility in order: no bean or title, no item, blank sType
     * or flag off, then missing image. Each of these hides the button or leaves it unchanged, and
     * only a tab that passes all of them gets the button shown and its image loaded.
     */
    public void initFloatButton(int frontPosition) {
        if (list_fragments == null || frontPosition >= list_fragments.size())
            return;
        FragmentBean fragment = list_fragments.get(frontPosition);
        if (fragment == null || fragment.title == null)
            return;

        // 浮动按钮
        final HomeNavigationItem item = fragment.item;
        if (item != null) {
            LogCat.i(TAG, "initFloatButton item==" + item.title + " type" + item.sType + " " + item.sUrl + " " + item.sImgUrl + " item.isshowclose=" + item.isshowclose + " item.isShowFloatButton:" + item.isShowFloatButton);
        }
        if (item == null || StringUtil.isBlank(item.sType) || !item.isShowFloatButton) {
            floatButton.setVisibility(View.GONE);
            return;
        }

        // The type "paike" shows the button even when it has no image URL; any other type needs
        // sImgUrl.
        if (!item.sType.equals("paike") && StringUtil.isBlank(item.sImgUrl)) {
            LogCat.i(TAG, "initFloatButton item.sImgUrl=NULL");
            floatButton.setVisibility(View.GONE);
            return;
        }

        floatButton.setVisibility(View.VISIBLE);

        ImageView ivOpt = (ImageView) floatButton.findViewById(R.id.iv_button);
        ImageView iv_close = (ImageView) floatButton.findViewById(R.id.iv_close);

        // When isshowclose is 1, tapping the close icon hides the button and clears
        // isShowFloatButton on the item, so later calls for this tab stop at the check above and
        // keep it hidden.
        if (item.isshowclose == 1) {
            iv_close.setVisibility(View.VISIBLE);
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    floatButton.setVisibility(View.GONE);
                    item.isShowFloatButton = false;
                }
            });
        } else {
            iv_close.setVisibility(View.GONE);
        }
        // Glide loads sImgUrl into the button image with the shared floatOption request options.
        GlideApp.with(this).load(item.sImgUrl).apply(GlideReques.floatOption).into(ivOpt);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Tapping the loading text while there is no navigation item only clears its
            // background and shows the spinner; nothing is loaded here.
            case R.id.tv_loading:
                if (navigationItem == null) {
                    tvLoading.setBackground(null);
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;

        }
    }

    /**
     * 是不是刷新tab
     */
    private boolean isRefreshTab(List<HomeNavigationItem> newData) {
        // Returns true when the tabs must be rebuilt. Empty or null new data gives false, missing
        // old data gives true, and a size change gives true. Otherwise entries are compared by
        // index on name, url and refresh. Example: old [A, B] and new [A, C], where C has a
        // different url, gives true at index 1.
        if (newData == null || newData.size() == 0)
            return false;
        if (navigationItem != null && navigationItem.subData != null && navigationItem.subData.size() != 0) {
            if (navigationItem.subData.size() != newData.size())
                return true;
            for (int i = 0; i < navigationItem.subData.size(); i++) {
                HomeNavigationItem newItem = newData.get(i);
                HomeNavigationItem oldItem = navigationItem.subData.get(i);
                if (!newItem.name.equals(oldItem.name) || !newItem.url.equals(oldItem.url) || newItem.refresh != oldItem.refresh) {
                    return true;
                }
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Only type 1 acts. With no item, at most one sub-entry, or frontPosition out of range, tab 0
     * is refreshed. For example, a single sub-entry always goes to
     * autoRefreshDiscoveryMainFragment.
     */
    public void refreshData(int type) {
        LogCat.i(TAG, "   ===refreshData====" + type + " frontPosition:" + frontPosition);
        if (type == 1) {
            if (navigationItem != null && navigationItem.subData != null) {
                LogCat.i(TAG, "   ===refreshData====" + type + " navigationItem.subData:" + navigationItem.subData.size());
            }
            if (navigationItem == null || navigationItem.subData == null || navigationItem.subData.size() <= 1 || frontPosition >= navigationItem.subData.size()) {
                autoRefreshDiscoveryMainFragment(true);
                return;
            }

            // The front tab's list first jumps to the top and then smooth-scrolls to it. isRefresh
            // is set before autoLoadData so that the load counts as a refresh.
            Fragment fragment = list_fragments.get(frontPosition).fragment;
            if (fragment instanceof DiscoveryMainFragment) {
                DiscoveryMainFragment personFragment = (DiscoveryMainFragment) fragment;
                if (personFragment.recyclerView != null) {
                    personFragment.recyclerView.scrollToPosition(0);
                    personFragment.recyclerView.smoothScrollToPosition(0);
                }
                personFragment.isRefresh = true;
                personFragment.autoLoadData();
            }
        }
    }


    private void initChildView(HomeNavigationItem homeBeanNow, boolean isForceUpdate) {
        try {
            LogCat.i(TAG, "   ===initChildView====");
            if (homeBeanNow != null && homeBeanNow.subData.size() > 0) {
                LogCat.i(TAG, "===========homeBeanNow.subData======" + homeBeanNow.subData.size());
                boolean isRefreshTab = isRefreshTab(homeBeanNow.subData);

                List<HomeNavigationItem> listMenu_tmp = new ArrayList<HomeNavigationItem>();
                // Builds new local lists and then assigns navigationItem, listMenu and
                // list_fragments together after the loop, so the adapter reads the new tabs at its
                // next notify.
                if (isForceUpdate || isRefreshTab) {
                    // 声明fragments
                    ArrayList<FragmentBean> list_fragments = new ArrayList<FragmentBean>();

                    for (int i = 0; i < homeBeanNow.subData.size(); i++) {
                        HomeNavigationItem item = homeBeanNow.subData.get(i);
                        // When several entries are selected, the last one wins.
                        if (item.selected == 1) {
                            initViewPagerNo = i;
                        }
                        FragmentBean fragmentObject = new FragmentBean();
                        fragmentObject.url = item.url;
                        fragmentObject.title = item.title;
                        fragmentObject.item = item;
                        fragmentObject.name = item.name;
                        // Each page gets its title, url, refresh flag and name from its sub-entry.
                        // The fragment is created here and the adapter hands out this same
                        // instance later.
                        fragmentObject.fragment = DiscoveryMainFragment.newInstance(item.title, item.url + "", null, item.refresh, item.name);
                        if (fragmentObject != null) {
                            listMenu_tmp.add(item);
                            list_fragments.add(fragmentObject);
                        }
                    }
                    this.navigationItem = homeBeanNow;
                    this.listMenu = listMenu_tmp;
                    this.list_fragments = list_fragments;
                } else {
                    LogCat.i(TAG, "homeBeanNow.data数据相同，不需要更新TAB Fragment!");
                }

                // The first build creates the adapter on the child fragment manager and links the
                // tab strip to the pager. Later builds only notify the adapter and the strip.
                if (adapter == null) {
                    LogCat.i(TAG, "initChildViewadapter==null");
                    adapter = new MyPagerAdapter(getChildFragmentManager());
                    vp_homePager.setAdapter(adapter);
                    tabs.setCategoryTabListener(this);
                    tabs.setViewPager(vp_homePager);
                } else {
                    LogCat.i(TAG, "initChildViewadapter.notifyDataSetChanged()");
                    adapter.notifyDataSetChanged();
                    tabs.notifyDataSetChanged();
                }

                // A stored index larger than the sub-entry count is reset to 0. Index 0 is not
                // passed to the strip, so that tab stays the default.
                if (navigationItem.subData.size() < initViewPagerNo) {
                    initViewPagerNo = 0;
                    LogCat.i(TAG, "initViewPagerNo=homeBeanNow.selected");
                }
                if (initViewPagerNo > 0) {
                    LogCat.i(TAG, "setInitViewPagerNo:" + initViewPagerNo);
                    tabs.setInitViewPagerNo(initViewPagerNo);
                }
                // With fewer than two sub-entries the app bar holding the tabs is hidden; for
                // example, one entry shows only its page.
                if (navigationItem.subData.size() < 2) {
                    mAppLayout.setVisibility(View.GONE);
                } else {
                    mAppLayout.setVisibility(View.VISIBLE);
                }
                LogCat.i(TAG, "communityBean != null----index=" + vp_homePager.getCurrentItem() + " initViewPagerNo:" + initViewPagerNo);

            } else {
                LogCat.i(TAG, "loadInternetData:onFailUre!");
            }
            // Runs on every path, including when there is no data, so the loading layout follows
            // whether navigationItem is set.
            resetButtons();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * True when no built tab has this url, including when the list is null or empty.
     */
    private boolean isNewFragment(String url) {
        if (list_fragments != null && list_fragments.size() != 0) {
            for (int i = 0; i < list_fragments.size(); i++) {
                if (list_fragments.get(i).url.equals(url)) {
                    return false;
                }
            }
        } else {
            return true;
        }
        return true;
    }

    /**
     * 返回未改变的fragment
     */
    private FragmentBean isNewFragmentObject(HomeNavigationItem item) {
        // Returns the built tab bean with the same url as the item, or null when there is none or
        // the list is empty.
        if (list_fragments != null && list_fragments.size() >= 1) {
            for (int i = 0; i < list_fragments.size(); i++) {
                if (list_fragments.get(i).url.equals(item.url)) {
                    LogCat.i(TAG, "旧数据已有，不需要生成FragmentObject");
                    return list_fragments.get(i);
                }
            }
            LogCat.i(TAG, "旧数据不为空，但需要NewFragmentObject");
            return null;
        } else {
            LogCat.i(TAG, "旧数据为空，可以NewFragmentObject");
            return null;
        }
    }

    /**
     * Reads the outer list_fragments on each call, so assigning a new list and calling
     * notifyDataSetChanged shows the new tabs.
     */
    private class MyPagerAdapter extends NdFragmentStatePagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A failed lookup, such as an index out of range, gives an empty title.
            try {
                return list_fragments.get(position).title;
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        @Override
        public int getCount() {
            // A null list gives zero pages through the caught exception.
            try {
                return list_fragments.size();
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the fragment built in initChildView instead of creating one; returns null
            // when it is missing.
            try {
                if (list_fragments == null) {
                    LogCat.i(TAG, "A getItem list_fragments==null" + " getItem=" + position + " mName=" + list_fragments.get(position).title);
                    return null;
                }
                BaseFragment mainFragment = (BaseFragment) list_fragments.get(position).fragment;
                if (mainFragment != null) {

                    return mainFragment;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogCat.i(TAG, "B getItem list_fragments==null" + " getItem=" + position + " mName=" + list_fragments.get(position).title);
            return null;
        }
    }


    /**
     * The loading layout is shown only while no navigation item has been received.
     */
    protected void resetButtons() {
        if (navigationItem == null) {
            llLoading.setVisibility(View.VISIBLE);
        } else {
            llLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Always targets the page at index 0 through the adapter. Any failure, such as no adapter yet
     * or a page of another type, is printed and ignored.
     */
    public void autoRefreshDiscoveryMainFragment(boolean isTop) {
        try {
            LogCat.i(TAG, "autoRefreshDiscoveryMainFragment:" + url);
            DiscoveryMainFragment mainFragment = (DiscoveryMainFragment) adapter.getItem(0);
            if (isTop && null != mainFragment.recyclerView) {
                mainFragment.recyclerView.scrollToPosition(0);
                mainFragment.recyclerView.smoothScrollToPosition(0);
            }
            mainFragment.isRefresh = true;
            mainFragment.autoLoadData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //---------------------------------------------------------------------------------------

    @Override
    protected String getFragmentKey() {
        return "DiscoveryFragment";
    }

    @Override
    protected int getLayoutId() {
        // Layout that onCreateView inflates; it must contain every id looked up in initView.
        return R.layout.fragment_discovery;
    }

    /**
     * Puts the item, the position and the name in the arguments bundle, where onCreate reads them.
     * The item is stored with putSerializable.
     */
    public static DiscoveryFragment newInstance(HomeNavigationItem navigationItem, int position, String ename) {
        DiscoveryFragment fragment = new DiscoveryFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_PARAM1, navigationItem);
        bundle.putInt(ARG_PARAM2, position);
        bundle.putString(ARG_NAME, ename);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With arguments, the item, position (default 1) and name are restored and url is taken
        // from the item.
        if (getArguments() != null) {
            navigationItem = (HomeNavigationItem) getArguments().getSerializable(ARG_PARAM1);
            position = getArguments().getInt(ARG_PARAM2, 1);
            mEname = getArguments().getString(ARG_NAME);
            this.url = navigationItem.url;
            LogCat.i(TAG, "onCreate:" + navigationItem.title + " mApi:" + navigationItem.url + " pos:" + position);
        }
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

    @Override
    public void setCancelListener(String url) {
        if (url == null)
            return;
    }

    /**
     * Uses the pager's current page, so it works before any page callback has set frontPosition.
     */
    public void initFloatButton() {
        if (vp_homePager != null) {
            initFloatButton(vp_homePager.getCurrentItem());
        }
    }

    /**
     * Called by the tab strip, which initChildView set as the listener. Moving from tab 0 to tab 2
     * calls onResetVideo on tab 0, stores 2 in frontPosition and updates the float button for tab
     * 2. Selecting the same tab resets nothing.
     */
    @Override
    public void onPageSelectedViewPager(int position) {
        LogCat.i(TAG, "onPageSelectedViewPager position=" + list_fragments.get(position).title + " frontPosition:" + list_fragments.get(frontPosition).title);

        if (frontPosition != position) {
            Fragment item = list_fragments.get(frontPosition).fragment;
            if (item != null) {
                if (item instanceof DiscoveryMainFragment) {
                    DiscoveryMainFragment dfragment = (DiscoveryMainFragment) item;
                    dfragment.onResetVideo();
                }
            }
        }
        frontPosition = position;
        initFloatButton(position);

    }

    /**
     * Matches the register call in onCreateView. The cached root view means the next onCreateView
     * registers again.
     */
    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Delivered on the main thread. Only UPDATE_TYPE events whose pos equals this instance's
     * position refresh; for example, pos 2 reaches only the instance created with position 2.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DiscoveryEvent event) {
        LogCat.i(TAG, "onEventMainThread:" + event.type);
        if (event.type == DiscoveryEvent.UPDATE_TYPE && event.pos == position)
            refreshData(1);
    }


    /**
     * Forwards onResetVideo to the front tab when frontPosition is within the list and the tab is
     * a DiscoveryMainFragment.
     */
    public void onResetVideo() {
        if (list_fragments != null && frontPosition < list_fragments.size()) {

            LogCat.i(TAG, "onResetVideo frontPosition:" + frontPosition + " mName=" + list_fragments.get(frontPosition).title);
            Fragment item = list_fragments.get(frontPosition).fragment;
            if (item != null && item instanceof DiscoveryMainFragment) {
                LogCat.i(TAG, "onResetVideo DiscoveryMainFragment frontPosition:" + frontPosition + " mName=" + list_fragments.get(frontPosition).title);
                ((DiscoveryMainFragment) item).onResetVideo();
            }
        }
    }

    /**
     * Same range and type checks as onResetVideo, then calls onRestore on the front tab.
     */
    public void onRestore() {
        if (list_fragments != null && frontPosition < list_fragments.size()) {

            LogCat.i(TAG, "onRestore frontPosition:" + frontPosition + " mName=" + list_fragments.get(frontPosition).title);
            Fragment item = list_fragments.get(frontPosition).fragment;

            if (item != null && item instanceof DiscoveryMainFragment) {
                ((DiscoveryMainFragment) item).onRestore();
            }
        }
    }

}
