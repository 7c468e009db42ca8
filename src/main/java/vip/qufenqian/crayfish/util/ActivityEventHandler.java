package vip.qufenqian.crayfish.util;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import androidx.core.app.ActivityCompat;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.TimeZone;

import kit.app.common.event.PendingActionEvent;
import vip.qufenqian.crayfish.permission.PermissionManager;

/**
 * Runs the native action that a web page asked for through the bridge. "calendar" adds a reminder
 * to the phone's first calendar, data {"title": "...", "time": ms}: without the calendar permission it is
 * asked for with request code 20012 and the screen hands the event back once it is granted.
 * Other actions are not known and do nothing.
 */
public class ActivityEventHandler {
    public static final String ACTION_CALENDAR = "calendar";
    public static final int REQUEST_CALENDAR = 20012;

    public void handleEvent(Activity activity, PendingActionEvent event) {
        if (event == null || !ACTION_CALENDAR.equals(event.action)) {
            return;
        }
        if (!PermissionManager.hasPermission(activity, Manifest.permission.WRITE_CALENDAR)) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_CALENDAR,
                    Manifest.permission.READ_CALENDAR}, REQUEST_CALENDAR);
            return;
        }
        try {
            JSONObject data = new JSONObject(event.data);
            long time = data.getLong("time");
            ContentResolver resolver = activity.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.CALENDAR_ID, calendarId(resolver));
            values.put(CalendarContract.Events.TITLE, data.getString("title"));
            values.put(CalendarContract.Events.DTSTART, time);
            values.put(CalendarContract.Events.DTEND, time);
            values.put(CalendarContract.Events.HAS_ALARM, 1);
            values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            Uri uri = resolver.insert(CalendarContract.Events.CONTENT_URI, values);
            ContentValues reminder = new ContentValues();
            reminder.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(uri));
            reminder.put(CalendarContract.Reminders.MINUTES, 0);
            reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder);
            ToastUtil.show(activity, "已添加日历提醒");
        } catch (JSONException | RuntimeException e) {
            ToastUtil.show(activity, "添加日历提醒失败");
        }
    }

    /**
     * The phone's first calendar; a phone without one cannot take the reminder.
     */
    private long calendarId(ContentResolver resolver) {
        try (Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                throw new IllegalStateException("no calendar");
            }
            return cursor.getLong(0);
        }
    }
}
