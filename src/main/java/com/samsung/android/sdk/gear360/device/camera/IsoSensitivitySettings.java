/*
 * Lists, reads and changes the camera's ISO sensitivity, converting between the camera's strings
 * and IsoSensitivity values. Listing goes through the supported-list provider, and reading sends
 * one settings-information command. A change is checked for null, moves the state controller to
 * SETTING, and hands the supported list to IsoSensitivitySetter, which sends the request and
 * leaves the reply to IsoSensitivityRequestListener. Those helpers read the package-visible fields
 * and TAG from here, and together they return the state to IDLE on every outcome of a change.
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
import com.samsung.android.sdk.gear360.device.data.IsoSensitivity;
import com.samsung.android.sdk.gear360.util.Debug;

import java.util.ArrayList;
import java.util.List;

class IsoSensitivitySettings {
    /**
     * Log tag shared with IsoSensitivitySetter and IsoSensitivityRequestListener.
     */
    static final String TAG = "d";
    final ConnectionManager connectionManager;
    final CommandFactory commandFactory;
    private final SupportedListProvider supportedListProvider;
    /**
     * May be null, in which case no state changes are made.
     */
    final SettingStateController stateChecker;

    IsoSensitivitySettings(ConnectionManager connectionManager, CommandFactory commandFactory, SupportedListProvider supportedListProvider, SettingStateController stateChecker) {
        this.connectionManager = connectionManager;
        this.commandFactory = commandFactory;
        this.supportedListProvider = supportedListProvider;
        this.stateChecker = stateChecker;
    }

    final void getSupportedIsoSensitivityList(final ResponseListener<List<IsoSensitivity>> callback) {
        supportedListProvider.getSupportedValues(new ResponseListener<List<String>>() {
            @Override
            public void onSucceed(List<String> supportedList) {
                Debug.info(TAG, "Success getSupportedIsoSensitivityList : " + supportedList);
                List<IsoSensitivity> resultList = new ArrayList<>();
                // A null list from the provider is reported as success with an empty list.
                if (supportedList != null) {
                    try {
                        for (String value : supportedList) {
                            // A single unconvertible entry fails the whole call. The partly filled
                            // list is dropped and RESPONSE_INVALID is sent instead.
                            resultList.add(IsoSensitivity.convertFrom(value));
                        }
                    } catch (IllegalArgumentException e) {
                        if (callback != null) {
                            // e.toString() passes the exception's class and message on to the
                            // caller.
                            callback.onFailed(ResponseListener.ErrorCode.RESPONSE_INVALID, "getSupportedIsoSensitivityList : " + e.toString());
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
                Debug.error(TAG, "Fail getSupportedIsoSensitivityList : " + errCode + "-" + (errMsg != null ? errMsg : ""));
                if (callback != null) {
                    // Errors from the provider are already ErrorCode values and pass through as
                    // they are.
                    callback.onFailed(errCode, errMsg);
                }
            }
        }, SupportedSetting.ISO_SENSITIVITY);
    }

    final void getIsoSensitivity(final ResponseListener<IsoSensitivity> callback) {
        connectionManager.sendMessage(commandFactory.createCommand(CommandId.GET_SETTING_INFORMATION_PHONE_CAMERA, new CommandListener() {
            @Override
            public void onDataReceived(Object o) {
                IsoSensitivity response;
                // Assumes the command's data is a SettingInformation.
                SettingInformation info = (SettingInformation) o;
                Debug.info(TAG, "Success getIsoSensitivity " + " : " + info.getIsoSensitivity());
                try {
                    // A string the enum cannot map is reported as RESPONSE_INVALID rather than
                    // propagating out of onDataReceived.
                    response = IsoSensitivity.convertFrom(info.getIsoSensitivity());
                } catch (IllegalArgumentException e) {
                    if (callback != null) {
                        callback.onFailed(ResponseListener.ErrorCode.RESPONSE_INVALID, "getIsoSensitivity : " + e.toString());
                    }
                    return;
                }
                if (callback != null) {
                    callback.onSucceed(response);
                }
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                Debug.error(TAG, "Fail getIsoSensitivity : " + errCode + "-" + (errMsg != null ? errMsg : ""));
                if (callback != null) {
                    // Integer error codes from the command are mapped with ErrorCode.convertFrom.
                    callback.onFailed(ResponseListener.ErrorCode.convertFrom(errCode), errMsg);
                }
            }
        }));
    }

    final void setIsoSensitivity(ResponseListener<Void> listener, IsoSensitivity isoSensitivity) {
        // Checked before any state change, so a null value never leaves the controller in SETTING.
        if (isoSensitivity == null) {
            if (listener != null) {
                listener.onFailed(ResponseListener.ErrorCode.REQUEST_INVALID, "isoSensitivity is null");
            }
            return;
        }
        // When changeState refuses SETTING, the method stops here without sending anything.
        if (null != stateChecker && !stateChecker.changeState(listener, CameraSettingState.SETTING)) {
            return;
        }
        // Each set asks the provider for the ISO_SENSITIVITY list, and the value is checked
        // against it before any request is sent.
        supportedListProvider.getSupportedValues(new IsoSensitivitySetter(this, isoSensitivity, listener), SupportedSetting.ISO_SENSITIVITY);
    }
}
