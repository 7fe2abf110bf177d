// Stand-in for UMeng share's Weibo callback screen (com.umeng.socialize.media.WBShareCallBackActivity),
// not served here: Weibo opens it with the share's outcome (_weibo_resp_errcode 0 ok, 1 cancelled,
// else failed); it ends the waiting Weibo share and closes.
package com.umeng.socialize.media;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class WBShareCallBackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handle(intent);
        finish();
    }

    private void handle(Intent intent) {
        if (intent != null && intent.hasExtra("_weibo_resp_errcode")) {
            int code = intent.getIntExtra("_weibo_resp_errcode", 2);
            UMShareAPI.get(this).deliver(code == 0 ? 0 : code == 1 ? -2 : -1, intent.getStringExtra("_weibo_resp_errstr"), SHARE_MEDIA.SINA);
        }
    }
}
