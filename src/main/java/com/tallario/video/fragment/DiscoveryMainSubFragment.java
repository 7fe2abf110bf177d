/*
 * Shows a vertical, paged feed of cards for one docid, fetched from a server or handed in by the
 * hosting VideoPlayActivity, inside a swipe-refresh layout with a load-more footer. A refresh
 * (onRefresh → loadInternetData) resets page to 1, and a non-empty reply replaces discoveryBean
 * wholesale through onRefreshComplete. Scrolling to the end (onLoadMore → loadMoreInternetData)
 * requests page + 1 and appends the reply through onDataLoadMoreComplete, but only if no refresh
 * has moved page in the meantime. The isLoading and isLoadMoreData flags keep a second request of
 * the same kind from starting. Network callbacks come back on an OkHttp worker thread, so each one
 * hands its bytes to the UI thread before touching views or discoveryBean. NormalRecyclerAdapter
 * maps each HomeItem's flag string to a numeric view type, and that code picks both the inflated
 * layout and the holder class.
 */
package com.tallario.video.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.tallario.video.R;
import com.tallario.video.activity.NanDuApplication;
import com.tallario.video.activity.VideoPlayActivity;
import com.tallario.video.adapter.BaseRecyclerAdapter;
import com.tallario.video.bean.ContentBean;
import com.tallario.video.bean.HomeBean;
import com.tallario.video.bean.HomeItem;
import com.tallario.video.constant.Constants;
import com.tallario.video.constant.ConstantsVideoParams;
import com.tallario.video.holder.ViewHolder_Banner_Slide;
import com.tallario.video.holder.ViewHolder_Base;
import com.tallario.video.holder.ViewHolder_Fans_Follow;
import com.tallario.video.holder.ViewHolder_Head_Line;
import com.tallario.video.holder.ViewHolder_MiniCard;
import com.tallario.video.holder.ViewHolder_OnePic;
import com.tallario.video.holder.ViewHolder_Recommend_Theme;
import com.tallario.video.holder.ViewHolder_Video;
import com.tallario.video.holder.ViewHolder_Video_Row;
import com.tallario.video.holder.ViewHolder_Video_Two;
import com.tallario.video.utils.AppUtils;
import com.tallario.video.utils.DensityUtil;
import com.tallario.video.utils.GlideReques;
import com.tallario.video.utils.LogCat;
import com.tallario.video.utils.NanduClient;
import com.tallario.video.utils.NetWorkUtils;
import com.tallario.video.utils.StringUtil;
import com.tallario.video.utils.ToastUtils;
import com.tallario.video.widget.LoadMoreListener;
import com.tallario.video.widget.RecycleViewDivider;
import com.tallario.video.widget.RecyclerViewUpRefresh;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * The fragment is its own load-more and swipe-refresh listener; onLoadMore and onRefresh both
 * defer their work by 50 ms through mHandler instead of running inside the triggering callback.
 */
public class DiscoveryMainSubFragment extends BaseFragment implements AdapterView.OnItemClickListener, LoadMoreListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Sent with every request as the "docid" form field and used as the key when data is handed to
     * parentActivity; refreshData and resetData replace it.
     */
    private String docid = null;


    /**
     * View types the adapter reports for the optional header and footer rows; they are kept apart
     * from the 3000x content codes and Type_UNKNOW so the types never collide.
     */
    public static final int TYPE_HEADER = 201705;
    public static final int TYPE_FOOTER = 201706;
    /**
     * Bundle keys shared by the newInstance factories and onCreate, so the framework can re-create
     * the fragment from its saved arguments.
     */
    private static final String PARAM_API = "paramApi";
    private static final String PARAM_NAME = "paramName";
    private static final String PARAM_BEAN = "paramBean";
    private static final String PARAM_DOCID = "paramDocid";
    protected final int pageItemCount = 20;//每页20条数据
    /**
     * Marks an item whose flag is not recognised; it is negative so the "< 0" filter in
     * onDataLoadMoreCompleteSuccess drops such items, and the adapter renders the type as an empty
     * View.
     */
    protected final int Type_UNKNOW = -9;
    protected LinearLayoutManager linearLayoutManager;
    public RecyclerViewUpRefresh recyclerView;
    public String mApi;
    public String mName;
    public String mEname;
    protected TextView mEmpty_title;
    protected View vLoading;
    /**
     * 1-based number of the last page merged into discoveryBean; a refresh resets it to 1,
     * getLoadMoreParams raises it before sending, and a failed load-more lowers it again.
     */
    protected int page = 1;
    protected boolean isLoading = false;//加载数据为是否有加载数据进程在跑，如果为True，则另外一个进程不能在跑
    protected boolean isLoadMoreData = false;//加载更多数据进程是否正在跑，防止同时两个进程在运行
    /**
     * Lets autoLoadData run its first load even when isRefresh is false; autoLoadData clears it
     * after that load.
     */
    public boolean isFirstEntry = true;
    /**
     * Delay in milliseconds before the error-panel retry starts a new load.
     */
    private final int delayTime = 200;
    protected String TAG = DiscoveryMainSubFragment.class.getSimpleName();
    private boolean isEnableRefresh = true;
    public boolean isSubRefresh = false;
    /**
     * The single list behind the adapter; it becomes null after resetData, or in onCreate when
     * arguments exist but hold no bean, and the counting methods treat null as an empty list.
     */
    private HomeBean discoveryBean = new HomeBean();
    private SwipeRefreshLayout swipeRefreshView;
    private View srl_error;
    private View srl_null;
    private TextView tv_error_msg;
    private VideoPlayActivity parentActivity;
    private NormalRecyclerAdapter normalRecyclerAdapter;
    /**
     * Created once per fragment instance and reused when the view is rebuilt, which is why
     * initMultiViewSwipeRefreshLayout removes it before adding it.
     */
    private RecycleViewDivider dividerDanLie;
    private Handler mHandler;
    /**
     * Forwarded to the RecyclerViewUpRefresh; it may still be null when the list is first built,
     * and the setter pushes it later.
     */
    private VideoPlayActivity.OnBottomSheetBehaviorCallback bottomSheetBehaviorCallback;
    private View.OnClickListener clickListener;

    /**
     * The framework re-creates fragments through this no-argument constructor, so all input has to
     * arrive in the arguments Bundle filled by newInstance.
     */
    public DiscoveryMainSubFragment() {

    }


    /**
     * Creates a fragment without a preloaded bean, so onCreate finds PARAM_BEAN absent and starts
     * a network load at once.
     */
    public static DiscoveryMainSubFragment newInstance(String docid, String mApi, String mName) {
        DiscoveryMainSubFragment fragment = new DiscoveryMainSubFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_NAME, mName);
        args.putString(PARAM_API, mApi);
        args.putString(PARAM_DOCID, docid);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates a fragment that shows the given bean without an automatic load; PARAM_NAME is not
     * stored, so mName stays null.
     */
    public static DiscoveryMainSubFragment newInstance(HomeBean bean, String docid, String mApi) {
        DiscoveryMainSubFragment fragment = new DiscoveryMainSubFragment();
        Bundle args = new Bundle();
        args.putSerializable(PARAM_BEAN, bean);
        args.putString(PARAM_DOCID, docid);
        args.putString(PARAM_API, mApi);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before super.onCreate, so the fields are already set when the base
        // class runs its own creation.
        if (getArguments() != null) {
            mName = getArguments().getString(PARAM_NAME);
            mApi = getArguments().getString(PARAM_API);
            docid = getArguments().getString(PARAM_DOCID);
            // getSerializable returns null when the key is absent, which replaces the default
            // empty HomeBean and is what makes the auto-load below happen.
            discoveryBean = (HomeBean) getArguments().getSerializable(PARAM_BEAN);
            LogCat.i(TAG, "onCreate:" + mName + " mApi:" + mApi);
        }
        super.onCreate(savedInstanceState);
        // The handler has to exist before autoLoadData, because onRefresh posts the actual load
        // through mHandler.
        mHandler = new Handler();
        // Without a preloaded bean a load is forced; vLoading and the other views are not bound
        // yet here, so the UI steps that depend on them are skipped until the views exist.
        if (discoveryBean == null) {
            isRefresh = true;
            autoLoadData();
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_recyclerview_sub2;
    }

    @Override
    protected void initView(View view) {
        LogCat.i(TAG, "initView:" + mName);
        // Views have to be bound first, because the list setup below dereferences recyclerView and
        // swipeRefreshView.
        bindViews(view);
        if (dividerDanLie == null)
            dividerDanLie = new RecycleViewDivider(getActivity(), LinearLayoutManager.HORIZONTAL, DensityUtil
                    .dip2px(0.5f), getResources().getColor(R.color.default_activity_background));
        initMultiViewSwipeRefreshLayout();
        initSwipeRefreshLayout4Failure();
    }

    /**
     * Looks up the loading, empty, error and list views and builds the two click handlers;
     * everything sits in one try block, so an exception leaves later fields unassigned and the
     * remaining setup can then fail.
     */
    private void bindViews(View view) {
        try {
            vLoading = view.findViewById(R.id.ll_loading);
            // The loading panel starts visible only when refreshing is allowed, since only then
            // will a load follow to hide it again.
            if (vLoading != null)
                if (canRefresh()) {
                    vLoading.setVisibility(View.VISIBLE);
                } else {
                    vLoading.setVisibility(View.GONE);
                }
            mEmpty_title = (TextView) view.findViewById(R.id.empty_title);
            swipeRefreshView = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
            // The same colour is given for every step of the refresh spinner, so the spinner never
            // changes colour.
            swipeRefreshView.setColorSchemeColors(0xfff54b4b, 0xfff54b4b, 0xfff54b4b, 0xfff54b4b,
                    0xfff54b4b);
            srl_error = view.findViewById(R.id.ll_error);
            srl_null = view.findViewById(R.id.ll_null);
            tv_error_msg = (TextView) view.findViewById(R.id.tv_error);
            recyclerView = (RecyclerViewUpRefresh) view.findViewById(R.id.recycler_view);


            // Tapping the error panel retries the refresh after delayTime milliseconds.
            if (srl_error != null) srl_error.setOnClickListener(new View
                    .OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogCat.i(TAG, "=========onClick.onClick=========");
                    // Clears isLoading first so the guard in
                    // try2LoadDataFromInternetWhenNetworkFailure passes even if a previous request
                    // left the flag set.
                    isLoading = false;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try2LoadDataFromInternetWhenNetworkFailure();
                        }
                    }, delayTime);
                }
            });

            // Shared handler for cards bound in initConvertViewChildView (types 30011 and 30012);
            // that method stores each card's HomeItem in the view tag, and this handler reads it
            // back.
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeItem data = (HomeItem) v.getTag();

                    // Views without a HomeItem tag are ignored, so a recycled view that was never
                    // bound does nothing when tapped.
                    if (data == null) {
                        return;
                    }

                    switch (v.getId()) {
                        default:
                            startActivity(data, v);
                            break;
                    }
                }

            };
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 初始化列表
     */
    private void initMultiViewSwipeRefreshLayout() {
        try {
            // A new adapter is created on every view build, while the data it reads stays in
            // discoveryBean, so rebuilt views show the current list.
            normalRecyclerAdapter = new NormalRecyclerAdapter();
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // The shared divider is removed before it is added, so repeated view builds never
            // stack two copies of the same decoration.
            if (hasInterval()) {
                recyclerView.removeItemDecoration(dividerDanLie);
                recyclerView.addItemDecoration(dividerDanLie);
            }
            // The pull gesture is disabled; the spinner is only switched on and off by code, in
            // onRefresh and the finish handlers.
            swipeRefreshView.setEnabled(false);
            swipeRefreshView.setRefreshing(false);

            //设置滚动模式与监听
            linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);

            //设置adapter
            recyclerView.setAdapter(normalRecyclerAdapter);

            //设置加载更多
            //设置是否可以加载
            recyclerView.setCanloadMore(true);
            //设置加载更多的监听
            recyclerView.setLoadMoreListener(this);
            // Passes whatever callback is set so far, possibly null;
            // setBottomSheetBehaviorCallback forwards a later one.
            recyclerView.setBottomSheetBehaviorCallback(bottomSheetBehaviorCallback);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Can be called before or after the view exists; the field keeps the value for
     * initMultiViewSwipeRefreshLayout and a live list gets it at once.
     */
    public void setBottomSheetBehaviorCallback(VideoPlayActivity.OnBottomSheetBehaviorCallback bottomSheetBehaviorCallback) {
        this.bottomSheetBehaviorCallback = bottomSheetBehaviorCallback;
        if (recyclerView != null)
            recyclerView.setBottomSheetBehaviorCallback(bottomSheetBehaviorCallback);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
    }


    /**
     * Called by the list when it reaches its end; any refresh spinner is stopped first so the two
     * indicators never show together.
     */
    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (swipeRefreshView.isRefreshing()) {
                    swipeRefreshView.setRefreshing(false);
                }
                loadMoreInternetData();
            }
        }, 50);

    }


    @Override
    public void autoLoadData() {
        LogCat.i(TAG, "autoLoadData isFirstEntry:" + isFirstEntry + " isRefresh:" + isRefresh);
        // A load happens only on the first entry or when isRefresh was set, as onCreate and
        // refreshData do; otherwise this call just hides the loading panel.
        if (isRefresh || isFirstEntry) {
            page = 1;
            initFirst();

            // needAutoLoadData is a hook that returns true here; a subclass can turn it off to
            // show an empty list with the spinner hidden.
            if (needAutoLoadData()) {
                try2LoadDataFromInternet();
            } else {
                LogCat.i(TAG, "needAutoLoadData=false");
                if (vLoading != null) vLoading.setVisibility(View.GONE);
            }
            // Both flags are cleared whether or not a load was started, so the next call without
            // isRefresh does nothing.
            isFirstEntry = false;
            isRefresh = false;
        } else if (vLoading != null) vLoading.setVisibility(View.GONE);
    }


    /**
     * Runs the full reload after 50 ms; it is reached from try2LoadDataFromInternet and the
     * error-panel retry, since the pull gesture is disabled.
     */
    @Override
    public void onRefresh() {
        LogCat.i(TAG, getRefreshUrl() + " onRefresh ");
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogCat.i(TAG, "onRefresh ");
                if (swipeRefreshView != null)
                    swipeRefreshView.setRefreshing(true);

                // A pending load-more footer is closed because the reload replaces the whole list
                // that footer belonged to.
                if (recyclerView != null && recyclerView.isLoadingData) {
                    recyclerView.loadMoreComplete();
                }


                loadInternetData();
            }
        }, 50);
    }


    /**
     * Hook that autoLoadData calls before loading; it only resets paging here.
     */
    protected void initFirst() {
        page = 1;
    }




    /**
     * 生成holder
     *
     * @param view
     * @param viewType
     * @return
     */
    protected ViewHolder_Base generateItemHolder(View view, int viewType, boolean hasClick) {
        ViewHolder_Base viewHolder = null;
        // Maps a view type to a holder class; the codes come from
        // getListViewItemViewType(HomeItem), and 30002 and 30003 share the theme holder.
        switch (viewType) {
            case 30001:
                viewHolder = new ViewHolder_Head_Line(view, hasClick);
                break;
            case 30002:
            case 30003:
                viewHolder = new ViewHolder_Recommend_Theme(view, hasClick);
                break;
            case 30004:
                //视频行
                viewHolder = new ViewHolder_Video_Row(view, hasClick);
                break;
            case 30005:
                // This holder gets true for its click flag whatever hasClick says.
                viewHolder = new ViewHolder_Video(getContext(), view, true);
                break;
            case 30006:
                viewHolder = new ViewHolder_Banner_Slide(view, hasClick);
                break;
            case 30007:
                viewHolder = new ViewHolder_Video_Two(view, hasClick);
                break;
            case 30008:
                viewHolder = new ViewHolder_Fans_Follow(view, hasClick);
                break;
            case 30009:
                viewHolder = new ViewHolder_MiniCard(getContext(), view, hasClick);
                break;
            case 30011:
                viewHolder = new ViewHolder_OnePic(view, hasClick);
                break;

            case 30012:
                viewHolder = new ViewHolder_Base(view, hasClick);
                break;
            // Covers 30012, the "doc" type 0, TYPE_HEADER, TYPE_FOOTER and Type_UNKNOW, so the
            // header and footer views are wrapped in a plain ViewHolder_Base.
            default:
                viewHolder = new ViewHolder_Base(view, hasClick);
                break;
        }
        return viewHolder;
    }

    /**
     * 生成view
     *
     * @param parent
     * @param viewType
     * @return
     */
    protected View generateItemView(ViewGroup parent, int viewType) {
        // Inflates the layout for a view type into parent without attaching it, as RecyclerView
        // requires; an exception is caught and null is returned.
        View viewItem = null;
        try {
            switch (viewType) {
                // Unknown items get an empty View instead of a layout, and onBindViewHolder skips
                // binding them.
                case Type_UNKNOW:
                    viewItem = new View(getActivity());
                    break;
                case 30001:
                    viewItem = LayoutInflater.from(getActivity()).inflate(R.layout.item_nd_homepage_head_line,
                            parent, false);
                    break;
                case 30002:
                case 30003:
                    viewItem = LayoutInflater.from(getActivity()).inflate(R.layout.item_nd_homepage_theme,
                            parent, false);
                    break;
                case 30004:
                    viewItem = LayoutInflater.from(getActivity()).inflate(R.layout.item_nd_homepage_video_row,
                            parent, false);
                    break;
                case 30005:
                    viewItem = LayoutInflater.from(getActivity()).inflate(R.layout.item_nd_homepage_normal_video_big,
                            parent, false);
                    break;
                case 30006:
                    viewItem = LayoutInflater.from(getActivity()).inflate(R.layout.item_nd_homepage_banner_radius,
                            parent, false);
                    break;
                case 30007:
                    viewItem = LayoutInflater.from(getActivity()).inflate(R.layout.item_nd_homepage_video_two,
                            parent, false);
                    break;
                case 30008:
                    viewItem = LayoutInflater.from(getActivity()).inflate(R.layout.item_follow,
                            parent, false);
                    break;
                case 30009:
                    viewItem = LayoutInflater.from(getActivity()).inflate(R.layout.item_nd_homepage_minicard,
                            parent, false);
                    break;
                case 30011:
                    viewItem = LayoutInflater.from(getActivity()).inflate(R.layout.item_nd_homepage_related_article,
                            parent, false);
                    break;
                case 30012:
                    viewItem = LayoutInflater.from(getActivity()).inflate(R.layout.item_nd_homepage_nopic,
                            parent, false);
                    break;

                default:
                    LogCat.i(TAG, "generateItemView item_nd_homepage_nopic:default");
                    viewItem = LayoutInflater.from(getActivity()).inflate(R.layout.item_nd_homepage_nopic,
                            parent, false);
                    break;
            }
            // The view type is kept as a string tag on the root view; on this path it is set
            // before any HomeItem tag replaces it during binding.
            viewItem.setTag("" + viewType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return viewItem;
    }

    /**
     * 是否有分割线
     *
     * @return
     */
    protected boolean hasInterval() {
        // Hook that decides whether the divider is added; true here.
        return true;
    }

    /**
     * Hook that decides whether the loading panel starts visible; it returns isEnableRefresh,
     * which stays true in this class.
     */
    protected boolean canRefresh() {
        return isEnableRefresh;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogCat.i(TAG, "setUserVisibleHint()" + isVisibleToUser);
        if (isVisibleToUser) {
            LogCat.i(TAG, "isVisibleToUser onStatePlaying:");
        } else {
            LogCat.i(TAG, "isVisibleToUser onStatePause");
        }
    }

    /**
     * 是否需要自动加载数据
     *
     * @return
     */
    protected boolean needAutoLoadData() {
        // Hook that lets autoLoadData skip the network request; true here.
        return true;
    }

    /**
     * Starts a refresh only when no load is running and sets isLoading before the 50 ms delay, so
     * a second call made in that gap is refused.
     */
    private void try2LoadDataFromInternet() {
        LogCat.i(TAG, "try2LoadDataFromInternet:isLoading====" + isLoading);
        if (isLoading == false) {
            isLoading = true;
            LogCat.i(TAG, "try2LoadDataFromInternet isSubRefresh:" + isSubRefresh + " url:" + getRefreshUrl());
            try {
                onRefresh();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LogCat.i(TAG, "try2LoadDataFromInternet:isLoading");
        }

    }

    /**
     * Used by the error-panel retry; it shows the loading panel and hides the error panel before
     * reloading, but only when the views are bound (swipeRefreshView not null).
     */
    private void try2LoadDataFromInternetWhenNetworkFailure() {
        if (isLoading == false) {
            isLoading = true;
            if (swipeRefreshView != null) {// 更新网络获取数据
                vLoading.setVisibility(View.VISIBLE);
                srl_error.setVisibility(View.GONE);
                onRefresh();
            }
        }
    }

    /**
     * Common end of a refresh, whatever the result: it frees the isLoading guard and hides the
     * spinner and the loading panel.
     */
    public void onLoadDataFinish() {
        isLoading = false;
        if (swipeRefreshView != null) swipeRefreshView.setRefreshing(false);
        if (vLoading != null) vLoading.setVisibility(View.GONE);
    }

    @Override
    public Boolean isAddActivity() {
        try {
            if (getContext() == null || getActivity().isFinishing()) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 加载数据
     */
    protected void loadInternetData() {
        LogCat.i(TAG, "loadInternetData:");
        // A refresh always starts again from the first page, which also makes load-more replies
        // for older pages stale (see onDataLoadMoreComplete).
        page = 1;

        // Without a live activity the error panel is shown and the guard is freed, so a later call
        // can try again.
        if (!isAddActivity()) {
            LogCat.i(TAG, "loadInternetData_context =null");
            if (vLoading != null) vLoading.setVisibility(View.GONE);
            if (srl_error != null) srl_error.setVisibility(View.VISIBLE);
            isLoading = false;
            return;
        }
        isLoading = true;
        String url = getRefreshUrl();
        // A blank URL ends the refresh like a failure, showing the error panel and freeing
        // isLoading.
        if (StringUtil.isBlank(url)) {
            if (vLoading != null) {
                vLoading.setVisibility(View.GONE);
            }
            if (srl_error != null) {
                srl_error.setVisibility(View.VISIBLE);
            }
            isLoading = false;
            return;
        }
        // The refresh parameters always ask for page 1 with the user token and docid, whatever the
        // page field holds.
        FormBody.Builder param = (getRefreshParams(new FormBody.Builder()));
        if (param != null)
            LogCat.i(TAG, "loadInternetData_true:" + url + "&" + param.toString());
        else LogCat.i(TAG, "loadInternetData_false:" + url);

        // When offline the request is never sent; the error path below runs straight away on the
        // current thread.
        if (NetWorkUtils.isConnected(getContext())) {
            NanduClient.postOrGet(getRequestType(), url, param, new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    // OkHttp calls this on a worker thread, so all UI work is posted with
                    // runOnUiThread.
                    LogCat.e(TAG, "onFailure:" + e.getMessage() + " url:" + getRefreshUrl());
                    // The flag is cleared before the detach check, so a later retry is not blocked
                    // even when no UI update can be posted.
                    isLoading = false;
                    if (!isAddActivity())
                        return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onNetWorkError("");
                            onLoadDataFinish();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A detached fragment has no activity to post to. The response is closed
                    // unread.
                    if (!isAddActivity()) {
                        // A detached fragment has no activity to post to, so the response is
                        // closed unread.
                        response.close();
                        return;
                    }
                    LogCat.i(TAG, "loadInternetData==============" + getRefreshUrl() + " loadInternetData_onSuccess:" + response
                            .toString());
                    // The body is read here on the worker thread; only the byte array crosses to
                    // the UI thread, where parsing and list changes happen.
                    final byte[] content = response.body().bytes();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onLoadDataFinish();
                            HomeBean dataEntity = getRefreshBean(content);
                            // A null bean, a null list or an empty list all count as nothing
                            // returned; srl_null is shown and the current list is left in place.
                            if (dataEntity == null || dataEntity.data == null || dataEntity.data.size() == 0) {
                                onRefreshNothing();
                            } else {
                                onRefreshComplete(dataEntity, true);
                            }
                        }
                    });

                }
            });
        } else {
            LogCat.i(TAG, "loadInternetData onNetWorkError");
            if (vLoading != null) vLoading.setVisibility(View.GONE);
            // The text built here is passed to onNetWorkError, which shows the error panel or
            // keeps the current list based only on the adapter's item count.
            onNetWorkError(url != null ? url + "&" : param != null ? param.toString() : "");
        }
    }

    protected void loadMoreInternetData() {
        // Appends the next page; isLoadMoreData allows only one such request at a time, and the
        // success, failure and offline paths all clear it again.
        LogCat.i(TAG, "loadMoreInternetData isLoadMoreData＝" + isLoadMoreData + " loadMoreDataUrl:" + getLoadMoreUrl());
        if (!isLoadMoreData) {
            isLoadMoreData = true;
            if (NetWorkUtils.isConnected(getActivity())) {//有网络

                // The page number this request should produce, taken before getLoadMoreParams
                // raises page. For example page 1 gives tmpPageNum 2, the request sends page=2,
                // and after the call page is also 2.
                final int tmpPageNum = page + 1;

                final String url = getLoadMoreUrl();
                // No load-more URL means no request; the footer is closed right away.
                if (url == null) {//没有url,不去取数据
                    onDataLoadMoreNothing();
                    return;
                }
                // Side effect: this call raises page by one and sends the new value, which is why
                // tmpPageNum above is computed first.
                FormBody.Builder param = getLoadMoreParams(new FormBody.Builder());

                if (param != null)
                    LogCat.i(TAG, "loadMoreInternetData_true:" + url + "&" + param.toString());
                else LogCat.i(TAG, "loadMoreInternetData_false:" + url);

                NanduClient.postOrGet(getRequestType(), url, param, new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        LogCat.i(TAG, "=====loadMoreInternetData=====onFailure:");
                        if (!isAddActivity())
                            return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The number is rolled back only if page is still the value this
                                // request set; if a refresh has since reset page to 1, it is left
                                // alone.
                                if (page == tmpPageNum)
                                    page--;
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
                        final byte[] content = response.body().bytes();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Flags and spinner are reset before the reply is examined, so
                                // every outcome frees the next load-more.
                                onDataLoadMoreFinish();
                                HomeBean dataEntity = getRefreshBean(content);

                                // An empty page means the feed is over: the footer is closed and
                                // then switched to its end state.
                                if (dataEntity == null || dataEntity.data == null || dataEntity.data.size() == 0) {
                                    LogCat.i(TAG, "loadMoreData data is null");
                                    onDataLoadMoreNothing();
                                    recyclerView.loadMoreEnd();
                                } else {
                                    LogCat.i(TAG, "loadMoreData data is not null");
                                    // tmpPageNum goes with the data so a refresh that happened
                                    // meanwhile can be detected and this reply thrown away.
                                    onDataLoadMoreComplete(dataEntity, tmpPageNum);
                                }
                            }
                        });
                    }
                });

            } else {
                LogCat.i(TAG, "loadMoreInternetData onNetWorkError");
                // Offline: the flags are freed and the footer closed at once; the runnable posted
                // after this does nothing.
                onDataLoadMoreFailure();//更新ui
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        } else {
            LogCat.i(TAG, "loadMoreInternetData:" + isLoadMoreData);
        }
    }

    /**
     * True keeps load-more active and closes any running load-more; false turns load-more off and
     * ends the list's refresh state, so a short list shows no footer.
     */
    protected void setLoadMoreContainEnable(boolean isLoadMoreContainEnable) {
        LogCat.i(TAG, "setLoadMoreContainEnable:" + isLoadMoreContainEnable);
        if (isLoadMoreContainEnable) {
            //设置是否可以加载
            recyclerView.setCanloadMore(true);
            //执行加载完成
            recyclerView.loadMoreComplete();
        } else {
            //设置是否可以加载
            recyclerView.setCanloadMore(false);
            //执行加载完成
            recyclerView.refreshComplete();
        }
    }

    /**
     * 网络故障
     */
    protected void onNetWorkError(String msg) { //加载数据失败界面
        // Clears both load flags so either kind of request can be tried again, stops the spinner
        // and hides the empty panel.
        LogCat.i(TAG, "onNetWorkError");
        isLoadMoreData = isLoading = false;
        if (swipeRefreshView != null)
            swipeRefreshView.setRefreshing(false);
        if (srl_null != null)
            srl_null.setVisibility(View.GONE);
        // The error panel covers the list only when there is nothing to show; with rows already
        // displayed the old list stays visible and the panel is hidden.
        if (normalRecyclerAdapter != null && discoveryBean != null && normalRecyclerAdapter.getItemCount() != 0) {
            srl_error.setVisibility(View.GONE);
            LogCat.i(TAG, "onNetWorkError srl_error.setVisibility(View.GONE)");
        } else {
            srl_error.setVisibility(View.VISIBLE);
            LogCat.i(TAG, "onNetWorkError srl_error.setVisibility(View.VISIBLE)");
        }
    }


    /**
     * Switches the footer to its end state so the list stops asking for more.
     */
    protected void onDataLoadMoreAllComplete() {
        LogCat.i(TAG, "onDataLoadMoreAllComplete");
        recyclerView.loadMoreEnd();
    }

    protected void onDataLoadMoreComplete(HomeBean dataEntity, final int curPageNum) {
        // Merges a load-more reply for curPageNum into the list and then either re-arms the footer
        // or ends it.
        LogCat.i(TAG, "onDataLoadMoreComplete curPageNum=" + curPageNum + " page=" + page);

        // Stale reply check: with page 2 requested, a refresh in the meantime sets page back to 1,
        // 1 != 2, and the reply is dropped instead of being added to the new list.
        if (page != curPageNum) {
            return;
        }

        // canLoadMore stays false when the activity is gone, so the footer is ended rather than
        // re-armed.
        boolean canLoadMore = false;
        if (isAddActivity()) {
            synchronized (this) {
                canLoadMore = onDataLoadMoreCompleteSuccess(dataEntity, curPageNum);
            }
        }
        LogCat.i(TAG, String.valueOf(canLoadMore));
        if (canLoadMore) {//可以加载更多
            LogCat.i(TAG, "canLoadMore");
            recyclerView.loadMoreComplete();
            notifyDataSetChanged();
        } else {
            onDataLoadMoreAllComplete();
        }
    }

    /**
     * Load-more failure: both flags are cleared, the spinner stops and the footer closes so
     * scrolling can trigger a new try.
     */
    protected void onDataLoadMoreFailure() {
        isLoadMoreData = false;
        isLoading = false;
        LogCat.i(TAG, "onDataLoadMoreFailure");
        if (swipeRefreshView != null)
            swipeRefreshView.setRefreshing(false);
        recyclerView.loadMoreComplete();
    }

    /**
     * Runs before any successful reply is examined and clears both flags, so neither kind of load
     * stays blocked.
     */
    protected void onDataLoadMoreFinish() {
        LogCat.i(TAG, "onDataLoadMoreFinish");
        isLoadMoreData = false;
        isLoading = false;
        if (swipeRefreshView != null)
            swipeRefreshView.setRefreshing(false);
    }

    /**
     * Closes the footer without appending anything; the empty-reply path then calls loadMoreEnd as
     * well.
     */
    protected void onDataLoadMoreNothing() {
        LogCat.i(TAG, "onDataLoadMoreNothing");
        recyclerView.loadMoreComplete();
        if (swipeRefreshView != null)
            swipeRefreshView.setRefreshing(false);
    }

    protected void notifyDataSetChanged() {
        LogCat.i(TAG, "===notifyDataSetChanged==");
        normalRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Shifts start past the header row when one exists. For example, with a header, start 3 and 10
     * rows, start becomes 4, the adapter position of list index 3.
     */
    protected void notifyDataSetChanged(int start, int count) {
        LogCat.i(TAG, "===notifyDataSetChanged2==" + start);
        if (normalRecyclerAdapter.getHeaderView() != null && start + 1 < normalRecyclerAdapter.getItemCount()) {
            start += 1;
            LogCat.i(TAG, "===notifyDataSetChanged3==" + start);
        }
        normalRecyclerAdapter.notifyItemRangeChanged(start, count);
    }

    /**
     * Shows the empty panel over an unchanged list; nothing hides it again until onRefreshComplete
     * or onNetWorkError runs.
     */
    protected void onRefreshNothing() {//刷新数据为空
        LogCat.i(TAG, "onRefreshNothing");
        if (srl_null != null)
            srl_null.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        // Removes every pending runnable (delayed refresh, load-more, retry) so none of them
        // reaches views that are being destroyed.
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private void initSwipeRefreshLayout4Failure() {
    }

    /******************************************************************************
     * recyclerView开始
     ******************************************************************************/
    public class NormalRecyclerAdapter extends BaseRecyclerAdapter<ViewHolder_Base> {
        /**
         * Optional extra rows before and after the content; when set, they shift every content
         * position and add to getItemCount.
         */
        private View mHeaderView;
        private View mFooterView;

        public View getHeaderView() {
            return mHeaderView;
        }

        /**
         * Announces the new header at position 0, which shifts every content row down by one.
         */
        public void setHeaderView(View headerView) {
            mHeaderView = headerView;
            notifyItemInserted(0);
        }

        @Override
        public ViewHolder_Base onCreateViewHolder(ViewGroup parent, int viewType) {
            // Header and footer reuse their given views instead of inflating one, and get a holder
            // with clicks off.
            if (mHeaderView != null && viewType == TYPE_HEADER)
                return generateItemHolder(mHeaderView, viewType, false);
            if (mFooterView != null && viewType == TYPE_FOOTER)
                return generateItemHolder(mFooterView, viewType, false);
            View view = generateItemView(parent, viewType);
            return generateItemHolder(view, viewType, true);
        }

        @Override
        public void onBindViewHolder(ViewHolder_Base holder, int position) {
            // Header, footer and unknown rows carry no HomeItem, so nothing is bound to them.
            int viewType = getItemViewType(position);
            if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER || viewType == Type_UNKNOW)
                return;
            // With a header present, adapter position p holds list index p - 1, for example
            // position 3 shows discoveryBean.data.get(2).
            if (mHeaderView != null && position >= 1) {
                initItemHolder(holder, position - 1, viewType);
            } else {
                initItemHolder(holder, position, viewType);
            }
        }

        /**
         * Turns an adapter position into a view type, letting the header and footer positions take
         * their own types before the content offset is applied.
         */
        @Override
        public int getItemViewType(int position) {
            try{
                if (mHeaderView == null && mFooterView == null) {
                    return getListViewItemViewType(position);
                }
                if (mHeaderView != null && position == 0) {
                    //第一个item应该加载Header
                    return TYPE_HEADER;
                }
                if (mFooterView != null && position == getItemCount() - 1) {
                    return TYPE_FOOTER;
                }
                // Reached when a header or a footer exists, and the content is read at position -
                // 1 in both cases.
                return getListViewItemViewType(position - 1);
            }catch (Exception e){
                // Any exception, such as reading a null discoveryBean, makes the row Type_UNKNOW
                // so it renders as an empty View instead of crashing the list.
                e.printStackTrace();
            }
            return Type_UNKNOW;
        }

        @Override
        public int getItemCount() {
            if (mHeaderView == null && mFooterView == null) {
                return getContentCount();
            }
            if (mHeaderView != null && mFooterView != null) {
                return getContentCount() + 2;
            }
            return getContentCount() + 1;
        }

        public Object getItem(int position) {
            // Passes position straight to getItemData without the header shift, and returns null
            // instead of throwing on a bad index.
            try {
                return getItemData(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * position here is already a data index; the header offset was removed in onBindViewHolder.
     */
    protected void initItemHolder(ViewHolder_Base holder, int position, int viewType) {
        if (holder == null)
            return;
        initConvertViewChildView(viewType, holder, getItemData(position), position);
    }

    protected boolean loadMoreContainViewEnable() {
        // Load-more is offered only when the list holds more than 4 items; a refresh that returns
        // 4 items switches it off, and one that returns 5 keeps it on.
        return discoveryBean != null && discoveryBean.data != null && discoveryBean.data != null && discoveryBean
                .data.size() > 4;
    }

    protected int getListViewItemViewType(int position) {
        // Indexes outside the list map to Type_UNKNOW instead of throwing, which matters when the
        // count and the data briefly disagree.
        if (position >= 0 && position < discoveryBean.data.size()) {
            return getListViewItemViewType(discoveryBean.data.get(position));
        }
        return Type_UNKNOW;
    }

    protected Object getItemData(int position) {
        // Unlike the type lookup, there is no range check here; an index past the end throws, and
        // the callers' catch blocks handle it.
        if (discoveryBean != null && discoveryBean.data != null && discoveryBean.data.size() > 0) {
            return discoveryBean.data.get(position);
        } else {
            return null;
        }
    }

    protected int getContentCount() {
        // A null bean or list counts as zero rows, which is how resetData empties the adapter.
        if (discoveryBean != null && discoveryBean.data != null) {
            return discoveryBean.data.size();
        } else {
            return 0;
        }
    }

    protected String getLoadMoreUrl() {
        // Refresh and load-more use the same endpoint; only the "page" form field tells the
        // requests apart.
        return "https://vapi.example/app.php?m=Doc&a=recommendList";
    }

    protected String getRefreshUrl() {
        return "https://vapi.example/app.php?m=Doc&a=recommendList";
    }

    protected int getRequestType() {
        // Passed unchanged to NanduClient.postOrGet for both kinds of request.
        return 21;
    }


    protected FormBody.Builder getRefreshParams(FormBody.Builder param) {
        // Sends the user token, a fixed page of 1 and the docid; "" + docid turns a null docid
        // into text instead of throwing.
        String t = getNanduApplication().getUserToken();
        param.add("token", t);
        param.add("page", String.valueOf(1));
        param.add("docid", "" + docid);
        return param;
    }

    protected FormBody.Builder getLoadMoreParams(FormBody.Builder param) {
        // Raising page here is a side effect that loadMoreInternetData and onDataLoadMoreComplete
        // depend on: the value sent is also the value the reply is later checked against.
        page++;
        param.add("page", String.valueOf(page));
        String t = getNanduApplication().getUserToken();
        param.add("token", t);
        param.add("docid", "" + docid);
        return param;
    }

    protected HomeBean getRefreshBean(byte[] response) {

        // Decodes the bytes as UTF-8 and parses them with HomeBean.getBean; a parse exception is
        // caught, and null comes back only when parsing yields no bean.
        HomeBean id = null;
        try {
            String content = new String(response, "utf-8");
            LogCat.i(TAG, "getRefreshBean==============content：" + content);
            id = HomeBean.getBean(content);
            if (id == null) {
                return null;
            }
            // A non-zero errcode shows errmsg as a toast, but the bean is still returned, so its
            // data list decides whether the reply counts as empty.
            if (id.errcode != 0) {
                ToastUtils.showMsg(getContext(), id.errmsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    protected boolean onDataLoadMoreCompleteSuccess(ContentBean entity, int pageNum) {
        // Appends a load-more page to discoveryBean and returns true whenever the incoming list
        // was non-empty, even if the filter below then removes every item.
        HomeBean dataEntity = (HomeBean) entity;
        if (dataEntity.data == null || dataEntity.data.size() <= 0) {
            return false;
        }

        LogCat.i(TAG, mApi + " onDataLoadMoreCompleteSuccess:" + dataEntity.data.size());
        //去除无法识别类型的条目
        for (Iterator iterator = dataEntity.data.iterator(); iterator.hasNext(); ) {
            // Items whose flag maps to a negative type are dropped before merging; Iterator.remove
            // is used because removing inside a for-each loop would throw
            // ConcurrentModificationException.
            if (getListViewItemViewType((HomeItem) iterator.next()) < 0) {
                iterator.remove();
            }
        }

        synchronized (this) {
            boolean canLoadMore;
            // The list is created if a previous bean came without one, so addAll has a target.
            if (discoveryBean.data == null) {
                discoveryBean.data = new ArrayList<HomeItem>();
            }
            LogCat.i("DiscoveryMainFragment old size", String.valueOf(discoveryBean.data.size()));
            canLoadMore = discoveryBean.data.addAll(dataEntity.data);
            // The bean's pageversion is taken from the newest page, while its items keep growing.
            discoveryBean.pageversion = dataEntity.pageversion;
            LogCat.i("DiscoveryMainFragment new size", String.valueOf(discoveryBean.data.size()) + " add All flag:" +
                    String.valueOf(canLoadMore));
            return true;
        }
    }

    /**
     * 填充数据
     *
     * @param viewType
     * @param convertView
     * @param object
     */

    protected void initConvertViewChildView(int viewType, ViewHolder_Base convertView, Object object, int position) {
        // Binds a HomeItem to a holder by view type; a null item leaves the holder as it was, and
        // any exception is logged so one bad card cannot break the list.
        if (object == null)
            return;
        HomeItem data = (HomeItem) object;
        try {
            if (viewType == Type_UNKNOW) {
                convertView.itemView.setVisibility(View.GONE);
                return;
            }
            // Types 30012 and 30011 share the title, the optional indicator and the tap handler;
            // the HomeItem in the tag is what clickListener opens.
            if (viewType == 30012 || viewType == 30011) {

                if (StringUtil.isBlank(data.indicator)) {
                    convertView.mTv_indicator.setVisibility(View.GONE);
                } else {
                    convertView.mTv_indicator.setVisibility(View.VISIBLE);
                    convertView.mTv_indicator.setText(data.indicator);
                }

                convertView.mTv_title.setText(data.title);
                convertView.itemView.setTag(data);
                convertView.itemView.setOnClickListener(clickListener);
            }

            switch (viewType) {
                case 30001:
                    ViewHolder_Head_Line vh1 = (ViewHolder_Head_Line) convertView;
                    // isMore 0 hides the "more" text and clears its background; any other value
                    // shows moreText on the rounded background.
                    if (data.isMore == 0) {
                        vh1.mTvMore.setVisibility(View.GONE);
                        vh1.mRl_more.setBackground(null);
                    } else {
                        vh1.mTvMore.setVisibility(View.VISIBLE);
                        vh1.mRl_more.setBackgroundResource(R.drawable.holders_more_bg);
                        vh1.mTvMore.setText(data.moreText);
                    }

                    vh1.mTv_title.setText(data.title);
                    // With an indicator line the title shrinks from 20 to 14 and the "more" text
                    // from 14 to 11, so both lines fit in the header.
                    if (StringUtil.isBlank(data.indicator)) {
                        vh1.mTv_title.setTextSize(20);
                        vh1.mTvMore.setTextSize(14);
                        vh1.mTv_indicator.setVisibility(View.GONE);
                    } else {
                        vh1.mTv_title.setTextSize(14);
                        vh1.mTvMore.setTextSize(11);
                        vh1.mTv_indicator.setVisibility(View.VISIBLE);
                        vh1.mTv_indicator.setText(data.indicator);
                    }

                    if (!StringUtil.isBlank(data.userAvatar)) {
                        vh1.mIcon.setVisibility(View.VISIBLE);
                        Glide.with(getContext()).load(data.userAvatar).
                                apply(GlideReques.headOptions).into(vh1.mIcon);
                    } else {
                        vh1.mIcon.setVisibility(View.GONE);
                    }
                    break;
                case 30007:
                    // A pair card holds up to two sub-items; without any there is nothing to show
                    // and the holder is left as it was.
                    final List<HomeItem> seguserEntityList = data.seguserEntityList;
                    if (seguserEntityList == null || seguserEntityList.size() == 0) {
                        return;
                    }
                    final ViewHolder_Video_Two vh3 = (ViewHolder_Video_Two) convertView;
                    // Each slot's HomeItem is kept in its view tag so the click handler opens the
                    // item that was actually shown.
                    vh3.view1.setTag(seguserEntityList.get(0));
                    Glide.with(getContext()).load(seguserEntityList.get(0).titleImg).
                            apply(GlideReques.cardOption15).transform(new
                            CenterCrop(), new RoundedCornersTransformation(DensityUtil.dip2px
                            (ConstantsVideoParams.VIDEO_CARD_CONERS), 0)).into(vh3.imageView1);
                    vh3.textView1.setText(seguserEntityList.get(0).title);
                    if (StringUtil.isBlank(seguserEntityList.get(0).indicator)) {
                        vh3.tvIndicator1.setVisibility(View.GONE);
                    } else {
                        vh3.tvIndicator1.setVisibility(View.VISIBLE);
                        vh3.tvIndicator1.setText(seguserEntityList.get(0).indicator);
                    }
                    vh3.view1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The playlist sent with the clicked item is every sub-item of every
                            // pair card in the list. For example rows A with 2 sub-items, B with
                            // none and C with 2 give 4 items, and a null row stops the collection
                            // early.
                            HomeItem item = (HomeItem) v.getTag();
                            HomeBean homeBean = getHomeBean();
                            HomeBean mHomeBean = null;
                            if (homeBean != null && homeBean.data != null) {
                                List<HomeItem> homeItems = homeBean.data;
                                mHomeBean = new HomeBean();
                                mHomeBean.data = new ArrayList<>();
                                for (int i = 0; i < homeItems.size(); i++) {
                                    HomeItem homeItem = homeItems.get(i);
                                    if (homeItem == null) {
                                        break;
                                    }

                                    if (homeItem.seguserEntityList != null) {
                                        for (int j = 0; j < homeItem.seguserEntityList.size(); j++) {
                                            mHomeBean.data.add(homeItem.seguserEntityList.get(j));
                                        }
                                    }
                                }
                            }
                            AppUtils.startVideoActivity(getActivity(), item, vh3.view1,
                                    mHomeBean, null, "clickLoc");
                        }
                    });

                    // The second slot is filled only when a second sub-item exists; otherwise it
                    // is hidden with INVISIBLE, which keeps its space so the first card keeps its
                    // width.
                    if (seguserEntityList.size() > 1) {
                        vh3.view2.setVisibility(View.VISIBLE);
                        vh3.view2.setTag(seguserEntityList.get(1));
                        vh3.textView2.setText(seguserEntityList.get(1).title);
                        Glide.with(getContext()).load(seguserEntityList.get(1).titleImg).
                                apply(GlideReques.cardOption15).transform(new
                                CenterCrop(), new RoundedCornersTransformation(DensityUtil.dip2px
                                (ConstantsVideoParams.VIDEO_CARD_CONERS), 0)).into(vh3
                                .imageView2);
                        if (StringUtil.isBlank(seguserEntityList.get(1).indicator)) {
                            vh3.tvIndicator2.setVisibility(View.GONE);

                        } else {
                            vh3.tvIndicator2.setVisibility(View.VISIBLE);
                            vh3.tvIndicator2.setText(seguserEntityList.get(1).indicator);
                        }

                        vh3.view2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                HomeItem item = (HomeItem) v.getTag();
                                HomeBean homeBean = getHomeBean();
                                HomeBean mHomeBean = null;
                                if (homeBean != null && homeBean.data != null) {
                                    List<HomeItem> homeItems = homeBean.data;
                                    mHomeBean = new HomeBean();
                                    mHomeBean.data = new ArrayList<>();
                                    for (int i = 0; i < homeItems.size(); i++) {
                                        HomeItem homeItem = homeItems.get(i);
                                        if (homeItem == null) {
                                            break;
                                        }
                                        if (homeItem.seguserEntityList != null) {
                                            for (int j = 0; j < homeItem.seguserEntityList.size
                                                    (); j++) {
                                                mHomeBean.data.add(homeItem.seguserEntityList
                                                        .get(j));
                                            }
                                        }
                                    }
                                }
                                AppUtils.startVideoActivity(getActivity(), item, vh3.view2,
                                        mHomeBean, null, "clickLoc");
                            }
                        });

                    } else {
                        vh3.view2.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 30011:
                    // Loads the article thumbnail centre-cropped with small rounded corners;
                    // context is a field that this class reads but does not declare.
                    Glide.with(context).
                            load(data.titleImg).
                            apply(GlideReques.nullOptions).
                            transform(new CenterCrop(), new RoundedCornersTransformation(DensityUtil.dip2px
                                    (ConstantsVideoParams.VIDEO_CARD_CONERS_SMALL), 0)).
                            into(convertView.mIcon);
                    break;
                case 30012:
                    LogCat.i(TAG, "initConvertViewChildView:" + data.shareSummary);
                    // The share summary line is shown only when it has text, so short items do not
                    // keep an empty line.
                    if (StringUtil.isBlank(data.shareSummary)) {
                        convertView.mTv_name.setVisibility(View.GONE);
                    } else {
                        convertView.mTv_name.setVisibility(View.VISIBLE);
                        convertView.mTv_name.setText(data.shareSummary);
                    }
                    break;
            }

        } catch (Exception e) {
            LogCat.i(TAG, "Err:itemType:" + viewType);
            e.printStackTrace();
        }
    }


    protected int getListViewItemViewType(HomeItem data) {
        // Maps the server flag to a view type code, for example "videoCard" gives 30005, which
        // picks the big video layout and ViewHolder_Video.
        int requestType = Type_UNKNOW;
        if (data == null || data.flag == null) {
            return requestType;
        }

        try {
            // "doc" maps to 0; it is not negative, so it survives filtering, and 0 has no case of
            // its own, so it gets the default layout and holder.
            if (data.flag.equals("doc")) {
                requestType = 0;
            } else if (data.flag.equals("videoDetailCard")) {
                requestType = 30012;
            } else if (data.flag.equals("videoRelatedArticleCard")) {
                requestType = 30011;
            } else if (data.flag.equals("videoCard")) {
                requestType = 30005;
            } else if (data.flag.equals("microCard")) {
                requestType = 30009;
            } else if (data.flag.equals("avatarRow")) {
                requestType = 30003;
            } else if (data.flag.equals("videoRow")) {
                requestType = 30004;
            } else if (data.flag.equals("headline")) {
                requestType = 30001;
            } else if (data.flag.equals("userRow")) {
                requestType = 30002;
            } else if (data.flag.equals("slide")) {
                requestType = 30006;
            } else if (data.flag.equals("coupleVideoCard")) {
                requestType = 30007;
            } else if (data.flag.equals("userCard")) {
                requestType = 30008;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure falls back to Type_UNKNOW, so the item is filtered out or shown as an
            // empty row.
            requestType = Type_UNKNOW;
        }
        return requestType;
    }

    public HomeBean getHomeBean() {
        return discoveryBean;
    }


    @Override
    public NanDuApplication getNanduApplication() {
        // Null when the fragment is detached; getRefreshParams and getLoadMoreParams call
        // getUserToken on the result directly.
        if (getContext() == null || getActivity().getApplication() == null) {
            return null;
        }
        return (NanDuApplication) getActivity().getApplication();
    }


    public RecyclerView getRecyclerView() {
        return recyclerView;
    }


    /**
     * Hooks read after a network refresh; both return false here, so onRefreshComplete stops after
     * showing the data unless a subclass overrides them.
     */
    public boolean isShowReload() {
        return false;
    }


    public boolean isShowNull() {
        return false;
    }


    /**
     * 根据item类型跳转到频道、视频、作者主页、网页或小程序
     */
    public void startActivity(HomeItem data, View view) {
        try {
            // Opens the target for a tapped card, checking the cases in order: a channel (moreType
            // and url set), then a video, an author page, a web page or a mini program by type;
            // other combinations do nothing.
            LogCat.i(TAG, "startActivity() item.type:" + data.type);
            // A null type becomes "" so the equals checks below cannot throw.
            if (data.type == null) {
                data.type = "";
            }
            // A "more" entry with a URL wins over the type checks, so a headline with moreType
            // always opens the channel page.
            if (!StringUtil.isBlank(data.moreType) && !StringUtil.isBlank(data.url)) {
                AppUtils.startChannelActivity(getActivity(), data.url, data.title);
            } else if (data.type.equals("detail") && (data.videoUrl != null || data.docid != null)) {
                AppUtils.startVideoActivity(getActivity(), data, view, null, null, "clickLoc");
            } else if (data.type.equals("user") && data.uid != null) {
                AppUtils.startAuthorZoneActivity(getActivity(), data.uid, data.userName);
            } else if (data.type.equals("link") && data.url != null) {
                AppUtils.startWebActivity(getActivity(), null, data.url, null, data.title, true);
            } else if (data.type.equals("webapp") && data.url != null && data.docid != null) {
                AppUtils.startWeiXin(context, data.docid, data.url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清空当前数据
     *
     * @param docid
     */
    public void resetData(String docid) {
        LogCat.i(TAG, "==========resetData=============" + "this.docid:" + this.docid + " docid:" +
                "" + docid);
        // Clears the key and the data; getContentCount then reports zero, so the notify call
        // empties the list; the docid argument is only logged.
        this.docid = null;
        discoveryBean = null;
        normalRecyclerAdapter.notifyDataSetChanged();
    }

    public void refreshData(VideoPlayActivity parentActivity, String docid, HomeBean mHomeBean) {
        // Keeps the activity so later refreshes can report their data to it through addData.
        this.parentActivity = parentActivity;


        // This compares string contents, so only a different docid counts as a change and scrolls
        // the list to the top.
        boolean flag = !TextUtils.equals(this.docid, docid);
        this.docid = docid;

        // Supplied data is shown straight away without a request; mIsFromNetWork false skips the
        // reload and empty checks.
        if (mHomeBean != null) {
            onRefreshComplete(mHomeBean, false);
            if (vLoading != null) vLoading.setVisibility(View.GONE);
            if (flag) {
                // The instant jump puts the list at the top, and the smooth scroll follows at
                // position 0.
                recyclerView.scrollToPosition(0);
                recyclerView.smoothScrollToPosition(0);

            }
        } else {
            // With no data supplied for this docid, a network load is forced in the same way
            // onCreate does it.
            isRefresh = true;
            autoLoadData();
        }
    }

    /**
     * 用新数据替换当前列表数据
     *
     * @param dataEntity
     */
    protected void onRefreshComplete(ContentBean dataEntity, boolean mIsFromNetWork) {
        LogCat.i(TAG, getRefreshUrl() + "=============== onRefreshComplete:" + mIsFromNetWork);
        // The new bean replaces the old list entirely; load-more later appends to this same
        // object.
        discoveryBean = (HomeBean) dataEntity;
        if (parentActivity != null) {
            // The parent receives the docid and the bean, for both network and supplied data.
            parentActivity.addData(docid, discoveryBean);
        }
        if (srl_error != null)
            srl_error.setVisibility(View.GONE);
        if (srl_null != null)
            srl_null.setVisibility(View.GONE);
        // The load-more footer is switched on only when the new list holds more than 4 items (see
        // loadMoreContainViewEnable).
        setLoadMoreContainEnable(dataEntity != null ? loadMoreContainViewEnable() : false);

        synchronized (this) {
            notifyDataSetChanged();
        }

        // Data supplied through refreshData stops here; only network results go through the reload
        // and empty hooks.
        if (!mIsFromNetWork) {
            return;
        }
        try {
            if (isShowReload()) {
                onRefreshFailure();
            } else if (isShowNull()) {
                onRefreshNothing();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 下载数据失败后回调
     */
    protected void onRefreshFailure() {//刷新数据失败
        // With no data the empty panel is hidden; otherwise a failure toast is shown, limited to
        // once every 10 seconds.
        if (discoveryBean == null) {
            if (srl_null != null)
                srl_null.setVisibility(View.GONE);
            LogCat.i(TAG, "onRefreshFailure srl_error.setVisibility(View.VISIBLE)");
        } else {
            long now = System.currentTimeMillis();
            // The 10000 ms window is shared through Constants.lastShowMsgTime; for example,
            // failures at 0 s, 4 s and 11 s show a toast at 0 s and at 11 s only.
            if (now - Constants.lastShowMsgTime > 10000) {
                Toast.makeText(getActivity().getApplicationContext(), R.string.nd_refresh_failure, Toast.LENGTH_SHORT)
                        .show();
                Constants.lastShowMsgTime = now;
            }
        }
    }
}
