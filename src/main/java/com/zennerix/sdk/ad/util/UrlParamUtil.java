/*
 * Extracts one query parameter's raw value from a URL, returning an empty string on an empty URL,
 * a missing name or any exception.
 */
package com.zennerix.sdk.ad.util;

import android.text.TextUtils;

/**
 * url解析类
 */
public class UrlParamUtil {

    //获取指定参数名的，url的值
    public static String getQueryParam(String url, String paramName) {
        try {
            if (!TextUtils.isEmpty(url) && url.contains(paramName)) {
                // Only the text between the first and second '?' is searched, so "a?x=1&y=2" with
                // "y" gives "2"; a URL with no '?' throws here and yields an empty string.
                String params = url.split("\\?")[1];
                String[] paramsList = params.split("&");
                for (String param : paramsList) {
                    if (param.startsWith(paramName + "=")) {
                        return param.substring(paramName.length() + 1);
                    }
                }
            }
            return "";
        } catch (Exception e) {
            return "";
        }
    }

}
