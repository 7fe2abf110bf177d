// Stand-in for UMeng share's UMShareAPI (com.umeng.socialize.UMShareAPI), not served here: holds the
// share that is waiting for its platform's answer and tells its listener how it ended.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Arrays;

public class UMShareAPI {
    private static UMShareAPI instance;
    private SHARE_MEDIA pendingPlatform;
    private UMShareListener pendingListener;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    void await(SHARE_MEDIA platform, UMShareListener listener) {
        pendingPlatform = platform;
        pendingListener = listener;
    }

    /** The platform app's answer to a share started by ShareAction; RESULT_OK is success, anything else a cancel. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ShareAction.REQUEST_CODE && pendingPlatform != null) {
            deliver(resultCode == Activity.RESULT_OK ? 0 : -2, null, pendingPlatform);
        }
    }

    /**
     * Ends the waiting share when it went to one of the platforms. errCode follows WeChat: 0 success,
     * -2 cancelled, anything else failed with errStr.
     */
    public void deliver(int errCode, String errStr, SHARE_MEDIA... platforms) {
        SHARE_MEDIA platform = pendingPlatform;
        UMShareListener listener = pendingListener;
        if (platform == null || !Arrays.asList(platforms).contains(platform)) {
            return;
        }
        pendingPlatform = null;
        pendingListener = null;
        if (listener == null) {
            return;
        }
        if (errCode == 0) {
            listener.onResult(platform);
        } else if (errCode == -2) {
            listener.onCancel(platform);
        } else {
            listener.onError(platform, new Throwable(errStr == null ? "分享失败" : errStr));
        }
    }
}
