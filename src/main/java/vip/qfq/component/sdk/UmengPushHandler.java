/*
 * Builds the system notification for each Umeng push on the COMMON channel, using a custom
 * RemoteViews layout. A message with an expand image gets a big-picture style. A bar image selects
 * the single-image layout; otherwise the normal layout shows the title, text and large icon.
 * Title, text, ticker and small icon go on the builder in both cases, and the notification cancels
 * itself when tapped.
 */
package vip.qfq.component.sdk;

import android.app.Notification;
import android.content.Context;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.umeng.message.UmengDownloadResourceService;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import vip.qfq.component.R;
import vip.qfq.component.constant.QfqNotiChannel;
import vip.qfq.component.util.QfqResourceUtil;

/**
 * <p>
 * 友盟推送处理
 */

public class UmengPushHandler extends UmengMessageHandler {
    @Override
    public Notification getNotification(Context context, UMessage msg) {
        // A null message yields no notification.
        if (null == msg) return null;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, QfqNotiChannel.COMMON);
        if (!TextUtils.isEmpty(msg.expand_image)) {
            // If the big picture fails to load, the notification is still built, just without the
            // expanded style.
            try {
                // 大图模式
                builder.setStyle(new NotificationCompat.BigPictureStyle()
                        .setBigContentTitle(msg.title)
                        .setSummaryText(msg.text)
                        .bigPicture(getExpandImage(context, msg)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        boolean isFromInternet = msg.isLargeIconFromInternet();
        String resourceFolder = UmengDownloadResourceService.getMessageResourceFolder(context, msg);
        RemoteViews contentView;
        // The single-image layout gets only the bar image; its title and text are not set, and the
        // builder gets no large icon.
        if (!TextUtils.isEmpty(msg.bar_image)) {
            // 单图模式
            contentView = new RemoteViews(context.getPackageName(),
                    R.layout.qfq_notification_single_image);
            contentView.setImageViewBitmap(R.id.notification_large_icon1,
                    getBarImage(context, msg));
        } else {
            // 普通模式
            contentView = new RemoteViews(context.getPackageName(),
                    R.layout.qfq_notification_normal);
            contentView.setTextViewText(R.id.notification_title, msg.title);
            contentView.setTextViewText(R.id.notification_text, msg.text);
            contentView.setImageViewBitmap(R.id.notification_large_icon1,
                    QfqResourceUtil.getNotificationLargeIcon(context, isFromInternet, resourceFolder, msg.img, msg.largeIcon));
            // The same large icon goes on the builder as well as the custom view.
            builder.setLargeIcon(QfqResourceUtil.getNotificationLargeIcon(context, isFromInternet, resourceFolder, msg.img, msg.largeIcon));
        }

        // setContent supplies the custom view, and the title and text set after it are still
        // stored on the notification.
        Notification notification = builder.setContent(contentView)
                .setContentTitle(msg.title)
                .setContentText(msg.text)
                .setSmallIcon(QfqResourceUtil.getNotificationSmallIconId(context, msg.icon))
                .setTicker(msg.ticker)
                .setAutoCancel(true)
                .build();
        return notification;
    }
}
