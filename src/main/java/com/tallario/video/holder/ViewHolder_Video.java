package com.tallario.video.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tallario.video.R;
import com.tallario.video.utils.DensityUtil;
import com.tencent.liteav.demo.play.SuperPlayerView;

/**
 * Big video card: an inline player (its cover is loaded by the fragment into ivConver) under a
 * head line with the author's avatar and name, then title and indicator. The player is 16:9 of
 * the card width.
 */
public class ViewHolder_Video extends ViewHolder_Base {
    public SuperPlayerView jcVideoPlayerStandard;
    public View llHead;

    public ViewHolder_Video(Context context, View itemView, boolean isNormalItem) {
        super(itemView, isNormalItem);
        jcVideoPlayerStandard = itemView.findViewById(R.id.custom_videoplayer_standard);
        llHead = itemView.findViewById(R.id.ll_head_top);
        int width = context.getResources().getDisplayMetrics().widthPixels - 2 * DensityUtil.dip2px(context, 16);
        ViewGroup.LayoutParams lp = jcVideoPlayerStandard.getLayoutParams();
        lp.height = width * 9 / 16;
        jcVideoPlayerStandard.setLayoutParams(lp);
    }
}
