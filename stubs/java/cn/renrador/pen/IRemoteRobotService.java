// Stand-in for the smart-pen SDK (a device that cannot be had here): the pen service an adapter is
// bound to, which holds the connection and takes firmware images.
package cn.renrador.pen;

import android.os.RemoteException;

import cn.renrador.pen.model.RobotDevice;

public interface IRemoteRobotService {
    /** The connected pen, or null. */
    RobotDevice getConnectedDevice() throws RemoteException;

    /** Writes one firmware image (BLE or MCU, as its header says) and reports progress. */
    void startUpdateFirmware(String version, byte[] image) throws RemoteException;

    /** Writes the BLE and the MCU image one after the other and reports progress. */
    void startUpgradeDevice(String bleVersion, byte[] bleImage, String mcuVersion, byte[] mcuImage) throws RemoteException;
}
