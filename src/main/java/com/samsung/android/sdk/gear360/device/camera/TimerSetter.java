/*
 * Receives the camera's supported timer values and sends the timer request only if the requested
 * value is among them, handing the reply to TimerCommandListener. The failure cases are a missing
 * value, a null list, or a list that can't be fetched. In each of these no command listener will
 * run, so this class itself puts the state back to IDLE and reports failure.
 */
package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.state.CameraSettingState;
import com.samsung.android.sdk.gear360.device.data.Timer;
import com.samsung.android.sdk.gear360.util.Debug;

import java.util.List;

final class TimerSetter
        implements ResponseListener {
    /**
     * Package-visible, like owner, so TimerCommandListener can reach it.
     */
    final ResponseListener listener;
    final TimerSetting owner;
    private Timer timer;

    TimerSetter(TimerSetting server, Timer timer, ResponseListener listener) {
        this.owner = server;
        this.timer = timer;
        this.listener = listener;
    }

    @Override
    public final void onSucceed(Object data) {
        List supportedList = (List) data;

        // Membership is checked with the same value that is sent as the command argument.
        if (supportedList != null && supportedList.contains(timer.getValue())) {
            owner.connectionManager.sendMessage(owner.commandFactory.createCommand(CommandId.TIMER_REQUEST_PHONE_CAMERA, new TimerCommandListener(this), timer.getValue()));
            return;
        }

        Debug.error(TimerSetting.TAG, "Supported timer list : " + supportedList + " setting value : " + timer.getValue());

        if (owner.stateManager != null) {
            owner.stateManager.changeState(null, CameraSettingState.IDLE);
        }

        if (listener != null) {
            listener.onFailed(ErrorCode.REQUEST_INVALID, "timer is not supported");
        }
    }

    @Override
    public final void onFailed(ErrorCode errorCode, String errorMessage) {
        if (owner.stateManager != null) {
            owner.stateManager.changeState(null, CameraSettingState.IDLE);
        }

        if (listener != null) {
            listener.onFailed(errorCode, errorMessage);
        }
    }
}
