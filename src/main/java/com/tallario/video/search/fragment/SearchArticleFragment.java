/*
 * Runs a paged server search inside the shared recycler-list fragment. A host passes keywords
 * through searchKeyword, which records a tracking event and reloads only when the keyword changes.
 * The base class drives loading through the URL and parameter hooks here: refresh always asks for
 * page 1 and replaces searchResultBean, while load more bumps page and appends to it. The HomeBean
 * held in searchResultBean is the single source for item count, item data and view types.
 */
package com.tallario.video.search.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.tallario.video.R;
import com.tallario.video.bean.ContentBean;
import com.tallario.video.bean.HomeBean;
import com.tallario.video.fragment.NormalRecyclerviewFragment;
import com.tallario.video.holder.ViewHolder_Base;
import com.tallario.video.search.interFace.SearchInteface;
import com.tallario.video.tracking.TrackingManager;
import com.tallario.video.utils.DeviceUtils;
import com.tallario.video.utils.LogCat;
import com.tallario.video.utils.ToastUtils;

import okhttp3.FormBody;

/**
 * 搜索结果列表（position 为 1 时搜索用户，否则搜索视频）
 */

public class SearchArticleFragment extends NormalRecyclerviewFragment implements SearchInteface {
    private static final String PARAM_E_NAME = "paramEname";
    private static final String ARG_PARAM1 = "param1";
    private final String TAG = "SearchArticleFragment";

    /**
     * Last page number requested; getLoadMoreParams pre-increments it, so after loadInternetData
     * sets it to 1 the first load more asks for page 2.
     */
    private int page = 1;

    /**
     * Tab index from the arguments; 1 selects the user search URL, any other value the video one,
     * and it also keeps getFragmentKey distinct per tab.
     */
    private int position;
    private String keyword;

    /**
     * Non-null before the first response so the count and view-type methods have an object to
     * read; replaced wholesale on each refresh.
     */
    private HomeBean searchResultBean = new HomeBean();

    public SearchArticleFragment() {
    }

    public static SearchArticleFragment newInstance(int param1, String paramEname) {
        SearchArticleFragment fragment = new SearchArticleFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        args.putString(PARAM_E_NAME, paramEname);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogCat.i(TAG, "onCreate:");
        if (getArguments() != null) {
            position = getArguments().getInt(ARG_PARAM1, 0);
            mEname = getArguments().getString(PARAM_E_NAME);
        }
    }

    @Override
    protected void loadInternetData() {
        page = 1;
        super.loadInternetData();
    }

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);
        LogCat.i(TAG, "initView:");
    }

    @Override
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void searchKeyword(String key, boolean isSuggessSearch) {
        // Shows loading when a suggestion forced the search or the keyword differs; a repeated
        // keyword hides it again and returns without reloading, even for a suggestion search.
        if (vLoading != null && (isSuggessSearch || keyword == null || !keyword.equals(key))) { // 当关键字发生变化时，展示加载动画
            vLoading.setVisibility(View.VISIBLE);
        }
        if (keyword != null && keyword.equals(key)) {
            vLoading.setVisibility(View.GONE);
        }

        LogCat.i(TAG, "searchKeyword old::" + keyword + " key:" + key + " forceReload:" + isSuggessSearch);
        if (keyword != null && keyword.equals(key)) {
            return;
        }
        keyword = key;

        //搜索关键字点击埋点
        RequestParams requestParams = new RequestParams();
        requestParams.put("word", keyword);//搜索关键字
        TrackingManager.instance().onEvent(getContext(), "102001", requestParams);
        // Flags the next load as a first entry before asking the base class to load with the new
        // keyword.
        isFirstEntry = true;
        autoLoadData();
    }

    @Override
    protected void initFirst() {
        // initFirst resets the counter to 0 and loadInternetData to 1; either way the refresh
        // params send a literal page 1.
        page = 0;
        super.initFirst();
    }

    @Override
    public boolean isShowNull() {
        return searchResultBean != null & searchResultBean.data != null && searchResultBean.data.size() > 0 ? false : true;
    }

    @Override
    protected void onRefreshNothing() {
        LogCat.i(TAG, "onRefreshNothing");
        srl_error.setVisibility(View.VISIBLE);
        if (iv_error != null) {
            iv_error.setImageResource(R.drawable.state_search);
        }
        tv_error_msg.setText(R.string.searching_null);
    }

    @Override
    protected String getFragmentKey() {
        return "base_fragment_search" + position;
    }

    @Override
    protected boolean loadMoreContainViewEnable() {
        // The load-more footer is only enabled once more than 5 results are held, that is 6 or
        // more.
        if (searchResultBean != null && searchResultBean.data != null) {
            if (searchResultBean.data.size() > 5) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected int getListViewItemViewType(int position) {
        // Positions outside the result list get -9 rather than throwing.
        if (position >= 0 && position < searchResultBean.data.size()) {
            return getListViewItemViewType(searchResultBean.data.get(position));
        }
        return -9;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogCat.i(TAG, "===onActivityResult=====" + requestCode);
    }

    @Override
    protected Object getItemData(int position) {
        // Expects a position within data; an out-of-range index throws from List.get.
        if (searchResultBean != null && searchResultBean.data != null) {
            return searchResultBean.data.get(position);
        }
        return null;
    }

    @Override
    protected String getRefreshUrl() {
        if (position == 1) {
            return "https://vapi.video.example/app.php?m=Doc&a=search&type=user";
        } else {
            return "https://vapi.video.example/app.php?m=Doc&a=search&type=video";
        }
    }

    @Override
    protected String getLoadMoreUrl() {
        if (position == 1) {
            return "https://vapi.video.example/app.php?m=Doc&a=search&type=user";
        } else {
            return "https://vapi.video.example/app.php?m=Doc&a=search&type=video";
        }
    }

    @Override
    protected FormBody.Builder getRefreshParams(FormBody.Builder params) {
        // Refresh always requests the first page of 20 rows, and the keyword is left out while it
        // is still null.
        params.add("page", "1");
        params.add("row", String.valueOf(20));
        if (keyword != null) {
            params.add("keyword", keyword);
        }
        params.add("token", getNanduApplication().getUserToken());
        params.add("deviceid", DeviceUtils.getDeviceID(getActivity()));
        return params;
    }

    @Override
    protected FormBody.Builder getLoadMoreParams(FormBody.Builder params) {
        // The pre-increment advances page before sending, so consecutive load-more calls request
        // pages 2, 3, 4 and so on.
        params.add("page", String.valueOf(++page));
        params.add("row", String.valueOf(20));
        if (keyword != null) {
            params.add("keyword", keyword);
        }
        params.add("token", getNanduApplication().getUserToken());
        params.add("deviceid", DeviceUtils.getDeviceID(getActivity()));
        return params;
    }

    @Override
    protected int getContentCount() {
        if (searchResultBean != null && searchResultBean.data != null) {
            return searchResultBean.data.size();
        }
        return 0;
    }

    @Override
    public HomeBean getHomeBean() {
        return searchResultBean;
    }

    @Override
    protected void onRefreshComplete(ContentBean bean, boolean bool) {
        // Stored before delegating to super, so any of this class's getters called from
        // super.onRefreshComplete already see the new result.
        searchResultBean = (HomeBean) bean;
        super.onRefreshComplete(bean, bool);
    }

    @Override
    protected boolean onDataLoadMoreCompleteSuccess(ContentBean bean, int groupIndex) {
        HomeBean pageBean = (HomeBean) bean;
        // An empty or missing page returns false without touching the list.
        if (pageBean.data != null && pageBean.data.size() > 0) {
            synchronized (this) {
                // Example: 20 held rows plus a 20-row page gives start 20 and length 20, so only
                // the appended range is notified.
                int oldSize = searchResultBean.data.size();
                searchResultBean.data.addAll(pageBean.data);
                //获取需要更新数据的position
                int start = oldSize;
                //需要更新的数据的长度
                int length = pageBean.data.size();
                notifyDataSetChanged(start, length);
            }
            return true;
        }
        return false;
    }

    @Override
    protected ContentBean getRefreshBean(byte[] responseBody) {
        String result = null;
        try {
            // Decodes the body as UTF-8; a non-zero errcode shows the server message but the bean
            // is still returned, while a decoding or parsing exception yields null.
            result = new String(responseBody, "utf-8");
            LogCat.i(TAG, "getRefreshBean:" + result);
            HomeBean homeBean = HomeBean.getBean(result);
            if (homeBean != null && homeBean.errcode != 0) {
                ToastUtils.showMsg(getContext(), homeBean.errmsg);
            }
            return homeBean;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void initItemHolder(ViewHolder_Base holder_base, int position, int viewType) {
        // Binds the holder's child views from the item data first, then attaches listeners for the
        // same data and view type.
        Object data = getItemData(position);
        initConvertViewChildView(viewType, holder_base, data, position);
        setConvertViewListener(holder_base, data, viewType);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Refreshes the list from whatever searchResultBean holds before the base class's own
        // setup runs.
        notifyDataSetChanged();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected boolean needSaveData() {
        // Returns false to opt this fragment out of the base class's data saving.
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_recyclerview;
    }
}
