/*
 * Holds a keyword row's item view and looks up its name TextView once, when the holder is created.
 */
package com.tallario.video.search.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tallario.video.R;

public class SearchPoiHolder extends RecyclerView.ViewHolder {

    public TextView tvMLIPoiName;

    public SearchPoiHolder(View itemView) {
        super(itemView);
        tvMLIPoiName = (TextView) itemView.findViewById(R.id.tvMLIPoiName);
    }
}
