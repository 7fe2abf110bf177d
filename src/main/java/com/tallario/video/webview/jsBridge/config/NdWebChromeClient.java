/*
 * Chrome-side callbacks for the Tencent X5 WebView hosted by NdWebviewActivity. Once load progress
 * reaches 100, it tells the activity the page has finished. When a page asks for a file, it stores
 * the page's callback in a field of the activity: mUploadMessage for the openFileChooser forms and
 * uploadMessage for onShowFileChooser. It then starts an ACTION_GET_CONTENT chooser with
 * FILECHOOSER_RESULTCODE as the request code.
 */
package com.tallario.video.webview.jsBridge.config;

import android.content.Intent;
import android.net.Uri;

import com.tallario.video.utils.LogCat;
import com.tallario.video.webview.jsBridge.activity.NdWebviewActivity;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class NdWebChromeClient extends WebChromeClient {
	public NdWebviewActivity mActivity;
	/**
	 * Request code for every chooser started here. It is 0 unless the three-argument constructor
	 * sets it.
	 */
	private int FILECHOOSER_RESULTCODE = 0;
	private int REQUEST_SELECT_FILE = 0;

	private String TAG = "NdWebChromeClient";

	public NdWebChromeClient(NdWebviewActivity aty) {
		this.mActivity = aty;
	}

	public NdWebChromeClient(NdWebviewActivity aty,int filechooserResultCode,int requsetCode) {
		this.mActivity = aty;
		this.FILECHOOSER_RESULTCODE = filechooserResultCode;
		this.REQUEST_SELECT_FILE = requsetCode;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		// onPageFinish runs on every progress callback at or above 100, not just once per page.
		if (newProgress >= 100) {
			LogCat.i(TAG, "====webview===onProgressChanged=" + newProgress);
			// mActivity is already typed NdWebviewActivity, so this check only filters out a null
			// activity.
			if(mActivity instanceof NdWebviewActivity){
				mActivity.onPageFinish();
			}
		}
	}

	@Override
	public void onReceivedTitle(WebView webView, String title) {
		LogCat.i(TAG, "====webview===onReceivedTitle=" + title);
		super.onReceivedTitle(webView, title);
	}

	/**
	 * Form with no accept type: it always asks for images.
	 */
	public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		LogCat.i("NewsFragment", "openFileChooser1");
		mActivity.mUploadMessage = uploadMsg;
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		mActivity.startActivityForResult( Intent.createChooser( i, "文件选择" ), FILECHOOSER_RESULTCODE );
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		return super.onJsAlert(view, url, message, result);
	}

	/**
	 * This form ignores acceptType and offers files of any type.
	 */
	public void openFileChooser(com.tencent.smtt.sdk.ValueCallback uploadMsg, String acceptType) {
		LogCat.i("NewsFragment", "openFileChooser3");
		mActivity.mUploadMessage = uploadMsg;
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("*/*");
		mActivity.startActivityForResult( Intent.createChooser( i, "文件选择" ), FILECHOOSER_RESULTCODE );
	}

	@Override
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		LogCat.i("NewsFragment", "openFileChooser4");
		mActivity.mUploadMessage = uploadMsg;
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		if ("image/*".equals(acceptType)) {
			i.setType("image/*");
		} else if ("video/*".equals(acceptType) || "video/webank".equals(acceptType)) {
			i.setType("video/*");
		}
		mActivity.startActivityForResult(Intent.createChooser(i, "文件选择"), FILECHOOSER_RESULTCODE);
	}

	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
		// Array-result callback, kept apart from the single-Uri mUploadMessage used by
		// openFileChooser.
		mActivity.uploadMessage = filePathCallback;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		String[] mAcceptTypes = fileChooserParams.getAcceptTypes();
		String acceptType = mAcceptTypes[0];
		LogCat.i("NewsFragment", "onShowFileChooser----> acceptType：" + acceptType);
		if (acceptType.equals("video/*") || acceptType.equals("video/webank")) {
			intent.setType("video/*");
		} else if (acceptType.equals("image/*")) {
			intent.setType("image/*");
		} else {
			LogCat.i("NewsFragment", "onShowFileChooser unKnow");
			// Anything not matched above, such as "" or ".pdf", falls back to all file types.
			intent.setType("*/*");
		}
		Intent chooserIntent = Intent.createChooser(intent, "文件选择");

		mActivity.startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
		// Returning true tells the WebView that the app handles the file choice through the stored
		// callback.
		return true;
	}
}
