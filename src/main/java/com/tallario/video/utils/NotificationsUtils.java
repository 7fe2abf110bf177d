/*
 * Checks through NotificationManagerCompat whether the app may post notifications. If it may not,
 * shows a themed dialog whose positive button starts a settings screen chosen by Android version.
 * Screens call checkNotifications; openSettings runs only from the dialog's click.
 */
package com.tallario.video.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.view.ContextThemeWrapper;

import com.tallario.video.R;

public class NotificationsUtils {
    private static final String TAG = "NotificationsUtils";

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * When the system blocks the app's notifications, asks the user to allow them and opens the
     * app's notification settings on consent.
     */
    public static void checkNotifications(final Activity activity) {
        // A finishing activity is skipped because the dialog needs a live window to attach to.
        if (activity == null || activity.isFinishing() || isNotificationEnabled(activity)) {
            return;
        }
        LogCat.i(TAG, "notifications disabled, prompt");
        new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogCustom))
                .setMessage(R.string.utils_notify_disabled)
                .setPositiveButton(R.string.utils_go_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openSettings(activity);
                    }
                })
                .setNegativeButton(R.string.str_cancle, null)
                .create().show();
    }

    private static void openSettings(Context context) {
        Intent intent;
        // From Android 8 the app's notification page can be opened directly from the package
        // extra; older versions can only reach the app's details page through a package: URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + context.getPackageName()));
        }
        // Needed because the context passed in is not required to be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogCat.e(TAG, "openSettings:" + e.getMessage());
        }
    }
}
