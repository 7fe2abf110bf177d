package com.tallario.video.holder;

import android.view.View;
import android.widget.TextView;

import com.tallario.video.R;

/**
 * Section header row: title, optional indicator and avatar, and a "more" text with its arrow.
 */
public class ViewHolder_Head_Line extends ViewHolder_Base {
    public TextView mTvMore;
    public View mRl_more;
    public View mFl_moreIco;

    public ViewHolder_Head_Line(View itemView, boolean isNormalItem) {
        super(itemView, isNormalItem);
        mTvMore = itemView.findViewById(R.id.tv_more);
        mRl_more = itemView.findViewById(R.id.rl_more);
        mFl_moreIco = itemView.findViewById(R.id.fl_more_ico);
    }
}
