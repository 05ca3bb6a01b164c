/*
 * Gathers app and device facts: version code and name, install channel, brand and model, a device
 * fingerprint and memory class. It also starts APK installs and checks runtime permissions.
 * Version, channel and fingerprint are cached in static fields after the first successful lookup.
 * The fingerprint is what DeviceIdManager turns into a new device id.
 */
package com.obbelix.student_lib.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.meituan.android.walle.WalleChannelReader;
import com.obbelix.comm_lib.AppContext;

import java.io.File;

public class DeviceInfo {
    /**
     * The Constant TAG.
     */
    private static final String TAG = DeviceInfo.class.getSimpleName();
    /**
     * The channel cache.
     */
    private static String channelCache = null;

    /**
     * The version name cache.
     */
    private static String versionNameCache = null;

    /**
     * The version code cache.
     */
    private static int versionCodeCache = -1;


    /**
     * Built once per process from the phone id, ANDROID_ID and Wi-Fi MAC, then returned from this
     * cache on every later call.
     */
    private static String deviceFingerprint; //设备标识

    public static int getVersionCode(Context context) {
        // -1 is the "not loaded" sentinel; if the package lookup fails the value stays -1 and the
        // lookup is tried again on the next call.
        if (versionCodeCache != -1)
            return versionCodeCache;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionCodeCache = pi.versionCode;
        } catch (NameNotFoundException e) {
            //使用默认值
        }
        return versionCodeCache;
    }

    public static String getDeviceModel() {
        // Brand and model joined by an underscore, e.g. brand "X" and model "Y1" give "X_Y1".
        return Build.BRAND + "_" + Build.MODEL;
    }

    public static void installApk(Context context, File file) {
        // Does nothing when the file is missing.
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("file://" + file.toString());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android 7 a file:// URI may not leave the app; the installer gets a content
                // URI of the manifest's FileProvider and the right to read it.
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // NEW_TASK lets a non-Activity context start the installer; the read grant lets the
            // installer open the FileProvider URI. The authority built above must match the
            // provider declared in the manifest.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        }
    }

    public static void installApkPath(Context context, String path) {
        installApk(context, new File(path));
    }

    public static boolean lacksPermission(String permission) {
        return android.support.v4.content.ContextCompat.checkSelfPermission(AppContext.get(), permission) ==
                PackageManager.PERMISSION_DENIED;
    }

    /**
     * Stops at the first permission that is denied; with no arguments the result is false.
     */
    public static boolean lacksAnyPermission(String... permissions) {
        boolean result = false;
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                result = true;
                break;
            }
        }
        return result;
    }


    /**
     * 系统版本name
     *
     * @param context the context
     * @return version name
     */
    public static String getVersionName(Context context) {
        // Stays null, and is looked up again next time, when the lookup fails or the package has
        // no versionName.
        if (versionNameCache != null)
            return versionNameCache;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionNameCache = pi.versionName;
        } catch (NameNotFoundException e) {
            //使用默认值
        }
        return versionNameCache;
    }

    public static String getChannel(Context context) {
        if (channelCache != null)
            return channelCache;
        channelCache = WalleChannelReader.getChannel(context.getApplicationContext());
        // A null or empty channel becomes "nochannel", so callers never get null, and that
        // fallback is cached too.
        if (TextUtils.isEmpty(channelCache)) {
            channelCache = "nochannel";
        }
        return channelCache;
    }

    /**
     * 返回设备本身指纹信息
     *
     * @param context
     * @return
     */

    public static String getDeviceFingerprint(Context context) {
        if (deviceFingerprint != null) {
            return deviceFingerprint;
        }

        // A null context returns null without caching anything, so a later call with a context
        // still builds the fingerprint.
        if (context == null) {
            return null;
        }
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String DEVICE_ID = null;
        try {
            DEVICE_ID = tm.getDeviceId();//设备唯一标识
        } catch (SecurityException e) {
            // Without the phone-state permission, and always from Android 10, the id is not given
        }
        String ANDROID_ID = Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.ANDROID_ID);
        WifiManager wifi = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        String WLAN_MAC_ADDRESS = wifi.getConnectionInfo().getMacAddress();//wifi地址

        // StringBuffer appends a null String as the text "null", so a missing phone id makes the
        // result start with "null" followed by ANDROID_ID and the MAC.
        StringBuffer sb = new StringBuffer();
        sb.append(DEVICE_ID);
        sb.append(ANDROID_ID);
        sb.append(WLAN_MAC_ADDRESS);

        deviceFingerprint = sb.toString();

        return deviceFingerprint;
    }

    public static int getMemoryClassMb(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getMemoryClass gives the per-app heap limit in megabytes.
        return activityManager.getMemoryClass();
    }
}
