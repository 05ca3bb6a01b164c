// Stand-in for the smart-pen SDK (a device that cannot be had here): a Bluetooth LE scan for pens.
// While it runs, the stand-in pen (StandInPen) is reported each time it advertises, about once a
// second, as long as it is in reach and the phone's Bluetooth (Robolectric's adapter) is on.
// Results come on the main thread.
package cn.renrador.pen.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.os.Handler;
import android.os.Looper;

import cn.renrador.pen.StandInPen;

public class RobotScannerCompat {
    private static final long ADVERTISING_INTERVAL_MS = 1000;
    private static final long FIRST_RESULT_MS = 500;

    private final RobotScanCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean scanning;

    private final Runnable advertisement = new Runnable() {
        @Override
        public void run() {
            if (!scanning) {
                return;
            }
            if (StandInPen.isVisible()) {
                callback.onResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(StandInPen.getAddress()),
                        StandInPen.RSSI, true);
            }
            if (scanning) {
                handler.postDelayed(this, ADVERTISING_INTERVAL_MS);
            }
        }
    };

    public RobotScannerCompat(RobotScanCallback callback) {
        this.callback = callback;
    }

    public void startScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            callback.onFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
            return;
        }
        if (!scanning) {
            scanning = true;
            handler.postDelayed(advertisement, FIRST_RESULT_MS);
        }
    }

    public void stopScan() {
        scanning = false;
        handler.removeCallbacks(advertisement);
    }
}
