/*
 * Final step of an SMS login. The user enters a nickname, which is posted to the smsLogin endpoint
 * with the mobile and code from the intent and the device id. On success the token, uid and
 * profile are saved to the application, result 1000 with state=1 is set, and a broadcast and
 * MindEvent are sent before the screen closes. A KeyboardUtils watcher reports when the soft
 * keyboard opens and closes. When the keyboard would cover the form, the body slides up and the
 * zoom view shrinks; closing the keyboard reverses this.
 */
package com.tallario.video.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.tallario.video.R;
import com.tallario.video.bean.LoginBean;
import com.tallario.video.constant.Constants;
import com.tallario.video.event.MindEvent;
import com.tallario.video.fragment.ILoginWithOther;
import com.tallario.video.utils.DeviceUtils;
import com.tallario.video.utils.KeyboardUtils;
import com.tallario.video.utils.LogCat;
import com.tallario.video.utils.NanduClient;
import com.tallario.video.utils.RequestFilterClass;
import com.tallario.video.utils.StringUtil;
import com.tallario.video.utils.ToastUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class LoginNickNameActivity extends BaseActivity  implements View.OnClickListener, KeyboardUtils.SoftKeyboardStateListener{
	private final String TAG = "LoginNickNameActivity";

    Button btnLogin;
    EditText etName;
    ImageView iv_clean_phone;
    private View rRoot;
    private View ivLogo;
    private View zoom;
    private View body;
    private View llTitle;

	/**
	 * Filled from the intent before super.onCreate. Either may be null, and a null value is left
	 * out of the login request.
	 */
	String mobile;
	String code;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (getIntent() != null) {
			mobile = getIntent().getStringExtra("mobile");
			code = getIntent().getStringExtra("code");
		}
		super.onCreate(savedInstanceState);
		// The listener added here is removed in onDestroy, so the watcher keeps no callback into a
		// destroyed activity.
		keyboardWatcher = new KeyboardUtils(findViewById(android.R.id.content));
		keyboardWatcher.addSoftKeyboardStateListener(this);
	}

	@Override
	protected void onDestroy() {
		LogCat.i(TAG, "onDestroy");
		super.onDestroy();
		keyboardWatcher.removeSoftKeyboardStateListener(this);
	}

	@Override
	protected void initView() {
		rRoot = findViewById(R.id.r_root);
        etName = (EditText) findViewById(R.id.et_activity_login_name);
        zoom = findViewById(R.id.zoom);
        body = findViewById(R.id.ll_body);
        llTitle = findViewById(R.id.ll_title);
        btnLogin = (Button) findViewById(R.id.btn_activity_login_login);
        iv_clean_phone=(ImageView)findViewById(R.id.iv_clean_phone);
        iv_clean_phone.setOnClickListener(this);

		btnLogin.setOnClickListener(this);

        rRoot.setOnClickListener(this);
        // Keeps the clear button visible only while the name field has text.
        etName.addTextChangedListener(new TextWatcherListener(etName));
        findViewById(R.id.close).setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_clean_phone:
			etName.setText("");
			break;
		case R.id.r_root:
			closeKeyBoard(etName);
			break;
		case R.id.btn_activity_login_login:
	    case R.id.btn_activity_login_login2:
	        login();
			break;
	    case R.id.close:
	        finish();
	        break;
	    default:
			break;
		}
	}

    /**
     * Every exit, whether by close or after a successful login, plays the bottom slide-out
     * animation with no enter animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.activity_translate_bottom_out);
    }

    // 防止重复提交登录请求
    private boolean isLogining = false;


    /**
     * Returns early while a request is pending or when the nickname is blank, which shows
     * str_login_nickname_null. Otherwise it hides the keyboard, shows the progress dialog and sets
     * isLogining before posting.
     */
    private void login() {
        if (isLogining)
            return;
        String nickname = etName.getText().toString();
        if (StringUtil.isBlank(nickname)) {
            ToastUtils.showMsg(LoginNickNameActivity.this, R.string.str_login_nickname_null);
            return;
        }
        closeKeyBoard(etName);
        String url = "https://vapi.video.example/app.php?m=User&a=smsLogin";

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("username", nickname);
        if (mobile != null) {
        	builder.add("mobile", mobile);
		}
        if (code != null) {
        	builder.add("code", code);
		}
        // The device id is sent with every login, whether or not mobile and code are present.
        builder.add("deviceid", DeviceUtils.getDeviceID(getApplicationContext()));

        showProgressDialog(R.string.str_dialog_logining);
        isLogining = true;
		NanduClient.post(url, builder, new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				// Once the activity is finishing, the failure is dropped with no UI update.
				if (isFinishing())
					return;
				isLogining = false;
				runOnUiThread(new Runnable() {
					public void run() {
						closeProgressDialog();
						ToastUtils.showMsg(LoginNickNameActivity.this, R.string.network_error);
					}
				});
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				// The unread response is closed here so its connection is released.
				if (isFinishing()) {
					response.close();
					return;
				}
				final String str = new String(response.body().bytes(), "UTF-8");
				LogCat.i(TAG, "login content length = " + str.length());
				// Cleared on the callback thread before the UI update runs.
				isLogining = false;
				final LoginBean bean = LoginBean.getBean(str);
				runOnUiThread(new Runnable() {
					public void run() {
						closeProgressDialog();
						// The login-state filter runs before the null check, so it also sees
						// unparsable responses.
						RequestFilterClass.filterRespLoginState(LoginNickNameActivity.this, bean);
						if (bean == null) {
							ToastUtils.showMsg(LoginNickNameActivity.this, R.string.str_login_failure);
	                        return;
	                    }
	                    if (!bean.success) {
	                    	// Shows bean.errmsg, with str_login_failure passed as the default
	                    	// text.
	                    	ToastUtils.showToastWithDefault(LoginNickNameActivity.this, bean.errmsg, R.string.str_login_failure);
	                    } else {
                        	// 登录成功
                            ToastUtils.showMsg(LoginNickNameActivity.this, R.string.str_login_success);
                            // 保存登录信息
                            getNanduApplication().saveLoginData(bean.token, bean.uid);
                            getNanduApplication().saveUserData(
                        			bean.userName, 
                        			bean.mobile, 
                        			bean.userAvatar,
                        			bean.isMobileBind, bean.isWechatBind, 
                        			bean.isCertification, 
                        			bean.wechatName,
                        			bean.isProcamera
                        			);
                            getNanduApplication().saveUserLoginState(ILoginWithOther.MINE);
                            Intent intent = new Intent();
                            intent.putExtra("state", 1);
                            // The caller receives result code 1000 with the extra state=1 after a
                            // successful login.
                            setResult(1000, intent);
                            loginSuccessful();
	                    }
					};
				});
			}
		});
	}

    /**
     * Order matters here. The broadcast and the UPDATE_TYPE event go out before finish closes the
     * screen.
     */
    private void loginSuccessful() {
		sendLoginSuccessBroadCast();
		EventBus.getDefault().post(new MindEvent(MindEvent.UPDATE_TYPE));
		finish();
	}


	/**
	 * Acts only on et_activity_login_name. Non-empty text shows the clear button if it is GONE,
	 * and empty text hides it.
	 */
	private class TextWatcherListener implements TextWatcher {
		private EditText editText;

		public TextWatcherListener(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (editText.getId() == R.id.et_activity_login_name) {
				if(!TextUtils.isEmpty(s)&&iv_clean_phone.getVisibility()==View.GONE){
					iv_clean_phone.setVisibility(View.VISIBLE);
				}else if(TextUtils.isEmpty(s)){
					iv_clean_phone.setVisibility(View.GONE);
				}
			} 
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
	}

	/**
	 * Shared by zoomIn and zoomOut. It starts at 1.8, and each zoomOut overwrites it with a value
	 * computed from the title position, which zoomIn then uses as its end scale.
	 */
	float scale = 1.8f;
	/**
	 * Pivots at the bottom centre. Over 300 ms it animates translationY from its current value
	 * back to 0 and scales from 1.0 to the current scale.
	 */
	public void zoomIn(final View view, float dist) {// 放大
		view.setPivotY(view.getHeight());
		view.setPivotX(view.getWidth() / 2);
		AnimatorSet mAnimatorSet = new AnimatorSet();

		ObjectAnimator mAnimatorScaleX = ObjectAnimator.ofFloat(view, "scaleX",
				1.0f, scale);
		ObjectAnimator mAnimatorScaleY = ObjectAnimator.ofFloat(view, "scaleY",
				1.0f, scale);
		mAnimatorSet.play(
				ObjectAnimator.ofFloat(view, "translationY",
						view.getTranslationY(), 0.0f)).with(mAnimatorScaleX)
				.with(mAnimatorScaleY);
		mAnimatorSet.setDuration(300);
		mAnimatorSet.start();
	}

	/**
	 * Skipped unless translationY is 0, so a view already moved up is not shrunk again. The scale
	 * is the title's top minus its height, divided by the view height. For example, a title at
	 * y=300 that is 100 tall over a 400-tall view gives (300-100)/400 = 0.5. The view then scales
	 * from 0.5 to 1.0 while moving up by dist.
	 */
	public void zoomOut(final View view, float dist) {// 缩小
		if (view.getTranslationY() != 0)
			return;
		int locataion[] =new int[2];
		llTitle.getLocationOnScreen(locataion);
		
		scale = (locataion[1] - llTitle.getHeight()) * 1.0f / view.getHeight();
		view.setPivotY(view.getHeight());
		view.setPivotX(view.getWidth() / 2);
		AnimatorSet mAnimatorSet = new AnimatorSet();

		ObjectAnimator mAnimatorScaleX = ObjectAnimator.ofFloat(view, "scaleX",
				scale, 1.0f);
		ObjectAnimator mAnimatorScaleY = ObjectAnimator.ofFloat(view, "scaleY",
				scale, 1.0f);
		mAnimatorSet.play(
				ObjectAnimator.ofFloat(view, "translationY", 0.0f, -dist)).with(
				mAnimatorScaleX).with(mAnimatorScaleY);;
		mAnimatorSet.setDuration(300);
		mAnimatorSet.start();
	}

	/**
	 * bodyMargin is the space between the bottom of the body and the screen bottom. For example,
	 * with a screen height of 1920 and a body at y=1200 that is 500 tall, bodyMargin is 220. An
	 * 800 px keyboard then overlaps by 580: the body slides up to minus the title's y plus 240,
	 * and 580 is passed to zoomOut.
	 */
	@Override
	public void onSoftKeyboardOpened(int keyboardHeightInPx) {
		LogCat.i(TAG, "----->show" + keyboardHeightInPx);

		int locataion[] =new int[2];
		llTitle.getLocationOnScreen(locataion);
		
		int[] start = new int[2];
	    body.getLocationOnScreen(start);
	    int startX = start[0];
	    int startY = start[1];
	    int bodyMargin = Constants.screenHeight - (startY + body.getHeight());
		if (keyboardHeightInPx > bodyMargin) {
			ObjectAnimator animator = ObjectAnimator.ofFloat(body, "translationY", 0.0f, -locataion[1]+240);
			animator.setDuration(300);
			animator.setInterpolator(new AccelerateDecelerateInterpolator());
			animator.start();
			zoomOut(zoom, keyboardHeightInPx - bodyMargin);
		}
	}

	/**
	 * Always animates the body from its current translation back to 0 and calls zoomIn. It does
	 * not check whether the keyboard-open handler moved anything.
	 */
	@Override
	public void onSoftKeyboardClosed(int keyboardHeightInPx) {
		int[] start = new int[2];
	    body.getLocationOnScreen(start);
	    int startX = start[0];
	    int startY = start[1];
	    int bodyMargin = Constants.screenHeight - (startY + body.getHeight());
		
	    ObjectAnimator animator = ObjectAnimator.ofFloat(body, "translationY", body.getTranslationY(), 0.0f);
	    animator.setDuration(300);
	    animator.setInterpolator(new AccelerateDecelerateInterpolator());
	    animator.start();
	    zoomIn(zoom, keyboardHeightInPx - bodyMargin);
	}
	private KeyboardUtils keyboardWatcher;
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	protected int getLayoutId() {
		return R.layout.activity_login_nickname;
	}
}
