// Stand-in for the smart-pen SDK's device side (a Bluetooth pen that cannot be had here): one pen,
// and the SDK's pen service that holds its connection for every bound adapter
// (adapter.RenraDorAdapter) and reports to their listeners on their handlers. Bluetooth itself is
// Robolectric's: the pen is seen only while the phone's Bluetooth adapter is on.
// A run or test controls the pen: put it in or out of reach, set its firmware versions, and feed
// dots to the listeners while it is connected. A firmware image is what the stand-in server makes:
// a header line "<ble|mcu> <version>\n", then the image bytes.
package cn.renrador.pen;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import cn.renrador.model.symbol.DeviceType;
import cn.renrador.pen.adapter.OnPenConnectListener;
import cn.renrador.pen.model.RobotDevice;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class StandInPen {
    public static final String ADDRESS = "C8:B2:1E:4A:00:01";
    public static final int RSSI = -58;
    /** The versions a new pen runs. */
    public static final String FIRST_VERSION = "1.0.0";
    /** onConnectFailed code: no pen with that address answered. */
    public static final int CONNECT_FAILED_NOT_FOUND = 1;
    private static final long CONNECT_MS = 300;

    private static final class Client {
        final Object owner;
        final OnPenConnectListener listener;
        final Handler handler;

        Client(Object owner, OnPenConnectListener listener, Handler handler) {
            this.owner = owner;
            this.listener = listener;
            this.handler = handler;
        }
    }

    private interface Report {
        void to(OnPenConnectListener listener);
    }

    private static final List<Client> clients = new ArrayList<>();
    private static boolean inReach;
    private static boolean connected;
    private static String bleVersion;
    private static String mcuVersion;

    static {
        reset();
    }

    private StandInPen() {
    }

    /** A new pen in reach, not connected, running FIRST_VERSION; no adapter bound. */
    public static synchronized void reset() {
        clients.clear();
        inReach = true;
        connected = false;
        bleVersion = FIRST_VERSION;
        mcuVersion = FIRST_VERSION;
    }

    /** Out of reach (or switched off), the pen is not seen and a connection drops. */
    public static synchronized void setInReach(boolean reach) {
        inReach = reach;
        if (!reach) {
            disconnect();
        }
    }

    public static synchronized void setVersions(String ble, String mcu) {
        bleVersion = ble;
        mcuVersion = mcu;
    }

    public static synchronized String getBleVersion() {
        return bleVersion;
    }

    public static synchronized String getMcuVersion() {
        return mcuVersion;
    }

    public static String getAddress() {
        return ADDRESS;
    }

    public static synchronized boolean isConnected() {
        return connected;
    }

    /** Seen by a scan: in reach, with the phone's Bluetooth on. */
    public static synchronized boolean isVisible() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return inReach && adapter != null && adapter.isEnabled();
    }

    /** The connected pen writes a dot (x, y, force, touchType): every bound listener receives it. */
    public static synchronized void feedDot(final int x, final int y, final int force, final int touchType) {
        if (!connected) {
            throw new IllegalStateException("the pen is not connected");
        }
        final long time = System.currentTimeMillis();
        report(new Report() {
            @Override
            public void to(OnPenConnectListener listener) {
                listener.onReceiveDot(time, x, y, force, touchType);
            }
        });
    }

    // ---- the pen service, for the SDK's adapter ----

    public static synchronized void bind(Object owner, OnPenConnectListener listener, Handler handler) {
        clients.add(new Client(owner, listener, handler));
    }

    public static synchronized void unbind(Object owner) {
        for (int i = clients.size() - 1; i >= 0; i--) {
            if (clients.get(i).owner == owner) {
                clients.remove(i);
            }
        }
    }

    public static synchronized RobotDevice connectedDevice() {
        return connected ? new RobotDevice(ADDRESS, DeviceType.BLE_PEN.getValue(), bleVersion, mcuVersion) : null;
    }

    /** Connects to the pen at address if it is seen; bound listeners hear the outcome. */
    public static void connect(final String address) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (StandInPen.class) {
                    if (ADDRESS.equals(address) && isVisible()) {
                        connected = true;
                        report(new Report() {
                            @Override
                            public void to(OnPenConnectListener listener) {
                                listener.onConnected(0);
                            }
                        });
                    } else {
                        report(new Report() {
                            @Override
                            public void to(OnPenConnectListener listener) {
                                listener.onConnectFailed(CONNECT_FAILED_NOT_FOUND);
                            }
                        });
                    }
                }
            }
        }, CONNECT_MS);
    }

    public static synchronized void disconnect() {
        if (connected) {
            connected = false;
            report(new Report() {
                @Override
                public void to(OnPenConnectListener listener) {
                    listener.onDisconnected();
                }
            });
        }
    }

    /** The part ("ble" or "mcu") an image is for, checked against its header and version. */
    public static String imagePart(byte[] image, String version) throws RemoteException {
        if (image == null) {
            throw new RemoteException("no firmware image");
        }
        String head = new String(image, 0, Math.min(image.length, 64), StandardCharsets.US_ASCII);
        int end = head.indexOf('\n');
        String[] header = end < 0 ? new String[0] : head.substring(0, end).split(" ");
        if (header.length != 2 || !(header[0].equals("ble") || header[0].equals("mcu"))
                || !header[1].equals(version)) {
            throw new RemoteException("not a firmware image of version " + version);
        }
        return header[0];
    }

    /** A written image: the pen runs its version after the restart that follows. */
    public static synchronized void flash(String part, String version) {
        if (part.equals("ble")) {
            bleVersion = version;
        } else {
            mcuVersion = version;
        }
    }

    private static void report(final Report report) {
        for (final Client client : new ArrayList<>(clients)) {
            client.handler.post(new Runnable() {
                @Override
                public void run() {
                    report.to(client.listener);
                }
            });
        }
    }
}
