/*
 * A dialog fragment with cancel, save, share and identify buttons over a background area. Each
 * button reports a fixed index to the listener from the constructor (0 cancel, 1 save, 2 share, 3
 * identify) and then dismisses; tapping the background only dismisses. The identify row is made
 * visible by showIdentifyItem once the view exists.
 */
package com.tallario.video.webview;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.tallario.video.R;
import com.tallario.video.dialog.BaseFragmentDialog;
import com.tallario.video.utils.LogCat;

@SuppressLint("ValidFragment")
public class ListFragmentDialog extends BaseFragmentDialog implements View.OnClickListener {

    private OnItemClickListener onItemClickListener;
    private String TAG = ListFragmentDialog.class.getSimpleName();
    private Button btn_cancle;
    private Button btn_save;
    private Button btn_share;
    private Button btn_identify;
    private View ll_identify;
    private RelativeLayout rl_bg;

    /**
     * The listener may be null; clicks then only dismiss the dialog.
     */
    public ListFragmentDialog(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Before initView has run, ll_identify is null and the call has no effect, so callers must
     * wait until the view is created.
     */
    public void showIdentifyItem() {
        if(ll_identify!=null){
            LogCat.i(TAG, "========showIdentifyItem=======");
            ll_identify.setVisibility(View.VISIBLE);
        }

    }

    /**
     * All five views must exist in dialog_list, since each is given this class as its click
     * listener right after lookup.
     */
    @Override
    protected View initView(LayoutInflater factory) {
        View view = factory.inflate(R.layout.dialog_list, null);
        btn_cancle = (Button) view.findViewById(R.id.btn_cancle);
        btn_share = (Button) view.findViewById(R.id.btn_share);
        btn_identify = (Button)view.findViewById(R.id.btn_identify);
        ll_identify = view.findViewById(R.id.ll_identify);
        btn_save = (Button) view.findViewById(R.id.btn_save);
        rl_bg = (RelativeLayout) view.findViewById(R.id.rl_bg);
        btn_cancle.setOnClickListener(this);
        rl_bg.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        btn_share.setOnClickListener(this);
        btn_identify.setOnClickListener(this);
        return view;
    }

    /**
     * The listener is called before dismiss, so its work starts while the dialog is still
     * attached.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancle:
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(0);
                }
                dismiss();
                break;
            case R.id.rl_bg:
                dismiss();
                break;
            case R.id.btn_save:
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(1);
                }
                dismiss();
                break;
            case R.id.btn_share:
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(2);
                }
                dismiss();
                break;
            case R.id.btn_identify:
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(3);
                }
                dismiss();
                break;
        }
    }

    @Override
    protected int initAnimations() {
        return 0;
    }

    /**
     * pos is one of the fixed indices sent by onClick: 0 cancel, 1 save, 2 share, 3 identify.
     */
    public interface OnItemClickListener {
        void onClick(int pos);
    }
}
