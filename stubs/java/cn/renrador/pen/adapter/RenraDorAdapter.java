// Stand-in for the smart-pen SDK (a device that cannot be had here): the app's link to the pen
// service. init binds it (the service then reports to the listener on the given handler),
// release unbinds it; the connection itself lives in the service (cn.renrador.pen.StandInPen) and
// outlasts the adapter. Firmware images are written in 1 KB blocks, each reported as progress;
// then the pen restarts on the new versions, which drops the connection.
package cn.renrador.pen.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;

import cn.renrador.pen.IRemoteRobotService;
import cn.renrador.pen.StandInPen;
import cn.renrador.pen.model.RobotDevice;

public abstract class RenraDorAdapter<T> {
    private static final int BLOCK = 1024;
    private static final long BLOCK_MS = 100;

    private final OnPenConnectListener<T> listener;
    private Handler handler;
    private IRemoteRobotService service;

    public RenraDorAdapter(Context context, OnPenConnectListener<T> listener) {
        this.listener = listener;
    }

    /** Turns offline note data the pen sends into what onOfflineDataReceived gets. */
    protected abstract T convert(byte[] originalData);

    public boolean init(Handler handler) {
        if (service == null) {
            this.handler = handler;
            service = new Service();
            StandInPen.bind(this, listener, handler);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onPenServiceStarted();
                }
            });
        }
        return true;
    }

    /** The bound service, or null before init and after release. */
    public IRemoteRobotService getRobotServiceBinder() {
        return service;
    }

    public void connect(String address) throws RemoteException {
        if (service == null) {
            throw new RemoteException("the pen service is not bound");
        }
        StandInPen.connect(address);
    }

    public void disConnect() {
        StandInPen.disconnect();
    }

    public void release() {
        StandInPen.unbind(this);
        service = null;
    }

    public void onUpdateFirmwareProgress(int progress, int total, String part) {
    }

    public void onUpdateFirmwareFinished() {
    }

    private void write(final String[] versions, byte[][] images) throws RemoteException {
        if (!StandInPen.isConnected()) {
            throw new RemoteException("no pen connected");
        }
        final String[] parts = new String[images.length];
        int total = 0;
        for (int i = 0; i < images.length; i++) {
            parts[i] = StandInPen.imagePart(images[i], versions[i]);
            total += images[i].length;
        }
        long delay = 0;
        int written = 0;
        for (int i = 0; i < images.length; i++) {
            for (int offset = 0; offset < images[i].length; offset += BLOCK) {
                written += Math.min(BLOCK, images[i].length - offset);
                delay += BLOCK_MS;
                final int progress = written;
                final int all = total;
                final String part = parts[i];
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (service != null) {
                            onUpdateFirmwareProgress(progress, all, part);
                        }
                    }
                }, delay);
            }
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < parts.length; i++) {
                    StandInPen.flash(parts[i], versions[i]);
                }
                StandInPen.disconnect();
                if (service != null) {
                    onUpdateFirmwareFinished();
                }
            }
        }, delay + BLOCK_MS);
    }

    private class Service implements IRemoteRobotService {
        @Override
        public RobotDevice getConnectedDevice() {
            return StandInPen.connectedDevice();
        }

        @Override
        public void startUpdateFirmware(String version, byte[] image) throws RemoteException {
            write(new String[]{version}, new byte[][]{image});
        }

        @Override
        public void startUpgradeDevice(String bleVersion, byte[] bleImage, String mcuVersion, byte[] mcuImage)
                throws RemoteException {
            write(new String[]{bleVersion, mcuVersion}, new byte[][]{bleImage, mcuImage});
        }
    }
}
