/*
 * Brings a device up in stages: Bluetooth bonding, an RFCOMM link, a handshake through
 * RFCOMMConnector that yields Wi-Fi Direct details, a Wi-Fi Direct connection, and finally a UPnP
 * session that carries commands. Each stage is started from the previous stage's success callback,
 * so connect must come first and send works only once UPnP is up. The status field goes from IDLE
 * through PAIRED and CONNECTING to CONNECTED. On failure or link close it falls back to PAIRED or
 * IDLE, judged from the current bond state. UPnP notifications are turned into commands and
 * dispatched through the event mediator, and sendMessage notifies time-update listeners before
 * each send.
 */
package com.samsung.android.sdk.gear360.core.connection.globe;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.samsung.android.sdk.gear360.core.command.Command;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.GlobeCommandFactory;
import com.samsung.android.sdk.gear360.core.command.notify.NotifyCommand;
import com.samsung.android.sdk.gear360.core.connection.Connection;
import com.samsung.android.sdk.gear360.core.connection.ConnectionManager;
import com.samsung.android.sdk.gear360.core.connection.event.DeviceEventListener;
import com.samsung.android.sdk.gear360.core.connection.event.DeviceEventMediator;
import com.samsung.android.sdk.gear360.core.connection.globe.connect.RFCOMMConnector;
import com.samsung.android.sdk.gear360.core.connection.info.InformationWifiDirect;
import com.samsung.android.sdk.gear360.core.connection.rfcomm.RFCOMMConnection;
import com.samsung.android.sdk.gear360.core.connection.rfcomm.RFCOMMConnectionInterface;
import com.samsung.android.sdk.gear360.core.connection.rfcomm.RFCOMMConnectionResult;
import com.samsung.android.sdk.gear360.core.connection.upnp.UpnpConnectionInterface;
import com.samsung.android.sdk.gear360.core.connection.upnp.UpnpConnectionListener;
import com.samsung.android.sdk.gear360.core.connection.upnp.UpnpManager;
import com.samsung.android.sdk.gear360.core.connection.wifidirect.ConnectionStatusListener;
import com.samsung.android.sdk.gear360.core.connection.wifidirect.WifiDirectManager;
import com.samsung.android.sdk.gear360.util.Debug;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.cybergarage.upnp.Action;

public final class GlobeConnectionManager implements ConnectionManager {
    static final String TAG;
    /**
     * Set once the RFCOMM handshake succeeds and cleared to null when that link closes; it is
     * handed to the connect listener on success.
     */
    Connection connection;
    final Context context;
    /**
     * Replaced on every connect call, so all later stage failures and the final success are
     * reported to the listener given last.
     */
    ConnectListener connectListener;
    /**
     * Kept so the same instance can be removed from wifiDirectManager when Wi-Fi Direct
     * disconnects.
     */
    ConnectionStatusListener connectionStatusListener;
    /**
     * Set only by disconnect while CONNECTED, and cleared right after its onDisconnected call, so
     * each stored listener is notified at most once.
     */
    DisconnectListener disconnectListener;
    ConnectionStatus status;
    DeviceEventMediator eventMediator;
    final String address;
    RFCOMMConnector rfcommConnector;
    /**
     * Read from the handshaken RFCOMM link and passed to WifiDirectManager.connect.
     */
    InformationWifiDirect wifiDirectInfo;
    WifiDirectManager wifiDirectManager;
    UpnpConnectionInterface upnpConnection;
    /**
     * One RFCOMM transport, created in the constructor and reused across connect attempts; closing
     * it starts every teardown path, including disconnect().
     */
    RFCOMMConnection rfcommConnection;
    /**
     * Synchronized list, and registerTimeUpdateListener keeps duplicates out of it.
     */
    private List<TimeUpdateListener> timeUpdateListeners;

    static {
        TAG = GlobeConnectionManager.class.getSimpleName();
    }

    // Returns the Bluetooth bond state of the device, or BOND_NONE when unavailable
    static int getBondState(String address) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            BluetoothDevice targetDevice = bluetoothAdapter.getRemoteDevice(address);
            if (targetDevice != null) {
                return targetDevice.getBondState();
            }
        }
        return BluetoothDevice.BOND_NONE;
    }

    /**
     * Picks the starting stage from status. IDLE begins bonding and continues from the bond
     * receiver, PAIRED goes straight to establishBluetoothConnection, and any other status reports
     * "Already connected". The listener is stored before this check, even when the call is
     * rejected.
     */
    public final void connect(ConnectListener listener) {
        BluetoothDevice targetDevice;
        Debug.debug(TAG, "connect()" + this.status);
        this.connectListener = listener;
        if (this.status == ConnectionStatus.IDLE) {
            Debug.debug(TAG, "startPairingDevice()");
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // When no adapter or remote device is available, the IDLE path returns without calling
            // the listener.
            if (!(bluetoothAdapter == null || (targetDevice = bluetoothAdapter.getRemoteDevice(this.address)) == null)) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                // Receives bond changes for every device. It acts only on this address reaching
                // BOND_BONDED or returning to BOND_NONE, so intermediate states keep it registered.
                BroadcastReceiver bluetoothDevicePairingReceiver = new BroadcastReceiver() {
                    public final void onReceive(Context context, Intent intent) {
                        Debug.debug(GlobeConnectionManager.TAG, "bluetoothDevicePairingReceiver.onReceive(). action = " + intent.getAction());
                        BluetoothDevice bondingDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        if (bondingDevice != null) {
                            Debug.debug(GlobeConnectionManager.TAG, "bondingDevice name = " + bondingDevice.getName() + ", address = " + bondingDevice.getAddress() + ", bondState = " + bondingDevice.getBondState());
                            if (bondingDevice.getAddress().equals(GlobeConnectionManager.this.address) && bondingDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                                GlobeConnectionManager.this.status = ConnectionStatus.PAIRED;
                                if (GlobeConnectionManager.this.context != null) {
                                    // Unregistered before continuing, so later bond broadcasts for
                                    // this address cannot start a second connection attempt.
                                    GlobeConnectionManager.this.context.unregisterReceiver(this);
                                }
                                establishBluetoothConnection();
                            } else if (bondingDevice.getAddress().equals(GlobeConnectionManager.this.address) && bondingDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                                if (GlobeConnectionManager.this.context != null) {
                                    GlobeConnectionManager.this.context.unregisterReceiver(this);
                                }
                                if (GlobeConnectionManager.this.connectListener != null) {
                                    GlobeConnectionManager.this.connectListener.onFailed(-1, "Pairing failed");
                                }
                            }
                        }
                    }
                };
                if (this.context != null) {
                    // The receiver is registered before createBond so that the BOND_BONDED
                    // broadcast is not missed; with a null context neither step happens and no
                    // callback follows.
                    this.context.registerReceiver(bluetoothDevicePairingReceiver, intentFilter);
                    targetDevice.createBond();
                    return;
                }
                return;
            }
            return;
        }
        if (this.status == ConnectionStatus.PAIRED) {
            // Already bonded, so bonding is skipped and the RFCOMM stage starts directly.
            establishBluetoothConnection();
        } else if (listener != null) {
            listener.onFailed(-1, "Already connected");
        }
    }

    /**
     * Sets CONNECTING and runs the RFCOMM connect on a new thread. From there each callback starts
     * the next stage: the rfcommConnector handshake, wrapping in GlobeConnection, Wi-Fi Direct
     * connect, then UPnP connect. Later callbacks run on whatever threads those components use.
     */
    final void establishBluetoothConnection() {
        Debug.debug(TAG, "call establishBluetoothConnection()");
        this.status = ConnectionStatus.CONNECTING;
        new Thread(new Runnable() {
            public final void run() {
                GlobeConnectionManager.this.rfcommConnection.connect(GlobeConnectionManager.this.address, new RFCOMMConnectionResult.ConnectListener() {
                    public final void onSuccess(RFCOMMConnectionInterface connection) {
                        // The raw link must pass rfcommConnector's exchange before it is used; the
                        // later stages work with the link that this success callback supplies.
                        GlobeConnectionManager.this.rfcommConnector.connect(connection, new RFCOMMConnectionResult.ConnectListener() {
                            public final void onSuccess(RFCOMMConnectionInterface connection) {
                                // Must be read before the Wi-Fi Direct connect below, which takes
                                // this value.
                                GlobeConnectionManager.this.wifiDirectInfo = connection.getWiFiInformation();
                                GlobeConnectionManager.this.connection = new GlobeConnection(connection);
                                ((GlobeConnection) GlobeConnectionManager.this.connection).addDataListener(new GlobeConnection.DataListener() {
                                    public final void onDataReceived(byte[] data) {
                                        if (data == null || data.length == 0) {
                                            return;
                                        }
                                        // Payloads that start with the <GSIM> marker are only
                                        // logged; no payload is parsed here.
                                        if (new String(data, StandardCharsets.UTF_8).startsWith("<GSIM>")) {
                                            Debug.debug(GlobeConnectionManager.TAG, "GSIM information doesn't need to parsing");
                                        }
                                    }

                                    public final void onClosed() {
                                        // Example: a device that is still bonded after the link
                                        // drops goes back to PAIRED, so the next connect skips
                                        // bonding; a device that is no longer bonded goes back to
                                        // IDLE.
                                        if (GlobeConnectionManager.getBondState(GlobeConnectionManager.this.address) == BluetoothDevice.BOND_BONDED) {
                                            GlobeConnectionManager.this.status = ConnectionStatus.PAIRED;
                                        } else {
                                            GlobeConnectionManager.this.status = ConnectionStatus.IDLE;
                                        }
                                        GlobeConnectionManager.this.connection = null;
                                        // With Wi-Fi Direct never created or already down, the
                                        // pending disconnect listener is called here. Otherwise
                                        // only UPnP is disconnected, and that listener is left for
                                        // the Wi-Fi Direct onDisconnected callback.
                                        if (GlobeConnectionManager.this.wifiDirectManager == null || !GlobeConnectionManager.this.wifiDirectManager.isConnected()) {
                                            if (GlobeConnectionManager.this.disconnectListener != null) {
                                                GlobeConnectionManager.this.disconnectListener.onDisconnected();
                                                GlobeConnectionManager.this.disconnectListener = null;
                                                return;
                                            }
                                            return;
                                        }
                                        UpnpManager.getInstance(GlobeConnectionManager.this.context).disconnect();
                                    }
                                });
                                // A new WifiDirectManager is made on every successful handshake.
                                // The listener is added before connect so that the first status
                                // event reaches it.
                                GlobeConnectionManager.this.wifiDirectManager = new WifiDirectManager(GlobeConnectionManager.this.context);
                                GlobeConnectionManager.this.connectionStatusListener = new ConnectionStatusListener() {
                                    // Wi-Fi Direct being up starts the UPnP session; phoneMac is
                                    // not used.
                                    public final void onConnected(String phoneIp, String phoneMac) {
                                        Debug.debug(GlobeConnectionManager.TAG, "wifi direct connect onSucceed phoneIp " + phoneIp);
                                        // Captured both for the notification listener and for
                                        // building the date command after UPnP succeeds.
                                        final GlobeCommandFactory factory = GlobeCommandFactory.getInstance();
                                        UpnpManager.getInstance(GlobeConnectionManager.this.context).connect(null, new UpnpConnectionListener() {
                                            public final void onSuccess(UpnpConnectionInterface connection) {
                                                Debug.debug(GlobeConnectionManager.TAG, "Upnp connect onSucceed");
                                                GlobeConnectionManager.this.upnpConnection = connection;
                                                GlobeConnectionManager.this.upnpConnection.addListener(new UpnpConnectionInterface.NotificationEventListener() {
                                                    public final void onReceived(String variable, String value) {
                                                        CommandId commandId;
                                                        // Notifications missing a variable or a value are
                                                        // dropped before any command is built.
                                                        if (variable == null || value == null) {
                                                            return;
                                                        }
                                                        if (factory != null) {
                                                            // Each notification becomes a factory command cast
                                                            // to NotifyCommand. Its payload is dispatched as a
                                                            // one-element argument array under its command id
                                                            // value, and notifications whose id is null are not
                                                            // dispatched.
                                                            NotifyCommand notifyCommand = (NotifyCommand) factory.createCommand(variable, value);
                                                            commandId = notifyCommand.getCommandId();
                                                            if (GlobeConnectionManager.this.eventMediator != null && commandId != null) {
                                                                GlobeConnectionManager.this.eventMediator.dispatchEvent(commandId.getValue(), new Object[]{notifyCommand.getPayload()});
                                                            }
                                                        }
                                                    }
                                                });
                                                // CONNECTED is set before onConnected so that
                                                // isConnected is already true inside that callback.
                                                // The date command then goes out through
                                                // sendMessage, so time-update listeners are notified
                                                // as well.
                                                GlobeConnectionManager.this.status = ConnectionStatus.CONNECTED;
                                                if (GlobeConnectionManager.this.connectListener != null) {
                                                    GlobeConnectionManager.this.connectListener.onConnected(GlobeConnectionManager.this.connection);
                                                }
                                                Command dateCmd = factory.createCommand(CommandId.SET_DATE_INFORMATION_PHONE_CAMERA, null);
                                                GlobeConnectionManager.this.sendMessage(dateCmd);
                                            }

                                            // A UPnP failure closes the RFCOMM link and passes the
                                            // code and message unchanged to the connect listener.
                                            public final void onFail(int errCode, String errMsg) {
                                                Debug.debug(GlobeConnectionManager.TAG, "Upnp connect onFailed with code : " + errCode + " (" + errMsg + ")");
                                                if (GlobeConnectionManager.this.rfcommConnection != null) {
                                                    GlobeConnectionManager.this.rfcommConnection.disconnect(null);
                                                }
                                                if (GlobeConnectionManager.this.connectListener != null) {
                                                    GlobeConnectionManager.this.connectListener.onFailed(errCode, errMsg);
                                                }
                                            }
                                        });
                                    }

                                    public final void onDiscoveryPeersFinished() {
                                        Debug.debug(GlobeConnectionManager.TAG, "wifi direct peer discovery finished");
                                    }

                                    // Losing Wi-Fi Direct closes RFCOMM and detaches this listener
                                    // from the manager. The pending disconnect listener, if any,
                                    // is called once and cleared.
                                    public final void onDisconnected() {
                                        Debug.debug(GlobeConnectionManager.TAG, "wifi direct disconnected");
                                        if (GlobeConnectionManager.this.rfcommConnection != null) {
                                            GlobeConnectionManager.this.rfcommConnection.disconnect(null);
                                        }
                                        if (GlobeConnectionManager.this.wifiDirectManager != null) {
                                            GlobeConnectionManager.this.wifiDirectManager.removeListener(GlobeConnectionManager.this.connectionStatusListener);
                                        }
                                        if (GlobeConnectionManager.this.disconnectListener != null) {
                                            GlobeConnectionManager.this.disconnectListener.onDisconnected();
                                            GlobeConnectionManager.this.disconnectListener = null;
                                        }
                                    }

                                    // The failure goes to the connect listener with code -1 before
                                    // the RFCOMM link is closed.
                                    public final void onFailed(String errMsg) {
                                        Debug.debug(GlobeConnectionManager.TAG, "wifi direct connection failed : " + errMsg);
                                        if (GlobeConnectionManager.this.connectListener != null) {
                                            GlobeConnectionManager.this.connectListener.onFailed(-1, errMsg);
                                        }
                                        if (GlobeConnectionManager.this.rfcommConnection != null) {
                                            GlobeConnectionManager.this.rfcommConnection.disconnect(null);
                                        }
                                    }
                                };
                                GlobeConnectionManager.this.wifiDirectManager.addListener(GlobeConnectionManager.this.connectionStatusListener);
                                GlobeConnectionManager.this.wifiDirectManager.connect(GlobeConnectionManager.this.wifiDirectInfo);
                            }

                            public final void onFail(int errCode, String errMsg) {
                                // Detached first, so the close below is not reported again as
                                // "Socket closed".
                                connection.setListener(null);
                                GlobeConnectionManager.this.rfcommConnection.disconnect(null);
                                // Status falls back by the live bond state, so a still-bonded
                                // device can retry without bonding again.
                                GlobeConnectionManager.this.status = GlobeConnectionManager.this.isPaired() ? ConnectionStatus.PAIRED : ConnectionStatus.IDLE;
                                if (GlobeConnectionManager.this.connectListener != null) {
                                    GlobeConnectionManager.this.connectListener.onFailed(errCode, errMsg);
                                }
                            }
                        });
                    }

                    public final void onFail(int errCode, String errMsg) {
                        // The RFCOMM connect itself failed, so status is reset from the current
                        // bond state and the error is forwarded unchanged.
                        GlobeConnectionManager.this.status = GlobeConnectionManager.this.isPaired() ? ConnectionStatus.PAIRED : ConnectionStatus.IDLE;
                        if (GlobeConnectionManager.this.connectListener != null) {
                            GlobeConnectionManager.this.connectListener.onFailed(errCode, errMsg);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Only CONNECTED may disconnect, so a call during CONNECTING is refused with "Not connected".
     * The stored listener is called later from the close handling, not here.
     */
    public final void disconnect(DisconnectListener listener) {
        if (this.status == ConnectionStatus.CONNECTED) {
            this.disconnectListener = listener;
            this.rfcommConnection.disconnect(null);
        } else if (listener != null) {
            listener.onFailed(-1, "Not connected");
        }
    }

    public final void sendMessage(Command command) {
        // Time-update listeners are notified before each send, iterating a copy so a listener can
        // unregister during its callback; calling send directly skips this step.
        for (TimeUpdateListener listener : new ArrayList<TimeUpdateListener>(this.timeUpdateListeners)) {
            if (listener != null) {
                listener.onUpdated();
            }
        }
        send(command);
    }

    public final void registerEventListener(DeviceEventListener listener) {
        if (this.eventMediator != null) {
            this.eventMediator.addListener(listener);
        }
    }

    public final void unregisterEventListener(DeviceEventListener listener) {
        if (this.eventMediator != null) {
            this.eventMediator.removeListener(listener);
        }
    }

    public final boolean isConnected() {
        return this.status == ConnectionStatus.CONNECTED;
    }

    public final boolean isPaired() {
        // Reads the live bond state rather than status, so it can disagree with status when the
        // bond changes outside this class.
        return this.address != null && getBondState(this.address) == BluetoothDevice.BOND_BONDED;
    }

    public final void registerTimeUpdateListener(TimeUpdateListener listener) {
        if (!this.timeUpdateListeners.contains(listener)) {
            this.timeUpdateListeners.add(listener);
        }
    }

    public final void unregisterTimeUpdateListener(TimeUpdateListener listener) {
        // Removal is a no-op for a listener that was never registered.
        if (this.timeUpdateListeners.contains(listener)) {
            this.timeUpdateListeners.remove(listener);
        }
    }

    public final void send(final Command command) {
        // Gated on UpnpManager's shared connection state, not on status. When UPnP is down, the
        // command gets error 503 at once and nothing is sent. Otherwise the result arrives later
        // through raiseResponse or raiseError.
        if (UpnpManager.getInstance(this.context).isConnected()) {
            this.upnpConnection.requestAction((Map) command.getSendData(), new UpnpConnectionInterface.ResponseListener() {
                public final void onSuccess(Action action) {
                    command.raiseResponse(action);
                }

                public final void onFail(int errCode, String errMsg) {
                    command.raiseError(errCode, errMsg);
                }
            });
        } else {
            command.raiseError(503, "Device is not connected");
        }
    }

    /**
     * Starts as PAIRED when the address is already bonded, so the first connect skips bonding. The
     * RFCOMM transport and handshake objects are made once here and reused by every connect.
     */
    public GlobeConnectionManager(Context context, String address, String model, String productId) {
        this.status = ConnectionStatus.IDLE;
        this.context = context;
        this.address = address;
        this.rfcommConnection = new RFCOMMConnection();
        this.rfcommConnector = new RFCOMMConnector(context, model, productId);
        if (this.address != null && getBondState(this.address) == BluetoothDevice.BOND_BONDED) {
            this.status = ConnectionStatus.PAIRED;
        }
        this.eventMediator = new DeviceEventMediator();
        this.timeUpdateListeners = Collections.synchronizedList(new ArrayList());
    }
}
