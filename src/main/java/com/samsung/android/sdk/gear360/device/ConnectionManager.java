/*
 * Keeps a synchronized list of device addresses whose connect attempt is still in flight, so a
 * second connectDevice for the same address fails with REQUEST_DUPLICATE until the first attempt
 * ends. connectDevice builds a GlobeDevice from the DeviceInfo and passes its connect result on to
 * the caller's listener. The address is dropped again on success, on failure, or when the
 * GlobeDevice constructor throws IllegalArgumentException. disconnectDevice checks that the device
 * is connected and passes on the GlobeDevice disconnect result.
 */
package com.samsung.android.sdk.gear360.device;

import android.content.Context;

import com.samsung.android.sdk.gear360.ResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ConnectionManager {

    private static final String TAG = "ConnectionManager";
    private final String mAppID = "com.samsung.android.sdk.gear360";
    private final String mAppVersion = "";
    private final Context mContext;
    /**
     * Entries are added only after a contains check under this list's own lock, so each address
     * appears at most once.
     */
    private List<String> mConnectingDevices;

    public ConnectionManager(Context applicationContext) {
        mContext = applicationContext;
        mConnectingDevices = Collections.synchronizedList(new ArrayList<String>());
    }

    public interface ConnectDeviceListener {
        void onConnected(Device connectedDevice);

        void onFailed(ResponseListener.ErrorCode errorCode, String errorMessage);
    }

    /**
     * A null deviceInfo returns without any listener callback.
     */
    public final void connectDevice(final ConnectDeviceListener listener, final DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return;
        }

        final boolean duplicate;
        // The check and the add must share one lock: the synchronized list makes each call atomic
        // but not the pair, so two threads could both see the address missing and both start
        // connecting.
        synchronized (mConnectingDevices) {
            duplicate = mConnectingDevices.contains(deviceInfo.getAddress());
            if (!duplicate) {
                mConnectingDevices.add(deviceInfo.getAddress());
            }
        }
        if (duplicate) {
            if (listener != null) {
                listener.onFailed(ResponseListener.ErrorCode.REQUEST_DUPLICATE, "Already connecting...");
            }
            return;
        }

        try {
            final GlobeDevice globeDevice = new GlobeDevice(mContext, deviceInfo.getName(), deviceInfo.getAddress(), mAppID, mAppVersion);
            // An IllegalArgumentException from the GlobeDevice constructor removes the
            // entry in the catch below, so it leaves no stale entry.
            globeDevice.connect(new ResponseListener() {
                @Override
                public void onSucceed(Object arg) {
                    // The listener runs before the address is removed, so a connectDevice for the
                    // same address made inside onConnected is still rejected as REQUEST_DUPLICATE.
                    if (listener != null) {
                        listener.onConnected(globeDevice);
                    }
                    mConnectingDevices.remove(deviceInfo.getAddress());
                }

                @Override
                public void onFailed(ErrorCode errorCode, String s) {
                    if (listener != null) {
                        listener.onFailed(errorCode, s);
                    }
                    mConnectingDevices.remove(deviceInfo.getAddress());
                }
            });
        } catch (IllegalArgumentException argumentException) {
            // The address is removed before the listener is told, so the caller may retry at once
            // from onFailed.
            mConnectingDevices.remove(deviceInfo.getAddress());

            if (listener != null) {
                listener.onFailed(ResponseListener.ErrorCode.UNKNOWN, argumentException.toString());
            }
        }
    }

    public interface DisconnectDeviceListener {
        void onDisconnected();

        void onFailed(ResponseListener.ErrorCode errorCode, String errorMessage);
    }

    /**
     * A null device returns silently. Only a GlobeDevice is disconnected, and any other connected
     * Device gets no callback.
     */
    public final void disconnectDevice(final DisconnectDeviceListener listener, final Device device) {
        if (device == null) {
            return;
        }

        if (device.isConnected() == false) {
            if (listener != null) {
                listener.onFailed(ResponseListener.ErrorCode.REQUEST_INVALID, "Not connected...");
            }
            return;
        }

        if (device instanceof GlobeDevice) {
            GlobeDevice globeDevice = (GlobeDevice) device;
            globeDevice.disconnect(new ResponseListener() {
                @Override
                public void onSucceed(Object arg) {
                    if (listener != null) {
                        listener.onDisconnected();
                    }
                }

                @Override
                public void onFailed(ErrorCode errorCode, String s) {
                    if (listener != null) {
                        listener.onFailed(errorCode, s);
                    }
                }
            });
        }
    }
}
