/*
 * Handles callbacks from the igexin push SDK. A pass-through payload is acknowledged and parsed
 * into a PushBean, which either becomes a tappable notification or opens MainActivity at once. The
 * notification path runs from onReceiveMessageData to showNotification, which picks the target
 * activity from the push type, and then to handleIntent, which builds and posts the notification.
 * The static firstTime and msgCount fields persist across messages in the process and throttle
 * handleIntent. Client id and online-state changes are forwarded to NanDuApplication as Messages,
 * and command results are dispatched by action code.
 */
package com.tallario.video.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.BindAliasCmdMessage;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.igexin.sdk.message.UnBindAliasCmdMessage;
import com.loopj.android.http.RequestParams;
import com.tallario.video.R;
import com.tallario.video.activity.AuthorZoneActivity;
import com.tallario.video.activity.MainActivity;
import com.tallario.video.activity.NanDuApplication;
import com.tallario.video.activity.VideoPlayActivity;
import com.tallario.video.push.bean.PushBean;
import com.tallario.video.tracking.TrackingManager;
import com.tallario.video.utils.LogCat;
import com.tallario.video.utils.SharedPreferencesUtils;
import com.tallario.video.utils.StringUtil;
import com.tallario.video.webview.jsBridge.activity.NdWebviewActivity;

/**
 * 继承 GTIntentService 接收来自个推的消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执 <br>
 */
public class DemoIntentService extends GTIntentService {
    private static final String TAG = "DemoIntentService";

    // 第一条消息时间
    private static long firstTime = 0;
    /**
     * Counts the notifications that reached handleIntent since firstTime, including those
     * suppressed once the count passes 5. It is static, so all instances in the process share it.
     */
    private static int msgCount = 0;
    // 等待时间2分钟
    private final int WAITTIME = 120000;

    public DemoIntentService() {

    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        LogCat.i(TAG, "onReceiveServicePid -> " + pid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();

        // 第三方回执调用接口
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
        LogCat.i(TAG, "call sendFeedbackMessage = " + (result ? "success" : "failed"));

        LogCat.i(TAG, "onReceiveMessageData -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid + "\npkg = " + pkg
                + "\ncid = " + cid);

        if (payload == null) {
            LogCat.i(TAG, "receiver payload = null");
        } else {
            // Decodes the payload with the platform default charset before handing it to
            // PushBean.getPushBean, whose result may be null.
            String data = new String(payload);
            LogCat.i(TAG, "receiver payload = " + data);
            // The fixed test message gets the static counter cnt appended, so the first such
            // message ends in "-0", the second in "-1", and so on.
            if (data.equals("收到一条透传测试消息")) {
                data = data + "-" + cnt;
                cnt++;
            }

            RequestParams params = new RequestParams();
            // A null bean, a null push field, or any push value other than Information or
            // Notification leads to nothing beyond logging.
            final PushBean pushBean = PushBean.getPushBean(data);
            if (pushBean != null && pushBean.push != null && pushBean.push.equals("Information")) {
                //弹出通知
                LogCat.i(TAG, "弹出通知");
                // Both branches report the same three fields to TrackingManager and differ only in
                // the event id.
                params.put("vid", pushBean.docid);
                params.put("putype", pushBean.type);
                params.put("pulink", pushBean.url);
                TrackingManager.instance().onEvent(this, "111001", params);

                showNotification(context, pushBean.type, pushBean.url, pushBean.docid, pushBean.title, pushBean.content, pushBean.video, pushBean.image);
            } else if (pushBean != null && pushBean.push != null && pushBean.push.equals("Notification")) {
                params.put("vid", pushBean.docid);
                params.put("putype", pushBean.type);
                params.put("pulink", pushBean.url);
                TrackingManager.instance().onEvent(this, "111002", params);

                // Notification pushes skip the tray and open MainActivity right away, passing the
                // bean's fields as extras with nc set to true.
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("docid", pushBean.docid);
                intent.putExtra("type", pushBean.type);
                intent.putExtra("url", pushBean.url);
                intent.putExtra("nc", true);
                intent.putExtra("uid", pushBean.uid);
                intent.putExtra("title", pushBean.title);
                // Needed because startActivity is called from a service context, not from an
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
        LogCat.i(TAG, "----------------------------------------------------------------------------------------------");

    }

    private void showNotification(Context context, String type, String url, String docid, String title, String content, String video,
                                  String image) {
        try {
            LogCat.i(TAG, "showNotification type=" + type + " docid:" + docid);
            LogCat.i(TAG, "====push=====startPushActivity===type==" + type);
            Intent intent = null;
            boolean show = true;
            // Routes by type. Null or link with a docid opens the web view, detail needs a video
            // or a docid, and user needs a non-blank docid, which is passed as uid. For example,
            // type detail with a null docid but a non-null video still opens VideoPlayActivity.
            if ((type == null || type.equals("link")) && docid != null) {
                intent = new Intent(this, NdWebviewActivity.class);
                intent.putExtra("docid", docid);
                intent.putExtra("type", type);
                intent.putExtra("url", url);
                intent.putExtra("nc", true);
                intent.putExtra("tit", title);
                intent.putExtra("msg", content);
                // Each routed push raises sp_key_push_count in SharedPreferences by one.
                SharedPreferencesUtils.saveInt(this, "sp_key_push_count", SharedPreferencesUtils.getInt(context, "sp_key_push_count") + 1);
                intent.setAction("" + System.currentTimeMillis());
            } else if (type != null && type.equals("detail") && (video != null || docid != null)) {
                intent = new Intent(context, VideoPlayActivity.class);
                intent.putExtra("docid", docid);
                intent.putExtra("type", type);
                intent.putExtra("url", url);
                intent.putExtra("nc", true);
                intent.putExtra("video", video);
                intent.putExtra("videoImage", image);
                SharedPreferencesUtils.saveInt(context, "sp_key_push_count", SharedPreferencesUtils.getInt(this, "sp_key_push_count") + 1);
                LogCat.i(TAG, intent.toUri(Intent.URI_INTENT_SCHEME));
            } else if (type != null && type.equals("user") && !StringUtil.isBlank(docid)) {
                intent = new Intent(context, AuthorZoneActivity.class);
                intent.putExtra("uid", docid);
                intent.putExtra("type", type);
                intent.putExtra("nc", true);
                SharedPreferencesUtils.saveInt(this, "sp_key_push_count", SharedPreferencesUtils.getInt(context, "sp_key_push_count") + 1);
                intent.setAction("" + System.currentTimeMillis());
            } else {
                // Any other combination, such as type link with a null docid, only raises
                // sp_key_pmsg_count and posts nothing, because show becomes false.
                intent = new Intent(context, MainActivity.class);
                intent.putExtra("nc", true);
                intent.putExtra("type", "other");
                SharedPreferencesUtils.saveInt(this, "sp_key_pmsg_count", SharedPreferencesUtils.getInt(this, "sp_key_pmsg_count") + 1);
                show = false;
            }
            if (show && intent != null) {
                intent.setAction("android.intent.action.NDVIDEO");
                // The title serves as both the notification title and its ticker text.
                handleIntent(intent, title, content, title, image);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a notification for the given intent, applies the two-minute throttle, and posts it.
     * When an icon URL is given, it reposts the notification with the loaded bitmap as the large
     * icon, then broadcasts a count-update action.
     */
    private void handleIntent(Intent intent, String title, String text, String ticker, final String icon) {
        final NotificationManager mNotifMan = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        int id = 0;
        try {
            // The id is the current millisecond time modulo 1000, so it ranges from 0 to 999. For
            // example, a clock of 1234567 ms gives id 567, and two notifications that land on the
            // same id replace one another.
            id = (int) (System.currentTimeMillis() % 1000);
        } catch (Exception e) {
        }
        LogCat.i(TAG, "====handleIntent=====startPushActivity===title==" + title + " id:" + id);

        // 8.0 及以上需要通知渠道
        if (Build.VERSION.SDK_INT >= 26) {
            // The channel name falls back to 通知 when the title is null or empty. The channel is
            // given a one-entry vibration pattern of zero and no sound.
            String titlename = TextUtils.isEmpty(title) ? "通知" : title;
            NotificationChannel mChannel = new NotificationChannel("com.tallario.video", titlename, NotificationManager
                    .IMPORTANCE_DEFAULT);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            // Configure the notification channel.
            long[] pattern = {0};
            mChannel.setVibrationPattern(pattern);

            mChannel.setSound(null, null);
            mChannel.setShowBadge(true);
            mNotifMan.createNotificationChannel(mChannel);
        }
        // The builder uses channel id com.tallario.video, matching the channel created above;
        // NotificationCompat ignores the id below Android 8.0.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "com.tallario.video");

        RemoteViews
                mRemoteViews = new RemoteViews(getBaseContext().getPackageName(), R.layout.notification_view);
        mRemoteViews.setTextViewText(R.id.notification_title, title);
        mRemoteViews.setTextViewText(R.id.notification_text, text);

        mBuilder.setContentTitle(title)
                .setContentText(text)
                .setColor(getResources().getColor(R.color.default_red_color))
                .setSmallIcon(R.drawable.push_small)
                .setTicker(ticker != null ? ticker : title)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_VIBRATE);

        long time = System.currentTimeMillis();
        // The first call, or any call more than WAITTIME ms after firstTime, starts a new window
        // at count 1; any other call increments the count.
        if (firstTime == 0 || time - firstTime > WAITTIME) {
            firstTime = time;
            msgCount = 1;
        } else {
            // 小于等待时间内的通知 都是一个通知
            ++msgCount;
        }

        // 2分钟内推送到达5条以上不显示
        if (msgCount > 5) {
            // Example: calls at 0, 20, 40, 60, 80 and 100 s give counts 1 to 6, so the sixth
            // returns here unposted, while a call at 125 s resets the count. Returning here also
            // skips the broadcast at the end.
            return;
        }

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // Adds the parent activities declared for MainActivity and then the target intent on top,
        // so pressing back from the opened screen walks through that stack.
        stackBuilder.addParentStack(MainActivity.class);
        if (null != intent) {
            stackBuilder.addNextIntent(intent);
            // The notification id doubles as the request code. With FLAG_UPDATE_CURRENT, a
            // matching earlier pending intent under the same code keeps its identity but takes the
            // new extras.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(id, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);
        }
        // The built notification's fields are edited directly afterwards, and DEFAULT_ALL replaces
        // the vibrate-only defaults that were set on the builder.
        final Notification notification = mBuilder.build();
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_ALL;
        notification.icon = R.drawable.ic_nandu_app;
        notification.when = System.currentTimeMillis();

        final NotificationCompat.Builder builder = mBuilder;
        final int finalId = id;
        if (StringUtil.isBlank(icon)) {
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_nandu_app));
        } else {
            // Glide loads the icon asynchronously via the application context, so the notification
            // below is posted first without a large icon.
            Glide.with(NanDuApplication.application).asBitmap().load(icon).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    // Rebuilds from the same builder and copies over the fields patched after the
                    // first build, which build() would not carry. Notifying with finalId then
                    // replaces the earlier notification in place.
                    builder.setLargeIcon(resource);
                    Notification updated = builder.build();
                    updated.flags = notification.flags;
                    updated.defaults = notification.defaults;
                    updated.icon = notification.icon;
                    updated.when = notification.when;
                    mNotifMan.notify(finalId, updated);
                }
            });
        }

        // Posted at once, whether or not an icon load is still pending.
        mNotifMan.notify(id, notification);
        // The broadcast carries only an action, so receivers get no extras.
        Intent action = new Intent();
        action.setAction("action_video_push_count_update");
        sendBroadcast(action);
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        LogCat.i(TAG, "onReceiveClientId -> " + "clientid = " + clientid);

        // 发送消息
        sendMessage(clientid, 1);
    }

    /**
     * Wraps the value in a pooled Message, with what 1 carrying the client id and what 2 the
     * online state, and hands it to NanDuApplication.sendMessage.
     */
    private void sendMessage(String clientid, int what) {
        // 发送消息
        Message m = Message.obtain();
        m.what = what;
        m.obj = clientid;
        NanDuApplication.sendMessage(m);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        // 发送消息
        LogCat.i(TAG, "onReceiveOnlineState -> " + (online ? "online" : "offline"));
        // The boolean travels in m.obj as the string "true" or "false".
        sendMessage(String.valueOf(online), 2);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        LogCat.i(TAG, "onReceiveCommandResult -> " + cmdMessage);

        // Each known action code is cast to its matching message subtype; any other code is
        // dropped after the log line above.
        int action = cmdMessage.getAction();

        // 10009 设置标签, 10010 绑定别名, 10011 解绑别名, 10006 第三方回执
        if (action == 10009) {
            setTagResult((SetTagCmdMessage) cmdMessage);
        } else if ((action == 10010)) {
            bindAliasResult((BindAliasCmdMessage) cmdMessage);
        } else if ((action == 10011)) {
            unbindAliasResult((UnBindAliasCmdMessage) cmdMessage);
        } else if ((action == 10006)) {
            feedbackResult((FeedbackCmdMessage) cmdMessage);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();

        LogCat.i(TAG, "onNotificationMessageArrived -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid + "\npkg = " + pkg
                + "\ncid = " + cid + "\ntitle = " + msg.getTitle() + "\ncontent = " + msg.getContent());
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();

        LogCat.i(TAG, "onNotificationMessageClicked -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid + "\npkg = " + pkg
                + "\ncid = " + cid + "\ntitle = " + msg.getTitle() + "\ncontent = " + msg.getContent());
    }

    private void setTagResult(SetTagCmdMessage setTagCmdMsg) {
        String sn = setTagCmdMsg.getSn();
        String code = setTagCmdMsg.getCode();
    }

    private void bindAliasResult(BindAliasCmdMessage bindAliasCmdMessage) {
        String sn = bindAliasCmdMessage.getSn();
        String code = bindAliasCmdMessage.getCode();
    }

    private void unbindAliasResult(UnBindAliasCmdMessage unBindAliasCmdMessage) {
        String sn = unBindAliasCmdMessage.getSn();
        String code = unBindAliasCmdMessage.getCode();
    }

    /**
     * Counts the fixed test messages seen in onReceiveMessageData. It is static, so it keeps
     * growing across instances in the process.
     */
    private static int cnt = 0;

    /**
     * Logs every field of an action 10006 receipt command.
     */
    private void feedbackResult(FeedbackCmdMessage feedbackCmdMsg) {
        String appid = feedbackCmdMsg.getAppid();
        String taskid = feedbackCmdMsg.getTaskId();
        String actionid = feedbackCmdMsg.getActionId();
        String result = feedbackCmdMsg.getResult();
        long timestamp = feedbackCmdMsg.getTimeStamp();
        String cid = feedbackCmdMsg.getClientId();

        LogCat.i(TAG, "onReceiveCommandResult -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nactionid = " + actionid + "\nresult = " + result
                + "\ncid = " + cid + "\ntimestamp = " + timestamp);
    }
}
