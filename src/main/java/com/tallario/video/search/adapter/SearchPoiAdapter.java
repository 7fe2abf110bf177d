/*
 * Displays search keyword strings, cutting long ones short with an ellipsis, giving the first row
 * a left margin and forwarding taps with the row index to an optional listener. A null keyword
 * list makes the adapter show no rows, and item ids are simply the row positions.
 */
package com.tallario.video.search.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallario.video.R;
import com.tallario.video.interFace.OnItemClickListener;
import com.tallario.video.search.holder.SearchPoiHolder;
import com.tallario.video.utils.DensityUtil;

import java.util.List;

public class SearchPoiAdapter extends RecyclerView.Adapter<SearchPoiHolder> {

    private List<String> searchKeys;
    private Context context;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Number of characters kept before "..." is appended; the constructor raises it to 50 only
     * when the base URL text contains "test".
     */
    private int searchKeyMaxLength = 9;
    public SearchPoiAdapter(List<String> searchKeys, Context context) {
        this.searchKeys = searchKeys;
        this.context = context;
        if ("https://vapi.video.example/".contains("test")){
            searchKeyMaxLength = 50;
        }
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public SearchPoiHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.base_item_search, parent, false);
        SearchPoiHolder holder = new SearchPoiHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(final SearchPoiHolder holder, final int position) {
        final String name = searchKeys.get(position);
        String shortName = null;
        // Example with the default limit of 9: a 12-character key shows its first 9 characters
        // plus "...", while a key of 9 or fewer characters is shown whole; a null key passes
        // through unchanged.
        if (name != null && name.length() > searchKeyMaxLength) {
            shortName = name.substring(0, searchKeyMaxLength) + "...";
        } else {
            shortName = name;
        }
        holder.tvMLIPoiName.setText(shortName);

        // The margin is reset to 0 on every other row because holders are recycled, and a holder
        // that once showed row 0 would otherwise keep its 15dp offset.
        if (position == 0) {
            ((RecyclerView.LayoutParams) holder.itemView.getLayoutParams()).leftMargin = DensityUtil.dip2px(context, 15.0F);
        } else {
            ((RecyclerView.LayoutParams) holder.itemView.getLayoutParams()).leftMargin = 0;
        }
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
        if (searchKeys != null) {
            return searchKeys.size();
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
