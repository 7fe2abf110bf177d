/*
 * Receives WeChat payment results. On creation and on each new intent, the intent is handed to a
 * WeChat API object, which calls back into this activity. onResp logs the error code, the type and
 * openId, then closes the activity. Requests are ignored.
 */
package com.tallario.video.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tallario.video.utils.LogCat;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {


	private static final String TAG = "WXPayEntryActivity";

    private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogCat.i("WXPayEntryActivity", "onCreate");
		super.onCreate(savedInstanceState);

    	// api must be created here, because onNewIntent reuses it.
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		setIntent(intent);
        // handleIntent dispatches the new intent to this activity's onReq or onResp.
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {}

	@Override
	public void onResp(BaseResp resp) {
		LogCat.i(TAG, "onPayFinish, errCode = " + resp.errCode + " " + resp.getType()+ " " + resp.openId);

		finish();
	}
}
