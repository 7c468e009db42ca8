/*
 * Screen that shows one app's usage over the period chosen by a sort type. It has a header with
 * icon, label, and the WiFi and mobile byte counts handed in by start, then a summary of session
 * count and total time, then one row per foreground session. onCreate sets up an empty adapter and
 * runs loadUsageDetails through AsyncTaskRunner, whose result callback adds the rows; onDestroy
 * cancels that task. Session rows come from replaying UsageStatsManager events in order and
 * pairing the app's foreground and background events.
 */
package vip.qufenqian.crayfish.function.netflow;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.tools.AppUtils;

import vip.qufenqian.crayfish.constant.AppUsageSortConstant;
import vip.qufenqian.crayfish.entities.appusage.AppUsageDetailEventTopModel;
import vip.qufenqian.crayfish.entities.appusage.AppUsageDetailTopModel;
import vip.qufenqian.crayfish.entities.appusage.AppUsageTimeLineModel;
import vip.qufenqian.crayfish.entities.common.DividerModel;
import vip.qufenqian.crayfish.entities.common.NoDataModel;
import vip.qufenqian.crayfish.function.base_abstract.BaseActivity;
import vip.qufenqian.crayfish.util.AsyncLoadTask;
import vip.qufenqian.crayfish.util.AsyncTaskRunner;
import vip.qufenqian.netflowlibrary.R;

public class NetflowAppUsageDetailActivity extends BaseActivity {
    /**
     * Held only so that onDestroy can cancel the load.
     */
    private AsyncLoadTask<ArrayList<MultiItemEntity>> loadTask;
    private NetflowAppUsageDetailActivityAdapter adapter;

    /**
     * These extras are read back by onCreate and loadUsageDetails. sortType is the int that
     * AppUsageSortConstant.getSortEnum maps to a period.
     */
    public static void start(Context context, String packageName, long wifi, long mobile, int sortType) {
        Intent intent = new Intent(context, NetflowAppUsageDetailActivity.class);
        intent.putExtra("packageName", packageName);
        intent.putExtra("mobile", mobile);
        intent.putExtra("wifi", wifi);
        intent.putExtra("sortType", sortType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.netflow_activity_app_usage_detail);
        // A missing sortType is read as 0 before mapping.
        AppUsageSortConstant sortEnum = AppUsageSortConstant.getSortEnum(getIntent().getIntExtra("sortType", 0));
        setupToolbar(sortEnum.sortValueName() + "使用详情", null, 0, true, R.id.root);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // The adapter starts empty; rows arrive only through addData in the result callback.
        adapter = new NetflowAppUsageDetailActivityAdapter(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(adapter);
        // The first lambda does nothing, the second builds the list, and the third adds the list
        // only while the adapter is still set. sortEnum is mapped again from its own value before
        // it is passed in.
        loadTask = AsyncTaskRunner.execute(() -> {
        }, () -> loadUsageDetails(getIntent().getStringExtra("packageName"), AppUsageSortConstant.getSortEnum(sortEnum.sortValue())),
                data -> {
                    if (adapter != null) {
                        adapter.addData(data);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception from the cancel is swallowed, and the field is cleared either way.
        try {
            if (loadTask != null) {
                loadTask.cancel(true);
            }
            loadTask = null;
        } catch (Exception e) {
        }
    }

    @Override
    protected int getThemeColor() {
        return getResources().getColor(R.color.netflow_color_blue_2a89ff);
    }


    /**
     * Returns at least three items: the header, a divider and the summary. Session rows follow, or
     * a single no-data row when there are none.
     */
    private ArrayList<MultiItemEntity> loadUsageDetails(String packageName, AppUsageSortConstant sortEnum) {
        // 查询应用的使用详情，具体到每次打开、每次关闭的时间点
        ArrayList<MultiItemEntity> result = new ArrayList<>();
        // The "wifi" and "mobile" byte counts are passed to the top model in that order.
        long wifiBytes = getIntent().getLongExtra("wifi", 0);
        long mobileBytes = getIntent().getLongExtra("mobile", 0);
        PackageManager pm = getPackageManager();
        Drawable icon = null;
        int count = 0; // 使用次数
        long totalUsageTime = 0; // 总使用时间

        // Without the service no events are read, so the count is 0 and the no-data row is added.
        UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        String title = "";
        if (usageStatsManager != null) {
            // range[0] and range[1] are the start and end of the queried range.
            long[] range = AppUtils.getUsageRange(sortEnum);
            UsageEvents usageEvents = usageStatsManager.queryEvents(range[0], range[1]);
            UsageEvents.Event event = new UsageEvents.Event();
            // A value of 0 means unset. A session is open while startTime is set.
            long startTime = 0, endTime = 0;
            boolean hasNext = true;
            while (hasNext) {
                // The end of the events closes the app's last session as another package's event does.
                hasNext = usageEvents.hasNextEvent();
                if (hasNext) usageEvents.getNextEvent(event);
                // After the last event the name becomes "", which matches no real package. The
                // else branch therefore runs once more and closes a final session; type and time
                // keep the last event's values there but are not used.
                String app = hasNext ? event.getPackageName() : "";
                int type = event.getEventType();
                long time = event.getTimeStamp();
                if (app.equals(packageName)) {
                    // The label and icon are looked up on the first matching event. If the app has
                    // no events, the title stays "" and the icon stays null.
                    if (TextUtils.isEmpty(title)) {
                        title = AppUtils.getAppLabel(pm, packageName);
                    }
                    if (icon == null) {
                        try {
                            icon = pm.getApplicationIcon(packageName);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    if (type == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                        // Only the first foreground event sets the start. A later foreground event
                        // before the session closes keeps the earlier start.
                        if (startTime == 0) {
                            startTime = time;
                        }
                    } else if (type == UsageEvents.Event.MOVE_TO_BACKGROUND) {
                        // Each background event overwrites endTime, so the last one before another
                        // app's event ends the session. A background event with no start is
                        // ignored.
                        if (startTime > 0) {
                            endTime = time;
                        }
                    }
                } else {
                    // A session is closed by an event from another package or by the end of the
                    // events. One still open (no background event yet) is not counted.
                    if (endTime > 0 && startTime > 0) {
                        // If only startTime is set, nothing is reset here, so the start survives
                        // other apps' events until a background event arrives.
                        long diffTime = endTime - startTime;
                        // Sessions of 5 s or less are dropped but still reset. E.g. foreground
                        // 10:00:00 and background 10:00:04 gives 4000 ms and is dropped. 10:00:00
                        // to 10:02:30 gives 150000 ms, is added to the total, raises count by one,
                        // and adds a row "10:00:00" to "10:02:30".
                        if (diffTime > 5000) {
                            totalUsageTime += diffTime;
                            count++;
                            // Formats in the device's default time zone with the default locale.
                            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                            String startTimeStr = format.format(new Date(startTime));
                            String endTimeStr = format.format(new Date(endTime));
                            AppUsageTimeLineModel timeLineModel = new AppUsageTimeLineModel(NetflowAppUsageDetailActivityAdapter.TYPE_TIME_LINE, startTimeStr, endTimeStr, AppUtils.formatDuration(diffTime));
                            result.add(timeLineModel);
                        }
                        startTime = 0;
                        endTime = 0;
                    }
                }
            }
        }
        AppUsageDetailEventTopModel eventTopModel = new AppUsageDetailEventTopModel(NetflowAppUsageDetailActivityAdapter.TYPE_TOP_SECTION_EVENT, count, AppUtils.formatDuration((totalUsageTime)));
        // Inserting at index 0 three times gives the order: header, divider, summary, then the
        // session rows.
        result.add(0, eventTopModel);
        result.add(0, new DividerModel());
        AppUsageDetailTopModel topModel = new AppUsageDetailTopModel(NetflowAppUsageDetailActivityAdapter.TYPE_TOP_SECTION, icon, title, packageName, wifiBytes, mobileBytes);
        result.add(0, topModel);
        // A size of 3 means only the three leading items are present and no session passed the 5 s
        // limit.
        if (result.size() == 3) {
            result.add(new NoDataModel());
        }
        return result;
    }

    @Override
    protected boolean shouldShowBackButton() {
        return false;
    }
}
