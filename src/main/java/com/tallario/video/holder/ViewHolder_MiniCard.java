package com.tallario.video.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tallario.video.utils.DensityUtil;

/**
 * Small video card: one wide picture (mIcon) the fragment loads; the whole row is the click
 * target. The picture is a third as high as the card is wide.
 */
public class ViewHolder_MiniCard extends ViewHolder_Base {

    public ViewHolder_MiniCard(Context context, View itemView, boolean isNormalItem) {
        super(itemView, isNormalItem);
        int width = context.getResources().getDisplayMetrics().widthPixels - 2 * DensityUtil.dip2px(context, 16);
        ViewGroup.LayoutParams lp = mIcon.getLayoutParams();
        lp.height = width / 3;
        mIcon.setLayoutParams(lp);
    }
}
