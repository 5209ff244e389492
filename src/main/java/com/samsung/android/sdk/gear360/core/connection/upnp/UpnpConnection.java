/*
 * Wraps one UPnP device's ContentDirectory actions and runs them one at a time on a private
 * background thread. startMessageThread must come first, because it creates the thread and fills
 * the action map that requestAction looks up by ActionType. requestAction takes a string map whose
 * ActionType entry picks the action and whose other entries become arguments. It posts the call
 * and reports success or an error code to a ResponseListener. Device events arrive through
 * eventNotifyReceived and go out to every registered listener, and release clears the map and
 * listeners and stops the thread.
 */
package com.samsung.android.sdk.gear360.core.connection.upnp;

import android.os.Handler;
import android.os.HandlerThread;

import com.samsung.android.sdk.gear360.util.Debug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;
import org.cybergarage.upnp.event.EventListener;

public class UpnpConnection implements UpnpConnectionInterface, EventListener {

    private static final String TAG = "UpnpConnection";

    /**
     * Filled only by loadActions and emptied by release; several unmatched device actions
     * overwrite one another under NONE.
     */
    private HashMap<ActionType, Action> actionMap = new HashMap<ActionType, Action>();
    /**
     * Copy-on-write lets eventNotifyReceived iterate while listeners are added or removed from
     * another thread without a ConcurrentModificationException.
     */
    private List<NotificationEventListener> notificationListeners = new CopyOnWriteArrayList<NotificationEventListener>();

    /**
     * Null before startMessageThread and after release; requestAction then posts nothing, so the
     * listener gets no callback.
     */
    private Handler handler;
    private HandlerThread handlerThread;

    public final void startMessageThread(Device device) {
        if (this.handlerThread != null) {
            // quitSafely lets messages already due on the old looper run before it stops, so a
            // restart does not cut off pending requests.
            this.handlerThread.quitSafely();
        }

        // The random UUID suffix gives each started thread a distinct name.
        this.handlerThread = new HandlerThread("UPNP Message" + UUID.randomUUID().toString());
        this.handlerThread.start();
        // Runnables posted to this handler run on the new thread in posting order, so requests
        // never overlap.
        this.handler = new Handler(this.handlerThread.getLooper());
        this.loadActions(device);
    }

    /**
     * Null checks let release run more than once; afterwards startMessageThread is needed before
     * requests work again.
     */
    public final void release() {
        if (this.actionMap != null) {
            this.actionMap.clear();
        }

        if (this.notificationListeners != null) {
            this.notificationListeners.clear();
        }

        if (this.handlerThread != null) {
            this.handlerThread.quitSafely();
            this.handlerThread = null;
        }

        this.handler = null;
    }

    @Override
    public void requestAction(Map<String, String> paramList, final ResponseListener listener) {
        if (paramList == null) {
            Debug.error(TAG, "paramList is null");
            notifyFail(listener, -1, "paramList is null");
            return;
        }

        Debug.debug(TAG, "requestAction : " + paramList.toString());

        // remove changes the caller's map, so the selector is not sent as an argument;
        // {"ActionType":"X_SetSDKSupport","SDKSupportValue":"On"} picks SET_SDK_SUPPORT and leaves
        // {"SDKSupportValue":"On"}.
        final Action action = actionMap.get(ActionType.convertFrom(paramList.remove("ActionType")));
        if (action == null) {
            Debug.error(TAG, "action is null");
            notifyFail(listener, -1, "action is null");
            return;
        }

        // Copying here means later changes to the caller's map do not affect the queued request.
        final Map<String, String> params = new HashMap<String, String>(paramList);

        if (this.handler != null) {
            this.handler.post(new Runnable() {

                @Override
                public void run() {
                    if (params != null) {
                        for (Map.Entry<String, String> e : params.entrySet()) {
                            // Arguments are written onto the shared Action object, which is why
                            // all requests go through the one handler thread.
                            action.setArgumentValue(e.getKey(), e.getValue());
                        }
                    }

                    // The SOAP request is sent and its reply awaited here on the handler thread;
                    // the listener is invoked on that thread too.
                    if (action.postControlAction()) {
                        if (listener != null) {
                            listener.onSuccess(action);
                        }

                    } else {
                        // A control status whose code is anything other than -1 is reported first;
                        // a code of -1 counts as absent and falls through to the HTTP status.
                        if (action.getControlStatus() != null && action.getControlStatus().getCode() != -1) {
                            Debug.debug(TAG, "upnp error code : " + action.getControlStatus().getCode()
                                    + "description : " + action.getControlStatus().getDescription());
                            notifyFail(listener, action.getControlStatus().getCode(),
                                    action.getControlStatus().getDescription());
                            return;
                        }

                        // With neither status available the failure is reported as -1 with a fixed
                        // message.
                        if (action.getStatus() != null) {
                            Debug.error(TAG, "http error code : " + action.getStatus().getCode()
                                    + " description : " + action.getStatus().getDescription());
                            notifyFail(listener, action.getStatus().getCode(), action.getStatus().getDescription());

                        } else {
                            Debug.error(TAG, "action status is null");
                            notifyFail(listener, -1, "action status is null");
                        }
                    }
                }
            });
        }
    }

    @Override
    public void addListener(NotificationEventListener listener) {
        // The contains check keeps each listener at most once, so adding it twice still gives one
        // callback per event.
        if (!this.notificationListeners.contains(listener)) {
            this.notificationListeners.add(listener);
        }
    }

    @Override
    public void removeListener(NotificationEventListener listener) {
        if (this.notificationListeners.contains(listener)) {
            this.notificationListeners.remove(listener);
        }
    }

    @Override
    public void eventNotifyReceived(String uuid, long seq, String varName, String value) {
        Debug.debug(TAG, "eventNotifyReceived varName : " + varName + " value : " + value);

        for (NotificationEventListener l : this.notificationListeners) {
            l.onReceived(varName, value);
        }
    }

    // Maps the actions of the first ContentDirectory service only.
    private void loadActions(Device fvd) {
        for (Service svc : (Iterable<Service>) fvd.getServiceList()) {
            // Substring match accepts any full type string, such as
            // urn:schemas-upnp-org:service:ContentDirectory:1.
            if (svc.getServiceType().contains("service:ContentDirectory")) {
                for (Action act : (Iterable<Action>) svc.getActionList()) {
                    String name = act.getName();
                    if (name != null) {
                        // A later action whose name converts to the same constant replaces the
                        // earlier entry.
                        this.actionMap.put(ActionType.convertFrom(name), act);
                    }
                }
                break;
            }
        }
    }

    /**
     * A null listener is skipped, so callers may pass null when they need no result.
     */
    private static void notifyFail(ResponseListener listener, int errCode, String message) {
        if (listener != null) {
            listener.onFail(errCode, message);
        }
    }

}
