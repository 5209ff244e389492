/*
 * Reads and changes three device settings (beep volume, LED indicator and auto power off time)
 * over a connection, and passes device-pushed changes of two of them on to registered callers.
 * Each set call first moves mStateManager to SETTING, then fetches the supported values from
 * mSupportedListProvider, sends a change command only if the requested value is among them, and
 * returns the state to IDLE on each callback path before answering the caller. Get calls skip the
 * state manager, send a settings query and convert the one field they need. For event delivery,
 * each kind keeps a list of caller listeners and at most one DeviceEventListener registered with
 * the connection manager. That handler is created when a listener is added and unregistered when
 * its list becomes empty.
 */
package com.samsung.android.sdk.gear360.device;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandFactory;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.connection.ConnectionManager;
import com.samsung.android.sdk.gear360.core.connection.event.DeviceEventListener;
import com.samsung.android.sdk.gear360.core.data.SettingInformation;
import com.samsung.android.sdk.gear360.core.data.SupportedSetting;
import com.samsung.android.sdk.gear360.core.state.SettingsState;
import com.samsung.android.sdk.gear360.core.state.StateManager;
import com.samsung.android.sdk.gear360.device.data.AutoPowerOffTime;
import com.samsung.android.sdk.gear360.device.data.BeepVolume;
import com.samsung.android.sdk.gear360.util.Debug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Setting values are not cached here: each get and set asks the device afresh. Only the two
 * listener lists and the two handler references persist between calls.
 */
public class Setting {
    /**
     * ON and OFF are used twice: as the entries looked up in the supported LED list, and as the
     * payload of the LED change command. A request passes only if the provider reports exactly
     * this spelling.
     */
    private static final String ON = "On";
    private static final String OFF = "Off";

    /**
     * Derived from the runtime class, so a subclass logs under its own simple name rather than
     * "Setting".
     */
    final String TAG = this.getClass().getSimpleName();
    /**
     * Carries every command and event registration. The register and unregister helpers check it
     * for null, but the get and set methods use it directly.
     */
    final ConnectionManager mConnectionManager;
    final CommandFactory mCommandFactory;
    /**
     * Acts as a gate for the set operations: each set moves it to SETTING before any device
     * traffic and back to IDLE once the attempt ends. The get methods do not consult it.
     */
    final StateManager mStateManager;
    /**
     * Supplies, for a given SupportedSetting, the raw string values the device accepts. Set
     * methods check requested values against these before sending.
     */
    private final SupportedListProvider mSupportedListProvider;

    /**
     * A null handler means nothing is registered for that event kind, and a non-null one means it
     * is registered. The register and unregister helpers keep this pairing so that at most one
     * handler per kind is attached.
     */
    private DeviceEventListener mAutoPowerOffEventHandler;
    /**
     * Listeners are kept in registration order with duplicates filtered on add. A null can be
     * stored if a caller adds null, which is why the dispatch loops skip null entries.
     */
    private List<AutoPowerOffTimeEventListener> mAutoPowerOffTimeEventListenerList;
    private DeviceEventListener mBeepVolumeEventHandler;
    private List<BeepVolumeEventListener> mBeepVolumeEventListenerList;
    /**
     * Used only by refreshAutoPowerOffTime.
     */
    private PowerOffTimeCheck mPowerOffTimeCheck;

    /**
     * The listener interface that receive Auto power off time changed
     * event.
     *
     * @see AutoPowerOffTime
     * @see #addAutoPowerOffTimeEventListener
     * @see #removeAutoPowerOffTimeEventListener
     */
    public interface AutoPowerOffTimeEventListener {
        /**
         * Called when Auto power off time is changed in the device.
         * This is the callback method for {@link
         * #addAutoPowerOffTimeEventListener}.
         *
         * @param time The current auto power off time
         * @see AutoPowerOffTime
         */
        void onAutoPowerOffTimeChanged(AutoPowerOffTime time);
    }

    /**
     * The listener interface that receive beep volume changed event.
     *
     * @see BeepVolume
     * @see #addBeepVolumeEventListener
     * @see #removeBeepVolumeEventListener
     */
    public interface BeepVolumeEventListener {
        /**
         * Called when Beep volume is changed in the device.
         * This is the callback method for {@link
         * #addBeepVolumeEventListener}.
         *
         * @param beepVolume The current beep volume
         * @see BeepVolume
         */
        void onBeepVolumeChanged(BeepVolume beepVolume);
    }

    /**
     * Both listener lists start empty and no handler is registered until the first add call, so
     * creating an instance sends nothing to the connection manager.
     */
    protected Setting(ConnectionManager connectionManager, CommandFactory commandFactory,
            SupportedListProvider supportedListProvider,
            StateManager stateManager,
            PowerOffTimeCheck powerOffTimeCheck) {
        mConnectionManager = connectionManager;
        mCommandFactory = commandFactory;
        mSupportedListProvider = supportedListProvider;
        mStateManager = stateManager;
        mPowerOffTimeCheck = powerOffTimeCheck;
        // Each individual list operation is synchronized, so adds and removes from caller threads
        // cannot corrupt the list while an event handler copies it. A contains followed by an add
        // is still two separate locked steps.
        mAutoPowerOffTimeEventListenerList = Collections
                .synchronizedList(new ArrayList<>());
        mBeepVolumeEventListenerList = Collections.synchronizedList(new ArrayList<>());
    }

    /**
     * Adds the given listener to receive Auto power off time changed
     * event. If you are already registered the same listener, this
     * method is just ignored.
     *
     * @param listener The callback method for receiving the auto
     *            power off time changed event
     * @see AutoPowerOffTimeEventListener#onAutoPowerOffTimeChanged
     * @see #removeAutoPowerOffTimeEventListener
     * @see #removeAllEventListener
     */
    public void addAutoPowerOffTimeEventListener(AutoPowerOffTimeEventListener listener) {
        // The duplicate check uses equals, so adding the same listener twice leaves one entry and
        // a single remove fully detaches it.
        if (!mAutoPowerOffTimeEventListenerList.contains(listener)) {
            mAutoPowerOffTimeEventListenerList.add(listener);
        }

        // Called on every add, including ignored duplicates. The helper does nothing once a
        // handler exists, so the device-side registration happens once per kind.
        registerAutoPowerOffEventListener();
    }

    /**
     * Removes a listener which is previously added by
     * {@link #addAutoPowerOffTimeEventListener}.
     *
     * @param listener The callback method for receiving the auto
     *            power off time changed event to be removed
     * @see AutoPowerOffTimeEventListener#onAutoPowerOffTimeChanged
     * @see #addAutoPowerOffTimeEventListener
     * @see #removeAllEventListener
     */
    public void removeAutoPowerOffTimeEventListener(AutoPowerOffTimeEventListener listener) {
        // remove on its own would also just return false for an absent listener; the contains
        // check only skips that no-op call.
        if (mAutoPowerOffTimeEventListenerList.contains(listener)) {
            mAutoPowerOffTimeEventListenerList.remove(listener);
        }

        // Once the last listener is gone the handler is unregistered, so the device event stops
        // being routed here. This also runs when the list was already empty, which only clears the
        // already-null handler field again.
        if (mAutoPowerOffTimeEventListenerList.isEmpty()) {
            unregisterAutoPowerOffEventListener();
        }
    }

    /**
     * Adds the given listener to receive beep volume changed event. If
     * you are already registered the same listener, this method is just ignored.
     *
     * @param listener The callback method for receiving the beep
     *            volume changed event
     * @see BeepVolumeEventListener#onBeepVolumeChanged
     * @see #removeBeepVolumeEventListener
     * @see #removeAllEventListener
     */
    public void addBeepVolumeEventListener(BeepVolumeEventListener listener) {
        // Same duplicate rule as the auto power off list, based on equals.
        if (!mBeepVolumeEventListenerList.contains(listener)) {
            mBeepVolumeEventListenerList.add(listener);
        }

        // Idempotent: only the first add creates and registers the beep volume handler.
        registerBeepVolumeEventListener();
    }

    /**
     * Removes a listener which is previously added by
     * {@link #addBeepVolumeEventListener}.
     *
     * @param listener The callback method for receiving the beep
     *            volume changed event to be removed
     * @see BeepVolumeEventListener#onBeepVolumeChanged
     * @see #addBeepVolumeEventListener
     * @see #removeAllEventListener
     */
    public void removeBeepVolumeEventListener(BeepVolumeEventListener listener) {
        if (mBeepVolumeEventListenerList.contains(listener)) {
            mBeepVolumeEventListenerList.remove(listener);
        }

        // Dropping the last beep volume listener unregisters that handler; the auto power off
        // handler is unaffected.
        if (mBeepVolumeEventListenerList.isEmpty()) {
            unregisterBeepVolumeEventListener();
        }
    }

    /**
     * Removes all of listeners which are previously added by
     * {@link #addAutoPowerOffTimeEventListener} or
     * {@link #addBeepVolumeEventListener}.
     *
     * @see AutoPowerOffTimeEventListener#onAutoPowerOffTimeChanged
     * @see BeepVolumeEventListener#onBeepVolumeChanged
     * @see #addAutoPowerOffTimeEventListener
     * @see #addBeepVolumeEventListener
     * @see #removeAutoPowerOffTimeEventListener
     * @see #removeBeepVolumeEventListener
     */
    public void removeAllEventListener() {
        // Both lists are cleared, and both handlers are then unregistered even if a list was
        // already empty. The unregister helpers tolerate a missing handler.
        if (!mAutoPowerOffTimeEventListenerList.isEmpty()) {
            mAutoPowerOffTimeEventListenerList.clear();
        }

        if (!mBeepVolumeEventListenerList.isEmpty()) {
            mBeepVolumeEventListenerList.clear();
        }

        unregisterAutoPowerOffEventListener();
        unregisterBeepVolumeEventListener();
    }

    /**
     * Creates the auto power off handler lazily. With a null mConnectionManager nothing is
     * registered, and added listeners stay stored but are not called.
     */
    private void registerAutoPowerOffEventListener() {
        if (mConnectionManager != null) {
            // The null check keeps repeated add calls from registering a second handler for the
            // same event.
            if (null == mAutoPowerOffEventHandler) {
                mAutoPowerOffEventHandler = new DeviceEventListener() {

                    @Override
                    public int[] getInterestEventIdList() {
                        // The connection manager routes only the event ids listed here to this
                        // handler.
                        return new int[] {
                                CommandId.AUTO_POWER_OFF_UPDATE_CAMERA_PHONE.getValue()
                        };
                    }

                    @Override
                    public void onEventReceived(int eventId, Object... extras) {
                        // The id is checked again, so any other id that arrives is ignored without
                        // logging.
                        if (eventId == CommandId.AUTO_POWER_OFF_UPDATE_CAMERA_PHONE.getValue()) {
                            // The new value is expected as a string in extras[0]. Null or empty
                            // extras fall through to the "Invalid eventData" log below, and no
                            // listener is notified.
                            if (extras != null && extras.length > 0) {
                                String eventData = (String) extras[0];
                                AutoPowerOffTime apoTime = null;
                                try {
                                    // If the string does not convert, the error is logged and the
                                    // method returns, so listeners never see a malformed update.
                                    apoTime = AutoPowerOffTime.convertFrom(eventData);
                                } catch (IllegalArgumentException e) {
                                    Debug.error(TAG, "registerDeviceEventListener(): AUTO_POWER_OFF_UPDATE_CAMERA_PHONE - " + e.toString());
                                    return;
                                }

                                // The loop walks a copy of the list. A listener that adds or
                                // removes listeners inside its callback therefore does not alter
                                // this pass, and the change takes effect from the next event.
                                for (AutoPowerOffTimeEventListener eventListener :
                                        new ArrayList<>(mAutoPowerOffTimeEventListenerList)) {
                                    // Skips a null that was stored by add(null).
                                    if (null != eventListener) {
                                        eventListener.onAutoPowerOffTimeChanged(apoTime);
                                    }
                                }
                                // The return keeps a successful dispatch from reaching the
                                // invalid-data log below.
                                return;
                            }

                            Debug.error(TAG, "registerDeviceEventListener(): AUTO_POWER_OFF_UPDATE_CAMERA_PHONE - Invalid eventData");
                        }
                    }
                };
                mConnectionManager.registerEventListener(mAutoPowerOffEventHandler);
            }
        }
    }

    /**
     * Mirrors the auto power off registration for the beep status event, with its own handler
     * field and listener list.
     */
    private void registerBeepVolumeEventListener() {
        if (mConnectionManager != null) {
            if (null == mBeepVolumeEventHandler) {
                mBeepVolumeEventHandler = new DeviceEventListener() {

                    @Override
                    public int[] getInterestEventIdList() {
                        return new int[] {
                                CommandId.BEEP_STATUS_CHANGE_UPDATE_CAMERA_PHONE.getValue()
                        };
                    }

                    @Override
                    public void onEventReceived(int eventId, Object... extras) {

                        // Only BEEP_STATUS_CHANGE_UPDATE_CAMERA_PHONE is handled. Its payload
                        // string is converted with BeepVolume.convertFrom.
                        if (eventId == CommandId.BEEP_STATUS_CHANGE_UPDATE_CAMERA_PHONE.getValue()) {
                            if (extras != null && extras.length > 0) {
                                String eventData = (String) extras[0];
                                BeepVolume beepVolume = null;
                                try {
                                    // A conversion failure logs and returns before any listener
                                    // runs.
                                    beepVolume = BeepVolume.convertFrom(eventData);
                                } catch (IllegalArgumentException e) {
                                    Debug.error(TAG, "registerDeviceEventListener(): BEEP_STATUS_CHANGE_UPDATE_CAMERA_PHONE - " + e.toString());
                                    return;
                                }

                                // Walks a copy for the same reason as the auto power off dispatch:
                                // callbacks may change the list safely.
                                for (BeepVolumeEventListener eventListener :
                                        new ArrayList<>(mBeepVolumeEventListenerList)) {
                                    if (null != eventListener) {
                                        eventListener.onBeepVolumeChanged(beepVolume);
                                    }
                                }
                                // Prevents the invalid-data log from running after a successful
                                // dispatch.
                                return;
                            }

                            Debug.error(TAG, "registerDeviceEventListener(): BEEP_STATUS_CHANGE_UPDATE_CAMERA_PHONE - Invalid eventData");
                        }
                    }
                };
                mConnectionManager.registerEventListener(mBeepVolumeEventHandler);
            }
        }
    }

    /**
     * The field is set to null even when mConnectionManager is null. A later add then builds and
     * registers a fresh handler rather than reusing a stale one.
     */
    private void unregisterAutoPowerOffEventListener() {
        if (mConnectionManager != null && null != mAutoPowerOffEventHandler) {
            mConnectionManager.unregisterEventListener(mAutoPowerOffEventHandler);
        }
        mAutoPowerOffEventHandler = null;
    }

    /**
     * The same reset rule as the auto power off unregister: after this call the next beep volume
     * add registers a new handler.
     */
    private void unregisterBeepVolumeEventListener() {
        if (mConnectionManager != null && null != mBeepVolumeEventHandler) {
            mConnectionManager.unregisterEventListener(mBeepVolumeEventHandler);
        }
        mBeepVolumeEventHandler = null;
    }

    /**
     * Refresh Auto power off time.
     *
     * @see #addAutoPowerOffTimeEventListener
     */
    public void refreshAutoPowerOffTime() {
        // There is no listener parameter. This only restarts the idle clock of
        // mPowerOffTimeCheck, and no result is returned through this method.
        mPowerOffTimeCheck.recordTimeUpdate();
    }

    /**
     * Sets beep volume.
     *
     * @param listener The callback method for receiving the result of
     *            operation
     * @param beepVolume The beep volume to set
     * @see BeepVolume
     * @see ResponseListener
     * @see #getBeepVolume
     */
    public void setBeepVolume(final ResponseListener<Void> listener, final BeepVolume beepVolume) {
        // A null value is rejected before the state change, so it never moves the state manager to
        // SETTING and needs no IDLE reset.
        if (beepVolume == null) {
            if (listener != null) {
                listener.onFailed(ResponseListener.ErrorCode.REQUEST_INVALID, "beepVolume is null");
            }
            return;
        }

        // If the state manager refuses the transition by throwing IllegalStateException, the
        // request ends here with STATE_IMPROPER. No IDLE reset is made, because this call never
        // entered SETTING.
        try {
            mStateManager.setState(SettingsState.SETTING);
        } catch (IllegalStateException e) {
            if (listener != null) {
                listener.onFailed(ResponseListener.ErrorCode.STATE_IMPROPER, e.getMessage());
            }
            return;
        }

        // The supported list is fetched fresh for each call. Each callback path below sets IDLE
        // before answering, so the gate reopens whether the request succeeds, is rejected or
        // fails.
        this.getSupportedBeepVolumeList(new ResponseListener<List<BeepVolume>>() {

            @Override
            public void onFailed(ErrorCode errorCode, String errorMsg) {
                Debug.error(TAG, "Failed getSupportedBeepVolumeList(). Code: " + errorCode
                        + " Message: " + (errorMsg != null ? errorMsg : ""));
                // IDLE is restored before the caller's onFailed runs, so the caller may start
                // another set from inside that callback without getting STATE_IMPROPER.
                mStateManager.setState(SettingsState.IDLE);
                if (listener != null) {
                    listener.onFailed(errorCode, errorMsg);
                }
            }

            @Override
            public void onSucceed(List<BeepVolume> beepVolumeList) {
                Debug.info(TAG, "Success getSupportedBeepVolumeList()");
                // Membership uses BeepVolume equals. A null list is rejected, and so is the empty
                // list getSupportedBeepVolumeList reports when the provider returned null. For
                // example, a value absent from the list leads to IDLE followed by REQUEST_INVALID,
                // and no command is sent.
                if (beepVolumeList != null && beepVolumeList.contains(beepVolume)) {
                    // The command carries beepVolume.getValue() as its payload. Its two callbacks
                    // are the only places the state leaves SETTING on this path.
                    mConnectionManager.sendMessage(mCommandFactory.createCommand(
                            CommandId.BEEP_STATUS_CHANGE_REQUEST_PHONE_CAMERA,
                            new CommandListener() {

                                @Override
                                public void onFailed(int errorCode, String errorMsg) {
                                    Debug.error(TAG,
                                            "Failed BEEP_STATUS_CHANGE_REQUEST_PHONE_CAMERA. Code: "
                                                    + errorCode + " Message: "
                                                    + (errorMsg != null ? errorMsg : ""));
                                    mStateManager.setState(SettingsState.IDLE);
                                    if (listener != null) {
                                        // The integer code from the command layer is mapped to a
                                        // ResponseListener.ErrorCode before reaching the caller.
                                        listener.onFailed(ResponseListener.ErrorCode.convertFrom(errorCode), errorMsg);
                                    }
                                }

                                @Override
                                public void onDataReceived(Object extra) {
                                    Debug.info(TAG, "Succeed BEEP_STATUS_CHANGE_REQUEST_PHONE_CAMERA");
                                    mStateManager.setState(SettingsState.IDLE);
                                    if (listener != null) {
                                        // The result type is Void, so success is reported with
                                        // null and the command's extra is ignored.
                                        listener.onSucceed(null);
                                    }
                                }

                            }, beepVolume.getValue()));
                } else {
                    // A value the device does not list ends the request locally with
                    // REQUEST_INVALID.
                    mStateManager.setState(SettingsState.IDLE);
                    if (listener != null) {
                        listener.onFailed(ResponseListener.ErrorCode.REQUEST_INVALID, "beep volume is invalid");
                    }
                }
            }
        });
    }

    /**
     * Gets beep volume.
     *
     * @param listener The callback method for receiving the result of
     *            operation
     * @see BeepVolume
     * @see ResponseListener
     * @see #setBeepVolume
     */
    public void getBeepVolume(final ResponseListener<BeepVolume> listener) {
        // A read-only query: it sends GET_SETTING_INFORMATION_PHONE_CAMERA without touching the
        // state manager, so it can run while a set is in progress.
        mConnectionManager.sendMessage(
                mCommandFactory.createCommand(CommandId.GET_SETTING_INFORMATION_PHONE_CAMERA,
                        new CommandListener() {

                            @Override
                            public void onFailed(int errorCode, String errorMsg) {
                                Debug.error(TAG,
                                        "Failed GET_SETTING_INFORMATION_PHONE_CAMERA. Code: "
                                                + errorCode + " Message: "
                                                + (errorMsg != null ? errorMsg : ""));

                                if (listener != null) {
                                    listener.onFailed(ResponseListener.ErrorCode.convertFrom(errorCode), errorMsg);
                                }
                            }

                            @Override
                            public void onDataReceived(Object extra) {
                                // The reply to this command is expected to be a SettingInformation
                                // holding all settings; only its beep volume field is used here.
                                SettingInformation settingInfo = (SettingInformation) extra;
                                Debug.info(TAG,
                                        "Success GET_SETTING_INFORMATION_PHONE_CAMERA. Beep level: "
                                                + settingInfo.getBeepVolume());
                                BeepVolume beepVolume = null;
                                try {
                                    // A beep value that does not convert is reported as
                                    // RESPONSE_INVALID, which separates a bad device reply from a
                                    // bad request.
                                    beepVolume = BeepVolume.convertFrom(settingInfo.getBeepVolume());
                                } catch (IllegalArgumentException e) {
                                    if (listener != null) {
                                        listener.onFailed(ResponseListener.ErrorCode.RESPONSE_INVALID, "getBeepVolume(): " + e.toString());
                                    }
                                    return;
                                }

                                if (listener != null) {
                                    listener.onSucceed(beepVolume);
                                }
                            }
                        }));
    }

    /**
     * Gets supported beep volume list.
     *
     * @param listener The callback method for receiving the list of
     *            supported beep volume
     * @see BeepVolume
     * @see ResponseListener
     */
    public void getSupportedBeepVolumeList(final ResponseListener<List<BeepVolume>> listener) {
        // Asks the provider for the raw BEEP_VOLUME strings and converts them into BeepVolume
        // values. setBeepVolume validates against this list.
        mSupportedListProvider.getSupportedValues(new ResponseListener<List<String>>() {

            @Override
            public void onFailed(ErrorCode errorCode, String errorMsg) {
                Debug.error(TAG, "Failed GET_SETTING_INFORMATION_PHONE_CAMERA. Code: " + errorCode +
                        " Message: " + (errorMsg != null ? errorMsg : ""));
                if (listener != null) {
                    listener.onFailed(errorCode, errorMsg);
                }
            }

            @Override
            public void onSucceed(List<String> beepVolumeStringList) {
                // The list is built fresh, so a null string list from the provider yields an empty
                // success rather than a failure.
                List<BeepVolume> beepVolumeList = new ArrayList<>();
                if (beepVolumeStringList != null) {
                    // The try wraps the whole loop: one unconvertible string aborts the request
                    // with RESPONSE_INVALID, and no partial list is delivered.
                    try {
                        for (String volumeString : beepVolumeStringList) {
                            beepVolumeList.add(BeepVolume.convertFrom(volumeString));
                        }
                    } catch (IllegalArgumentException e) {
                        if (listener != null) {
                            listener.onFailed(ResponseListener.ErrorCode.RESPONSE_INVALID, "getSupportedBeepVolumeList(): " + e.toString());
                        }
                        return;
                    }
                }

                if (listener != null) {
                    listener.onSucceed(beepVolumeList);
                }
            }
        }, SupportedSetting.BEEP_VOLUME);
    }

    /**
     * Sets whether to show LED.
     *
     * @param listener The callback method for receiving the result of
     *            operation
     * @param isLedEnabled True to set LED status on. False to set 
     *            LED status off
     * @see ResponseListener
     * @see #isLedEnabled
     */
    public void setLedEnabled(final ResponseListener<Void> listener, final boolean isLedEnabled) {
        // No null check is needed because the flag is a primitive. The state gate works the same
        // way as in setBeepVolume.
        try {
            mStateManager.setState(SettingsState.SETTING);
        } catch (IllegalStateException e) {
            if (listener != null) {
                listener.onFailed(ResponseListener.ErrorCode.STATE_IMPROPER, e.getMessage());
            }
            return;
        }

        // Here the raw LED_INDICATOR strings are checked directly instead of through a typed list
        // method.
        mSupportedListProvider.getSupportedValues(new ResponseListener<List<String>>() {

            @Override
            public void onFailed(ErrorCode errorCode, String errorMsg) {
                Debug.error(TAG,
                        "Failed getSupportedList(). Code: " + errorCode + " Message: "
                                + (errorMsg != null ? errorMsg : ""));
                mStateManager.setState(SettingsState.IDLE);
                if (listener != null) {
                    listener.onFailed(errorCode, errorMsg);
                }
            }

            @Override
            public void onSucceed(List<String> ledList) {
                Debug.info(TAG, "Success getSupportedList()");
                // For example, with isLedEnabled true the code looks for "On". If the provider
                // lists only "Off", the request is rejected and the state returns to IDLE.
                if (ledList != null && ledList.contains(isLedEnabled ? ON : OFF)) {
                    mConnectionManager.sendMessage(mCommandFactory.createCommand(
                            CommandId.LED_STATUS_CHANGE_REQUEST_PHONE_CAMERA,
                            new CommandListener() {

                                @Override
                                public void onFailed(int errorCode, String errorMsg) {
                                    Debug.error(TAG,
                                            "Failed LED_STATUS_CHANGE_REQUEST_PHONE_CAMERA. Code: "
                                                    + errorCode + " Message: "
                                                    + (errorMsg != null ? errorMsg : ""));
                                    // Resets the gate on command failure before the caller hears
                                    // about it.
                                    mStateManager.setState(SettingsState.IDLE);
                                    if (listener != null) {
                                        listener.onFailed(ResponseListener.ErrorCode.convertFrom(errorCode), errorMsg);
                                    }
                                }

                                @Override
                                public void onDataReceived(Object extra) {
                                    Debug.info(TAG,
                                            "Succeed LED_STATUS_CHANGE_REQUEST_PHONE_CAMERA");
                                    mStateManager.setState(SettingsState.IDLE);
                                    if (listener != null) {
                                        listener.onSucceed(null);
                                    }
                                }

                            }, isLedEnabled ? ON : OFF));

                    // The return takes the place of an else: only when the value is unsupported
                    // does the code reach the IDLE reset and REQUEST_INVALID below.
                    return;
                }

                mStateManager.setState(SettingsState.IDLE);
                if (listener != null) {
                    listener.onFailed(ResponseListener.ErrorCode.REQUEST_INVALID, "LED value is invalid");
                }
            }
        }, SupportedSetting.LED_INDICATOR);
    }

    /**
     * Gets whether LED is enabled or not.
     *
     * @param listener The callback method for receiving the result of
     *            operation
     * @see ResponseListener
     * @see #setLedEnabled
     */
    public void isLedEnabled(final ResponseListener<Boolean> listener) {
        // Reuses the settings query. The LED flag is read as a boolean, so unlike the other
        // getters there is no conversion step and no RESPONSE_INVALID path.
        mConnectionManager.sendMessage(
                mCommandFactory.createCommand(CommandId.GET_SETTING_INFORMATION_PHONE_CAMERA,
                        new CommandListener() {

                            @Override
                            public void onFailed(int errorCode, String errorMsg) {
                                Debug.error(TAG,
                                        "Failed GET_SETTING_INFORMATION_PHONE_CAMERA. Code: "
                                                + errorCode + " Message: "
                                                + (errorMsg != null ? errorMsg : ""));
                                if (listener != null) {
                                    listener.onFailed(ResponseListener.ErrorCode.convertFrom(errorCode), errorMsg);
                                }
                            }

                            @Override
                            public void onDataReceived(Object extra) {
                                SettingInformation settingInfo = (SettingInformation) extra;

                                Debug.info(TAG,
                                        "Success GET_SETTING_INFORMATION_PHONE_CAMERA. LED status: "
                                                + settingInfo.isLedOn());
                                if (listener != null) {
                                    listener.onSucceed(settingInfo.isLedOn());
                                }
                            }
                        }));
    }

    /**
     * Sets auto power off time.
     *
     * @param listener The callback method for receiving the result of
     *            operation
     * @param autoPowerOffTime The auto power off time to set
     * @see ResponseListener
     * @see AutoPowerOffTime
     * @see #getAutoPowerOffTime
     */
    public void setAutoPowerOffTime(final ResponseListener<Void> listener,
            final AutoPowerOffTime autoPowerOffTime) {
        // A null time is rejected before the state gate, as in setBeepVolume.
        if (autoPowerOffTime == null) {
            if (listener != null) {
                listener.onFailed(ResponseListener.ErrorCode.REQUEST_INVALID, "Auto power off time is null");
            }
            return;
        }
        try {
            // The same gate: a refused transition yields STATE_IMPROPER, and no IDLE reset is
            // made.
            mStateManager.setState(SettingsState.SETTING);
        } catch (IllegalStateException e) {
            if (listener != null) {
                listener.onFailed(ResponseListener.ErrorCode.STATE_IMPROPER, e.getMessage());
            }
            return;
        }

        // Validation goes through getSupportedAutoPowerOffTimeList, so a malformed supported entry
        // arrives here as that call's RESPONSE_INVALID failure and resets the state to IDLE.
        this.getSupportedAutoPowerOffTimeList(new ResponseListener<List<AutoPowerOffTime>>() {

            @Override
            public void onFailed(ErrorCode errorCode, String errorMsg) {
                Debug.error(TAG,
                        "Failed getSupportedAutoPowerOffTimeList(). Code: " + errorCode + " Message: "
                                + (errorMsg != null ? errorMsg : ""));
                mStateManager.setState(SettingsState.IDLE);
                if (listener != null) {
                    listener.onFailed(errorCode, errorMsg);
                }
            }

            @Override
            public void onSucceed(List<AutoPowerOffTime> autoPowerOffTimeList) {
                Debug.info(TAG, "Success getSupportedAutoPowerOffTimeList()");
                // Membership uses AutoPowerOffTime equals. A null or empty list rejects any value.
                if (autoPowerOffTimeList != null && autoPowerOffTimeList.contains(autoPowerOffTime)) {
                    // The payload for this command is autoPowerOffTime.getName(), whereas the beep
                    // command sends getValue().
                    mConnectionManager.sendMessage(mCommandFactory.createCommand(
                            CommandId.AUTO_POWER_OFF_CHANGE_REQUEST_PHONE_CAMERA,
                            new CommandListener() {

                                @Override
                                public void onFailed(int errorCode, String errorMsg) {
                                    Debug.error(TAG,
                                            "Failed AUTO_POWER_OFF_CHANGE_REQUEST_PHONE_CAMERA. Code: "
                                                    + errorCode + " Message: "
                                                    + (errorMsg != null ? errorMsg : ""));
                                    mStateManager.setState(SettingsState.IDLE);
                                    if (listener != null) {
                                        listener.onFailed(ResponseListener.ErrorCode.convertFrom(errorCode), errorMsg);
                                    }
                                }

                                @Override
                                public void onDataReceived(Object extra) {
                                    Debug.info(TAG,
                                            "Succeed AUTO_POWER_OFF_CHANGE_REQUEST_PHONE_CAMERA");
                                    mStateManager.setState(SettingsState.IDLE);
                                    if (listener != null) {
                                        listener.onSucceed(null);
                                    }
                                }

                            }, autoPowerOffTime.getName()));
                } else {
                    // The unsupported-value path restores IDLE before reporting REQUEST_INVALID,
                    // leaving the gate open for the next set.
                    mStateManager.setState(SettingsState.IDLE);
                    if (listener != null) {
                        listener.onFailed(ResponseListener.ErrorCode.REQUEST_INVALID, "Auto power off value is invalid");
                    }
                }
            }
        });

    }

    /**
     * Gets auto power off time.
     *
     * @param listener The callback method for receiving the result of
     *            operation
     * @see ResponseListener
     * @see AutoPowerOffTime
     * @see #setAutoPowerOffTime
     */
    public void getAutoPowerOffTime(final ResponseListener<AutoPowerOffTime> listener) {

        // Sends the same settings query as getBeepVolume and isLedEnabled, with no state change;
        // only the auto power off field is converted.
        mConnectionManager.sendMessage(
                mCommandFactory.createCommand(CommandId.GET_SETTING_INFORMATION_PHONE_CAMERA,
                        new CommandListener() {

                            @Override
                            public void onFailed(int errorCode, String errorMsg) {
                                Debug.error(TAG,
                                        "Failed GET_SETTING_INFORMATION_PHONE_CAMERA. Code: "
                                                + errorCode + " Message: "
                                                + (errorMsg != null ? errorMsg : ""));
                                if (listener != null) {
                                    listener.onFailed(ResponseListener.ErrorCode.convertFrom(errorCode), errorMsg);
                                }
                            }

                            @Override
                            public void onDataReceived(Object extra) {
                                SettingInformation settingInfo = (SettingInformation) extra;

                                Debug.info(
                                        TAG,
                                        "Success GET_SETTING_INFORMATION_PHONE_CAMERA. Auto power off option: "
                                                + settingInfo.getAutoPowerOffTime());
                                AutoPowerOffTime autoPowerOffTime = null;
                                try {
                                    // A field that does not convert is reported as
                                    // RESPONSE_INVALID rather than being passed on as null.
                                    autoPowerOffTime = AutoPowerOffTime.convertFrom(
                                            settingInfo.getAutoPowerOffTime());
                                } catch (IllegalArgumentException e) {
                                    if (listener != null) {
                                        listener.onFailed(ResponseListener.ErrorCode.RESPONSE_INVALID, "getAutoPowerOffTime(): " + e.toString());
                                    }
                                    return;
                                }

                                if (listener != null) {
                                    listener.onSucceed(autoPowerOffTime);
                                }
                            }
                        }));
    }

    /**
     * Gets supported auto power off time list.
     *
     * @param listener The callback method for receiving the list of
     *            supported auto power off time
     * @see AutoPowerOffTime
     * @see ResponseListener
     */
    public void getSupportedAutoPowerOffTimeList(
            final ResponseListener<List<AutoPowerOffTime>> listener) {
        // Fetches the raw AUTO_POWER_OFF_TIME strings from the provider and converts each one to
        // an AutoPowerOffTime.
        mSupportedListProvider.getSupportedValues(new ResponseListener<List<String>>() {

            @Override
            public void onFailed(ErrorCode errorCode, String errorMsg) {
                Debug.error(TAG, "Failed GET_SETTING_INFORMATION_PHONE_CAMERA. Code: "
                        + errorCode + " Message: "
                        + (errorMsg != null ? errorMsg : ""));
                if (listener != null) {
                    listener.onFailed(errorCode, errorMsg);
                }
            }

            @Override
            public void onSucceed(List<String> autoPowerOffTimeStringList) {
                List<AutoPowerOffTime> autoPowerOffTimeList = new ArrayList<AutoPowerOffTime>();
                if (autoPowerOffTimeStringList != null) {
                    // The try sits inside the loop, but its return still ends the whole request at
                    // the first bad string. The outcome matches the beep list: a failure and no
                    // partial list.
                    for (String autoPowerOffTimeString : autoPowerOffTimeStringList) {
                        try {
                            autoPowerOffTimeList.add(AutoPowerOffTime
                                    .convertFrom(autoPowerOffTimeString));
                        } catch (IllegalArgumentException e) {
                            if (listener != null) {
                                listener.onFailed(ResponseListener.ErrorCode.RESPONSE_INVALID, "getSupportedAutoPowerOffTimeList(): " + e.toString());
                            }
                            return;
                        }
                    }
                }

                // Reached only when every string converted. A null provider list gives an empty
                // result here.
                if (listener != null) {
                    listener.onSucceed(autoPowerOffTimeList);
                }
            }

        }, SupportedSetting.AUTO_POWER_OFF_TIME);
    }
}
