package com.tallario.video.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.tallario.video.R;

/**
 * Base of the app's full-screen dialog fragments. A subclass supplies its view and, if not 0, the
 * window animation style.
 */
public abstract class BaseFragmentDialog extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            int animations = initAnimations();
            if (animations != 0) {
                window.setWindowAnimations(animations);
            }
        }
    }

    /** Builds the dialog's content view. */
    protected abstract View initView(LayoutInflater inflater);

    /** Window animation style resource, or 0 for none. */
    protected abstract int initAnimations();
}
