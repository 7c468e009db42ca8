/*
 * Stand-in for Umeng push's message handler base (com.umeng.message.UmengMessageHandler, not used here): the
 * stand-in downloads no message images, so none is available; UmengPushReceiver posts what getNotification builds.
 */
package com.umeng.message;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    /**
     * null: the message is not shown.
     */
    public Notification getNotification(Context context, UMessage msg) {
        return null;
    }

    public Bitmap getExpandImage(Context context, UMessage msg) {
        return null;
    }

    public Bitmap getBarImage(Context context, UMessage msg) {
        return null;
    }
}
