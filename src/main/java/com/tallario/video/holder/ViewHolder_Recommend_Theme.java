package com.tallario.video.holder;

import android.view.View;
import android.widget.LinearLayout;

import com.tallario.video.R;

/**
 * Header row followed by a horizontal strip of user or avatar circles; the fragment fills
 * mLl_gallery_theme with one child per entry.
 */
public class ViewHolder_Recommend_Theme extends ViewHolder_Head_Line {
    public LinearLayout mLl_gallery_theme;

    public ViewHolder_Recommend_Theme(View itemView, boolean isNormalItem) {
        super(itemView, isNormalItem);
        mLl_gallery_theme = itemView.findViewById(R.id.ll_gallery);
    }
}
