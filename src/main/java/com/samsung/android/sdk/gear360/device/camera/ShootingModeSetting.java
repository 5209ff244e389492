/*
 * Reads and writes the camera's shooting mode, converting between device strings and ShootingMode
 * values. The supported list comes from the SupportedListProvider and the current mode from a
 * GET_SETTING_INFORMATION command. To set a mode, ShootingModeSetter checks the supported list,
 * opens a state change on the StateManager and sends the request. ShootingModeCommandListener
 * closes that change when the camera answers. This class itself never changes state, unlike the
 * sharpness and timer settings.
 */
package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandFactory;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.connection.ConnectionManager;
import com.samsung.android.sdk.gear360.core.data.SettingInformation;
import com.samsung.android.sdk.gear360.core.data.SupportedSetting;
import com.samsung.android.sdk.gear360.core.state.StateManager;
import com.samsung.android.sdk.gear360.device.SupportedListProvider;
import com.samsung.android.sdk.gear360.device.data.ShootingMode;
import com.samsung.android.sdk.gear360.util.Debug;

import java.util.ArrayList;
import java.util.List;

class ShootingModeSetting {
    /**
     * Log tag shared with ShootingModeSetter and ShootingModeCommandListener.
     */
    static final String TAG = "k";

    private final SupportedListProvider supportedListProvider;

    /**
     * ShootingModeSetter reads this through this instance to start the state change for a new
     * mode.
     */
    final StateManager stateManager;
    final ConnectionManager connectionManager;
    final CommandFactory commandFactory;

    ShootingModeSetting(ConnectionManager connectionManager, CommandFactory commandFactory, SupportedListProvider supportedListProvider, StateManager stateManager) {
        this.connectionManager = connectionManager;
        this.commandFactory = commandFactory;
        this.supportedListProvider = supportedListProvider;
        this.stateManager = stateManager;
    }

    final void getSupportedShootingModeList(final ResponseListener<List<ShootingMode>> responseListener) {
        supportedListProvider.getSupportedValues(new ResponseListener() {
            @Override
            public final void onSucceed(Object data) {
                List values = (List) data;

                Debug.debug(TAG, "Success getSupportedShootingModeList : " + values);

                List<ShootingMode> list = new ArrayList<>();

                // One string that ShootingMode.convertFrom rejects fails the whole call with
                // RESPONSE_INVALID, and no partial list is returned. A null list gives an empty
                // list, reported as success.
                try {
                    if (values != null) {
                        for (String value : (List<String>) values) {
                            list.add(ShootingMode.convertFrom(value));
                        }
                    }
                } catch (IllegalArgumentException ex) {
                    if (responseListener != null) {
                        responseListener.onFailed(ErrorCode.RESPONSE_INVALID, "getSupportedShootingModeList : " + ex.toString());
                    }
                    return;
                }

                if (responseListener != null) {
                    responseListener.onSucceed(list);
                }
            }

            @Override
            public final void onFailed(ErrorCode errorCode, String errorMessage) {
                // The provider already supplies a typed ErrorCode, so it is forwarded unchanged.
                Debug.error(TAG, "Fail getSupportedShootingModeList - " + errorCode + "-" + (errorMessage != null ? errorMessage : ""));

                if (responseListener != null) {
                    responseListener.onFailed(errorCode, errorMessage);
                }
            }
        }, SupportedSetting.SHOOTING_MODE);
    }

    final void getShootingMode(final ResponseListener<ShootingMode> responseListener) {
        connectionManager.sendMessage(commandFactory.createCommand(CommandId.GET_SETTING_INFORMATION_PHONE_CAMERA, new CommandListener() {
            @Override
            public final void onDataReceived(Object data) {
                // Only the shooting-mode string of the full setting information is used.
                SettingInformation information = (SettingInformation) data;

                Debug.debug(TAG, "Success getShootingMode  : " + information.getShootingMode());

                ShootingMode mode;
                try {
                    // An unknown mode string becomes RESPONSE_INVALID instead of an exception
                    // thrown out of the reply callback.
                    mode = ShootingMode.convertFrom(information.getShootingMode());
                } catch (IllegalArgumentException ex) {
                    if (responseListener != null) {
                        responseListener.onFailed(ResponseListener.ErrorCode.RESPONSE_INVALID, "getShootingMode : " + ex.toString());
                    }
                    return;
                }

                if (responseListener != null) {
                    responseListener.onSucceed(mode);
                }
            }

            @Override
            public final void onFailed(int errorCode, String errorMessage) {
                // Device error codes are ints here and are converted before reaching the caller.
                Debug.error(TAG, "Fail getShootingMode : " + errorCode + "-" + (errorMessage != null ? errorMessage : ""));

                if (responseListener != null) {
                    responseListener.onFailed(ResponseListener.ErrorCode.convertFrom(errorCode), errorMessage);
                }
            }
        }));
    }

    final void setShootingMode(final ResponseListener<ShootingMode> listener, final ShootingMode shootingMode) {
        // A null mode fails at once with REQUEST_INVALID, and nothing is sent to the camera.
        if (shootingMode == null) {
            if (listener != null) {
                listener.onFailed(ResponseListener.ErrorCode.REQUEST_INVALID, "shootingMode is null");
            }
            return;
        }

        // The caller's listener later receives the mode the camera reports after the change, not
        // this argument.
        supportedListProvider.getSupportedValues(new ShootingModeSetter(this, shootingMode, listener), SupportedSetting.SHOOTING_MODE);
    }
}
