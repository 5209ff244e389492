/*
 * Completes a connection started by AbstractDevice.connect: it copies the connected device's name,
 * serial number and version into the device, hooks a close listener, starts fetching supported
 * lists and builds the camera, file manager, setting and video player components. All four state
 * kinds are then set back to their start values before the caller's listener hears of success.
 * Failures go straight to the listener, with the int code mapped to an ErrorCode.
 */
package com.samsung.android.sdk.gear360.device;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.connection.Connection;
import com.samsung.android.sdk.gear360.core.connection.info.InformationDevice;
import com.samsung.android.sdk.gear360.core.state.FormatState;
import com.samsung.android.sdk.gear360.core.state.OperationState;
import com.samsung.android.sdk.gear360.core.state.ResetState;
import com.samsung.android.sdk.gear360.core.state.SettingsState;
import com.samsung.android.sdk.gear360.device.camera.Camera;

final class ConnectCallback implements com.samsung.android.sdk.gear360.core.connection.ConnectionManager.ConnectListener {
    final AbstractDevice device;
    private ResponseListener listener;


    ConnectCallback(AbstractDevice device, ResponseListener listener) {
        this.device = device;
        this.listener = listener;
    }

    @Override
    public void onConnected(Connection connection) {

        InformationDevice info = connection.getDeviceInfo();
        // Missing device info leaves model, serial and firmware null.
        device.modelName = info == null ? null : info.name;
        device.serialNumber = info == null ? null : info.serialNumber;
        device.firmwareVersion = info == null ? null : info.version;

        // The close listener reaches the device through this callback's device field.
        connection.addListener(new ConnectionClosedListener(this));

        // Fetching of supported lists begins here, before the camera and setting components that
        // receive the provider are created.
        device.supportedListProvider.fetchSupportedList();

        // create component
        device.camera = new Camera(device.connectionManager, device.commandFactory, device.supportedListProvider, device.stateManager);
        // Each connect replaces all four components with new instances that share this device's
        // connection manager, command factory and state manager.
        device.fileManager = new FileManager(device.context, device.connectionManager, device.commandFactory, device.commonInformation, device.stateManager, device.powerOffTimeCheck);
        device.setting = new Setting(device.connectionManager, device.commandFactory, device.supportedListProvider, device.stateManager, device.powerOffTimeCheck);
        device.videoPlayer = new VideoPlayer(device.connectionManager, device.commandFactory, device.stateManager, device.powerOffTimeCheck);

        // initialize state
        if (device.stateManager != null) {
            // Uses setState, not the changeState that reset and format use, to put every state
            // kind back to its start value on each connect.
            device.stateManager.setState(OperationState.HOME);
            device.stateManager.setState(SettingsState.IDLE);
            device.stateManager.setState(ResetState.IDLE);
            device.stateManager.setState(FormatState.IDLE);
        }

        if (listener != null) {
            listener.onSucceed(null);
        }
    }

    @Override
    public void onFailed(int errorCode, String message) {
        if (listener != null) {
            listener.onFailed(ResponseListener.ErrorCode.convertFrom(errorCode), message);
        }
    }
}
