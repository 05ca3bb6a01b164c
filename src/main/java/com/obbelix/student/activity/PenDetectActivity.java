/*
 * Dialog-style screen that walks the user through connecting a Bluetooth smart pen, reporting each
 * step to analytics. createContent inflates the view, wires the buttons and calls initPen. initPen
 * sets up BlePenManager with this activity as the scan and pen listener, and starts connecting at
 * once when an address was saved before. Each attempt scans and connects to the first reported
 * device that fits. A valid connection saves the address, checks the firmware and shows the finish
 * step; a 10 s timeout or a connect failure shows the error step. When launched with a start_class
 * value, finishing or closing posts a StartClassEvent carrying it on the EventBus.
 */
package com.obbelix.student.activity;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;

import cn.renrador.model.symbol.DeviceType;
import cn.renrador.pen.model.RobotDevice;

import com.obbelix.comm_lib.util.Prefs;
import com.obbelix.student.R;
import com.obbelix.student.bean.StartClassEvent;
import com.obbelix.student.widget.PenDetectView;
import com.obbelix.student_lib.ble.BlePenManager;
import com.obbelix.student_lib.ble.listener.FirmwareUpdateListener;
import com.obbelix.student_lib.ble.listener.ScanListener;
import com.obbelix.student_lib.base.TitleBarDialogActivity;
import com.obbelix.student_lib.lookup.DataCache;
import com.obbelix.student_lib.util.UiUtils;
import com.obbelix.student_lib.log.ReportManager;
import com.obbelix.student_lib.log.UserEvent;
import com.obbelix.student_lib.widget.CommTitleBarView;

import de.greenrobot.event.EventBus;

/**
 * 设备检测
 */
public class PenDetectActivity extends TitleBarDialogActivity implements ScanListener {
    private static final String TAG = PenDetectActivity.class.getSimpleName();

    /**
     * Ensures only the first scan result of each connect attempt is acted on.
     */
    private boolean connectHandled;

    private PenDetectView guideView;

    private View rootView;
    /**
     * Set once in initPen. It picks the step titles and the isfirst event value, and is not
     * updated after a new address is saved here.
     */
    private boolean hasSavedAddress;
    private BlePenManager penManager;

    /**
     * Holds the scan timeout, which each new connect attempt and onDestroy clear.
     */
    private Handler handler = new Handler();
    /**
     * The start_class extra; when it is non-empty, leaving through the finish or close button
     * posts it in a StartClassEvent.
     */
    private String startClassUri;
    private boolean hasStartClass;
    private String source = "";

    private void bindListeners() {
        // Retry and start-check both begin a new attempt, but only retry is reported as an event.
        guideView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startConnect();

                UserEvent pvEvent = new UserEvent("smartpen_connect_retry_click");
                pvEvent.addEventArgs("isfirst", hasSavedAddress ? "no" : "yes");
                pvEvent.addEventArgs("source", getSourceTag());
                pvEvent.addEventArgs("course_id", getCourseId());
                ReportManager.addEvent(pvEvent);
            }
        });

        guideView.setStartCheckListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startConnect();
            }
        });

        guideView.setFinishListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start-class event and the finish report are sent only when a start_class
                // value was given; the screen closes either way.
                if (hasStartClass) {
                    StartClassEvent launchEvent = new StartClassEvent();
                    launchEvent.fgUri = startClassUri;
                    EventBus.getDefault().post(launchEvent);
                    UserEvent pvEvent = new UserEvent("smartpen_connect_finish_click");
                    pvEvent.addEventArgs("isfirst", hasSavedAddress ? "no" : "yes");
                    pvEvent.addEventArgs("source", getSourceTag());
                    pvEvent.addEventArgs("course_id", getCourseId());
                    ReportManager.addEvent(pvEvent);
                }
                finish();
            }
        });
    }

    private void findViews() {
        guideView = (PenDetectView) rootView.findViewById(R.id.guide_view);
    }

    private void initPen() {
        startClassUri = getIntent().getStringExtra("start_class");
        source = getIntent().getStringExtra("source");
        hasStartClass = !TextUtils.isEmpty(startClassUri);

        penManager = new BlePenManager(this, this);
        // Firmware progress is shown as loading messages, and once an update completes the pen is
        // connected again in a fresh attempt.
        penManager.setUpdateListener(new FirmwareUpdateListener() {

            @Override
            public void onStart() {
                setLoadingMessage("检测驱动版本");
            }

            @Override
            public void onPrepare() {
                setLoadingMessage("下载新的驱动");
            }

            @Override
            public void onProgress(int progress, int type, String path) {
                setLoadingMessage("正在更新设备驱动");
            }

            @Override
            public void onUpdateComplete() {
                hideLoading();
                startConnect();
            }

            @Override
            public void onDownloadDone() {
                hideLoading();
            }

            @Override
            public void onFinish() {
                hideLoading();
            }
        });
        penManager.init();
        // The first-use flag is cleared every time this screen is set up.
        Prefs.putBoolean("setting_prefs", "first_use", false);
        // Without a saved address nothing starts until the user taps start-check, which keeps the
        // extra guide step. With a saved address, scanning begins immediately.
        hasSavedAddress = !TextUtils.isEmpty(Prefs.getString("setting_prefs", "device_address", ""));
        if (hasSavedAddress) {
            startConnect();
        }
    }

    /**
     * Each call replaces the pending timeout of an earlier attempt with its own 10 s timeout.
     */
    private void startConnect() {
        connectHandled = false;
        handler.removeCallbacksAndMessages(null);
        showScanning();
        penManager.startScan();
        // Give up scanning if no device is connected within 10 seconds
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A device that is connected by the deadline means the attempt succeeded, so the
                // timeout does nothing.
                if (penManager.getConnectedDevice() == null) {
                    penManager.stopScan();
                    showConnectFailed();
                }
            }
        }, 10000L);
    }

    /**
     * The saved-address flow has one step fewer, so its titles run one lower: scanning and failure
     * are step one rather than two, and the finish step is two rather than three.
     */
    private void showScanning() {
        if (hasSavedAddress) {
            setTitleText("第一步");
        } else {
            setTitleText("第二步");
        }
        guideView.showLoadStep();
    }

    private void showConnectFailed() {
        if (hasSavedAddress) {
            setTitleText("第一步");
        } else {
            setTitleText("第二步");
        }
        guideView.showErrorStep();
    }

    private void showConnected() {
        if (hasSavedAddress) {
            setTitleText("第二步");
        } else {
            setTitleText("第三步");
        }
        guideView.showFinishStep();
        // Only the beforeclass source replaces the finish tips with a dedicated string.
        if (source != null && source.equals("beforeclass")) {
            guideView.setGuideFinishTips(getString(R.string.device_success_enter_room_tip));
        }
    }

    private void exitWithTrack() {
        UserEvent pvEvent = new UserEvent("smartpen_connect_close_click");
        pvEvent.addEventArgs("isfirst", hasSavedAddress ? "no" : "yes");
        pvEvent.addEventArgs("source", getSourceTag());
        pvEvent.addEventArgs("course_id", getCourseId());
        ReportManager.addEvent(pvEvent);
        finish();
    }

    /**
     * Only the bottom source gets a suffix: with a cached course id "bottom" becomes
     * "bottom_inclass", and without one it becomes "bottom_other". Other sources pass through
     * unchanged.
     */
    private String getSourceTag() {
        StringBuilder builder = new StringBuilder();
        builder.append(source);
        if (source != null && source.equals("bottom")) {
            if (!TextUtils.isEmpty(getCourseId())) {
                builder.append("_inclass");
            } else {
                builder.append("_other");
            }
        }
        return builder.toString();
    }

    private String getCourseId() {
        // Reads the course id cached under CoursePlayFragment; an absent or empty value becomes
        // the empty string.
        String courseId = (String) DataCache.getInstance().getValue("CoursePlayFragment", "courseid");
        return TextUtils.isEmpty(courseId) ? "" : courseId;
    }

    @Override
    public View createContent() {
        rootView = View.inflate(this, R.layout.activity_detect, null);
        findViews();
        bindListeners();
        initPen();
        return rootView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowSize(0.6f, 0.34f, 1f, 0.5f);
    }

    @Override
    public void onScanFailed(int error) {
    }

    @Override
    public void onScanResult(BluetoothDevice device, int rssi, boolean scanRecord) {
        // Only the first result of an attempt is used, and later results are ignored until
        // startConnect resets the flag.
        if (!connectHandled) {
            connectHandled = true;
            try {
                String deviceMac = Prefs.getString("setting_prefs", "device_address", "");
                // With a saved address the first device must match it, or the attempt fails
                // without trying further results. Without a saved address, the first device found
                // is connected.
                if (!TextUtils.isEmpty(deviceMac)) {
                    if (deviceMac.equals(device.getAddress())) {
                        penManager.connect(deviceMac);
                    } else {
                        showConnectFailed();
                    }
                } else {
                    penManager.connect(device.getAddress());
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void handleOfflineData(String data, boolean compress) {
    }

    @Override
    public void initView() {
        setTitleText("第一步");
        setMenuText(getString(R.string.close));
        setBackVisibility(View.GONE);
        setTitleBarListener(new CommTitleBarView.TitleBarListener() {
            @Override
            public void onBack() {
            }

            @Override
            public void onMenu() {
                // The start-class event is posted on close whether or not a pen was connected.
                if (hasStartClass) {
                    StartClassEvent launchEvent = new StartClassEvent();
                    launchEvent.fgUri = startClassUri;
                    EventBus.getDefault().post(launchEvent);
                }
                exitWithTrack();
            }
        });
    }

    @Override
    public void onBackPressed() {
        exitWithTrack();
    }

    @Override
    public void onConnectFailed(int error) {
        penManager.stopScan();
        showConnectFailed();
    }

    @Override
    public void onConnected(int error) {
        RobotDevice connectedDevice = penManager.getConnectedDevice();
        // A missing device, or a version of 0 or below, is ignored here.
        if (connectedDevice != null && connectedDevice.getDeviceVersion() > 0) {
            // A P1-type device only triggers a toast; its address is not saved and scanning is not
            // stopped.
            if (connectedDevice.getDeviceVersion() == DeviceType.P1.getValue()) {
                UiUtils.showToast("请先断开USB设备再进行蓝牙设备连接");
            } else {
                // Saving the address makes later visits connect directly. The firmware check can
                // start an update, and that update's completion starts another connect.
                penManager.saveDeviceAddress(connectedDevice.getAddress());
                penManager.checkFirmware(connectedDevice);
                penManager.stopScan();
                showConnected();
            }
        }
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onMemoryFillLevel(int level) {
    }

    @Override
    public void onOffLineNoteSyncFinished(String uuid, byte[] dataBytes) {
    }

    @Override
    public void onOfflienSyncProgress(String uuid, int progress, int max) {
    }

    @Override
    public void onOfflineDataReceived(Object data, boolean compress) {
        handleOfflineData((String) data, compress);
    }

    @Override
    public void onOfflineSyncStart(String uuid) {
    }

    @Override
    public void onPenServiceStarted() {
    }

    @Override
    public void onReceiveDot(long timeSlot, int x, int y, int force, int touchType) {
    }

    @Override
    public void onRemainBattery(int battery) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reported on every resume, not just on the first display.
        UserEvent pvEvent = new UserEvent("examinebeforeclass_pv");
        pvEvent.addEventArgs("course_id", getCourseId());
        ReportManager.addEvent(pvEvent);
    }

    @Override
    protected void onDestroy() {
        // The pending timeout is removed before the pen manager is released, so it cannot run
        // against a released manager.
        handler.removeCallbacksAndMessages(null);
        penManager.release();
        super.onDestroy();
    }
}
