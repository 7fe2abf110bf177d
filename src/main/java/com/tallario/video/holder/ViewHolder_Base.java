package com.tallario.video.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallario.video.R;

/**
 * Base holder of every list row. It looks up the views most rows share (title, name, indicator,
 * time, picture); a layout without one of them leaves that field null. Header and footer rows
 * come in with isNormalItem false and simply carry none of these views.
 */
public class ViewHolder_Base extends RecyclerView.ViewHolder {
    public TextView mTv_title;
    public TextView mTv_name;
    public TextView mTv_indicator;
    public TextView mTv_time;
    public ImageView mIcon;

    public ViewHolder_Base(View itemView, boolean isNormalItem) {
        super(itemView);
        mTv_title = itemView.findViewById(R.id.tv_title);
        mTv_name = itemView.findViewById(R.id.tv_name);
        mTv_indicator = itemView.findViewById(R.id.tv_indicator);
        mTv_time = itemView.findViewById(R.id.tv_time);
        View icon = itemView.findViewById(R.id.iv_icon);
        mIcon = icon instanceof ImageView ? (ImageView) icon : null;
    }
}
