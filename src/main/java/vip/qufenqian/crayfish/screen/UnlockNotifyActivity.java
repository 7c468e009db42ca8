package vip.qufenqian.crayfish.screen;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.net.monitor.TrafficMonitor;
import netflow.core.common.format.TrafficFormatter;
import vip.qufenqian.networkbao.R;

/**
 * The prompt shown on unlocking the phone (ScreenReceiver): today's traffic so far. Its button opens the app with
 * unlockSource naming this prompt; the main screen reads it once to open its splash with it.
 */
public class UnlockNotifyActivity extends AppCompatActivity {
    public static String unlockSource;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock_notify);
        ((TextView) findViewById(R.id.unlockTrafficTv)).setText(TrafficFormatter.formatBytes(TrafficMonitor.getInstance().getTodayTrafficBytes()));
        findViewById(R.id.unlockCloseTv).setOnClickListener(v -> finish());
        findViewById(R.id.unlockOpenBtn).setOnClickListener(v -> {
            unlockSource = "unlock_screen";
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(intent);
            finish();
        });
    }
}
