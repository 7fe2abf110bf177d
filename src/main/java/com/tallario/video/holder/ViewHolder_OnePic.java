package com.tallario.video.holder;

import android.view.View;
import android.widget.RelativeLayout;

import com.tallario.video.utils.DensityUtil;

/**
 * Article row with one picture on the right, sized like DensityUtil's one-picture parameters:
 * itemPicWidthScale of the screen width, two thirds as high.
 */
public class ViewHolder_OnePic extends ViewHolder_Base {

    public ViewHolder_OnePic(View itemView, boolean isNormalItem) {
        super(itemView, isNormalItem);
        int width = (int) (itemView.getResources().getDisplayMetrics().widthPixels * DensityUtil.itemPicWidthScale);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mIcon.getLayoutParams();
        lp.width = width;
        lp.height = width * 2 / 3;
        mIcon.setLayoutParams(lp);
    }
}
