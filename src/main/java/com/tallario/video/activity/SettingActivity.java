/*
 * Settings screen for a signed-in user: one click dispatcher sends each row to its action, and the
 * screen shows the cache size, toggles article push, checks for and installs app updates, and
 * binds or unbinds WeChat. Network work runs in OkHttp callbacks, AsyncTasks or plain threads.
 * Results come back to the UI through runOnUiThread or the shared handler. One receiver is
 * registered lazily by initBroadcastReceiver and unregistered in onDestroy; it serves both the
 * download-complete broadcast and the WeChat authorization-code broadcast. The download id,
 * download file name and WeChat bind state are kept in shared preferences, so the receiver and
 * later visits can read them back.
 */
package com.tallario.video.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.igexin.sdk.PushManager;
import com.tallario.video.R;
import com.tallario.video.bean.OtherLoginInfoBean;
import com.tallario.video.bean.RespBean;
import com.tallario.video.bean.VersionBean;
import com.tallario.video.bean.WeiXinInfoBean;
import com.tallario.video.constant.Constants;
import com.tallario.video.event.MainEvent;
import com.tallario.video.interFace.CancelAttentionListener;
import com.tallario.video.utils.AppUtils;
import com.tallario.video.utils.DeviceUtils;
import com.tallario.video.utils.DialogUtils;
import com.tallario.video.utils.DownloadInfo;
import com.tallario.video.utils.DownloadUtil;
import com.tallario.video.utils.GlideCacheUtil;
import com.tallario.video.utils.HttpUrlConnectionUtils;
import com.tallario.video.utils.IOUtil;
import com.tallario.video.utils.LogCat;
import com.tallario.video.utils.NanduClient;
import com.tallario.video.utils.RequestFilterClass;
import com.tallario.video.utils.SharedPreferencesUtils;
import com.tallario.video.utils.StringUtil;
import com.tallario.video.utils.ToastUtils;
import com.tallario.video.widget.NewVersionDialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class SettingActivity extends BaseActionBarActivity implements View.OnClickListener {

	private final String TAG = "SettingActivity";
	/**
	 * Request codes for startActivityForResult; onActivityResult only acts on them when the child
	 * screen returns RESULT_RESET_PASS_SUCCESS.
	 */
	private static final int REQUEST_RESET_MOBILE = 1;
	private static final int REQUEST_RESET_PASS = 2;

	public static final int RESULT_RESET_PASS_SUCCESS = 6;
	/**
	 * Used both as a runtime-permission request code and as the activity request code for the
	 * unknown-sources settings screen, so both return paths lead to installing the same file.
	 */
	public static final int REQUEST_INSTALL_PACKAGE = 10005;
	/**
	 * Set only by initDownManager; the receiver fetches it again when this instance never enqueued
	 * a download.
	 */
	private DownloadManager manager;
	/**
	 * Despite its name, this receiver also handles download completion, not only the WeChat login
	 * code.
	 */
	private SettingBroadcastReceiver loginBroadcastReceiver;
	private TextView mTv_phoneNumber;
	private TextView mTv_weChat;
	private TextView mTvchekc_version;

	private LinearLayout rlAutoWifi;
	private LinearLayout rlClearCache;
	private LinearLayout rlScore;
	private LinearLayout rlRecommand;
	private LinearLayout rlAbout;
	private TextView cacheSizeTextView;
	private LinearLayout rlCheck;
	private LinearLayout rlQrcode;
	private ImageView iv_switch_push;
	private LinearLayout rlCopyRight;
	/**
	 * Kept after a version check so the update download can restart from
	 * onRequestPermissionsResult once storage permission is granted.
	 */
	private VersionBean mVersionBean;
	/**
	 * Written by the background thread in setSize and read by ClearCacheThread; while it is zero
	 * the clear skips the history and image caches and reports "nothing cached".
	 */
	private long cacheSize;
	private static final String WEIXIN = "weixin";
	private IWXAPI api;
	/**
	 * Guards against overlapping version requests; the network callbacks reset it.
	 */
	boolean isChecking = false;
	/**
	 * Same guard for the unbind request, reset in both callbacks.
	 */
	private boolean isSending = false;
	/**
	 * File name and content Uri of the finished download, kept so the install can resume after the
	 * install permission or the settings screen returns.
	 */
	private String mFileName;
	private Uri mUri;

	private LinearLayout rlCommentsFeedback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Only delegates; view lookup and listener wiring happen in initView.
		super.onCreate(savedInstanceState);

	}

	@Override
	public void initView() {
		super.initView();
		setActionbarTitle(R.string.string_nd_setting);
		setActionbarRightDrawable(-1);
		mTv_phoneNumber = (TextView) findViewById(R.id.tv_phoneNumber);
		mTv_weChat = (TextView) findViewById(R.id.tv_wename);
		mTvchekc_version = (TextView) findViewById(R.id.tv_activity_setting_chekc_version);
		rlAutoWifi = (LinearLayout) findViewById(R.id.rl_activity_setting_auto_wifi);
		rlClearCache = (LinearLayout) findViewById(R.id.rl_activity_setting_clear);
		rlScore = (LinearLayout) findViewById(R.id.rl_activity_setting_score);
		rlRecommand = (LinearLayout) findViewById(R.id.rl_activity_setting_recommand);
		rlAbout = (LinearLayout) findViewById(R.id.rl_activity_setting_about);
		iv_switch_push = (ImageView) findViewById(R.id.switch_activity_setting_push);
		rlCheck = (LinearLayout) findViewById(R.id.rl_activity_setting_chekc_version);
		rlQrcode = (LinearLayout) findViewById(R.id.rl_activity_setting_qrcode);
		rlCopyRight = (LinearLayout) findViewById(R.id.rl_activity_setting_copyright);
		// The marker is appended only when the server base URL contains "test"; with the literal
		// here, the label shows just the version name.
		mTvchekc_version.setText(Constants.versionName + ("https://vapi.video.example/".contains("test") ? "(测试)" : ""));
		// The switch starts from the push state stored in the application object.
		flag_push_switch = getNanduApplication().getArticlePushStatus();
		setSwitchPushStatus(flag_push_switch);
		iv_switch_push.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flip first, then redraw, store and apply, so the icon, the stored flag and the
				// push SDK all agree.
				flag_push_switch = !flag_push_switch;
				setSwitchPushStatus(flag_push_switch);
				getNanduApplication().setArticlePushStatus(flag_push_switch);
				pushService(flag_push_switch);
			}
		});
		cacheSizeTextView = (TextView) findViewById(R.id.tv_acitivity_setting_clear_cache);
		// Returns at once; the size label is filled in later from a background thread.
		displayCacheSize();
		findViewById(R.id.rl_activity_setting_edit).setOnClickListener(this);
		findViewById(R.id.rl_activity_setting_chgpassword).setOnClickListener(this);
		findViewById(R.id.btn_logout).setOnClickListener(this);
		findViewById(R.id.rl_activity_setting_mobbind).setOnClickListener(this);
		findViewById(R.id.rl_activity_setting_wxbind).setOnClickListener(this);
		findViewById(R.id.rl_activity_setting_certification).setOnClickListener(this);
		rlAutoWifi.setOnClickListener(this);
		rlClearCache.setOnClickListener(this);
		rlScore.setOnClickListener(this);
		rlRecommand.setOnClickListener(this);
		rlAbout.setOnClickListener(this);
		rlCheck.setOnClickListener(this);
		rlQrcode.setOnClickListener(this);
		rlCopyRight.setOnClickListener(this);
		findViewById(R.id.rl_activity_setting_userright).setOnClickListener(this);
		findViewById(R.id.rl_activity_setting_feedback).setOnClickListener(this);
		findViewById(R.id.rl_activity_setting_privacy).setOnClickListener(this);
		// Both labels come from stored values, so they are refreshed again in onActivityResult
		// after the mobile screen reports success.
		setPhoneNumberText();
		setWxName();
	}

	// 是否接受新闻资讯推送
	private boolean flag_push_switch;

	private void setSwitchPushStatus(boolean flag) {
		if (flag)
			iv_switch_push.setImageResource(R.drawable.nv_switch_on);
		else
			iv_switch_push.setImageResource(R.drawable.nv_switch);
	}

	/**
	 * Turns the push SDK on or off for this context and records the choice in the application
	 * object, then logs it together with the device's ANDROID_ID.
	 */
	private void pushService(boolean flag) {
		if (flag) { // 要接受资讯
			PushManager.getInstance().turnOnPush(this);
			((NanDuApplication) getApplication()).setArticlePushStatus(true);
		} else { // 不接受
			PushManager.getInstance().turnOffPush(this);
			((NanDuApplication) getApplication()).setArticlePushStatus(false);
		}
		LogCat.i(TAG, "acceptArticlePush = " + flag + ":"
				+ Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	private void displayCacheSize() {
		setSize();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_setting;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_logout:
			logout();
			break;
		case R.id.rl_activity_setting_auto_wifi:
			// 自动播放
			startAutoPlayVideoActivity();
			break;
		case R.id.rl_activity_setting_clear:
			// 清除缓存
			clearCache();
			break;
		case R.id.rl_activity_setting_score:
			// 给个好评
			score();
			break;
		case R.id.rl_activity_setting_about:
			// 关于南都视频
			about();
			break;
		case R.id.rl_activity_setting_chekc_version:
			// 检查版本更新
			checkVersion();
			break;
		case R.id.rl_activity_setting_qrcode:
			// 二维码
			qrcode();
			break;
		case R.id.rl_activity_setting_chgpassword:
			// 修改密码
			startForgotPasswordActivity();
			break;
		case R.id.btn_user_del:
			// 注销账号
			delUser();
			break;
		case R.id.rl_activity_setting_edit:
			// 编辑资料
			startUserInfoActivity();
			break;
		case R.id.rl_activity_setting_mobbind:
			// 绑定手机号,更新绑定手机
			chgMobile();
			break;
		case R.id.rl_activity_setting_wxbind:
			// 微信绑定
			int isWechatBind = SharedPreferencesUtils.getInt(this, "sp_key_is_wechat_bind", 0);
			LogCat.i(TAG, "isWechatBind = " + isWechatBind);
			if (isWechatBind == 0) {
				// The receiver must be registered before the auth request is sent, or the
				// authorization code broadcast that comes back would be missed.
				api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
				initBroadcastReceiver();
				onOauthWithWeiXin();
			} else {
				// Confirmation popup: cancel only dismisses it, while confirm sends the unbind
				// request and then dismisses.
				DialogUtils.cancelAttention(getWindow().getDecorView(), this,
						getString(R.string.activity_wxchat_unbind), new CancelAttentionListener() {

							@Override
							public void setCancelListener(View view, PopupWindow mPopWindow) {
								mPopWindow.dismiss();
							}

							@Override
							public void setCancelAttentionListener(View view, PopupWindow mPopWindow) {
								wxUnBind();
								mPopWindow.dismiss();
							}
						}, null, getString(R.string.activity_wxchat_unbind_attention));
			}
			break;
		case R.id.rl_activity_setting_certification:
			// 实名认证
			if (!StringUtil.isBlank(Constants.realNameUrl)) {
				AppUtils.startWebActivity(this, null, Constants.realNameUrl, null, null, false);
			}
			break;
		case R.id.rl_activity_setting_copyright:
			AppUtils.startWebActivity(this, null, MainActivity.initBean.copyright, null, getString(R.string.activity_setting_copyright), false);
			break;
		case R.id.rl_activity_setting_userright:
			AppUtils.startWebActivity(this, null, MainActivity.initBean.userProtocol, null, getString(R.string.activity_setting_userprotocol), false);
			break;
		case R.id.rl_activity_setting_feedback:
			AppUtils.startWebActivity(this, null, MainActivity.initBean.feedback, null, getString(R.string.activity_setting_feedback), false);
			break;
		case R.id.rl_activity_setting_privacy:
			AppUtils.startWebActivity(this, null, MainActivity.initBean.privacyProtocol, null, getString(R.string.activity_setting_privacy), false);
			break;
		default:
			break;
		}
	}

	private void chgMobile() {
		Intent intent = new Intent(this, ChgMobileActivity.class);
		// On RESULT_RESET_PASS_SUCCESS, onActivityResult redraws both the phone and the WeChat
		// labels.
		startActivityForResult(intent, REQUEST_RESET_MOBILE);
	}

	protected void startForgotPasswordActivity() {
		Intent intent = new Intent(this, ForgotPasswordActivity.class);
		intent.putExtra("TYPE", 1);
		startActivityForResult(intent, REQUEST_RESET_PASS);
	}

	/**
	 * Clears the application's login state, announces the logout, hands RESULT_OK to the caller
	 * and closes this screen.
	 */
	private void logout() {
		getNanduApplication().logout();
		sendLogoutCast();
		setResult(RESULT_OK);
		finish();
	}

	private void startAutoPlayVideoActivity() {
		startActivity(new Intent(this, SetAutoPlayVideoActivity.class));
	}

	/**
	 * Only one check runs at a time: the flag is set here and reset in whichever callback fires,
	 * and the progress dialog stays up until the reply is handled.
	 */
	private void checkVersion() {
		if (isChecking) {
			return;
		}
		isChecking = true;
		showProgressDialog(R.string.nv_checking_versiong);
		NanduClient.post("https://vapi.video.example/app.php?m=Init&a=version", new FormBody.Builder(), new Callback() {

			@Override
			public void onFailure(Call call, IOException exception) {
				// Once the screen is finishing, the callback drops out without touching the dialog
				// or views.
				if (isFinishing()) {
					return;
				}
				isChecking = false;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						closeProgressDialog();
						ToastUtils.showMsg(SettingActivity.this, R.string.network_error);

					}
				});

			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (isFinishing()) {
					response.close();
					return;
				}
				isChecking = false;
				// The body is read and decoded as UTF-8 on the OkHttp thread; only the finished
				// string is carried over to the UI thread.
				final String content = new String(response.body().bytes(), "utf-8");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						closeProgressDialog();
						// An empty body closes the dialog and shows nothing else.
						if (response != null && content.length() > 0) {
							showVersionInfo(content);
						}

					}
				});

			}
		});

	}

	/**
	 * Compares the server's versionInt with the installed versionCode: a server value of 12
	 * against an installed 11 opens the update dialog labelled like "2.1_12", while 11 or less
	 * shows the up-to-date toast.
	 */
	private void showVersionInfo(String versionJson) {
		LogCat.i(TAG, "versionJson = " + versionJson);
		mVersionBean = VersionBean.getBean(versionJson);
		if (mVersionBean == null) {
			return;
		}
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			int versionInt = packageInfo.versionCode;
			if (mVersionBean.versionInt > versionInt) {
				// "|" in the description becomes a line break, so "Fixes|Speed" shows on two
				// lines.
				showNewVersionInfo(mVersionBean.desc.replace("|", "\n"), mVersionBean.url, mVersionBean.version + "_" + mVersionBean.versionInt);
			} else {
				ToastUtils.showMsg(this, R.string.str_version_new);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Drops queued cache results and label posts so they don't reach views after destroy.
		handler.removeCallbacksAndMessages(null);
		// The receiver exists only if binding or an update download was started.
		if (loginBroadcastReceiver != null) {
			unregisterReceiver(loginBroadcastReceiver);
		}
		super.onDestroy();
	}

	/**
	 * While the dialog is shown, the window is dimmed to alpha 0.6; both a button click and a
	 * cancel set it back to 1.0.
	 */
	private void showNewVersionInfo(final String content, final String downloadUrl, final String version) {
		final NewVersionDialog versionDialog = new NewVersionDialog(this, R.style.FullScreenDialog,0);
		View.OnClickListener itemsOnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogCat.i(TAG, "showNewVersionDialog::onClick");
				switch (v.getId()) {
				case R.id.show_version_btn_confirm:
					// 下载更新
					initBroadcastReceiver();
					downloadAPK(downloadUrl, version);
					break;
				default:
					break;
				}
				// Runs for every button, not only confirm, so any choice undims the window and
				// closes the dialog.
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
				versionDialog.dismiss();
			}
		};
		versionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});
		versionDialog.setSubViewOnClickListener(itemsOnClick);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.6f;
		getWindow().setAttributes(lp);
		versionDialog.setData(null, version, content);
		versionDialog.show();
	}

	/**
	 * Without storage permission it only asks for it and returns; onRequestPermissionsResult then
	 * restarts the download from mVersionBean.
	 */
	private void downloadAPK(String url, String version) {
		int permissionCheck = ContextCompat.checkSelfPermission(SettingActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		LogCat.i(TAG, "downloadAPK::" + permissionCheck);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(SettingActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_CODE);
			LogCat.i(TAG, "downloadAPK:: permissionCheck != PackageManager.PERMISSION_GRANTED ,return");
			return;
		}
		initDownManager(url, version);
	}

	/**
	 * Queues the APK with the system DownloadManager into the public Downloads folder, after
	 * removing a leftover file with the same name there.
	 */
	private void initDownManager(String url, String version) {

		manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

		DownloadManager.Request down = new DownloadManager.Request(Uri.parse(url));
		String mDownLoadFileName = DownloadUtil.getDownLoadFileName(url, version);
		LogCat.i(TAG, "initDownManager::" + url + "  name=" + mDownLoadFileName);
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + mDownLoadFileName);
		if (file.exists()) {
			file.delete();
		}
		//设置允许在wifi和移动网络下下载
		down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
		//使用media的扫描器
		down.allowScanningByMediaScanner();
		// Always true on supported API levels; it keeps the progress notification visible while
		// downloading.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			//下载时，通知栏可见
			down.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		}
		down.setVisibleInDownloadsUi(true);//在下载管理界面中显示
		down.setTitle(getString(R.string.app_name));
		down.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, mDownLoadFileName);
		// The id and file name are saved so the receiver can match the completion broadcast to
		// this download and find the file to install.
		long installId = manager.enqueue(down);
		SharedPreferencesUtils.saveLong(this, "sp_key_install_id", installId);
		SharedPreferencesUtils.saveString(this, DownloadInfo.DOWNLOAD_FILENAME, mDownLoadFileName);

	}

	/**
	 * The thread reports back through the shared handler with what = -1, 0 or 1.
	 */
	private void clearCache() {
		new ClearCacheThread(handler).start();
	}

	private void qrcode() {
		Intent intent = new Intent(this, AboutActivity.class);
		intent.putExtra("qrcode", true);
		startActivity(intent);
	}

	private void about() {
		startActivity(new Intent(this, AboutActivity.class));
	}

	private void score() {
		// Opens the store page for this package; if no app handles market links, a toast is shown
		// instead of crashing.
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastUtils.showMsg(this, R.string.activity_not_found);
		}
	}

	/**
	 * After a password change, if the application is no longer logged in, this screen closes and
	 * the login screen opens.
	 */
	private void onResetPassword() {
		if (!getNanduApplication().isLogined()) {
			finish();
			AppUtils.startLogin(this, 0,false);
		}
	}

	private void setPhoneNumberText() {
		String phoneNumber = getNanduApplication().getUserMobile();
		// Only 11-character numbers are masked, for example 12345678901 becomes 123****8901; other
		// non-blank lengths leave the label as it was.
		if (!StringUtil.isBlank(phoneNumber) && phoneNumber.length() == 11) {
			String phone = phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7);
			mTv_phoneNumber.setText(StringUtil.formatStringNotNull(phone));
		} else if (StringUtil.isBlank(phoneNumber)) {
			mTv_phoneNumber.setText(R.string.activity_setting_no_bind);
		}
	}

	private void setWxName() {
		String wxName = SharedPreferencesUtils.getString(getApplicationContext(), "sp_key_wechat_name");
		if (!StringUtil.isBlank(wxName)) {
			mTv_weChat.setText(wxName);
		} else {
			mTv_weChat.setText(R.string.activity_setting_no_bind);
		}
	}

	/**
	 * An install result returns early and is not forwarded; every other result also goes to
	 * UMShareAPI, whether or not a branch above handled it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogCat.i(TAG, "onActivityResult:" + requestCode + "------resultCode:" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		if (REQUEST_RESET_MOBILE == requestCode && resultCode == RESULT_RESET_PASS_SUCCESS) {
			setPhoneNumberText();
			setWxName();
		} else if (REQUEST_RESET_PASS == requestCode && resultCode == RESULT_RESET_PASS_SUCCESS) {
			onResetPassword();
		} else if (REQUEST_INSTALL_PACKAGE == requestCode && resultCode == RESULT_OK) {
			AppUtils.installApkNew(getApplicationContext(), mUri, mFileName);
			return;
		}

		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	///////////////////////////////////////////////////////////////////////////
	// 清理缓存
	///////////////////////////////////////////////////////////////////////////

	private Handler handler = new Handler() {
		// Result codes from ClearCacheThread: -1 means nothing was cached, 0 means a delete
		// failed, 1 means everything was cleared, which also zeroes the stored size and the label.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				ToastUtils.showMsg(SettingActivity.this, R.string.nv_no_cached);
				break;
			case 0:
				ToastUtils.showMsg(SettingActivity.this, R.string.nv_delete_fail);
				break;
			case 1:
				ToastUtils.showMsg(SettingActivity.this, R.string.nv_delete_pass);
				cacheSize = 0;
				cacheSizeTextView.setText("0.00M");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Adds the history file size to the image cache size on a worker thread, stores the total in
	 * cacheSize, and posts the formatted text to the main thread through the handler, since views
	 * may only change there.
	 */
	public void setSize() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				long historySize = IOUtil.getHistoryFileSize();
				long cSize = GlideCacheUtil.getInstance().getCacheSize(getApplicationContext());
				cacheSize = historySize + cSize;
				LogCat.i(TAG, "APP_PATH=" + Constants.APP_CACHE_PATH + " historySize=" + historySize + " cSize=" + cSize + " total=" + cacheSize);
				final String sizeFormat = IOUtil.formetFileSize(cacheSize);
				handler.post(new Runnable() {
					@Override
					public void run() {
						cacheSizeTextView.setText(sizeFormat);
					}
				});
			}
		}).start();
	}

	/**
	 * Clears caches off the main thread; Glide requires clearDiskCache to run on a background
	 * thread.
	 */
	private class ClearCacheThread extends Thread {
		private Handler mHandler;

		public ClearCacheThread(Handler handler) {
			mHandler = handler;
		}

		public void run() {
			// Starting at -1 means that a zero cacheSize, including one not yet measured, reports
			// "nothing cached".
			int status = -1;
			if (cacheSize > 0) {
				boolean flag = IOUtil.cleanHistoryFile();
				boolean imageClean = GlideCacheUtil.getInstance().clearImageAllCache(getApplicationContext());
				// If either cleanup fails the result is 0; it is 1 only if both succeed.
				if (!flag | !imageClean) {
					// 失败
					status = 0;
				} else {
					// 全部清理成功
					status = 1;
				}
			}
			// Runs whatever cacheSize is; exceptions are printed and don't change the status that
			// is sent.
			try {
				Glide.get(getApplication()).clearDiskCache();
				context.deleteDatabase("webview.db");
				context.deleteDatabase("webviewCache.db");
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			msg.what = status;
			mHandler.sendMessage(msg);
		};
	}

	/**
	 * With no bound mobile number, offers a dialog that leads to the bind-mobile screen; otherwise
	 * only a toast is shown.
	 */
	private void delUser() {
		String mobile = getNanduApplication().getUserMobile();
		if (StringUtil.isBlank(mobile)) {
			AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).setMessage(getResources().getString(R.string.btn_activity_userinfo_bangding))
					.setPositiveButton(R.string.btn_activity_userinfo_bangding1, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							chgMobile();
						}
					}).setNegativeButton(R.string.str_cancle, null).create();
			dialog.show();
			// Button colours are set after show() because AlertDialog creates its buttons only
			// then.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.default_blue_color));
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.default_blue_color));
		} else {
			ToastUtils.showMsg(this, R.string.nv_logout);
		}
	}

	private void startUserInfoActivity() {
		Intent intent = new Intent(context, UserInfoActivity.class);
		// Request code 9001 matches no branch in onActivityResult, so its result only reaches
		// UMShareAPI.
		startActivityForResult(intent, 9001);
	}

	///////////////////////////////////////////////////////////////////////////
	// 微信登录
	///////////////////////////////////////////////////////////////////////////

	private void wxUnBind() {
		// Sends one unbind request at a time with the user token, plus the device id when known;
		// on errcode 0 it clears the stored bind state and redraws the label on the UI thread.
		if (isSending) {
			return;
		}
		isSending = true;
		FormBody.Builder builder = new FormBody.Builder();
		builder.add("token", getNanduApplication().getUserToken());
		if (Constants.ANDROID_ID != null) {
			builder.add("deviceid", Constants.ANDROID_ID);
		}
		NanduClient.post("https://vapi.video.example/app.php?m=User&a=wechatUnbind", builder, new Callback() {
			@Override
			public void onFailure(Call call, IOException exception) {
				if (isFinishing()) {
					return;
				}
				isSending = false;
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (isFinishing()) {
					response.close();
					return;
				}
				String content = new String(response.body().bytes(), "utf-8");
				LogCat.i(TAG, "wxUnBind content=" + content);
				isSending = false;
				RespBean bean = RespBean.getBean(content);
				RequestFilterClass.filterRespLoginState(SettingActivity.this, bean);

				if (bean.errcode == 0) {
					// With the key removed, getInt falls back to 0, so the next tap on the row
					// starts binding again.
					SharedPreferencesUtils.remove(getApplicationContext(), "sp_key_is_wechat_bind");
					SharedPreferencesUtils.remove(getApplicationContext(), "sp_key_wechat_name");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setWxName();
							ToastUtils.showMsg(SettingActivity.this, R.string.activity_wxchat_unbind_success);
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtils.showMsg(SettingActivity.this, R.string.activity_wxchat_unbind_fail);
						}
					});
				}
				LogCat.i(TAG, "wxUnBind()--response:" + content);
			}
		});
	}

	/**
	 * Registers the app id, checks that WeChat is installed and new enough, then sends an auth
	 * request; the reply code comes back through the receiver as a broadcast.
	 */
	private void onOauthWithWeiXin() {

		if (api != null)
			api.registerApp("YOUR_WECHAT_APP_ID");
		LogCat.i(TAG, "api = " + (api != null) + " ,isWXAppInstalled=" + api.isWXAppInstalled() + " ,isWXAppSupportAPI=" + api.getWXAppSupportAPI());
		if (api == null || (!api.isWXAppInstalled()) || api.getWXAppSupportAPI() < com.tencent.mm.opensdk.constants.Build.MIN_SDK_INT) {
			ToastUtils.showMsg(this, R.string.wechat_client_inavailable);
			return;
		}

		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		// The state gets the current time appended, so each request carries a different value.
		req.state = "wechat_ndvideo" + System.currentTimeMillis();
		api.sendReq(req);
	}

	/**
	 * Handles two actions on one instance: the WeChat login-code broadcast and the system
	 * download-complete broadcast.
	 */
	private class SettingBroadcastReceiver extends BroadcastReceiver {

		public SettingBroadcastReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			LogCat.i(TAG, "onReceive");
			// Ignores broadcasts once the screen is finishing, so no network work or install
			// starts for a closing activity.
			if (intent == null || isFinishing()) {
				return;
			}
			String action = intent.getAction();
			LogCat.i(TAG, "onReceive:" + action);
			if ("nandu.video.net.action.login.weixin".equals(action)) {
				String code = intent.getStringExtra(Constants.EXTRA_KEY_LOGIN_WEXIN_CODE);
				loginWithWeiXin(code);
			} else if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				LogCat.i(TAG, "onReceive:ACTION_DOWNLOAD_COMPLETE:");
				// A missing id reads as -1; only the id saved by initDownManager leads to the
				// install check.
				long thisDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				long downLoadId = SharedPreferencesUtils.getLong(SettingActivity.this, "sp_key_install_id");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && (thisDownloadId == downLoadId)) {
					if (manager == null) {
						manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
					}
					Uri uri = manager.getUriForDownloadedFile(thisDownloadId);
					LogCat.i(TAG, "ACTION_DOWNLOAD_COMPLETE uri=" + uri + " fileName:" + SharedPreferencesUtils.getString(SettingActivity.this, DownloadInfo.DOWNLOAD_FILENAME));
					applyInstallCheck(uri, SharedPreferencesUtils.getString(SettingActivity.this, DownloadInfo.DOWNLOAD_FILENAME));
				}
			}
		}
	}

	/**
	 * Registers at most once per instance: download completion without flags, and the login action
	 * as not exported on API 33 and later. A single unregisterReceiver in onDestroy removes both
	 * filters.
	 */
	private void initBroadcastReceiver() {
		if (loginBroadcastReceiver == null) {
			loginBroadcastReceiver = new SettingBroadcastReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
			registerReceiver(loginBroadcastReceiver, filter);
			// The WeChat code comes from this app's own WXEntryActivity, so other apps may not send it.
			IntentFilter loginFilter = new IntentFilter("nandu.video.net.action.login.weixin");
			if (Build.VERSION.SDK_INT >= 33) {
				registerReceiver(loginBroadcastReceiver, loginFilter, RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(loginBroadcastReceiver, loginFilter);
			}
		}
	}

	/**
	 * Exchanges the authorization code for an access token and openid on a background thread; both
	 * must be non-blank to go on to loginWithOthers, otherwise the failure path runs.
	 */
	private void loginWithWeiXin(final String code) {
		LogCat.i(TAG, "loginWithWeiXin=" + code);
		if (StringUtil.isBlank(code)) {
			ToastUtils.showMsg(this, R.string.str_login_weixin_oauth_failed);
			return;
		}

		new AsyncTask() {

			String openid = null;
			String accessToken = null;

			@Override
			protected Object doInBackground(Object... arg0) {
				String weiXinUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?" + "appid=" + "YOUR_WECHAT_APP_ID" + "&secret=" + "YOUR_WECHAT_APP_SECRET" + "&code=" + code
						+ "&grant_type=authorization_code";
				try {
					String respone = HttpUrlConnectionUtils.getRespones(weiXinUrl);
					LogCat.i(TAG, "respone received = " + !StringUtil.isBlank(respone));
					if (!StringUtil.isBlank(respone)) {
						JSONObject jsonObject = new JSONObject(respone);
						accessToken = jsonObject.optString("access_token");
						openid = jsonObject.optString("openid");
					}
				} catch (Exception e) {
				}
				return null;
			}

			protected void onPostExecute(Object result) {
				if (isFinishing() || isCancelled())
					return;
				if (!StringUtil.isBlank(openid) && !StringUtil.isBlank(accessToken)) {
					loginWithOthers(openid, accessToken, WEIXIN);
				} else {
					onLoginFailed(null);
				}
			}
		}.execute();
	}

	/**
	 * Fetches the WeChat profile, then binds it on the server; the task returns the profile bean
	 * on errcode 0, the server's RespBean on a rejection, or null, and onPostExecute branches on
	 * that type.
	 */
	private void loginWithOthers(final String uid, final String access_token, final String platform) {
		showProgressDialog(R.string.str_dialog_logining);
		new AsyncTask() {
			@Override
			protected Object doInBackground(Object... arg0) {
				String respone = "";
				RespBean bean = null;
				OtherLoginInfoBean otherLoginInfoBean = null;
				if (WEIXIN.equals(platform)) {
					String weiXinUrl = "https://api.weixin.qq.com/sns/userinfo?" + "access_token=" + access_token + "&openid=" + uid;
					respone = HttpUrlConnectionUtils.getRespones(weiXinUrl);
					otherLoginInfoBean = WeiXinInfoBean.getBean(respone);
				}
				LogCat.i(TAG, "respone WEIXIN= " + respone);
				// A null profile, from any platform other than WEIXIN or an unreadable reply,
				// skips the bind and ends in the generic failure message.
				if (otherLoginInfoBean != null) {
					otherLoginInfoBean.platform = platform;
					otherLoginInfoBean.oauthid = uid;
					bean = webchatBind(otherLoginInfoBean);
					if (bean != null && bean.errcode == 0) {
						return otherLoginInfoBean;
					}
				}
				return bean;
			}

			@Override
			protected void onPostExecute(Object result) {
				if (isFinishing()) {
					return;
				}
				closeProgressDialog();
				if (result != null && result instanceof OtherLoginInfoBean) {
					OtherLoginInfoBean bean = (OtherLoginInfoBean) result;
					LogCat.i(TAG, "绑定成功" + " bean.nickname:" + bean.nickname);
					ToastUtils.showMsg(SettingActivity.this, R.string.str_verifypwdsms_success2);
					// Stores bind flag 1 and the nickname, which setWxName then reads back for the
					// label.
					getNanduApplication().saveWxChatData(1, bean.nickname);
					setWxName();
					LogCat.i(TAG, "bean.avatar = " + bean.nickname);
				} else {
					LogCat.i(TAG, "绑定失败");
					if (result != null && result instanceof RespBean) {
						RespBean bean = (RespBean) result;
						onLoginFailed(bean.errmsg);
					} else {
						onLoginFailed(null);
					}
				}
			}
		}.execute();
	}

	/**
	 * Runs on the AsyncTask's worker thread and posts nickname, device id, token, openid and
	 * unionid to the bind endpoint, returning the parsed reply.
	 */
	private RespBean webchatBind(OtherLoginInfoBean otherLoginInfoBean) {
		if (isFinishing()) {
			return null;
		}
		ArrayMap<String, String> params = new ArrayMap<String, String>();

		String nickName = otherLoginInfoBean.nickname;

		String userToken;
		// If encoding throws, the token is sent raw, and the nickname keeps whatever value it had
		// when the exception happened.
		try {
			nickName = URLEncoder.encode(nickName, "utf-8");
			userToken = URLEncoder.encode(getNanduApplication().getUserToken(), "utf-8");
		} catch (Exception e) {
			userToken = getNanduApplication().getUserToken();
		}
		params.put("nickname", nickName);
		params.put("deviceid", DeviceUtils.getDeviceID(getApplicationContext()));
		params.put("token", userToken);
		params.put("openid", otherLoginInfoBean.oauthid);
		params.put("unionid", otherLoginInfoBean.unionid);

		String weiXinUrl = "https://vapi.video.example/app.php?m=User&a=wechatBind";
		String respone;
		respone = HttpUrlConnectionUtils.postRespones(weiXinUrl, params);
		LogCat.i(TAG, "webchatBind respone = " + respone);
		return RespBean.getBean(respone);
	}

	/**
	 * Shows the server's message when there is one, otherwise a generic failure, and posts a
	 * CLEAR_TYPE event either way.
	 */
	private void onLoginFailed(String msg) {
		if (msg != null) {
			ToastUtils.showMsg(this, msg);
		} else {
			ToastUtils.showMsg(this, R.string.str_verifypwdsms_fail);
		}
		EventBus.getDefault().post(new MainEvent(MainEvent.CLEAR_TYPE));
	}

	/**
	 * Also runs on first display, so a logged-out user never stays here: a CHOOSE_TYPE event is
	 * posted and the screen closes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!getNanduApplication().isLogined()) {
			EventBus.getDefault().post(new MainEvent(MainEvent.CHOOSE_TYPE));
			finish();
		}
	}

	/**
	 * Keeps the Uri and name for later resumes; on API 26 and later, without install permission,
	 * it asks first, and onRequestPermissionsResult or onActivityResult finishes the install.
	 */
	private void applyInstallCheck(Uri uri, String fileName) {
		mUri = uri;
		mFileName = fileName;
		if (Build.VERSION.SDK_INT >= 26) {
			boolean b = getPackageManager().canRequestPackageInstalls();
			if (!b) {//请求安装未知应用来源的权限
				ActivityCompat.requestPermissions(SettingActivity.this, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, REQUEST_INSTALL_PACKAGE);
			} else {
				AppUtils.installApkNew(getApplicationContext(), uri, mFileName);
			}
		} else {
			AppUtils.installApkNew(getApplicationContext(), uri, mFileName);
		}
	}

	/**
	 * A final int set from a constant, so it is allowed as a case label in the switch below.
	 */
	public final int PERMISSION_CODE = 42043;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty grant array, as when the request was interrupted, is ignored.
		if (grantResults == null || grantResults.length == 0)
			return;
		int grantResult = grantResults[0];
		LogCat.i(TAG, "onRequestPermissionsResult requestCode=" + requestCode + " grantResults[0]=" + grantResult);
		switch (requestCode) {
		case PERMISSION_CODE:
			// Restarts the update download from the saved bean, using the same
			// "version_versionInt" label as the dialog.
			if (grantResult == PackageManager.PERMISSION_GRANTED && mVersionBean != null) {
				initDownManager(mVersionBean.url, mVersionBean.version + "_" + mVersionBean.versionInt);
			}
			break;
		case REQUEST_INSTALL_PACKAGE:
			if (grantResult == PackageManager.PERMISSION_GRANTED) {
				AppUtils.installApkNew(getApplicationContext(), mUri, mFileName);
			} else {
				// If the permission is refused, this opens this app's unknown-sources settings
				// page; returning with RESULT_OK installs through onActivityResult.
				Uri packageUir = Uri.parse("package:" + getPackageName());
				Intent intent2 = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUir);
				startActivityForResult(intent2, REQUEST_INSTALL_PACKAGE);
			}
			break;
		}

	}

}
