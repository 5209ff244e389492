/*
 * Runs a two-step JSON handshake over an RFCOMM connection that is already open. connect installs
 * a receive listener and then sends a connect request as message type 65. The reply's device
 * details are injected into the connection, and an activate-upnp request follows as type 66,
 * carrying the session id, the phone's wlan0 MAC and a negotiation band. The activate-upnp reply
 * supplies the peer's Wi-Fi Direct details, after which the handshake listener is removed and the
 * caller's ConnectListener receives the connection. mState holds one of the ConnectState values
 * and decides how each incoming message is read.
 */
package com.samsung.android.sdk.gear360.core.connection.globe.connect;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.samsung.android.sdk.gear360.core.connection.info.InformationDevice;
import com.samsung.android.sdk.gear360.core.connection.info.InformationWifiDirect;
import com.samsung.android.sdk.gear360.core.connection.rfcomm.RFCOMMConnectionInterface;
import com.samsung.android.sdk.gear360.core.connection.rfcomm.RFCOMMConnectionResult;
import com.samsung.android.sdk.gear360.util.Debug;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RFCOMMConnector {

    private static final String LOG_TAG = RFCOMMConnector.class.getSimpleName();

    private static final String KEY_MSG_ID = "msgId";
    private static final String KEY_VERSION = "version";
    private static final String KEY_NAME = "name";
    private static final String KEY_MAC = "mac";
    private static final String KEY_APP_ID = "appId";
    private static final String KEY_SESSION_ID = "sessionId";
    private static final String KEY_RESULT = "result";
    private static final String KEY_SERIAL_NUMBER = "serialNumber";
    private static final String KEY_NEGO_CHANNEL = "negoChannel";
    private static final String KEY_SSID = "ssid";

    /**
     * Used only to reach the TelephonyManager while building the activate-upnp request.
     */
    private Context mContext;

    /**
     * Sent unchanged as appId and version in the connect request; a null value leaves that key out
     * of the JSON.
     */
    private String mAppId;
    private String mVersion;

    /**
     * Starts at 0, which matches no ConnectState value, until connect sets it. In IDLE, every
     * incoming message is ignored.
     */
    private int mState;

    public RFCOMMConnector(Context context, String appId, String version) {
        mContext = context;
        mAppId = appId;
        mVersion = version;
    }

    /**
     * Returns right after sending the first request, and the outcome arrives later through
     * listener. Each call resets the state to WAITING_CONNECT_RESPONSE.
     */
    public final void connect(final RFCOMMConnectionInterface connection,
            final RFCOMMConnectionResult.ConnectListener listener) {
        mState = ConnectState.WAITING_CONNECT_RESPONSE;
        connection.setListener(new RFCOMMConnectionInterface.Listener() {

            @Override
            public void onReceived(RFCOMMConnectionInterface receiver, byte type, byte[] data) {
                Debug.debug(LOG_TAG, "Callback - onReceived");
                // Only a successful connect reply (true) triggers the second request. A false
                // result covers two cases: a failure reply, which has already moved the state to
                // IDLE, and a malformed or unrelated message, which leaves the state waiting so
                // that a later message can still be the reply.
                if (mState == ConnectState.WAITING_CONNECT_RESPONSE) {
                    if (handleConnectResponse(data, receiver, listener)) {
                        // The session id is read back from the connection, which holds the device
                        // information that handleConnectResponse injected when its reflective call
                        // succeeded. When the connection reports no information, an empty id is
                        // sent.
                        connection.send((byte) 66,
                                buildActivateUpnpRequest((connection.getDeviceInformation() != null ? connection.getDeviceInformation().sessionId : "")));
                    }

                } else if (mState == ConnectState.WAITING_UPNP_RESPONSE) {
                    // The boolean result is not needed here: success and failure replies both set
                    // IDLE and notify inside the handler, and other messages leave the state
                    // waiting.
                    handleActivateUpnpResponse(data, receiver, listener);
                }
            }

            @Override
            public void onDisconnected(RFCOMMConnectionInterface disconnected) {

                // A drop at any stage of the handshake is reported as failure -1 and detaches this
                // listener; mState is left as it was.
                Debug.debug(LOG_TAG, "Callback - onDisconnected");
                if (listener != null) {
                    listener.onFail(-1, "Socket closed");
                }
                disconnected.setListener(null);
            }

            @Override
            public void onError(RFCOMMConnectionInterface failed, byte type, int errorCode, String errorMessage) {

                // Errors are forwarded with the connection's own code and message. The listener
                // stays attached and mState is unchanged, so a later reply is still processed.
                Debug.debug(LOG_TAG, "Callback - onError");
                if (listener != null) {
                    listener.onFail(errorCode, errorMessage);
                }

            }
        });

        // The listener is installed before this send so that a reply arriving immediately is not
        // missed.
        byte[] connectMsg = buildConnectRequest();
        connection.send((byte) 65, connectMsg);

    }

    /**
     * Returns true only for a "connect_resp" message that carries a result object. Example:
     * {"msgId":"connect_resp","code":403,"message":"denied"} has no result, so onFail(403,
     * "denied") runs and the state becomes IDLE. Without a code field, the failure is reported as
     * 200.
     */
    private boolean handleConnectResponse(byte[] data, RFCOMMConnectionInterface connection,
            RFCOMMConnectionResult.ConnectListener listener) {
        JSONObject responseJsonObject = null; // NOPMD
        try {
            // Bytes are decoded as UTF-8. A parse failure leaves the object null, which falls
            // through to the false branch without touching mState.
            responseJsonObject = new JSONObject(new String(data, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Debug.debug(LOG_TAG, responseJsonObject != null ? responseJsonObject.toString() : "null");
        if (responseJsonObject != null && "connect_resp".equals(
                responseJsonObject.optString(KEY_MSG_ID))) {
            JSONObject resultObject = responseJsonObject.optJSONObject(KEY_RESULT);
            if (resultObject == null) {
                int code = responseJsonObject.optInt("code", 200);
                String message = responseJsonObject.optString("message");
                if (listener != null) {
                    listener.onFail(code, message);
                }
                mState = ConnectState.IDLE;
                return false;
            }

            // Fields missing from the result become empty strings through optString.
            InformationDevice deviceInfo = new InformationDevice();
            deviceInfo.name = resultObject.optString(KEY_NAME);
            deviceInfo.version = resultObject.optString(KEY_VERSION);
            deviceInfo.serialNumber = resultObject.optString(KEY_SERIAL_NUMBER);
            deviceInfo.sessionId = resultObject.optString(KEY_SESSION_ID);
            try {
                // getDeclaredMethod finds only methods declared on the runtime class itself, not
                // inherited ones, and setAccessible allows the call even when the method is
                // private. Any lookup or invocation failure is printed, and the handshake
                // continues anyway.
                Class connectionClass
                        = connection.getClass();
                Method setConnectListenerMethod
                        = connectionClass.getDeclaredMethod("setDeviceInformation",
                        InformationDevice.class);// NOPMD
                if (setConnectListenerMethod != null) {
                    setConnectListenerMethod.setAccessible(true);
                    setConnectListenerMethod.invoke(connection, deviceInfo);
                }
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                e.printStackTrace();
            }

            // Set before returning true so that the next incoming message is read as the
            // activate-upnp reply.
            mState = ConnectState.WAITING_UPNP_RESPONSE;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same shape as handleConnectResponse, but for "activate_upnp_resp": a reply without a result
     * object fails with its code (200 if absent) and resets the state to IDLE.
     */
    private boolean handleActivateUpnpResponse(byte[] data, RFCOMMConnectionInterface connection,
            RFCOMMConnectionResult.ConnectListener listener) {
        JSONObject responseJsonObject = null;
        try {
            responseJsonObject = new JSONObject(new String(data, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Debug.debug(LOG_TAG, responseJsonObject != null ? responseJsonObject.toString() : "null");
        if (responseJsonObject != null && "activate_upnp_resp".equals(
                responseJsonObject.optString(KEY_MSG_ID))) {
            JSONObject resultObject = responseJsonObject.optJSONObject(KEY_RESULT);
            if (resultObject == null) {
                int code = responseJsonObject.optInt("code", 200);
                String message = responseJsonObject.optString("message");
                if (listener != null) {
                    listener.onFail(code, message);
                }
                mState = ConnectState.IDLE;
                return false;
            }

            InformationWifiDirect remote = new InformationWifiDirect();
            // A missing channel becomes 0, and a missing mac or ssid becomes an empty string.
            remote.channel = resultObject.optInt("channel", 0);
            remote.mac = resultObject.optString(KEY_MAC);
            remote.ssid = resultObject.optString(KEY_SSID);
            try {
                Class connectionClass = connection.getClass();
                // Injected the same reflective way as the device information, through a method
                // declared on the connection's own class.
                Method setConnectListenerMethod = connectionClass.getDeclaredMethod("setRemoteInformation", InformationWifiDirect.class);
                if (setConnectListenerMethod != null) {
                    setConnectListenerMethod.setAccessible(true);
                    setConnectListenerMethod.invoke(connection, remote);
                }
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                e.printStackTrace();
            }

            // Setting IDLE first means any later message is ignored, even when the listener below
            // is not detached.
            mState = ConnectState.IDLE;
            if (listener != null) {
                // The handshake listener is removed before the connection is handed over. With a
                // null ConnectListener, it stays attached but idle.
                connection.setListener(null);
                listener.onSuccess(connection);
            }
            return true;
        } else {
            return false;
        }

    }

    /**
     * Produces {"msgId":"connect_req","version":...,"appId":...}, encoded with the platform
     * default charset.
     */
    private byte[] buildConnectRequest() {
        JSONObject connectMessage = new JSONObject();
        try {
            connectMessage.put(KEY_MSG_ID, "connect_req");
            connectMessage.put(KEY_VERSION, mVersion);
            connectMessage.put(KEY_APP_ID, mAppId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return connectMessage.toString().getBytes();
    }

    /**
     * Adds sessionId, the wlan0 MAC and a negoChannel of "5G-GO" or "2.4G-GO". A JSONException
     * stops the filling at that point, and whatever was put so far is still sent.
     */
    private byte[] buildActivateUpnpRequest(String sessionId) {
        JSONObject upnpMessage = new JSONObject();
        try {
            upnpMessage.put(KEY_MSG_ID, "activate_upnp_req");
            upnpMessage.put(KEY_SESSION_ID, sessionId);
            upnpMessage.put(KEY_MAC, getWlanMacAddress());

            TelephonyManager tm =
                    (TelephonyManager) mContext.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            // getSimOperator gives the MCC followed by the MNC, and both halves are cut from that
            // same string. Example: "12345" gives mcc "123" and mnc "45". A string shorter than
            // three characters is kept whole in both, so it cannot match the list below.
            String mcc = tm.getSimOperator();
            if (mcc != null && mcc.length() >= 3) {
                mcc = mcc.substring(0, 3);
            }
            String mnc = tm.getSimOperator();
            if (mnc != null && mnc.length() >= 3) {
                mnc = mnc.substring(3);
            }

            // The flag is set only for that one mcc combined with one of the listed mnc values.
            // These are exact string comparisons, so a zero-padded mnc such as "050" does not
            // match.
            boolean isKDDI = false;
            if ("440".equals(mcc)) {
                if ("50".equals(mnc) //KDDI
                        || "51".equals(mnc) //KDDI
                        || "52".equals(mnc) //KDDI
                        || "53".equals(mnc) //KDDI
                        || "54".equals(mnc) //KDDI
                        || "70".equals(mnc) //au
                        || "71".equals(mnc) //au
                        || "72".equals(mnc) //au
                        || "73".equals(mnc) //au
                        || "74".equals(mnc) //au
                        || "75".equals(mnc) //au
                        || "76".equals(mnc)) { //au
                    isKDDI = true;
                }
            }

            // "5G-GO" is the default. "2.4G-GO" is chosen only when the flag is set and the OS is
            // below API 24 (N). Example: with the flag set, API 23 gives "2.4G-GO" and API 24
            // gives "5G-GO".
            String channel = "5G-GO";
            if (isKDDI && android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                channel = "2.4G-GO";
            }
            upnpMessage.put(KEY_NEGO_CHANNEL, channel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return upnpMessage.toString().getBytes();
    }

    /**
     * Returns the hardware address of the interface named wlan0 (in any case) as upper-case hex
     * pairs joined by colons; for example, bytes 0A 1B FF give "0A:1B:FF". It returns an empty
     * string when no such interface exists, when it has no hardware address, or when the lookup
     * throws.
     */
    private static String getWlanMacAddress() {
        String mac = "";
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                String name = intf.getName();
                if (name.equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = intf.getHardwareAddress();
                    if (macBytes == null) {
                        return "";
                    }

                    StringBuilder sb = new StringBuilder();
                    for (byte b : macBytes) {
                        sb.append(String.format("%02X:", b));
                    }

                    // Removes the trailing colon left by the format; the length check covers an
                    // empty address array.
                    if (sb.length() > 0) {
                        sb.deleteCharAt(sb.length() - 1);
                    }
                    mac = sb.toString();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mac;
    }

    /**
     * The handshake moves from WAITING_CONNECT_RESPONSE to WAITING_UPNP_RESPONSE to IDLE, or
     * straight to IDLE on a failure reply.
     */
    static final class ConnectState {

        public static final int IDLE = 1;
        public static final int WAITING_CONNECT_RESPONSE = 2;
        public static final int WAITING_UPNP_RESPONSE = 3;

        private static final int[] VALUES = new int[]{
                IDLE, WAITING_CONNECT_RESPONSE, WAITING_UPNP_RESPONSE
        };
    }
}
