// Stand-in for the smart-pen SDK (a device that cannot be had here): the callbacks a connected pen
// reports to, as the app's listeners implement them.
package cn.renrador.pen.adapter;

public interface OnPenConnectListener<T> {
    void onConnectFailed(int code);

    void onConnected(int charging);

    void onPenServiceStarted();

    void onReceiveDot(long timeSlot, int x, int y, int force, int touchType);

    void onOfflineSyncStart(String barcode);

    void onOfflienSyncProgress(String barcode, int current, int max);

    void onOfflineDataReceived(T data, boolean complete);

    void onDisconnected();

    void onRemainBattery(int percent);

    void onMemoryFillLevel(int percent);

    void onOffLineNoteSyncFinished(String barcode, byte[] bytes);
}
