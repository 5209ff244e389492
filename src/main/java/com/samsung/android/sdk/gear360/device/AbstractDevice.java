/*
 * Base device object that holds the connection manager, command factory, state manager and
 * per-device caches, and offers connect and disconnect, listener registration and device-level
 * requests. Connecting hands control to ConnectCallback, which fills the model, serial and
 * firmware fields and builds the camera, file manager, setting and video player components, so
 * those getters return null until a connection has succeeded. Battery and overheat events reach
 * callers through one handler per kind, which is registered with the connection manager only while
 * its listener list is in use. Reset and format requests first move the state manager into a busy
 * state and then run a chain of callback classes whose success and failure paths set that state
 * back to IDLE.
 */
package com.samsung.android.sdk.gear360.device;

import android.content.Context;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandFactory;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.connection.ConnectionManager;
import com.samsung.android.sdk.gear360.core.connection.event.DeviceEventListener;
import com.samsung.android.sdk.gear360.core.data.CommonInformation;
import com.samsung.android.sdk.gear360.core.data.SettingInformation;
import com.samsung.android.sdk.gear360.core.data.StorageSpace;
import com.samsung.android.sdk.gear360.core.data.SupportedSetting;
import com.samsung.android.sdk.gear360.core.state.FormatState;
import com.samsung.android.sdk.gear360.core.state.ResetState;
import com.samsung.android.sdk.gear360.core.state.StateManager;
import com.samsung.android.sdk.gear360.device.camera.Camera;
import com.samsung.android.sdk.gear360.device.data.BatteryInformation;
import com.samsung.android.sdk.gear360.device.data.Reset;
import com.samsung.android.sdk.gear360.device.data.StorageInformation;
import com.samsung.android.sdk.gear360.util.Debug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

abstract class AbstractDevice implements Device {

    /*
     * Fields used by this class's child class also
     */
    protected Context context;
    protected ConnectionManager connectionManager;
    /**
     * Caches the supported-value lists fetched after each connect; disconnect clears it, and the
     * camera and setting components read from it.
     */
    protected SupportedListProvider supportedListProvider;
    /**
     * Built in the constructor from the two versions and the model matched from the device name;
     * disconnect sets it to null, and ConnectCallback hands whatever it holds at connect time to
     * the file manager.
     */
    protected CommonInformation commonInformation;
    protected CommandFactory commandFactory;
    /**
     * Tracks operation, settings, reset and format states; resetSettings and formatStorage call
     * changeState and give up with STATE_IMPROPER when it throws IllegalStateException.
     */
    protected StateManager stateManager;

    /*
     * Common fields
     */
    final String tag = getClass().getSimpleName();

    private String deviceName;
    private String pairedAddress;
    /**
     * These three are filled by ConnectCallback from the connection's device info and stay null
     * before the first successful connect or when that info is missing.
     */
    String modelName = null;
    String firmwareVersion = null;
    String serialNumber = null;

    /**
     * These four components are built by ConnectCallback on each successful connect and stay null
     * until then.
     */
    Camera camera;
    FileManager fileManager;
    Setting setting;
    VideoPlayer videoPlayer;
    /**
     * Built once in the constructor rather than on connect, shared with the file manager, setting
     * and video player, and stopped by disconnect.
     */
    PowerOffTimeCheck powerOffTimeCheck;

    /**
     * Duplicates are not filtered here, so a listener added twice gets onClosed twice;
     * ConnectionClosedListener empties this list after every close.
     */
    final List<Device.ConnectionStatusListener> connectionStatusListeners;
    /**
     * Additions to this and the overheat list are checked with contains, and the first addition
     * also creates and registers the matching event handler.
     */
    List<Device.BatteryEventListener> batteryEventListeners;
    List<Device.DeviceOverheatedEventListener> overheatedEventListeners;

    /**
     * Non-null only while a handler is registered with the connection manager; checking this field
     * for null is what keeps the add methods from registering a second handler.
     */
    private DeviceEventListener overheatListener;
    private DeviceEventListener batteryListener;


    /**
     * Besides storing its arguments, the constructor derives the model from the device name and
     * creates the supported-list provider, power-off timer, state manager and the three listener
     * lists before any connection exists.
     */
    AbstractDevice(Context context, String deviceName, String pairedAddress, String hardwareVersion, String softwareVersion,
                   ConnectionManager connectionManager, CommandFactory commandFactory) throws IllegalArgumentException {

        // A null commandFactory is rejected with IllegalArgumentException before any field is set.
        if (commandFactory == null) {
            throw new IllegalArgumentException("connectionManager or commandFactory is null");
        }

        this.context = context;
        this.deviceName = deviceName;
        this.pairedAddress = pairedAddress;

        String model = SupportDevice.UNKNOWN.getValue();
        // Every SupportDevice value is tried and the last one found inside deviceName wins; a name
        // containing none of them keeps UNKNOWN's value.
        for (SupportDevice supportDevice : SupportDevice.values()) {
            if (deviceName.contains(supportDevice.getValue())) {
                model = supportDevice.getValue();
            }
        }

        this.commonInformation = new CommonInformation(hardwareVersion, softwareVersion, model);

        // initialize supportedListProvider
        this.supportedListProvider = new SupportedListProvider(connectionManager, commandFactory);
        // initialize powerOffTimeCheck
        this.powerOffTimeCheck = new PowerOffTimeCheck(connectionManager, commandFactory);

        this.commandFactory = commandFactory;
        this.connectionManager = connectionManager;

        // Wrapped with Collections.synchronizedList so each single add, remove, contains or clear
        // call on these lists is synchronized.
        this.connectionStatusListeners = Collections.synchronizedList(new ArrayList<ConnectionStatusListener>());
        this.batteryEventListeners = Collections.synchronizedList(new ArrayList<BatteryEventListener>());
        this.overheatedEventListeners = Collections.synchronizedList(new ArrayList<DeviceOverheatedEventListener>());

        this.stateManager = new StateManager();
    }

    @Override
    public String getName() {
        return deviceName;
    }

    @Override
    public String getPairedAddress() {
        return pairedAddress;
    }

    /**
     * Try to connect to the gear360 device
     *
     * @param listener {@link ResponseListener} to receive the connection result
     */
    protected final void connect(final ResponseListener<Void> listener) {
        // Without a connection manager nothing happens and the listener is never called.
        if (connectionManager != null) {
            // ConnectCallback fills device info, builds the components and resets the states
            // before it reports success to the listener.
            connectionManager.connect(new ConnectCallback(AbstractDevice.this, listener));
        }
    }

    /**
     * Disconnect connection with the gear360
     *
     * @param listener If disconnect fail, return the failed reason
     */
    protected final void disconnect(final ResponseListener<Void> listener) {

        // Without a connection manager nothing happens and the listener gets no callback.
        if (connectionManager != null) {
            connectionManager.disconnect(new ConnectionManager.DisconnectListener() {
                @Override
                public void onDisconnected() {
                    // The device info, the supported-list cache and the power-off timer are
                    // cleaned up whether or not a listener was given. This happens after the
                    // listener's onSucceed has returned.
                    if (listener != null) {
                        listener.onSucceed(null);
                    }

                    // remove connected device info
                    if (commonInformation != null) {
                        commonInformation = null;
                    }
                    // clear supported list cache
                    supportedListProvider.clearCache();

                    powerOffTimeCheck.stop();
                }

                @Override
                public void onFailed(int errorCode, String message) {
                    if (listener != null) {
                        // A failed disconnect leaves device info, cache and timer untouched; the
                        // int code is mapped through ErrorCode.convertFrom.
                        listener.onFailed(ResponseListener.ErrorCode.convertFrom(errorCode), message);
                    }
                }
            });
        }
    }

    /**
     * Check if a 360 camera is paired
     *
     * @return If the camera is paired return true else return false
     */
    @Override
    public boolean isPaired() {
        return connectionManager != null && connectionManager.isPaired();
    }

    /**
     * Check if a 360 camera is connected
     *
     * @return If the camera is connected return true else false
     */
    @Override
    public boolean isConnected() {
        return connectionManager != null && connectionManager.isConnected();
    }

    /**
     * Get {@link com.samsung.android.sdk.gear360.device.camera.Camera}
     *
     * @return {@link com.samsung.android.sdk.gear360.device.camera.Camera} instance of connected device
     */
    @Override
    public Camera getCamera() {
        return camera;
    }

    /**
     * Get {@link FileManager}
     *
     * @return {@link FileManager} instance of connected device
     */
    @Override
    public FileManager getFileManager() {
        return fileManager;
    }

    /**
     * Get {@link Setting}
     *
     * @return {@link Setting} instance of connected device
     */
    @Override
    public Setting getSetting() {
        return setting;
    }

    /**
     * Get {@link VideoPlayer}
     *
     * @return {@link VideoPlayer} instance of connected device
     */
    @Override
    public VideoPlayer getVideoPlayer() {
        return videoPlayer;
    }

    /**
     * Get connected 360 camera model number
     *
     * @return the model number of connected 360 camera.
     */
    @Override
    public String getModelName() {
        return modelName;
    }

    /**
     * Get serial number of connected device
     *
     * @return the serial number of connected 360 camera
     */
    @Override
    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Get firmware version of connected device
     *
     * @return the 360 camera firmware version
     */
    @Override
    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    /**
     * Add {@link ConnectionStatusListener} to receive connection close event
     *
     * @param connectionStatusListener ConnectionStatusListener instance
     */
    @Override
    public void addConnectionStatusListener(ConnectionStatusListener connectionStatusListener) {
        // Added without a duplicate check, unlike the battery and overheat lists.
        connectionStatusListeners.add(connectionStatusListener);
    }

    /**
     * Remove {@link ConnectionStatusListener} to not receive connection close event
     *
     * @param connectionStatusListener ConnectionStatusListener
     */
    @Override
    public void removeConnectionStatusListener(ConnectionStatusListener connectionStatusListener) {
        connectionStatusListeners.remove(connectionStatusListener);
    }

    /**
     * Set {@link DeviceOverheatedEventListener} to receive overheat notification
     *
     * @param deviceOverheatedEventListener {@link DeviceOverheatedEventListener}
     */
    @Override
    public void addOverheatedEventListener(DeviceOverheatedEventListener deviceOverheatedEventListener) {
        if (!overheatedEventListeners.contains(deviceOverheatedEventListener)) {
            this.overheatedEventListeners.add(deviceOverheatedEventListener);
        }

        // The handler is created and registered only while none is registered; later additions
        // only grow the list it reads. Without a connection manager the listener is stored but no
        // handler exists, so it gets no events.
        if (connectionManager != null && overheatListener == null) {
            overheatListener = new OverheatEventHandler(this);
            connectionManager.registerEventListener(overheatListener);
        }
    }

    /**
     * Unset {@link DeviceOverheatedEventListener} to receive overheat notification
     *
     * @param deviceOverheatedEventListener {@link DeviceOverheatedEventListener}
     */
    @Override
    public void removeOverheatedEventListener(
            DeviceOverheatedEventListener deviceOverheatedEventListener) {
        if (overheatedEventListeners.contains(deviceOverheatedEventListener)) {
            overheatedEventListeners.remove(deviceOverheatedEventListener);
        }
        // The handler is dropped only when the list ends up empty; removing an unknown listener
        // from an empty list also reaches here and just sets the already null field again.
        if (overheatedEventListeners.isEmpty()) {
            unregisterOverheatedListener();
        }
    }

    /**
     * Set {@link BatteryEventListener} to receive battery related event notification
     *
     * @param batteryEventListener {@link BatteryEventListener}
     */
    @Override
    public void addBatteryEventListener(BatteryEventListener batteryEventListener) {
        if (!batteryEventListeners.contains(batteryEventListener)) {
            this.batteryEventListeners.add(batteryEventListener);
        }

        // Same single-registration rule as for the overheat handler: one handler serves every
        // battery listener.
        if (connectionManager != null && batteryListener == null) {
            batteryListener = new BatteryEventHandler(this);
            connectionManager.registerEventListener(batteryListener);
        }
    }

    /**
     * Unset {@link BatteryEventListener} to receive battery related event notification
     *
     * @param batteryEventListener {@link BatteryEventListener}
     */
    @Override
    public void removeBatteryEventListener(
            BatteryEventListener batteryEventListener) {
        if (batteryEventListeners.contains(batteryEventListener)) {
            batteryEventListeners.remove(batteryEventListener);
        }
        if (batteryEventListeners.isEmpty()) {
            unregisterBatteryListener();
        }
    }

    /**
     * Unset all {@link BatteryEventListener} or {@link DeviceOverheatedEventListener}
     * to receive event notification
     */
    @Override
    public void removeAllEventListener() {
        // Empties both lists and unregisters both handlers in every case, so later add calls
        // register fresh handlers.
        if (!batteryEventListeners.isEmpty()) {
            batteryEventListeners.clear();
        }
        if (!overheatedEventListeners.isEmpty()) {
            overheatedEventListeners.clear();
        }

        unregisterBatteryListener();
        unregisterOverheatedListener();
    }

    private void unregisterOverheatedListener() {
        if (connectionManager != null && overheatListener != null) {
            connectionManager.unregisterEventListener(overheatListener);
        }
        // Cleared even when there is no connection manager so the next add call creates a new
        // handler.
        overheatListener = null;
    }

    private void unregisterBatteryListener() {
        if (connectionManager != null && batteryListener != null) {
            connectionManager.unregisterEventListener(batteryListener);
        }
        batteryListener = null;
    }


    /**
     * Get gear360 battery status
     *
     * @param listener {@link ResponseListener} to receive battery status(Battery level and Charing status)
     */

    @Override
    public void getBatteryInformation(final ResponseListener<BatteryInformation> listener) {
        // Asks for the full setting information and keeps only its battery level and charging
        // status.
        connectionManager.sendMessage(
                commandFactory.createCommand(CommandId.GET_SETTING_INFORMATION_PHONE_CAMERA
                        , new CommandListener() {
                            @Override
                            public void onDataReceived(Object obj) {
                                SettingInformation settingData = (SettingInformation) obj;

                                Debug.info(tag, "Success GET_SETTING_INFORMATION_PHONE_CAMERA");

                                BatteryInformation batteryInfo = new BatteryInformation();
                                // The level is copied before the status is parsed, but the object
                                // is dropped if parsing fails.
                                batteryInfo.setBatteryLevel(settingData.getBatteryLevel());
                                // An unknown charging status fails the whole request with
                                // RESPONSE_INVALID instead of returning a partial result.
                                try {
                                    batteryInfo.setBatteryStatus(BatteryInformation.BatteryStatus.convertFrom(settingData.getChargingStatus()));
                                } catch (IllegalArgumentException ex) {
                                    Debug.error(tag, "setBatteryStatus() " + ex.toString());
                                    if (listener != null) {
                                        listener.onFailed(ResponseListener.ErrorCode.RESPONSE_INVALID, "setBatteryStatus(): " + ex.toString());
                                    }
                                    return;
                                }

                                Debug.info(tag, "Succeed to get battery status: " + batteryInfo.toString());

                                if (listener != null) {
                                    listener.onSucceed(batteryInfo);
                                }
                            }

                            @Override
                            public void onFailed(int errorCode, String reason) {
                                Debug.error(tag, "Failed GET_SETTING_INFORMATION_PHONE_CAMERA"
                                        + ". Code: " + errorCode + " Message: " + (reason == null ? "" : reason));

                                if (listener != null) {
                                    // Command failures carry an int code, which convertFrom maps
                                    // to the caller's ErrorCode.
                                    listener.onFailed(ResponseListener.ErrorCode.convertFrom(errorCode), reason);
                                }
                            }
                        }));
    }

    /**
     * Get memory information
     *
     * @param listener {@link ResponseListener} to receive storage information
     */
    @Override
    public void getStorageInformation(final ResponseListener<StorageInformation> listener) {
        // Copies total, available and used sizes from the StorageSpace reply without further
        // checks.
        connectionManager.sendMessage(
                commandFactory.createCommand(CommandId.STORAGE_INFO_REQUEST_PHONE_CAMERA
                        , new CommandListener() {
                            @Override
                            public void onDataReceived(Object obj) {
                                StorageSpace storageSpace = (StorageSpace) obj;

                                Debug.info(tag, "Success STORAGE_INFO_REQUEST_PHONE_CAMERA");

                                StorageInformation storageInfo = new StorageInformation();
                                storageInfo.setTotalSize(storageSpace.totalSize);
                                storageInfo.setAvailableSize(storageSpace.availableSize);
                                storageInfo.setUsedSize(storageSpace.usedSize);

                                Debug.info(tag, "Succeed to get storage information");

                                if (listener != null) {
                                    listener.onSucceed(storageInfo);
                                }
                            }

                            @Override
                            public void onFailed(int errorNo, String reason) {
                                Debug.error(tag, "Failed STORAGE_INFO_REQUEST_PHONE_CAMERA"
                                        + ". Code: " + errorNo + " Message: " + (reason == null ? "" : reason));

                                if (listener != null) {
                                    listener.onFailed(ResponseListener.ErrorCode.convertFrom(errorNo), reason);
                                }
                            }
                        }));
    }

    /**
     * Reset the Gear 360 settings
     *
     * @param listener {@link ResponseListener} to receive result callback
     */
    @Override
    public void resetSettings(ResponseListener<Void> listener, Reset resetOption) {
        // Reset option check
        if (resetOption == null) {
            if (listener != null) {
                listener.onFailed(ResponseListener.ErrorCode.REQUEST_INVALID, "reset option is null");
            }
            return;
        }

        // Change status
        try {
            // The state moves to RESETTING before anything is sent; if StateManager rejects the
            // move, the caller gets STATE_IMPROPER and no command goes out.
            stateManager.changeState(ResetState.RESETTING);
        } catch (IllegalStateException ex) {
            if (listener != null) {
                listener.onFailed(ResponseListener.ErrorCode.STATE_IMPROPER, ex.getMessage());
            }
            return;
        }

        // The supported reset options are fetched first; ResetSettingsListener sends the reset
        // command only when resetOption is in that list.
        getSupportedResetList(new ResetSettingsListener(this, listener, resetOption));
    }

    /**
     * Format the external storage of gear360
     *
     * @param listener {@link ResponseListener} to receive result callback
     */
    @Override
    public void formatStorage(final ResponseListener<Void> listener) {
        // Change status
        try {
            // If StateManager rejects the move to FORMATTING, the caller gets STATE_IMPROPER and
            // nothing is sent.
            stateManager.changeState(FormatState.FORMATTING);
        } catch (IllegalStateException ex) {
            if (listener != null) {
                listener.onFailed(ResponseListener.ErrorCode.STATE_IMPROPER, ex.getMessage());
            }
            return;
        }

        // The chain runs in this order: the remaining-storage request, RemainingStorageCallback
        // extracts the card state, FormatStorageListener sends the format command only for an
        // external card, FormatCommandListener asks the file manager to update its database, and
        // DatabaseUpdateListener reports the result.
        final FormatStorageListener formatStorageListener = new FormatStorageListener(this, listener);

        // Check if memory card is inserted
        connectionManager.sendMessage(
                commandFactory.createCommand(CommandId.GET_REMAIN_STORAGE_INFORMATION_PHONE_CAMERA,
                        new RemainingStorageCallback(this, formatStorageListener)));
    }

    /**
     * Get Gear 360 supported reset settings
     *
     * @param listener {@link ResponseListener} to receive result callback
     */
    @Override
    public void getSupportedResetList(final ResponseListener<List<Reset>> listener) {
        // Asks the provider for the RESET supported values as strings and turns each into a Reset
        // with Reset.convertFrom.
        supportedListProvider.getSupportedValues(new ResponseListener() {
            @Override
            public void onSucceed(Object obj) {
                List<Reset> supportedList = new ArrayList<>();
                // The provider's listener is untyped, so the result is cast to a list of strings
                // here.
                List<String> valueList = (List<String>) obj;

                // Parse string to enum
                if (valueList != null) {
                    // A single unknown string fails the whole list with RESPONSE_INVALID and
                    // nothing partial is passed on.
                    try {
                        for (String opt : valueList) {
                            supportedList.add(Reset.convertFrom(opt));
                        }
                    } catch (IllegalArgumentException ex) {
                        Debug.error(tag, "Parsing error: " + ex.toString());

                        if (listener != null) {
                            listener.onFailed(ErrorCode.RESPONSE_INVALID, "Parsing failed to getSupportedResetList");
                        }
                        return;
                    }
                }

                // A null value list yields an empty list rather than a failure, which
                // ResetSettingsListener then treats as not containing the requested option.
                if (listener != null) {
                    listener.onSucceed(supportedList);
                }
            }

            @Override
            public void onFailed(ErrorCode errorCode, String reason) {
                // The provider already gives an ErrorCode, so it is passed on unchanged, unlike
                // the int codes from commands that go through convertFrom.
                Debug.error(tag, "Failed to get the reset list. Code: " + errorCode + " message: " + (reason == null ? "" : reason));

                if (listener != null) {
                    listener.onFailed(errorCode, reason);
                }
            }
        }, SupportedSetting.RESET);
    }
}
