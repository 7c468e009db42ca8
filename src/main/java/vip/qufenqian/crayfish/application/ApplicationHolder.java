package vip.qufenqian.crayfish.application;

import vip.qfq.component.QfqPager;
import vip.qufenqian.crayfish.constant.BottomTabEnum;

public class ApplicationHolder {
    /**
     * 1 while the app is in the foreground, 2 in the background.
     */
    public static int counter;

    /**
     * The netflow app whose tabs include a netflow page (the netflow web tab or a native netflow tool).
     */
    public static boolean isNetflowPage(QfqPager pager, String appType) {
        if (!"netflow".equals(appType) || pager == null) {
            return false;
        }
        for (BottomTabEnum tab : BottomTabEnum.values()) {
            if (tab.name().contains("netflow") && pager.getPagePos(tab.name()) >= 0) {
                return true;
            }
        }
        return false;
    }
}
