/*
 * Reports how a UMeng share ended. Start is only logged, while result, error and cancel are logged
 * and then shown as a short toast through show.
 */
package com.tallario.video.interFace;

import android.app.Activity;
import android.widget.Toast;

import com.tallario.video.R;
import com.tallario.video.utils.LogCat;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.ref.WeakReference;

/**
 * Share result listener for UMeng's ShareAction: tells the user how the share ended. Holds the
 * activity weakly, so a pending share does not keep a closed screen.
 */
public class CustomShareListener implements UMShareListener {
    private static final String TAG = "CustomShareListener";
    private WeakReference<Activity> mActivity;

    public CustomShareListener(Activity activity) {
        mActivity = new WeakReference<>(activity);
    }

    @Override
    public void onStart(SHARE_MEDIA platform) {
        LogCat.i(TAG, "onStart:" + platform);
    }

    @Override
    public void onResult(SHARE_MEDIA platform) {
        LogCat.i(TAG, "onResult:" + platform);
        show(R.string.utils_share_success);
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
        // The throwable may be null; the log then gets only the platform.
        LogCat.i(TAG, "onError:" + platform + " " + (t == null ? "" : t.getMessage()));
        show(R.string.utils_share_fail);
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
        LogCat.i(TAG, "onCancel:" + platform);
        show(R.string.utils_share_cancel);
    }

    /**
     * All three outcomes pass a string resource id here.
     */
    private void show(int resId) {
        Activity activity = mActivity.get();
        // No toast once the activity is collected or finishing, so a share that ends after the
        // screen closes only reaches the log.
        if (activity != null && !activity.isFinishing()) {
            Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
        }
    }
}
