package com.samsung.android.sdk.gear360.core.connection.upnp;

import java.util.Map;

import org.cybergarage.upnp.Action;

/**
 * A UPnP link to the camera: runs actions and passes on the evented state variables.
 */
public interface UpnpConnectionInterface {

    interface ResponseListener {
        void onSuccess(Action action);

        void onFail(int errorCode, String errorMessage);
    }

    interface NotificationEventListener {
        void onReceived(String variable, String value);
    }

    /**
     * @param paramList the action arguments, with the action name under "ActionType"
     */
    void requestAction(Map<String, String> paramList, ResponseListener listener);

    void addListener(NotificationEventListener listener);

    void removeListener(NotificationEventListener listener);
}
