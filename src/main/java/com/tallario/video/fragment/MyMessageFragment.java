/*
 * Fills one message list through BaseRecyclerviewFragment's refresh and load-more flow. It
 * supplies the url and the form params, parses replies in getRefreshBean, and stores them in
 * sourceBean through onRefreshComplete (replace) and onDataLoadMoreCompleteSuccess (append). Row
 * binding then reads sourceBean through getItemData and getContentCount. The page counter resets
 * on each full reload and advances with each load-more request. The system-type list also shows
 * the unread counts from each refresh in a header.
 */
package com.tallario.video.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tallario.video.R;
import com.tallario.video.activity.BaseActivity;
import com.tallario.video.activity.MyMessageActivity;
import com.tallario.video.bean.ContentBean;
import com.tallario.video.bean.MessageBean;
import com.tallario.video.bean.MessageEntity;
import com.tallario.video.holder.ViewHolder_Base;
import com.tallario.video.utils.AppUtils;
import com.tallario.video.utils.GlideReques;
import com.tallario.video.utils.LogCat;
import com.tallario.video.utils.StringUtil;

import okhttp3.FormBody;

/**
 * One of the user's message lists (system, likes or comments, by MyMessageActivity's type),
 * loaded page by page from the url it is given. A row of a video that still exists opens it.
 */
public class MyMessageFragment extends BaseRecyclerviewFragment implements View.OnClickListener {
    private static final String PARAM_TYPE = "paramType";
    private static final String PARAM_URL = "paramUrl";
    private int mType;
    private String mUrl;
    /**
     * Starts as an empty bean, so the count and item lookups have an object before the first
     * reply. A failed parse can later set it to null, and those lookups allow that too.
     */
    private MessageBean sourceBean = new MessageBean();
    protected String TAG = "MyMessageFragment";
    protected int page = 1;
    private TextView tvPraise, tvComment;

    public static MyMessageFragment newInstance(int type, String url) {
        MyMessageFragment fragment = new MyMessageFragment();
        Bundle args = new Bundle();
        args.putInt(PARAM_TYPE, type);
        args.putString(PARAM_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before super.onCreate, so mType and mUrl are already set for anything
        // the base class does there.
        if (getArguments() != null) {
            mType = getArguments().getInt(PARAM_TYPE);
            mUrl = getArguments().getString(PARAM_URL);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        // The system list leads to the likes and comments lists, showing how many are unread.
        if (mType == MyMessageActivity.TYPE_FLAG_SYTEM) {
            View header = LayoutInflater.from(getActivity()).inflate(R.layout.misc_header_message, recyclerView, false);
            tvPraise = (TextView) header.findViewById(R.id.tv_like);
            tvComment = (TextView) header.findViewById(R.id.tv_commend_num);
            header.findViewById(R.id.ll_like).setOnClickListener(this);
            header.findViewById(R.id.ll_comment).setOnClickListener(this);
            addHeader(header);
        }
        autoLoadData();
    }

    @Override
    protected int getListViewItemViewType(int index) {
        // Every row uses the list's type as its view type, so one fragment never mixes holder
        // kinds.
        return mType;
    }

    @Override
    protected View generateItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.misc_item_message, parent, false);
    }

    @Override
    protected ViewHolder_Base generateItemHolder(View convertView, int viewType, boolean isNormalItem) {
        return new MessageHolder(convertView, isNormalItem);
    }

    @Override
    protected void initItemHolder(ViewHolder_Base holder, int index, int viewType) {
        MessageEntity entity = (MessageEntity) getItemData(index);
        if (entity == null || !(holder instanceof MessageHolder)) {
            return;
        }
        MessageHolder h = (MessageHolder) holder;
        setText(h.name, entity.username);
        setText(h.hint, entity.hint);
        setText(h.content, entity.content);
        setText(h.time, entity.ctime);
        // A blank avatar or cover hides its view instead of loading an empty url. Visibility is
        // set on every bind in both cases, because holders are recycled.
        if (StringUtil.isBlank(entity.avatar)) {
            h.avatar.setVisibility(View.GONE);
        } else {
            h.avatar.setVisibility(View.VISIBLE);
            Glide.with(this).load(entity.avatar).apply(GlideReques.headOptions).into(h.avatar);
        }
        if (StringUtil.isBlank(entity.titleimg)) {
            h.cover.setVisibility(View.GONE);
        } else {
            h.cover.setVisibility(View.VISIBLE);
            Glide.with(this).load(entity.titleimg).apply(GlideReques.itemOptions).into(h.cover);
        }
        // The entity rides on the row's tag, so the shared onClick can tell a row tap from a
        // header tap and find the message.
        h.itemView.setTag(entity);
        h.itemView.setOnClickListener(this);
    }

    /**
     * The text is set even when it is blank and hidden, so a recycled view drops the previous
     * row's text.
     */
    private static void setText(TextView view, String text) {
        view.setVisibility(StringUtil.isBlank(text) ? View.GONE : View.VISIBLE);
        view.setText(text);
    }

    @Override
    public void onClick(View v) {
        // Header taps open another message list: the likes entry opens the praise type and the
        // comments entry opens the comment type.
        if (v.getId() == R.id.ll_like || v.getId() == R.id.ll_comment) {
            AppUtils.startMyMessageActivity(getActivity(), v.getId() == R.id.ll_like
                    ? MyMessageActivity.TYPE_FLAG_PRAISE : MyMessageActivity.TYPE_FLAG_COMMENT);
            return;
        }
        MessageEntity entity = (MessageEntity) v.getTag();
        LogCat.i(TAG, "onClick docid=" + (entity == null ? null : entity.id));
        // A deleted video ("isDelete" 1) or a message without a video opens nothing.
        if (entity != null && !StringUtil.isBlank(entity.id) && !"1".equals(entity.isDelete)
                && getActivity() instanceof BaseActivity) {
            AppUtils.startVideoActivity((BaseActivity) getActivity(), entity.id, null);
        }
    }

    @Override
    protected void loadInternetData() {
        // A full reload starts paging over, so the next load-more asks for page 2 again.
        page = 1;
        super.loadInternetData();
    }

    @Override
    protected String getRefreshUrl() {
        return mUrl;
    }

    @Override
    protected FormBody.Builder getRefreshParams(FormBody.Builder params) {
        params.add("token", getNanduApplication().getUserToken());
        // A refresh always asks for page 1, and getLoadMoreParams increments page before adding
        // it, so load-more asks for pages 2, 3 and onward in order.
        params.add("page", "1");
        return params;
    }

    @Override
    protected FormBody.Builder getLoadMoreParams(FormBody.Builder params) {
        params.add("token", getNanduApplication().getUserToken());
        params.add("page", String.valueOf(++page));
        return params;
    }

    @Override
    protected boolean loadMoreContainViewEnable() {
        // The load-more footer appears only when more than four messages are shown: 5 rows enable
        // it, 4 do not.
        return getContentCount() > 4;
    }

    @Override
    protected Object getItemData(int position) {
        // A missing bean or a position past the loaded data gives null, and initItemHolder then
        // skips that row.
        if (sourceBean != null && sourceBean.data != null && position < sourceBean.data.size()) {
            return sourceBean.data.get(position);
        }
        return null;
    }

    @Override
    protected int getContentCount() {
        return sourceBean != null && sourceBean.data != null ? sourceBean.data.size() : 0;
    }

    @Override
    public boolean isShowNull() {
        return getContentCount() == 0;
    }

    @Override
    protected ContentBean getRefreshBean(byte[] content) {
        try {
            // The reply bytes are decoded as UTF-8 before MessageBean parses them. Any failure is
            // logged and gives null.
            String result = new String(content, "utf-8");
            LogCat.i(TAG, "content:" + result);
            return MessageBean.getBean(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onRefreshComplete(ContentBean result, boolean isNetwork) {
        try {
            // The refresh result replaces the whole list rather than being added to it.
            sourceBean = (MessageBean) result;
            // The counts go to the header only when it exists, which is only for the system type.
            // tvComment is set in the same place as tvPraise, so it is non-null here too.
            if (tvPraise != null && sourceBean != null) {
                tvPraise.setText(String.valueOf(sourceBean.praiseCount));
                tvComment.setText(String.valueOf(sourceBean.commentCount));
            }
            super.onRefreshComplete(result, isNetwork);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean onDataLoadMoreCompleteSuccess(ContentBean bean, int position) {
        MessageBean more = (MessageBean) bean;
        // An empty or missing page returns false and leaves the list unchanged.
        if (more != null && more.data != null && more.data.size() > 0) {
            // Synchronizing on the fragment keeps two merges from interleaving the size read and
            // the append.
            synchronized (this) {
                if (sourceBean == null || sourceBean.data == null) {
                    sourceBean = more;
                    notifyDataSetChanged();
                } else {
                    // Appending notifies only the new range: with 20 rows loaded and 10 arriving,
                    // the change starts at 20 and covers 10 rows.
                    int originCount = sourceBean.data.size();
                    sourceBean.data.addAll(more.data);
                    notifyDataSetChanged(originCount, more.data.size());
                }
            }
            return true;
        }
        return false;
    }

    @Override
    protected String getFragmentKey() {
        // The key includes the type, so lists of different types get different keys.
        return TAG + mType;
    }

    @Override
    protected boolean needSaveData() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_recyclerview_base;
    }

    /** Row of a message: who, what, when, and the video's cover. */
    static class MessageHolder extends ViewHolder_Base {
        final ImageView avatar, cover;
        final TextView name, hint, content, time;

        MessageHolder(View view, boolean isNormalItem) {
            super(view, isNormalItem);
            avatar = (ImageView) view.findViewById(R.id.misc_msg_avatar);
            cover = (ImageView) view.findViewById(R.id.misc_msg_cover);
            name = (TextView) view.findViewById(R.id.misc_msg_name);
            hint = (TextView) view.findViewById(R.id.misc_msg_hint);
            content = (TextView) view.findViewById(R.id.misc_msg_content);
            time = (TextView) view.findViewById(R.id.misc_msg_time);
        }
    }
}
