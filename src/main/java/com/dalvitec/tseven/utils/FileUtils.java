/*
 * Lazily created singleton that gives the APK download directory path and a helper to create a
 * directory.
 */
package com.dalvitec.tseven.utils;

import com.dalvitec.tseven.MyApplication;

import java.io.File;

public class FileUtils {
    private static FileUtils inst;

    public static synchronized FileUtils getInst() {
        if (inst == null) {
            inst = new FileUtils();
        }
        return inst;
    }

    /**
     * 安装包下载目录，在应用的外部文件目录下，系统安装器可读
     */
    public String getApkPath() {
        return new File(MyApplication.getApp().getExternalFilesDir(null), "apk").getAbsolutePath();
    }

    public boolean mkdir(File dir) {
        // True if the directory already exists or was just created; false if the path is a file or
        // creation fails.
        return dir.isDirectory() || dir.mkdirs();
    }
}
