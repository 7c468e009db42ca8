package vip.qfq.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import vip.qfq.component.navigation.QfqModuleManager;
import vip.qfq.component.splash.QfqSplashCallback;
import vip.qfq.component.splash.QfqSplashManager;

/**
 * The main screen: the subclass's layout (with fragment_container and the tab bar qfq_tab_bar), then the splash on
 * top. When the first splash ends (it plays only once the SDK has reported its init, so the money mode's tab list,
 * the SDK's template, is there), the tabs of QfqModuleManager are built on the default tab and the screen is ready:
 * onAdLoaded. The splash's "EXIT_APP" broadcast (privacy or permissions refused) closes it.
 */
public abstract class QfqBaseMainActivity extends AppCompatActivity implements QfqSplashCallback {
    protected QfqPager qfqPager;
    private boolean adLoaded;

    private final BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    public abstract int getLayoutId();

    public abstract boolean needLoadThreeDayNoInstallList();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        registerReceiver(exitReceiver, new IntentFilter("EXIT_APP"));
        loadingSplash();
    }

    protected void loadingSplash() {
        QfqSplashManager.getInstance().registerQfqSplashCallback(this);
        QfqSplashManager.startSplash(this);
    }

    protected void onAdLoaded() {
    }

    @Override
    public void onAdShow(String adId) {
    }

    @Override
    public void onAdFinished(int type) {
        if (!adLoaded) {
            adLoaded = true;
            QfqModuleManager manager = QfqModuleManager.getInstance();
            manager.init(this);
            qfqPager = new QfqPager(this, findViewById(R.id.qfq_tab_bar), manager.getModuleList());
            qfqPager.setCurPage(manager.getDefaultIndex());
            onAdLoaded();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(exitReceiver);
        super.onDestroy();
    }
}
