/*
 * Builds and lazily creates the on-disk folders for course data under the app's data directory.
 * Each public getter first calls initDirs, which resolves the root, playback and ware folders once
 * and keeps them in static fields. After that, per-course folders and the note archive path are
 * derived from the cached playback folder.
 */
package com.obbelix.courseplay;

import android.content.Context;

import java.io.File;

/**
 * Course cache paths
 */
public class CourseCache {
    public final static String NOTE_FILENAME = "note.zip";
    private static String cacheRoot = null;
    private static String playbackDir = null;
    private static String wareDir = null;

    public static String getNoteFileName() {
        return NOTE_FILENAME;
    }

    // <app data dir>/course_cache/course_playback/<courseId>, created if missing
    public static String getCourseDir(Context context, String courseId) {
        initDirs(context);
        File course = new File(playbackDir, courseId);
        return ensureDirectory(course);
    }

    /**
     * Creates the directory and any missing parents when it is absent, then returns its path
     * string in either case.
     */
    private static String ensureDirectory(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }

    /**
     * Each folder is resolved at most once per process, because later calls find the static fields
     * non-null. The root must be set first, since both subfolders are built from cacheRoot.
     */
    private static void initDirs(Context context) {
        if (cacheRoot == null) {
            File root = new File(context.getCacheDir().getParentFile(), "course_cache");
            cacheRoot = ensureDirectory(root);
        }

        if (playbackDir == null) {
            playbackDir = ensureDirectory(new File(cacheRoot + "/course_playback"));
        }

        if (wareDir == null) {
            wareDir = ensureDirectory(new File(cacheRoot + "/course_ware"));
        }
    }

    public static File getNoteFile(Context context, String courseId) {
        // Only the course folder is created here; the note.zip file itself is not touched.
        return new File(getCourseDir(context, courseId), CourseCache.NOTE_FILENAME);
    }
}
