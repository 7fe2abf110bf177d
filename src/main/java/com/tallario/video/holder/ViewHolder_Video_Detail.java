package com.tallario.video.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tallario.video.R;
import com.tallario.video.activity.VideoPlayActivity;
import com.tencent.liteav.demo.play.SuperPlayerView;

/**
 * One page of the player pager (item_video_detail_new): the player over a blurred background,
 * like / comment / share on the right, the progress bar and the reply bar at the bottom. The
 * activity binds them and handles their clicks.
 */
public class ViewHolder_Video_Detail extends ViewHolder_Base {
    public SuperPlayerView videoPlayerStandard;
    public ImageView ivBackground;
    public View llRightLayout;
    public View btPraise;
    public View btComment;
    public View btShare;
    public TextView tvComment;
    public TextView tvShare;
    public View llProgress;
    public SeekBar seekBar;
    public View llButton;

    public ViewHolder_Video_Detail(VideoPlayActivity activity, View itemView, boolean isNormalItem) {
        super(itemView, isNormalItem);
        videoPlayerStandard = itemView.findViewById(R.id.nd_video);
        ivBackground = itemView.findViewById(R.id.detail_iv_background);
        llRightLayout = itemView.findViewById(R.id.detail_ll_right);
        btPraise = itemView.findViewById(R.id.ll_like);
        btComment = itemView.findViewById(R.id.ll_comment);
        btShare = itemView.findViewById(R.id.ll_share);
        tvComment = itemView.findViewById(R.id.tv_commend_num);
        tvShare = itemView.findViewById(R.id.tv_share_num);
        llProgress = itemView.findViewById(R.id.detail_ll_progress);
        seekBar = itemView.findViewById(R.id.detail_seekbar);
        llButton = itemView.findViewById(R.id.ll_activity_news_pager_reply);
    }
}
