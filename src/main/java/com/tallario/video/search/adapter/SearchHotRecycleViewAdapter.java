/*
 * Feeds a list of hot search strings into simple holders, one row per string, and reports taps
 * with the row index through an OnItemClickListener, which must be set before rows are bound for
 * them to respond.
 */
package com.tallario.video.search.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallario.video.R;
import com.tallario.video.holder.RecycleHolderSimple;
import com.tallario.video.interFace.OnItemClickListener;

import java.util.List;

public class SearchHotRecycleViewAdapter extends RecyclerView.Adapter<RecycleHolderSimple> {
    /**
     * Held by reference as passed to the constructor; getItemCount reads its size on every call,
     * so it must not be null.
     */
    private List<String> hotList;
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickLitener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public SearchHotRecycleViewAdapter(List<String> hotList) {
        this.hotList = hotList;
    }

    @Override
    public RecycleHolderSimple onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_hot_item, parent, false);
        return new RecycleHolderSimple(view);
    }

    @Override
    public void onBindViewHolder(final RecycleHolderSimple holder, final int position) {
        String hot = this.hotList.get(position);
        holder.tv_name.setText(hot);
        // The listener is checked at bind time, so rows bound while it is still null get no click
        // handler until they are rebound.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(holder.itemView, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return hotList.size();
    }
}
