/*
 * Reads and writes the camera's self-timer setting, converting between device strings and Timer
 * values. Reads go through the SupportedListProvider for the allowed values, or through a
 * GET_SETTING_INFORMATION command for the current one. setTimer moves the shared state controller
 * to SETTING and then hands off to TimerSetter and TimerCommandListener, which bring it back to
 * IDLE on every way out. When no state controller is given, all state steps are skipped.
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
import com.samsung.android.sdk.gear360.device.data.Timer;
import com.samsung.android.sdk.gear360.util.Debug;

import java.util.ArrayList;
import java.util.List;

class TimerSetting {
    /**
     * Log tag shared with TimerSetter and TimerCommandListener.
     */
    static final String TAG = "l";

    private final SupportedListProvider supportedListProvider;

    /**
     * May be null, and each use shown checks for that first. The setter and the command listener
     * read it through this instance.
     */
    final SettingStateController stateManager;
    final ConnectionManager connectionManager;
    final CommandFactory commandFactory;

    TimerSetting(ConnectionManager connectionManager, CommandFactory commandFactory, SupportedListProvider supportedListProvider, SettingStateController stateManager) {
        this.connectionManager = connectionManager;
        this.commandFactory = commandFactory;
        this.supportedListProvider = supportedListProvider;
        this.stateManager = stateManager;
    }

    final void getSupportedTimerList(final ResponseListener<List<Timer>> responseListener) {
        supportedListProvider.getSupportedValues(new ResponseListener() {
            @Override
            public final void onSucceed(Object data) {
                List values = (List) data;
                Debug.debug(TAG, "Success getSupportedTimerList : " + values);
                List<Timer> list = new ArrayList<>();

                // All or nothing: if one of four strings is rejected by Timer.convertFrom, the
                // caller gets RESPONSE_INVALID and no list. A null list counts as success with an
                // empty list.
                try {
                    if (values != null) {
                        for (String value : (List<String>) values) {
                            list.add(Timer.convertFrom(value));
                        }
                    }
                } catch (IllegalArgumentException ex) {
                    if (responseListener != null) {
                        responseListener.onFailed(ErrorCode.RESPONSE_INVALID, "getSupportedTimerList : " + ex.toString());
                    }
                    return;
                }

                if (responseListener != null) {
                    responseListener.onSucceed(list);
                }
            }

            @Override
            public final void onFailed(ErrorCode errorCode, String errorMessage) {
                // The provider's ErrorCode is already typed and goes to the caller unchanged.
                Debug.error(TAG, "Fail supported timer list : " + errorCode + "-" + (errorMessage != null ? errorMessage : ""));
                if (responseListener != null) {
                    responseListener.onFailed(errorCode, errorMessage);
                }
            }
        }, SupportedSetting.TIMER);
    }

    final void getTimer(final ResponseListener<Timer> responseListener) {
        connectionManager.sendMessage(commandFactory.createCommand(CommandId.GET_SETTING_INFORMATION_PHONE_CAMERA, new CommandListener() {
            @Override
            public final void onDataReceived(Object data) {
                // Only the timer string of the full setting information is used.
                SettingInformation information = (SettingInformation) data;
                Debug.debug(TAG, "Success getTimer  : " + information.getTimer());

                Timer timer;
                try {
                    // An unknown timer string is turned into RESPONSE_INVALID rather than escaping
                    // the callback.
                    timer = Timer.convertFrom(information.getTimer());
                } catch (IllegalArgumentException ex) {
                    if (responseListener != null) {
                        responseListener.onFailed(ResponseListener.ErrorCode.RESPONSE_INVALID, "getTimer : " + ex.toString());
                    }
                    return;
                }

                if (responseListener != null) {
                    responseListener.onSucceed(timer);
                }
            }

            @Override
            public final void onFailed(int errorCode, String errorMessage) {
                // Int device codes are converted to ResponseListener.ErrorCode for the caller.
                Debug.error(TAG, "Fail getTimer : " + errorCode + "-" + (errorMessage != null ? errorMessage : ""));
                if (responseListener != null) {
                    responseListener.onFailed(ResponseListener.ErrorCode.convertFrom(errorCode), errorMessage);
                }
            }
        }));
    }

    final void setTimer(final ResponseListener<Void> listener, final Timer timer) {
        // A null timer fails at once with REQUEST_INVALID, before any state change or device
        // traffic.
        if (timer == null) {
            if (listener != null) {
                listener.onFailed(ResponseListener.ErrorCode.REQUEST_INVALID, "timer is null");
            }
            return;
        }

        // When changeState refuses SETTING, this method returns without calling the listener or
        // the camera. Once SETTING is taken, TimerSetter or TimerCommandListener must release it.
        if (stateManager != null && !stateManager.changeState(listener, CameraSettingState.SETTING)) {
            return;
        }

        supportedListProvider.getSupportedValues(new TimerSetter(this, timer, listener), SupportedSetting.TIMER);
    }
}
