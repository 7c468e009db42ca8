package config;

import android.content.Context;

import vip.qufenqian.networkbao.R;

/**
 * Base URLs that callers append paths to. All come from one setting: the string resource
 * app_server_url (read by {@link #init}), or a value set at run time with {@link #setBaseUrl},
 * which wins. Each URL ends with "/".
 */
public class UrlConfig {

    private static String baseUrl;

    /** Reads the default from the resources unless a base URL was already set. */
    public static void init(Context context) {
        if (baseUrl == null) {
            baseUrl = context.getString(R.string.app_server_url);
        }
    }

    /** Points the app at another server, e.g. the port a test's server got. */
    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    /** The reward API base (QfqInnerApiManager paths and the Retrofit service). */
    public static String getApiBaseUrl() {
        return baseUrl;
    }

    /** The H5 page host ("punch/index", "game/random/list", "page/game/coinminer", "home/..."). */
    public static String getWebBaseUrl() {
        return baseUrl;
    }

    /** The tool pages' base ("speedtest"). */
    public static String getToolBaseUrl() {
        return baseUrl;
    }

    /** The base handed on with the main screen's notification (charge reward calls). */
    public static String getNotifyUrl() {
        return baseUrl;
    }

    /** The game pages' base ("game/idiom", "game/scratchcard", "game/turntable"). */
    public static String getGameUrl() {
        return baseUrl;
    }
}
