package com.tallario.video.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallario.video.R;

/**
 * One comment (item_nd_homepage_reply2): name, text and time come from ViewHolder_Base
 * (mTv_name, mTv_title, mTv_time); here the avatar and the like button with its count.
 */
public class ViewHolder_Comment extends ViewHolder_Base {
    public ImageView mIv_headpic;
    public View llDing;
    public ImageView ivDing;
    public TextView tvPraise;

    public ViewHolder_Comment(View itemView, boolean isNormalItem) {
        super(itemView, isNormalItem);
        mIv_headpic = itemView.findViewById(R.id.iv_head);
        llDing = itemView.findViewById(R.id.comment_ll_ding);
        ivDing = itemView.findViewById(R.id.comment_iv_ding);
        tvPraise = itemView.findViewById(R.id.tv_praise);
    }
}
