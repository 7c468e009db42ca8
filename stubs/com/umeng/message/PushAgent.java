/*
 * Stand-in for Umeng push (com.umeng.message.PushAgent, not used here): keeps the settings and handlers; registration
 * succeeds with a device token made once (a random UUID) and kept in SharedPreferences "umeng_push"/"device_token".
 * Messages reach the handlers through UmengPushReceiver.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * A singleton that keeps the latest caller's application context and the handlers
 * UmengPushReceiver reads. register never calls onFailure, unlike real Umeng registration, which
 * can fail. The sound, lights and vibrate settings are stored but unused, and setNoDisturbMode
 * ignores its arguments.
 */
public class PushAgent {
    private static PushAgent instance;

    private int sound;
    private int lights;
    private int vibrate;
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler();
    private Context context;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        instance.context = context.getApplicationContext();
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

    UmengMessageHandler getMessageHandler() {
        return messageHandler;
    }

    UmengNotificationClickHandler getNotificationClickHandler() {
        return clickHandler;
    }

    public void register(IUmengRegisterCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
        String token = prefs.getString("device_token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_token", token).apply();
        }
        String deviceToken = token;
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(deviceToken));
    }
}
