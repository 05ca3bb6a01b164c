/*
 * Wraps the pen adapter and scanner for a BLE pen: the constructor sends scan results, connection
 * callbacks and firmware progress to listeners, init starts the adapter once Bluetooth is ready,
 * and release stops scanning, cancels a pending check and frees the adapter. A firmware update
 * runs in three steps: checkFirmware asks the server for the newest BLE and MCU images,
 * downloadFirmware fetches whichever URLs are set on a background task, and startUpdate hands the
 * bytes to the pen service. The versions and URLs from the check stay in fields that startUpdate
 * reads later.
 */
package com.obbelix.student_lib.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.renrador.pen.IRemoteRobotService;
import cn.renrador.pen.adapter.RenraDorAdapter;
import cn.renrador.pen.model.RobotDevice;
import cn.renrador.pen.scan.RobotScanCallback;
import cn.renrador.pen.scan.RobotScannerCompat;

import com.obbelix.comm_lib.util.Prefs;
import com.obbelix.student_lib.ble.bean.BleBinCheck;
import com.obbelix.student_lib.ble.listener.FirmwareUpdateListener;
import com.obbelix.student_lib.ble.listener.ScanListener;
import com.obbelix.student_lib.ble.task.FirmwareDownloadTask;
import com.obbelix.student_lib.config.ApiConfig;
import com.obbelix.student_lib.util.BluetoothHelper;
import com.obbelix.student_lib.web.HttpClient;
import com.obbelix.student_lib.web.JsonRequest;
import com.obbelix.student_lib.web.core.RequestHandle;
import com.obbelix.student_lib.web.core.ResponseCallback;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlePenManager {
    private final static String TAG = BlePenManager.class.getSimpleName();
    private Context context;
    private RenraDorAdapter penAdapter;
    /**
     * Weak, so this manager does not keep the listener alive; its owner must hold it.
     */
    private WeakReference<ScanListener> listenerRef;
    private RobotScannerCompat scanner;
    private ScanCallbackAdapter scanCallback;
    private RequestHandle checkRequest;
    private String bleVersion;
    private String bleUrl;
    private String mcuVersion;
    private String mcuUrl;
    /**
     * Strong reference read by adapter callbacks, the check request and the download task; null
     * silences all update callbacks.
     */
    private FirmwareUpdateListener updateListener;

    /**
     * Passes scanner callbacks on only while the listener is still reachable, and drops them once
     * it has been collected.
     */
    private static class ScanCallbackAdapter<T extends ScanListener> extends RobotScanCallback {
        private WeakReference<T> listenerRef;

        public ScanCallbackAdapter(WeakReference<T> listenerRef) {
            this.listenerRef = listenerRef;
        }

        @Override
        public void onResult(BluetoothDevice bluetoothDevice, int rssi, boolean connectable) {
            if (listenerRef != null) {
                T listener = listenerRef.get();
                if (listener != null) {
                    listener.onScanResult(bluetoothDevice, rssi, connectable);
                }
            }
        }

        @Override
        public void onFailed(int failCode) {
            if (listenerRef != null) {
                T listener = listenerRef.get();
                if (listener != null) {
                    listener.onScanFailed(failCode);
                }
            }
        }
    }

    public BlePenManager(Context context, ScanListener listener) {
        this.context = context;
        // Checked before the weak reference is made; the local strong reference keeps
        // listenerRef.get() non-null on the next lines.
        if (listener == null) {
            throw new IllegalArgumentException("listener should not be null");
        }
        this.listenerRef = new WeakReference(listener);
        // The listener is also the adapter's pen-connect listener, since ScanListener extends
        // OnPenConnectListener.
        this.penAdapter = new RenraDorAdapter(this.context, listenerRef.get()) {
            @Override
            protected Object convert(byte[] originalData) {
                // Pen data bytes become a String in the platform default charset.
                return new String(originalData);
            }

            @Override
            public void onUpdateFirmwareFinished() {
                super.onUpdateFirmwareFinished();
                if (updateListener != null) {
                    updateListener.onUpdateComplete();
                }
            }

            @Override
            public void onUpdateFirmwareProgress(int current, int total, String msg) {
                super.onUpdateFirmwareProgress(current, total, msg);
                if (updateListener != null) {
                    updateListener.onProgress(current, total, msg);
                }
            }
        };
        scanCallback = new ScanCallbackAdapter(listenerRef);
        scanner = new RobotScannerCompat(scanCallback);
    }

    /**
     * data holds one image per non-empty URL, in request order: two means BLE then MCU, sent in
     * one upgrade; one means whichever URL was set, tested BLE first in the same order
     * checkFirmware picked. Any exception is only printed, so a failed start gives no callback.
     */
    private void startUpdate(List<byte[]> data) {
        try {
            if (data.size() == 2) {
                penAdapter.getRobotServiceBinder().startUpgradeDevice(bleVersion, data.get(0), mcuVersion, data.get(1));
            } else {
                if (!TextUtils.isEmpty(bleUrl)) {
                    penAdapter.getRobotServiceBinder().startUpdateFirmware(bleVersion, data.get(0));
                } else if (!TextUtils.isEmpty(mcuUrl)) {
                    penAdapter.getRobotServiceBinder().startUpdateFirmware(mcuVersion, data.get(0));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void downloadFirmware(String... url) {
        // The task reports prepare and download-done to updateListener; only a non-null list goes
        // on to startUpdate.
        new FirmwareDownloadTask(updateListener) {
            @Override
            protected void notifyDownloaded(List<byte[]> result) {
                super.notifyDownloaded(result);
                if (result != null) {
                    startUpdate(result);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onProgressUpdate(Integer... values) {

            }
        }.execute(url);
    }

    public void checkFirmware(RobotDevice device) {
        // These local versions are what the pen reports now and are sent to the server; the fields
        // set in handleResponse hold the server's versions instead.
        final String bleVersion = device.getBleFirmwareVerStr();
        String mcuVersion = device.getMcuFirmwareVerStr();
        Map<String, String> params = new HashMap<>();
        params.put("ble_version", bleVersion);
        params.put("mcu_version", mcuVersion);
        JsonRequest request = new JsonRequest(ApiConfig
                .buildUrl("bleBinCheck"), params, new ResponseCallback<BleBinCheck>() {
            @Override
            public void onException(String exception) {
            }

            public void handleResponse(BleBinCheck response) {
                if (response.isSuccess()) {
                    BleBinCheck.DataEntity entity = response.getData();
                    if (entity != null) {
                        // An empty URL skips that image. Example: a BLE URL with an empty MCU URL
                        // calls downloadFirmware(bleUrl), which later yields a one-element list.
                        bleUrl = entity.getBle().getUrl();
                        mcuUrl = entity.getMcu().getUrl();
                        BlePenManager.this.bleVersion = entity.getBle().getVersion();
                        BlePenManager.this.mcuVersion = entity.getMcu().getVersion();
                        if (!TextUtils.isEmpty(bleUrl) && !TextUtils.isEmpty(mcuUrl)) {
                            downloadFirmware(bleUrl, mcuUrl);
                        } else if (!TextUtils.isEmpty(bleUrl)) {
                            downloadFirmware(bleUrl);
                        } else if (!TextUtils.isEmpty(mcuUrl)) {
                            downloadFirmware(mcuUrl);
                        }
                    }
                }
            }

            @Override
            public void onStart() {
                if (updateListener != null) {
                    updateListener.onStart();
                }
            }

            @Override
            public void onFinish() {
                if (updateListener != null) {
                    updateListener.onFinish();
                }
            }

            @Override
            public void onResponse(BleBinCheck response) {
                handleResponse(response);
            }
        });
        // Kept so release can cancel a check still in flight.
        checkRequest = HttpClient.execute(request);
    }

    public void setUpdateListener(FirmwareUpdateListener listener) {
        this.updateListener = listener;
    }

    public void connect(String address) throws RemoteException {
        if (penAdapter != null) {
            penAdapter.connect(address);
        }
    }

    public boolean init() {
        boolean initState = false;
        // Returns false without touching the adapter when Bluetooth is not ready; otherwise the
        // adapter gets a Handler bound to the main looper.
        if (BluetoothHelper.isBluetoothReady(context)) {
            if (penAdapter != null) {
                initState = penAdapter.init(new Handler(Looper.getMainLooper()));
            }
        } else if (listenerRef != null) {
        }
        return initState;
    }

    public void release() {
        if (penAdapter != null) {
            // Scanning stops before scanner is cleared, since stopScan does nothing once it is
            // null; afterwards startScan is a no-op, and the adapter is released only if it holds
            // a service binder.
            stopScan();
            scanner = null;
            HttpClient.cancel(checkRequest);
            if (penAdapter != null && penAdapter.getRobotServiceBinder() != null) {
                penAdapter.release();
            }
        }
    }

    public void saveDeviceAddress(String address) {
        if (!TextUtils.isEmpty(address)) {
            // Stored under setting_prefs/device_address; an empty or null address is ignored and
            // the old value stays.
            Prefs.putString("setting_prefs", "device_address", address);
        }
    }


    public void disconnect() {
        if (penAdapter != null) {
            penAdapter.disConnect();
        }
    }

    public RobotDevice getConnectedDevice() {
        // Stays null when there is no adapter or bound service, or when the remote call throws.
        RobotDevice device = null;
        if (penAdapter != null) {
            try {
                IRemoteRobotService service = penAdapter.getRobotServiceBinder();
                if (service != null) {
                    device = service.getConnectedDevice();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return device;
    }


    public void startScan() {
        if (scanner != null) {
            scanner.startScan();
        }
    }

    public void stopScan() {
        if (scanner != null) {
            scanner.stopScan();
        }
    }
}
