package com.tallario.video.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tallario.video.R;

/**
 * Top headline card: a short nested list whose rows the fragment swaps in turn.
 */
public class RecyclerViewHolder extends ViewHolder_Base {
    public RecyclerView recyclerView;

    public RecyclerViewHolder(View itemView) {
        super(itemView, true);
        recyclerView = itemView.findViewById(R.id.recycler_view);
        recyclerView.setNestedScrollingEnabled(false);
    }
}
