/*
 * Argument checks that throw IllegalArgumentException with the caller's message when an object is
 * null or a string is null or empty.
 */
package com.zennerix.sdk.ad.util;

import android.text.TextUtils;

/**
 * 条件处理工具类
 */
public class Preconditions {

    public static void checkNotNull(Object object, String message) {
        if (object == null) {
            fail(message);
        }
    }

    public static void checkNotEmpty(String str, String message) {
        if (TextUtils.isEmpty(str)) {
            fail(message);
        }
    }

    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }

}
