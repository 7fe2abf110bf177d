package com.tallario.video.holder;

import android.view.View;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.tallario.video.R;

/**
 * Rounded banner carousel row; the fragment sets its pages (NetworkImageHolderView_Slide), page
 * margins and turning.
 */
public class ViewHolder_Banner_Slide extends ViewHolder_Base {
    public ConvenientBanner convenientBanner;

    public ViewHolder_Banner_Slide(View itemView, boolean isNormalItem) {
        super(itemView, isNormalItem);
        convenientBanner = itemView.findViewById(R.id.convenientBanner);
    }
}
