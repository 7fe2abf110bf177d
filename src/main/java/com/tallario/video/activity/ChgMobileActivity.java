/*
 * Binds or changes the user's mobile number with an SMS code. Tapping send posts the number to the
 * verify-code endpoint; on success a 60-second Timer posts each tick through mHandler to relabel
 * the send button. An SMS broadcast receiver can pull a six-character code from an incoming
 * message and fill it in through the same handler. Tapping finish posts number, code and token to
 * the bind endpoint. On success it either stores the LoginBean session and broadcasts login
 * success, or saves the new mobile and returns it as the result.
 */
package com.tallario.video.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallario.video.R;
import com.tallario.video.bean.ActivateBean;
import com.tallario.video.bean.LoginBean;
import com.tallario.video.bean.RespBean;
import com.tallario.video.event.MainEvent;
import com.tallario.video.utils.EditTextWithClear;
import com.tallario.video.utils.LogCat;
import com.tallario.video.utils.NanduClient;
import com.tallario.video.utils.RequestFilterClass;
import com.tallario.video.utils.StringUtil;
import com.tallario.video.utils.ToastUtils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * 更改手机号.
 */
public class ChgMobileActivity extends BaseActionBarActivity implements View.OnClickListener {

	private EditText etPhoneNumber;
	private EditText etActivate;
	private ImageView iv_gap1, iv_gap2;
	private Button btnRegOrChg;
	private TextView tvSend;
	/**
	 * Mobile stored in the application, read in initView. It picks the screen wording and makes
	 * try2chgMobile return silently when the same number is entered again.
	 */
	private String oldMobile;
	/**
	 * Session passed as the "LoginData" extra. When present, its token is sent and its data is
	 * saved as a fresh login on success. When null, the application's stored token is sent and
	 * only the mobile is saved. onResume also closes the screen if this is null and nobody is
	 * logged in.
	 */
	private LoginBean loginBean;

	/**
	 * Message codes handled by mHandler: one carries a code string in obj, the other carries the
	 * seconds left in arg1.
	 */
	private static final int WHAT_SET_CAPTCHA = 123;
	private static final int WHAT_COUNT_DWON = 1423;
	private final String TAG = "ChgMobileActivity";

	/**
	 * The finish button is enabled only while the code field holds exactly this many characters.
	 */
	private static final int ACTIVATE_NUMS = 6;

	/**
	 * Number last read from the input, both when sending a code and when submitting; the success
	 * path stores this value.
	 */
	private String mobile = null;
	private Timer mCountDownTimer = null;

	/**
	 * Seconds left in the countdown. It is decremented on the Timer thread and set to 60 or 0 by
	 * startCountDown and resetSendButton.
	 */
	private int time = 60;
	String sms;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try{
			loginBean = (LoginBean) getIntent().getSerializableExtra("LoginData");
			super.onCreate(savedInstanceState);
			LogCat.i(TAG, "onCreate");
			// Listens for incoming SMS with priority 1000, which places this receiver early among
			// receivers of the ordered broadcast. It is unregistered in onDestroy.
			IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
			filter.setPriority(1000);
			smsBR = new SMSBroadcastReceiver();
			registerReceiver(smsBR, filter);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_chg_mobile;
	}

	/** 接收短信广播需要 */
	private SMSBroadcastReceiver smsBR = null;

	/**
	 * Turns an incoming SMS into a candidate code and hands it to mHandler. Any exception while
	 * parsing is swallowed, so a malformed broadcast changes nothing.
	 */
	private class SMSBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!isFinishing()) {
				try {
					if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
						// Each PDU of a multi-part message is decoded, and the non-blank bodies
						// are joined in order.
						Object[] pdus = (Object[]) intent.getExtras().get("pdus"); // PDU:protocol
						StringBuffer sb = new StringBuffer();
						for (Object pdu : pdus) {
							SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu);
							if (message != null) {
								String content = message.getDisplayMessageBody();
								if (!StringUtil.isBlank(content)) {
									sb.append(content);
								}
							}
						}
						LogCat.i(TAG, "sb = " + sb.toString());
						String str = sb.toString();
						// Only a combined body that contains the app's verification-code string is
						// used.
						if (!StringUtil.isBlank(str) && str.contains(getString(R.string.register_verification_code))) {
							// 只取出验证码中的数字
							String sms = str.substring(1, 7);
							if (StringUtil.isActivate(sms)) {
								if (!isFinishing()) {
									// 界面仍存在时才填入
									Message message = new Message();
									message.what = WHAT_SET_CAPTCHA;
									message.obj = sms;
									mHandler.sendMessage(message);
								}
							}
						}
					}
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	protected void initView() {
		try {
			super.initView();
			iv_gap1 = (ImageView) findViewById(R.id.activity_chg_iv_gapbar1);
			iv_gap2 = (ImageView) findViewById(R.id.activity_chg_iv_gapbar2);
			etPhoneNumber = (EditText) findViewById(R.id.et_activity_chg_mobile_or_email);
			etActivate = (EditText) findViewById(R.id.et_activity_chg_mobile_activate);

			final TextView tvSubTitle = (TextView) findViewById(R.id.tv_activity_reg_title);
			// Focusing either field calls changeUI, which moves the highlight bar under it.
			etPhoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					if (hasFocus) {
						changeUI(etPhoneNumber.getId());
					}
				}
			});
			etActivate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					if (hasFocus) {
						changeUI(etActivate.getId());
					}
				}
			});

			RelativeLayout rlClearMobileOrEmail = (RelativeLayout) findViewById(R.id.rl_activity_chg_mobile_mobile_or_email_clear);
			RelativeLayout rlClearActivate = (RelativeLayout) findViewById(R.id.rl_activity_chg_mobile_activate_clear);
			btnRegOrChg = (Button) findViewById(R.id.btn_activity_chg_mobile_finish);
			EditTextWithClear.bindEditTextAndClearView(rlClearMobileOrEmail, etPhoneNumber);
			EditTextWithClear.bindEditTextAndClearView(rlClearActivate, etActivate);
			EditTextWithClear.bindEditTextAndButton(btnRegOrChg, etPhoneNumber, etActivate);
			tvSend = (TextView) findViewById(R.id.tv_activity_chg_mobile_send);

			etActivate.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

					// Any length other than six disables finish; for example, 5 or 7 characters
					// leave it disabled.
					if (s == null || s.length() != ACTIVATE_NUMS) {
						enableReg(false);
					} else {
						enableReg(true);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			// Setting empty text triggers onTextChanged with length 0, so the finish button starts
			// disabled.
			etActivate.setText("");
			tvSend.setOnClickListener(this);
			btnRegOrChg.setOnClickListener(this);

			oldMobile = getNanduApplication().getUserMobile();
			// A stored mobile counts as present only when it is non-blank and exactly 11
			// characters. Otherwise the bind wording is used and hasMobile is false, which later
			// selects the success toast.
			if (StringUtil.isBlank(oldMobile) || oldMobile.length() != 11) {
				setActionbarTitle(R.string.activity_chgpassword_actionbar_title, "");
				tvSubTitle.setText(R.string.activity_chg_mobile_info);
				btnRegOrChg.setText(R.string.activity_chgmobile_finish);
				hasMobile = false;
			} else {
				setActionbarTitle(R.string.activity_chgpassword_actionbar_title2, "");
				tvSubTitle.setText(R.string.activity_chg_mobile_info2);
				btnRegOrChg.setText(R.string.activity_chgmobile_change);
				hasMobile = true;
			}

			setActionbarRightDrawable(-1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean hasMobile = false;

	/**
	 * Checks the inputs in order. An unchanged number returns with no message, an invalid number
	 * or a blank number shows a toast, and a blank code shows a toast and resets the send button.
	 * Only after these checks does it post to the bind endpoint.
	 */
	private void try2chgMobile() {
		try {
			mobile = etPhoneNumber.getText().toString();
			if ((oldMobile != null) && mobile.equals(oldMobile)) {// 手机号没变
				return;
			}
			String txt = etActivate.getText().toString();
			if (!StringUtil.isMobileNO(mobile)) {// 电话号码不合法
				showCenterToast(R.string.str_wrong_mobile_or_email);
				return;
			}
			if (StringUtil.isBlank(mobile)) {
				ToastUtils.showMsg(this, R.string.str_login_nickname_null);
				return;
			}
			if (StringUtil.isBlank(txt)) {// 短信验证码非法
				showCenterToast(R.string.str_sms_error);
				resetSendButton();
				return;
			}

			sms = txt;
			closeKeyBoard();
			FormBody.Builder param = new FormBody.Builder();
			param.add("mobile", mobile);
			param.add("code", txt);
			// The passed-in session token takes precedence over the token stored in the
			// application.
			if (loginBean != null) {
				param.add("token", loginBean.token);
			} else {
				param.add("token", getNanduApplication().getUserToken());
			}
			LogCat.i(TAG, "mobile:" + mobile + "txt" + txt);
			NanduClient.post("https://api.video-app.example/app.php?m=User&a=mobileBind", param, new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					if (isFinishing()) {
						return;
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showCenterToast(R.string.network_error);
						}
					});
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					String content = new String(response.body().bytes(), "UTF-8");
					LogCat.i(TAG, "Constants.API_CHG_MOBILE content = " + content);

					try {
						final RespBean bean = RespBean.getBean(content);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Each response first goes through
								// RequestFilterClass.filterRespLoginState before errcode is
								// examined.
								RequestFilterClass.filterRespLoginState(ChgMobileActivity.this, bean);
								// errcode 0 means success; any other bean shows the server's
								// errmsg, and a null bean shows nothing.
								if (bean != null && bean.errcode == 0) {
									if (!hasMobile) {
										ToastUtils.showMsg(ChgMobileActivity.this, R.string.str_verifypwdsms_success2);
									} else {
										ToastUtils.showMsg(ChgMobileActivity.this, R.string.str_verifypwdsms_success3);
									}

									// With a LoginBean, the whole session is saved with the new
									// mobile and a login-success broadcast is sent. Without one,
									// only the mobile is saved and returned to the caller.
									if (loginBean != null) {
										getNanduApplication().saveLoginData(loginBean.token, loginBean.uid);
										getNanduApplication().saveUserData(loginBean.userName, mobile, loginBean.userAvatar,
												loginBean.isMobileBind,loginBean.isWechatBind,loginBean.isCertification,loginBean.wechatName,loginBean.isProcamera);
										getNanduApplication().saveUserLoginState(loginBean.loginstate);
										getNanduApplication().saveThirdUserData(loginBean.userAvatar);
										sendLoginSuccessBroadCast();
									} else {
										getNanduApplication().saveUserMobile(mobile);
										Intent intent = new Intent();
										intent.putExtra("mobile", mobile);
										// The caller receives the new number in the "mobile" extra
										// along with SettingActivity.RESULT_RESET_PASS_SUCCESS.
										setResult(SettingActivity.RESULT_RESET_PASS_SUCCESS, intent);
									}
									finish();
								} else {
									if (bean != null) {
										ToastUtils.showMsg(ChgMobileActivity.this, bean.errmsg);
									}
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancels any countdown, clears the code field and posts a zero tick. countDown then restores
	 * the send button's normal text and enables it.
	 */
	private void resetSendButton() {
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		Message message = new Message();
		int p = 0;
		time = p;
		message.what = WHAT_COUNT_DWON;
		message.arg1 = p;
		etActivate.setText("");
		mHandler.sendMessage(message);
	}

	private void enableReg(boolean enable) {
		btnRegOrChg.setEnabled(enable);
	}

	/**
	 * 收起软键盘
	 */
	private void closeKeyBoard() {
		closeKeyBoard(etPhoneNumber);
		closeKeyBoard(etActivate);
	}

	/**
	 * Requests an SMS code; "action" is added only when non-null, and onClick passes "bind". The
	 * send button stays disabled with its sending label until the response either starts the
	 * countdown or restores the button.
	 */
	private void sendActivate(String mobile, String action) {
		if (!StringUtil.isMobileNO(mobile)) {
			ToastUtils.showMsg(this, R.string.str_wrong_mobile_or_email);
			return;
		}

		FormBody.Builder params = new FormBody.Builder();
		params.add("mobile", mobile);
		if (action != null) {
			params.add("action", action);
		}
		closeKeyBoard();

		tvSend.setText(R.string.str_sending_sms);
		tvSend.setEnabled(false);
		NanduClient.post("https://api.video-app.example/app.php?m=Public&a=getVerifyCode", params, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				if (isFinishing()) {
					return;
				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						onSendSMSFailureWithToast(false);
						showCenterToast(R.string.network_error);
					}
				});
			}

			@Override
			public void onResponse(final Call call, Response response) throws IOException {
				if (isFinishing()) {
					// If the screen is finishing, the response is closed unread and no UI work is
					// scheduled.
					response.close();
					return;
				}
				// If reading the body fails, content stays empty. If ActivateBean.getBean then
				// yields null, the button is restored with a failure toast.
				String content = "";
				try {
					content = new String(response.body().bytes(), "UTF-8");
				} catch (Exception e) {
				}
				LogCat.i(TAG, "Constants.API_SMS content = " + content);
				final ActivateBean activateBean = ActivateBean.getBean(content);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						RequestFilterClass.filterRespLoginState(ChgMobileActivity.this, activateBean);

						if (activateBean != null) {
							if (activateBean.errcode == 0) {
								startCountDown();
							} else {
								onSendSMSFailureWithToast(false);
							}
							// The server's message is shown both on success and on a server-side
							// error.
							showCenterToast(activateBean.errmsg);
						} else {
							onSendSMSFailureWithToast(true);
						}
					}
				});
			}
		});
		tvSend.setEnabled(false);
	}

	/**
	 * Restores the send button to its normal text and enables it. The generic failure toast is
	 * shown only when requested, because the other callers show their own message.
	 */
	private void onSendSMSFailureWithToast(boolean showToast) {
        if(showToast) {
			showCenterToast(R.string.str_sending_sms_failure);
        }
		tvSend.setText(R.string.activity_activate_send);
		tvSend.setEnabled(true);
	}

	/**
	 * Replaces any running timer and shows 60 seconds. After a one-second delay it then decrements
	 * time every second and posts it, so the ticks go 59, 58, down to 0. At 0 the timer cancels
	 * itself, and countDown re-enables the button.
	 */
	private void startCountDown() {

		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		final Timer timer = new Timer();
		mCountDownTimer = timer;
		int p = 60;
		time = p;
		tvSend.setText(getString(R.string.activity_activate_send_intervel, p));
		tvSend.setEnabled(false);
		mCountDownTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				time--;
				Message message = new Message();
				message.what = WHAT_COUNT_DWON;
				message.arg1 = time;
				mHandler.sendMessage(message);
				if (time == 0) {
					timer.cancel();
				}
			}
		}, 1000, 1000);
	}

	/**
	 * The no-argument Handler uses the looper of the thread that builds the activity, the main
	 * thread, so both the Timer and the receiver can post UI updates here.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {

			case WHAT_SET_CAPTCHA:
				setActivate((String) msg.obj);
				break;

			case WHAT_COUNT_DWON:
				countDown(msg.arg1);
				break;

			default:
				break;
			}
		}
	};

	private void setActivate(String act) {
		if (isFinishing()) {
			return;
		}
		etActivate.setText(act);
	}

	private void countDown(int leftSeconds) {
		if (isFinishing()) {
			return;
		}
		// A zero tick, from the countdown's end or from resetSendButton, restores the send button.
		// Other values only update the seconds shown.
		if (leftSeconds == 0) {
			tvSend.setText(getString(R.string.activity_activate_send));
			tvSend.setEnabled(true);
		} else {
			tvSend.setText(getString(R.string.activity_activate_send_intervel, leftSeconds));
		}
	}

	@Override
	protected void onDestroy() {
		// The timer is cancelled first so no new ticks are posted, then pending messages are
		// dropped. The SMS receiver is unregistered after super.onDestroy.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
		if (smsBR != null) {
			unregisterReceiver(smsBR);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_activity_chg_mobile_finish:
			try2chgMobile();
			break;
		case R.id.tv_activity_chg_mobile_send:
			// The number read here is also kept in mobile, the same field that the submit path
			// later overwrites and saves.
			mobile = etPhoneNumber.getText().toString();
			sendActivate(mobile, "bind");
			break;
		}
	}

	/**
	 * Colours the bar under the focused field red and the other bar with the line colour.
	 */
	private void changeUI(int id) {
		if (id == etPhoneNumber.getId()) {
			iv_gap1.setImageResource(R.color.default_red_color);
			iv_gap2.setImageResource(R.color.line);
		} else if (id == etActivate.getId()) {
			iv_gap2.setImageResource(R.color.default_red_color);
			iv_gap1.setImageResource(R.color.line);
		}
	}

	@Override
	public void onResume() {

		super.onResume();
		// Without a login session or a login in progress, MainEvent(CHOOSE_TYPE) is posted and this screen
		// closes.
		if (!getNanduApplication().isLogined() && loginBean == null) {
			EventBus.getDefault().post(new MainEvent(MainEvent.CHOOSE_TYPE));
			finish();
		}
	}
}
