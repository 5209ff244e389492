/*
 * Reads and changes the camera's white balance through the PHONE_CAMERA commands.
 * getSupportedWhiteBalanceList and setWhiteBalance both ask the SupportedListProvider for the
 * WHITE_BALANCE list, while getWhiteBalance reads the current value from a GET_SETTING_INFORMATION
 * reply. A change runs as a chain: setWhiteBalance moves the state controller to SETTING,
 * WhiteBalanceSupportCheck checks the value against the supported list and sends the request, and
 * WhiteBalanceRequestListener answers the caller. When a controller is present, every path after
 * the move to SETTING asks it to return to IDLE. The package-visible fields are read by those two
 * helper classes.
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
import com.samsung.android.sdk.gear360.core.state.ShootingState;
import com.samsung.android.sdk.gear360.device.SupportedListProvider;
import com.samsung.android.sdk.gear360.device.data.WhiteBalance;
import com.samsung.android.sdk.gear360.util.Debug;

import java.util.ArrayList;
import java.util.List;

class WhiteBalanceSettings {
    /**
     * This log tag is also used by WhiteBalanceRequestListener and WhiteBalanceSupportCheck, so
     * the whole change chain logs under one tag.
     */
    static final String TAG = "m";
    private final SupportedListProvider supportedListProvider;
    final ConnectionManager connectionManager;
    final CommandFactory commandFactory;
    /**
     * May be null; every use of it is guarded, and without it a change runs with no state check or
     * reset at all.
     */
    final SettingStateController stateGuard;

    WhiteBalanceSettings(ConnectionManager connectionManager, CommandFactory commandFactory,
                         SupportedListProvider supportedListProvider, SettingStateController stateContoller) {
        this.connectionManager = connectionManager;
        this.commandFactory = commandFactory;
        this.supportedListProvider = supportedListProvider;
        this.stateGuard = stateContoller;
    }

    final void getSupportedWhiteBalanceList(final ResponseListener<List<WhiteBalance>> callback) {
        this.supportedListProvider.getSupportedValues(new ResponseListener<List<String>>() {
            @Override
            public final void onSucceed(List<String> data) {
                Debug.debug(TAG, "Success getSupportedWhiteBalanceList : " + data);
                // The list stays empty when the provider returns null, so a null list reaches the
                // caller as an empty success rather than a failure.
                List list = new ArrayList();
                if (data != null) {
                    // The whole loop sits inside one try, so a single string that
                    // WhiteBalance.convertFrom rejects fails the whole call. For example, with
                    // three strings and a bad second one, the caller gets one onFailed with
                    // RESPONSE_INVALID and never receives the first converted value.
                    try {
                        for (String value : data) {
                            list.add(WhiteBalance.convertFrom(value));
                        }
                    } catch (IllegalArgumentException e) {
                        if (callback != null) {
                            callback.onFailed(ErrorCode.RESPONSE_INVALID,
                                    "getSupportedWhiteBalanceList : " + e.toString());
                        }
                        return;
                    }

                }
                if (callback != null) {
                    callback.onSucceed(list);
                }
            }

            @Override
            public final void onFailed(ErrorCode errorCode, String errorMessage) {
                Debug.error(TAG, "Fail getSupportedWhiteBalanceList : " + errorCode + "-"
                        + (errorMessage != null ? errorMessage : ""));
                if (callback != null) {
                    callback.onFailed(errorCode, errorMessage);
                }
            }
        }, SupportedSetting.WHITE_BALANCE);
    }

    final void getWhiteBalance(final ResponseListener<WhiteBalance> callback) {
        this.connectionManager.sendMessage(this.commandFactory.createCommand(
                CommandId.GET_SETTING_INFORMATION_PHONE_CAMERA,
                new CommandListener() {
            @Override
            public final void onDataReceived(Object data) {
                // The settings-information reply carries the camera's settings. Only its white
                // balance string is used here, converted to the enum the same way as the supported
                // list entries.
                SettingInformation s = (SettingInformation) data;
                Debug.debug(TAG, "Success getWhiteBalance : " + s.getWhiteBalance());
                WhiteBalance whiteBalance;
                try {
                    whiteBalance = WhiteBalance.convertFrom(s.getWhiteBalance());
                } catch (IllegalArgumentException e) {
                    if (callback != null) {
                        callback.onFailed(ResponseListener.ErrorCode.RESPONSE_INVALID,
                                "getWhiteBalance : " + e.toString());
                    }
                    return;
                }
                if (callback != null) {
                    callback.onSucceed(whiteBalance);
                }
            }

            @Override
            public final void onFailed(int errorCode, String errorMessage) {
                Debug.error(TAG, "Fail getWhiteBalance : " + errorCode + "-"
                        + (errorMessage != null ? errorMessage : ""));
                if (callback != null) {
                    callback.onFailed(ResponseListener.ErrorCode.convertFrom(errorCode), errorMessage);
                }
            }
        }));
    }

    final void setWhiteBalance(ResponseListener<Void> callback, WhiteBalance whiteBalance) {
        // The null check comes before the state guard, so a null value is rejected without moving
        // the state to SETTING and never needs an IDLE reset.
        if (whiteBalance == null) {
            if (callback != null) {
                callback.onFailed(ResponseListener.ErrorCode.REQUEST_INVALID, "whiteBalance is null");
            }
            return;
        }

        if (this.stateGuard != null) {
            // When the controller refuses the change, the request stops here. The callback is
            // handed to changeSettingState, so any report of that refusal comes from the
            // controller.
            if (!this.stateGuard.changeSettingState(callback, CameraSettingState.SETTING,
                    ShootingState.LANDSCAPE_HDR)) {
                return;
            }
        }

        // The value is checked against the camera's supported list before the request is sent
        this.supportedListProvider.getSupportedValues(new WhiteBalanceSupportCheck(this, whiteBalance, callback),
                SupportedSetting.WHITE_BALANCE);
    }
}
