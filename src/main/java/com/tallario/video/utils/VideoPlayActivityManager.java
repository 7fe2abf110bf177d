/*
 * Tracks open video-play screens in a static stack reached through a lazily created singleton.
 * Callers push each screen as it opens, and the last element is the current top screen. The pop
 * methods finish an activity and drop it from the stack: a given one, the oldest, or every top one
 * down to a given class. The stack is created on the first push, so the read methods treat a null
 * stack as empty.
 */
package com.tallario.video.utils;

import android.app.Activity;

import com.tallario.video.activity.VideoPlayActivity;

import java.util.Stack;

public class VideoPlayActivityManager {

    private final static String TAG = "VideoPlayActivityManager";
    private static VideoPlayActivityManager instance;
    /**
     * Static, so it is shared regardless of instance. Its first element is the oldest pushed
     * screen.
     */
    private static Stack<Activity> activityStack;

    public static VideoPlayActivityManager getActivityManager1() {
        if (instance == null) {
            instance = new VideoPlayActivityManager();
        }
        return instance;
    }

    public int getActivityCount() {
        if (activityStack == null) {
            return 0;
        }
        LogCat.i(TAG, "getActivityCount:" + activityStack.size());
        return activityStack.size();
    }

    /**获取当前activity*/
    public Activity currentActivity() {
        if (activityStack == null || activityStack.size()==0) {
            return null;
        }
        Activity lastElement = activityStack.lastElement();
        LogCat.i(TAG, "get current activity:" + lastElement.getClass().getSimpleName());
        return lastElement;
    }

    /**添加到队列顶部*/
    public void pushActivity(Activity activity) {
        // The activity must be a VideoPlayActivity, because the log line casts it to read docid;
        // any other type throws ClassCastException before it is added.
        if (activityStack == null) {
            activityStack = new Stack<>();
        }
        LogCat.i(TAG, "push stack activity:" + activity.getClass().getSimpleName() + " docid:" + ((VideoPlayActivity)activity).docid);
        activityStack.add(activity);
    }

    /**
     * finish() runs before removal. Removing an activity that is not in the stack leaves the stack
     * unchanged.
     */
    public void popActivity(Activity activity) {
        if (activity != null) {
            activity.finish();
            LogCat.i(TAG, "remove current activity:" + activity.getClass().getSimpleName() + " docid:" +  ((VideoPlayActivity)activity).docid);
            activityStack.remove(activity);
        }
    }

    /**
     * Removes the bottom (oldest) entry, not the current top one.
     */
    public void popFirstActivity() {
        if (activityStack == null || activityStack.size()==0) {
            return;
        }
        Activity activity = activityStack.firstElement();
        if (activity != null) {
            activity.finish();
            LogCat.i(TAG, "popLastActivity activity:" + activity.getClass().getSimpleName() + " docid:" + ((VideoPlayActivity)activity).docid);
            activityStack.remove(activity);
        }
    }

    /**只剩下首页*/
    public void popAllActivityExceptMain(Class cls) {
        // Stops when the stack is empty or the top activity's class equals cls exactly; a subclass
        // of cls does not stop it. Every activity above the topmost cls instance is finished and
        // removed.
        while (true){
            Activity activity = currentActivity();
            if (activity == null) {
                break;
            }
            if (activity.getClass().equals(cls)) {
                break;
            }
            popActivity(activity);
        }
    }

}
