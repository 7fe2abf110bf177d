package com.tallario.video.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tallario.video.R;

/**
 * Dialog offering a new app version: title with the version, the release notes and two buttons.
 * The confirm button has id show_version_btn_confirm; both buttons go to the listener set with
 * setSubViewOnClickListener. A forced update (mustUpdate 1) has no "later" button and cannot be
 * cancelled with back or a tap outside.
 */
public class NewVersionDialog extends Dialog {
    private final int mustUpdate;
    private TextView tvTitle;
    private TextView tvMessage;
    private View btnConfirm;
    private View btnCancel;

    public NewVersionDialog(Context context, int themeResId, int mustUpdate) {
        super(context, themeResId);
        this.mustUpdate = mustUpdate;
        setContentView(R.layout.holders_dialog_new_version);
        tvTitle = findViewById(R.id.show_version_tv_title);
        tvMessage = findViewById(R.id.show_version_tv_message);
        btnConfirm = findViewById(R.id.show_version_btn_confirm);
        btnCancel = findViewById(R.id.show_version_btn_cancel);
        if (mustUpdate == 1) {
            btnCancel.setVisibility(View.GONE);
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }
    }

    /**
     * A null title shows the default "new version" title; the version follows it.
     */
    public void setData(String title, String version, String message) {
        String head = title == null ? getContext().getString(R.string.holders_new_version_title) : title;
        tvTitle.setText(version == null ? head : head + " " + version);
        tvMessage.setText(message == null ? "" : message);
    }

    public void setSubViewOnClickListener(View.OnClickListener listener) {
        btnConfirm.setOnClickListener(listener);
        btnCancel.setOnClickListener(listener);
    }
}
