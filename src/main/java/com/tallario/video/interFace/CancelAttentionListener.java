package com.tallario.video.interFace;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Buttons of the "cancel follow" popup (DialogUtils.cancelAttention).
 */
public interface CancelAttentionListener {
    void setCancelListener(View view, PopupWindow pop);

    void setCancelAttentionListener(View view, PopupWindow pop);
}
