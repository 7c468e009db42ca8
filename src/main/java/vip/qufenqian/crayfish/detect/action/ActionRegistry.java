package vip.qufenqian.crayfish.detect.action;

import java.util.HashMap;
import java.util.Map;

/**
 * The popups DetectWindow shows, by intent action.
 */
public class ActionRegistry {
    private static final Map<String, DetectAction> actions = new HashMap<>();

    static {
        add("ACTION_INSTALL", "%s安装完成，检测到安装包残留垃圾", "detect_install");
        add("ACTION_UNINSTALL", "%s已卸载，检测到残留垃圾文件", "detect_uninstall");
        add("ACTION_CONNECTED_WIFI", "检测到网络信号可增强，建议立即优化", "detect_wifi");
        add("ACTION_CONNECTED_CELLULAR", "正在消耗手机流量，连接免费WiFi更省流量", "detect_cellular");
    }

    /**
     * The event names the popup's statistics and, with "_feed" and "_full", its ad codes; its last popup time
     * is kept under "LAST_" + action.
     */
    private static void add(String action, String tips, String event) {
        actions.put(action, new DetectAction(action, "LAST_" + action, tips, event, event + "_feed", event + "_full"));
    }

    /**
     * Null for an action with no popup.
     */
    public static DetectAction get(String action) {
        return actions.get(action);
    }
}
