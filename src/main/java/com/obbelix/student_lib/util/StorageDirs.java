/*
 * Finds a readable and writable parent directory for a named subfolder and creates the subfolder
 * under it. resolveDir tries its candidate parents in order, ensureSubDir creates the subfolder
 * once a parent passes isUsableDir, and the first success is returned.
 */
package com.obbelix.student_lib.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 所有可用目录，查询工具
 *
 */
public class StorageDirs {



    /**
     * 解析可用目录
     *
     * @param context
     *            调用上下文
     * @param subDirName
     *            子目录名，如 /obbelix_student/cache
     * @param externalOnly
     *            是否只查询外部缓存目录，为true时不查询内部缓存目录和files目录
     * @return 按 外部缓存目录 -> 内部缓存目录 -> files目录 -> sd卡根目录 的顺序，
     *         返回第一个可用父目录下的子目录（不存在则创建）。
     *         可用的判别标准是：目录存在、是目录、可列出文件、可读写。
     *         都不可用时返回null
     */

    protected static File resolveDir(Context context, String subDirName,
                                     boolean externalOnly) {
        File dir = null;
        if (context != null) {
            // 1. external 下的对应目录
            dir = ensureSubDir(context.getExternalCacheDir(), subDirName);
            // Returning at the first success means a later candidate is never created while an
            // earlier one is usable.
            if (dir != null) {
                return dir;
            }
            // 如果只要求查找外部
            // 那么，外部没空间，就不需要继续搜索下去了
            if (!externalOnly) {
                dir = ensureSubDir(context.getCacheDir(), subDirName);
                if (dir != null) {
                    return dir;
                }
                dir = ensureSubDir(context.getFilesDir(), subDirName);
                if (dir != null) {
                    return dir;
                }
            }
        }

        // 要么dir为null，要么dir不可用，从Environment中直接创建返回
        if (dir == null) {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                File sdDir = Environment.getExternalStorageDirectory(); // 获取根目录
                dir = ensureSubDir(sdDir, subDirName);
            }
        }

        return dir;
    }

    private static File ensureSubDir(File f, String subDirName) {
        File f1 = null;
        if (isUsableDir(f)) {
            File subDir = new File(f, subDirName);
            // exists() short-circuits mkdirs; mkdirs also creates missing parents. A child name
            // with a leading slash, such as "/obbelix_student/cache", still resolves under f.
            if (subDir.exists() || subDir.mkdirs()) {
                f1 = subDir;
            }
        }
        return f1;
    }

    public static boolean isUsableDir(File f) {
        if (f != null && f.exists() && f.isDirectory()) {
            // listFiles returns null when the directory cannot be listed, which rejects it even if
            // exists and isDirectory passed.
            if (f.listFiles() != null) {
                if (f.canRead() && f.canWrite()) {
                    return true;
                }
            }
        }
        return false;
    }

}
