/*
 * Stand-in for Umeng push (com.umeng.message.PushAgent, not used here): keeps the settings and handlers; with no
 * push service, registration reports a failure.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static PushAgent instance;

    private int sound;
    private int lights;
    private int vibrate;
    private UmengMessageHandler messageHandler;
    private UmengNotificationClickHandler clickHandler;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void setNotificationPlaySound(int sound) {
        this.sound = sound;
    }

    public void setNotificationPlayLights(int lights) {
        this.lights = lights;
    }

    public void setNotificationPlayVibrate(int vibrate) {
        this.vibrate = vibrate;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    public void setNoDisturbMode(int startHour, int startMinute, int endHour, int endMinute) {
    }

    public void register(IUmengRegisterCallback callback) {
        callback.onFailure("-1", "推送服务不可用");
    }
}
