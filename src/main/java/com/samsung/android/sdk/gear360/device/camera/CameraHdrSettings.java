/*
 * Reads and changes the camera's photo and video HDR switches over the connection. Each getter
 * sends one settings-information command and passes the matching flag, or a converted error code,
 * to the caller's callback. Each setter first asks the state controller, when there is one, to
 * enter SETTING. It then fetches the supported list for that setting and hands it to
 * PhotoHdrSetter or RecordingHdrSetter, which send the change and whose request listeners return
 * the state to IDLE. Every field except the list provider is package-visible so those helper
 * classes can reach the connection, the factory and the state controller.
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

class CameraHdrSettings {
    static final String TAG = "b";
    final ConnectionManager connectionManager;
    final CommandFactory commandFactory;
    private final SupportedListProvider supportedListProvider;
    /**
     * May be null, in which case the setters make no state changes at all.
     */
    final SettingStateController stateChecker;

    CameraHdrSettings(ConnectionManager connectionManager, CommandFactory commandFactory, SupportedListProvider supportedListProvider, SettingStateController stateChecker) {
        this.connectionManager = connectionManager;
        this.commandFactory = commandFactory;
        this.supportedListProvider = supportedListProvider;
        this.stateChecker = stateChecker;
    }

    final void getPhotoHdrEnabled(final ResponseListener<Boolean> callback) {
        // The reply is cast to SettingInformation and only its photo HDR flag is used. A null
        // callback still sends the command and logs the result.
        connectionManager.sendMessage(commandFactory.createCommand(CommandId.GET_SETTING_INFORMATION_PHONE_CAMERA, new CommandListener() {
            @Override
            public void onDataReceived(Object o) {
                SettingInformation info = (SettingInformation) o;
                Debug.info(TAG, "Success isPhotoHdrEnabled : " + info.isPhotoHdrOn());
                if (callback != null) {
                    callback.onSucceed(info.isPhotoHdrOn());
                }
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                Debug.error(TAG, "Fail isPhotoHdrEnabled :" + errCode + "-" + (errMsg != null ? errMsg : ""));
                if (callback != null) {
                    // The raw integer error is mapped to the SDK's ErrorCode; errMsg is passed on
                    // unchanged, even when null.
                    callback.onFailed(ResponseListener.ErrorCode.convertFrom(errCode), errMsg);
                }
            }
        }));
    }

    final void setPhotoHdrEnabled(ResponseListener<Void> listener, boolean isOn) {
        // If changeState refuses the move to SETTING, nothing is sent and this method calls no
        // listener itself; the listener is handed to changeState instead.
        if (null != stateChecker && !stateChecker.changeState(listener, CameraSettingState.SETTING)) {
            return;
        }
        // The state stays SETTING until PhotoHdrSetter or its request listener sets it back to
        // IDLE, on success or failure.
        supportedListProvider.getSupportedValues(new PhotoHdrSetter(this, listener, isOn), SupportedSetting.PHOTO_HDR);
    }

    final void getRecordingHdrEnabled(final ResponseListener<Boolean> callback) {
        // Uses the same command as getPhotoHdrEnabled; only the recording flag is read from the
        // shared SettingInformation reply.
        connectionManager.sendMessage(commandFactory.createCommand(CommandId.GET_SETTING_INFORMATION_PHONE_CAMERA, new CommandListener() {
            @Override
            public void onDataReceived(Object o) {
                SettingInformation info = (SettingInformation) o;
                Debug.info(TAG, "Success isRecordingHdrEnabled : " + info.isRecordingHdrOn());
                if (callback != null) {
                    callback.onSucceed(info.isRecordingHdrOn());
                }
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                Debug.error(TAG, "Fail isRecordingHdrEnabled : " + errCode + "-" + (errMsg != null ? errMsg : ""));
                if (callback != null) {
                    callback.onFailed(ResponseListener.ErrorCode.convertFrom(errCode), errMsg);
                }
            }
        }));
    }

    final void setRecordingHdrEnabled(ResponseListener<Void> listener, boolean isOn) {
        if (null != stateChecker && !stateChecker.changeState(listener, CameraSettingState.SETTING)) {
            return;
        }
        // The flag goes through the RECORDING_HDR supported-list lookup first; RecordingHdrSetter
        // then sends the request.
        supportedListProvider.getSupportedValues(new RecordingHdrSetter(this, listener, isOn), SupportedSetting.RECORDING_HDR);
    }
}
