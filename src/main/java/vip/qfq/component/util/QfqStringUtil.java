package vip.qfq.component.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

/**
 * JSON through Gson. Numbers read into plain objects (Map values) stay whole numbers when they have no fraction,
 * so a value such as an id survives a map → JSON → bean round trip.
 */
public class QfqStringUtil {
    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    /**
     * null for null, empty or unreadable JSON.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toJson(Object object) {
        return object == null ? null : GSON.toJson(object);
    }
}
