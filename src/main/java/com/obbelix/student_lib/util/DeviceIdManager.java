/*
 * Keeps one 32-hex-character device id in two copies of the same file: one under the app's
 * internal files dir, and one under the external storage root when it is mounted. The folder and
 * file names come from config values. resolveDeviceId prefers the internal copy, repairs the other
 * copy from whichever one is present, and creates a new id from the device fingerprint only when
 * neither copy holds a valid id. syncDeviceId later overwrites both copies with a given id, once
 * per process and only on a call made at least 15 seconds after its first call, and reports
 * differences through c.sendMessage. Both methods take the class lock, so their file reads and
 * writes never interleave.
 */
package com.obbelix.student_lib.util;

import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;

import com.au.util.c;
import com.obbelix.comm_lib.AppContext;
import com.obbelix.student_lib.config.ApiConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DeviceIdManager {

    /**
     * Uptime in milliseconds of the first syncDeviceId call; -1 means syncDeviceId has not been
     * called yet.
     */
    private static long lastCheckTime = -1;
    /**
     * Set once a sync has run; after that every syncDeviceId call returns at once.
     */
    private static boolean initialized = false;
    /**
     * Set to true when resolveDeviceId found no valid stored id and created a new one.
     */
    private static boolean generatedNew = false;

    /**
     * 返回设备本身唯一标志
     *
     * @param context
     * @return
     */

    public static String resolveDeviceId(Context context) {
        synchronized (DeviceIdManager.class) {
            String internalPath = context.getFilesDir().toString();
            File internalIdFolder = new File(buildIdFolderPath(internalPath));
            File internalIdFile = new File(
                    buildIdFilePath(internalIdFolder.toString()));
            File externalIdFile = null;
            // When external storage is not mounted, externalIdFile stays null; readIdFile then
            // returns null and writeIdFile does nothing for it.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                File externalRoot = Environment.getExternalStorageDirectory();
                File externalIdFolder = new File(
                        buildIdFolderPath(externalRoot.toString()));
                externalIdFile = new File(
                        buildIdFilePath(externalIdFolder.toString()));
            }

            String internalId = readIdFile(internalIdFile, null);
            String externalId = readIdFile(externalIdFile, null);
            String id = null;
            // The internal copy wins. equals is false for a null externalId, so a missing external
            // copy is rewritten as well as a differing one.
            if (internalId != null) {
                id = internalId;
                if (!internalId.equals(externalId) && externalIdFile != null) {
                    writeIdFile(externalIdFile, id);
                }
            }
            else if (externalId != null) {
                id = externalId;
                writeIdFile(internalIdFile, id);
            }
            else {
                // A new id is made by the c function from the fingerprint bytes and written to
                // both files. This value is not checked for length here; ApiConfig.getDeviceId
                // does that check.
                id = c.fun_8148f9430ef9491cb42882452085d881(
                        DeviceInfo.getDeviceFingerprint(AppContext.get())
                                .getBytes());
                generatedNew = true;
                writeIdFile(internalIdFile, id);
                writeIdFile(externalIdFile, id);
            }

            return id;
        }
    }

    /**
     * Reads at most 256 bytes in a single read and accepts only exactly 32 hex digits. An empty
     * file makes read return -1, so the String constructor throws, the catch handles it, and the
     * result is null. err, if given, is a one-element array that receives the reason for the
     * failure.
     */
    private static String readIdFile(File f, String[] err) {
        String id = null;
        if (f != null) {
            FileInputStream fis = null;
            try {
                byte[] data = new byte[256];
                fis = new FileInputStream(f);
                int len = fis.read(data);
                id = new String(data, 0, len);
            } catch (Exception ex) {
                if (err != null) {
                    err[0] = ex.toString();
                }
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                    }
                }
            }
            if (id != null) {
                boolean ok = false;
                if (id.length() == 32) {
                    ok = true;
                    for (int i = 0; i < id.length(); i++) {
                        // Character.digit with radix 16 accepts 0–9 and a–f in either case, so a
                        // valid id of mixed case passes, but a 'g' anywhere makes the id null.
                        if (Character.digit(id.charAt(i), 16) < 0) {
                            if (err != null)
                                err[0] = "invalid content";
                            ok = false;
                            break;
                        }
                    }
                }
                else {
                    if (err != null)
                        err[0] = "len not 32";
                }

                if (!ok) {
                    id = null;
                }
            }
        }
        else {
            if (err != null)
                err[0] = "file == null";
        }
        return id;
    }

    /**
     * Creates missing parent folders, then overwrites the file. Every failure, including a null
     * id, is swallowed, so a caller cannot tell whether the write happened.
     */
    private static void writeIdFile(File f, String id) {
        if (f != null) {
            FileOutputStream fos = null;
            try {
                if (!f.exists()) {
                    File parent = f.getParentFile();
                    parent.mkdirs();
                    f.createNewFile();
                }

                fos = new FileOutputStream(f);
                fos.write(id.getBytes());
            } catch (Exception ex) {
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }


    /**
     * 用远程取回的deviceId同步到内置文件中 1.如果本地文件没有，存一份 2.如果本地文件与传入的不一致，上报并以传入的为准存一份
     * 3.首次调用只记录时间，15秒之后的调用才执行同步，且只执行一次
     */
    public static void syncDeviceId(String syncToId) {
        // Timing example: first call at uptime 10000 ms only records the time; a call at 20000
        // does nothing; the first call at or after 25000 runs the sync.
        if (!initialized) { // 每个进程只执行一次
            if (lastCheckTime == -1) {
                lastCheckTime = SystemClock.uptimeMillis();
            } else {
                if (SystemClock.uptimeMillis() - lastCheckTime >= 15 * 1000) {
                    Context context = AppContext.get();
                    synchronized (DeviceIdManager.class) {
                        // Checked again under the lock so that two threads that both passed the
                        // time check run the sync only once.
                        if (initialized) // 双重锁定
                            return;

                        String internalPath = context.getFilesDir().toString();

                        File internalIdFolder = new File(
                                buildIdFolderPath(internalPath));
                        File internalIdFile = new File(
                                buildIdFilePath(internalIdFolder
                                        .toString()));

                        File externalIdFile = null;
                        if (Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {
                            File externalRoot = Environment
                                    .getExternalStorageDirectory();
                            File externalIdFolder = new File(
                                    buildIdFolderPath(externalRoot.toString()));
                            externalIdFile = new File(
                                    buildIdFilePath(externalIdFolder
                                            .toString()));
                        }

                        // One array is reused for both reads; prevError keeps the internal file's
                        // failure reason before the slot is cleared for the external read.
                        String[] errors = new String[1];

                        String internalId = readIdFile(internalIdFile, errors);
                        String prevError = errors[0];
                        errors[0] = null;
                        String externalId = readIdFile(externalIdFile, errors);
                        boolean needSync = false;
                        String id = null;
                        // Same precedence and repair as in resolveDeviceId, but no new id is
                        // generated here; the id stays null when both copies are invalid.
                        if (internalId != null) {
                            id = internalId;
                            if (!internalId.equals(externalId) && externalIdFile != null) {
                                writeIdFile(externalIdFile, id);
                                c.sendMessage(1,
                                        "Inner: "
                                                + id
                                                + ", Outter: "
                                                + externalId
                                                + ", extErr: "
                                                + errors[0]);
                            }
                        }
                        else if (externalId != null) {
                            id = externalId;
                            writeIdFile(internalIdFile, id);
                        }

                        if (id == null) {
                            // 没id，就写一份
                            c.sendMessage(1,
                                    "No ID found on File, prepare sync to: "
                                            + syncToId + ", appErr: "
                                            + prevError + ", extErr: "
                                            + errors[0]);
                            needSync = true;
                        }
                        else {
                            // 有id，但与传入的不一致时，也写一份
                            if (!id.equals(syncToId)) {
                                c.sendMessage(1,
                                        "prev Id: " + id + ", sync to: "
                                                + syncToId);
                                needSync = true;
                            }
                        }

                        // The passed id always wins over the file contents and is written to both
                        // copies.
                        if (needSync) {
                            writeIdFile(internalIdFile, syncToId);
                            writeIdFile(externalIdFile, syncToId);
                        }
                        // Set even when nothing was written, so at most one sync runs per process.
                        initialized = true;
                    }
                }
            }
        }
    }


    /**
     * The path is the base path, a slash, then the config value; buildIdFilePath is applied to the
     * resulting folder path.
     */
    private static String buildIdFolderPath(String path) {
        return path + "/" + ApiConfig.getConfigValue("9000005");
    }

    private static String buildIdFilePath(String path) {
        return path + "/" + ApiConfig.getConfigValue("9000006");
    }

}
