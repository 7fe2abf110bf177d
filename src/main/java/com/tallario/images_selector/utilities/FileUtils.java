package com.tallario.images_selector.utilities;

import android.content.Context;
import android.net.Uri;

import com.tallario.video.constant.Constants;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File helpers of the picker.
 */
public class FileUtils {

    /**
     * Creates an empty .mp4 file in the app's camera folder for the recorder to write into. That
     * folder is the one the app's FileProvider shares.
     */
    public static File createVideoTmpFile(Context context) throws IOException {
        File dir = new File(Constants.CAMERA_PATH);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        File file = new File(dir, "VID_" + time + ".mp4");
        if (!file.exists() && !file.createNewFile()) {
            throw new IOException("cannot create " + file);
        }
        return file;
    }

    /**
     * Fresco's Uri of a drawable of this app, e.g. "res:///2131165290".
     */
    public static Uri getUriByResId(int resId) {
        return Uri.parse("res:///" + resId);
    }
}
