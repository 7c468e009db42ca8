package vip.qufenqian.crayfish;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.xmlpull.v1.XmlPullParser;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import vip.qfq.component.navigation.IQfqModule;
import vip.qfq.component.navigation.QfqModuleManager;
import vip.qfq.component.sdk.QfqManager;
import vip.qfq.component.util.QfqPreferencesUtil;
import vip.qufenqian.crayfish.function.MainActivity;
import vip.qufenqian.crayfish.util.PrefUtils;
import vip.qufenqian.networkbao.R;

/**
 * Plays the system's part for the app under Robolectric: starts the launcher from the manifest, puts each screen
 * the app starts on top (the one below paused, then stopped), hands a finished screen's result back to the
 * screen that asked, creates the app's services when they are started (their binders answer bindService), and
 * lets the user answer permission requests. A screen the app does not have (system settings, pickers) is noted
 * and left with Back. While a screen of the app is open the app has its task (ActivityManager.getAppTasks), and the
 * launcher's intent brings that task to the front instead of opening a second main screen. The system's sticky
 * connectivity broadcast is sent at the start. screen() prints what is shown: the top screen's views with their
 * texts and open dialogs.
 */
public class AppDriver {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Entry> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Set<Object> answered = new HashSet<>();
    private final List<String> notes = new ArrayList<>();
    private final Set<ServiceController<?>> created = new HashSet<>();

    private static class Entry {
        ActivityController<? extends Activity> controller;
        Activity caller;
        int requestCode;
    }

    public Activity launch() throws Exception {
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * The app's process starts with that intent.
     */
    private Activity start(Intent intent) throws Exception {
        // a process-wide singleton outlives the previous test's screens: the cached tab template
        Field template = QfqModuleManager.class.getDeclaredField("template");
        template.setAccessible(true);
        template.set(QfqModuleManager.getInstance(), null);
        hostServices();
        NetworkInfo network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, network == null));
        boolean[] sdkReported = {false};
        QfqManager.getInstance().addCallback(success -> sdkReported[0] = true);
        open(intent, null, -1);
        settle();
        // the SDK that the Application started reports once its server call (the template) is answered
        await(() -> sdkReported[0]);
        return top();
    }

    /**
     * Waits up to 5 s for what the app does in the background (a server call), settling as it goes.
     */
    public void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            settle();
        }
    }

    /**
     * The start of a user who accepted the privacy terms and granted storage before: the splash ad plays to the
     * main screen, which shows its default tab.
     */
    public MainActivity reachMainScreen() throws Exception {
        consentGiven();
        launch();
        advance(3500);
        return (MainActivity) top();
    }

    /**
     * The user accepted the privacy terms and granted storage before.
     */
    public void consentGiven() {
        QfqPreferencesUtil.putBoolean(app, "HAS_SHOW_PRIVACY", true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * The accelerate tab's first-use guides (shown over the default tab) were seen before.
     */
    public void guidesSeen() {
        PrefUtils.putInt(app, "netflow_show_guide_acceleration", 1);
        PrefUtils.putInt(app, "netflow_show_guide_cleaner", 1);
        PrefUtils.putInt(app, "netflow_show_guide_redpacket", 1);
    }

    /**
     * A new user's main screen brings the welcome reward's popup and, after the sign-in's rain, its dialog: the
     * user closes both (the sign-in is left unclaimed).
     */
    public void closeNewUserRewards() throws Exception {
        for (int i = 0; i < 100 && dialogs().size() < 2; i++) {
            Thread.sleep(20);
            advance(100);
        }
        for (Dialog d : dialogs()) {
            View close = d.findViewById(R.id.popCloseIv);
            click(close != null ? close : d.findViewById(R.id.closeIv));
        }
    }

    /**
     * Taps the button in the tab bar of the tab list's entry with that name; returns the tab's page.
     */
    @SuppressWarnings("unchecked")
    public <T extends Fragment> T tapTab(String name) throws Exception {
        List<IQfqModule> tabs = QfqModuleManager.getInstance().getModuleList();
        ViewGroup bar = top().findViewById(R.id.qfq_tab_bar);
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).getConfig().getName().equals(name)) {
                click(bar.getChildAt(i));
                return (T) tabs.get(i).getFragment();
            }
        }
        throw new AssertionError("no tab " + name);
    }

    /**
     * The user taps the launcher's shortcut with that label (the launcher activity's "android.app.shortcuts"
     * list): as a launcher does, it clears the app's task (its screens close) and starts the intent in a new task,
     * or starts the app with it when the app is not running. Returns the first screen shown.
     */
    public Activity openShortcut(String label) throws Exception {
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityInfo info = app.getPackageManager().getActivityInfo(main.getComponent(), PackageManager.GET_META_DATA);
        XmlResourceParser xml = app.getResources().getXml(info.metaData.getInt("android.app.shortcuts"));
        String shown = null;
        for (int event; (event = xml.next()) != XmlPullParser.END_DOCUMENT; ) {
            if (event != XmlPullParser.START_TAG) continue;
            if (xml.getName().equals("shortcut")) {
                shown = app.getString(xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "shortcutShortLabel", 0));
            } else if (xml.getName().equals("intent") && label.equals(shown)) {
                Intent intent = Intent.parseIntent(app.getResources(), xml, Xml.asAttributeSet(xml))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                if (services.isEmpty()) return start(intent);
                for (Entry e : stack) e.controller.get().finish();
                settle();
                open(intent, null, -1);
                settle();
                return top();
            }
        }
        throw new AssertionError("no shortcut " + label);
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    public List<Activity> activities() {
        List<Activity> list = new ArrayList<>();
        for (Entry e : stack) list.add(e.controller.get());
        return list;
    }

    /**
     * Runs what is due on the main thread, then starts, finishes and services, until nothing changes.
     */
    public void settle() throws Exception {
        for (int round = 0; round < 100; round++) {
            ShadowLooper.idleMainLooper();
            boolean changed = popFinished();
            appTask();
            // screens started together open in the order started (Robolectric hands out the last one first)
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            for (ShadowActivity.IntentForResult next; (next = shadowOf(app).getNextStartedActivityForResult()) != null; ) {
                started.add(0, next);
            }
            Activity caller = top();
            for (ShadowActivity.IntentForResult next : started) {
                open(next.intent, caller, next.requestCode);
                changed = true;
            }
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                startService(service);
                changed = true;
            }
            if (!changed) return;
        }
    }

    /**
     * Lets time pass on the main thread (timers, the splash ad), settling as it goes.
     */
    public void advance(long millis) throws Exception {
        for (long t = 0; t < millis; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            settle();
        }
    }

    /**
     * The user leaves the app (Home) and comes back to the top screen.
     */
    public void leaveAndReturn() throws Exception {
        ActivityController<? extends Activity> controller = stack.get(stack.size() - 1).controller;
        controller.pause().stop();
        settle();
        controller.restart().resume();
        settle();
    }

    public void click(View view) throws Exception {
        view.performClick();
        settle();
    }

    /**
     * The top screen's permission request that has no answer yet, or null.
     */
    public ShadowActivity.PermissionsRequest pendingPermission() {
        if (stack.isEmpty()) return null;
        ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        return request == null || answered.contains(request) ? null : request;
    }

    public void answerPermissions(boolean grant) throws Exception {
        ShadowActivity.PermissionsRequest request = pendingPermission();
        answered.add(request);
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (grant) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        } else {
            shadowOf(app).denyPermissions(request.requestedPermissions);
        }
        top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        settle();
    }

    public List<Dialog> dialogs() {
        List<Dialog> list = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) list.add(d);
        }
        return list;
    }

    /**
     * Notes on system screens opened meanwhile, taken once.
     */
    public List<String> takeNotes() {
        List<String> list = new ArrayList<>(notes);
        notes.clear();
        return list;
    }

    public void destroyAll() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            try {
                stack.get(i).controller.pause().stop().destroy();
            } catch (Exception ignored) {
            }
        }
        stack.clear();
        appTask();
        for (ServiceController<? extends Service> c : services.values()) {
            try {
                c.destroy();
            } catch (Exception ignored) {
            }
        }
    }

    public String screen() {
        StringBuilder sb = new StringBuilder();
        if (stack.isEmpty()) return "(应用已退出)\n";
        sb.append("[").append(top().getClass().getSimpleName()).append("]\n");
        dump(top().getWindow().getDecorView(), 0, sb);
        for (Dialog d : dialogs()) {
            sb.append("[对话框]\n");
            dump(d.getWindow().getDecorView(), 0, sb);
        }
        return sb.toString();
    }

    /**
     * Draws the top screen with its dialogs (centred over a dim) into a PNG; needs native graphics.
     */
    public void png(String file) throws Exception {
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (Dialog d : dialogs()) {
            View v = d.getWindow().getDecorView();
            canvas.drawColor(Color.argb(120, 0, 0, 0));
            canvas.save();
            canvas.translate((root.getWidth() - v.getWidth()) / 2f, (root.getHeight() - v.getHeight()) / 2f);
            v.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void dump(View v, int depth, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        for (int i = 0; i < depth; i++) sb.append("  ");
        sb.append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Exception ignored) {
            }
        }
        if (v.isSelected()) sb.append(" (选中)");
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(" \"").append(((TextView) v).getText().toString().replace("\n", "\\n")).append('"');
        }
        sb.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1, sb);
        }
    }

    private void hostServices() throws Exception {
        ServiceInfo[] infos = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        if (infos == null) return;
        for (ServiceInfo info : infos) {
            Class<?> cls;
            try {
                cls = Class.forName(info.name);
            } catch (ClassNotFoundException e) {
                continue;
            }
            Intent intent = new Intent(app, cls);
            @SuppressWarnings("unchecked")
            ServiceController<? extends Service> controller = Robolectric.buildService((Class<? extends Service>) cls, intent);
            services.put(info.name, controller);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), controller.get().onBind(intent));
        }
    }

    private void startService(Intent intent) {
        ServiceController<? extends Service> controller = intent.getComponent() == null ? null : services.get(intent.getComponent().getClassName());
        if (controller == null) {
            notes.add("(启动了系统服务 " + intent + ")");
            return;
        }
        if (created.add(controller)) {
            controller.create();
        }
        controller.withIntent(intent).startCommand(0, 1);
    }

    private void open(Intent intent, Activity caller, int requestCode) throws Exception {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            return; // the permission dialog: answered with answerPermissions
        }
        Class<?> cls = null;
        if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
            try {
                cls = Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException ignored) {
            }
        }
        if (cls == null || !Activity.class.isAssignableFrom(cls)) {
            notes.add("(打开了系统界面 " + (intent.getAction() != null ? intent.getAction() : intent.toString()) + "，按返回键回到应用)");
            if (caller != null && requestCode >= 0) {
                shadowOf(caller).callOnActivityResult(requestCode, Activity.RESULT_CANCELED, null);
            }
            return;
        }
        for (Entry e : stack) {
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && cls.isInstance(e.controller.get())) return; // the app's task comes to the front
        }
        Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) below.controller.pause();
        Entry entry = new Entry();
        @SuppressWarnings("unchecked")
        ActivityController<? extends Activity> controller = Robolectric.buildActivity((Class<? extends Activity>) cls, intent);
        entry.controller = controller;
        entry.caller = caller;
        entry.requestCode = requestCode;
        stack.add(entry);
        appTask();
        controller.setup();
        if (below != null && !below.controller.get().isFinishing()) below.controller.stop();
    }

    /**
     * The app has its task (ActivityManager.getAppTasks) while one of its screens is open, and none without.
     */
    private void appTask() {
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setAppTasks(stack.isEmpty() ? Collections.emptyList() : Collections.singletonList(ShadowAppTask.newInstance()));
    }

    /**
     * Takes finished screens away; the new top screen comes back with the result it asked for.
     */
    private boolean popFinished() {
        boolean changed = false;
        boolean resumed = true;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            Activity activity = entry.controller.get();
            if (!activity.isFinishing()) continue;
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            changed = true;
            if (wasTop && resumed) entry.controller.pause();
            Entry now = wasTop && !stack.isEmpty() ? stack.get(stack.size() - 1) : null;
            // a screen closed while it was below does not come back
            resumed = now == null || !now.controller.get().isFinishing();
            if (now != null && resumed) {
                now.controller.restart();
                if (entry.caller == now.controller.get() && entry.requestCode >= 0) {
                    ShadowActivity shadow = shadowOf(activity);
                    shadowOf(now.controller.get()).callOnActivityResult(entry.requestCode, shadow.getResultCode(), shadow.getResultIntent());
                }
                now.controller.resume();
            }
            entry.controller.stop().destroy();
            if (now != null && resumed) return true; // what is on its way (a broadcast) arrives before the next screen goes
        }
        return changed;
    }
}
