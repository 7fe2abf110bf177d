/*
 * Drives a password recovery or change screen: the user enters a mobile number, requests an SMS
 * code, types or auto-fills the six-character code, then enters the new password twice. The "TYPE"
 * intent extra picks the forgetPwd or resetPwd variant, both for the code request and for the
 * final submit. The countdown Timer thread and the SMS broadcast receiver only post messages to
 * mHandler, which runs countDown or setActivate on the main thread. The field time is shared
 * between the timer task and those messages, and onDestroy cancels the timer, drops pending
 * messages and unregisters the receiver.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallario.video.R;
import com.tallario.video.bean.ActivateBean;
import com.tallario.video.bean.RespBean;
import com.tallario.video.constant.Constants;
import com.tallario.video.utils.EditTextWithClear;
import com.tallario.video.utils.LogCat;
import com.tallario.video.utils.NanduClient;
import com.tallario.video.utils.RequestFilterClass;
import com.tallario.video.utils.StringUtil;
import com.tallario.video.utils.ToastUtils;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

public class ForgotPasswordActivity extends BaseActionBarActivity implements View.OnClickListener{

	private final String TAG = "ForgotPasswordActivity";
	/**
	 * Message codes used by mHandler: WHAT_COUNT_DWON carries the remaining seconds in arg1, and
	 * WHAT_SET_CAPTCHA carries a received code string in obj.
	 */
	private  static final int WHAT_COUNT_DWON = 1423;
	/**
	 * Exact code length that unlocks the password fields; the SMS receiver also extracts exactly
	 * this many characters.
	 */
	private  static final int ACTIVATE_NUMS = 6;
	private  static final int WHAT_SET_CAPTCHA = 123;
	
	private EditText etPhoneNumber;
	private EditText etPassword;
	private EditText etPassword_again;
	private EditText etActivate;
	private Button btnReg;
	
	private RelativeLayout rlPhoneNumber;
	private RelativeLayout rlPasswordClear;
	private RelativeLayout rlPasswordAgainClear;
	
	private String smstoken = "";
	private RelativeLayout rlActivateClear;
	private Timer mCountDownTimer = null;
	private TextView tvSend;
	/**
	 * Seconds left before another code may be requested; startCountDown resets it to 60 and the
	 * timer task decrements it once per tick.
	 */
	private int time = 60;
	private SMSBroadcastReceiver smsBR = null;
	String password;
	String sms;
	private int type = 0;// 0：忘记密码 1：修改密码
	
	/**
	 * Receives messages posted from the timer thread and the SMS receiver so that view updates
	 * happen on the main thread; unknown what codes are ignored.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			switch(msg.what){
			case WHAT_COUNT_DWON:
				countDown(msg.arg1);
				break;
			case WHAT_SET_CAPTCHA:
				String smsCode = (String)msg.obj;
				setActivate(smsCode);
				break;
			}
		}
	};
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_forgot_password;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		type = intent.getIntExtra("TYPE", 0);
		LogCat.i(TAG, "onCreate type= " + type);
		// The receiver is registered here for the whole activity lifetime and unregistered in
		// onDestroy, so auto-filling a code works only while this screen exists.
		IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        filter.setPriority(1000);    // 优先级最大
        smsBR = new SMSBroadcastReceiver();
        registerReceiver(smsBR, filter);
	}
	@Override
	protected void initView(){
		super.initView();
		
		initGapBars();
		
		etPhoneNumber = (EditText) findViewById(R.id.et_activity_forgot_password_mobile_or_email);
		etActivate = (EditText) findViewById(R.id.et_activity_forgot_password_activate);
		etPassword = (EditText) findViewById(R.id.et_activity_forgot_password_password);
		etPassword_again = (EditText) findViewById(R.id.et_activity_forgot_password_password_again);
		

		etPhoneNumber.setOnFocusChangeListener(new EditTextOnFocusChangeListener());
		etActivate.setOnFocusChangeListener(new EditTextOnFocusChangeListener());
		etPassword.setOnFocusChangeListener(new EditTextOnFocusChangeListener());
		etPassword_again.setOnFocusChangeListener(new EditTextOnFocusChangeListener());
		
		rlPhoneNumber = (RelativeLayout) findViewById(R.id.rl_activity_forgot_password_mobile_or_email_clear);
		rlActivateClear = (RelativeLayout) findViewById(R.id.rl_activity_forgot_password_activate_clear);
		rlPasswordClear = (RelativeLayout) findViewById(R.id.rl_activity_forgot_password_password_clear);
		rlPasswordAgainClear = (RelativeLayout) findViewById(R.id.rl_activity_forgot_password_password_again_clear);
		btnReg = (Button) findViewById(R.id.btn_activity_forgot_password_finish);
		
		EditTextWithClear.bindEditTextAndClearView(rlPhoneNumber, etPhoneNumber);
		EditTextWithClear.bindEditTextAndClearView(rlActivateClear, etActivate);
		EditTextWithClear.bindEditTextAndClearView(rlPasswordClear, etPassword);
		EditTextWithClear.bindEditTextAndClearView(rlPasswordAgainClear, etPassword_again);
		EditTextWithClear.bindEditTextAndButton(btnReg, etPhoneNumber, etActivate, etPassword, etPassword_again);
		
		tvSend = (TextView) findViewById(R.id.tv_activity_forgot_password_send);
		
		etActivate.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The password fields are enabled only while the code field holds exactly six
				// characters; five or seven characters disable them again.
				if(s != null && s.length() == ACTIVATE_NUMS){
					enableReg(true);
				}else{
					enableReg(false);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Setting the text programmatically fires onTextChanged with length 0, so both password
		// fields start disabled until a code is entered.
		etActivate.setText("");
		
		tvSend.setOnClickListener(this);
		btnReg.setOnClickListener(this);
		
		etPassword_again.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Pressing Done on the last field submits exactly as the finish button does; other
				// IME actions return false and keep the default handling.
				if(actionId == EditorInfo.IME_ACTION_DONE){
					try2resetPassword();
					return true;
				}
				return false;
			}
		});
		setActionbarLeftDrawable(R.drawable.icon50_back,"");
		setActionbarRightDrawable(-1);
	}

	private List<ImageView> gapBars;
	/**
	 * Four bars sit under the four inputs, in the same order as the cases in changeUI; the first
	 * bar starts highlighted because the phone field is the first input.
	 */
	private void initGapBars() {
		gapBars = new LinkedList<ImageView>();
		gapBars.add((ImageView) findViewById(R.id.forgot_password_iv_gapbar1));
		gapBars.add((ImageView) findViewById(R.id.forgot_password_iv_gapbar2));
		gapBars.add((ImageView) findViewById(R.id.forgot_password_iv_gapbar3));
		gapBars.add((ImageView) findViewById(R.id.forgot_password_iv_gapbar4));
		
		gapBars.get(0).setImageResource(R.color.default_red_color);
	}
	
	/**
	 * Clears every bar and then highlights only the one matching the focused input; an id with no
	 * matching case leaves all bars cleared.
	 */
	private void changeUI(int id){
		clearUI();
		switch(id){
		case R.id.et_activity_forgot_password_mobile_or_email:
			gapBars.get(0).setImageResource(R.color.default_red_color);
			break;
		case R.id.et_activity_forgot_password_activate:
			gapBars.get(1).setImageResource(R.color.default_red_color);
			break;
		case R.id.et_activity_forgot_password_password:
			gapBars.get(2).setImageResource(R.color.default_red_color);
			break;
		case R.id.et_activity_forgot_password_password_again:
			gapBars.get(3).setImageResource(R.color.default_red_color);
			break;
		}
	}
	
	private void clearUI(){
		for(ImageView iv : gapBars){
			iv.setImageResource(R.color.line);
			}
	}
	
	/**
	 * Checks run in order and stop at the first failure, each with its own toast: phone format,
	 * blank phone, blank password, password shorter than six characters, then a mismatched repeat.
	 * For example "12345" fails the length check before the two entries are compared.
	 */
	private void try2resetPassword() {
		String id = etPhoneNumber.getText().toString();
		String pwd = etPassword.getText().toString();
		String pwdAgain = etPassword_again.getText().toString();
		String activate = etActivate.getText().toString();

		if (!StringUtil.isMobileNO(id)) {
			showCenterToast(R.string.str_wrong_mobile_or_email);
			return;
		}

		if(StringUtil.isBlank(id)){
			ToastUtils.showMsg(getNanduApplication(), R.string.str_login_nickname_null);
			return;
		}
		if(StringUtil.isBlank(pwd)){
			ToastUtils.showMsg(getNanduApplication(), R.string.str_login_no_password);
			return;
		}
		if(pwd.length() < 6){				
			ToastUtils.showMsg(getNanduApplication(), R.string.str_login_password_toshort);
			return;
		}
		if(!pwdAgain.equals(pwd)){				
			ToastUtils.showMsg(getNanduApplication(), R.string.str_login_password_not_uniformity);
			return;
		}
		password = pwd;
		sms = activate;
		closeKeyBoard();

		FormBody.Builder builder = new FormBody.Builder();
		builder.add("mobile", id);
		if(activate != null){
			builder.add("code", activate);
		}
		// pwdAgain equals pwd at this point, so either value may be sent.
		builder.add("passwd", pwdAgain);
		// The user token is added only when one is set, as it may be on the change-password path.
		if(Constants.userToken!= null){
			builder.add("token", Constants.userToken);
		}
		String uri = null;
		// type 1 posts to resetPwd and any other value posts to forgetPwd, matching the action
		// chosen in onClick.
		if(type == 1){
			uri = "https://api.video.example/app.php?m=User&a=resetPwd";
		}else{
			uri = "https://api.video.example/app.php?m=User&a=forgetPwd";
		}
		NanduClient.post(uri, builder, new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				// No toast is shown if the activity is already closing.
				if (isFinishing()) {
					return;
				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						showCenterToast(R.string.network_error);
						closeProgressDialog();
					}
				});

			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String content = new String(response.body().bytes(), "UTF-8");
				LogCat.i(TAG, "response = " + content);
				final RespBean bean = RespBean.getBean(content);
				try {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							RequestFilterClass.filterRespLoginState(ForgotPasswordActivity.this, bean);
							// Success is errcode 0: the app logs out, the logout broadcast is
							// sent, and the result code tells the caller the reset succeeded
							// before the screen closes. A non-zero errcode shows errmsg only when
							// errmsg is non-null.
							if (bean != null && bean.errcode == 0) {
								ToastUtils.showMsg(getNanduApplication(), R.string.str_verifypwdsms_success);

								getNanduApplication().logout();

								sendLogoutCast();
								setResult(SettingActivity.RESULT_RESET_PASS_SUCCESS);
								finish();

							} else if (bean != null && bean.errmsg != null) {

								ToastUtils.showMsg(getNanduApplication(), bean.errmsg);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Only the password fields are toggled; the phone and code fields stay editable.
	 */
	private void enableReg(boolean flag){
		etPassword.setEnabled(flag);
		etPassword_again.setEnabled(flag);
	}
	
	private void resetSendButton() {
		if(mCountDownTimer != null){
			mCountDownTimer.cancel();
		}
		Message msg = new Message();
		time = 0;
		msg.what = WHAT_COUNT_DWON;
		msg.arg1 = time;
		etActivate.setText("");
		mHandler.sendMessage(msg);
	}
	private void closeKeyBoard(){
		closeKeyBoard(etPhoneNumber);
		closeKeyBoard(etActivate);
		closeKeyBoard(etPassword);
		closeKeyBoard(etPassword_again);
	}

	/**
	 * An invalid number stops here before any request, and the send label keeps its current state.
	 */
	private void sendActivate(String phone, String action) {
		if (!StringUtil.isMobileNO(phone)) {
			ToastUtils.showMsg(getNanduApplication(), R.string.str_wrong_mobile_or_email);
			return;
		}
		FormBody.Builder builder = new FormBody.Builder();
		if(phone != null){
			builder.add("mobile", phone);
		}
		if(action != null){
			builder.add("action", action);
		}
		
		closeKeyBoard();
		// The label is disabled until the request ends, so repeated taps cannot start overlapping
		// requests.
		tvSend.setText(R.string.str_sending_sms);
		tvSend.setEnabled(false);
		NanduClient.post("https://api.video.example/app.php?m=Public&a=getVerifyCode", builder, new Callback() {
			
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
			public void onResponse(Call call, Response response) throws IOException {
				// The response is closed unread when the activity is finishing, so no UI work is
				// queued.
				if (isFinishing()) {
					response.close();
					return;
				}
				String content = new String(response.body().bytes(), "UTF-8");
				LogCat.i(TAG, "Constants.API_SMS content = " + content);
				final ActivateBean bean = ActivateBean.getBean(content);
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						RequestFilterClass.filterRespLoginState(ForgotPasswordActivity.this, bean);
						// errcode 0 starts the 60-second countdown, and any other code restores
						// the send label; errmsg is shown in both cases. A response that cannot be
						// parsed restores the label with the generic failure toast.
						if (bean != null) {
							if (bean.errcode == 0) {
								startCountDown();
							} else {
								onSendSMSFailureWithToast(false);
							}

							showCenterToast(bean.errmsg);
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
	 * bool chooses whether the generic failure toast is shown; the label always returns to its
	 * initial text and becomes clickable.
	 */
	private void onSendSMSFailureWithToast(boolean bool){
		if(bool){
			showCenterToast(R.string.str_sending_sms_failure);
		}
		tvSend.setText(R.string.activity_activate_send);
		tvSend.setEnabled(true);
	}

	private void startCountDown() {
		// Cancelling the previous timer keeps a single task posting ticks, so two countdowns
		// cannot interleave.
		if(mCountDownTimer != null){
			mCountDownTimer.cancel();
		}
		// The task captures this local timer, so at zero it cancels its own timer even if
		// mCountDownTimer has since been replaced.
		final Timer timer = new Timer();
		mCountDownTimer = timer;
		time = 60;
		tvSend.setText(getString(R.string.activity_activate_send_intervel, time));
		tvSend.setEnabled(false);
		// The first tick fires after 1000 ms and then every 1000 ms, so counting from 60 down to 0
		// takes 60 seconds. At 0 the task stops its timer and countDown re-enables the send button.
		mCountDownTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				time--;
				Message msg = new Message();
				msg.what = WHAT_COUNT_DWON;
				msg.arg1 = time;
				mHandler.sendMessage(msg);
				if(time == 0){
					timer.cancel();
				}
			}
			// 延迟1秒
		}, 1000, 1000);

	}

	/**
	 * Filling the code also triggers the text watcher; the explicit enableReg(true) keeps the
	 * password fields unlocked.
	 */
	private void setActivate(String code){
		if (isFinishing()) {
			return;
		}
		etActivate.setText(code);
		enableReg(true);
	}
	
	private void countDown(int time) {
		if (isFinishing()) {
			return;
		}
		// At zero the label returns to its send text and becomes clickable. For example arg1 of 59
		// shows the interval text with 59 seconds left.
		if (time == 0) {
			tvSend.setText(getString(R.string.activity_activate_send));
			tvSend.setEnabled(true);
		} else {
			tvSend.setText(getString(R.string.activity_activate_send_intervel, time));
		}
	}

	@Override
	protected void onDestroy() {
		// Pending countdown or code messages are dropped, so nothing touches the views after
		// destruction.
		mHandler.removeCallbacksAndMessages(null);
		if(mCountDownTimer != null){
			mCountDownTimer.cancel();
		}
		super.onDestroy();
		unregisterReceiver(smsBR);
	}
	
	private class SMSBroadcastReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent){
			if (isFinishing()) {
				return;
			}
			try {
				// The PDUs are decoded and their non-blank bodies joined in order into one text.
				// Any exception while reading the broadcast is caught, and the code field is left
				// unchanged.
				if(intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")){ 
					Bundle bundle = intent.getExtras();
					Object[] obj = (Object[])bundle.get("pdus");
					StringBuffer sb = new StringBuffer();
					for(Object temp : obj){
						SmsMessage sm = SmsMessage.createFromPdu((byte[])temp);
						if(sm != null){
							String sCont = sm.getDisplayMessageBody();
			                if(!StringUtil.isBlank(sCont)){
			                	sb.append(sCont); 
			                }
						}
					}
					LogCat.i(TAG, "sb = " + sb.toString());
	                String sBody = sb.toString();
	                // Only a message containing the app's verification-code phrase is used; the
	                // code is taken as the six characters at indices 1 through 6 and must pass
	                // StringUtil.isActivate before it is posted.
	                if(!StringUtil.isBlank(sBody) && sBody.contains(getString(R.string.register_verification_code))){
	                	String code = sBody.substring(1, 7);
	                	if(StringUtil.isActivate(code) && !isFinishing()){
	                		Message msg = new Message();
	    					msg.what = WHAT_SET_CAPTCHA;
	    					msg.obj = code;
	    					mHandler.sendMessage(msg);
	                	}//end if
	                }//end if
				}//end if
			} catch (Exception e) {
				
			}
		}
	}
	
	private class EditTextOnFocusChangeListener implements View.OnFocusChangeListener{

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Only gaining focus updates the bars; losing focus does nothing because the next
			// focused field repaints them.
			if(hasFocus)
				changeUI(v.getId());
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		
		case R.id.btn_activity_forgot_password_finish:
			try2resetPassword();
			break;
		case R.id.tv_activity_forgot_password_send:
			// The action sent with the code request follows type, the same split as the submit URL
			// in try2resetPassword.
			if(type == 1){
				sendActivate(etPhoneNumber.getText().toString(), "resetPwd");
			}else{
				sendActivate(etPhoneNumber.getText().toString(), "forgetPwd");
			}
			break;

		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
