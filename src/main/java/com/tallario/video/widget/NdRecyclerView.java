package com.tallario.video.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView of the vertical video player pages; the activity sets it up with the stock calls.
 */
public class NdRecyclerView extends RecyclerView {

    public NdRecyclerView(Context context) {
        super(context);
    }

    public NdRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NdRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
