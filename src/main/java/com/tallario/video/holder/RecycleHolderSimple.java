/*
 * Keeps the keyword row's text view, found once when the holder is built, so binding a row needs
 * no view lookup.
 */
package com.tallario.video.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tallario.video.R;

/**
 * One hot-search keyword.
 */
public class RecycleHolderSimple extends RecyclerView.ViewHolder {
    public TextView tv_name;

    public RecycleHolderSimple(View itemView) {
        super(itemView);
        tv_name = itemView.findViewById(R.id.tv_name);
    }
}
