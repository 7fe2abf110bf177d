package com.tallario.video.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallario.video.R;

/**
 * Row of video cards scrolled sideways under a top bar (row title and "more"). mLl_gallery_theme
 * sits directly inside a HorizontalScrollView, which the fragment scrolls back when the row
 * changes.
 */
public class ViewHolder_Video_Row extends ViewHolder_Base {
    public View mRl_top;
    public View mRl_more;
    public View mFl_moreIco;
    public TextView tvMore;
    public LinearLayout mLl_gallery_theme;

    public ViewHolder_Video_Row(View itemView, boolean isNormalItem) {
        super(itemView, isNormalItem);
        mRl_top = itemView.findViewById(R.id.rl_top);
        mRl_more = itemView.findViewById(R.id.rl_more);
        mFl_moreIco = itemView.findViewById(R.id.fl_more_ico);
        tvMore = itemView.findViewById(R.id.tv_more);
        mLl_gallery_theme = itemView.findViewById(R.id.ll_gallery);
    }
}
