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
 * The main screen: the subclass's layout (with fragment_container and the tab bar qfq_tab_bar), the tabs of
 * QfqModuleManager on the default tab, then the splash on top. When the first splash ends the screen is ready:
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
        QfqModuleManager manager = QfqModuleManager.getInstance();
        manager.init(this);
        qfqPager = new QfqPager(this, findViewById(R.id.qfq_tab_bar), manager.getModuleList());
        qfqPager.setCurPage(manager.getDefaultIndex());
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
            onAdLoaded();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(exitReceiver);
        super.onDestroy();
    }
}
