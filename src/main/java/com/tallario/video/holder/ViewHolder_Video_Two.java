package com.tallario.video.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallario.video.R;

/**
 * Two video cards side by side. view1/view2 are the cards (ids rl_one/rl_two, which the shared
 * click listener recognises); each has a picture, a title and an indicator.
 */
public class ViewHolder_Video_Two extends ViewHolder_Base {
    public View view1;
    public View view2;
    public ImageView imageView1;
    public ImageView imageView2;
    public TextView textView1;
    public TextView textView2;
    public TextView tvIndicator1;
    public TextView tvIndicator2;

    public ViewHolder_Video_Two(View itemView, boolean isNormalItem) {
        super(itemView, isNormalItem);
        view1 = itemView.findViewById(R.id.rl_one);
        view2 = itemView.findViewById(R.id.rl_two);
        imageView1 = itemView.findViewById(R.id.iv_one);
        imageView2 = itemView.findViewById(R.id.iv_two);
        textView1 = itemView.findViewById(R.id.tv_one);
        textView2 = itemView.findViewById(R.id.tv_two);
        tvIndicator1 = itemView.findViewById(R.id.tv_indicator_one);
        tvIndicator2 = itemView.findViewById(R.id.tv_indicator_two);
    }
}
