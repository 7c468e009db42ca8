/*
 * Drives the traffic home-screen widget: the system's update call starts TrafficMonitor and
 * redraws, and refresh writes today's total bytes, formatted, into every placed instance. isAdded
 * and requestAdd let other screens check for the widget and ask to pin it.
 */
package vip.qufenqian.crayfish.network.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.widget.RemoteViews;

import app.net.monitor.TrafficMonitor;
import netflow.core.common.format.TrafficFormatter;
import vip.qufenqian.netflowlibrary.R;

/**
 * Home-screen widget showing today's traffic (TrafficMonitor). TrafficMonitor refreshes it on its ticks.
 */
public class NetflowAppUsedWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Uses the application context, since the receiver's context is short-lived.
        TrafficMonitor.getInstance().start(context.getApplicationContext());
        refresh(context);
    }

    public static boolean isAdded(Context context) {
        // True once at least one instance of this widget sits on a home screen.
        return AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, NetflowAppUsedWidget.class)).length > 0;
    }

    /**
     * Asks the launcher to pin the widget (Android 8+ launchers that support it).
     */
    public static void requestAdd(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.isRequestPinAppWidgetSupported()) {
            manager.requestPinAppWidget(new ComponentName(context, NetflowAppUsedWidget.class), null, null);
        }
    }

    public static void refresh(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, NetflowAppUsedWidget.class));
        // Nothing placed: skip building the RemoteViews.
        if (ids.length == 0) return;
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.netflow_widget_app_used);
        views.setTextViewText(R.id.trafficTv, TrafficFormatter.formatBytes(TrafficMonitor.getInstance().getTodayTrafficBytes()));
        // One RemoteViews updates all ids at once, so every instance shows the same total.
        manager.updateAppWidget(ids, views);
    }
}
