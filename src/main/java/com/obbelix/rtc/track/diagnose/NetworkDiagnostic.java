/*
 * Offers two static network checks. doDiagnose pings an address through the tool that
 * DiagnoseFatory returns and gives back its DiagnosticItem, or null. onConnectivityIntent reads
 * the network type from a connectivity intent and gathers the intent extras, the type name and the
 * Wi-Fi signal into a local JSON object. It returns the Wi-Fi signal level, or -1.
 */
package com.obbelix.rtc.track.diagnose;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * 网络诊断接口
 */
public class NetworkDiagnostic {

    private static int sSignalLevel = -1;

    public static final int DIAG_TYPE_MEDIA_CONTROL = 1;
    public static final int DIAG_TYPE_MEDIA_TRANSFER = 2;
    public static final int DIAG_TYPE_COMMON_WEBSITE = 3;
    public static final int DIAG_TYPE_BUSINESS = 4;

    public static DiagnosticItem doDiagnose(String address, int count) {
        DiagnosticItem item = null;
        INetworkDiagnose diagnose = DiagnoseFatory.getDiagnoseTool(DiagnoseFatory.TYPE_SYSTEM_PING);
        if (diagnose != null) {
            item = diagnose.performDiagnose(address, count);
        } else {
            diagnose = DiagnoseFatory.getDiagnoseTool(DiagnoseFatory.TYPE_SOCKET_CONNECTION);
            if (diagnose != null) {
                item = diagnose.performDiagnose(address, count);
            }
        }
        return item;
    }

    public static int onConnectivityIntent(Context context, Intent intent) {
        // -1 here means the intent carried no networkType extra; the name lookup is then skipped
        // and the method returns -1 at the Wi-Fi check.
        int netType = intent.getIntExtra("networkType", -1);
        Bundle bundle = intent.getExtras();

        JSONObject jsonObject = new JSONObject();
        if (bundle != null) {
            try {
                jsonObject.put("IntentExtra", intent.getExtras().toString());
            } catch (JSONException e) {
            }
        }
        if (netType != -1) {
            String name = null;
            try {
                // getNetworkTypeName is hidden, so it is called via reflection
                Method getName = ConnectivityManager.class.getDeclaredMethod("getNetworkTypeName", int.class);
                // The hidden method is static, so it is invoked with a null receiver; any
                // reflection failure leaves name null and NetType unset.
                name = (String) getName.invoke(null, netType);
            } catch (Exception e) {
            }

            if (name != null) {
                try {
                    jsonObject.put("NetType", name);
                } catch (JSONException e) {
                }
            }
        }

        if (netType != ConnectivityManager.TYPE_WIFI) {
            return -1;
        }

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return -1;
        }

        // calculateSignalLevel with 10 levels maps the RSSI into 0 through 9, so the result is 0
        // to 9 on Wi-Fi and -1 in every other case.
        int level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 10);
        try {
            jsonObject.put("WifiSignal", level);
        } catch (JSONException e) {
        }

        return level;
    }

}
