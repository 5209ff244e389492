/*
 * Lists bonded Bluetooth devices and runs Bluetooth discovery, keeping only devices whose name
 * contains the SupportDevice.GEAR_360 or SupportDevice.GLOBE value. startDiscovery stores the
 * listener, registers a broadcast receiver and then starts adapter discovery. On DISCOVERY_STARTED
 * the receiver creates a fresh list. On ACTION_FOUND it adds new name and address pairs and
 * reports the whole list. On DISCOVERY_FINISHED it clears the list, reports the stop and
 * unregisters itself. stopDiscovery only cancels, and the finished broadcast then does the
 * cleanup.
 */
package com.samsung.android.sdk.gear360.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.samsung.android.sdk.gear360.util.Debug;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Discovery {
    private static final String TAG = "Discovery";

    public interface DiscoveryListener {
        void onDiscoveryStarted();

        void onDiscoveryStopped();

        void onAvailableDeviceChanged(List<DeviceInfo> availableDeviceInfoList);
    }

    private final Context mContext;
    private DiscoveryListener mDiscoveryListener;
    private BroadcastReceiver mBluetoothDeviceDiscoveryReceiver;
    /**
     * Null outside a session, so a device found before a DISCOVERY_STARTED broadcast is dropped by
     * addAvailableDeviceInfo.
     */
    private ArrayList<DeviceInfo> mAvailableDeviceInfoList;

    public Discovery(Context context) {
        mContext = context;
    }

    /**
     * Builds a new list on each call; it is empty when there is no adapter or no bonded device
     * passes the name filter.
     */
    public final List<DeviceInfo> getPairedDeviceInfoList() {
        Debug.debug(TAG, "getPairedDeviceInfoList()");

        ArrayList<DeviceInfo> pairedDeviceInfoList = new ArrayList<>();
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            Set<BluetoothDevice> bluetoothDevices = bluetoothAdapter.getBondedDevices();
            if (bluetoothDevices != null) {
                for (BluetoothDevice bluetoothDevice : bluetoothDevices) {
                    if (isSupportedDevice(bluetoothDevice.getName())) {
                        pairedDeviceInfoList.add(new DeviceInfo(bluetoothDevice.getName(), bluetoothDevice.getAddress()));
                    }
                }
            }
        }
        return pairedDeviceInfoList;
    }

    public final void startDiscovery(DiscoveryListener discoveryListener) {
        Debug.debug(TAG, "startDiscovery()");

        // Each call replaces the listener, so an earlier listener gets no further callbacks.
        mDiscoveryListener = discoveryListener;
        // Registering before starting the adapter ensures the DISCOVERY_STARTED broadcast is not
        // missed.
        registerBluetoothDeviceDiscoveryReceiver();

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // When the adapter is already discovering, startDiscovery is skipped and the receiver
        // joins the running session, ending on its finished broadcast.
        if (bluetoothAdapter == null || (bluetoothAdapter.isDiscovering() == false && bluetoothAdapter.startDiscovery() == false)) {
            // No session will finish, so the receiver would never remove itself.
            unregisterBluetoothDeviceDiscoveryReceiver();
        }
    }

    public final void stopDiscovery() {
        Debug.debug(TAG, "stopDiscovery()");

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
    }

    private void registerBluetoothDeviceDiscoveryReceiver() {
        // Dropping any earlier receiver first keeps a repeated startDiscovery from leaving two
        // receivers that would report every event twice.
        unregisterBluetoothDeviceDiscoveryReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        mBluetoothDeviceDiscoveryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Debug.debug(TAG, "mBluetoothDeviceDiscoveryReceiver.onReceive(). action = " + intent.getAction());

                switch (intent.getAction()) {
                    case BluetoothAdapter.ACTION_DISCOVERY_STARTED: {
                        // A fresh list per session keeps devices from an earlier session out of
                        // the reports.
                        mAvailableDeviceInfoList = new ArrayList<>();
                        if (mDiscoveryListener != null) {
                            mDiscoveryListener.onDiscoveryStarted();
                        }
                        break;
                    }
                    case BluetoothAdapter.ACTION_DISCOVERY_FINISHED: {
                        // Nulling the list makes any found event arriving after the finish be
                        // ignored.
                        mAvailableDeviceInfoList = null;
                        if (mDiscoveryListener != null) {
                            mDiscoveryListener.onDiscoveryStopped();
                        }

                        // The receiver removes itself once the session ends; the next
                        // startDiscovery registers a new one.
                        unregisterBluetoothDeviceDiscoveryReceiver();
                        break;
                    }
                    case BluetoothDevice.ACTION_FOUND: {
                        BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        if (bluetoothDevice == null) {
                            break;
                        }

                        Debug.debug(TAG, "foundDevice name = " + bluetoothDevice.getName() + ", address = " + bluetoothDevice.getAddress());
                        if (isSupportedDevice(bluetoothDevice.getName()) == false) {
                            break;
                        }

                        DeviceInfo availableDeviceInfo = new DeviceInfo(bluetoothDevice.getName(), bluetoothDevice.getAddress());
                        // The listener gets the live list rather than a copy, and is called only
                        // when a new entry was actually added.
                        if (addAvailableDeviceInfo(availableDeviceInfo) && mDiscoveryListener != null) {
                            mDiscoveryListener.onAvailableDeviceChanged(mAvailableDeviceInfoList);
                        }
                        break;
                    }
                }
            }
        };

        // With a null context the receiver is built but never registered, so no callbacks arrive.
        if (mContext != null) {
            mContext.registerReceiver(mBluetoothDeviceDiscoveryReceiver, intentFilter);
        }
    }

    private void unregisterBluetoothDeviceDiscoveryReceiver() {
        if (mContext != null && mBluetoothDeviceDiscoveryReceiver != null) {
            mContext.unregisterReceiver(mBluetoothDeviceDiscoveryReceiver);
            // Nulling the field makes a second unregister a no-op; Android's unregisterReceiver
            // throws IllegalArgumentException for a receiver that is not registered.
            mBluetoothDeviceDiscoveryReceiver = null;
        }
    }

    private boolean addAvailableDeviceInfo(DeviceInfo availableDeviceInfo) {
        if (mAvailableDeviceInfoList == null || availableDeviceInfo == null) {
            return false;
        }

        for (DeviceInfo deviceInfo : mAvailableDeviceInfoList) {
            // An entry counts as a duplicate only when name and address both match: "A" at one
            // address followed by "B" at the same address gives two entries. Stored names are
            // never null because isSupportedDevice rejects null names.
            if (deviceInfo != null && deviceInfo.getName().equals(availableDeviceInfo.getName()) && deviceInfo.getAddress().equals(availableDeviceInfo.getAddress())) {
                return false;
            }
        }

        mAvailableDeviceInfoList.add(availableDeviceInfo);
        return true;
    }

    private boolean isSupportedDevice(String bluetoothDeviceName) {
        // This is a substring test, so a name containing either value anywhere, with any prefix or
        // suffix, is accepted.
        if (bluetoothDeviceName != null && (bluetoothDeviceName.contains(SupportDevice.GEAR_360.getValue()) || bluetoothDeviceName.contains(SupportDevice.GLOBE.getValue()))) {
            return true;
        }
        return false;
    }
}
