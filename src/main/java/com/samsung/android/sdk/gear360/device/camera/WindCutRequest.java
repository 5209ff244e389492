/*
 * Sends the wind cut change once the supported WIND_CUT list has arrived, passing the flag as a
 * Boolean to the WIND_CUT_REQUEST command answered by WindCutRequestListener. A failure to get the
 * list resets the state to IDLE and forwards the error unchanged.
 */
package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.state.CameraSettingState;

import java.util.List;

final class WindCutRequest implements ResponseListener<List<String>> {
    /**
     * Read by WindCutRequestListener, which reports to this callback and resets the state through
     * these settings.
     */
    final ResponseListener callback;
    final WindCutSettings settings;
    private boolean windCut;

    WindCutRequest(WindCutSettings windCutSettings, ResponseListener callback, boolean windCut) {
        this.settings = windCutSettings;
        this.callback = callback;
        this.windCut = windCut;
    }

    @Override
    public final void onSucceed(List<String> data) {
        this.settings.connectionManager.sendMessage(this.settings.commandFactory.createCommand(
                CommandId.WIND_CUT_REQUEST_PHONE_CAMERA,
                new WindCutRequestListener(this), Boolean.valueOf(this.windCut)));
    }

    @Override
    public final void onFailed(ErrorCode errorCode, String errorMessage) {
        if (this.settings.stateGuard != null) {
            this.settings.stateGuard.changeState(null, CameraSettingState.IDLE);
        }
        if (this.callback != null) {
            this.callback.onFailed(errorCode, errorMessage);
        }
    }
}
