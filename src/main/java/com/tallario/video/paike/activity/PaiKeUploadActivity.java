/*
 * Collects a title, summary and address for an already recorded video and posts them to the submit
 * endpoint, together with the video id and file path from the launching intent. onCreate stores
 * the intent extras, and Init fills the form from them. If fine location permission is already
 * held, Init also starts an automatic locate that writes the found address into the address field.
 * Tapping the address opens LocationActivity, whose result sets name, lat and lng. The send button
 * runs sendBaoLiao, and a successful reply posts a PaiKeEvent and closes the screen.
 */
package com.tallario.video.paike.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.video.R;
import com.tallario.video.activity.BaseActionBarActivity;
import com.tallario.video.activity.LocationActivity;
import com.tallario.video.bean.LocationBean;
import com.tallario.video.bean.RespBean;
import com.tallario.video.event.MainEvent;
import com.tallario.video.event.PaiKeEvent;
import com.tallario.video.utils.BaiduMapUtilByRacer;
import com.tallario.video.utils.DeviceUtils;
import com.tallario.video.utils.DialogUtils;
import com.tallario.video.utils.EditTextWithClear;
import com.tallario.video.utils.LogCat;
import com.tallario.video.utils.NanduClient;
import com.tallario.video.utils.RequestFilterClass;
import com.tallario.video.utils.StringUtil;
import com.tallario.video.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import org.greenrobot.eventbus.EventBus;

/**
 * 上传拍客
 */

public class PaiKeUploadActivity extends BaseActionBarActivity {
	private final String TAG = "PaiKeUploadActivity";

	private static final int REQUEST_CODE = 256;

	private final int LOCATION_REQUEST_CODE = 140;
	private EditText etTitle, etContent, etActivate;

	private static final int REQUEST_CODE_GALLERY = 257;
	private static final int REQUEST_CODE_SOURCE = 258;
	private static final int REQUEST_CODE_ADDRESS = 259;

	/**
	 * Set only from the LocationActivity result; they stay 0 until an address is picked there, and
	 * sendBaoLiao treats lat > 0 as "address chosen from the picker".
	 */
	private double lng;
	private double lat;
	private String name;
	private String city;
	private String province;
	/**
	 * Copy of the last successful automatic locate; non-null means the address field text came
	 * from locating.
	 */
	private LocationBean mLocationBean;
	/**
	 * Counts locate failures for resetLocate; it is never reset, so it carries across repeated
	 * resetLocate calls.
	 */
	private int failCount = 0;
	private String title;
	private String msg;
	private String titleimg;
	private String filePath;
	private String location;
	private String videoId;

	/**
	 * Returns true only when the permission is already granted or the OS is below API 23. When it
	 * is not granted and no rationale is due, it shows a settings dialog instead of the system
	 * prompt; otherwise it asks the system, whose answer arrives later in
	 * onRequestPermissionsResult. Either way the caller gets false and must not proceed now.
	 */
	public boolean requestPermission(String permission, String stringId,
			int requestCode, boolean isSetup) {
		if (Build.VERSION.SDK_INT < 23) {
			return true;
		}
		int state = checkSelfPermission(permission);
		LogCat.i(TAG, permission + "权限 state=" + state);
		if (state != PackageManager.PERMISSION_GRANTED) {
			LogCat.i(TAG, "申请权限:" + permission);
			if (!shouldShowRequestPermissionRationale(permission)) {
				showMessageOKCancel(
						getResources().getString(
								R.string.str_permission_msg, stringId),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								LogCat.i(TAG, "申请权限B");
								Toast.makeText(
										PaiKeUploadActivity.this,
										getString(
												R.string.str_permission_can_not_use,
												stringId), Toast.LENGTH_LONG)
										.show();
								// With isSetup true, the OK button also opens this app's system
								// settings page so the user can grant the permission there.
								if (isSetup) {
									goAppDetailSettingIntent(stringId);
								}
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								LogCat.i(TAG, "取消权限B");
							}
						});
				return false;
			}
			requestPermissions(new String[] { permission }, requestCode); // 申请权限
			return false;
		} else {

			return true;
		}
	}

	public boolean isSelect = false;

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result array comes back when the request was interrupted, so there is nothing
		// to read.
		if (grantResults == null || grantResults.length == 0) {
			return;
		}
		LogCat.i(
				TAG,
				"onRequestPermissionsResult requestCode=" + requestCode
						+ " grantResults[0]=" + grantResults[0]);
		if (requestCode == LOCATION_REQUEST_CODE) {

			// Granted: the field is made non-focusable so taps open the picker instead of the
			// keyboard, and locating starts. Denied: the field becomes editable so the address can
			// be typed by hand.
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				etActivate.setFocusable(false);
				resetLocate();
			} else {
				Toast.makeText(PaiKeUploadActivity.this,
						R.string.str_address_can_not_use, Toast.LENGTH_LONG)
						.show();
				etActivate.setEnabled(true);
				etActivate.setFocusable(true);
			}
		}
	}

	private void showMessageOKCancel(String message,
			DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancerListener) {
		new AlertDialog.Builder(new ContextThemeWrapper(this,
				R.style.AlertDialogCustom))
				.setMessage(message)
				.setPositiveButton(R.string.string_nd_setting, okListener)
				.setNegativeButton(R.string.str_cancle, cancerListener)
				.create().show();
	}

	/**
	 * 跳转到应用详情页(关于权限)
	 * 
	 * @param stringId
	 */
	private void goAppDetailSettingIntent(String stringId) {
		try {

			Toast.makeText(this,
					getString(R.string.str_permission_msg, stringId),
					Toast.LENGTH_LONG).show();
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// API 9 and above use the app-details settings action with a package URI; older
			// releases fall back to the explicit InstalledAppDetails activity.
			if (Build.VERSION.SDK_INT >= 9) {
				intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
				intent.setData(Uri.fromParts("package", getPackageName(), null));
			} else if (Build.VERSION.SDK_INT <= 8) {
				intent.setAction(Intent.ACTION_VIEW);
				intent.setClassName("com.android.settings",
						"com.android.settings.InstalledAppDetails");
				intent.putExtra("com.android.settings.ApplicationPkgName",
						getPackageName());
			}
			// The inner catch covers devices with no activity for this intent, telling the user
			// instead of crashing.
			try {
				context.startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(this,
						getString(R.string.str_permission_can_not_go, stringId),
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	public void resetLocate() {
		LogCat.i(TAG, "resetLocate");
		// Locates with a 2 * 1000 argument through the map utility. Each success replaces
		// mLocationBean and shows its address name.
		BaiduMapUtilByRacer.locateByBaiduMap(context, 2 * 1000,
				new BaiduMapUtilByRacer.LocateListener() {
					@Override
					public void onLocateSucceed(LocationBean locationBean) {
						LogCat.i(TAG, "onLocateSucceed:"
								+ locationBean.getLatitude() + " lng="
								+ locationBean.getLongitude());
						mLocationBean = (LocationBean) locationBean.clone();
						etActivate.setText(mLocationBean.getAddName());
					}

					@Override
					public void onLocateFiled() {
						LogCat.i(TAG, "onLocateFiled");
						// The check runs before the increment, so with failCount starting at 0 the
						// stop happens on the seventh failure, when failCount is 6.
						if (failCount > 5) {
							BaiduMapUtilByRacer.stopAndDestroyLocate();
						}
						failCount++;
					}

					@Override
					public void onLocating() {
						LogCat.i(TAG, "onLocating");

					}
				});
	}

	@Override
	protected void initView() {
		super.initView();
		initActionBar();
		Init();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_paike_upload;
	}

	/**
	 * Prefills the three fields from the intent extras, wires the address row and field to the
	 * picker, and tries an initial auto-locate.
	 */
	public void Init() {
		LogCat.i(TAG, "----------Init");

		etTitle = (EditText) findViewById(R.id.et_activity_title);
		if (!StringUtil.isBlank(title)) {
			etTitle.setText(title);
		}

		etContent = (EditText) findViewById(R.id.etContent);
		if (!StringUtil.isBlank(msg)) {
			etContent.setText(msg);
		}

		 etActivate = (EditText) findViewById(R.id.et_activity_address);
		if(!StringUtil.isBlank(location))
        {
        	etActivate.setText(location);
        }
		RelativeLayout rlActivitra = (RelativeLayout) findViewById(R.id.rl_activity_address_clear);

		findViewById(R.id.ll_activity_address).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						LogCat.i(TAG, "ll_activity_address onClick");
						// The row and the field both open LocationActivity for
						// REQUEST_CODE_ADDRESS, but only once location permission is held.
						if (requestPermission(
								Manifest.permission.ACCESS_FINE_LOCATION,
								getResources().getString(R.string.str_location_msg),
								LOCATION_REQUEST_CODE, true)) {
							Intent intent = new Intent(
									PaiKeUploadActivity.this,
									LocationActivity.class);
							intent.putExtra("isSelect", isSelect);
							PaiKeUploadActivity.this.startActivityForResult(
									intent, REQUEST_CODE_ADDRESS);
						}

					}
				});
		EditTextWithClear.bindEditTextAndClearView(rlActivitra, etActivate);
		etActivate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogCat.i(TAG, "etActivate onClick");

				if (requestPermission(Manifest.permission.ACCESS_FINE_LOCATION,
						getResources().getString(R.string.str_location_msg),
						LOCATION_REQUEST_CODE, true)) {
					Intent intent = new Intent(PaiKeUploadActivity.this,
							LocationActivity.class);
					intent.putExtra("isSelect", isSelect);
					PaiKeUploadActivity.this.startActivityForResult(intent,
							REQUEST_CODE_ADDRESS);
				} else {
					etActivate.setEnabled(true);
					etActivate.setFocusable(true);
				}
			}
		});

		// Returning false leaves the touch unconsumed, so the click listener above still fires.
		etActivate.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LogCat.i(TAG, "etActivate onTouch");
				return false;
			}
		});

		// Same permission check at startup; when granted, the field is locked against typing
		// because the address will come from locating.
		if (requestPermission(Manifest.permission.ACCESS_FINE_LOCATION,
				getResources().getString(R.string.str_location_msg),
				LOCATION_REQUEST_CODE, true)) {
			etActivate.setFocusable(false);
			resetLocate();
		}

	}

	public String getString(String value) {
		if (value == null) {
			return "";
		}
		for (int i = value.length() - 1; i > 0; i--) {
			value.charAt(i);
		}
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogCat.i(TAG, "onActivityResult requestCode=:" + requestCode);
		// A cancelled picker returns no data and leaves the previous address untouched; missing
		// lat or lng extras read as 0.
		if (requestCode == REQUEST_CODE_ADDRESS) {
			if (data == null) {
				return;
			}
			name = data.getStringExtra("name");
			city = data.getStringExtra("city");
			province = data.getStringExtra("province");
			lat = data.getDoubleExtra("lat", 0);
			lng = data.getDoubleExtra("lng", 0);
			if (name != null) {
				etActivate.setText(name);
			}
		}
	}

	private void initActionBar() {
		setActionbarTitle(R.string.nv_upload_video, TAG);
		setActionbarRightText(getResources().getString(R.string.string_nd_send),
				R.drawable.nv_shape_red);

	}

	/**
	 * Guards against double submission; set just before sendBaoLiao and cleared by
	 * resetSendBaoLiao when the request finishes.
	 */
	private boolean isClickRight = false;

	/**
	 * Requires login and a non-blank summary before sending; the title may be empty.
	 */
	@Override
	protected void onActionbarRightClick(View view) {
		if (isClickRight) {
			return;
		}
		closeKeyBoard(etContent);
		if (!getNanduApplication().isLogined()) {

			ToastUtils.showMsg(this, R.string.str_not_login);
            return;
		}
		if (StringUtil.isBlank(etContent.getText().toString())) {
			ToastUtils.showMsg(this, R.string.str_content_null);
			return;
		}

		showProgressDialog(R.string.str_feedback_ing);

		isClickRight = true;
		LogCat.i(TAG, "SELECTED_IMAGES.size()==0");
		sendBaoLiao();

	}

	private void resetSendBaoLiao() {
		isClickRight = false;
	}

	private void sendBaoLiao() {
		LogCat.i(TAG, "sendBaoLiao：" + name);
		RequestParams params = new RequestParams();
		params.put("token", getNanduApplication().getUserToken());
		params.put("deviceid", DeviceUtils.getDeviceID(getApplicationContext()));
		params.put("title", etTitle.getText().toString().trim());

		params.put("summary", etContent.getText().toString().trim());
		params.put("filepath", filePath);
		params.put("videoId",videoId);

		// 定位
		if (etActivate.getText().toString().trim().length() > 0) {
			if (lat > 0) {
				params.put("address", etActivate.getText().toString().trim());
			} else {
				// A focusable field holds an address typed by hand, as when location is denied.
				if (mLocationBean != null || etActivate.isFocusable()) {
					params.put("address", etActivate.getText().toString()
							.trim());
				}
			}

		}
		LogCat.i(TAG, "sendBaoLiao videoId：" + videoId);
		NanduClient.post("https://api.video.example/app.php?m=Procamera&a=doSubmit",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onFinish() {
						super.onFinish();
						if (PaiKeUploadActivity.this.isFinishing()) {
							return;
						}
						resetSendBaoLiao();
						closeProgressDialog();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						if (PaiKeUploadActivity.this.isFinishing()) {
							return;
						}
						LogCat.i(TAG,
								"sendBaoLiao onFailure = " + error.getMessage());
						ToastUtils.showMsg(PaiKeUploadActivity.this,
								R.string.network_error);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (PaiKeUploadActivity.this.isFinishing()) {
							return;
						}
						try {
							String content = new String(responseBody, "UTF-8");
							LogCat.i(TAG, "sendBaoLiao content = " + content);
							RespBean bean = RespBean.getBean(content);
							RequestFilterClass.filterRespLoginState(
									PaiKeUploadActivity.this, bean);
							// errcode 0 means accepted: other listeners are told to refresh
							// through PaiKeEvent.UPDATE_TYPE and the screen closes. Any other
							// reply shows the server message, or the submit-error string when the
							// body did not parse.
							if (bean != null && bean.errcode == 0) {
								closeProgressDialog();
								ToastUtils
										.showToastWithDefault(
												PaiKeUploadActivity.this,
												bean.errmsg,
												R.string.str_submit_success);
								EventBus.getDefault().post(new PaiKeEvent(PaiKeEvent.UPDATE_TYPE));
								PaiKeUploadActivity.this.finish();
							}else{
								ToastUtils
								.showToastWithDefault(
										PaiKeUploadActivity.this,
										bean != null ? bean.errmsg : null,
										R.string.str_submit_error);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});
	}



	@Override
	protected void onActionbarLeftClick(View view) {
		// Asks for confirmation only when title or summary has text; an empty form closes at once.
		if (!StringUtil.isBlank(etContent.getText().toString())
				|| !StringUtil.isBlank(etTitle.getText().toString())) {
			DialogUtils.showMessageOKCancel(this,
					"是否退出本次编辑？", "退出", "取消",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							PaiKeUploadActivity.this.finish();
						}
					}, null);
		} else {
			this.finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through the same confirmation and consumed by returning true.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onActionbarLeftClick(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A logged-out user cannot upload. MainEvent(CHOOSE_TYPE) is posted and this screen closes.
		if (!getNanduApplication().isLogined()) {
			EventBus.getDefault().post(new MainEvent(MainEvent.CHOOSE_TYPE));
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Init reads title, msg and location, so the extras are stored here before super.onCreate
		// runs.
		Intent intent = getIntent();
		title = intent.getStringExtra("VIDEO_TITLE");
		msg = intent.getStringExtra("VIDEO_MSG");
		titleimg = intent.getStringExtra("VIDEO_TITLEIMG");
		filePath = intent.getStringExtra("VIDEO_FILEPATH");
		location = intent.getStringExtra("VIDEO_LOCATION");
		videoId = intent.getStringExtra("VIDEO_ID");
		super.onCreate(savedInstanceState);

		if(videoId==null)
		{
			finish();
		}
		LogCat.i(TAG, "Oncreat():" +filePath + " titleimg:" + titleimg);

	}




}
