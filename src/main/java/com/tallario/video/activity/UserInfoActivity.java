/*
 * Lets a logged-in user view and change their avatar and nickname. Tapping the avatar opens a
 * chooser. The camera branch writes to a temporary file, and the gallery branch resolves a file
 * path. Either way the image is compressed in the background, cropped square by an external crop
 * activity, saved to uploadFile and posted as multipart form data. onActivityResult and doNext are
 * the re-entry points that move each step forward. Between callbacks the steps share the
 * outputUri, photo and uploadFile fields. isUploadingPortrait blocks a second chooser while a save
 * or upload is running.
 */
package com.tallario.video.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.tallario.video.R;
import com.tallario.video.bean.ModifyBean;
import com.tallario.video.constant.Constants;
import com.tallario.video.event.MainEvent;
import com.tallario.video.utils.AppUtils;
import com.tallario.video.utils.DeviceUtils;
import com.tallario.video.utils.GlideReques;
import com.tallario.video.utils.IOUtil;
import com.tallario.video.utils.ImagetUtils;
import com.tallario.video.utils.LogCat;
import com.tallario.video.utils.NanduClient;
import com.tallario.video.utils.RequestFilterClass;
import com.tallario.video.utils.StringUtil;
import com.tallario.video.utils.ToastUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class UserInfoActivity extends BaseActionBarActivity implements View.OnClickListener {
	private final String TAG = UserInfoActivity.class.getSimpleName();
	/**
	 * Request codes 130 and 150 only come back through onRequestPermissionsResult, so they live in
	 * a separate space from the activity-result codes below.
	 */
	private final int CAMERA_REQUEST_CODE = 130;
	private final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 150;
	/**
	 * Set in onPortraitCrop before the bitmap is saved. Cleared on every finishing branch of
	 * uploadPortrait, so showPhotoDialog ignores taps while an upload is in progress.
	 */
	private boolean isUploadingPortrait = false;
	private CircleImageView mIv_head;
	private TextView mTv_nick;
	/**
	 * Activity-result codes dispatched in onActivityResult; each value must stay distinct among
	 * these four.
	 */
	private static final int REQUEST_PORTRAIT_CAMERA = 3;
	private static final int REQUEST_PORTRAIT_PICK_PHOTO = 4;
	private static final int REQUEST_PORTRAIT_CROP = 5;
	private static final int REQUEST_CHG_NAME = 10;

	public static final int RESULT_RESET_PASS_SUCCESS = 6;
	/**
	 * Full-size camera output. It is read back in onPortraitCamera, and the compressed copy for
	 * cropping is derived from it.
	 */
	private static final String CAMERA_FILE_PATH = Constants.CAMERA_PATH + "myPhoto.tmp";

	/**
	 * Final upload file, rewritten by saveMyBitmap each time and read by uploadPortrait; both
	 * paths sit in Constants.CAMERA_PATH.
	 */
	private File uploadFile = new File(Constants.CAMERA_PATH, "myPhoto.jpg");

	private void bindViews() {
		mIv_head = (CircleImageView) findViewById(R.id.iv_head);
		mTv_nick = (TextView) findViewById(R.id.tv_nick);
		findViewById(R.id.ll_head).setOnClickListener(this);
		findViewById(R.id.ll_chgname).setOnClickListener(this);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected void onActionbarLeftClick(View view) {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * bindViews must run before updateInfo, which writes into mIv_head and mTv_nick.
	 */
	protected void initView() {
		super.initView();
		initActionBar();
		bindViews();
		updateInfo();
	}

	protected int getLayoutId() {
		return R.layout.activity_user_info;
	}

	private void initActionBar() {
		setActionbarTitle(R.string.activity_setting_edit, "");
		setActionbarRightDrawable(-1);

	}

	/**
	 * Picks the avatar source in priority order: the server avatar, then a third-party avatar,
	 * then a bundled default. A null value and the literal string "null" are both treated as
	 * missing.
	 */
	private void updateInfo() {
		if (getNanduApplication().getUserAvatar() != null && !getNanduApplication().getUserAvatar().equals("null")) {
			LogCat.i(TAG, "服务器:" + getNanduApplication().getUserAvatar());
			Glide.with(this).load(getNanduApplication().getUserAvatar()).apply(GlideReques.headOptions).into(mIv_head);
		} else if (getNanduApplication().getThirdUserAvatar() != null
				&& !getNanduApplication().getThirdUserAvatar().equals("null")) {
			LogCat.i(TAG, "第三方：" + getNanduApplication().getThirdUserAvatar());
			Glide.with(this).load(getNanduApplication().getThirdUserAvatar()).apply(GlideReques.headOptions)
					.into(mIv_head);
		} else {
			LogCat.i(TAG, "什么都没有");
			mIv_head.setImageResource(R.drawable.icon140_avatar);
		}
		// Also called after a successful upload, so the nickname is refreshed together with the
		// new avatar.
		mTv_nick.setText(getNanduApplication().getLoginName());
	}

	@Override
	public void onClick(View v) {

		// Only the head and nickname rows are registered in bindViews; any other id falls to
		// default and does nothing.
		switch (v.getId()) {
		case R.id.ll_head:
			showPhotoDialog();
			break;
		case R.id.ll_chgname:
			// The result comes back as REQUEST_CHG_NAME, and onActivityResult then re-reads the
			// login name.
			AppUtils.startChgNameActivity(this,REQUEST_CHG_NAME);
			break;
		default:
			break;
		}

	}

	/**
	 * Each of these three only shows a fixed toast; no binding work happens here.
	 */
	private void bindwechat() {
		Toast.makeText(this, R.string.activity_userinfo_bindwechat, Toast.LENGTH_SHORT).show();
	}

	private void bindweibo() {
		Toast.makeText(this, R.string.activity_userinfo_bindweibo, Toast.LENGTH_SHORT).show();
	}

	private void bindqq() {
		Toast.makeText(this, R.string.activity_userinfo_bindqq, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Item index 0 is the camera and index 1 is the gallery, matching the order of the items
	 * array.
	 */
	private void showPhotoDialog() {
		if (isUploadingPortrait) {
			return;
		} else {
			final CharSequence[] items = { getString(R.string.str_take_picture), getString(R.string.str_pick_photo) };
			AlertDialog dlg = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
					.setItems(items, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								// Runtime permissions exist from API 23; below that the camera
								// permission is granted at install and photograph runs directly.
								if (android.os.Build.VERSION.SDK_INT >= 23) {
									int state = UserInfoActivity.this
											.checkSelfPermission(Manifest.permission.CAMERA);
									LogCat.i(TAG, "CAMERA权限 state=" + state);
									if (state != PackageManager.PERMISSION_GRANTED) {
										LogCat.i(TAG, "申请CAMERA权限");
										// When a rationale is to be shown, the user is sent to
										// the app settings screen instead of the system prompt.
										// Otherwise the system prompt's answer arrives in
										// onRequestPermissionsResult under CAMERA_REQUEST_CODE.
										if (UserInfoActivity.this
												.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
											showMessageOKCancel(
													UserInfoActivity.this.getResources()
															.getString(R.string.str_camera_msg),
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(DialogInterface dialog, int which) {
															LogCat.i(TAG, "申请CAMERA权限B");
															Toast.makeText(UserInfoActivity.this,
																	R.string.str_camera_can_not_use,
																	Toast.LENGTH_LONG).show();
															goAppDetailSettingIntent();
														}
													});

										} else {
											UserInfoActivity.this.requestPermissions(
													new String[] { Manifest.permission.CAMERA }, CAMERA_REQUEST_CODE);
										}
									} else {
										photograph();
									}
								} else {
									photograph();
								}
								break;
							case 1:
								pickPhotoFromGallery();
								break;
							}
						}
					}).create();
			dlg.show();
		}
	}

	/**
	 * Two-button dialog whose positive button runs okListener; the null negative listener just
	 * dismisses.
	 */
	private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).setMessage(message)
				.setPositiveButton(R.string.string_nd_setting, okListener)
				.setNegativeButton(R.string.str_cancle, null).create().show();
	}

	/**
	 * Needs mounted external storage and a created camera directory. Otherwise a toast is shown
	 * and no capture starts.
	 */
	private void photograph() {
		LogCat.i(TAG, "photograph");
		if (haveSdCard() && IOUtil.createCameraPath()) {
			File sdcardTempFile = new File(CAMERA_FILE_PATH);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Above API 23 a FileProvider content URI with read and write grants is handed to the
			// camera. The authority string must match the provider declared for the app, or
			// getUriForFile throws. Older versions get a plain file URI.
			if (Build.VERSION.SDK_INT > 23) {
				LogCat.i(TAG, "7.0照相");
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						FileProvider.getUriForFile(UserInfoActivity.this, "com.tallario.video.fileprovider", sdcardTempFile));
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			} else {
				LogCat.i(TAG, "不是7.0照相");
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
			}
			startActivityForResult(intent, REQUEST_PORTRAIT_CAMERA);
		} else {
			ToastUtils.showMsg(this, R.string.str_sdcard_can_not_use);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result array means the request was interrupted before the user answered, so
		// nothing proceeds.
		if (grantResults == null || grantResults.length == 0) {
			return;
		}
		doNext(requestCode, grantResults);
	}

	/**
	 * Each request here asks for a single permission, so only grantResults[0] is checked.
	 */
	private void doNext(int requestCode, int[] grantResults) {
		LogCat.i(TAG, "onRequestPermissionsResult requestCode=" + requestCode + " grantResults[0]=" + grantResults[0]);
		if (requestCode == CAMERA_REQUEST_CODE) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				photograph();
			} else {
				Toast.makeText(UserInfoActivity.this, R.string.str_camera_can_not_use, Toast.LENGTH_LONG).show();
			}
		} else if (requestCode == READ_EXTERNAL_STORAGE_REQUEST_CODE) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Calls the variant that skips requestPermission; checking again would only repeat
				// the dialog logic after the grant.
				pickPhotoFromGalleryGetPermissions();
			} else {
				Toast.makeText(context, R.string.str_sdcard_can_nonono_use,Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Same gallery intent as pickPhotoFromGallery, minus the permission step; used once
	 * READ_EXTERNAL_STORAGE has been granted.
	 */
	public void pickPhotoFromGalleryGetPermissions() {
		if (IOUtil.checkSDCardAvailable() && IOUtil.createCameraPath()) {
			Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
			pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(pickIntent, REQUEST_PORTRAIT_PICK_PHOTO);
		} else {
			ToastUtils.showMsg(this, R.string.str_sdcard_can_not_use);
		}
	}

	/**
	 * Sends the user to this app's system details page so the camera permission can be enabled by
	 * hand. If no activity handles the intent, a toast is shown instead of crashing.
	 */
	private void goAppDetailSettingIntent() {
		Toast.makeText(this, R.string.str_camera_msg, Toast.LENGTH_LONG).show();
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The two branches together cover every SDK level: the details-settings action from API 9,
		// and the older settings component below it.
		if (Build.VERSION.SDK_INT >= 9) {
			intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			intent.setData(Uri.fromParts("package", getPackageName(), null));
		} else if (Build.VERSION.SDK_INT <= 8) {
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
			intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
		}
		try{
			context.startActivity(intent); 	
		}catch(Exception e){
			Toast.makeText(this, R.string.str_camera_can_not_go, Toast.LENGTH_LONG).show();;
		}
	}

	/**
	 * The pick only starts here when requestPermission returns true. Otherwise it resumes later
	 * through doNext, or not at all if the user is sent to settings.
	 */
	private void pickPhotoFromGallery() {
		if (IOUtil.checkSDCardAvailable() && IOUtil.createCameraPath()) {
			if (requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
					getResources().getString(R.string.str_read_external_storage_msg),
					READ_EXTERNAL_STORAGE_REQUEST_CODE, true)) {
				Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
				pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(pickIntent, REQUEST_PORTRAIT_PICK_PHOTO);			
			}
		} else {
			ToastUtils.showMsg(this, R.string.str_sdcard_can_not_use);
		}
	}

	/**
	 * Returns true only when the permission is already held, or on API below 23. Returns false
	 * whenever a dialog or system prompt is shown instead. shouldShowRequestPermissionRationale is
	 * false both before the first request and after a permanent denial. In those states the
	 * settings dialog appears, and OK opens settings when isSetup is true. The system prompt is
	 * requested only after an earlier plain denial.
	 */
	private boolean requestPermission(String permission, String permissionName, int requestCode, boolean isSetup) {
		if (Build.VERSION.SDK_INT < 23) {
			return true;
		}
		int state = checkSelfPermission(permission);
		LogCat.i("MainActivity", permission + "权限 state=" + state);
		if (state == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			LogCat.i("MainActivity", "申请权限:" + permission);
			if (!shouldShowRequestPermissionRationale(permission)) {
				showMessageOKCancel(getResources().getString(R.string.str_permission_msg, permissionName),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								LogCat.i("MainActivity", "申请权限B");
								Toast.makeText(context,
										getString(R.string.str_permission_can_not_use, permissionName),
										Toast.LENGTH_LONG).show();
								if (isSetup) {
									goAppDetailSettingIntent(permissionName);
								}
							}
						}, null);
			} else {
				requestPermissions(new String[] { permission }, requestCode);
			}
		}
		return false;
	}

	/**
	 * Three-argument overload taking a cancel listener; requestPermission passes null, so cancel
	 * just dismisses.
	 */
	private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener) {
		new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom)).setMessage(message)
				.setPositiveButton(R.string.string_nd_setting, okListener)
				.setNegativeButton(R.string.str_cancle, cancelListener).create().show();
	}

	/**
	 * Same settings navigation as the no-argument version, but the toasts name the given
	 * permission.
	 */
	private void goAppDetailSettingIntent(String permissionName) {
		Toast.makeText(context, getString(R.string.str_permission_msg, permissionName), Toast.LENGTH_LONG).show();
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (Build.VERSION.SDK_INT >= 9) {
			intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			intent.setData(Uri.fromParts("package", getPackageName(), null));
		} else if (Build.VERSION.SDK_INT <= 8) {
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
			intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
		}
		try{
			startActivity(intent); 	
		}catch(Exception e){
			Toast.makeText(context, getString(R.string.str_permission_can_not_go, permissionName), Toast.LENGTH_LONG).show();;
		}
	}

	/**
	 * Only the MEDIA_MOUNTED state counts; read-only or shared states return false.
	 */
	public boolean haveSdCard() {// sdcard是否存在
		String state = Environment.getExternalStorageState();
		return state.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * File.length is 0 for a missing or empty file, so a cancelled or failed capture never reaches
	 * zoomImage.
	 */
	private void onPortraitCamera() {
		File file = new File(CAMERA_FILE_PATH);
		if (file != null && file.length() > 0) {
			zoomImage(file);
		}
	}

	/**
	 * Compresses the source image into the camera directory on a background thread, then launches
	 * the crop. The crop is skipped if the activity is finishing or no path came back.
	 */
	private void zoomImage(final File file) {
		if (!haveSdCard()) {
			ToastUtils.showMsg(this, R.string.str_sdcard_can_not_use);
			return;
		}
		final File uploadDir = new File(Constants.CAMERA_PATH);
		if (uploadDir == null || file == null) {
			return;
		}
		final String cachePath = uploadDir.getAbsolutePath();

		new AsyncTask() {
			@Override
			protected Object doInBackground(Object... params) {
				// The returned path string becomes the input to startPhotoZoom, which in the newer
				// branch also overwrites it with the crop result.
				return ImagetUtils.bitmapCompress(cachePath, file.getAbsolutePath());
			}

			@Override
			protected void onPostExecute(Object result) {
				String path = (String) result;
				if (!UserInfoActivity.this.isFinishing() && !StringUtil.isBlank(path)) {
					// 150 becomes outputX and outputY, and with aspect 1:1 this requests a 150x150
					// square crop.
					startPhotoZoom(path, 150);
				}
			}
		}.execute();
	}

	/**
	 * Written only in the API > 23 branch of startPhotoZoom, and read back in onPortraitCrop after
	 * the crop returns.
	 */
	Uri outputUri;

	/**
	 * With return-data set, the older path expects the cropped bitmap in the result extras under
	 * "data".
	 */
	private void startPhotoZoom(String path, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);
		// Above API 23 the crop reads and writes the same content URI through EXTRA_OUTPUT, so the
		// result replaces the compressed file at path.
		if (Build.VERSION.SDK_INT > 23) {
			LogCat.i(TAG, "7.0裁剪");
			intent.putExtra("noFaceDetection", true);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			outputUri = FileProvider.getUriForFile(context, "com.tallario.video.fileprovider", new File(path));
			intent.setDataAndType(FileProvider.getUriForFile(context, "com.tallario.video.fileprovider", new File(path)),
					"image/*");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
		} else {
			LogCat.i(TAG, "不是7.0裁剪");
			intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
		}
		startActivityForResult(intent, REQUEST_PORTRAIT_CROP);
	}

	/**
	 * Resolves the picked URI to a file path. It queries the content resolver and reads the DATA
	 * column of the first row. When the query yields no cursor, it falls back to
	 * AppUtils.getImageAbsolutePath.
	 */
	private void onPortraitPick(Intent data) {

		Cursor cursor = null;

		if (data == null) {
			return;
		}
		Uri mUri = data.getData();
		try {
			cursor = getContentResolver().query(mUri, null, null, null, null);
			if (cursor == null && mUri != null) {
				String ss = AppUtils.getImageAbsolutePath(this, mUri);
				LogCat.i(TAG, "cursor==null&&uri!=null ss:" + ss);
				zoomImage(new File(ss));
				return;
			}
			// An empty cursor leaves no row to read, so nothing is cropped.
			if (cursor.moveToNext()) {
				String strImgPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				zoomImage(new File(strImgPath));
			}
		} catch (Exception e) {
			LogCat.i(TAG, "error uri:" + mUri);
			e.printStackTrace();
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Holds the cropped bitmap between onPortraitCrop and the background task that saves it.
	 */
	Bitmap photo;

	/**
	 * Loads the crop result. Above API 23 it decodes the file behind outputUri; older versions
	 * read the small bitmap from the extras. Any missing piece ends the flow before the upload
	 * flag is set.
	 */
	private void onPortraitCrop(Intent data) {
		if (Build.VERSION.SDK_INT > 23) {
			LogCat.i(TAG, "7.0上传");
			if (outputUri != null) {
				try {
					photo = MediaStore.Images.Media.getBitmap(this.getContentResolver(), outputUri);
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
			}
		} else {
			LogCat.i(TAG, "不是7.0上传");
			if (data == null) {
				return;
			}
			Bundle extras = data.getExtras();
			if (extras == null) {
				return;
			}
			photo = extras.getParcelable("data");
			LogCat.i(TAG, "不是7.0上传B");
		}
		if (photo == null) {
			return;
		}
		// Set before the asynchronous save, so the chooser stays blocked from this point until
		// uploadPortrait finishes.
		isUploadingPortrait = true;
		showProgressDialog(R.string.str_dialog_reseting_portrait);
		LogCat.i(TAG, "上传ing");
		// Saving runs in the background, and onPostExecute then starts the upload on the main
		// thread. This order ensures uploadFile is complete before uploadPortrait checks it.
		new AsyncTask() {

			@Override
			protected void onPostExecute(Object result) {
				if (isFinishing()) {
					return;
				}
				uploadPortrait();

			}

			@Override
			protected Object doInBackground(Object... params) {
				saveMyBitmap(photo);
				return null;
			}
		}.execute();
	}

	/**
	 * Builds a multipart form with token, deviceid, type and the file part. A missing uploadFile
	 * (for example one deleted by saveMyBitmap after a failure) ends the upload and clears the
	 * flag.
	 */
	private void uploadPortrait() {
		MultipartBody.Builder builder = new MultipartBody.Builder();
		builder.addFormDataPart("token", getNanduApplication().getUserToken());
		builder.addFormDataPart("deviceid", DeviceUtils.getDeviceID(getApplicationContext()));
		if (uploadFile.exists()) {
			LogCat.i(TAG, uploadFile.getAbsolutePath());
		} else {
			isUploadingPortrait = false;
			closeProgressDialog();
			return;
		}
		final RequestBody requestFile1 = RequestBody.create(MediaType.parse("image/jpeg"), uploadFile);
		builder.addFormDataPart("type","image/jpeg");
		builder.addFormDataPart("file", uploadFile.getName(),requestFile1);
		LogCat.i(TAG, "Params file="+uploadFile.getName());
		// OkHttp delivers these callbacks off the main thread, so dialog and toast work is posted
		// with runOnUiThread.
		NanduClient.post("https://vapi.videoapp.example/app.php?m=User&a=uploadAvatar", builder,new Callback() {
			
			@Override
			public void onFailure(Call call, IOException e) {
				LogCat.i(TAG,"error:"+e.getMessage());
				isUploadingPortrait = false;
				UserInfoActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						closeProgressDialog();
						ToastUtils.showMsg(UserInfoActivity.this, R.string.network_error);			
					}
				});
				
			}
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The body is decoded as UTF-8 and parsed by ModifyBean.getBean. A null bean is
				// treated as a failure below.
				byte[] bytes = response.body().bytes();
				String content = new String(bytes, "UTF-8");
				LogCat.i(TAG, "onResponse content = " + content);
				final ModifyBean bean = ModifyBean.getBean(content);
				UserInfoActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Runs before the null check, so it receives the bean even when parsing
						// failed.
						RequestFilterClass.filterRespLoginState(UserInfoActivity.this,bean);
						if (bean == null) {
							ToastUtils.showMsg(UserInfoActivity.this, R.string.str_reset_portrait_failure);
							isUploadingPortrait = false;
							closeProgressDialog();
							return;
						}
						// errcode 0 means success. Otherwise the server's errmsg is shown, or the
						// default failure text.
						if (bean.errcode != 0) {
							ToastUtils.showToastWithDefault(UserInfoActivity.this, bean.errmsg, R.string.str_reset_portrait_failure);
							isUploadingPortrait = false;
							closeProgressDialog();
							return;
						}
						// The server avatar is stored first, so updateInfo, which prefers it,
						// shows the new image.
						getNanduApplication().saveUserAvatar(bean.avatar);
						sendLoginSuccessBroadCast();
						ToastUtils.showMsg(UserInfoActivity.this, R.string.str_reset_portrait_success);
						updateInfo();
						isUploadingPortrait = false;
						closeProgressDialog();
					}
				});

			}
		});
	}

	/**
	 * Deletes and recreates uploadFile, then writes the bitmap as PNG; the quality value 100 has
	 * no effect for PNG. On an exception or OutOfMemoryError the file is deleted, and
	 * uploadPortrait then stops at its exists check.
	 */
	public void saveMyBitmap(Bitmap bitmap) {
		FileOutputStream fOut = null;
		try {
			if (uploadFile.exists()) {
				uploadFile.delete();
			}
			uploadFile.createNewFile();
			fOut = new FileOutputStream(uploadFile);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			LogCat.i(TAG, "保存最后生成的图片到本地，用来上传:" + uploadFile.toString());
		} catch (Exception e) {
			e.printStackTrace();
			uploadFile.delete();
		} catch (OutOfMemoryError oom) {
			oom.printStackTrace();
			uploadFile.delete();
		} finally {
			try {
				if (fOut != null)
					fOut.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The camera result needs no Intent because the image goes to CAMERA_FILE_PATH. Crop and pick
	 * results need non-null data. Results that are not RESULT_OK are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogCat.i(TAG, "onActivityResult:" + requestCode + "------resultCode:" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		if (REQUEST_PORTRAIT_CAMERA == requestCode && resultCode == RESULT_OK) {
			onPortraitCamera();
		} else if (REQUEST_PORTRAIT_CROP == requestCode && resultCode == RESULT_OK && data != null) {
			onPortraitCrop(data);
		} else if (REQUEST_PORTRAIT_PICK_PHOTO == requestCode && resultCode == RESULT_OK && data != null) {
			onPortraitPick(data);
		} else if(REQUEST_CHG_NAME == requestCode && resultCode== RESULT_OK){
			// Only the nickname is refreshed here; the avatar is left as it is.
			mTv_nick.setText(getNanduApplication().getLoginName());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A logged-out user is not left on this screen. MainEvent(CHOOSE_TYPE) is posted and the activity
		// closes.
		if (!getNanduApplication().isLogined()) {
			EventBus.getDefault().post(new MainEvent(MainEvent.CHOOSE_TYPE));
			finish();
		}
	}
}
