// Stand-in for the smart-pen SDK (a device that cannot be had here): what a connected pen reports
// about itself, read when the service is asked for the connected device.
package cn.renrador.pen.model;

public class RobotDevice {
    private final String address;
    private final int deviceVersion;
    private final String bleFirmwareVerStr;
    private final String mcuFirmwareVerStr;

    public RobotDevice(String address, int deviceVersion, String bleFirmwareVerStr, String mcuFirmwareVerStr) {
        this.address = address;
        this.deviceVersion = deviceVersion;
        this.bleFirmwareVerStr = bleFirmwareVerStr;
        this.mcuFirmwareVerStr = mcuFirmwareVerStr;
    }

    public String getAddress() {
        return address;
    }

    /** The kind of pen, a DeviceType value. */
    public int getDeviceVersion() {
        return deviceVersion;
    }

    public String getBleFirmwareVerStr() {
        return bleFirmwareVerStr;
    }

    public String getMcuFirmwareVerStr() {
        return mcuFirmwareVerStr;
    }
}
