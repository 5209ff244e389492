/*
 * Reads and writes the camera's sharpness setting, converting between device strings and Sharpness
 * values. The allowed values come from the supported-list provider and the current value from a
 * GET_SETTING_INFORMATION command. Writing is a chain: setSharpness moves the shared state
 * controller to SETTING, SharpnessSetter checks the value against the supported list, and
 * SharpnessCommandListener handles the device reply. Each way out of that chain puts the state
 * back to IDLE, and a null state controller skips every state step.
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
import com.samsung.android.sdk.gear360.device.data.Sharpness;
import com.samsung.android.sdk.gear360.util.Debug;

import java.util.ArrayList;
import java.util.List;

class SharpnessSetting {
    /**
     * Log tag shared with SharpnessSetter and SharpnessCommandListener, so every message of one
     * sharpness flow carries the same tag.
     */
    static final String TAG = "j";

    private final SupportedListProvider supportedListProvider;

    /**
     * May be null, and each use shown checks for that first. The setter and the command listener
     * read it through this instance.
     */
    final SettingStateController stateManager;
    final ConnectionManager connectionManager;
    final CommandFactory commandFactory;

    SharpnessSetting(ConnectionManager connectionManager, CommandFactory commandFactory, SupportedListProvider supportedListProvider, SettingStateController stateManager) {
        this.connectionManager = connectionManager;
        this.commandFactory = commandFactory;
        this.supportedListProvider = supportedListProvider;
        this.stateManager = stateManager;
    }

    final void getSupportedSharpnessList(final ResponseListener<List<Sharpness>> responseListener) {
        supportedListProvider.getSupportedValues(new ResponseListener() {
            @Override
            public final void onSucceed(Object data) {
                List values = (List) data;

                Debug.debug(TAG, "Success getSupportedSharpnessList : " + values);

                List<Sharpness> list = new ArrayList<>();

                // Conversion is all or nothing. If the third of five strings is rejected, the
                // caller gets RESPONSE_INVALID and none of the five values. A null list is not an
                // error and yields an empty list, reported as success.
                try {
                    if (values != null) {
                        for (String value : (List<String>) values) {
                            list.add(Sharpness.convertFrom(value));
                        }
                    }
                } catch (IllegalArgumentException ex) {
                    if (responseListener != null) {
                        responseListener.onFailed(ErrorCode.RESPONSE_INVALID, "getSupportedSharpnessList : " + ex.toString());
                    }
                    return;
                }

                if (responseListener != null) {
                    responseListener.onSucceed(list);
                }
            }

            @Override
            public final void onFailed(ErrorCode errorCode, String errorMessage) {
                Debug.error(TAG, "Fail getSupportedSharpnessList : " + errorCode + "-" + (errorMessage != null ? errorMessage : ""));

                if (responseListener != null) {
                    responseListener.onFailed(errorCode, errorMessage);
                }
            }
        }, SupportedSetting.SHARPNESS);
    }

    final void getSharpness(final ResponseListener<Sharpness> responseListener) {
        connectionManager.sendMessage(commandFactory.createCommand(CommandId.GET_SETTING_INFORMATION_PHONE_CAMERA, new CommandListener() {
            @Override
            public final void onDataReceived(Object data) {
                // The GET_SETTING_INFORMATION reply carries all camera settings, and only its
                // sharpness string is used here. An unknown string becomes RESPONSE_INVALID for
                // the caller rather than an exception escaping the callback.
                SettingInformation information = (SettingInformation) data;

                Debug.debug(TAG, "Success getSharpness : " + information.getSharpness());

                Sharpness sharpness;
                try {
                    sharpness = Sharpness.convertFrom(information.getSharpness());
                } catch (IllegalArgumentException ex) {
                    if (responseListener != null) {
                        responseListener.onFailed(ResponseListener.ErrorCode.RESPONSE_INVALID, "getSharpness : " + ex.toString());
                    }
                    return;
                }

                if (responseListener != null) {
                    responseListener.onSucceed(sharpness);
                }
            }

            @Override
            public final void onFailed(int errorCode, String errorMessage) {
                // The command layer reports int codes, which are converted to
                // ResponseListener.ErrorCode before reaching the caller.
                Debug.error(TAG, "Fail getSharpness : " + errorCode + "-" + (errorMessage != null ? errorMessage : ""));
                if (responseListener != null) {
                    responseListener.onFailed(ResponseListener.ErrorCode.convertFrom(errorCode), errorMessage);
                }
            }
        }));
    }

    final void setSharpness(final ResponseListener<Void> listener, final Sharpness sharpness) {
        // A null value fails at once with REQUEST_INVALID, before any state change or device
        // traffic.
        if (sharpness == null) {
            if (listener != null) {
                listener.onFailed(ResponseListener.ErrorCode.REQUEST_INVALID, "sharpness is null");
            }
            return;
        }

        // The listener is handed to changeState. When changeState returns false, this method stops
        // without calling the listener itself and without asking the camera anything. Once SETTING
        // is taken, SharpnessSetter or SharpnessCommandListener must return the state to IDLE.
        if (stateManager != null && !stateManager.changeState(listener, CameraSettingState.SETTING)) {
            return;
        }

        supportedListProvider.getSupportedValues(new SharpnessSetter(this, sharpness, listener), SupportedSetting.SHARPNESS);
    }
}
