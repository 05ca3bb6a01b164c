/*
 * Maps the app's named storage folders (cache, image, log, event, courseware, audio) to real
 * directories through StorageDirs.resolveDir, which also creates them. getCacheSize and clearCache
 * both work on the same three folders: cache, image and audio.
 */
package com.obbelix.student_lib.util;

import android.content.Context;

import com.obbelix.comm_lib.util.FileUtils;

import java.io.File;

/**
 * 业务上需要的目录查询
 *
 */
public class AppStorage extends StorageDirs {
    /**
     * 获取app缓存目录
     *
     * @param context
     * @return
     */
    public static File getCacheDir(Context context) {
        // Each getter searches external cache, then internal cache, then files dir, then the
        // storage root, and may return null when none of them is usable.
        return resolveDir(context, "/obbelix_student/cache", false);
    }

    public static File getImageDir(Context context) {
        return resolveDir(context, "/obbelix_student/image", false);
    }

    public static File getLogDir(Context context) {
        return resolveDir(context, "/obbelix_student/log", false);
    }

    public static File getEventDir(Context context) {
        return resolveDir(context, "/obbelix_student/event", false);
    }

    public static File getCoursewareDir(Context context) {
        return resolveDir(context, "/obbelix_student/courseware", false);
    }

    /**
     * 获取缓存目录大小
     *
     * @param context
     * @return
     * @throws Exception
     */
    public static long getCacheSize(Context context) throws Exception {
        // Adds FileUtils.getDirSize for cache, image and audio; a folder that cannot be resolved
        // adds 0. Resolving also creates missing folders, so measuring can leave empty directories
        // behind.
        long cacheSize = 0;

        File fCache = getCacheDir(context);

        File fImage = resolveDir(context, "/obbelix_student/image", false);
        File fAudio = resolveDir(context, "/obbelix_student/audio", false);

        if (fCache != null) {
            cacheSize += FileUtils.getDirSize(fCache);
        }
        if (fImage != null) {
            cacheSize += FileUtils.getDirSize(fImage);
        }
        if (fAudio != null) {
            cacheSize += FileUtils.getDirSize(fAudio);
        }

        return cacheSize;
    }

    /**
     * 清空缓存目录
     */
    public static boolean clearCache(Context context) throws Exception {
        // Each folder is deleted in its own try, so one failure sets the result to false but does
        // not stop the other deletions.
        boolean isSuccess = true;

        File fCache = getCacheDir(context);
        if (fCache != null) {
            try {
                FileUtils.deleteDir(fCache);
            } catch (Exception e) {
                isSuccess = false;
            }
        }

        File fImage = resolveDir(context, "/obbelix_student/image", false);
        if (fImage != null) {
            try {
                FileUtils.deleteDir(fImage);
            } catch (Exception e) {
                isSuccess = false;
            }
        }

        // Audio is resolved here with externalOnly true, so only the external cache dir or the
        // storage root is searched for it.
        File fAudio = resolveDir(context, "/obbelix_student/audio", true);
        if (fAudio != null) {
            try {
                FileUtils.deleteDir(fAudio);
            } catch (Exception e) {
                isSuccess = false;
            }
        }

        return isSuccess;
    }
}
