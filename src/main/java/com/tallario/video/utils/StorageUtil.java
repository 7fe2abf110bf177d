/*
 * Records a viewed document id in two places: the shared in-memory list Constants.docids, which is
 * kept most-recent-first without duplicates, and the application's database click history.
 */
package com.tallario.video.utils;

import android.content.Context;

import com.tallario.video.activity.NanDuApplication;
import com.tallario.video.constant.Constants;

import java.util.ArrayList;

public class StorageUtil {

    private static String TAG = "StorageUtil";

    public static void saveBrowseList(String docid, Context context) {
        if (StringUtil.isBlank(docid) || context == null) {
            return;
        }
        if (Constants.docids == null) {
            Constants.docids = new ArrayList<>();
        }
        // Removing and then inserting at index 0 moves a repeated id to the front: with the list
        // [b, a], saving a gives [a, b].
        if (Constants.docids != null && Constants.docids.contains(docid)) {
            Constants.docids.remove(docid);
        }
        Constants.docids.add(0, docid);
        if (NanDuApplication.application != null) {
            NanDuApplication.application.getDBInstance().saveClickHistory(docid);
        }
    }

}
