/*
 * Lets a logged-in user change their nickname. The field is prefilled with the stored login name,
 * and submit posts it as a form with the mobile, token and device id; a success response saves the
 * name locally, broadcasts and posts update events, and finishes with RESULT_OK. A soft-keyboard
 * listener, registered in onCreate and removed in onDestroy, slides the form body up and animates
 * the zoom view while the keyboard would cover the body, and it restores both when the keyboard
 * closes.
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
import android.widget.EditText;
import android.widget.ImageView;

import com.tallario.video.R;
import com.tallario.video.bean.RespBean;
import com.tallario.video.constant.Constants;
import com.tallario.video.event.MainEvent;
import com.tallario.video.event.MindEvent;
import com.tallario.video.utils.DeviceUtils;
import com.tallario.video.utils.KeyboardUtils;
import com.tallario.video.utils.LogCat;
import com.tallario.video.utils.NanduClient;
import com.tallario.video.utils.RequestFilterClass;
import com.tallario.video.utils.StringUtil;
import com.tallario.video.utils.ToastUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class ChgNickNameActivity extends BaseActivity implements View.OnClickListener, KeyboardUtils.SoftKeyboardStateListener {

    private final String TAG = "ChgNickNameActivity";
    private EditText etName;
    private ImageView iv_clean_phone;
    private View rRoot, body, llTitle, ivLogo, others, btnSubmit, zoom;
    /**
     * Scale factor shared by zoomOut and zoomIn: zoomOut recomputes it from the title position and
     * animates from it down to 1.0, and zoomIn animates from 1.0 back up to it; 1.8 applies only
     * if zoomIn runs before any zoomOut.
     */
    private float scale = 1.8f;
    /**
     * Set just before the request is sent and cleared in onFailure or onResponse, so taps on
     * submit while a request is in flight return early.
     */
    private boolean isSubmitting = false;
    String mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here; submitNickname adds it to the form only when it is non-null.
        mobile = getNanduApplication().getUserMobile();
        if(!getNanduApplication().isLogined()){
            finish();
        }
        // Watches the content root and reports keyboard show and hide to onSoftKeyboardOpened and
        // onSoftKeyboardClosed; the listener is removed again in onDestroy.
        keyboardWatcher = new KeyboardUtils(findViewById(android.R.id.content));
        keyboardWatcher.addSoftKeyboardStateListener(this);
    }

    private KeyboardUtils keyboardWatcher;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        keyboardWatcher.removeSoftKeyboardStateListener(this);
    }

    @Override
    protected void initView() {
        rRoot = findViewById(R.id.r_root);
        etName = (EditText) findViewById(R.id.et_activity_login_name);
        String name = getNanduApplication().getLoginName();
        // Prefill only when a non-blank login name is stored; otherwise the field stays empty.
        if (!StringUtil.isBlank(name))
            etName.setText(name);
        zoom = findViewById(R.id.zoom);
        body = findViewById(R.id.ll_body);
        llTitle = findViewById(R.id.ll_title);
        btnSubmit = findViewById(R.id.ll_submit);
        iv_clean_phone = (ImageView) findViewById(R.id.iv_clean_phone);
        iv_clean_phone.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        rRoot.setOnClickListener(this);
        // Added after the prefill, so setting the initial name does not run afterTextChanged; the
        // clear icon keeps its layout visibility until the first edit.
        etName.addTextChangedListener(new TextWatcherListener(etName));
        findViewById(R.id.close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Tapping the root background only hides the keyboard for etName.
        switch (v.getId()) {
            case R.id.iv_clean_phone:
                etName.setText("");
                break;
            case R.id.ll_submit:
                submitNickname();
                break;
            case R.id.r_root:
                closeKeyBoard(etName);
                break;
            case R.id.close:
                finish();
                break;
        }
    }


    @Override
    public void finish() {
        super.finish();
        // Every finish call, including the success path and the close button, comes through here,
        // so the screen leaves with the slide-down animation and no enter animation.
        overridePendingTransition(0, R.anim.activity_translate_bottom_out);
    }

    private void submitNickname() {

        if (isSubmitting) {
            return;
        }
        LogCat.i(TAG, "login");
        final String name = etName.getText().toString();
        // Blank input shows a toast and sends nothing, leaving isSubmitting false.
        if (StringUtil.isBlank(name)) {
            ToastUtils.showMsg(this, R.string.str_login_nickname_null);
            return;
        }
        closeKeyBoard(etName);
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("nickname", name);
        if (mobile != null)
            builder.add("mobile", mobile);
        // Token and device id are always added, unlike mobile.
        builder.add("token", getNanduApplication().getUserToken());
        builder.add("deviceid", DeviceUtils.getDeviceID(getApplicationContext()));
        showProgressDialog(R.string.str_submiting);
        isSubmitting = true;
        okhttp3.Callback callback = new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp calls back on a worker thread, so dialog and toast work is posted with
                // runOnUiThread; nothing is shown once the activity is finishing.
                if (isFinishing()) return;
                isSubmitting = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeProgressDialog();
                        ToastUtils.showMsg(ChgNickNameActivity.this, R.string.network_error);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (isFinishing()) {
                    // Close the unread response so its connection is released.
                    response.close();
                    return;
                }
                // The body is decoded as UTF-8 and parsed into a RespBean; a null bean is reported
                // with the gson_error message below.
                String content = new String(response.body().bytes(), "UTF-8");
                LogCat.i(TAG, "login content = " + content);
                isSubmitting = false;
                final RespBean bean = RespBean.getBean(content);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeProgressDialog();
                        // Every bean, including a null one, goes through the login-state filter
                        // before the errcode checks.
                        RequestFilterClass.filterRespLoginState(ChgNickNameActivity.this, bean);
                        if (bean == null) {
                            ToastUtils.showMsg(ChgNickNameActivity.this, R.string.gson_error);
                        } else if (bean.errcode != 0) {
                            ToastUtils.showToastWithDefault(ChgNickNameActivity.this, bean.errmsg, R.string.str_edit_fail);
                        } else {

                            ToastUtils.showMsg(ChgNickNameActivity.this, R.string.str_verifypwdsms_success3);
                            // The local name is saved only after errcode 0, so a failed request
                            // leaves the stored name unchanged.
                            getNanduApplication().saveUserName(name);
                            onNicknameChanged();
                        }
                    }
                });
            }
        };

        // Asynchronous: this returns at once with the progress dialog showing, and the callback
        // above runs later.
        NanduClient.post("https://api.example/app.php?m=User&a=setNickname", builder, callback);
    }

    // 昵称修改成功时调用
    private void onNicknameChanged() {
        sendLoginSuccessBroadCast();
        // Besides the broadcast, MindEvent.UPDATE_TYPE goes to default EventBus subscribers;
        // RESULT_OK with an empty intent tells a caller using startActivityForResult that the
        // change succeeded.
        EventBus.getDefault().post(new MindEvent(MindEvent.UPDATE_TYPE));

        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Restores the zoom view over 300 ms: with the pivot at bottom centre, translationY runs from
     * its current value back to 0 while both scales go from 1.0 to the shared scale.
     */
    public void zoomIn(View view, float dist) {
        view.setPivotY(view.getHeight());
        view.setPivotX(view.getWidth() / 2);
        AnimatorSet mAnimatorSet = new AnimatorSet();

        ObjectAnimator mAnimatorScaleX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, scale);
        ObjectAnimator mAnimatorScaleY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, scale);
        ObjectAnimator mAnimatorTranslateY = ObjectAnimator.ofFloat(view, "translationY", view.getTranslationY(), 0);
        // Both play calls anchor on the same translate animator, so the three animations start
        // together.
        mAnimatorSet.play(mAnimatorTranslateY).with(mAnimatorScaleX);
        mAnimatorSet.play(mAnimatorTranslateY).with(mAnimatorScaleY);
        mAnimatorSet.setDuration(300);
        mAnimatorSet.start();
    }

    public void zoomOut(View view, float dist) {
        // Skipped when the view is already moved, so a repeated keyboard-open report does not
        // stack a second translation.
        if (view.getTranslationY() != 0) {
            return;
        }
        final int[] location1 = new int[2];
        llTitle.getLocationOnScreen(location1);

        // Title top y minus title height, divided by the view height: with the title at y=400 and
        // 100 tall and a view 200 tall, scale = 300/200 = 1.5, and the view then animates from 1.5
        // down to 1.0 while rising by dist.
        scale = ((float) (location1[1] - llTitle.getHeight())) / view.getHeight();

        view.setPivotY(view.getHeight());
        view.setPivotX(view.getWidth() / 2);
        AnimatorSet mAnimatorSet = new AnimatorSet();

        ObjectAnimator mAnimatorScaleX = ObjectAnimator.ofFloat(view, "scaleX", scale, 1.0f);
        ObjectAnimator mAnimatorScaleY = ObjectAnimator.ofFloat(view, "scaleY", scale, 1.0f);
        ObjectAnimator mAnimatorTranslateY = ObjectAnimator.ofFloat(view, "translationY", 0, -dist);
        mAnimatorSet.play(mAnimatorTranslateY).with(mAnimatorScaleX);
        mAnimatorSet.play(mAnimatorTranslateY).with(mAnimatorScaleY);
        mAnimatorSet.setDuration(300);
        mAnimatorSet.start();
    }

    @Override
    public void onSoftKeyboardOpened(int keyboardHeightInPx) {
        LogCat.i(TAG, "----->show" + keyboardHeightInPx);
        final int[] location1 = new int[2];
        llTitle.getLocationOnScreen(location1);


        final int[] location = new int[2];
        body.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        // Gap between the body's bottom edge and the screen bottom: with screenHeight 1920, body
        // top 1200 and height 500, bottom = 1920 − 1700 = 220.
        int bottom = Constants.screenHeight - (y + body.getHeight());
        LogCat.i(TAG, "bottom = " + bottom);

        int h = body.getHeight();
        LogCat.i(TAG, "con-h = " + h + "  -(keyboardSize - bottom):" + -(keyboardHeightInPx - bottom));
        // Act only when the keyboard is taller than that gap. With a 700 px keyboard and a 220 px
        // gap, the body moves up by the title's y minus 240, and the zoom view rises by 480.
        if (keyboardHeightInPx > bottom) {
            ObjectAnimator mAnimatorTranslateY = ObjectAnimator.ofFloat(body, "translationY", 0, -(location1[1] - 240));
            mAnimatorTranslateY.setDuration(300);
            mAnimatorTranslateY.setInterpolator(new AccelerateDecelerateInterpolator());
            mAnimatorTranslateY.start();
            zoomOut(zoom, (keyboardHeightInPx - bottom));
        }
    }

    @Override
    public void onSoftKeyboardClosed(int keyboardHeightInPx) {
        LogCat.i(TAG, "----->hide");
        final int[] location = new int[2];
        body.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        int bottom = Constants.screenHeight - (y + body.getHeight());
        // Animates from the current offset back to 0, whatever offset the open handler left on the
        // body.
        ObjectAnimator mAnimatorTranslateY = ObjectAnimator.ofFloat(body, "translationY", body.getTranslationY(), 0);
        mAnimatorTranslateY.setDuration(300);
        mAnimatorTranslateY.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimatorTranslateY.start();
        zoomIn(zoom, keyboardHeightInPx - bottom);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The user may have logged out on another screen. Post MainEvent(CHOOSE_TYPE) and close instead of
        // editing a nickname.
        if(!getNanduApplication().isLogined()){
            EventBus.getDefault().post(new MainEvent(MainEvent.CHOOSE_TYPE));
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chg_nickname;
    }


    /**
     * 登录名输入框监听
     */
    private class TextWatcherListener implements TextWatcher {

        private EditText editText;

        public TextWatcherListener(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int il, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int il, int i2) {

        }

        /**
         * Shows the clear icon when text appears while it is hidden and hides it when the field
         * becomes empty; a visible icon stays visible while text remains.
         */
        @Override
        public void afterTextChanged(Editable editable) {
            if (editText.getId() == R.id.et_activity_login_name) {
                if (!TextUtils.isEmpty(editable) && iv_clean_phone.getVisibility() == View.GONE) {
                    iv_clean_phone.setVisibility(View.VISIBLE);
                } else if (TextUtils.isEmpty(editable)) {
                    iv_clean_phone.setVisibility(View.GONE);
                }
            }
        }
    }
}
