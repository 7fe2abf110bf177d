/*
 * Shows headline items in a RecyclerView, each title scrolling in an NdMarqueeTextView. Every
 * bound row registers an end callback tagged with the timestamp that was current at bind time.
 * handleMarqueeTextEnd collects the results for that timestamp and, once at least as many have
 * arrived as there are items, tells the external listener whether all of them ended. setmDataList
 * installs a new list with a new timestamp, which resets the collected results and causes late
 * callbacks from the old round to be ignored.
 */
package com.tallario.video.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallario.video.R;
import com.tallario.video.bean.HomeItem;
import com.tallario.video.constant.ThemeConstant;
import com.tallario.video.holder.ViewHolder_Base;
import com.tallario.video.interFace.MarqueeTextEndListener;
import com.tallario.video.interFace.OnDataItemClickListener;
import com.tallario.video.widget.NdMarqueeTextView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerTopMainNewsAdapter extends RecyclerView.Adapter<ViewHolder_Base> {
    private String TAG = "RecyclerTopMainNewsAdapter";
    private List<HomeItem> mDataList;
    private OnDataItemClickListener mOnItemClickListener;
    private MarqueeTextEndListener mMarqueeTextEndListener;
    private Context context;
    /**
     * Marks the current round; end callbacks carrying any other timestamp are discarded.
     */
    private long mCurrentTimeMillis;
    //记录当前这一轮各条走马灯的结束回调结果
    private List<Boolean> onEndCallBackFlagList;

    public RecyclerTopMainNewsAdapter(List<HomeItem> list, long timeMillis, Context activity) {
        this.mDataList = list;
        this.context = activity;
        this.mCurrentTimeMillis = timeMillis;
        this.onEndCallBackFlagList = null;
    }

    /**
     * Does not notify RecyclerView, so the caller must refresh the views after swapping the data.
     */
    public void setmDataList(List<HomeItem> list, long timeMillis) {
        this.mDataList = list;
        this.onEndCallBackFlagList = null;
        this.mCurrentTimeMillis = timeMillis;
    }

    public void setOnItemClickListener(OnDataItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setMarqueeTextEndListener(MarqueeTextEndListener marqueeTextEndListener) {
        this.mMarqueeTextEndListener = marqueeTextEndListener;
    }

    public void removeMarqueTextEndListener() {
        this.mMarqueeTextEndListener = null;
    }

    @Override
    public ViewHolder_Base onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_top_main_new, parent, false);
        // Theme type 1 removes the backgrounds of the left and right filter views.
        if (ThemeConstant.THEME_TYPE == 1) {
            view.findViewById(R.id.vLeftFilter).setBackground(null);
            view.findViewById(R.id.vRightFilter).setBackground(null);
        }
        return new ViewHolder_Base(view, true);
    }

    @Override
    public void onBindViewHolder(final ViewHolder_Base holder, int position) {
        // The position is read from the holder, and the click handler below reuses this captured
        // value.
        final int pos = holder.getAdapterPosition();
        final HomeItem item = mDataList.get(pos);
        NdMarqueeTextView mTv_title = ((NdMarqueeTextView) holder.mTv_title);
        mTv_title.setText(" " + item.title);

        mTv_title.startFor0(context);
        // Captured at bind time, so a later setmDataList turns this row's callbacks into stale
        // ones.
        final long currentTime = mCurrentTimeMillis;

        mTv_title.setMarqueeTextEndListener(new MarqueeTextEndListener() {
            @Override
            public void onEnd(Boolean isAllEnd) {
                handleMarqueeTextEnd(item, currentTime, isAllEnd);
            }
        });

        // The click handler is attached only if a listener was set before this row was bound.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(holder.itemView, pos, item);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if (mDataList != null) {
            return mDataList.size();
        }
        return 0;
    }

    /**
     * 当前这一轮所有条目的走马灯都回调结束后，再通知外部监听
     */
    private synchronized void handleMarqueeTextEnd(HomeItem item, long currentTime, Boolean isAllEnd) {
        // synchronized serializes callbacks that arrive from several rows.
        if (currentTime == mCurrentTimeMillis) {
            if (onEndCallBackFlagList == null) {
                onEndCallBackFlagList = new ArrayList<>();
            }
            onEndCallBackFlagList.add(isAllEnd);
            // Example with three items: results true, null and true report onEnd(true), while any
            // false reports onEnd(false). Null counts as not false. Once the threshold is reached,
            // each further callback in the same round reports again.
            if (mMarqueeTextEndListener != null && onEndCallBackFlagList.size() >= mDataList.size()) {
                for (int i = 0; i < onEndCallBackFlagList.size(); i++) {
                    if (onEndCallBackFlagList.get(i) != null && !onEndCallBackFlagList.get(i)) {
                        mMarqueeTextEndListener.onEnd(false);
                        return;
                    }
                }
                mMarqueeTextEndListener.onEnd(true);
            }
        }
    }

    /**
     * Returns the position as the id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
