/*
 * Decides whether Bluetooth scanning can go ahead. When it can't, it starts the one step that
 * would make it possible. With no adapter it shows a toast; with the adapter off it shows a
 * confirm dialog offering to enable it; with permissions missing it requests them. It returns true
 * only when the adapter exists, is enabled and both permissions are granted. Callers must call it
 * again after the user responds.
 */
package com.obbelix.student_lib.util;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.obbelix.student_lib.widget.ConfirmDialog;

public class BluetoothHelper {

    /**
     * The context is cast to Activity in the permission branch, so it must be an Activity whenever
     * those permissions may be missing; the request code is 0.
     */
    public static boolean isBluetoothReady(Context context) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            // 设备不支持蓝牙
            Toast.makeText(context, "对不起，您的设备不支持蓝牙,即将退出", Toast.LENGTH_SHORT).show();
        } else if (!bluetoothAdapter.isEnabled()) {
            // 设备未打开蓝牙
            showEnableDialog(context, bluetoothAdapter, "请求打开蓝牙", "");
        } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // 蓝牙可以搜索
            return true;
        } else {
            // 引导用户授权
            ActivityCompat.requestPermissions((Activity) context, new String[]{
                            Manifest.permission.BLUETOOTH_ADMIN,
                            Manifest.permission.ACCESS_COARSE_LOCATION},
                    0);
        }
        // Every branch except the ready one ends here, including the no-adapter case after its
        // toast.
        return false;
    }

    /**
     * The dialog is shown first and its texts and listeners are set afterwards. Cancel only
     * dismisses it. Allow dismisses it and calls enable() on the adapter without waiting for the
     * result, so readiness must be checked again later.
     */
    private static void showEnableDialog(Context context, final BluetoothAdapter bluetoothAdapter, String title, String content) {
        final ConfirmDialog dialog = new ConfirmDialog(context, title, content, false);
        dialog.show();
        dialog.setNegativeText("取消");
        dialog.setPositiveText("允许");
        dialog.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog1, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog1, int which) {
                dialog.dismiss();
                // 请求打开蓝牙
                bluetoothAdapter.enable();
            }
        });
    }
}
