/*
 * Reads and changes the device's main lens setting with the same steps as the lens mode feature,
 * but the busy state goes through SettingStateController as a CameraSettingState. Reads send a
 * command or ask SupportedListProvider, then turn raw strings into MainLens values with
 * MainLens.convertFrom. A set moves the camera setting state to SETTING, then hands the supported
 * list to SetMainLensListener. That listener and SetMainLensCommandListener send the change and
 * put the state back to IDLE when it ends. Any listener argument may be null, in which case its
 * report is skipped.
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
import com.samsung.android.sdk.gear360.device.data.MainLens;
import com.samsung.android.sdk.gear360.util.Debug;

import java.util.ArrayList;
import java.util.List;

/**
 * Feature: Main Lens Setting
 * <p>
 * This class manages main lens setting.
 * </p>
 */
class MainLensController {

    /**
     * Log tag that SetMainLensListener and SetMainLensCommandListener also use.
     */
    final static String TAG = "f";
    final ConnectionManager connectionManager;
    final CommandFactory commandFactory;
    private final SupportedListProvider supportedListProvider;
    /**
     * Package-visible so the set listeners can reset the state. It may be null, in which case the
     * state changes in this flow, the reset to IDLE included, are all skipped.
     */
    final SettingStateController settingStateController;

    MainLensController(ConnectionManager connectionManager, CommandFactory commandFactory,
            SupportedListProvider supportedListProvider, SettingStateController settingStateController) {
        this.connectionManager = connectionManager;
        this.commandFactory = commandFactory;
        this.supportedListProvider = supportedListProvider;
        this.settingStateController = settingStateController;
    }

    /**
     * Gets the list of supported main lens.
     *
     * @param listener    The function to be executed if getting supported main lens list succeeds or failed.
     */
    final void getSupportedMainLensList(final ResponseListener<List<MainLens>> listener) {

        // The raw strings are converted in the order received, so the result list keeps the
        // provider's order.
        supportedListProvider.getSupportedValues(new ResponseListener<List<String>>() {

            @Override
            public void onSucceed(List<String> response) {

                Debug.debug(TAG, "Success getSupportedMainLensList : " + response);

                List<MainLens> supportedList = new ArrayList<>();
                try {
                    // A null response gives an empty list, which is still reported as success.
                    if (response != null) {
                        for (String mode : response) {
                            supportedList.add(MainLens.convertFrom(mode));
                        }
                    }
                } catch (IllegalArgumentException e) {
                    if (listener != null) {
                        listener.onFailed(ErrorCode.RESPONSE_INVALID, "getSupportedMainLensList : "+ e.toString());
                    }
                    return;
                }
                if (listener != null) {
                    listener.onSucceed(supportedList);
                }
            }

            @Override
            public void onFailed(ErrorCode errorCode, String errorMessage) {

                // A null message is logged as an empty string, while the null itself is forwarded.
                Debug.error(TAG, "Fail getSupportedMainLensList : " + errorCode + "-" + (errorMessage != null ?
                        errorMessage : ""));
                if (listener != null) {
                    listener.onFailed(errorCode, errorMessage);
                }
            }
        }, SupportedSetting.MAIN_LENS);
    }

    /**
     * Gets current main lens.
     *
     * @param listener    The function to be executed if getting main lens succeeds or failed.
     */
    final void getMainLens(final ResponseListener<MainLens> listener) {

        // This is the same settings command getLensMode sends; only the main lens field of its
        // result is read here.
        connectionManager.sendMessage(commandFactory.createCommand(CommandId.GET_SETTING_INFORMATION_PHONE_CAMERA, new CommandListener() {

            @Override
            public void onDataReceived(Object data) {
                // This relies on the command layer delivering a SettingInformation; any other type
                // would throw ClassCastException.
                SettingInformation response = (SettingInformation) data;
                MainLens mainLens;
                Debug.debug(TAG, "Success getMainLens : " + response.getMainLens());
                try {
                    mainLens = MainLens.convertFrom(response.getMainLens());
                } catch (IllegalArgumentException e) {
                    if (listener != null) {
                        listener.onFailed(ResponseListener.ErrorCode.RESPONSE_INVALID, "getMainLens : "+ e.toString());
                    }
                    return;
                }

                if (listener != null) {
                    listener.onSucceed(mainLens);
                }
            }

            @Override
            public void onFailed(int errorNum, String errorMessage) {

                Debug.error(TAG, "Fail getMainLens : " + errorNum + "-" + (errorMessage != null ? errorMessage : ""));
                if (listener != null) {
                    // The numeric device error is turned into a ResponseListener.ErrorCode for the
                    // caller.
                    listener.onFailed(ResponseListener.ErrorCode.convertFrom(errorNum), errorMessage);
                }
            }
        }));
    }

    /**
     * Sets main lens.
     *
     * @param listener    The function to be executed if setting main lens succeeds or failed.
     * @param mainLens    The value to change main lens to. You can get the list of available values by using
     *                     {@link #getSupportedMainLensList(ResponseListener)}.
     */
    final void setMainLens(ResponseListener<Void> listener, MainLens mainLens) {

        // A null value is rejected before the state is touched, so the state stays as it was.
        if (mainLens == null) {
            if (listener != null) {
                listener.onFailed(ResponseListener.ErrorCode.REQUEST_INVALID, "mainLens is null");
            }
            return;
        }

        // If changeState returns false, nothing is sent and no supported list is requested.
        if (this.settingStateController != null) {
            if (!settingStateController.changeState(listener, CameraSettingState.SETTING)) {
                return;
            }
        }

        // SetMainLensListener checks the value against this list, then sends the change command or
        // resets the state.
        supportedListProvider.getSupportedValues(new SetMainLensListener(this, mainLens, listener), SupportedSetting.MAIN_LENS);
    }
}
