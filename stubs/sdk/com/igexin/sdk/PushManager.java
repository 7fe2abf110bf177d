// Stand-in for Getui push's PushManager (com.igexin.sdk.PushManager), not served here. initialize()
// finds the app's GTIntentService in its manifest, gives the device a client id (random 32 hex digits,
// kept across launches) and hands it to that service with the process id and the online state.
// turnOnPush/turnOffPush keep the (stored) switch and report the online state; sendFeedbackMessage
// records the receipt and answers with a FeedbackCmdMessage. deliverTransmit is the push server's
// side, for tests: it hands a pass-through payload to the service as the server would.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class PushManager {
    private static final String TAG = "PushManager";
    private static final PushManager INSTANCE = new PushManager();

    private interface Event {
        void deliver(GTIntentService service);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String> feedback = new ArrayList<>();
    private Context app;
    private Class<?> intentService;
    private String appId = "";
    private String clientId;
    private SharedPreferences prefs;
    private int taskSeq;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context) {
        app = context.getApplicationContext();
        intentService = null;
        appId = "";
        prefs = app.getSharedPreferences("getui_push", Context.MODE_PRIVATE);
        clientId = prefs.getString("cid", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("cid", clientId).apply();
        }
        PackageManager pm = app.getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null && ai.metaData.get("PUSH_APPID") != null) {
                appId = String.valueOf(ai.metaData.get("PUSH_APPID"));
            }
            ServiceInfo[] services = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
            for (int i = 0; services != null && i < services.length && intentService == null; i++) {
                Class<?> c = Class.forName(services[i].name);
                if (GTIntentService.class.isAssignableFrom(c)) {
                    intentService = c;
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            Log.w(TAG, "initialize", e);
        }
        if (intentService == null) {
            Log.w(TAG, "no GTIntentService declared in the manifest");
        }
        final boolean online = isPushTurnedOn(app);
        final String cid = clientId;
        post(s -> s.onReceiveServicePid(s, Process.myPid()));
        post(s -> s.onReceiveClientId(s, cid));
        post(s -> s.onReceiveOnlineState(s, online));
    }

    public boolean isPushTurnedOn(Context context) {
        return prefs != null && prefs.getBoolean("push_on", true);
    }

    public void turnOnPush(Context context) {
        setPush(true);
    }

    public void turnOffPush(Context context) {
        setPush(false);
    }

    private synchronized void setPush(final boolean on) {
        if (prefs == null) {
            return;
        }
        prefs.edit().putBoolean("push_on", on).apply();
        post(s -> s.onReceiveOnlineState(s, on));
    }

    /** Receipt for a message; actionid must be 90001..90999. Answered with a FeedbackCmdMessage. */
    public synchronized boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        if (clientId == null || taskid == null || taskid.isEmpty() || messageid == null || messageid.isEmpty()
                || actionid < 90001 || actionid > 90999) {
            return false;
        }
        feedback.add(taskid + ":" + messageid + ":" + actionid);
        final FeedbackCmdMessage msg = new FeedbackCmdMessage(appId, clientId, taskid, String.valueOf(actionid), "ok",
                System.currentTimeMillis());
        post(s -> s.onReceiveCommandResult(s, msg));
        return true;
    }

    /** Test hook: the receipts sent so far, each "taskid:messageid:actionid". */
    public synchronized List<String> getSentFeedback() {
        return Collections.unmodifiableList(new ArrayList<>(feedback));
    }

    /**
     * Test hook, the push server's side: delivers a pass-through message with this payload to the
     * app's GTIntentService (on the main thread). False when push is not initialized or is off.
     */
    public synchronized boolean deliverTransmit(Context context, byte[] payload) {
        if (clientId == null || intentService == null || !isPushTurnedOn(context)) {
            return false;
        }
        final GTTransmitMessage msg = new GTTransmitMessage(appId, "TASK_" + (++taskSeq),
                UUID.randomUUID().toString().replace("-", ""), app.getPackageName(), clientId, payload);
        post(s -> s.onReceiveMessageData(s, msg));
        return true;
    }

    /** Starts the app's GTIntentService for one event on the main thread, as the push service would. */
    private void post(final Event event) {
        final Class<?> c = intentService;
        if (c == null) {
            return;
        }
        handler.post(() -> {
            try {
                GTIntentService service = (GTIntentService) c.newInstance();
                service.attach(app);
                service.onCreate();
                event.deliver(service);
                service.onDestroy();
            } catch (InstantiationException | IllegalAccessException e) {
                Log.w(TAG, "cannot start " + c.getName(), e);
            }
        });
    }
}
