// Stand-in for Getui push's PushService (com.igexin.sdk.PushService), not served here: the push
// connection's service. The stand-in keeps no connection (PushManager delivers in-process), so started
// it only stays alive until stopped.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
