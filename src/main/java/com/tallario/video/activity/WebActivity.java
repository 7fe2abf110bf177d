package com.tallario.video.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tallario.video.R;
import com.tallario.video.constant.Constants;
import com.tallario.video.utils.LogCat;
import com.tallario.video.utils.StringUtil;
import com.tallario.video.utils.ToastUtils;
import com.tallario.video.utils.UMUtils;
import com.tallario.video.utils.WebViewUtils;

public class WebActivity extends BaseActionBarActivity implements OnClickListener{
	private WebView mWebView;
	private ProgressBar bar;
	/**
	 * Request code matched in onActivityResult, where it reloads the current page.
	 */
	private static final int REQUEST_CODE_LOGIN = 323;
	private String url = null;
	private LinearLayout actionbar;
	private PopupWindow popupWindow = null;
	/**
	 * URL of the page last allowed to load in the WebView: the prefixed extra at first, then each
	 * URL shouldOverrideUrlLoading lets through; copy, share and open-in-browser all read it.
	 */
	public String currentUrl;
	/**
	 * This field and mainPagetitle are written only by the "news" JavaScript bridge, that is, by
	 * the page itself.
	 */
	public String mainpageCurrentUrl;
	public String mainPagetitle;
	private final String TAG = "WebActivity";
	/**
	 * 分享菜单是0 就是不可见
	 */
	public int menushare;
	private String type;
	private String picUrl;
	private String sharePicUrl;
	private String digtest;
	/**
	 * When the caller sets this extra, initActionbar passes -1 to setActionbarRightDrawable.
	 */
	boolean copyright = false;
	@Override
	public void onResume() {
		
		LogCat.i(TAG, "onResume");
		super.onResume();
		if (mWebView != null){
			mWebView.onResume();
		}
	}
	@Override
	protected void onCreate(Bundle arg0) {
		if (getIntent()!=null) {
			url = getIntent().getStringExtra("url");
			picUrl = getIntent().getStringExtra("picurl");
			digtest = getIntent().getStringExtra("digtest");
			type = getIntent().getStringExtra("type");
			title = getIntent().getStringExtra("tit");
			// Defaults to 1, so the share-related menu items show unless the caller passes 0.
			menushare = getIntent().getIntExtra("menushare",1);
			LogCat.i(TAG, "url = " + url);
			if (StringUtil.isBlank(url)) {
				super.onCreate(arg0);
				finish();
			}else{
				if (!url.startsWith("http://") 
						&& !url.startsWith("https://")) {
					url = "http://"+url;
				}
				copyright = getIntent().getBooleanExtra(Constants.EXTRA_KEY_COPYRIGHT, false);
				currentUrl = url;
				super.onCreate(arg0);
			}
		}else {
			super.onCreate(arg0);
			finish();
		}
	}
	
	
	@Override
	protected void initView() {
		super.initView();
		actionbar = (LinearLayout) findViewById(R.id.actionbar);
		actionbar.setVisibility(View.VISIBLE);
		bar = (ProgressBar) findViewById(R.id.bar);
		bar.setVisibility(View.GONE);
		bar.setMax(100);
		mWebView = (WebView) findViewById(R.id.weview);
		
		// A zero colour and a zero-alpha background make the WebView transparent, so the layout
		// behind it shows until the page paints.
		mWebView.setBackgroundColor(0); 
		mWebView.getBackground().setAlpha(0); 
		
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setUseWideViewPort(true);//设置webview推荐使用的窗口。使用html的"viewport"标签或者是使用wide viewport
        webSettings.setLoadWithOverviewMode(true);//是否使用overview mode加载页面,当页面宽度大于webview的宽度
        webSettings.setDefaultTextEncodingName("UTF-8");//设置编码
        webSettings.setDomStorageEnabled(true);//设置是否支持本地存储,如localStorage
        webSettings.setJavaScriptEnabled(true);//设置启用或禁用webview中执行JavaScript
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setBuiltInZoomControls(true);//支持缩放
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);//设置app缓存的最大的尺寸
        if (Build.VERSION.SDK_INT >= 21) {
          webSettings.setMixedContentMode(webSettings.getMixedContentMode());
        }
        String appCachePath = context.getDir("appcache", MODE_PRIVATE).getPath();
        String appcache = context.getApplicationContext().getCacheDir().getAbsolutePath();
        LogCat.i(TAG, "initView appCachePath="+appCachePath+" appcache="+Constants.APP_CACHE_PATH);
        webSettings.setAppCachePath(appcache);
        // 隐藏webview缩放按钮
        if (Build.VERSION.SDK_INT > 10) {
        	hideZoomController();
        }
        webSettings.setSaveFormData(true);//保存表单数据
        // Page scripts call these methods as window.news.setPage(...) and
        // window.news.setTitle(...). WebView runs them on a background thread, not the UI thread.
        mWebView.addJavascriptInterface(new Object(){
            @JavascriptInterface
            public void setPage(String url) {
            	mainpageCurrentUrl = url;
            	LogCat.i(TAG, "currentUrl="+mainpageCurrentUrl+" url="+url);
            }
            @JavascriptInterface
            public void setTitle(String title) {
            	mainPagetitle = title;
            	LogCat.i(TAG, "title="+title);
            }
         }, "news");
		
		// Only APK downloads are handled, by passing the URL to whichever app views it. Any other
		// MIME type gets no action.
		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				if ("application/vnd.android.package-archive".equals(mimetype)) {
		            Uri uri = Uri.parse(url);
		            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		            startActivity(intent);
		        }
			}
		});
		// Example: progress 40 makes the bar visible at 40 of 100; progress 100 hides it again.
		// The finishing check keeps late callbacks from touching views of a closing activity.
		mWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (isFinishing()) return;
				if (newProgress == 100) {
					bar.setVisibility(View.GONE);
				}else {
					if (bar.getVisibility()==View.GONE) {
						bar.setVisibility(View.VISIBLE);
					}
					bar.setProgress(newProgress);
				}
				
			}
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// Returning true while finishing tells WebView the alert is handled, so no dialog
				// opens over a closing window.
				if (isFinishing()) {
					return true;
				}
				LogCat.i(TAG, "onJsAlert");
				return super.onJsAlert(view, url, message, result);
			}
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// The title is stored before the finishing check. It is the title the share menu
				// item sends.
				shareTitle = title;
				super.onReceivedTitle(view, title);
				if (isFinishing()) return;
			}
		});
		mWebView.setWebViewClient(new WebViewClient(){

			@Override
			public void onFormResubmission(WebView view, Message dontResend,
					Message resend) {
				LogCat.i(TAG, "onFormResubmission dontResend="+dontResend.toString()
						+" resend="+resend.toString());
				super.onFormResubmission(view, dontResend, resend);
			}

			// The switch only logs the error kind. Every primary error, including those under
			// default, leads to the same dialog: "continue" calls proceed and loads the page
			// despite the error, and "cancel" calls cancel.
			@Override
			public void onReceivedSslError(WebView view,
					final SslErrorHandler sslErrorHandler, SslError error) {
				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(WebActivity.this);
				LogCat.i(TAG, "error toString()="+error.toString());
				error.getCertificate();
				switch (error.getPrimaryError()) {
				case SslError.SSL_DATE_INVALID: // 日期无效
					LogCat.i(TAG, "4 ssl date invalid");
					break;
				case SslError.SSL_EXPIRED: //证书已过期
					LogCat.i(TAG, "1 ssl expired");
					break;
				case SslError.SSL_IDMISMATCH: //主机名不匹配
					LogCat.i(TAG, "2 ssl id mismatch");
					break;
				case SslError.SSL_INVALID: // 证书无效
					LogCat.i(TAG, "1 ssl invalid");
					break;
				case SslError.SSL_MAX_ERROR: //发生的错误数
					LogCat.i(TAG, "6 ssl max error");
					break;
				case SslError.SSL_UNTRUSTED: //证书颁发机构不可信
					LogCat.i(TAG, "3 ssl untrusted");
					break;
				default:
					// 其他错误同样交由用户在对话框中决定
					break;
				}
				
				builder.setTitle("SSL证书错误");
				builder.setMessage("SSL错误码"+error.getPrimaryError());
				builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sslErrorHandler.proceed();
						
					}
				});
				
				
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sslErrorHandler.cancel();
					}
				});
				
				
				final AlertDialog ad = builder.create();
				ad.show();
				LogCat.i(TAG, "onReceivedSslError ");
			}
			// Example: a URL containing "platformapi/startapp" matches on every API level. One
			// that contains "platformapi" and "startapp" apart, such as "platformapi%2Fstartapp",
			// matches only above API 23.
			public boolean parseScheme(String url)
			{
			    if (url.contains("platformapi/startapp"))
			    {
			        return true;
			    }
			    else if ((android.os.Build.VERSION.SDK_INT >23) && url.contains("platformapi") && url.contains("startapp"))
			    {
			        return true;
			    }
			    else
			    {
			        return false;
			    }
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// While finishing, returning false lets WebView handle the URL itself, with no
				// outside app started.
				if (isFinishing()) return false;
				 // Chat links open the external app and close this screen. Payment links open the
				 // external app but keep this screen, so the user can come back to the page.
				 if (url.startsWith("mqq://im/chat")) {
		            	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		            	startActivity(intent);
		            	finish();
		            	return true;
		            }else if (url.startsWith("weixin://wap/pay?")) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						startActivity(intent);
						return true;
						 
					}else if(parseScheme(url)){
						// The URL is parsed as an intent: URI. Adding BROWSABLE and clearing
						// component and selector means only activities that accept browsable links
						// can receive it, not a component named inside the URL. If parsing or
						// launching throws, the stack trace is printed and the URL falls through
						// to the checks below.
						try {
							Intent intent = Intent.parseUri(url,
									Intent.URI_INTENT_SCHEME);
							intent.addCategory("android.intent.category.BROWSABLE");
							intent.setComponent(null);
							intent.setSelector(null);
							startActivity(intent);
							return true;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					LogCat.i(TAG, "shouldOverrideUrlLoading A= " + url);
					// WebViewUtils.handlerUrl gets the next chance; true means it consumed the URL
					// and WebView must not load it.
					if (WebViewUtils.handlerUrl(WebActivity.this, url)) {
						return true;
					}else {
						LogCat.i(TAG, "shouldOverrideUrlLoading C= " + url);
						if (url.indexOf("weixin://dl/business/")>=0
								&&currentUrl.equals(url)) {
							
							return true;
						}else{
							LogCat.i(TAG, "shouldOverrideUrlLoading B= " + url+" currentUrl="+currentUrl);
							currentUrl = url;
							return false;
						}
						
					}
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				LogCat.i(TAG, "onPageFinished = "+url);
			}
			
		});
		// Removes three script interfaces that older system WebViews add on their own.
		// removeJavascriptInterface exists from API 11.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			dealJavascriptLeak();
		}
		// Cookies are written before loadUrl so the first request carries them. stopLoading
		// cancels any load already in progress.
		initCookie();
		mWebView.stopLoading();
		mWebView.loadUrl(url);
		
		initActionbar();
		
	}

	@TargetApi(11)
private void dealJavascriptLeak() {
	mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
	mWebView.removeJavascriptInterface("accessibility");
	mWebView.removeJavascriptInterface("accessibilityTraversal"); 
}

	private void initActionbar() {
		setActionbarLeftDrawable(R.drawable.nv50_back, "");
		if (copyright) {
			setActionbarRightDrawable(-1);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (mWebView != null){
			mWebView.onPause();
		}
	}
	private void  startEmailActivity(String url){
		// Starts a SENDTO intent for the given URI. An exception such as having no handling app is
		// swallowed, so the call does nothing in that case.
		try {
			
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_SENDTO, uri);
			startActivity(it);
		} catch (Exception e) {
		}
	}
	/**
	 * 调起系统拨号界面
	 */
	private void  startTelActivity(String url){
		// ACTION_DIAL only opens the dialer with the number filled in and places no call. Launch
		// failures are swallowed.
		try {
			Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
			startActivity(it);
		} catch (Exception e) {
		}
	}

	private void initCookie()
	{
		// Clears every stored cookie and then writes fresh ones. Device and version cookies go to
		// one host, and an app-flag cookie goes to another over both http and https. The token and
		// is_logined cookies are written only while logged in, so after logout they are gone. The
		// cookies are then persisted: sync below API 21, flush from 21 on. Called before the first
		// load, on back navigation and on refresh.
		LogCat.i(TAG,"initCookie Begin");
		CookieSyncManager.createInstance(getNanduApplication()).startSync();
        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
	        //删除cookie
	        cm.removeAllCookie();
	        cm.setCookie("http://www.partner-forum.example/", "device=android;domain=.partner-forum.example;path=/");
	        cm.setCookie("http://www.partner-forum.example/", "version=4.0.0;domain=.partner-forum.example;path=/");
	        if (getNanduApplication().isLogined()) {
	        	String cookie = "mmp_token="+getNanduApplication().getUserToken()+";domain=.media-portal.example;path=/;secure";
	        	cm.setCookie("https://app.media-portal.example/",cookie);
	        	cm.setCookie("https://app.media-portal.example/","is_logined=1;domain=.media-portal.example;path=/");
	        	cm.setCookie("http://app.media-portal.example/",cookie);
	        	cm.setCookie("http://app.media-portal.example/","is_logined=1;domain=.media-portal.example;path=/");
			}
	        cm.setCookie("https://app.media-portal.example/","isndapp=1;domain=.media-portal.example;path=/");
	        cm.setCookie("http://app.media-portal.example/","isndapp=1;domain=.media-portal.example;path=/");
	        
	        LogCat.i(TAG,"initCookie End");
	        if (Build.VERSION.SDK_INT < 21) {
		        CookieSyncManager.getInstance().sync();
			}else {
				CookieManager.getInstance().flush();
			}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_web;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent arg2) {
		LogCat.i(TAG, "arg0="+requestCode+" arg1="+resultCode);
		// Reloads for this request code whatever the result code is.
		if (requestCode == REQUEST_CODE_LOGIN) {
			LogCat.i(TAG, "cookiie init");
			mWebView.stopLoading();
			mWebView.reload();
		}
	}
	@Override
	protected void onDestroy() {
		// Turns off zoom controls, hides the view, removes its children, stops loading and then
		// destroys it. The catch lets super.onDestroy run even if teardown throws.
		try {
			LogCat.i(TAG, "onDestroy");
			if (mWebView!=null) {
				mWebView.getSettings().setBuiltInZoomControls(false);
				mWebView.setVisibility(View.GONE);
				mWebView.removeAllViews();
				mWebView.stopLoading(); 
				mWebView.destroy();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	@TargetApi(11)
	private void hideZoomController(){
		try {
			mWebView.getSettings().setDisplayZoomControls(false);
		} catch (Exception e) {
		}
    }
	@Override
	protected void onActionbarRightClick(View v) {
		super.onActionbarRightClick(v);
	}
	private void handlerGoback() {
		// Cookies are rewritten before going back, so the earlier page loads with the current
		// login state. With no history left, the activity finishes.
		if (mWebView.canGoBack()) {
			initCookie();
			mWebView.stopLoading();
			mWebView.goBack();
		}else {
			finish();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		mWebView.copyBackForwardList();
		// The back key is always consumed here and never reaches super. The activity closes only
		// through finish in handlerGoback.
		if (keyCode==KeyEvent.KEYCODE_BACK){
			handlerGoback();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onActionbarLeftClick(View v) {
		handlerGoback();
	}
	private String shareTitle = null ;
	private String title = null ;
	private void initPopupWindow(View v) {
		// Builds a new popup each time it is called. Every item runs its action and then dismisses
		// the popup if it is showing.
		View layout = LayoutInflater.from(this).inflate(R.layout.popup_open_with_web, null);
		TextView textview_open_web =(TextView) layout.findViewById(R.id.tv_popup_open_with_web);
		textview_open_web.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openWithSystemWeb();
				if (popupWindow!=null&&popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
		TextView textview_refresh =(TextView) layout.findViewById(R.id.tv_popup_refresh);
		textview_refresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				refresh();
				if (popupWindow!=null&&popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
		TextView textview_copy_link =(TextView) layout.findViewById(R.id.tv_popup_copylink);
		textview_copy_link.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openCpLink(currentUrl);
				if (popupWindow!=null&&popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
		TextView textview_share =(TextView) layout.findViewById(R.id.tv_popup_share);
		TextView textview_font = (TextView) layout.findViewById(R.id.tv_popup_font);
		TextView textview_report =(TextView) layout.findViewById(R.id.tv_popup_open_with_report);
		textview_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				share(shareTitle,null, null, currentUrl, null,type);
				if (popupWindow!=null&&popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
		View divider1 = (View) layout.findViewById(R.id.v_popup_share);
		View divider2 = (View) layout.findViewById(R.id.v_popup_copylink);
		View divider3 = (View) layout.findViewById(R.id.v_popup_report);
		View divider5 = (View) layout.findViewById(R.id.v_popup_font);
		// A menushare of 0 hides share, copy link, font and report, with their dividers.
		// Open-in-browser and refresh always stay.
		if (menushare == 0) {
			divider1.setVisibility(View.GONE);
			divider2.setVisibility(View.GONE);
			textview_share.setVisibility(View.GONE);
			textview_copy_link.setVisibility(View.GONE);
			divider3.setVisibility(View.GONE);
			divider5.setVisibility(View.GONE);
			textview_font.setVisibility(View.GONE);
			textview_report.setVisibility(View.GONE);
		}else {
			divider1.setVisibility(View.VISIBLE);
			divider2.setVisibility(View.VISIBLE);
			textview_share.setVisibility(View.VISIBLE);
			textview_copy_link.setVisibility(View.VISIBLE);
			divider3.setVisibility(View.VISIBLE);
			divider5.setVisibility(View.VISIBLE);
			textview_font.setVisibility(View.VISIBLE);
			textview_report.setVisibility(View.VISIBLE);
		}
		// A focusable popup with a background drawable and outside touch enabled closes when the
		// user touches outside it.
		popupWindow = new PopupWindow(layout, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(v, 0, 0);
	}
	protected void share(String title,String summary,String picpath,String url,String sharePicPath, String shareType) {
		// Resets the picture first, so a failed or earlier call leaves no stale value. A null
		// title or URL shows the network-failure toast and stops. Picture order is: sharePicPath,
		// then a picpath of at least 10 characters, then a fixed logo. Example: picpath "a.png" (5
		// characters) falls back to the logo. The menu passes null for both pictures, so its
		// shares always use the logo.
		sharePicUrl = null;
		if (title == null  || url == null) {
			ToastUtils.showMsg(this, getString(R.string.nv_network_connect_fail));
			return;
		}
		try {
			if (summary == null || summary.length() < 1) {
				summary = getString(R.string.nv_default_share_summary);
			}
			if (sharePicPath != null) {
				sharePicUrl = sharePicPath;
			}else {
				if (picpath != null && picpath.length() >= 10) {
					sharePicUrl = picpath;
				}else {
					sharePicUrl = "https://img.media-portal.example/static/logo_01.png";
				}
			}
			UMUtils utils = new UMUtils(this);
			utils.setNormalInfo(summary, title, url, null);
			utils.share(actionbar, sharePicUrl,null,null, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	public void openCpLink(String url){
		LogCat.i("NewsPagerActivity", "openCpLink url = "+url);
		// Blank input or a finishing activity copies nothing. Otherwise the prefixed URL goes to
		// the clipboard and a toast confirms it.
		if (isFinishing() || StringUtil.isBlank(url)) {
			return;
		}
		if (url != null
				&& !url.startsWith("http://") 
				&&!url.startsWith("https://")
				) {
			url = "http://"+url;
		}
		ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		cmb.setPrimaryClip(ClipData.newPlainText("text", url));
		ToastUtils.showMsg(this,getString(R.string.activity_already_copy));
	}
	private void refresh() {
		// Rewrites cookies and then reloads, so the page sees the current login state.
		if (isFinishing() || mWebView == null) {
			return;
		}
		initCookie();
		mWebView.stopLoading();
		mWebView.reload();
	}
	/**
	 * 使用系统浏览器打开当前页面
	 */
	private void openWithSystemWeb() {
		LogCat.i(TAG, "start url = "+currentUrl);
		if (isFinishing() || mWebView == null|| StringUtil.isBlank(currentUrl)) {
			return;
		}
		Intent in = new Intent();
		// The prefix is written back into currentUrl, so later copy and share actions see the
		// prefixed form.
		if (!currentUrl.startsWith("http://") 
				&& !currentUrl.startsWith("https://")) {
			currentUrl = "http://"+currentUrl;
		}
		in.setAction(Intent.ACTION_VIEW);
		// If no app can view the URI, startActivity throws ActivityNotFoundException. The catch
		// prints it and the screen stays open.
		try {
			in.setData(Uri.parse(currentUrl));
			startActivity(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View view) {
		view.getId();
	}

	private void share2System(String summary,Uri uri){
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		if (uri!=null) {
			sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
			sendIntent.setType("image/*");
			sendIntent.putExtra("sms_body", summary);
		}else {
			sendIntent.setType("text/plain");
		}
		
		sendIntent.putExtra(Intent.EXTRA_TEXT,summary);
		startActivity(sendIntent);
	}
}
