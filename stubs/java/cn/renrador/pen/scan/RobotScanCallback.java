// Stand-in for the smart-pen SDK (a device that cannot be had here): what a scan reports.
package cn.renrador.pen.scan;

import android.bluetooth.BluetoothDevice;

public abstract class RobotScanCallback {
    /** A pen was seen: the device, its signal strength and whether it takes connections. */
    public abstract void onResult(BluetoothDevice device, int rssi, boolean connectable);

    /** The scan could not run; failCode is one of android.bluetooth.le.ScanCallback's. */
    public abstract void onFailed(int failCode);
}
