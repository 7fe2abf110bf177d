package com.tallario.video.interFace;

import android.view.View;

/**
 * Item click carrying the bound data object.
 */
public interface OnDataItemClickListener {
    void onItemClick(View view, int position, Object data);
}
