/*
 * Runs a UPnP control point that searches the local network and attaches to the first media server
 * seen while unconnected. connect registers this object for device, notify, search and parser
 * callbacks, builds a user agent from the phone number or Wi-Fi MAC, and starts the control point
 * on a new thread. deviceAdded subscribes to the server's ContentDirectory events, creates a
 * UpnpConnection and sends X_SetSDKSupport On, and that request's outcome is what reaches the
 * UpnpConnectionListener. disconnect unregisters the callbacks, stops the control point on another
 * thread and releases the connection; device removal and XML parser errors also call it.
 */
package com.samsung.android.sdk.gear360.core.connection.upnp;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Map;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;
import org.cybergarage.upnp.device.DeviceChangeListener;
import org.cybergarage.upnp.device.NotifyListener;
import org.cybergarage.upnp.device.SearchResponseListener;
import org.cybergarage.upnp.ssdp.SSDP;
import org.cybergarage.upnp.ssdp.SSDPPacket;
import org.cybergarage.util.Debug;
import org.cybergarage.xml.ParserException;
import org.cybergarage.xml.ParserExceptionListener;

public class UpnpManager extends ControlPoint implements DeviceChangeListener,
                                                        NotifyListener,
                                                        SearchResponseListener,
                                                        ParserExceptionListener {

    static final String TAG = "UpnpManager";
    /**
     * Evaluated once at class load; on engineering builds the UPnP library's own debug output is
     * switched on.
     */
    private static final boolean isEngBuild = Build.TYPE.equals("eng");

    /**
     * Single shared manager; the context of the first getInstance call is kept for good.
     */
    private static UpnpManager instance = null;

    private Context context;
    private UpnpConnection upnpConnection;
    private Device connectedDevice;
    private boolean started;

    /**
     * Replaced on every connect and read from library callbacks and from the connection's handler
     * thread.
     */
    UpnpConnectionListener connectionListener;

    private UpnpManager(Context context) {
        this.context = context;
        if (isEngBuild) {
            Debug.on();
        }
    }

    /**
     * Synchronized so concurrent first calls create only one instance; later calls ignore their
     * context argument.
     */
    public static synchronized UpnpManager getInstance(Context context) {
        if (instance != null) {
            return instance;
        }

        instance = new UpnpManager(context);

        return instance;
    }

    public final void connect(ConnectionInfo connectionInfo, UpnpConnectionListener connectionListener) {
        com.samsung.android.sdk.gear360.util.Debug.info(TAG, "start connect");
        this.connectionListener = connectionListener;
        // Listeners are registered before the control point starts, so callbacks raised during
        // startup find them in place.
        this.addDeviceChangeListener(this);
        this.addNotifyListener(this);
        this.addSearchResponseListener(this);
        this.addParserExceptionListener(this);

        String deviceId = null;
        if (context != null) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The phone number is read only when a SIM is present; a null or empty result falls
            // through to the Wi-Fi branch.
            if (telephonyManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
                deviceId = telephonyManager.getLine1Number();
            }

            // Fall back to the Wi-Fi MAC address when no phone number is available
            if (deviceId == null || deviceId.length() == 0) {
                WifiInfo wifiInfo = ((WifiManager) context.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
                if (wifiInfo != null) {
                    deviceId = wifiInfo.getMacAddress().toLowerCase();
                }
            }
        }

        // With neither source available the agent becomes SEC_RVF_ML_UNKNOWN.
        final String userAgent = "SEC_RVF_ML_" + ((deviceId == null || deviceId.length() == 0) ? "UNKNOWN" : deviceId);
        final String usn = "sdk";
        com.samsung.android.sdk.gear360.util.Debug.debug(TAG, "userAgent : " + userAgent + " accessMethod : " + usn);

        // Starting opens sockets and runs the search, so it happens on its own thread; failure is
        // reported with code -1.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The search target ssdp:all asks every device and service on the network to
                // respond.
                if (!UpnpManager.this.start("ssdp:all", userAgent, usn)) {
                    com.samsung.android.sdk.gear360.util.Debug.error(TAG, "start control point return false");

                    if (UpnpManager.this.connectionListener != null) {
                        UpnpManager.this.connectionListener
                                .onFail(-1, "Starting control point is failed");
                    }
                }
            }
        }).start();

        SSDP.setSSDPPort(1900);
        // started becomes true at once, before the control point has finished or succeeded in
        // starting, so disconnect proceeds from here on.
        this.started = true;
    }

    /**
     * Synchronized with the singleton so callbacks and callers cannot tear down concurrently;
     * without a prior connect it only logs.
     */
    public final synchronized void disconnect() {
        if (!started) {
            com.samsung.android.sdk.gear360.util.Debug.error(TAG, "Control point is not started");
            return;
        }

        com.samsung.android.sdk.gear360.util.Debug.info(TAG, "start disconnect");
        this.removeDeviceChangeListener(this);
        this.removeNotifyListener(this);
        this.removeSearchResponseListener(this);
        this.removeParserExceptionListener(this);

        // stop runs on its own thread, so disconnect returns without waiting for the control point
        // to shut down.
        new Thread(new Runnable() {

            @Override
            public void run() {
                stop();
            }
        }).start();

        if (this.upnpConnection != null) {
            // Unregistered before release so no further events are routed into the emptied
            // connection.
            this.removeEventListener(this.upnpConnection);
            this.upnpConnection.release();
            this.upnpConnection = null;
        }

        this.started = false;
    }

    /**
     * True as soon as deviceAdded creates the connection, before the SetSDKSupport request has
     * succeeded.
     */
    public final boolean isConnected() {
        return this.upnpConnection == null ? false : true;
    }

    @Override
    public void deviceNotifyReceived(SSDPPacket packet) {
        com.samsung.android.sdk.gear360.util.Debug.debug(TAG, "deviceNotifyReceived : " + packet.toString());
    }

    @Override
    public void deviceSearchResponseReceived(SSDPPacket packet) {
        com.samsung.android.sdk.gear360.util.Debug.debug(TAG, "deviceSearchResponseReceived : " + packet.toString());
    }

    @Override
    public void deviceAdded(Device dev) {
        com.samsung.android.sdk.gear360.util.Debug.debug(TAG, "deviceAdded : " + dev.getFriendlyName());
        if (this.upnpConnection != null) {
            return;
        }

        com.samsung.android.sdk.gear360.util.Debug.debug(TAG, "device type : " + dev.getDeviceType());
        // Substring match accepts any device type string containing MediaServer, such as
        // urn:schemas-upnp-org:device:MediaServer:1.
        if (dev.getDeviceType().contains("MediaServer")) {
            for (Service svc : (Iterable<Service>) dev.getServiceList()) {
                com.samsung.android.sdk.gear360.util.Debug.debug(TAG, "service type : " + svc.getServiceType());
                if (svc.getServiceType().contains("ContentDirectory")) {
                    com.samsung.android.sdk.gear360.util.Debug.info(TAG, "call subscribe");
                    // Every ContentDirectory service is subscribed, whereas the connection loads
                    // actions from the first one only.
                    this.subscribe(svc);
                }
            }

            this.upnpConnection = new UpnpConnection();
            this.connectedDevice = dev;
            // Actions are loaded here, before requestAction below looks them up.
            this.upnpConnection.startMessageThread(dev);
            // Registers the connection for event callbacks so subscribed notifications reach its
            // listeners.
            this.addEventListener(this.upnpConnection);

            Map<String, String> paramList = new HashMap<String, String>();
            paramList.put("ActionType", ActionType.SET_SDK_SUPPORT.getActionName());
            paramList.put("SDKSupportValue", "On");
            // Connection succeeds only when the device accepts SDK support; both callbacks run on
            // the connection's handler thread.
            this.upnpConnection.requestAction(paramList, new UpnpConnectionInterface.ResponseListener() {
                @Override
                public void onSuccess(Action actionRequest) {
                    if (connectionListener != null) {
                        connectionListener.onSuccess(upnpConnection);
                    }
                }

                @Override
                public void onFail(int errCode, String description) {
                    // Tears down before reporting, so the listener sees a disconnected manager
                    // when onFail runs.
                    disconnect();

                    if (connectionListener != null) {
                        connectionListener.onFail(errCode, description);
                    }
                }
            });
        }
    }

    @Override
    public void deviceRemoved(Device dev) {
        com.samsung.android.sdk.gear360.util.Debug.debug(TAG, "deviceRemoved : " + dev.getFriendlyName());
        // Matches by friendly name, so any removed device sharing the connected device's friendly
        // name ends the connection.
        if (this.isConnected() && this.connectedDevice != null
                && this.connectedDevice.getFriendlyName().equals(dev.getFriendlyName())) {
            this.disconnect();
        }
    }

    @Override
    public void occuredParserException(ParserException ex) {
        com.samsung.android.sdk.gear360.util.Debug.debug(TAG, "occuredParserException : " + ex.toString());
        // Any XML parse failure ends the session and is reported with code -1.
        this.disconnect();

        if (this.connectionListener != null) {
            this.connectionListener.onFail(-1, "Connection is rejected");
        }
    }
}
