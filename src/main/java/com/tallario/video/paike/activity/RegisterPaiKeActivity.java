/*
 * Lets a logged-in user accept the agreement and enable camera-contributor rights through one POST
 * request. The register button stays disabled and half transparent until the checkbox is ticked,
 * and tapping the title opens the agreement page in a web activity. When the reply has errcode 0,
 * the preference sp_key_is_procamera is saved as 1, the video recorder opens and this screen
 * closes.
 */
package com.tallario.video.paike.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.video.R;
import com.tallario.video.activity.BaseActionBarActivity;
import com.tallario.video.bean.RespBean;
import com.tallario.video.event.MainEvent;
import com.tallario.video.utils.AppUtils;
import com.tallario.video.utils.DeviceUtils;
import com.tallario.video.utils.LogCat;
import com.tallario.video.utils.NanduClient;
import com.tallario.video.utils.RequestFilterClass;
import com.tallario.video.utils.SharedPreferencesUtils;
import com.tallario.video.utils.StringUtil;
import com.tallario.video.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.Timer;

import org.greenrobot.eventbus.EventBus;

/**
 * 注册为拍客（开通拍客权限）
 */

public class RegisterPaiKeActivity extends BaseActionBarActivity implements
		View.OnClickListener {
	private Button btnReg;

	private TextView tvTitle;
	private CheckBox checkBox;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_register_video;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionbarLeftDrawable(R.drawable.nv50_back, "");
	}

	private Timer mCountDownTimer = null;

	@Override
	protected void onDestroy() {
		// The timer is cancelled only if one was set, so it cannot run after the activity is gone.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		super.onDestroy();

	}

	@Override
	protected void initView() {
		super.initView();
		btnReg = (Button) findViewById(R.id.btn_activity_register_finish);
		checkBox = (CheckBox) findViewById(R.id.checkBox2);
		tvTitle = (TextView) findViewById(R.id.tv_activity_reg_title);
		tvTitle.setOnClickListener(this);
		btnReg.setOnClickListener(this);
		// mutate() gives this button its own drawable state, so changing alpha does not affect
		// other views sharing the same background. Alpha 128 of 255 shows it as roughly half
		// transparent while disabled.
		btnReg.getBackground().mutate().setAlpha(128);
		btnReg.setEnabled(false);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				LogCat.i("RegisterPaiKeActivity", "onCheckedChanged = " + checkBox.isChecked());
				if (checkBox.isChecked()) {
					enableReg(true);
				} else {
					enableReg(false);
				}

			}
		});
		tvTitle = (TextView) findViewById(R.id.tv_activity_reg_title);
		TextView tvMem = (TextView) findViewById(R.id.tv_mem);

		String memStr = getResources().getString(R.string.activity_register_paike_mem3);
		SpannableStringBuilder style = new SpannableStringBuilder(memStr);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(
				getResources().getColor(R.color.default_orange_font));
		// Colours four characters orange in each span: the ranges 1–5, 6–10, 11–15, 16–20 and
		// 21–25 are end-exclusive, so the string resource must be at least 25 characters long.
		style.setSpan(colorSpan, 1, 5,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(
				getResources().getColor(R.color.default_orange_font));
		style.setSpan(colorSpan1, 6, 10,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(
				getResources().getColor(R.color.default_orange_font));
		style.setSpan(colorSpan2, 11, 15,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		ForegroundColorSpan colorSpan3 = new ForegroundColorSpan(
				getResources().getColor(R.color.default_orange_font));
		style.setSpan(colorSpan3, 16, 20,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		ForegroundColorSpan colorSpan4 = new ForegroundColorSpan(
				getResources().getColor(R.color.default_orange_font));
		style.setSpan(colorSpan4, 21, 25,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		// append keeps any text the view already had from the layout and adds the styled text
		// after it.
		tvMem.append(style);

	}

	/**
	 * Alpha 255 means fully opaque when enabled and 128 when disabled, always kept in step with
	 * setEnabled.
	 */
	private void enableReg(boolean isEnabled) {
		if (isEnabled) {
			btnReg.getBackground().mutate().setAlpha(255);
		} else {
			btnReg.getBackground().mutate().setAlpha(128);
		}
		btnReg.setEnabled(isEnabled);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_activity_register_finish: {
			register();
		}
			break;
		case R.id.tv_activity_reg_title: {
			AppUtils.startWebActivity(RegisterPaiKeActivity.this, null,
					"https://web.video.example/corp/paike-agreement.html", null, null,
					false);
		}
		default:
			break;
		}
	}

	private boolean isRegistering = false;

	/**
	 * isRegistering blocks repeat taps while a request is in flight; onFinish clears it after
	 * success or failure. The request is sent only when the user has a non-blank mobile number.
	 */
	private void register() {
		if (isRegistering) {
			return;
		}
		isRegistering = true;
		if (!StringUtil.isBlank(getNanduApplication().getUserMobile())) {
			RequestParams params = new RequestParams();
			params.put("token", getNanduApplication().getUserToken());
			params.put("deviceid",
					DeviceUtils.getDeviceID(getApplicationContext()));

			showProgressDialog(R.string.str_dialog_logining);
			NanduClient.post("https://api.video.example/app.php?s=/User/setProcamera",
					params,new AsyncHttpResponseHandler()  {

				@Override
				public void onFinish() {
					super.onFinish();
					closeProgressDialog();
					isRegistering = false;
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					ToastUtils.showMsg(
							RegisterPaiKeActivity.this,
							getResources().getString(R.string.network_error));
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					// An unreadable body leaves content empty, which is then passed to
					// RespBean.getBean as-is.
					String content = "";
					try {
						content = new String(responseBody, "UTF-8");
					} catch (Exception e) {

					}
					LogCat.i("RegisterPaiKeActivity", "login content = " + content);
					RespBean bean = RespBean.getBean(content);
					RequestFilterClass.filterRespLoginState(
							RegisterPaiKeActivity.this, bean);
					// The saved flag value 1 marks this user as a contributor locally, before the
					// recorder opens.
					if (bean != null && bean.errcode == 0) {
						SharedPreferencesUtils.saveInt(
								getApplicationContext(),
								"sp_key_is_procamera", 1);
						AppUtils.startVideoRecordActivity(RegisterPaiKeActivity.this);
						finish();
					} else {
							ToastUtils.showMsg(
									RegisterPaiKeActivity.this,
									bean != null ? bean.errmsg
											: getResources()
													.getString(
															R.string.network_error));
					}
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogCat.i("RegisterPaiKeActivity", " requestCode:" + requestCode + "resultCode"
				+ resultCode);
		// Passes a result of code 1000 with state 1 back to this screen's own caller with the same
		// code and extra, then closes.
		if (resultCode == 1000 && data.getExtras().getInt("state") == 1) {

			Intent intent = new Intent();
			intent.putExtra("state", 1);
			setResult(1000, intent);
			finish();

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A logged-out user is sent back through MainEvent(CHOOSE_TYPE), and this screen closes.
		if (!getNanduApplication().isLogined()) {
			EventBus.getDefault().post(new MainEvent(MainEvent.CHOOSE_TYPE));
			finish();
		}
	}
}
