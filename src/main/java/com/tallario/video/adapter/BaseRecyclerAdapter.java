/*
 * Provides an abstract RecyclerView adapter whose data list holds VH view-holder objects directly.
 * The add and clear methods change that list and send the matching range notifications, so
 * RecyclerView can animate inserts and removals. Subclasses supply view creation and binding.
 */
package com.tallario.video.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected final String TAG = getClass().getSimpleName();
    protected List<VH> mDataList = new ArrayList<>();

    public BaseRecyclerAdapter() {
    }

    /**
     * Returns null for a position past the end instead of throwing; a negative position still
     * throws.
     */
    public VH getItemData(int position) {
        if (position < mDataList.size()) {
            return mDataList.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    public void addItem(VH holder, int position) {
        // A position beyond the current size is ignored without notice; a position equal to the
        // size appends.
        if (position <= mDataList.size()) {
            mDataList.add(position, holder);
            notifyItemInserted(position);
        }
    }

    public void addItem(VH holder) {
        addItem(holder, mDataList.size());
    }

    public void clearItems() {
        // The size is read before clearing so the removed range covers every old item; an empty
        // list sends no notification.
        int n = mDataList.size();
        if (n > 0) {
            mDataList.clear();
            notifyItemRangeRemoved(0, n);
        }
    }

    public void addItems(List<VH> list, int position) {
        // Null or empty lists and out-of-range positions are ignored, with no insert and no
        // notification.
        if (position <= mDataList.size() && list != null && list.size() > 0) {
            mDataList.addAll(position, list);
            notifyItemRangeInserted(position, list.size());
        }
    }
}
