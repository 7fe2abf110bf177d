/*
 * Decides how the X5 WebView handles navigation. http and https links load inside the WebView
 * after reSetConfigNameSpace is called on the NdWebviewActivity. tel: and mailto: links go to
 * WebViewUtils to start an outside activity. Any other scheme is dropped while both intercept
 * flags are true. onPageFinished asks the activity to update its bottom layout.
 */
package com.tallario.video.webview.jsBridge.config;

import com.tallario.video.activity.BaseActionBarActivity;
import com.tallario.video.utils.LogCat;
import com.tallario.video.utils.WebViewUtils;
import com.tallario.video.webview.jsBridge.activity.NdWebviewActivity;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class NdWebviewClient extends WebViewClient {
	public BaseActionBarActivity mActivity;

	private String TAG = "NdWebviewClient";
	public NdWebviewClient(BaseActionBarActivity context) {
		this.mActivity = context;
	}

	// 是否注册拦截 shouldOverrideUrlLoading 行为
	private boolean mShouldOverrideUrlIntercept = true;
	// 是否注册拦截 UnkownUrl
	private boolean mIsInterceptUnkownUrl = true;

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		LogCat.i(TAG, "=========================shouldOverrideUrlLoading = " + url);
		// Returning false lets the WebView load the page itself. A null url throws here, before
		// handleCommonLink's null check is ever reached.
		if(url.startsWith("http://") || url.startsWith("https://")) {
			if(mActivity instanceof NdWebviewActivity){
				((NdWebviewActivity) mActivity).reSetConfigNameSpace();
			}
			return false;
		}else {
			if (!mShouldOverrideUrlIntercept) {
				return super.shouldOverrideUrlLoading(view, url);
			}

			if (handleCommonLink(url)) {
				return true;
			}

			if (mIsInterceptUnkownUrl) {
				LogCat.i(TAG, "=======intercept UnkownUrl :" + url);
				return true;
			} else {
				return super.shouldOverrideUrlLoading(view, url);
			}
		}
	}

	@Override
	public void onPageFinished(WebView webview, String url) {
		if (mActivity instanceof NdWebviewActivity) {
			((NdWebviewActivity) mActivity).updateBottomLayout();
		}
	}

	/**
	 * Returns true only when it has started an outside activity, which is what lets
	 * shouldOverrideUrlLoading stop there. A null url gives false.
	 */
	private boolean handleCommonLink(String url) {
		if (url == null) {
			return false;
		}
		if (url.startsWith("tel:")) {
			WebViewUtils.startTelActivity(mActivity, url);
			return true;
		}

		if (url.startsWith("mailto:")) {
			WebViewUtils.startEmailActivity(mActivity, url);
			return true;
		}

		return false;
	}
}
