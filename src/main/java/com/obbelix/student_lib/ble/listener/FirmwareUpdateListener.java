/*
 * Callbacks for the check, download and upgrade stages of a firmware update.
 */
package com.obbelix.student_lib.ble.listener;

public interface FirmwareUpdateListener {
    void onPrepare();

    void onDownloadDone();

    void onProgress(int current, int total, String msg);

    void onUpdateComplete();

    void onStart();

    void onFinish();
}
