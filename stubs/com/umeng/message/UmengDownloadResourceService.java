/*
 * Stand-in for Umeng push's message resource store (com.umeng.message.UmengDownloadResourceService, not used
 * here): the folder where a message's downloaded images would be kept.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.io.File;

public class UmengDownloadResourceService {
    public static String getMessageResourceFolder(Context context, UMessage msg) {
        return new File(context.getCacheDir(), "umeng_push").getAbsolutePath() + File.separator;
    }
}
