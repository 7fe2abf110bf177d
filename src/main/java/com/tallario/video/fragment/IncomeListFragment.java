/*
 * Shows a paged list of income entries requested with the user token. The base recycler fragment
 * drives loading, and this class supplies the URL, the request parameters, parsing, the item count
 * and row binding. A refresh resets page to 1 and replaces sourceBean with the parsed
 * IncomeListBean. Each load-more asks for the next page and appends its entries to
 * sourceBean.data. Every row uses item_incomelist and shows an entry's money, title and ctime.
 */
package com.tallario.video.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallario.video.R;
import com.tallario.video.bean.ContentBean;
import com.tallario.video.bean.IncomeListBean;
import com.tallario.video.bean.IncomeListEntity;
import com.tallario.video.holder.ViewHolder_Base;
import com.tallario.video.utils.LogCat;

import okhttp3.FormBody;

/**
 * @description:收益明细列表fragment
 */
public class IncomeListFragment extends BaseRecyclerviewFragment {
    private static final String PARAM_UID = "paramUid";
    private String mUid;
    /**
     * Starts as an empty bean so the count and item lookups work before the first load. A refresh
     * replaces it, possibly with null after a failed parse, which the null checks below treat as
     * zero items.
     */
    private IncomeListBean sourceBean = new IncomeListBean();
    protected String TAG = "IncomeListFragment";
    /**
     * The last page number requested; getLoadMoreParams advances it.
     */
    protected int page = 1;
    public static IncomeListFragment newInstance(String uid) {
        IncomeListFragment fragment = new IncomeListFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_UID, uid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            mUid = getArguments().getString(PARAM_UID);
        }
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        // Starts the first load once the base has set up the views.
        autoLoadData();
    }

    @Override
    protected void initItemHolder(ViewHolder_Base convertView, int index, int viewType) {
        this.initConvertViewChildView(viewType, convertView,
                this.getItemData(index), index);
    }

    @Override
    protected int getListViewItemViewType(int index) {
        // Every row shares one view type and layout.
        return 0;
    }

    @Override
    protected ViewHolder_Base generateItemHolder(View convertView, int viewType, boolean isLoadMoreView) {
        ViewHolder_Base holder = new ViewHolder_Base(convertView, isLoadMoreView);
        return holder;
    }

    @Override
    protected View generateItemView(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_incomelist, parent, false);
        return view;
    }

    protected void initConvertViewChildView(int viewType, ViewHolder_Base holder,
                                            Object obj, int index) {
        // The cast relies on every item coming from sourceBean.data, whose entries are
        // IncomeListEntity.
        IncomeListEntity entity = (IncomeListEntity) obj;
        holder.mTv_indicator.setText(entity.money);
        holder.mTv_title.setText(entity.title);
        holder.mTv_time.setText(entity.ctime);
    }

    protected void loadInternetData() {
        // Resets the counter so that the first load-more after a refresh asks for page 2.
        page = 1;
        super.loadInternetData();
    }

    @Override
    protected String getRefreshUrl() {
        return "https://api.video.example/app.php?m=Income&a=getIncomeList";
    }

    @Override
    protected boolean loadMoreContainViewEnable() {
        if (sourceBean != null && sourceBean.data != null
                && sourceBean.data.size() > 0){
            // The load-more view is enabled only above four items: five items give true, four give
            // false.
            if(sourceBean.data.size() > 4){
                return true;
            }
        }
        return false;
    }

    @Override
    protected Object getItemData(int position) {
        if (sourceBean != null && sourceBean.data != null
                && sourceBean.data.size() > 0)
            return sourceBean.data.get(position);
        // Returns null when no data has loaded, whatever the position.
        return null;
    }

    @Override
    protected int getContentCount() {
        int count = 0;
        if ((sourceBean != null) && (sourceBean.data != null)
                && sourceBean.data.size() > 0)
            count = sourceBean.data.size();
        return count;
    }

    @Override
    protected FormBody.Builder getRefreshParams(FormBody.Builder params) {
        params.add("token", getNanduApplication().getUserToken());
        // A refresh always asks for page 1, independent of the counter.
        params.add("page", "1");
        return params;
    }

    @Override
    protected FormBody.Builder getLoadMoreParams(FormBody.Builder params) {
        // The pre-increment yields the next page: after a refresh page is 1, so load-mores send 2,
        // then 3.
        params.add("page",String.valueOf(++page));
        params.add("token",getNanduApplication().getUserToken());
        return params;
    }

    @Override
    protected ContentBean getRefreshBean(byte[] content) {
        try {
            String result = new String(content, "utf-8");
            LogCat.i(TAG, "content:" + result);
            // Returns null when decoding or parsing throws, and the exception is only printed.
            IncomeListBean bean = IncomeListBean.getBean(result);
            return bean;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onRefreshComplete(ContentBean result, boolean error) {
        try {
            LogCat.i(TAG, "onRefreshComplete");
            // Assigned before calling super, so the new data is in place while the base handles
            // completion.
            sourceBean = (IncomeListBean) result;
            super.onRefreshComplete(result, error);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean onDataLoadMoreCompleteSuccess(ContentBean bean, int position) {
        IncomeListBean bean2 = (IncomeListBean) bean;
        if (bean2.data != null && bean2.data.size() > 0) {
            synchronized (this) {
                // The count is taken before appending so the notified range covers only the new
                // rows: 10 existing and 8 new entries give notifyDataSetChanged(10, 8).
                int originCount = sourceBean.data.size();
                sourceBean.data.addAll(bean2.data);
                notifyDataSetChanged(originCount, bean2.data.size());
            }
            return true;
        }
        // An empty or null page appends nothing and reports false.
        return false;
    }

    @Override
    protected String getFragmentKey() {
        return TAG;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_recyclerview_base;
    }
}
