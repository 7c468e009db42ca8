/*
 * Turns taps on Umeng notifications into GeTuiPushEvent posts on the default EventBus.
 * Custom-action payloads are parsed as JSON. For opened activities, messages naming the configured
 * push activity are parsed from one of three extra formats, other activities are ignored, and with
 * no configured activity Umeng's default handling applies.
 */
package vip.qfq.component.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import org.greenrobot.eventbus.EventBus;

import vip.qfq.component.event.GeTuiPushEvent;
import vip.qfq.component.storage.PushMessage;
import vip.qfq.component.util.QfqStringUtil;

/**
 * 友盟通知点击处理
 */

public class UmengNotificationHandler extends UmengNotificationClickHandler {

    @Override
    public void dealWithCustomAction(Context context, UMessage msg) {
        // Parse errors are caught and printed, so a bad payload posts nothing.
        try {
            if (!TextUtils.isEmpty(msg.custom)) {
                PushMessage pushMessage = QfqStringUtil.fromJson(msg.custom, PushMessage.class);
                EventBus.getDefault().post(new GeTuiPushEvent(pushMessage, 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openActivity(Context context, UMessage msg) {
        QfqSdkConfig config = QfqManager.getInstance().getConfig();
        // Without a configured push activity, Umeng's default open behavior applies; a message
        // that names a different activity opens nothing and posts nothing.
        if (config == null || TextUtils.isEmpty(config.getPushActivityName())) {
            super.openActivity(context, msg);
            return;
        }
        String activityName = config.getPushActivityName();
        if (activityName.equals(msg.activity)) {
            try {
                if (msg.extra == null) return;
                String content = msg.extra.get("d");
                String base64 = msg.extra.get("d64");
                String action = msg.extra.get("action");
                PushMessage pushMessage = null;
                // Formats are tried in order: plain JSON under d, then Base64 JSON under d64, then
                // a bare action with item0 and item1; the first non-empty key wins and the rest
                // are ignored.
                if (!TextUtils.isEmpty(content)) {
                    pushMessage = QfqStringUtil.fromJson(content, PushMessage.class);
                } else if (!TextUtils.isEmpty(base64)) {
                    String dejson = new String(Base64.decode(base64, Base64.DEFAULT));
                    pushMessage = QfqStringUtil.fromJson(dejson, PushMessage.class);
                } else if (!TextUtils.isEmpty(action)) {
                    pushMessage = new PushMessage();

                    pushMessage.action = action;
                    pushMessage.item0 = msg.extra.get("item0");
                    pushMessage.item1 = msg.extra.get("item1");
                }
                // When no key holds a value, pushMessage stays null and no event is posted.
                if (pushMessage != null)
                    EventBus.getDefault().post(new GeTuiPushEvent(pushMessage, 1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
