/*
 * Static helpers that check strings (empty, blank, 11-digit phone numbers, password length) and
 * that measure or empty directory trees. The file helpers walk the tree recursively through
 * listFiles.
 */
package com.obbelix.comm_lib.util;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileUtils {

    /**
     * Validate a String for blank characters; "null" also counts as blank.
     */
    public static boolean isBlank(String str) {
        int length;

        // The literal text "null", in any letter case, also counts as blank, as does a string made
        // only of whitespace.
        if ((str == null) || ((length = str.length()) == 0) || ("null".equalsIgnoreCase(str))) {
            return true;
        }

        for (int i = 0; i < length; i++) {
            if (Character.isWhitespace(str.charAt(i)) == false) {
                return false;
            }
        }

        return true;
    }

    /**
     * Validate the str is empty.
     */
    public static boolean isEmpty(String str) {
        if (str == null || str.length() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Validate the str is NOT empty.
     */
    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * Validate the str is NOT blank.
     */
    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /**
     * Validate the str is mobile number.
     */
    public static boolean isMobileNumber(String str) {
        if (isEmpty(str))
            return false;
        // Matches exactly eleven digits and nothing else, so a plus sign, spaces or dashes make it
        // fail.
        Pattern p = Pattern.compile("^\\d{11}$");
        Matcher m = p.matcher(str);
        return m.matches();
    }

    /**
     * Validate the password length (6 to 20 characters).
     */
    public static boolean isValidPasswordLength(String password) {
        // Both bounds are inclusive: 6 and 20 characters pass, while 5 and 21 fail.
        return (!isEmpty(password)) && (password.length() >= 6)
                && (password.length() <= 20);
    }

    /**
     * Whether a file or directory exists at the path.
     */
    public static boolean exists(String path) {
        return !isEmpty(path) && new File(path).exists();
    }

    /**
     * The size in bytes of all files below the directory.
     */
    public static long getDirSize(File dir) {
        long size = 0;
        // listFiles returns null when dir is not a directory or cannot be read, so such a dir adds
        // 0.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Subdirectories are summed recursively, and the directory entries themselves add
                // nothing.
                size += file.isDirectory() ? getDirSize(file) : file.length();
            }
        }
        return size;
    }

    /**
     * Deletes everything below the directory; the directory itself stays.
     */
    public static void deleteDir(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // A subdirectory is emptied first because File.delete fails on a non-empty
                    // directory. The result of delete is ignored, so some entries may remain.
                    deleteDir(file);
                }
                file.delete();
            }
        }
    }
}
