/*
 * Runs a login screen with two forms that the user swaps between: phone number plus SMS code, and
 * user name plus password. Either form posts through NanduClient once the agreement box is ticked,
 * and a successful reply is saved to the application object before the screen finishes with
 * RESULT_OK. WeChat sign-in sends an SDK auth request and gets the code back through a broadcast.
 * Two AsyncTasks then turn that code into an access token, a profile and a backend login. SMS code
 * requests start a 60-second countdown, in which a Timer posts ticks to a main-thread Handler.
 * Soft-keyboard callbacks slide the form body up and back down, and the shared flags isCodeLogin
 * and isLogining steer which form and which request are active.
 */
package com.tallario.video.activity;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tallario.video.R;
import com.tallario.video.bean.LoginBean;
import com.tallario.video.bean.OtherLoginInfoBean;
import com.tallario.video.bean.QQInfoBean;
import com.tallario.video.bean.RespBean;
import com.tallario.video.bean.WeiXinInfoBean;
import com.tallario.video.bean.WeiboInfoBean;
import com.tallario.video.constant.Constants;
import com.tallario.video.event.MainEvent;
import com.tallario.video.event.MindEvent;
import com.tallario.video.fragment.ILoginWithOther;
import com.tallario.video.tracking.TrackingManager;
import com.tallario.video.utils.AppUtils;
import com.tallario.video.utils.DeviceUtils;
import com.tallario.video.utils.EditTextWithClear;
import com.tallario.video.utils.HttpUrlConnectionUtils;
import com.tallario.video.utils.KeyboardUtils;
import com.tallario.video.utils.LogCat;
import com.tallario.video.utils.NanduClient;
import com.tallario.video.utils.StringUtil;
import com.tallario.video.utils.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.Config;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Every clickable view in the layout reports to the single onClick dispatcher, which switches on
 * the view id. The keyboard listener interface supplies the slide-up and slide-down of the form
 * body.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,KeyboardUtils.SoftKeyboardStateListener {
	private final String TAG=LoginActivity.class.getSimpleName();
	private IWXAPI api;
	/**
	 * Blocks a second login request while one is in flight. It is set just before the post and
	 * cleared on the network thread in both callbacks.
	 */
	private boolean isLogining=false;
	/**
	 * Agreement checkbox for the code form, with popCheck2 serving the password form. Click
	 * listeners keep the two in step, so only popCheck is read when deciding whether to log in.
	 */
	private CheckBox popCheck;
	private CheckBox popCheck2;
	
	/**
	 * Created on the first call to popupMenuSet and reused for every later form swap.
	 */
	private Animation animation_come;
	private Animation animation_out;
	/**
	 * Container of the SMS-code form, which uses etName and etCode. v2 holds the password form
	 * with etName2 and etPassword.
	 */
	private View v1;
	private View v2;
	private View zoom;
	private EditText etCode;
	private Button btnLogin;
	private EditText etName;
	private EditText etPassword;
	private TextView tv_activity_reg_title;
	private TextView tvSend;
	private ImageView iv_clean_phone;
	private ImageView iv_clean_phone2;
	private ImageView iv_clean_code;
	private ImageView iv_clean_password;
	private ImageView iv_gap1;
	private ImageView iv_gap2;
	private ImageView iv_gap3;
	private ImageView iv_gap4;

	private Button btnLogin2;
	private EditText etName2;
	private View rRoot;
	private TextView tvM;
	private TextView tvM2;
	private View tvCodeLogin;
	private View tvPasswordLogin;
	private TextView tv_activity_hidden_title;

	private ImageView iv_login_weixin;
	private ImageView iv_login_weibo;
	private ImageView iv_login_qq;
	private LoginBroadcastReceiver loginBroadcastReceiver;
	/* Context.RECEIVER_NOT_EXPORTED (API 33) */
	private static final int FLAG_RECEIVER_NOT_EXPORTED = 0x4;
	/*注册广播收发器*/
	private void initBroadcastReceiver() {
		// The null check makes a repeat call do nothing. onDestroy unregisters the receiver only
		// when it was created here.
		if(loginBroadcastReceiver==null) {
			loginBroadcastReceiver = new LoginBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter();
			// onReceive compares the action against this same string before it reads the WeChat
			// code extra.
			intentFilter.addAction("nandu.video.net.action.login.weixin");
			if (Build.VERSION.SDK_INT >= 33) {
				registerReceiver(loginBroadcastReceiver, intentFilter, FLAG_RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(loginBroadcastReceiver, intentFilter);
			}
		}
	}

	public static final int ISLOGINED=6000;
	public static int LOGIN_FAIL_RESULT_CODE=100;
	int loginType=0;

	private View llTitle;
	private View body;
	/**
	 * Zero means the logo has not been measured yet. The first keyboard-open callback fills it in,
	 * and every later call reuses that value.
	 */
	int titlePosition=0;
	private View ivLogo;
	private View others;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Watches the content view for keyboard open and close. onDestroy removes this activity as
		// a listener.
		keyboardWatcher=new KeyboardUtils(findViewById(android.R.id.content));
		keyboardWatcher.addSoftKeyboardStateListener(this);
		initLoginWithOthers();
		initBroadcastReceiver();
		Config.isUmengQQ = false;
		Config.isUmengSina = false;
		Config.isUmengWx = false;
		// Focus and the keyboard go to etName 250 ms later rather than at once. The code form is
		// the starting form because isCodeLogin begins as true.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				showKeyBoard(etName);
			}
		},250);
	}
	int bodyPosition=0;
	int bodyHeight=0;
	/**
	 * Height of the logo, measured together with titlePosition. The slide-up distance is the sum
	 * of the two.
	 */
	float titleHeight=0;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_login;
	}

	@Override
	protected void initView() {
		rRoot=findViewById(R.id.r_root);
		others=findViewById(R.id.ll_other);
		ivLogo=findViewById(R.id.iv_logo);
		v1=findViewById(R.id.view1);
		v2=findViewById(R.id.view2);
		tvCodeLogin=findViewById(R.id.tv_codelogin);
		tvPasswordLogin=findViewById(R.id.tv_passwordlogin);
		zoom=findViewById(R.id.zoom);
		tvM=(TextView)findViewById(R.id.private_mem);
		tvM2=(TextView)findViewById(R.id.private_mem2);
		popCheck=(CheckBox)findViewById(R.id.checkBox);
		popCheck2=(CheckBox)findViewById(R.id.checkBox2);

		tvSend = (TextView) findViewById(R.id.tv_activity_forgot_password_send);
		tv_activity_reg_title = (TextView) findViewById(R.id.tv_activity_reg_title);
		iv_gap1 = (ImageView) findViewById(R.id.login_iv_gapbar1);
		iv_gap2 = (ImageView) findViewById(R.id.login_iv_gapbar2);
		iv_gap3 = (ImageView) findViewById(R.id.login_iv_gapbar3);
		iv_gap4 = (ImageView) findViewById(R.id.login_iv_gapbar4);

		iv_clean_phone = (ImageView) findViewById(R.id.iv_clean_phone);
		iv_clean_phone2 = (ImageView) findViewById(R.id.iv_clean_phone2);
		iv_clean_password = (ImageView) findViewById(R.id.iv_clean_password);
		iv_clean_code = (ImageView) findViewById(R.id.iv_clean_code);
		body=findViewById(R.id.ll_body);
		llTitle=findViewById(R.id.ll_title);
		btnLogin = (Button) findViewById(R.id.btn_activity_login_login);
		btnLogin2 = (Button) findViewById(R.id.btn_activity_login_login2);
		etName = (EditText) findViewById(R.id.et_activity_login_name);
		etName2 = (EditText) findViewById(R.id.et_activity_login_name2);
		etPassword = (EditText) findViewById(R.id.et_activity_login_password);
		etCode = (EditText) findViewById(R.id.et_activity_login_code);

		iv_login_weixin = (ImageView) findViewById(R.id.activity_login_weixin);
		iv_login_weibo = (ImageView) findViewById(R.id.activity_login_weibo);
		iv_login_qq = (ImageView) findViewById(R.id.activity_login_qq);

		tvSend.setOnClickListener(this);
		tvCodeLogin.setOnClickListener(this);
		tvPasswordLogin.setOnClickListener(this);
		iv_login_qq.setOnClickListener(this);
		iv_login_weibo.setOnClickListener(this);
		iv_login_weixin.setOnClickListener(this);
		tv_activity_reg_title.setOnClickListener(this);
		// Full display height in pixels. onSoftKeyboardOpened uses it to find how much room is
		// left below the form.
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		String str1 = getResources().getString(R.string.nv_login_agree_protocol_hint);
		String str2 = getResources().getString(R.string.activity_setting_userprotocol);
		String str3 = getResources().getString(R.string.activity_setting_privacy);
		String str4 = getResources().getString(R.string.nv_str_and);
		// Span bounds come from the text order str1+str2+str4+str3. For example, with lengths 7,
		// 4, 1 and 4, the agreement span covers [7,11) and the privacy span covers [12,16).
		int agreementEnd=str1.length()+str2.length();
		int agreementStart=str1.length();
		SpannableString ss = new SpannableString(str1+str2+str4+str3);
		// Tapping the user-agreement span opens that page in the in-app web activity.
		ss.setSpan(new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				// Overrides the default link look: red text and no underline.
				ds.setColor(getResources().getColor(R.color.default_red_color));
				ds.setUnderlineText(false);
			}

			@Override
			public void onClick(View view) {
				AppUtils.startWebActivity(LoginActivity.this, null, "https://www.video.example/corp/user-agreement.html", null, null, false);
			}
		},agreementStart, agreementEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


		ss.setSpan(new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(getResources().getColor(R.color.default_red_color));
				ds.setUnderlineText(false);
			}

			@Override
			public void onClick(View view) {
				AppUtils.startWebActivity(LoginActivity.this, null, "https://www.video.example/corp/privacy.html", null, null, false);
			}
		}, agreementEnd+1, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// A transparent highlight hides the tap flash. LinkMovementMethod is what lets the
		// ClickableSpans receive taps at all.
		tvM.setHighlightColor(Color.TRANSPARENT);
		tvM.setText(ss);
		tvM.setMovementMethod(LinkMovementMethod.getInstance());

		tvM2.setHighlightColor(Color.TRANSPARENT);
		// The same SpannableString is shown under both forms, so both link texts act the same way.
		tvM2.setText(ss);
		tvM2.setMovementMethod(LinkMovementMethod.getInstance());

		findViewById(R.id.close).setOnClickListener(this);
		initListener();
	}


	/**
	 * Adds the clear-icon clicks, checkbox mirroring, IME "done" handling, focus underline changes
	 * and text watchers.
	 */
	private void initListener() {
		iv_clean_phone.setOnClickListener(this);
		iv_clean_code.setOnClickListener(this);
		iv_clean_phone2.setOnClickListener(this);
		iv_clean_password.setOnClickListener(this);

		// Mirroring is done with click listeners. setChecked called from code does not fire
		// OnClickListener, so the two boxes never trigger each other in a loop.
		popCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popCheck2.setChecked(popCheck.isChecked());
			}
		});
		popCheck2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popCheck.setChecked(popCheck2.isChecked());
			}
		});
		popCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
			}
		});
		// IME "done" in the password field logs in only when the agreement is ticked and then
		// consumes the event. Otherwise it shows the agreement toast and returns false, so the
		// default editor action still runs.
		etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				if(actionId==EditorInfo.IME_ACTION_DONE){
					if (popCheck.isChecked()) {
						login();
						return true;
					}else{
						ToastUtils.showMsg(LoginActivity.this, getResources().getString(R.string.nv_login_agree_protocol)+getResources().getString(R.string.nv_setting_nd_user_protocol));
					}
				}
				return false;
			}
		});
		// The same "done" rule applies to the SMS code field.
		etCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

				if(actionId==EditorInfo.IME_ACTION_DONE){
					if (popCheck.isChecked()) {
						login();
						return true;
					}else{
						ToastUtils.showMsg(LoginActivity.this, getResources().getString(R.string.nv_login_agree_protocol)+getResources().getString(R.string.nv_setting_nd_user_protocol));
					}
				}
				return false;
			}
		});
		// Gaining focus re-colours the underline bars for the focused field, through changeUI.
		etName2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (b) {
					changeUI(etName2.getId());
				}
			}
		});
		etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (b) {
					changeUI(etPassword.getId());
				}
			}
		});
		etName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (b) {
					changeUI(etName.getId());
				}
			}
		});
		etCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (b) {
					changeUI(etCode.getId());
				}
			}
		});
		btnLogin.setOnClickListener(this);
		btnLogin2.setOnClickListener(this);
		rRoot.setOnClickListener(this);
		// Each field gets its own watcher, which shows or hides that field's clear icon.
		etName.addTextChangedListener(new TextWatcherListener(etName));
		etName2.addTextChangedListener(new TextWatcherListener(etName2));
		etPassword.addTextChangedListener(new TextWatcherListener(etPassword));
		etCode.addTextChangedListener(new TextWatcherListener(etCode));
		EditTextWithClear.bindEditTextAndButton(btnLogin, etName,etCode );
		EditTextWithClear.bindEditTextAndButton(btnLogin2, etName2, etPassword);
	}

	/**
	 * 跳转到忘记密码页面
	 */
	protected void startForgotPasswordActivity() {
		// The request code is one of this class's constants. The result comes back through
		// onActivityResult.
		Intent intent = new Intent(this, ForgotPasswordActivity.class);
		startActivityForResult(intent, LOGIN_NICKNAME_REQUEST);
	}

	private void closeKeyBoard() {
		closeKeyBoard(etCode);
		closeKeyBoard(etName);
		closeKeyBoard(etPassword);
		closeKeyBoard(etName2);
	}

	/**
	 * Validates only the active form, builds the matching form body, adds deviceid and posts it.
	 * Any validation failure shows a toast and returns before the progress dialog or the flag are
	 * touched.
	 */
	private void login() {
		// Ignores repeat taps or IME "done" events while a request is pending.
		if (isLogining) {
			return;
		}
		String mobile = etName.getText().toString();
		String name = etName2.getText().toString();
		String password = etPassword.getText().toString();
		String code = etCode.getText().toString();

		FormBody.Builder builder = new FormBody.Builder();
		// Code mode checks the mobile format first and then that the code is not blank. The body
		// gets mobile and code.
		if (isCodeLogin) {
			if (!StringUtil.isMobileNO(mobile)) {
				showCenterToast(R.string.str_wrong_mobile_or_email);
				return;
			}
			if (StringUtil.isBlank(code)) {
				ToastUtils.showMsg(this,R.string.str_sms_error);
				return;
			}
			closeKeyBoard();
			builder.add("mobile", mobile);
			builder.add("code", code);
		} else {
			if (!StringUtil.isRightUserName(name)) {
				ToastUtils.showMsg(this,R.string.str_name_not_right);
				return;
			}
			if (StringUtil.isBlank(password)) {
				ToastUtils.showMsg(this,R.string.str_login_no_password);
				return;
			}
			closeKeyBoard();
			// In password mode the text from the name field is sent both as username and as
			// mobile.
			builder.add("username", name);
			builder.add("mobile", name);
			builder.add("passwd", password);
		}
		// deviceid is added in both modes.
		builder.add("deviceid", DeviceUtils.getDeviceID(getApplicationContext()));
		showProgressDialog(R.string.str_dialog_logining);
		// The flag is set only after validation passes, so a rejected attempt never blocks a later
		// one.
		isLogining = true;
		// The endpoint is chosen by the current form: SMS login or password login.
		NanduClient.post(isCodeLogin ? "https://api.video.example/app.php?m=User&a=smsLogin" : "https://api.video.example/app.php?m=User&a=login", builder, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// OkHttp callbacks run off the UI thread. Once the activity is finishing they
				// return at once, so no view is touched.
				if (isFinishing()) {
					return;
				}
				// Cleared before the UI work is posted, so a new attempt is allowed as soon as
				// this one fails.
				LoginActivity.this.isLogining = false;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						closeProgressDialog();
						ToastUtils.showMsg(LoginActivity.this, R.string.network_error);
					}
				});
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (isFinishing()) {
					// The skipped response is closed so its connection is released.
					response.close();
					return;
				}
				LoginActivity.this.isLogining = false;
				// Reads the whole body as UTF-8 and parses it here, on the network thread.
				String content = new String(response.body().bytes(), "utf-8");
				LogCat.i(TAG, "login content = " + content);
				final LoginBean bean = LoginBean.getBean(content);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						closeProgressDialog();
						// A null bean means the body could not be parsed into a LoginBean, and it
						// gets the generic failure toast.
						if (bean == null) {
							LogCat.i(TAG, "bean == null");
							ToastUtils.showMsg(LoginActivity.this, R.string.str_login_failure);
							return;
						}
						// Error codes 10001 and 10104 are checked before the success flag. They
						// open the nickname screen with the mobile and code read from the fields
						// at the start of this call.
						if(bean.errcode == 10001||bean.errcode==10104){
							startNickName(mobile, code);
						}else if (!bean.success) {
							LogCat.i(TAG, "!bean.success"+bean.errmsg);
							ToastUtils.showToastWithDefault(LoginActivity.this,bean.errmsg, R.string.str_login_failure);
						} else {
							LogCat.i(TAG, "bean.success:" + bean.errmsg);
							ToastUtils.showMsg(LoginActivity.this, R.string.str_login_success);
							// Saves the token and uid, then the profile fields, and marks the
							// login state as MINE before closing through loginSuccessful.
							getNanduApplication().saveLoginData(bean.token, bean.uid);
							getNanduApplication().saveUserData(bean.userName, bean.mobile, bean.userAvatar, bean.isMobileBind, bean.isWechatBind, bean.isCertification, bean.wechatName, bean.isProcamera);
							getNanduApplication().saveUserLoginState(ILoginWithOther.MINE);
							loginSuccessful();
						}
					}
				});
			}
		});
	}

	/**
	 * Shared success path for both password or code login and third-party login. It broadcasts,
	 * posts a MindEvent, records a tracking event, sets RESULT_OK and finishes.
	 */
	private void loginSuccessful() {
		sendLoginSuccessBroadCast();
		EventBus.getDefault().post(new MindEvent(MindEvent.UPDATE_TYPE));
		TrackingManager.instance().onEvent(this, "101001", null);
		setResult(RESULT_OK);
		LoginActivity.this.finish();
	}
	/**
	 * Handler message that fills the code field with msg.obj, through setActivate.
	 */
	private static final int WHAT_SET_CAPTCHA = 123;
	/**
	 * Request code used for the forgot-password screen.
	 */
	private static final int LOGIN_NICKNAME_REQUEST = 3233;
	/**
	 * Request code used for the nickname screen started by startNickName.
	 */
	public static final int NICKNAME_LOGIN_REQUEST=7000;
	/**
	 * Set in initView from the display metrics.
	 */
	private int screenHeight = 0;


	private float scale = 1.8f;
	public boolean isCodeLogin = true;// TRUE 为验证码登录，否则为密码登录
	/**
	 * Swaps forms in two stages. The outgoing form plays animation_out, and when that ends it is
	 * hidden and disabled while the incoming form plays animation_come. When animation_come ends,
	 * the phone text is copied over and the keyboard opens. Both listeners read isCodeLogin at the
	 * moment they end, so a second tap during an animation changes which branch runs.
	 */
	public void popupMenuSet(boolean codeLogin) {
		isCodeLogin = codeLogin;
		if (animation_come == null) {
			animation_come = AnimationUtils.loadAnimation(this, R.anim.login_enter_animation_come);
			// Keeps the incoming form at its end frame after the animation.
			animation_come.setFillAfter(true);
			animation_come.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
					LogCat.i(TAG, "exitAnimationStart");
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					LogCat.i(TAG, "exitAnimationEnd isCodeLogin:" + isCodeLogin);
					if (isCodeLogin == true) {
						// Carries the phone or name text across to the newly shown form. The
						// cursor is placed at the end.
						etName.setText(etName2.getText());
						etName.setSelection(etName.getText().length());
						v1.setVisibility(View.VISIBLE);
						etName.setFocusable(true);
						showKeyBoard(etName);
					} else {
						etName2.setText(etName.getText());
						etName2.setSelection(etName2.getText().length());
						v2.setVisibility(View.VISIBLE);
						etName2.setFocusable(true);
						showKeyBoard(etName2);
					}
				}
			});
			animation_out = AnimationUtils.loadAnimation(this, R.anim.login_enter_animation_out);
			animation_out.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
					LogCat.i(TAG, "exitAnimationStart");
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					LogCat.i(TAG, "exitAnimationEnd");
					if (isCodeLogin == true) {
						v2.setVisibility(View.GONE);
						v2.setEnabled(false);
						v1.setVisibility(View.VISIBLE);
						v1.startAnimation(animation_come);
					} else {
						v1.setVisibility(View.GONE);
						v1.setEnabled(false);
						v2.setVisibility(View.VISIBLE);
						v2.startAnimation(animation_come);
					}
				}
			});
		}
		// Starts the swap on whichever form is being left.
		if (isCodeLogin==true) {
			LogCat.i(TAG, "popupMenuSet codeLogin = B" + codeLogin + " popupLayout.getHeight() mPopupAnchorView.getHeight():" + v1.getHeight());
			v2.startAnimation(animation_out);
		} else {
			LogCat.i(TAG, "popupMenuSet codeLogin = C" + codeLogin);
			v1.startAnimation(animation_out);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_activity_forgot_password_send:
				// Requests an SMS code for the number in etName, with the action "login".
				sendActivate(etName.getText().toString(), "login");
				break;
			case R.id.tv_activity_reg_title:

				startForgotPasswordActivity();
				break;

			case R.id.tv_codelogin:
				// Closes the keyboards of the form being left before the swap.
				closeKeyBoard(etPassword);
				closeKeyBoard(etName2);
				popupMenuSet(true);
				break;
			case R.id.tv_passwordlogin:
				closeKeyBoard(etName);
				closeKeyBoard(etCode);
				popupMenuSet(false);
				break;
			// Each third-party button shows a short toast and then starts the flow for its
			// platform through loginWithOther.
			case R.id.activity_login_qq:
				Toast.makeText(this, R.string.activity_login_qq, Toast.LENGTH_SHORT).show();
				loginWithOther(ILoginWithOther.QQ_platform);
				break;
			case R.id.activity_login_weibo:
				Toast.makeText(this, R.string.activity_login_weibo, Toast.LENGTH_SHORT).show();
				loginWithOther(ILoginWithOther.WEIBO);
				break;
			case R.id.activity_login_weixin:
				Toast.makeText(this, R.string.activity_login_wechat, Toast.LENGTH_SHORT).show();
				loginWithOther(ILoginWithOther.WEIXIN);
				break;
			case R.id.close:
				finish();
				break;


			case R.id.iv_clean_code:
				etCode.setText("");
				break;
			case R.id.iv_clean_password:
				etPassword.setText("");
				break;
			case R.id.iv_clean_phone:
				etName.setText("");
				break;
			case R.id.iv_clean_phone2:
				etName2.setText("");
				break;
			// Tapping the background closes the keyboard for all four fields.
			case R.id.r_root:
				closeKeyBoard(etCode);
				closeKeyBoard(etName);
				closeKeyBoard(etPassword);
				closeKeyBoard(etName2);
				break;
			case R.id.btn_activity_login_login:
			case R.id.btn_activity_login_login2:
				if (popCheck.isChecked()) {
					login();
				}else{
					ToastUtils.showMsg(LoginActivity.this, getResources().getString(R.string.nv_login_agree_protocol)+getResources().getString(R.string.nv_setting_nd_user_protocol));
				}
				break;
		}
	}

	/**
	 * Handler message that carries the remaining countdown seconds in arg1.
	 */
	private static final int WHAT_COUNT_DWON = 1423;
	private static final int REQUEST_CODE_SSO_AUTH_QQ = 10100;
	private static final int REQUEST_CODE_SSO_AUTH_WEIBO = 32973;
	/**
	 * Platform strings that loginWithOthers compares to choose the profile endpoint.
	 */
	private static final String QQ_Platform ="qq";
	private static final String WEIBO = "weibo";
	private static final String WEIXIN = "weixin";
	/**
	 * Opens the nickname screen with the phone and code as extras. The new screen slides in from
	 * the bottom while this one stays still.
	 */
	private void startNickName(String phoneStr,String varStr){
		Intent intent = new Intent(LoginActivity.this,LoginNickNameActivity.class);
		intent.putExtra("mobile", phoneStr);
		intent.putExtra("code", varStr);
		startActivityForResult(intent, NICKNAME_LOGIN_REQUEST);
		overridePendingTransition(R.anim.activity_translate_bottom_in,R.anim.anim_no);
	}

	private KeyboardUtils keyboardWatcher;

	/**
	 * Each form has two underline bars. The focused field's bar turns red and its sibling turns
	 * back to the line colour, and any other id changes nothing.
	 */
	private void changeUI(int id) {
		LogCat.i(TAG, "changeUI = " + id);
		if (id == R.id.et_activity_login_name) {
			iv_gap1.setImageResource(R.color.default_red_color);
			iv_gap2.setImageResource(R.color.line);
		} else if (id == R.id.et_activity_login_code) {
			iv_gap2.setImageResource(R.color.default_red_color);
			iv_gap1.setImageResource(R.color.line);
		} else if (id == R.id.et_activity_login_name2) {
			iv_gap3.setImageResource(R.color.default_red_color);
			iv_gap4.setImageResource(R.color.line);
		} else if (id == R.id.et_activity_login_password) {
			iv_gap4.setImageResource(R.color.default_red_color);
			iv_gap3.setImageResource(R.color.line);
		}
	}


	/**
	 * Carries the WeChat auth code into loginWithWeiXin. Broadcasts that arrive after finishing,
	 * or with a null intent, are ignored.
	 */
	private class LoginBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogCat.i(TAG, "onReceive");
			if(intent==null||isFinishing()){
				return ;
			}
		   final String action = intent.getAction();
			LogCat.i(TAG, "onReceive:"+action);
			if("nandu.video.net.action.login.weixin".equals(action)){
				String code = intent.getStringExtra(Constants.EXTRA_KEY_LOGIN_WEXIN_CODE);
				loginWithWeiXin(code);
			}
		}
	}

	/**
	 * One instance is made per field. afterTextChanged branches on that field's id to pick its
	 * clear icon.
	 */
	private class TextWatcherListener implements TextWatcher {

		private EditText editText;

		public TextWatcherListener(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
			if (editText.getId() == R.id.et_activity_login_name) {
				// Shows the icon only when the text is not empty and the icon is hidden, and hides
				// it when the text is empty. In every other case the visibility stays as it is.
				if (!TextUtils.isEmpty(editable) && iv_clean_phone.getVisibility() == View.GONE) {
					iv_clean_phone.setVisibility(View.VISIBLE);
				} else if (TextUtils.isEmpty(editable)) {
					iv_clean_phone.setVisibility(View.GONE);
				}
			} else if (editText.getId() == R.id.et_activity_login_code) {
				if (!TextUtils.isEmpty(editable) && iv_clean_code.getVisibility() == View.GONE) {
					iv_clean_code.setVisibility(View.VISIBLE);
				} else if (TextUtils.isEmpty(editable)) {
					iv_clean_code.setVisibility(View.GONE);
				}
			} else if (editText.getId() == R.id.et_activity_login_name2) {
				if (!TextUtils.isEmpty(editable) && iv_clean_phone2.getVisibility() == View.GONE) {
					iv_clean_phone2.setVisibility(View.VISIBLE);
				} else if (TextUtils.isEmpty(editable)) {
					iv_clean_phone2.setVisibility(View.GONE);
				}
			} else if (editText.getId() == R.id.et_activity_login_password) {
				if (!TextUtils.isEmpty(editable) && iv_clean_password.getVisibility() == View.GONE) {
					iv_clean_password.setVisibility(View.VISIBLE);
				} else if (TextUtils.isEmpty(editable)) {
					iv_clean_password.setVisibility(View.GONE);
				}
			}
		}
	}
	/**
	 * A child result of 1000 with the extra state 1 closes this screen with RESULT_OK. For
	 * example, resultCode 1000 with state 0 falls through to super like any other result.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogCat.i(TAG," requestCode:"+requestCode+" resultCode"+resultCode);
		if (resultCode == 1000) {
			Bundle bundle = data.getExtras();
			int state = bundle.getInt("state", 0);
			if (state == 1) {
				setResult(RESULT_OK);
				finish();
				return;
			}
		}
		LogCat.i("MainActivity", "***" + requestCode + " resultCode:" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Every finish, including the close button and loginSuccessful, ends with the
	 * slide-out-to-bottom transition.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.activity_translate_bottom_out);
	}
	@Override
	protected void onDestroy() {
		LogCat.i(TAG,"onDestroy");
		if(loginBroadcastReceiver!=null) {
			unregisterReceiver(loginBroadcastReceiver);
		}
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
		keyboardWatcher.removeSoftKeyboardStateListener(this);
	}

	/**
	 * Catches and prints any exception from a platform flow instead of letting it propagate.
	 */
	public void loginWithOther(int type) {
		try {
			login(type);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Creates the WeChat API object during onCreate. If that throws, api stays null.
	 */
	public void initLoginWithOthers() {
		try {
			api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dispatches on the platform constant from ILoginWithOther. Only the WeChat case calls
	 * further.
	 */
	public void login(int who) {
		LogCat.i(TAG, "login=====================login");
		switch (who) {
			case ILoginWithOther.QQ_platform://qq
				break;
			case ILoginWithOther.WEIBO://weibo
				break;
			case ILoginWithOther.WEIXIN://微信
				onOauthWithWeiXin();
				break;
		}
	}
	/**
	 * Registers the app with the SDK, then checks that the client is installed and that its API
	 * level is at least the SDK minimum. Only then does it send an auth request. The resulting
	 * code comes back through the login broadcast.
	 */
	private void onOauthWithWeiXin(){
		if(api!=null){
			api.registerApp("YOUR_WECHAT_APP_ID");
		}
		LogCat.i(TAG,"api = "+(api!=null)+" ,isWXAppInstalled="+api.isWXAppInstalled()+" ,isWXAppSupportAPI="+api.getWXAppSupportAPI());
		if(api==null||!api.isWXAppInstalled()||api.getWXAppSupportAPI()<com.tencent.mm.opensdk.constants.Build.MIN_SDK_INT) {
			ToastUtils.showMsg(LoginActivity.this, R.string.wechat_client_inavailable);
			return;
		}
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		// The state value is a fixed prefix followed by the current time in milliseconds.
		req.state = "wechat_app"+System.currentTimeMillis();
		api.sendReq(req);
	}
	/**
	 * A blank code stops with an OAuth-failed toast. Otherwise a background task exchanges the
	 * code for an access token and openid, and onPostExecute either continues to loginWithOthers
	 * or calls onLoginFailed.
	 */
	private void loginWithWeiXin(String code){
		LogCat.i(TAG,"loginWithWeiXin="+code);
		if(StringUtil.isBlank(code)){
			ToastUtils.showMsg(LoginActivity.this,R.string.str_login_weixin_oauth_failed);
			return ;
		}
		new AsyncTask<Integer,Integer,Object>(){
			String openid=null;
			String accessToken=null;
			@Override
			protected Object doInBackground(Integer... params) {
				try {
					String respone = HttpUrlConnectionUtils.getRespones("https://api.weixin.qq.com/sns/oauth2/access_token?" +
							"appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code="
							+ code + "&grant_type=authorization_code");
					LogCat.i("MainActivity", "respone received = " + !StringUtil.isBlank(respone));
					if(StringUtil.isBlank(respone)){
						return null;
					}
					JSONObject temp = new JSONObject(respone);
					// optString returns an empty string for a missing key. The blank checks in
					// onPostExecute therefore catch an error reply as well as an exception, since
					// an exception leaves both fields null.
					accessToken = temp.optString("access_token");
					openid = temp.optString("openid");
				}catch(Exception e){
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object o) {
				if(isFinishing()||isCancelled()){
					return;
				}
				if(!StringUtil.isBlank(openid)&&!StringUtil.isBlank(accessToken)){
					loginWithOthers(openid,accessToken,WEIXIN);
				}else{
					onLoginFailed();
				}
			}
		}.execute();
	}
	/**
	 * Fetches the third-party profile and calls loginOrReg on the same background thread. It then
	 * applies the result on the UI thread, and the progress dialog stays up across both network
	 * calls.
	 */
	private void loginWithOthers(final String uid, final String access_token,final String platform) {
		showProgressDialog(R.string.str_dialog_logining);
		new AsyncTask<Integer,Integer,Object>(){
			@Override
			protected Object doInBackground(Integer... params) {
				OtherLoginInfoBean otherLoginInfoBean = null;
				String respone="";
				int loginState=-1;
				// A platform string that matches none of the three leaves the profile bean null.
				// The result is then null, which ends in onLoginFailed.
				if(WEIBO.equals(platform)){
					respone = HttpUrlConnectionUtils.getRespones("https://api.weibo.com/2/users/show.json?access_token="+access_token+"&oauth_consumer_key=YOUR_WEIBO_APP_KEY&uid="+uid);
					LogCat.i(TAG,"respone WEIBO=:"+respone);
					otherLoginInfoBean=WeiboInfoBean.getBean(respone);
					loginState=ILoginWithOther.WEIBO;
				}else if(QQ_Platform.equals(platform)){
					respone = HttpUrlConnectionUtils.getRespones("https://graph.qq.com/user/get_user_info?access_token="+access_token+"&oauth_consumer_key=YOUR_QQ_APP_ID&openid="+uid);
					LogCat.i(TAG,"respone QQ_Platform=:"+respone);
					otherLoginInfoBean=QQInfoBean.getBean(respone);
					loginState=ILoginWithOther.QQ_platform;
				}else if(WEIXIN.equals(platform)){
					respone = HttpUrlConnectionUtils.getRespones("https://api.weixin.qq.com/sns/userinfo?access_token="+access_token+"&openid="+uid);
					LogCat.i(TAG,"respone WEIXIN=:"+respone);
					otherLoginInfoBean=WeiXinInfoBean.getBean(respone);
					loginState=ILoginWithOther.WEIXIN;
				}

				LogCat.i(TAG,"respone = "+respone);
				LoginBean bean=null;
				if(otherLoginInfoBean!=null){
					otherLoginInfoBean.platform=platform;
					otherLoginInfoBean.oauthid=uid;
					bean=loginOrReg(otherLoginInfoBean);
					if(bean!=null) {
						// Falls back to the platform avatar when the backend avatar is null or
						// shorter than 5 characters. For example, "" or a 4-character value is
						// replaced by headimgurl.
						if(bean.userAvatar==null||bean.userAvatar.length()<5){
							bean.userAvatar=otherLoginInfoBean.headimgurl;
						}
						// Records which platform was used, so the success path can save it as the
						// login state.
						bean.loginstate = loginState;
					}
				}
				return bean;
			}

			@Override
			protected void onPostExecute(Object o) {
				if(isFinishing()){
					return;
				}
		        closeProgressDialog();
				// Null covers a profile that failed to parse, a backend reply that failed to
				// parse, and an unmatched platform.
				if(o==null||!(o instanceof LoginBean)){
					onLoginFailed();
					return;
				}
				LoginBean bean = (LoginBean) o;
				if(!bean.success){
					LogCat.i(TAG,"登录失败");
					ToastUtils.showToastWithDefault(LoginActivity.this,bean.errmsg, R.string.str_login_failure);
					return;
				}
				LogCat.i(TAG,"登录成功");
				// An account with no mobile number goes to the change-mobile screen with the bean
				// as an extra. No login data is saved here.
				if(StringUtil.isBlank(bean.mobile)){
					Intent intent = new Intent(LoginActivity.this, ChgMobileActivity.class);
					intent.putExtra("LoginData",bean);
					LoginActivity.this.startActivity(intent);
					LoginActivity.this.finish();
				}else {
					// Otherwise it saves the token, the profile, the platform login state and the
					// third-party avatar, then takes the shared success path.
					ToastUtils.showMsg(LoginActivity.this, R.string.str_login_success);
					getNanduApplication().saveLoginData(bean.token,bean.uid);
					getNanduApplication().saveUserData(bean.userName,bean.mobile,bean.userAvatar,bean.isMobileBind,bean.isWechatBind,bean.isCertification,bean.wechatName, bean.isProcamera);
					getNanduApplication().saveUserLoginState(bean.loginstate);
					getNanduApplication().saveThirdUserData(bean.userAvatar);
					loginSuccessful();
				}
				LogCat.i(TAG,"bean.avatar = "+bean.userAvatar);
			}
		}.execute();
	}

	/**
	 * Called from the background thread in loginWithOthers and posts synchronously. The nickname
	 * is URL-encoded as UTF-8, and the raw name is kept if encoding throws.
	 */
	private LoginBean loginOrReg(OtherLoginInfoBean otherLoginInfoBean){
		if(isFinishing()){
			return null;
		}
		Map<String,String> params=new ArrayMap<>();
		String name=otherLoginInfoBean.nickname;
		try {
			name=URLEncoder.encode(name,"utf-8");
		}catch (Exception e){
		}
		params.put("nickname",name);
		params.put("deviceid", DeviceUtils.getDeviceID(getApplicationContext()));
		params.put("platform",otherLoginInfoBean.platform);
		params.put("openid",otherLoginInfoBean.oauthid);
		params.put("unionid",otherLoginInfoBean.unionid);
		params.put("avatar",otherLoginInfoBean.headimgurl);
		// The numeric and location fields are turned into text with +"" before they are sent.
		params.put("sex",otherLoginInfoBean.sex+"");
		params.put("province",otherLoginInfoBean.province+"");
		params.put("city",otherLoginInfoBean.city+"");
		params.put("country",otherLoginInfoBean.country+"");
		String respone = HttpUrlConnectionUtils.postRespones("https://api.video.example/app.php?s=/User/wechatLogin",params);
		LogCat.i(TAG,"loginOrReg="+params.toString()+"  respone = "+respone);
		// Returns null when the reply does not parse as a LoginBean.
		return LoginBean.getBean(respone);
	}
	/**
	 * Shows the failure toast and posts a MainEvent of CLEAR_TYPE.
	 */
	private void onLoginFailed() {
		ToastUtils.showMsg(this, R.string.str_login_failure);
		EventBus.getDefault().post(new MainEvent(MainEvent.CLEAR_TYPE));
	}

	@Override
	public void onSoftKeyboardOpened(int keyboardHeight) {
			if(titlePosition==0){
				int[] location=new int[2];
				ivLogo.getLocationOnScreen(location);
				titlePosition=location[1];
				titleHeight=ivLogo.getHeight();
				// getLocationOnScreen counts from the top of the screen, so the status-bar height
				// is subtracted when the platform dimension exists.
				int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
				if (resourceId > 0) {
					titlePosition-=getResources().getDimensionPixelSize(resourceId);
				}

			}
			int[] location=new int[2];
			body.getLocationOnScreen(location);
			int startX=location[0];
			int startY=location[1];
			// Slide the form up when the keyboard would cover it
			if(keyboardHeight>screenHeight-(startY+body.getHeight())){
				// Moves the body up by the logo's top plus its height. For example, a logo at y
				// 300 with a 60 px status bar and a 200 px height gives -(240+200) = -440.
				ObjectAnimator animator = ObjectAnimator.ofFloat(body, "translationY",0, -(titlePosition+titleHeight));
				animator.setDuration(300);
				animator.setInterpolator(new AccelerateDecelerateInterpolator());
				animator.start();
			}
	}
	@Override
	public void onSoftKeyboardClosed(int keyboardHeight) {
		int[] location=new int[2];
		body.getLocationOnScreen(location);
		bodyPosition=location[1];
		bodyHeight=body.getHeight();

		ObjectAnimator animator = ObjectAnimator.ofFloat(body, "translationY",body.getTranslationY(), 0);
		animator.setDuration(300);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.start();
	}

	/**
	 * Written by the timer thread and by startCountDown. Each tick copies it into msg.arg1, so the
	 * UI shows a snapshot of the value.
	 */
	int time = 60; // 倒计时60秒
	Timer mCountDownTimer = null;
	/**
	 * Created during field initialization on the main thread, so its messages run there. It
	 * overrides dispatchMessage rather than handleMessage.
	 */
	private Handler mHandler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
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

	/**
	 * Cancels any running countdown, clears the code field and posts a zero tick, which restores
	 * the send text and enables the button.
	 */
	private void resetSendButton() {
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		android.os.Message msg = new android.os.Message();
		time = 0;
		msg.what = WHAT_COUNT_DWON;
		msg.arg1 = time;
		etCode.setText("");
		mHandler.sendMessage(msg);
	}

	/**
	 * 请求发送短信验证码
	 * @param mobile 手机号
	 * @param action 验证码用途
	 */
	private void sendActivate(final String mobile, String action) {
		// An invalid number stops with a toast before the send button is changed.
		if (!StringUtil.isMobileNO(mobile)) {
			ToastUtils.showMsg(LoginActivity.this, R.string.str_wrong_mobile_or_email);
			return;
		}
		FormBody.Builder builder = new FormBody.Builder();
		if (mobile != null) {
			builder.add("mobile", mobile);
		}
		if (action != null) {
			builder.add("action", action);
		}
		closeKeyBoard();
		// The button shows "sending" and stays disabled until the reply either starts the
		// countdown or calls onSendSMSFailureWithToast.
		tvSend.setText(R.string.str_sending_sms);
		tvSend.setEnabled(false);
		NanduClient.post("https://api.video.example/app.php?m=Public&a=getVerifyCode", builder, new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				if (isFinishing()) {
					return;
				}
				LoginActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onSendSMSFailureWithToast(false);
						LoginActivity.this.showCenterToast(R.string.network_error);
					}
				});
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (isFinishing()) {
					response.close();
					return;
				}
				byte[] data = response.body().bytes();
				final String content = new String(data, "UTF-8");
				LogCat.i(TAG, "Constants.API_SMS content = " + content);
				final RespBean activateBean = RespBean.getBean(content);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (activateBean != null) {
							// errcode 0 starts the countdown and any other code restores the
							// button. errmsg is shown in both cases, and a reply that cannot be
							// parsed restores the button with a failure toast.
							if (activateBean.errcode == 0) {
								startCountDown();
							} else {
								onSendSMSFailureWithToast(false);
							}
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
	 * Restores the send label and enables the button. When asked, it also shows the SMS failure
	 * toast.
	 */
	private void onSendSMSFailureWithToast(boolean withToast) {
		if (withToast) {
			showCenterToast(R.string.str_sending_sms_failure);
		}
		tvSend.setText(R.string.activity_activate_send);
		tvSend.setEnabled(true);
	}

	/**
	 * Cancels any earlier timer, so only one countdown runs. The first tick comes after 1 s with
	 * time 59, and the 60th tick, at 60 s, posts 0, after which the timer cancels itself.
	 */
	private void startCountDown() {
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		final Timer timer = new Timer();
		mCountDownTimer = timer;
		time = 60;
		tvSend.setText(getString(R.string.activity_activate_send_intervel, time));
		tvSend.setEnabled(false);
		mCountDownTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				time--;
				android.os.Message msg = new android.os.Message();
				msg.what = WHAT_COUNT_DWON;
				msg.arg1 = time;
				mHandler.sendMessage(msg);
				if (time == 0) {
					timer.cancel();
				}
			}
		}, 1000, 1000);
	}

	/**
	 * Fills the code field from a WHAT_SET_CAPTCHA message, unless the activity is finishing.
	 */
	private void setActivate(String msg) {
		if (isFinishing()) {
			return;
		}
		etCode.setText(msg);
	}

	/**
	 * Zero restores the send label and enables the button. Any other value shows the remaining
	 * seconds while the button stays disabled.
	 */
	private void countDown(int time) {
		if (isFinishing()) {
			return;
		}
		if (time == 0) {
			tvSend.setText(getString(R.string.activity_activate_send));
			tvSend.setEnabled(true);
		} else {
			tvSend.setText(getString(R.string.activity_activate_send_intervel, time));
		}
	}

	/**
	 * Makes the view focusable in touch mode and requests focus before asking for the keyboard.
	 * toggleSoftInput flips the current keyboard state rather than only opening it.
	 */
	protected void showKeyBoard(View v) {
		if(v==null){
			return;
		}
		v.setFocusable(true);
		v.setFocusableInTouchMode(true);
		v.requestFocus();
		v.findFocus();
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm==null){
			return;
		}
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
