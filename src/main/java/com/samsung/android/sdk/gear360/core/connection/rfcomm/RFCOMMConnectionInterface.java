package com.samsung.android.sdk.gear360.core.connection.rfcomm;

import com.samsung.android.sdk.gear360.core.connection.info.InformationDevice;
import com.samsung.android.sdk.gear360.core.connection.info.InformationWifiDirect;

/**
 * RFCOMMConnectionInterface defines the methods for sending and receiving messages.<br>
 * It also includes methods to retrieve device and Wi-Fi Direct information.
 *
 * @hide
 */
public interface RFCOMMConnectionInterface {
    int ERROR_REMOTE_RECEIVE_BROKEN_DATA = 3;

    /**
     * Listener interface to receive connection events.
     */
    interface Listener {
        /**
         * The method is triggered when a message is received.
         *
         * @param connection the instance of {@link RFCOMMConnectionInterface}
         * @param messageId  the message id which is defined by remote device
         * @param message    the received message
         */
        void onReceived(RFCOMMConnectionInterface connection, byte messageId, byte[] message);

        /**
         * The method is triggered when there is an error.
         *
         * @param connection   the instance of {@link RFCOMMConnectionInterface}
         * @param messageId    the message id
         * @param errorCode    the error code
         * @param errorMessage the error message
         */
        void onError(RFCOMMConnectionInterface connection, byte messageId, int errorCode, String errorMessage);

        /**
         * The method is triggered when RFCOMM connection is disconnected.
         *
         * @param connection the instance of {@link RFCOMMConnectionInterface}
         */
        void onDisconnected(RFCOMMConnectionInterface connection);
    }

    /**
     * Listener interceptor for connection events.
     * if the onXXX() method returns true, preventing the listener from automatically triggering onXXX()
     */
    interface ListenerInterceptor {
        /**
         * The method is to intercept the method call of Listener onReceived().
         */
        boolean onReceived(RFCOMMConnectionInterface connection, byte messageId, byte[] message);

        /**
         * The method is to intercept the method call of Listener onError().
         */
        boolean onError(RFCOMMConnectionInterface connection, byte messageId, int errorCode, String errorMessage);

        /**
         * The method is to intercept the method call of Listener onDisconnected().
         */
        boolean onDisconnected(RFCOMMConnectionInterface connection);
    }

    /**
     * get instance of InformationWifiDirect.
     *
     * @return {@link InformationWifiDirect}
     */
    InformationWifiDirect getWiFiInformation();

    /**
     * get instance of InformationDevice.
     *
     * @return {@link InformationDevice}
     */
    InformationDevice getDeviceInformation();

    /**
     * The method to get address of Remote device.
     *
     * @return address
     */
    String getAddress();

    /**
     * The method to send a message to remote device over the current connection.
     *
     * @param messageId the message id
     * @param data      data to send
     */
    void send(byte messageId, byte[] data);

    /**
     * The method to set {@link Listener}.
     *
     * @param listener the listener
     */
    void setListener(Listener listener);

    /**
     * <p>The method for intercept the execution of the {@link Listener}'s method.<br/>
     * NOTE: The interceptor will be executed prior to the listener.</p>
     *
     * @param listenerInterceptor the listener interceptor
     */
    void setListenerInterceptor(ListenerInterceptor listenerInterceptor);
}
