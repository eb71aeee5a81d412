/*
 * Hands a downloaded APK file to the system package installer through a VIEW intent with the APK
 * MIME type.
 */
package com.dalvitec.tseven.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class DownUtil {

    /**
     * 打开系统安装器安装此apk
     */
    public static void installApp(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // NEW_TASK lets a context that is not an Activity start it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
