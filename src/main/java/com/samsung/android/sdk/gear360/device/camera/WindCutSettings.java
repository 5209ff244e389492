/*
 * Reads and changes the camera's wind cut setting through the PHONE_CAMERA commands.
 * isWindCutEnabled reads the flag from a GET_SETTING_INFORMATION reply. setWindCutEnabled moves
 * the state controller to SETTING and fetches the WIND_CUT supported list. WindCutRequest and
 * WindCutRequestListener then send the command, reset the state to IDLE and report to the caller.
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
import com.samsung.android.sdk.gear360.util.Debug;

class WindCutSettings {
    static final String TAG = "n";
    private final SupportedListProvider supportedListProvider;
    final ConnectionManager connectionManager;
    final CommandFactory commandFactory;
    /**
     * May be null, in which case setWindCutEnabled skips the state change and the helpers skip
     * every IDLE reset.
     */
    final SettingStateController stateGuard;

    WindCutSettings(ConnectionManager connectionManager, CommandFactory commandFactory,
                    SupportedListProvider supportedListProvider, SettingStateController stateContoller) {
        this.connectionManager = connectionManager;
        this.commandFactory = commandFactory;
        this.supportedListProvider = supportedListProvider;
        this.stateGuard = stateContoller;
    }

    final void isWindCutEnabled(final ResponseListener<Boolean> callback) {
        this.connectionManager.sendMessage(this.commandFactory.createCommand(
                CommandId.GET_SETTING_INFORMATION_PHONE_CAMERA,
                new CommandListener() {
            @Override
            public final void onDataReceived(Object data) {
                SettingInformation s = (SettingInformation) data;
                Debug.debug(TAG, "Success isWindCutEnabled  : " + s.isWindCutOn());
                if (callback != null) {
                    // The boolean from isWindCutOn is boxed to match the Boolean listener.
                    callback.onSucceed(s.isWindCutOn());
                }
            }

            @Override
            public final void onFailed(int errorCode, String errorMessage) {
                Debug.error(TAG, "Fail isWindCutEnabled : " + errorCode + "-"
                        + (errorMessage != null ? errorMessage : ""));
                if (callback != null) {
                    callback.onFailed(ResponseListener.ErrorCode.convertFrom(errorCode), errorMessage);
                }
            }
        }));
    }

    final void setWindCutEnabled(ResponseListener<Void> callback, boolean windCutEnable) {
        if (this.stateGuard != null) {
            // Unlike setWhiteBalance, this uses the two-argument changeState with no shooting
            // state. A refusal stops the change before any list request is made, and since the
            // callback is handed over, any report of that refusal comes from the controller.
            if (!this.stateGuard.changeState(callback, CameraSettingState.SETTING)) {
                return;
            }
        }

        // The flag travels with the WindCutRequest and is sent only after the list request
        // succeeds.
        this.supportedListProvider.getSupportedValues(new WindCutRequest(this, callback, windCutEnable),
                SupportedSetting.WIND_CUT);
    }
}
