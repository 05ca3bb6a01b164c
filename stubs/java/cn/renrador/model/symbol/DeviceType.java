// Stand-in for the smart-pen SDK (a device that cannot be had here): the kinds of pen a connected
// device reports as its device version. P1 is the kind that is plugged in over USB.
package cn.renrador.model.symbol;

public enum DeviceType {
    P1(1),
    BLE_PEN(2);

    private final int value;

    DeviceType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
