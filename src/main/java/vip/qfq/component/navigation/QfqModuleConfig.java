package vip.qfq.component.navigation;

import java.util.HashMap;
import java.util.Map;

/**
 * One tab of the bottom navigation, as the tab lists (raw JSON or the server template) give it; the JSON keys
 * are the field names.
 */
public class QfqModuleConfig {
    private String name;
    private String title;
    private String url;
    private int action;
    /**
     * -1: not configured (web tabs then preload).
     */
    private int supportPreloading = -1;
    private boolean protruding;
    private boolean darkTheme;
    private String normalImg;
    private String selectedImg;
    private String statistics;
    private Map<String, Object> ext = new HashMap<>();

    public String getName() {
        return name;
    }

    /**
     * The label under the tab's button.
     */
    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getAction() {
        return action;
    }

    public int getSupportPreloading() {
        return supportPreloading;
    }

    public void setSupportPreloading(int supportPreloading) {
        this.supportPreloading = supportPreloading;
    }

    public boolean isSupportPreloading() {
        return supportPreloading == 1;
    }

    public boolean isProtruding() {
        return protruding;
    }

    public boolean isDarkTheme() {
        return darkTheme;
    }

    public String getNormalImg() {
        return normalImg;
    }

    public String getSelectedImg() {
        return selectedImg;
    }

    public String getStatistics() {
        return statistics;
    }

    public Map<String, Object> getExt() {
        return ext;
    }
}
