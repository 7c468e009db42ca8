package vip.qufenqian.crayfish.application;

import android.app.Application;
import android.content.pm.ApplicationInfo;

/**
 * debug: a debuggable build (it reads the "_test" tab lists); wxAppId: the WeChat app id used for sharing.
 */
public class BaseMyApplication extends Application {
    public static boolean debug;
    public static String wxAppId;

    @Override
    public void onCreate() {
        super.onCreate();
        debug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
