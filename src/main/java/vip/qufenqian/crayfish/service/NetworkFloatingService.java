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
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import vip.qufenqian.crayfish.permission.PermissionManager;
import vip.qufenqian.networkbao.R;

/**
 * The floating speed ball's service: a foreground service that ticks once a second (its listener reads the
 * traffic counters) and shows the speed it is given in a small overlay window while overlays are allowed.
 */
public class NetworkFloatingService extends Service {
    private static final int NOTIFICATION_ID = 1001;
    private static NetworkFloatingService running;
    /**
     * Whether the app's own screens are in front; kept for the ball's display settings.
     */
    private static boolean appInForeground = true;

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
            if (ballView != null) {
                ballView.setText(speed);
            }
        }
    }

    public static void setAppInForeground(boolean foreground) {
        appInForeground = foreground;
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
        if (ballView != null) {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(ballView);
            ballView = null;
        }
        running = null;
        super.onDestroy();
    }

    private void updateWindow() {
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        boolean allowed = PermissionManager.canDrawOverlays(this);
        if (allowed && ballView == null) {
            ballView = new TextView(this);
            ballView.setText(speedText);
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
            windowManager.addView(ballView, params);
        } else if (!allowed && ballView != null) {
            windowManager.removeView(ballView);
            ballView = null;
        }
    }
}
