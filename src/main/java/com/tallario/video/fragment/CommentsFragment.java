/*
 * Shows a paged list of comments for one video document, identified by docid, and lets the user
 * like or unlike each comment. A first-page load runs through autoLoadData or refreshData, then
 * try2LoadDataFromInternet, then onRefresh after a 50 ms post, then loadInternetData; the OkHttp
 * callback reads the body and hands the bytes to the UI thread, where getRefreshBean parses them
 * and onRefreshComplete stores the result in mContentBean. The inner adapter holds no list of its
 * own and reads mContentBean through getContentCount and getItemData. Scrolling to the end calls
 * onLoadMore, which fetches the next page and appends it in onDataLoadMoreCompleteSuccess. The
 * flags isLoading and isLoadMoreData stop overlapping requests and are cleared by the finish and
 * failure handlers. The fragment is registered on EventBus, and a CommentsFragmentEvent forces a
 * fresh first-page load.
 */
package com.tallario.video.fragment;

import android.content.Intent;
import android.graphics.Color;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.tallario.video.R;
import com.tallario.video.activity.NanDuApplication;
import com.tallario.video.activity.VideoPlayActivity;
import com.tallario.video.adapter.BaseRecyclerAdapter;
import com.tallario.video.bean.CommentEntity;
import com.tallario.video.bean.CommentsBean;
import com.tallario.video.bean.ContentBean;
import com.tallario.video.bean.HomeItem;
import com.tallario.video.bean.PraiseBean;
import com.tallario.video.constant.Constants;
import com.tallario.video.event.CommentsFragmentEvent;
import com.tallario.video.holder.ViewHolder_Base;
import com.tallario.video.holder.ViewHolder_Comment;
import com.tallario.video.utils.AppUtils;
import com.tallario.video.utils.DensityUtil;
import com.tallario.video.utils.DeviceUtils;
import com.tallario.video.utils.GlideReques;
import com.tallario.video.utils.LogCat;
import com.tallario.video.utils.NanduClient;
import com.tallario.video.utils.NetWorkUtils;
import com.tallario.video.utils.RequestFilterClass;
import com.tallario.video.utils.StringUtil;
import com.tallario.video.utils.ToastUtils;
import com.tallario.video.widget.LoadMoreListener;
import com.tallario.video.widget.RecycleViewDivider;
import com.tallario.video.widget.RecyclerViewUpRefresh;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as its own load-more and refresh listener: the RecyclerViewUpRefresh calls onLoadMore,
 * while onRefresh is only called from code here because the swipe gesture is disabled in
 * initMultiViewSwipeRefreshLayout.
 */
public class CommentsFragment extends BaseFragment implements AdapterView.OnItemClickListener,
    LoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
  private static final String PARAM_API = "paramApi";
  private static final String PARAM_NAME = "paramName";

  /**
   * Argument key for the serialized CommentsBean from the three-argument newInstance; when it is
   * present, onCreate skips the network load and initView displays the bean directly.
   */
  private static final String PARAM_BEAN = "paramBean";

  /**
   * Argument key for the document id; the reply flag uses the literal key "replyneed" instead of a
   * constant, so both factories and onCreate must spell it the same way.
   */
  private static final String PARAM_DOCID = "paramDocid";

  /**
   * Divider thickness in dp; initView converts it to pixels with DensityUtil.dip2px before
   * building the divider.
   */
  public static final float DEFAULT_INTERVAL_LINE_HEIGHT = 0.5f;

  /**
   * View types the adapter returns for the header and footer rows; they only need to differ from
   * Type_Comment (150) and Type_UNKNOW (-9) so onBindViewHolder can tell the rows apart.
   */
  public static final int TYPE_HEADER = 201705;
  public static final int TYPE_FOOTER = 201706;

  protected ImageView iv_error;
  public RecyclerViewUpRefresh recyclerView;

  protected TextView mEmpty_title;
  private SwipeRefreshLayout swipeRefreshView;
  protected View vLoading;
  protected View srl_error;
  protected View srl_null;
  protected TextView tv_error_msg;
  protected LinearLayoutManager linearLayoutManager;
  private RecycleViewDivider dividerDanLie;

  /**
   * Returned by getItemViewType when working out a type throws, and onBindViewHolder leaves such
   * rows unbound.
   */
  protected final int Type_UNKNOW = -9;

  /**
   * Set back to 1 by autoLoadData, initFirst and loadInternetData, raised by getLoadMoreParams
   * before each load-more request, and lowered again only when that request fails while page still
   * equals the page that was requested.
   */
  protected int page = 1;//当前页码
  protected final int pageItemCount = 20;//一页多个item

  /**
   * Set in try2LoadDataFromInternet before the delayed onRefresh so a second trigger in the
   * meantime is dropped; cleared by onLoadDataFinish, onNetWorkError and the failure paths.
   */
  protected boolean isLoading = false;//是否正在加载数据
  protected boolean isLoadMoreData = false; //是否正在加载更多数据

  private NormalRecyclerAdapter normalRecyclerAdapter;

  protected View.OnClickListener clickListener;

  /**
   * The only store of displayed comments: null means nothing to show; a refresh replaces it,
   * load-more appends to its data list, and clearItems, resetData and onRefreshNothing set it back
   * to null.
   */
  protected CommentsBean mContentBean = null;

  /**
   * Makes the first autoLoadData call load even when isRefresh is false; autoLoadData clears it
   * afterwards.
   */
  private boolean isFirstEntry = true;

  /**
   * Delay in milliseconds between a tap on the error view and the retry request.
   */
  private final int delayTime = 200;

  protected String TAG = "CommentsFragment";

  protected final int Type_Comment = 150;
  /**
   * Created in onCreate; onDestroyView removes every pending post, so delayed refresh, load-more
   * and retry runnables do not run against views that are gone.
   */
  private Handler mHandler;
  private VideoPlayActivity.OnBottomSheetBehaviorCallback bottomSheetBehaviorCallback;
  /**
   * Callers set this to true right before autoLoadData to force a reload; autoLoadData resets it
   * to false once the load has started.
   */
  public boolean isRefresh = false;
  /**
   * Read only through canRefresh, which decides whether the loading view starts out visible.
   */
  private boolean isEnableRefresh = true;
  /**
   * Set by refreshData; onRefreshComplete hands each new bean to it through addData together with
   * docid, and while it is null that step is skipped.
   */
  private VideoPlayActivity parentActivity;
  public boolean isSubRefresh = false;
  private String docid;
  /**
   * Read from the arguments but used here only in the onCreate log line.
   */
  private int replyneed;

  /**
   * Creates the fragment without comment data, so onCreate finds no bean and starts a network load
   * at once.
   */
  public static CommentsFragment newInstance(String docid, int r) {
    CommentsFragment fragment = new CommentsFragment();
    Bundle args = new Bundle();
    args.putInt("replyneed", r);
    args.putString(PARAM_DOCID, docid);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Creates the fragment with comments already fetched; initView displays them through refreshData
   * with no request.
   */
  public static CommentsFragment newInstance(CommentsBean param1, String docid, int replyNeed) {
    CommentsFragment fragment = new CommentsFragment();
    Bundle args = new Bundle();
    args.putSerializable(PARAM_BEAN, param1);
    args.putString(PARAM_DOCID, docid);
    args.putInt("replyneed", replyNeed);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Arguments are read before super.onCreate, and mEname is set only when arguments exist.
   */
  @Override public void onCreate(Bundle savedInstanceState) {
    if (getArguments() != null) {
      mEname = "commentFragment";
      replyneed = getArguments().getInt("replyneed");
      docid = getArguments().getString(PARAM_DOCID);
      mContentBean = (CommentsBean) getArguments().getSerializable(PARAM_BEAN);
      LogCat.i(TAG, "onCreate:" + replyneed + " docid:" + docid);
    }
    super.onCreate(savedInstanceState);
    mHandler = new Handler();

    // Guarded because onCreateView registers too; registering the same subscriber twice makes
    // EventBus throw.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
    // At this point no views exist yet, so each view access in the load path checks for null, and
    // the request itself waits for the handler post in onRefresh.
    if (mContentBean == null) {
      isRefresh = true;
      autoLoadData();
    }
  }

  /**
   * Because no threadMode is set, EventBus delivers on the posting thread, and autoLoadData
   * touches views, so the event has to be posted from the UI thread.
   */
  @Subscribe public void onEventMainThread(CommentsFragmentEvent event) {
    LogCat.i(TAG, "initBeanData=    CommentsFragmentEvent==================");
    isRefresh = true;
    autoLoadData();
  }

  /**
   * onDestroyView unregisters, so registering again here restores event delivery when the fragment
   * builds a new view from the back stack.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override protected int getLayoutId() {
    return R.layout.fragment_comments_sub;
  }

  /**
   * Binds views, sets up the list and, when a bean is already held, shows it at once; the bottom
   * bar click casts the host to VideoPlayActivity, so this fragment works only inside that
   * activity.
   */
  @Override protected void initView(final View view) {
    LogCat.i(TAG, "initView:" + mEname);
    super.initView(view);
    bindViews(view);
    // Built once and kept across view recreations so that removeItemDecoration in
    // initMultiViewSwipeRefreshLayout can find and remove the same instance.
    if (dividerDanLie == null) {
      dividerDanLie = new RecycleViewDivider(getActivity(), LinearLayoutManager.HORIZONTAL,
          DensityUtil.dip2px(getIntervalLineHeight()),
          getResources().getColor(R.color.default_activity_background));
    }
    initMultiViewSwipeRefreshLayout();
    initSwipeRefreshLayout4Failure();
    // mContentBean can come from the arguments or from an earlier load before the view was
    // destroyed; refreshData redraws it, and if parentActivity is still null the addData call is
    // skipped.
    if (mContentBean != null) {
      refreshData(parentActivity, docid, mContentBean);
    }
    view.findViewById(R.id.bottomLayout).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {

        ((VideoPlayActivity) getActivity()).reply();
      }
    });
  }



  /**
   * Every row, including header and footer, gets a ViewHolder_Comment; isItem is false only for
   * the header and footer views passed in from outside.
   */
  protected ViewHolder_Base generateItemHolder(View convertView, int viewType, boolean isItem) {
    ViewHolder_Base holder = new ViewHolder_Comment(convertView, isItem);

    return holder;
  }

  /**
   * viewType is ignored: each content row inflates the same comment layout.
   */
  protected View generateItemView(ViewGroup viewGroup, final int viewType) {
    View view =
        LayoutInflater.from(getActivity()).inflate(R.layout.item_nd_homepage_reply2, viewGroup,
            false);


    return view;
  }

  /**
   * May be called before the view exists; the callback is stored and applied later by
   * initMultiViewSwipeRefreshLayout, or applied at once if the list is already bound.
   */
  public void setBottomSheetBehaviorCallback(
      VideoPlayActivity.OnBottomSheetBehaviorCallback bottomsheetcallback) {
    bottomSheetBehaviorCallback = bottomsheetcallback;
    if (recyclerView != null) {
      recyclerView.setBottomSheetBehaviorCallback(bottomSheetBehaviorCallback);
    }
  }

  /**
   * Looks up views and attaches listeners; any exception stops the lookups that follow it, so the
   * fields after the failing line stay null, which explains the null checks elsewhere.
   */
  private void bindViews(final View view) {
    try {
      vLoading = view.findViewById(R.id.ll_loading);
      if (vLoading != null) {
        // Loading view starts visible only when refreshing is allowed, and onLoadDataFinish hides
        // it again.
        if (canRefresh()) {
          vLoading.setVisibility(View.VISIBLE);
        } else {
          vLoading.setVisibility(View.GONE);
        }
      }
      mEmpty_title = (TextView) view.findViewById(R.id.tv_null);

      swipeRefreshView = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
      swipeRefreshView.setColorSchemeColors(Color.rgb(245, 75, 75), Color.rgb(245, 75, 75),
          Color.rgb(245, 75, 75), Color.rgb(245, 75, 75), Color.rgb(245, 75, 75));
      srl_error = view.findViewById(R.id.ll_error);
      srl_null = view.findViewById(R.id.ll_null);
      iv_error = (ImageView) view.findViewById(R.id.iv_error);
      tv_error_msg = (TextView) view.findViewById(R.id.tv_error);
      recyclerView = (RecyclerViewUpRefresh) view.findViewById(R.id.recycler_view);
      // Clears isLoading first so a flag left set by a failed request cannot block the retry, then
      // retries after delayTime.
      if (srl_error != null) {
        srl_error.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {

            LogCat.i(TAG, "=========onClick.onClick=========");
            isLoading = false;
            mHandler.postDelayed(new Runnable() {
              @Override public void run() {
                try2LoadDataFromInternetWhenNetworkFailure();
              }
            }, delayTime);
          }
        });
      }

      // Opens a target only for views tagged with a HomeItem; untagged views do nothing.
      clickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
          HomeItem item = (HomeItem) v.getTag();
          if (item == null) {
            return;
          }
          int id = v.getId();
          startActivity(item, v);
        }
      };
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  protected boolean canRefresh() {
    return isEnableRefresh;
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * 初始化SwipeRefreshLayout，操作一些基本属性及添加事件或回调等
   */
  private void initMultiViewSwipeRefreshLayout() {
    // Sets up the RecyclerView with adapter, divider, vertical layout and load-more. Load-more
    // starts enabled, and setLoadMoreContainEnable adjusts it after each refresh.
    try {
      normalRecyclerAdapter = new NormalRecyclerAdapter();
      recyclerView.setItemAnimator(new DefaultItemAnimator());
      if (hasInterval()) {
        // Removing before adding stops the same divider from being added twice when initView runs
        // again for a new view.
        recyclerView.removeItemDecoration(dividerDanLie);
        recyclerView.addItemDecoration(dividerDanLie);
      }
      // Pull-to-refresh is switched off; the spinner is only shown or hidden from code, in
      // onRefresh and the finish handlers.
      swipeRefreshView.setEnabled(false);
      swipeRefreshView.setRefreshing(false);
      linearLayoutManager = new LinearLayoutManager(getContext());
      linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

      recyclerView.setLayoutManager(linearLayoutManager);
      recyclerView.setAdapter(normalRecyclerAdapter);
      recyclerView.setCanloadMore(true);
      recyclerView.setLoadMoreListener(this);
      recyclerView.setBottomSheetBehaviorCallback(bottomSheetBehaviorCallback);
      recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
        @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
          super.onScrollStateChanged(recyclerView, newState);
        }

        @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
          super.onScrolled(recyclerView, dx, dy);
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Posted with a 50 ms delay and stops any refresh spinner first, so the list never shows both
   * indicators at once.
   */
  @Override public void onLoadMore() {
    mHandler.postDelayed(new Runnable() {
      @Override public void run() {

        if (swipeRefreshView.isRefreshing()) {
          swipeRefreshView.setRefreshing(false);
        }
        loadMoreInternetData();
      }
    }, 50);
  }

  @Override public void onResume() {
    super.onResume();
    LogCat.i(TAG, "onResume");
  }

  /**
   * Loads page one only when a reload is forced or this is the first entry, otherwise it just
   * hides the loading view. For example, the first call after onCreate sets page to 1 and starts
   * the request; a later call with isRefresh false makes no request.
   */
  @Override public void autoLoadData() {
    LogCat.i(TAG, "autoLoadData isFirstEntry:" + isFirstEntry + " isRefresh:" + isRefresh);
    if (isRefresh || isFirstEntry) {
      this.page = 1;
      initFirst();
      if (needAutoLoadData()) {
        try2LoadDataFromInternet();
      } else {
        LogCat.i(TAG, "needAutoLoadData=false");
        if (vLoading != null) {
          vLoading.setVisibility(View.GONE);
        }
      }
      // Both flags are cleared even when try2LoadDataFromInternet dropped the call because a load
      // was already running.
      isFirstEntry = false;
      isRefresh = false;
    } else {
      if (vLoading != null) {
        vLoading.setVisibility(View.GONE);
      }
    }
  }

  protected boolean needAutoLoadData() {
    return true;
  }

  /**
   * Posted by 50 ms; ends any load-more still shown before reloading, because a refresh replaces
   * the list and sets page back to 1.
   */
  @Override public void onRefresh() {
    LogCat.i(TAG, getRefreshUrl() + " onRefresh ");
    mHandler.postDelayed(new Runnable() {
      @Override public void run() {
        LogCat.i(TAG, "onRefresh ");
        if (swipeRefreshView != null) {
          swipeRefreshView.setRefreshing(true);
        }
        // isLoadingData is the list's own load-more state, which is separate from this fragment's
        // isLoadMoreData flag.
        if (recyclerView != null && recyclerView.isLoadingData) {
          recyclerView.loadMoreComplete();
        }
        loadInternetData();
      }
    }, 50);
  }

  protected boolean hasInterval() {
    return true;
  }

  /**
   * 获取间隔高度
   */
  protected float getIntervalLineHeight() {
    return DEFAULT_INTERVAL_LINE_HEIGHT;
  }

  /**
   * false here, so onRefreshComplete checks isShowNull instead of calling onRefreshFailure.
   */
  public boolean isShowReload() {
    return false;
  }

  /**
   * A header shifts every content row down by one adapter position, and onBindViewHolder and
   * notifyDataSetChanged(int, int) make up for that shift.
   */
  protected void addHeader(View headerView) {
    normalRecyclerAdapter.setHeaderView(headerView);
  }

  @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

  }

  /**
   * Only logs visibility changes; loading does not depend on them.
   */
  @Override public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    LogCat.i(TAG, "setUserVisibleHint()" + isVisibleToUser);

    if (isVisibleToUser) {
      LogCat.i(TAG, "isVisibleToUser onStatePlaying:");
    } else {
      LogCat.i(TAG, "isVisibleToUser onStatePause");
    }
  }

  @Override public void onPause() {
    super.onPause();
  }

  /**
   * 重新加载数据
   */

  private void try2LoadDataFromInternet() {

    // Entry point for a first-page load, which continues through onRefresh. isLoading is set here,
    // before the 50 ms post, so repeated triggers during that wait are ignored.
    LogCat.i(TAG, "try2LoadDataFromInternet:isLoading====" + isLoading);
    if (!isLoading) {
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
   * Retry started from the error view: shows the loading view and reloads, but only when the swipe
   * layout was bound.
   */
  private void try2LoadDataFromInternetWhenNetworkFailure() {
    if (!isLoading) {
      isLoading = true;
      if (swipeRefreshView != null) {

        vLoading.setVisibility(View.VISIBLE);
        onRefresh();
      }
    }
  }

  /**
   * 下拉刷新完毕调用
   */
  public void onLoadDataFinish() {
    // Called on the UI thread after a first-page response or failure; it clears isLoading, stops
    // the spinner and hides the loading view.
    isLoading = false;
    if (swipeRefreshView != null) {
      swipeRefreshView.setRefreshing(false);
    }
    //loading view
    if (vLoading != null) {
      vLoading.setVisibility(View.GONE);
    }
  }

  /**
   * True only when the fragment has a context and its activity is not finishing; an exception
   * counts as detached. Every network callback checks this before posting UI work.
   */
  @Override
  public Boolean isAddActivity() {
    try {
      if (getContext() != null && !getActivity().isFinishing()) {

        return true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return false;
  }

  /**
   * 初始化第一次数据
   */
  protected void initFirst() {
    // Hook for work before the first load; here it only sets page back to 1, which autoLoadData
    // has just done as well.
    this.page = 1;
  }

  /**
   * 加载网络数据(下拉刷新)
   */
  protected void loadInternetData() {
    // Fetches page one. When detached or when the URL is blank it shows the error view and clears
    // isLoading; when offline it hides the loading view and calls onNetWorkError. The callbacks
    // run on an OkHttp thread, so the UI work is posted to the activity.
    LogCat.i(TAG, "loadInternetData:");
    this.page = 1;
    if (!isAddActivity()) {
      LogCat.i(TAG, "loadInternetData_context =null");
      if (vLoading != null) {
        vLoading.setVisibility(View.GONE);
      }
      if (srl_error != null) {
        srl_error.setVisibility(View.VISIBLE);
      }
      isLoading = false;
      return;
    }

    isLoading = true;
    String url = getRefreshUrl();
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

    FormBody.Builder params = getRefreshParams(new FormBody.Builder());

    if (params != null) {
      LogCat.i(TAG, "loadInternetData_true:" + url + "&" + params.toString());
    } else {
      LogCat.i(TAG, "loadInternetData_false:" + url);
    }
    if (NetWorkUtils.isConnected(getContext())) {
      NanduClient.postOrGet(getRequestType(), url, params, new Callback() {

        @Override public void onFailure(Call call, IOException e) {
          LogCat.e(TAG, "onFailure:" + e.getMessage() + " url:" + getRefreshUrl());
          // Cleared before the attachment check so a detached fragment does not keep the flag set.
          isLoading = false;
          if (!isAddActivity()) {
            return;
          }
          getActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
              onNetWorkError("");
              onLoadDataFinish();
            }
          });
        }

        @Override public void onResponse(Call call, Response response) throws IOException {
          if (!isAddActivity()) {
            response.close();
            isLoading = false;
            return;
          }
          LogCat.i(TAG, "loadInternetData==============" + getRefreshUrl() + " loadInternetData_onSuccess:" + response.toString());

          // The body is read on the network thread, and only the bytes go to the UI thread to be
          // parsed.
          final byte[] content = response.body().bytes();

          getActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
              onLoadDataFinish();
              final CommentsBean bean = getRefreshBean(content);
              // A missing bean, a missing list or an empty list all count as no comments, so an
              // errcode response that has no data shows the empty view.
              if (bean == null || bean.data == null || bean.data.size() == 0) {
                onRefreshNothing();
              } else {
                onRefreshComplete(bean, true);
              }
            }
          });
        }
      });
    } else {
      LogCat.i(TAG, "loadInternetData onNetWorkError");

      if (vLoading != null) {
        vLoading.setVisibility(View.GONE);
      }

      // Passes the URL followed by "&" when the URL is non-null, otherwise the parameters text;
      // onNetWorkError does not use this argument.
      onNetWorkError(url != null ? url + "&" : params != null ? params.toString() : "");
    }
  }

  /**
   * 加载更多网络数据
   */
  protected void loadMoreInternetData() {
    LogCat.i(TAG, "loadMoreInternetData isLoadMoreData＝" + isLoadMoreData);
    // Only one load-more request at a time; isLoadMoreData is cleared by onDataLoadMoreFinish,
    // onDataLoadMoreFailure and onNetWorkError.
    if (!isLoadMoreData) {
      isLoadMoreData = true;
      if (NetWorkUtils.isConnected(getActivity())) {
        // Read before getLoadMoreParams raises page, so both give the same number. Example: with
        // page 1, tmpPageNum is 2, the request sends page=2 and page becomes 2.
        final int tmpPageNum = page + 1;
        String url = getLoadMoreUrl();
        if (url == null) {
          onDataLoadMoreNothing();
          return;
        }

        FormBody.Builder params = getLoadMoreParams(new FormBody.Builder());

        if (params != null) {
          LogCat.i(TAG, "loadMoreInternetData_true:" + url + "&" + params.toString());
        } else {
          LogCat.i(TAG, "loadMoreInternetData_false:" + url);
        }

        NanduClient.postOrGet(getRequestType(), url, params, new Callback() {

          @Override public void onFailure(Call call, IOException e) {
            LogCat.i(TAG, "=====loadMoreInternetData=====onFailure:");
            // Rolls the counter back only if nothing else moved it. Example: a request for page 3
            // fails while page is still 3, so page becomes 2 and the next scroll asks for page 3
            // again; if a refresh has already set page to 1, it stays 1.
            if (page == tmpPageNum) {
              page--;
            }
            if (!isAddActivity()) {
              return;
            }
            getActivity().runOnUiThread(new Runnable() {
              @Override public void run() {
                onDataLoadMoreFailure();
                onDataLoadMoreFinish();
              }
            });
          }

          @Override public void onResponse(Call call, Response response) throws IOException {
            LogCat.i(TAG, "loadMoreInternetData onResponse:" + response.toString());

            if (!isAddActivity()) {
              response.close();
              return;
            }

            final byte[] content = response.body().bytes();
            getActivity().runOnUiThread(new Runnable() {
              @Override public void run() {
                onDataLoadMoreFinish();
                CommentsBean contentBean = getRefreshBean(content);
                // An empty page means the end of the list, so loadMoreEnd stops further load-more
                // calls.
                if (contentBean == null || contentBean.data == null || contentBean.data.size() == 0) {
                  LogCat.i(TAG, "loadMoreData data is null");
                  onDataLoadMoreNothing();
                  recyclerView.loadMoreEnd();
                } else {
                  LogCat.i(TAG, "loadMoreData data is not null");
                  onDataLoadMoreComplete(contentBean, tmpPageNum);
                }
              }
            });
          }
        });
      } else {
        LogCat.i(TAG, "loadMoreInternetData onNetWorkError");
        getActivity().runOnUiThread(new Runnable() {
          @Override public void run() {
            onDataLoadMoreFailure();
          }
        });
      }
    } else {
      LogCat.i(TAG, "loadMoreInternetData:" + isLoadMoreData);
    }
  }

  /**
   * Turns load-more on or off after a refresh and resets the list's footer state to match.
   */
  protected void setLoadMoreContainEnable(boolean canLoadMore) {
    LogCat.i(TAG, "setLoadMoreContainEnable:" + canLoadMore);
    if (canLoadMore) {
      recyclerView.setCanloadMore(true);
      recyclerView.loadMoreComplete();
    } else {
      recyclerView.setCanloadMore(false);
      recyclerView.refreshComplete();
    }
  }

  /**
   * Clears both loading flags. The error view appears only when no comments are held, so a list
   * already on screen stays visible after a failed reload.
   */
  protected void onNetWorkError(String url) {

    LogCat.i(TAG, "onNetWorkError");
    isLoadMoreData = false;
    isLoading = false;
    if (srl_null != null) {
      srl_null.setVisibility(View.GONE);
    }
    // Error view is shown only when there is nothing to display.
    if (mContentBean == null && srl_error != null) {
      srl_error.setVisibility(View.VISIBLE);
    }
  }

  protected void onRefreshFailure() {
    if (mContentBean == null) {
      if (srl_null != null) {
        srl_null.setVisibility(View.GONE);
      }
      LogCat.i(TAG, "onRefreshFailure srl_error.setVisibility(View.VISIBLE)");
    } else {
      // Constants.lastShowMsgTime is static, so the 10 second limit is shared with every other
      // user of it. Example: failures at 0 s and 4 s show one toast, and a failure at 11 s shows a
      // second one.
      long m = System.currentTimeMillis();

      if (m - Constants.lastShowMsgTime > 10 * 1000) {
        Toast.makeText(getActivity().getApplicationContext(), R.string.nd_refresh_failure,
            Toast.LENGTH_SHORT).show();
        Constants.lastShowMsgTime = m;
      }
    }
  }

  protected void onDataLoadMoreAllComplete() {
    LogCat.i(TAG, "onDataLoadMoreAllComplete");
    recyclerView.loadMoreEnd();
  }

  /**
   * Applies a load-more page only if page still matches the page that was requested, then either
   * keeps load-more open or ends it based on what onDataLoadMoreCompleteSuccess returns.
   */
  protected void onDataLoadMoreComplete(final CommentsBean contentBean, int curPageNum) {
    LogCat.i(TAG, "onDataLoadMoreComplete curPageNum=" + curPageNum + " page=" + page);
    // Drops late pages. Example: a refresh sets page back to 1 while page 3 is loading; 1 differs
    // from 3, so the stale page is not appended to the new list.
    if (page == curPageNum) {
      boolean canLoadMore;
      if (isAddActivity()) {
        synchronized (this) {
          canLoadMore = onDataLoadMoreCompleteSuccess(contentBean, curPageNum);
        }
      } else {
        canLoadMore = false;
      }
      LogCat.i(TAG, String.valueOf(canLoadMore));
      if (canLoadMore) {
        LogCat.i(TAG, "canLoadMore");
        recyclerView.loadMoreComplete();
        notifyDataSetChanged();
      } else {
        onDataLoadMoreAllComplete();
      }
    }
  }

  protected void onDataLoadMoreFailure() {
    isLoadMoreData = false;
    isLoading = false;
    LogCat.i(TAG, "onDataLoadMoreFailure");
    if (swipeRefreshView != null) {
      swipeRefreshView.setRefreshing(false);
    }
    recyclerView.loadMoreComplete();
  }

  protected void onDataLoadMoreFinish() {
    LogCat.i(TAG, "onDataLoadMoreFinish");
    isLoadMoreData = false;
    isLoading = false;
    if (swipeRefreshView != null) {
      swipeRefreshView.setRefreshing(false);
    }
  }

  protected void onDataLoadMoreNothing() {
    LogCat.i(TAG, "onDataLoadMoreNothing");
    recyclerView.loadMoreComplete();

    if (swipeRefreshView != null) {
      swipeRefreshView.setRefreshing(false);
    }
  }

  protected void notifyDataSetChanged() {
    normalRecyclerAdapter.notifyDataSetChanged();
  }

  /**
   * Turns a content index into an adapter position by adding one when a header is present.
   * Example: with a header and 21 rows, index 3 becomes 4; if the shifted position is past the
   * end, the unshifted index is used.
   */
  protected void notifyDataSetChanged(int startPosition, int count) {
    int position = startPosition;
    LogCat.i(TAG, "===notifyDataSetChanged2==" + position);
    if ((normalRecyclerAdapter.getHeaderView() != null)) {
      position = position + 1;
      if (position < normalRecyclerAdapter.getItemCount()) {
        LogCat.i(TAG, "===notifyDataSetChanged3==" + position);
        normalRecyclerAdapter.notifyItemRangeChanged(position, count);
      } else {
        normalRecyclerAdapter.notifyItemRangeChanged(startPosition, count);
      }
    } else {
      normalRecyclerAdapter.notifyItemRangeChanged(position, count);
    }
  }

  /**
   * Clears any held comments, which setting mContentBean to null lets the adapter show as zero
   * rows, then shows the empty view.
   */
  protected void onRefreshNothing() {
    LogCat.i(TAG, "onRefreshNothing");
    if (normalRecyclerAdapter != null && mContentBean != null) {
      normalRecyclerAdapter.clearItems();
      mContentBean = null;
    }

    if (srl_null != null) {
      srl_null.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Replaces the displayed comments with the given bean, which must be a CommentsBean, and passes
   * it to parentActivity. refreshNow is true for network results and false when refreshData shows
   * data it already has.
   */
  protected void onRefreshComplete(final ContentBean contentBean, boolean refreshNow) {
    LogCat.i(TAG, getRefreshUrl() + "=============== onRefreshComplete:" + refreshNow);

    mContentBean = (CommentsBean) contentBean;
    if (parentActivity != null) {
      parentActivity.addData(docid, mContentBean);
    }
    if (srl_error != null) {
      srl_error.setVisibility(View.GONE);
    }
    if (srl_null != null) {
      srl_null.setVisibility(View.GONE);
    }

    // Load-more is enabled only when the first page has more than four comments, as decided by
    // loadMoreContainViewEnable.
    setLoadMoreContainEnable(contentBean != null ? loadMoreContainViewEnable() : false);
    synchronized (this) {
      notifyDataSetChanged();
      recyclerView.scrollToPosition(0);
    }

    // Only network refreshes go on to the empty and reload checks.
    if (refreshNow) {
      try {
        if (isShowReload()) {
          onRefreshFailure();
        } else {
          if (isShowNull()) {
            onRefreshNothing();
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }



  public RecyclerView getRecyclerView() {
    return this.recyclerView;
  }

  /**
   * Opens a screen based on the HomeItem: a channel when moreType and url are both set, then a
   * video, author page or web page by type. Any exception is caught and logged.
   */
  public void startActivity(HomeItem item, View view) {
    try {
      LogCat.i(TAG, "startActivity() item.type:" + item.type);
      // Turns a null type into "" so the equals checks below cannot throw.
      if (item.type == null) item.type = "";
      if (!StringUtil.isBlank(item.moreType) && !StringUtil.isBlank(item.url)) {
        AppUtils.startChannelActivity(getActivity(), item.url, item.title);
      } else if (item.type.equals("detail") && (item.videoUrl != null || item.docid != null)) {//普通头条
        AppUtils.startVideoActivity(getActivity(), item, view, null, null, TAG);
      } else if (item.type.equals("user") && item.uid != null) {//用户主页
        AppUtils.startAuthorZoneActivity(getActivity(), item.uid, item.userName);
      } else if (item.type.equals("link") && item.url != null) {//网页
        AppUtils.startWebActivity(getActivity(), null, item.url, null, item.title, true);
      } else if (item.type.equals("webapp") && item.url != null && item.docid != null) {//专题
      } else if ((item.docid == null || item.docid.length() <= 6) && item.url == null) {
        String url = item.videoUrl;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * True only when there is no bean or no list; an empty list returns false.
   */
  public boolean isShowNull() {
    return mContentBean == null || mContentBean.data == null || mContentBean.data == null;
  }

  protected void initItemHolder(final ViewHolder_Base comViewHolder, int position, int type) {
    if (comViewHolder == null) return;
    initConvertViewChildView(type, comViewHolder, getItemData(position), position);
  }

  /**
   * Example: a first page of 5 comments returns true and keeps load-more on; 4 or fewer returns
   * false.
   */
  protected boolean loadMoreContainViewEnable() {
    if (mContentBean == null || mContentBean.data == null || mContentBean.data == null) {
      return false;
    }
    if (mContentBean.data.size() > 4) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Removes pending posts and unregisters before the view goes away; onCreateView registers again
   * if a new view is created.
   */
  @Override public void onDestroyView() {
    mHandler.removeCallbacksAndMessages(null);
    EventBus.getDefault().unregister(this);

    super.onDestroyView();
  }

  /**
   * position is a content index, with any header already subtracted by onBindViewHolder.
   */
  protected Object getItemData(int position) {
    if (mContentBean != null
        && mContentBean.data != null
        && mContentBean.data.size() > 0) {
      return mContentBean.data.get(position);
    }
    return null;
  }

  protected int getContentCount() {
    if (mContentBean != null
        && mContentBean.data != null
    ) {
      return mContentBean.data.size();
    }
    return 0;
  }

  /**
   * 获取url地址
   */
  protected String getRefreshUrl() {
    return "https://api.video.example/app.php?m=Comment&a=getCommentList";
  }

  protected String getLoadMoreUrl() {
    return "https://api.video.example/app.php?m=Comment&a=getCommentList";
  }

  /**
   * Always asks for page 1 whatever the page field holds; "" + docid turns a null docid into the
   * text "null".
   */
  protected FormBody.Builder getRefreshParams(FormBody.Builder params) {
    params.add("token", getNanduApplication().getUserToken());
    params.add("page", String.valueOf(1));
    // Concatenation makes a null docid into the text "null" instead of passing null to FormBody.
    params.add("docid", "" + docid);

    LogCat.i(TAG, mApi + " getRefreshParams,page=" + page);
    return params;
  }

  protected int getListViewItemViewType(int position) {
    return Type_Comment;
  }

  @Override
  public NanDuApplication getNanduApplication() {
    if (getContext() != null && getActivity().getApplication() != null) {
      return (NanDuApplication) getActivity().getApplication();
    }
    return null;
  }

  /**
   * Passed unchanged to NanduClient.postOrGet for both first-page and load-more requests.
   */
  protected int getRequestType() {
    return 21;
  }

  /**
   * Raises page before adding it, so it must be called exactly once per load-more request;
   * loadMoreInternetData reads tmpPageNum before calling it.
   */
  protected FormBody.Builder getLoadMoreParams(FormBody.Builder params) {

    params.add("page", String.valueOf(++page));
    params.add("token", getNanduApplication().getUserToken());
    params.add("docid", "" + docid);

    LogCat.i(TAG, mApi + " getLoadMoreParams,page=" + page);

    return params;
  }

  /**
   * Decodes the body as UTF-8 and parses it; any exception returns null, which callers treat as an
   * empty result.
   */
  protected CommentsBean getRefreshBean(byte[] content) {

    CommentsBean bean = null;
    try {
      String js = new String(content, "utf-8");
      LogCat.i(TAG, mApi + " " + js);

      bean = CommentsBean.getBean(js);
      // A non-zero errcode shows errmsg, but the bean is still returned and callers still check
      // its data.
      if (bean != null && bean.errcode != 0) {
        ToastUtils.showMsg(getContext(), bean.errmsg);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return bean;
  }

  /**
   * onDataLoadMoreComplete（）时使用，默认在onDataLoadMoreComplete添加了是否还存在更多
   */
  protected boolean onDataLoadMoreCompleteSuccess(ContentBean bean, int curPageNum) {
    // Appends a load-more page to the current list in place and returns true only when the page
    // had comments. When there is no current list, for example after a refresh cleared it, nothing
    // is appended and it returns false, so the caller ends load-more.
    try {
      CommentsBean headlineBean = mContentBean;
      CommentsBean curHeadlineBean = (CommentsBean) bean;
      if (headlineBean != null
          && headlineBean.data != null

          && curHeadlineBean != null) {
        // Example: a page of 20 comments gives true and grows a 20-item list to 40; an empty or
        // null page gives false.
        boolean canLoadMore = StringUtil.getListCount(curHeadlineBean.data) > 0;
        if (canLoadMore) {
          synchronized (this) {
            headlineBean.data.addAll(curHeadlineBean.data);
            mContentBean = headlineBean;
            notifyDataSetChanged();
            return canLoadMore;
          }
        }
      }
      // Reached when nothing was appended; the list is redrawn and false is returned.
      mContentBean = headlineBean;
      notifyDataSetChanged();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  protected void initConvertViewChildView(int ConvertViewType, ViewHolder_Base base2Holder,
      Object object, final int position) {
    final CommentEntity dataEntity = (CommentEntity) object;
    final ViewHolder_Comment viewHolderBase2 = (ViewHolder_Comment) base2Holder;
    viewHolderBase2.mTv_name.setText(dataEntity.username);

    // The count is hidden when it is null, empty, "0" or the text "null".
    final String praiseCount = dataEntity.praiseCount;
    if (praiseCount == null || praiseCount.length() == 0 || praiseCount.equals("0") || praiseCount.equals("null")) {
      viewHolderBase2.tvPraise.setVisibility(View.GONE);
    } else {
      viewHolderBase2.tvPraise.setVisibility(View.VISIBLE);
      viewHolderBase2.tvPraise.setText(praiseCount);
    }

    viewHolderBase2.mTv_title.setText(dataEntity.content);
    Glide.with(context)
        .load(dataEntity.avatar)
        .apply(GlideReques.headOptions)
        .into(viewHolderBase2.mIv_headpic);
    viewHolderBase2.mTv_time.setText(dataEntity.ctime);
    // The shared map of like states set in this session overrides the server's isPraise. Example:
    // isPraise is 1 but the map holds "0", so the unliked icon is shown.
    final String state = Constants.commentZans.get(dataEntity.id);

    if (!StringUtil.isBlank(dataEntity.id) && ((dataEntity.isPraise == 1 && state == null) || (state != null
        && state.equals("1")))) {
      viewHolderBase2.ivDing.setImageResource(R.drawable.nv40_zan_on);
    } else {
      viewHolderBase2.ivDing.setImageResource(R.drawable.nv40_zan);
    }

    // Sends the opposite of the state shown: 0 to unlike a liked comment and 1 to like it. state
    // was read when the row was bound, and praise redraws the row on success, which reads it
    // again.
    viewHolderBase2.llDing.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        if (!StringUtil.isBlank(dataEntity.id) && ((dataEntity.isPraise == 1 && state == null) || (state != null
            && state.equals("1")))) {
          praise(dataEntity, position, 0);
        } else {
          praise(dataEntity, position, 1);
        }
      }
    });
  }

  /**
   * Sends a like or unlike for one comment. A network failure is ignored with no message. On
   * success the count returned by the server replaces the entity's count, the new state goes into
   * Constants.commentZans, and only that row is redrawn.
   */
  private void praise(final CommentEntity entity, final int position, final int isPraise) {
    if (!isAddActivity()) {
      return;
    }

    FormBody.Builder builder = new FormBody.Builder();
    builder.add("commentId",entity.id);
    builder.add("docid", docid);
    builder.add("token", getNanduApplication().getUserToken());
    builder.add("deviceid", DeviceUtils.getDeviceID(getActivity()));
    // Runs on an OkHttp thread, and the response handler posts back to the UI thread before
    // touching views.
    NanduClient.post("https://api.video.example/app.php?m=Praise&a=setCommentLike", builder, new Callback() {
      @Override public void onFailure(Call call, IOException e) {

      }

      @Override public void onResponse(Call call, Response response) throws IOException {

        if (!isAddActivity()) {
          response.close();
          return;
        }

        String content = new String(response.body().bytes(), "UTF-8");
        LogCat.i(TAG, "content = " + content);
        final PraiseBean simpleRequestStatus = PraiseBean.getBean(content);

        context.runOnUiThread(new Runnable() {
          @Override public void run() {
            RequestFilterClass.filterRespLoginState(getActivity(), simpleRequestStatus);
            // The map is still updated if replacing the list item throws, so the icon state is
            // kept even when the list changed in the meantime.
            if (simpleRequestStatus.errcode == 0) {
              try{
                entity.praiseCount = ""+ simpleRequestStatus.praiseCount;
                mContentBean.data.set(position, entity);
              }catch (Exception e){
                e.printStackTrace();
              }

              Constants.commentZans.put(entity.id, "" + isPraise);
              notifyDataSetChanged(position, 1);
            } else {
              ToastUtils.showMsg(getActivity(), simpleRequestStatus.errmsg);
            }
          }
        });
      }
    });
  }

  /**
   * Adapter laid out as an optional header at 0, the comments, then an optional footer last. It
   * keeps no copy of the data and reads mContentBean through the fragment's methods.
   */
  public class NormalRecyclerAdapter extends BaseRecyclerAdapter<ViewHolder_Base> {

    private View mHeaderView;
    private View mFooterView;

    public View getHeaderView() {
      return mHeaderView;
    }

    public void setHeaderView(View headerView) {
      mHeaderView = headerView;
      // The header takes position 0, so inserting there shifts every comment row down by one.
      notifyItemInserted(0);
    }

    public View getFooterView() {
      return mFooterView;
    }

    public void setFooterView(View footerView) {
      mFooterView = footerView;
      // Called after mFooterView is set, so getItemCount already counts the footer and
      // getItemCount() - 1 is its position.
      notifyItemInserted(getItemCount() - 1);
    }

    @Override
    public ViewHolder_Base onCreateViewHolder(ViewGroup parent, int viewType) {
      if ((mHeaderView != null) && (viewType == TYPE_HEADER)) {
        return generateItemHolder(mHeaderView, viewType, false);
      }
      if ((mFooterView != null) && (viewType == TYPE_FOOTER)) {
        return generateItemHolder(mFooterView, viewType, false);
      }
      View convertView = generateItemView(parent, viewType);
      return generateItemHolder(convertView, viewType, true);
    }

    /**
     * Skips the header, footer and unknown rows, then binds comment rows with their content index.
     */
    @Override
    public void onBindViewHolder(final ViewHolder_Base comViewHolder, int rawPosition) {

      LogCat.i(TAG, "initItemHolder" + rawPosition);
      int type = getItemViewType(rawPosition);
      if ((type == TYPE_HEADER)
          || (type == TYPE_FOOTER)
          || (type == Type_UNKNOW)) {
        return;
      }

      int position;
      // Example: with a header, adapter position 3 binds comment index 2.
      if ((mHeaderView != null) && (rawPosition >= 1)) {
        position = rawPosition - 1;
      } else {
        position = rawPosition;
      }
      CommentsFragment.this.initItemHolder(comViewHolder, position, type);
    }

    /**
     * Returns the header and footer types at the ends of the list and the comment type elsewhere;
     * if an exception is thrown it returns Type_UNKNOW so the row is left unbound.
     */
    @Override
    public int getItemViewType(int position) {
      try {
        if ((mHeaderView == null) && (mFooterView == null)) {
          return getListViewItemViewType(position);
        }
        if ((mHeaderView != null) && (position == 0)) {
          return TYPE_HEADER;
        }
        if ((mFooterView != null) && (position == getItemCount() - 1)) {
          return TYPE_FOOTER;
        }
        return getListViewItemViewType(position - 1);
      } catch (Exception e) {
        e.printStackTrace();
        return Type_UNKNOW;
      }
    }

    /**
     * Example: 20 comments plus a header gives 21, and with a footer as well gives 22.
     */
    @Override
    public int getItemCount() {
      if ((mHeaderView == null && mFooterView == null)) {
        return getContentCount();
      } else if (mHeaderView != null && mFooterView != null) {
        return getContentCount() + 2;
      } else {
        return getContentCount() + 1;
      }
    }

    /**
     * 刷新数据
     *
     * @param contentBean
     * @param count
     */
    public void setData(ContentBean contentBean, int count) {
      // Only notifies the first count rows; the bean is not stored, because the adapter reads
      // mContentBean.
      LogCat.i(TAG, "setData=");
      if (contentBean != null) {
        notifyItemRangeChanged(0, count);
      }
    }

    /**
     * The object is not stored; the caller must have added it to mContentBean already.
     */
    public void insert(Object object, int insertIndex) {
      notifyItemInserted(insertIndex);
    }

    @Override
    public void clearItems() {
      // Does nothing when there is no list or the list is empty, and otherwise drops the whole
      // bean, not just its items.
      if (mContentBean == null || mContentBean.data == null) {
        return;
      }
      if (mContentBean.data.size() > 0) {
        mContentBean = null;
        notifyDataSetChanged();
      }
    }

    /**
     * Same as getItemData, with any exception turned into null.
     */
    public Object getItem(int i) {
      try {
        return getItemData(i);
      } catch (Exception e) {
        e.printStackTrace();
      }
      return null;
    }
  }

  /**
   * The docid argument is only logged; this.docid is set to null so the next refreshData treats
   * any docid as new and scrolls to the top.
   */
  public void resetData(String docid) {
    LogCat.i(TAG, "==========resetData=============this.docid:" + this.docid + " docid:" + docid);
    this.docid = null;
    mContentBean = null;
    normalRecyclerAdapter.notifyDataSetChanged();
  }

  /**
   * Shows comments for a document. If info is given it is displayed at once with no request;
   * otherwise a network load of page one is forced through autoLoadData.
   */
  public void refreshData(VideoPlayActivity parentActivity, String docid, CommentsBean info) {
    this.parentActivity = parentActivity;
    // Contents comparison: only a different docid counts as new and scrolls the list to the top.
    boolean isNew = !TextUtils.equals(this.docid, docid);
    this.docid = docid;
    if (info != null) {
      onRefreshComplete(info, false);
      if (vLoading != null) {
        vLoading.setVisibility(View.GONE);
      }
      if (isNew) {
        recyclerView.scrollToPosition(0);
        recyclerView.smoothScrollToPosition(0);
      }
    } else {
      isRefresh = true;
      autoLoadData();
    }
  }

  private void initSwipeRefreshLayout4Failure() {

  }
}
