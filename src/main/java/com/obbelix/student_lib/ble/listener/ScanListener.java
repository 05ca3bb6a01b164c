/*
 * Pen-connect listener that also receives BLE scan results and scan failure codes.
 */
package com.obbelix.student_lib.ble.listener;

import android.bluetooth.BluetoothDevice;

import cn.renrador.pen.adapter.OnPenConnectListener;

public interface ScanListener<T> extends OnPenConnectListener<T> {
    void onScanFailed(int code);
    void onScanResult(BluetoothDevice bluetoothDevice, int rssi, boolean connectable);
}
