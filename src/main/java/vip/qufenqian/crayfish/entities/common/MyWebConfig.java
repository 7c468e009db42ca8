package vip.qufenqian.crayfish.entities.common;

/**
 * How WebPageLauncher opens a page: its URL, title, status bar colour ("#rrggbb" or "#aarrggbb"),
 * pull-to-refresh (on unless turned off), the app's own web screen instead of the SDK's, and the
 * bottom tab the page stands for.
 */
public class MyWebConfig {
    public String url;
    public String title;
    public String statusBarColor;
    public boolean hasRefresh = true;
    public boolean usedSelfActivity;
    public String bottomTabName;

    public MyWebConfig setUrl(String url) {
        this.url = url;
        return this;
    }

    public MyWebConfig setTitle(String title) {
        this.title = title;
        return this;
    }

    public MyWebConfig setStatusBarColor(String statusBarColor) {
        this.statusBarColor = statusBarColor;
        return this;
    }

    public MyWebConfig setHasRefresh(boolean hasRefresh) {
        this.hasRefresh = hasRefresh;
        return this;
    }

    public MyWebConfig setUsedSelfActivity() {
        this.usedSelfActivity = true;
        return this;
    }

    public MyWebConfig setBottomTabName(String bottomTabName) {
        this.bottomTabName = bottomTabName;
        return this;
    }
}
