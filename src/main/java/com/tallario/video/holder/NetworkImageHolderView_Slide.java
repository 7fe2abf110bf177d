/*
 * Supplies the banner's pages. createView inflates a page once and keeps its picture and title
 * views in fields. UpdateUI then fills those views from a HomeItem, so createView must run first
 * on each holder. The picture is loaded through Glide, cropped to fill the view, then rounded.
 */
package com.tallario.video.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.tallario.video.R;
import com.tallario.video.bean.HomeItem;
import com.tallario.video.constant.ConstantsVideoParams;
import com.tallario.video.utils.DensityUtil;
import com.tallario.video.utils.GlideReques;
import com.tallario.video.utils.StringUtil;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * One page of the rounded banner: the slide's picture with rounded corners and its title over
 * the lower edge (hidden when blank).
 */
public class NetworkImageHolderView_Slide implements Holder<HomeItem> {
    private ImageView imageView;
    private TextView tvTitle;

    @Override
    public View createView(Context context) {
        // Inflated with no parent, so the root's layout_* attributes are dropped and the page is
        // returned unattached.
        View view = LayoutInflater.from(context).inflate(R.layout.holders_item_banner_page, null);
        imageView = view.findViewById(R.id.iv_icon);
        tvTitle = view.findViewById(R.id.tv_title);
        return view;
    }

    @Override
    public void UpdateUI(Context context, int position, HomeItem data) {
        // A null item returns early, leaving whatever an earlier call put in the views.
        if (data == null) {
            return;
        }
        if (StringUtil.isBlank(data.title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(data.title);
        }
        // CenterCrop runs before the rounding, so the corners are cut from the cropped picture;
        // the radius is VIDEO_CARD_CONERS dp turned into pixels, with no margin.
        Glide.with(context)
             .load(data.titleImg)
             .apply(GlideReques.cardOption15)
             .transform(new CenterCrop(),
                        new RoundedCornersTransformation(DensityUtil.dip2px(context, ConstantsVideoParams.VIDEO_CARD_CONERS), 0))
             .into(imageView);
    }
}
