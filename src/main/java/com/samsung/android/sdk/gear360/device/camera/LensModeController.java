/*
 * Reads and changes the device's lens mode setting by sending commands through the connection
 * manager and checking values against the list from SupportedListProvider. Reads turn raw strings
 * into LensMode values with LensMode.convertFrom and report RESPONSE_INVALID if a value fails to
 * convert. A set first moves the state manager to SETTING, then fetches the supported list.
 * SetLensModeListener checks the value and sends the change command, and it or
 * SetLensModeCommandListener puts the state back to IDLE on each later outcome. Any listener
 * argument may be null, in which case its report is skipped.
 */
package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandFactory;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.connection.ConnectionManager;
import com.samsung.android.sdk.gear360.core.data.SettingInformation;
import com.samsung.android.sdk.gear360.core.data.SupportedSetting;
import com.samsung.android.sdk.gear360.core.state.LensModeSettingState;
import com.samsung.android.sdk.gear360.core.state.StateManager;
import com.samsung.android.sdk.gear360.device.SupportedListProvider;
import com.samsung.android.sdk.gear360.device.data.LensMode;
import com.samsung.android.sdk.gear360.util.Debug;

import java.util.ArrayList;
import java.util.List;

/**
 * Feature: Lens Mode Setting
 * <p>
 * This class manages lens mode setting.
 * </p>
 */
class LensModeController {
    /**
     * Log tag that SetLensModeListener and SetLensModeCommandListener also use, so every step of a
     * lens mode change logs under one tag.
     */
    final static String TAG = "e";
    /**
     * Package-visible, like commandFactory, so SetLensModeListener can send the change command
     * through this controller.
     */
    final ConnectionManager connectionManager;
    final CommandFactory commandFactory;
    private final SupportedListProvider supportedListProvider;
    /**
     * May be null, in which case changeLensModeSettingState skips the state change and returns
     * true.
     */
    private final StateManager stateManager;

    LensModeController(ConnectionManager connectionManager, CommandFactory commandFactory,
            SupportedListProvider supportedListProvider, StateManager stateManager) {
        this.connectionManager = connectionManager;
        this.commandFactory = commandFactory;
        this.supportedListProvider = supportedListProvider;
        this.stateManager = stateManager;
    }

    /**
     * Changes the lens mode setting state of the given controller; failures are only logged.
     */
    static boolean changeSettingState(LensModeController controller, ResponseListener listener,
            LensModeSettingState state) {
        // The set listeners call this to return the state to IDLE. The listener argument is not
        // passed on and null goes in its place, so a refused change is logged and gives false, and
        // those callers ignore the result.
        return controller.changeLensModeSettingState(null, state);
    }

    /**
     * Get supported lens mode list.
     *
     * @param listener The function executed if getting supported lens mode list succeeds or failed.
     */
    final void getSupportedLensModeList(final ResponseListener<List<LensMode>> listener) {

        // The supported list arrives as raw strings, and each is converted in turn, so the result
        // keeps the order the provider gave.
        supportedListProvider.getSupportedValues(new ResponseListener<List<String>>() {

            @Override
            public void onSucceed(List<String> response) {

                Debug.debug(TAG, "Success getSupportedLensModeList : " + response);

                List<LensMode> supportedList = new ArrayList<>();
                try {
                    // A null response gives an empty list, which is still reported as success.
                    if (response != null) {
                        for (String mode : response) {
                            supportedList.add(LensMode.convertFrom(mode));
                        }
                    }
                } catch (IllegalArgumentException e) {
                    if (listener != null) {
                        listener.onFailed(ErrorCode.RESPONSE_INVALID, "getSupportedLensModeList : "+ e.toString());
                    }
                    return;
                }
                if (listener != null) {
                    listener.onSucceed(supportedList);
                }
            }

            @Override
            public void onFailed(ErrorCode errorCode, String errorMessage) {

                // A null error message is logged as an empty string, but the null itself is still
                // passed to the caller.
                Debug.error(TAG, "Fail getSupportedLensModeList : " + errorCode + "-" + (errorMessage != null ?
                        errorMessage : ""));
                if (listener != null) {
                    listener.onFailed(errorCode, errorMessage);
                }

            }
        }, SupportedSetting.LENS_MODE);
    }

    /**
     * Gets current lens mode.
     *
     * @param listener The function executed if getting lens mode succeeds or failed.
     */
    final void getLensMode(final ResponseListener<LensMode> listener) {

        // getMainLens sends the same GET_SETTING_INFORMATION_PHONE_CAMERA command; only the lens
        // mode field of its result is read here.
        CommandListener commandListener = new CommandListener() {

            @Override
            public void onDataReceived(Object data) {
                // This relies on the command layer delivering a SettingInformation for this
                // command; any other type would throw ClassCastException here.
                SettingInformation response = (SettingInformation) data;
                LensMode lensMode;
                Debug.debug(TAG, "Success getLensMode  : " + response.getLendsMode());
                try {
                    lensMode = LensMode.convertFrom(response.getLendsMode());
                } catch (IllegalArgumentException e) {
                    if (listener != null) {
                        listener.onFailed(ResponseListener.ErrorCode.RESPONSE_INVALID, "getLensMode : "+ e.toString());
                    }
                    return;
                }
                if (listener != null) {
                    listener.onSucceed(lensMode);
                }
            }

            @Override
            public void onFailed(int errorNum, String errorMessage) {

                Debug.error(TAG, "Fail getLensMode : " + errorNum + "-" + (errorMessage != null ? errorMessage : ""));
                if (listener != null) {
                    // The numeric device error is mapped to a ResponseListener.ErrorCode before it
                    // reaches the caller.
                    listener.onFailed(ResponseListener.ErrorCode.convertFrom(errorNum), errorMessage);
                }
            }
        };
        connectionManager.sendMessage(
                commandFactory.createCommand(CommandId.GET_SETTING_INFORMATION_PHONE_CAMERA, commandListener));
    }

    /**
     * Sets lens mode.
     *
     * @param listener    The function to be executed if setting lens mode succeeds or failed.
     * @param lensMode    The value to change lens mode to. You can get the list of available values by using
     *                     {@link #getSupportedLensModeList(ResponseListener)}.
     */
    final void setLensMode(ResponseListener<Void> listener, LensMode lensMode) {

        // This is checked before the state is touched, so a null value leaves the lens mode state
        // unchanged.
        if (lensMode == null) {
            if (listener != null) {
                listener.onFailed(ResponseListener.ErrorCode.REQUEST_INVALID, "lensMode is null");
            }
            return;
        }

        // The state moves to SETTING before any device traffic. If the state manager refuses, the
        // listener has already got STATE_IMPROPER and nothing is sent.
        if (!changeLensModeSettingState(listener, LensModeSettingState.SETTING)) {
            return;
        }

        // SetLensModeListener checks the value against this list before it sends any change
        // command.
        supportedListProvider.getSupportedValues(new SetLensModeListener(this, lensMode, listener), SupportedSetting.LENS_MODE);
    }

    /**
     * Returns true when the state change succeeds or there is no state manager. An
     * IllegalStateException is logged, sent to the listener as STATE_IMPROPER with the exception's
     * message, and gives false; other exception types pass through.
     */
    private boolean changeLensModeSettingState(ResponseListener<Void> listener, LensModeSettingState state) {
        try {
            if (stateManager != null) {
                stateManager.changeLensModeSettingState(state);
            }
        } catch (IllegalStateException e) {
            Debug.error(TAG, "Fail changeLensModeSettingState - " + state  + " : " + e.toString());
            if (listener != null) {
                listener.onFailed(ResponseListener.ErrorCode.STATE_IMPROPER, e.getMessage());
            }
            return false;
        }
        return true;
    }
}
