/*
 * Lists, reads and changes the camera's time-lapse interval, converting between the camera's
 * strings and TimeLapseInterval values. Listing queries the supported-list provider, and reading
 * sends one settings-information command and converts its interval string. A change is rejected if
 * null, moves the optional state controller to SETTING, then hands the supported list to
 * TimeLapseIntervalSetter. That setter sends the request and leaves the reply to
 * TimeLapseIntervalRequestListener. Those helpers use the package-visible fields and TAG, and when
 * a controller is present each of their exits sets the state back to IDLE.
 */
package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandFactory;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.connection.ConnectionManager;
import com.samsung.android.sdk.gear360.core.data.SettingInformation;
import com.samsung.android.sdk.gear360.core.data.SupportedSetting;
import com.samsung.android.sdk.gear360.core.state.CameraSettingState;
import com.samsung.android.sdk.gear360.device.SupportedListProvider;
import com.samsung.android.sdk.gear360.device.data.TimeLapseInterval;
import com.samsung.android.sdk.gear360.util.Debug;

import java.util.ArrayList;
import java.util.List;

class TimeLapseSettings {
    /**
     * Log tag also used by TimeLapseIntervalSetter and TimeLapseIntervalRequestListener.
     */
    static final String TAG = "c";
    final ConnectionManager connectionManager;
    final CommandFactory commandFactory;
    private final SupportedListProvider supportedListProvider;
    /**
     * Null means no state changes on any path.
     */
    final SettingStateController stateChecker;

    TimeLapseSettings(ConnectionManager connectionManager, CommandFactory commandFactory, SupportedListProvider supportedListProvider, SettingStateController stateChecker) {
        this.connectionManager = connectionManager;
        this.commandFactory = commandFactory;
        this.supportedListProvider = supportedListProvider;
        this.stateChecker = stateChecker;
    }

    final void getSupportedTimeLapseIntervalList(final ResponseListener<List<TimeLapseInterval>> callback) {
        supportedListProvider.getSupportedValues(new ResponseListener<List<String>>() {
            @Override
            public void onSucceed(List<String> supportedList) {
                // Logged before conversion, so the raw strings show up even when conversion then
                // fails.
                Debug.info(TAG, "Success getSupportedTimeLapseIntervalList : " + supportedList);
                List<TimeLapseInterval> resultList = new ArrayList<>();
                // With a null list the caller gets an empty list, not an error.
                if (supportedList != null) {
                    try {
                        for (String value : supportedList) {
                            // The first string that convertFrom rejects ends the loop, and the
                            // caller gets RESPONSE_INVALID with none of the converted values. For
                            // example, with three entries and a bad second one, one value has been
                            // added and it is dropped.
                            resultList.add(TimeLapseInterval.convertFrom(value));
                        }
                    } catch (IllegalArgumentException e) {
                        if (callback != null) {
                            callback.onFailed(ResponseListener.ErrorCode.RESPONSE_INVALID, "getSupportedTimeLapseIntervalList : " + e.toString());
                        }
                        return;
                    }
                }
                if (callback != null) {
                    callback.onSucceed(resultList);
                }
            }

            @Override
            public void onFailed(ErrorCode errCode, String errMsg) {
                Debug.error(TAG, "Fail getSupportedTimeLapseIntervalList : " + errCode + "-" + (errMsg != null ? errMsg : ""));
                if (callback != null) {
                    // Provider errors are already ErrorCode values and are forwarded as they are.
                    callback.onFailed(errCode, errMsg);
                }
            }
        }, SupportedSetting.TIME_LAPSE_INTERVAL);
    }

    final void getTimeLapseInterval(final ResponseListener<TimeLapseInterval> callback) {
        connectionManager.sendMessage(commandFactory.createCommand(CommandId.GET_SETTING_INFORMATION_PHONE_CAMERA, new CommandListener() {
            @Override
            public void onDataReceived(Object o) {
                TimeLapseInterval interval;
                // The command's data is cast to SettingInformation, and only its interval string
                // is used.
                SettingInformation info = (SettingInformation) o;
                Debug.info(TAG, "Success getTimeLapseInterval : " + info.getTimeLapseInterval());
                try {
                    // Conversion errors are caught here and reported as RESPONSE_INVALID instead
                    // of escaping onDataReceived.
                    interval = TimeLapseInterval.convertFrom(info.getTimeLapseInterval());
                } catch (IllegalArgumentException e) {
                    if (callback != null) {
                        callback.onFailed(ResponseListener.ErrorCode.RESPONSE_INVALID, "getTimeLapseInterval : " + e.toString());
                    }
                    return;
                }
                if (callback != null) {
                    callback.onSucceed(interval);
                }
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                Debug.error(TAG, "Fail getTimeLapseInterval : " + errCode + "-" + (errMsg != null ? errMsg : ""));
                if (callback != null) {
                    // Command errors arrive as integers and are mapped with ErrorCode.convertFrom.
                    callback.onFailed(ResponseListener.ErrorCode.convertFrom(errCode), errMsg);
                }
            }
        }));
    }

    final void setTimeLapseInterval(ResponseListener<Void> listener, TimeLapseInterval interval) {
        // Rejected before the state is touched, so a null interval leaves the controller as it
        // was.
        if (interval == null) {
            if (listener != null) {
                listener.onFailed(ResponseListener.ErrorCode.REQUEST_INVALID, "interval is null");
            }
            return;
        }
        // If the controller refuses the move to SETTING, nothing is sent from here.
        if (null != stateChecker && !stateChecker.changeState(listener, CameraSettingState.SETTING)) {
            return;
        }
        // Each call asks the provider for the TIME_LAPSE_INTERVAL list, and
        // TimeLapseIntervalSetter checks the value against it before sending.
        supportedListProvider.getSupportedValues(new TimeLapseIntervalSetter(this, interval, listener), SupportedSetting.TIME_LAPSE_INTERVAL);
    }
}
