/*
 * Connects the phone to one Wi-Fi Direct peer chosen by MAC address and device name, and reports
 * progress to registered ConnectionStatusListener objects. connect checks that Wi-Fi is on,
 * registers this object as a receiver for four P2P broadcasts, stores the target and starts peer
 * discovery. Each peers-changed broadcast fetches the peer list and sends a push-button connect
 * request to the first peer that matches. Connection-changed broadcasts drive the connected flag
 * through setConnected, which fetches the group owner address when the link comes up and reports a
 * disconnect when it goes down. The connecting, connectedDevice and connected fields carry this
 * state between the asynchronous callbacks.
 */
package com.samsung.android.sdk.gear360.core.connection.wifidirect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;

import com.samsung.android.sdk.gear360.core.connection.info.InformationWifiDirect;
import com.samsung.android.sdk.gear360.util.Debug;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WifiDirectManager extends BroadcastReceiver {
    static final String TAG = WifiDirectManager.class.getSimpleName();
    private final Context context;
    /**
     * Set once a matching peer has been picked; while true, later peer-list updates issue no
     * further connect request.
     */
    boolean connecting = false;
    /**
     * Fixed text passed as the second argument of onConnected; nothing here updates it from the
     * platform's connection info.
     */
    String groupOwnerAddress = "192.168.49.10";
    /**
     * Target stored by connect; onPeersAvailable compares each peer's address and name against its
     * mac and ssid.
     */
    InformationWifiDirect wifiDirectInfo;
    WifiP2pManager p2pManager;
    WifiP2pManager.Channel channel;
    /**
     * Set when the platform accepts the connect request and cleared when it rejects it; while
     * non-null, peer lists are ignored.
     */
    WifiP2pDevice connectedDevice;
    /**
     * Last group state seen; changed through setConnected, except that a successful discoverPeers
     * writes false directly.
     */
    private boolean connected;
    private List<ConnectionStatusListener> listeners;

    public WifiDirectManager(Context context) {
        this.context = context;
        listeners = new ArrayList<>();
    }

    /**
     * contains uses equals, so adding an equal listener twice keeps only one entry and it is
     * notified once per event.
     */
    public final void addListener(ConnectionStatusListener connectionStatusListener) {
        if (!listeners.contains(connectionStatusListener)) {
            listeners.add(connectionStatusListener);
        }
    }

    public final void removeListener(ConnectionStatusListener connectionStatusListener) {
        if (listeners.contains(connectionStatusListener)) {
            listeners.remove(connectionStatusListener);
        }
    }

    /**
     * FAILED and BUSY need at least one argument and CONNECTED needs two. A copy of the list is
     * iterated, so listeners may add or remove listeners from inside a callback.
     */
    private void notifyListeners(Event event, String... args) {
        for (ConnectionStatusListener listener : new ArrayList<>(listeners)) {
            if (event.equals(Event.FAILED) || event.equals(Event.BUSY)) {
                listener.onFailed(args[0]);
            } else if (event.equals(Event.CONNECTED)) {
                listener.onConnected(args[0], args[1]);
            } else if (event.equals(Event.DISCONNECTED)) {
                listener.onDisconnected();
            } else if (event.equals(Event.READY)) {
                listener.onDiscoveryPeersFinished();
            }
        }
    }

    /**
     * Returns at once; every outcome reaches listeners later as READY, FAILED, BUSY, CONNECTED or
     * DISCONNECTED.
     */
    public final void connect(InformationWifiDirect wifiDirectInfo) {
        Debug.debug(TAG, "connect request with channel.");

        p2pManager = (WifiP2pManager) context.getApplicationContext().getSystemService(Context.WIFI_P2P_SERVICE);
        WifiManager mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // Channel callbacks are delivered on the main looper passed here.
        channel = p2pManager.initialize(context, Looper.getMainLooper(), null);

        // Returning here skips registering the receiver, so no broadcasts arrive and discovery
        // never starts.
        if (!mWifiManager.isWifiEnabled()) {
            Debug.error(TAG, "wifi is turned off");
            notifyListeners(Event.FAILED, new String[]{"Wifi is off"});
            return;
        }

        IntentFilter mWifiP2pFilter = new IntentFilter();

        mWifiP2pFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        mWifiP2pFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        mWifiP2pFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        mWifiP2pFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);

        // Registered before discoverPeers so that peer changes caused by the discovery reach
        // onReceive.
        context.registerReceiver(this, mWifiP2pFilter);

        this.wifiDirectInfo = wifiDirectInfo;

        p2pManager.discoverPeers(channel, new WifiP2pManager.ActionListener() {

            @Override
            public final void onSuccess() {
                // Written directly, not through setConnected, so no DISCONNECTED event is sent
                // even if the flag was true.
                WifiDirectManager.this.connected = false;
                Debug.debug(TAG, "wifi-direct discoverPeers succeed");

                // READY means discovery was started, not that any peer was found.
                notifyListeners(Event.READY);
            }

            @Override
            public final void onFailure(int reason) {
                Debug.debug(TAG, "wifi-direct discoverPeers failed. reason : " + reason);
                // The platform reason code is only logged; listeners receive a fixed message.
                notifyListeners(Event.FAILED, new String[]{"discoverPeers failed"});
            }
        });
    }

    public final boolean isConnected() {
        return this.connected;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {

            // The state is only logged; a missing extra reads as disabled.
            int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_DISABLED);

            Debug.info(TAG, "P2P enabled status : " + state);

        } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
            // p2pManager stays null until connect has run.
            if (p2pManager != null) {
                p2pManager.requestPeers(channel, new WifiP2pManager.PeerListListener() {

                    @Override
                    public final void onPeersAvailable(final WifiP2pDeviceList peers) {
                        Collection<WifiP2pDevice> peerList;

                        // Once a device has been accepted, further peer updates are ignored.
                        if (connectedDevice != null) {
                            return;
                        }

                        peerList = new ArrayList<>(peers.getDeviceList());

                        for (WifiP2pDevice device : peerList) {

                            Debug.debug(TAG, "onPeersAvailable - " + device.deviceAddress
                                    + " [" + device.deviceName + "] ");

                            if (wifiDirectInfo != null
                                    && !connecting) {

                                // Both the address and the name must match, ignoring case; the
                                // stored ssid is compared with the peer's device name.
                                if (device.deviceAddress.equalsIgnoreCase(wifiDirectInfo.mac)
                                        && device.deviceName.equalsIgnoreCase(wifiDirectInfo.ssid)) {

                                    Debug.debug(TAG, device.deviceAddress + device.deviceName + " Connecting");

                                    // Set before the asynchronous connect call, so a peer update
                                    // arriving in the meantime cannot start a second request.
                                    connecting = true;
                                    WifiP2pConfig config = new WifiP2pConfig();
                                    config.deviceAddress = device.deviceAddress;

                                    // The platform takes a 0 to 15 preference for this side
                                    // becoming group owner.
                                    config.groupOwnerIntent = 7;
                                    // Uses push-button WPS setup, so no PIN is exchanged.
                                    config.wps.setup = WpsInfo.PBC;

                                    p2pManager.connect(channel, config, new WifiP2pManager.ActionListener() {

                                        @Override
                                        public final void onSuccess() {
                                            // Success only means the request was accepted; the
                                            // actual link is reported by the connection-changed
                                            // broadcast.
                                            Debug.debug(TAG, "Connection Success. WIFI_P2P_CONNECTION_CHANGED_ACTION will be called");
                                            connectedDevice = device;

                                        }

                                        @Override
                                        public final void onFailure(int reason) {
                                            Debug.error(TAG, "Connection Failed : Reason = " + reason);
                                            connectedDevice = null;

                                            // A busy framework is reported as BUSY, and any other
                                            // reason as FAILED with the code in the message; both
                                            // reach listeners through onFailed.
                                            if (reason == WifiP2pManager.BUSY) {
                                                notifyListeners(Event.BUSY, new String[]{"mWifiP2pManager.framework is busy "});
                                            } else {
                                                notifyListeners(Event.FAILED, new String[]{"mWifiP2pManager.connect failed : " + reason});
                                            }
                                        }
                                    });

                                    // Only the first matching peer is used; the rest of the list
                                    // is not examined.
                                    return;
                                }
                            }
                        }
                    }
                });
            }
        } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);

            if (networkInfo != null) {
                boolean connected = networkInfo.isConnected();

                // setConnected returns true only on a change, so connection info is fetched only
                // on a false-to-true transition; on true-to-false, setConnected itself sends
                // DISCONNECTED, and repeated broadcasts with the same state do nothing.
                if (setConnected(connected) && connected) {
                    p2pManager.requestConnectionInfo(channel, new WifiP2pManager.ConnectionInfoListener() {

                        @Override
                        public final void onConnectionInfoAvailable(WifiP2pInfo info) {
                            Debug.debug(TAG, "onConnectionInfoAvailable  info : " + info);
                            // The first CONNECTED argument is the group owner's host address
                            // reported by the platform; the second is the fixed groupOwnerAddress
                            // field.
                            String peerIpAddress = info.groupOwnerAddress.getHostAddress();
                            notifyListeners(Event.CONNECTED, new String[]{peerIpAddress, groupOwnerAddress});
                        }
                    });
                }
            }
        } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
            WifiP2pDevice wifiP2pDevice = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
            // Acts only while marked connected and this device reports any status other than
            // CONNECTED; setConnected(false) then sends DISCONNECTED once.
            if (this.connected && wifiP2pDevice.status != WifiP2pDevice.CONNECTED && setConnected(false)) {
                Debug.info(TAG, "disconnect wifi direct");
            }
        }
    }

    /**
     * Returns whether the flag changed. Only a change to false notifies listeners; a change to
     * true is left to the caller. For example, false to true returns true with no event, and true
     * to true returns false.
     */
    private boolean setConnected(boolean connected) {
        Debug.info(TAG, "setIsConnected  old = " + this.connected + ", new = " + connected);

        if (this.connected != connected) {
            this.connected = connected;

            if (!connected) {
                notifyListeners(Event.DISCONNECTED);
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * notifyListeners maps READY to onDiscoveryPeersFinished, CONNECTED to onConnected,
     * DISCONNECTED to onDisconnected, and both FAILED and BUSY to onFailed.
     */
    enum Event {
        READY, CONNECTED, DISCONNECTED, FAILED, BUSY, ;
    }
}
