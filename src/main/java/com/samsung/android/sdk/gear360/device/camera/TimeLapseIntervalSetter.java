/*
 * Decides, from the camera's supported interval strings, whether a requested time-lapse interval
 * can be sent. A listed value goes out in an INTERVAL_TIME request that
 * TimeLapseIntervalRequestListener finishes. An unlisted value or a failed lookup returns the
 * state to IDLE and fails the caller.
 */
package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.state.CameraSettingState;
import com.samsung.android.sdk.gear360.device.data.TimeLapseInterval;
import com.samsung.android.sdk.gear360.util.Debug;

import java.util.List;

final class TimeLapseIntervalSetter implements ResponseListener {
    /**
     * Never null here, because setTimeLapseInterval rejects null first.
     */
    private TimeLapseInterval interval;
    final TimeLapseSettings settings;
    final ResponseListener listener;

    TimeLapseIntervalSetter(TimeLapseSettings settings, TimeLapseInterval interval, ResponseListener listener) {
        this.settings = settings;
        this.interval = interval;
        this.listener = listener;
    }

    // Only send the request when the camera reports the interval as supported.
    @Override
    public void onSucceed(Object result) {
        @SuppressWarnings("unchecked")
        List<String> valueList = (List<String>) result;
        // Compares getValue() with each string by equals; a null list is treated as no support.
        if (valueList != null && valueList.contains(interval.getValue())) {
            settings.connectionManager.sendMessage(settings.commandFactory.createCommand(CommandId.INTERVAL_TIME_REQUEST_PHONE_CAMERA, new TimeLapseIntervalRequestListener(this), interval.getValue()));
        } else {
            // Logs both the list and the rejected value, to show why the request was refused.
            Debug.error(TimeLapseSettings.TAG, "Supported time lapse interval list : " + valueList + " setting value : " + interval.getValue());
            if (settings.stateChecker != null) {
                settings.stateChecker.changeState(null, CameraSettingState.IDLE);
            }
            if (listener != null) {
                // REQUEST_INVALID marks the caller's value as the problem, not the camera's reply.
                listener.onFailed(ResponseListener.ErrorCode.REQUEST_INVALID, "interval is not supported");
            }
        }
    }

    @Override
    public void onFailed(ErrorCode errCode, String errMsg) {
        // Provider errors keep their ErrorCode. The state is reset here because nothing was sent.
        if (settings.stateChecker != null) {
            settings.stateChecker.changeState(null, CameraSettingState.IDLE);
        }
        if (listener != null) {
            listener.onFailed(errCode, errMsg);
        }
    }
}
