// Stand-in for UMeng share's WeChat callback screen (com.umeng.socialize.weixin.view.WXCallbackActivity),
// not served here: passes WeChat's intent to the served WeChat SDK, ends a waiting WeChat share with
// WeChat's answer and closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class WXCallbackActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        try {
            WXAPIFactory.createWXAPI(this, PlatformConfig.getAppId(SHARE_MEDIA.WEIXIN), false).handleIntent(intent, this);
        } catch (Exception e) {
            Log.w("WXCallbackActivity", "handleIntent", e);
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only send-message answers reach UMShareAPI here, and a WeChat login (auth) answer is
        // dropped, whereas UMeng's own callback screen also handles login answers.
        if (resp != null && resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            UMShareAPI.get(this).deliver(resp.errCode, resp.errStr, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
        }
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }
}
