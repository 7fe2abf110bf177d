package com.tallario.video.holder;

import android.view.View;
import android.widget.TextView;

import com.tallario.video.R;
import com.tallario.video.widget.HeaderView;

/**
 * User row: avatar with badge, name, indicator and a follow button (id tv_follow, which the
 * shared click listener turns into a follow or unfollow). The name is a direct child of the
 * RelativeLayout root, because the fragment centres it when there is no indicator.
 */
public class ViewHolder_Fans_Follow extends ViewHolder_Base {
    public HeaderView mIv_headpic;
    public TextView tvFollow;

    public ViewHolder_Fans_Follow(View itemView, boolean isNormalItem) {
        super(itemView, isNormalItem);
        mIv_headpic = itemView.findViewById(R.id.iv_header);
        tvFollow = itemView.findViewById(R.id.tv_follow);
    }
}
