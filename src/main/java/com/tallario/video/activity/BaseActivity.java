/*
 * Common base for the app's screens: before the window content is created it sets status bar
 * appearance from overridable flags, then records the real screen size into shared static
 * Constants fields, inflates getLayoutId and calls initView. It also offers helpers for hiding the
 * keyboard, centred toasts, a progress dialog and login/logout broadcasts, most of which do
 * nothing once the activity is finishing. Subclasses depend on this order: views exist only after
 * initView returns inside onCreate.
 */
package com.tallario.video.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallario.video.constant.Constants;
import com.tallario.video.utils.DensityUtil;
import com.tallario.video.utils.DialogUtils;
import com.tallario.video.utils.LogCat;
import com.tallario.video.utils.StringUtil;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public abstract class BaseActivity extends SwipeBackActivity {

    public Context context = this;
    protected final String TAG = this.getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Everything up to initView is wrapped here. An exception from setContentView or initView
        // is printed and then rethrown, so onCreate does not return normally.
        try {
            // Full screen, the default, lays content out behind the status bar: on API 21 and
            // above by colouring the bar transparent, below that by setting the translucent status
            // flag.
            if (isFullScreen()) {
                if (Build.VERSION.SDK_INT >= 21) {
                    Window window = getWindow();
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.TRANSPARENT);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        // Below API 23 the platform light status bar flag is unavailable, so Flyme
                        // devices get the vendor call instead.
                        if (DensityUtil.isFlyme()) {
                            DensityUtil.setFlymeLightStatusBar(getWindow(), true);
                        }
                    }
                } else {
                    Window window = getWindow();
                    WindowManager.LayoutParams attributes = window.getAttributes();
                    int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                    attributes.flags |= flagTranslucentStatus;
                    window.setAttributes(attributes);
                }
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                //状态栏有色彩
                if (haveStausBar()) {
                    // With a coloured bar, the colour comes from getStausBarColor and the UI flags
                    // are reset to 0, dropping any light-bar and full-screen layout flags.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getWindow().setStatusBarColor(this.getStausBarColor());
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        LogCat.i("BaseActivity", "MLink haveStausBar true");
                        //取消半透明状态栏
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        //状态栏字体是否是深色   0---表示白色字体
                        getWindow().getDecorView().setSystemUiVisibility(0);
                    }
                } else {
                    //状态栏字体是否是深色
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    // With neither option, the window draws the bar background itself and, with
                    // the flags set just above, asks for light-bar styling and full-screen layout
                    // without translucency.
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    //取消半透明状态栏
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                }
            }

            super.onCreate(savedInstanceState);
            // Only for VideoPlayActivity, the decor's first child is moved into a new FrameLayout
            // that takes its place, adding one wrapping layer around the whole window content.
            if (this instanceof VideoPlayActivity) {
                FrameLayout frameLayout = new FrameLayout(this);
                ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
                View child = decorView.getChildAt(0);
                decorView.removeView(child);
                frameLayout.addView(child);
                decorView.addView(frameLayout);
            }

            DisplayMetrics outMetrics = new DisplayMetrics();
            // getRealMetrics includes system bar areas, so these are full panel sizes; the values
            // go into static fields read by other screens, such as AboutActivity's sizing.
            getWindowManager().getDefaultDisplay().getRealMetrics(outMetrics);
            Constants.screenWidth = outMetrics.widthPixels;
            Constants.screenHeight = outMetrics.heightPixels;
            float aspectRatio = Constants.screenWidth * 1.0F / Constants.screenHeight;
            float longScreenRatio = 750 / 1334F;
            // 750/1334 is about 0.5622: a 1080x2340 screen gives 0.4615 and counts as long, while
            // 1080x1920 gives 0.5625 and does not.
            Constants.isLongScreen = aspectRatio < longScreenRatio;
            LogCat.i( TAG ,"BaseActivity initCurrentVideoHeight screenHeight=" + Constants.screenHeight
                    + "  ,screenWidth=" + Constants.screenWidth +" screenHeight:"  + Constants.screenHeight);
            LogCat.i( "BaseActivity" ," Constants.screenWidth/Constants.screenHeight:" + aspectRatio + " 750/1334=" + longScreenRatio);

            // initView runs only after the layout is inflated, so its findViewById calls can
            // succeed.
            setContentView(getLayoutId());
            initView();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * 是否全屏显示，默认全屏显示
     */

    public boolean isFullScreen() {
        return true;
    }

    public boolean haveStausBar() {
        return false;
    }

    /**
     * 状态栏颜色
     * */
    public int getStausBarColor() {
        return Color.BLACK;
    }

    /**
     * 获得布局
     */

    protected abstract int getLayoutId();

    /**
     * 初始化View
     */
    protected abstract void initView();

    /** 关闭键盘 */
    protected void closeKeyBoard(TextView et_input) {
        if (et_input == null) return;
        // Hides the keyboard for the field's window and clears its focus; a null field or missing
        // service is ignored.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        imm.hideSoftInputFromWindow(et_input.getWindowToken(), 0);
        et_input.clearFocus();
    }

    /** 居中显示Toast */
    protected void showCenterToast(String message) {
        Context applicationContext = getApplicationContext();
        // Uses the application context; blank messages and a finishing activity show nothing.
        if (isFinishing() || applicationContext == null || StringUtil.isBlank(message)) {
            return;
        }
        Toast toast = Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /** 居中显示Toast */
    protected void showCenterToast(int res) {
        Context applicationContext = getApplicationContext();
        // Unlike the String overload, the resource id is not checked.
        if (isFinishing() || null == applicationContext) {
            return;
        }
        Toast toast = Toast.makeText(applicationContext, res, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public NanDuApplication getNanduApplication() {
        return (NanDuApplication) getApplication();
    }

    /** 显示loading状态 */
    private View dialogView;

    /** 显示ProgressDialog **/
    public void showProgressDialog(int messageId) {
        if (isFinishing()) return;
        // The previous dialog view is handed in and the returned one stored, so
        // closeProgressDialog acts on the latest dialog.
        dialogView = DialogUtils.showProgressDialog(this, messageId, dialogView);
    }

    /** 关闭ProgressDialog **/
    public void closeProgressDialog() {
        if (isFinishing()) return;
        DialogUtils.closeProgressDialog(dialogView);
    }

    public void sendLoginSuccessBroadCast() {
        if (isFinishing()) return;
        Intent intent = new Intent();
        // Receivers match on this action string; the logout method below uses a different action.
        intent.setAction("action_video_broad_cast_login_success");
        sendBroadcast(intent);
    }

    public void sendLogoutCast() {
        if (isFinishing()) return;
        Intent intent = new Intent();
        intent.setAction("action_video_broad_cast_logout");
        sendBroadcast(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
