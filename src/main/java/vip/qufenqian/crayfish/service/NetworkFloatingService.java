package vip.qufenqian.crayfish.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.lifecycle.Observer;

import netspeed.app.core.floating.NetworkFloatingManager;
import vip.qfq.component.storage.QfqExtModel;
import vip.qfq.sdk.ad.inner.QfqSdkInnerApi;
import vip.qufenqian.crayfish.permission.PermissionManager;
import vip.qufenqian.crayfish.util.AdDialogUtil;
import vip.qufenqian.crayfish.util.PrefUtils;
import vip.qufenqian.crayfish.util.ServiceStarter;
import vip.qufenqian.networkbao.R;

/**
 * The floating speed ball's service: a foreground service that ticks once a second (its listener reads the
 * traffic counters) and shows the speed it is given, with the user's coins, in a small overlay window while
 * NetworkFloatingManager lets it show. A tap on the ball opens the desktop guide.
 */
public class NetworkFloatingService extends Service {
    private static final int NOTIFICATION_ID = 1001;
    private static NetworkFloatingService running;
    /**
     * Whether the app's own screens are in front; kept for the ball's display settings.
     */
    private static boolean appInForeground = true;
    private static boolean enabled = true;
    /**
     * 1 shown everywhere, 2 only while the app is in front, 3 not shown; saved as pref netflow_setting_option.
     */
    public static int displayMode = 1;
    /**
     * The user's coins as the ball and the desktop guide show them; empty until a reward reply brought them.
     */
    public static volatile String coinText = "";

    public interface OnTickListener {
        void onTick();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnTickListener onTickListener;
    private String speedText = "";
    private TextView ballView;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (onTickListener != null) {
                onTickListener.onTick();
            }
            handler.postDelayed(this, 1000);
        }
    };

    public class FloatingBinder extends Binder {
        public NetworkFloatingService getService() {
            return NetworkFloatingService.this;
        }

        public void updateSpeed(String speed) {
            speedText = speed;
            showText();
        }
    }

    private final Observer<QfqExtModel> extObserver = ext -> {
        coinText = ext.getCoin() + "金币";
        showText();
    };

    public static void start(Context context) {
        ServiceStarter.start(context, new Intent(context, NetworkFloatingService.class));
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
        refreshFloatingWindow(null);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setAppInForeground(boolean foreground) {
        appInForeground = foreground;
        refreshFloatingWindow(null);
    }

    public static boolean isAppInForeground() {
        return appInForeground;
    }

    /**
     * The app tells the ball that its screens are in front only in money mode (MainActivity), so the
     * in-app choice is offered only then.
     */
    public static boolean isAppOptionHidden(String packageName) {
        return !QfqSdkInnerApi.getApiManager().isAppOpen();
    }

    /**
     * Shows or hides the ball as the overlay permission now allows.
     */
    public static void refreshFloatingWindow(Context context) {
        if (running != null) {
            running.updateWindow();
        }
    }

    public void setOnTickListener(OnTickListener listener) {
        onTickListener = listener;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = this;
        int savedMode = PrefUtils.getInt(this, "netflow_setting_option");
        if (savedMode != 0) {
            displayMode = savedMode;
        }
        AdDialogUtil.getUserExt().observeForever(extObserver);
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, "netflow")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("网速监测中")
                .setOngoing(true)
                .build());
        handler.post(tick);
        updateWindow();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new FloatingBinder();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(tick);
        AdDialogUtil.getUserExt().removeObserver(extObserver);
        if (ballView != null) {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(ballView);
            ballView = null;
        }
        running = null;
        super.onDestroy();
    }

    private void updateWindow() {
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        boolean allowed = PermissionManager.canDrawOverlays(this) && NetworkFloatingManager.getInstance().isBallShown();
        if (allowed && ballView == null) {
            ballView = new TextView(this);
            ballView.setGravity(Gravity.CENTER);
            ballView.setTextColor(Color.WHITE);
            ballView.setBackgroundColor(0xCC1E88E5);
            ballView.setPadding(16, 8, 16, 8);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.END;
            ballView.setOnClickListener(v -> startActivity(new Intent()
                    .setClassName(getPackageName(), "vip.qufenqian.crayfish.function.netflow.NetflowShowDesktopGuideActivity")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
            windowManager.addView(ballView, params);
            showText();
        } else if (!allowed && ballView != null) {
            windowManager.removeView(ballView);
            ballView = null;
        }
    }

    private void showText() {
        if (ballView != null) {
            ballView.setText(TextUtils.isEmpty(coinText) ? speedText : speedText + "\n" + coinText);
        }
    }
}
