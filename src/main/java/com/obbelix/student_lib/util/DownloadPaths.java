/*
 * Builds the download folder and APK file path under the external storage root; every path is null
 * when that storage is not mounted.
 */
package com.obbelix.student_lib.util;

import android.os.Environment;

import java.io.File;

/**
 * 下载时相关路径查询
 */
public class DownloadPaths {

    /**
     * 获取下载目录
     * @return 如果 sd 卡可读，则为 sd卡下 download 目录；如果 sd 卡 不可读，则为null 表示不可存储
     */
    public static String getDownloadDir(){
        String path = null;
        if(Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)){
            // sd已存在
            File sdDir = Environment.getExternalStorageDirectory();// 获取根目录

            path = sdDir.toString() + "/download";
        }
        return path;
    }


    /**
     * 获取 apk 文件名
     *
     * @param version
     * @return
     */
    public static String getApkFileName(String version) {
        // The version is placed between a fixed prefix and ".apk", e.g. version "2.0" ends in
        // "2.0.apk"; a null version becomes the text "null".
        return "JunJun" + version + ".apk";
    }

    public static String getApkPath(String version) {
        String path = null;

        String downloadDir = getDownloadDir();
        // Propagates null from getDownloadDir, so callers must check for null before using the
        // path.
        if (downloadDir != null) {
            path = downloadDir + "/" + getApkFileName(version);
        }
        return path;
    }


}
