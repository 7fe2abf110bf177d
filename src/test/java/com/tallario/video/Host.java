package com.tallario.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.tallario.video.activity.NanDuApplication;
import com.tallario.video.constant.Constants;
import com.tallario.video.fragment.ILoginWithOther;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;
import java.time.Duration;

import standin.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/** Robolectric's part as the app's host: starts activities as the system would and runs the main looper. */
public final class Host {

    private Host() {
    }

    /** Brings up the API stand-in server and starts the manifest's launcher activity. */
    public static Activity launch(Intent extra) {
        ApiServer.start();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        if (extra != null) {
            intent.setData(extra.getData());
        }
        return start(intent);
    }

    /**
     * Logs the seeded user 1001 in by password and stores the answer the way LoginActivity does
     * after a successful login.
     */
    public static void login() throws Exception {
        newProcess();
        ApiServer.start();
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.video.example/app.php?m=User&a=login").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write("username=13800000001&mobile=13800000001&passwd=123456&deviceid=test".getBytes("UTF-8"));
        Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
        JSONObject data = new JSONObject(in.next()).getJSONObject("data");
        JSONObject token = data.getJSONObject("token");
        JSONObject user = data.getJSONObject("user");
        NanDuApplication app = (NanDuApplication) RuntimeEnvironment.getApplication();
        app.saveLoginData(token.getString("token"), token.getString("uid"));
        app.saveUserData(user.optString("userName"), user.optString("mobile"), user.optString("userAvatar"),
                user.optInt("isMobileBind"), user.optInt("isWechatBind"), user.optInt("isCertification"),
                user.optString("wechatName"), user.optInt("isProcamera"));
        app.saveUserLoginState(ILoginWithOther.MINE);
    }

    private static Object lastApp;

    /** Each test runs as a new process of the app: its static state starts empty, as on a device. */
    private static void newProcess() {
        Application app = RuntimeEnvironment.getApplication();
        if (app == lastApp) {
            return;
        }
        lastApp = app;
        // the system gives every app a folder for its native libraries
        app.getApplicationInfo().nativeLibraryDir = app.getDir("lib", 0).getPath();
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Constants.followMaps.clear();
    }

    /** Starts the activity an intent names, the way the system would. */
    public static Activity start(Intent intent) {
        newProcess();
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            pump(300);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Follows the activities each screen starts in turn, letting the looper run, until one starts none. */
    public static Activity follow(Activity activity, long waitMs) {
        for (int i = 0; i < 20; i++) {
            Intent next = null;
            for (long idle = 0; next == null && idle < waitMs; ) {
                long t = System.currentTimeMillis();
                pump(100);
                next = shadowOf(activity).getNextStartedActivity();
                boolean acted = next == null && (answerDialog() || finishVideo(activity.getWindow().getDecorView()));
                idle = acted ? 0 : idle + System.currentTimeMillis() - t;
            }
            if (next == null) {
                return activity;
            }
            if (next.getComponent() == null) {
                grantPermissions(activity);
            } else {
                activity = start(next);
            }
        }
        return activity;
    }

    /** The user agrees to the alert dialog on screen; false when none shows. */
    public static boolean answerDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            pump(200);
            return true;
        }
        return false;
    }

    /** The system grants the permissions the activity asked for; false when it asked none. */
    public static boolean grantPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || !granted.add(request)) {
            return false;
        }
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        pump(200);
        return true;
    }

    private static final java.util.Set<Object> granted = new java.util.HashSet<>();

    /** Plays a started VideoView to its end, as the device's player would; false when none plays. */
    public static boolean finishVideo(View view) {
        if (view instanceof VideoView) {
            ShadowVideoView video = shadowOf((VideoView) view);
            if (video.getCurrentVideoState() == ShadowVideoView.START && video.getOnCompletionListener() != null) {
                video.getOnCompletionListener().onCompletion(null);
                return true;
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (finishVideo(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Lets the main looper and the app's background threads run for about ms milliseconds of real time. */
    public static void pump(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The visible view tree, one view a line. */
    public static String tree(View view) {
        StringBuilder sb = new StringBuilder();
        tree(view, "", sb);
        return sb.toString();
    }

    private static void tree(View view, String indent, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        sb.append(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID && (view.getId() >>> 24) != 0) {
            try {
                sb.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // an id with no name
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(" \"").append(((TextView) view).getText()).append('"');
        }
        sb.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                tree(group.getChildAt(i), indent + "  ", sb);
            }
        }
    }

    /** Draws the screen into a PNG file. */
    public static void png(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 1080;
        int h = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
