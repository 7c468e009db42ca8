/*
 * Stand-in for Umeng push's delivery to the app (the push channel's receiver, not used here): a message arrives as
 * the broadcast com.umeng.message.RECEIVE whose extra "message" is the message's JSON (UMessage's fields). The
 * message handler set on PushAgent builds its notification, which is posted with a tap that comes back here as
 * com.umeng.message.CLICK and goes to the click handler: dealWithCustomAction for a custom message (after_open
 * "go_custom"), openActivity otherwise.
 */
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.umeng.message.entity.UMessage;

public class UmengPushReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE = "com.umeng.message.RECEIVE";
    public static final String ACTION_CLICK = "com.umeng.message.CLICK";
    public static final String EXTRA_MESSAGE = "message";

    @Override
    public void onReceive(Context context, Intent intent) {
        String json = intent.getStringExtra(EXTRA_MESSAGE);
        UMessage msg = new Gson().fromJson(json, UMessage.class);
        if (msg == null) {
            return;
        }
        PushAgent agent = PushAgent.getInstance(context);
        if (ACTION_CLICK.equals(intent.getAction())) {
            if ("go_custom".equals(msg.after_open)) {
                agent.getNotificationClickHandler().dealWithCustomAction(context, msg);
            } else {
                agent.getNotificationClickHandler().openActivity(context, msg);
            }
            return;
        }
        Notification notification = agent.getMessageHandler().getNotification(context, msg);
        if (notification == null) {
            return;
        }
        int id = json.hashCode();
        Intent click = new Intent(context, UmengPushReceiver.class).setAction(ACTION_CLICK).putExtra(EXTRA_MESSAGE, json);
        notification.contentIntent = PendingIntent.getBroadcast(context, id, click,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
    }
}
