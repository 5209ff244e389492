/*
 * Completes a wind cut change. On either outcome of the WIND_CUT_REQUEST command it logs, asks the
 * state controller to return to IDLE, and then answers the caller, mapping integer error codes
 * through ErrorCode.convertFrom.
 */
package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.state.CameraSettingState;
import com.samsung.android.sdk.gear360.util.Debug;

final class WindCutRequestListener implements CommandListener {
    private WindCutRequest owner;

    WindCutRequestListener(WindCutRequest windCutRequest) {
        this.owner = windCutRequest;
    }

    @Override
    public final void onFailed(int errorCode, String errorMessage) {
        Debug.error(WindCutSettings.TAG, "Fail " + CommandId.WIND_CUT_REQUEST_PHONE_CAMERA + " : "
                + errorCode + "-" + (errorMessage != null ? errorMessage : ""));
        // The IDLE reset is needed on failure too, since setWindCutEnabled moved the state to
        // SETTING before the command went out.
        if (this.owner.settings.stateGuard != null) {
            this.owner.settings.stateGuard.changeState(null, CameraSettingState.IDLE);
        }
        if (this.owner.callback != null) {
            this.owner.callback.onFailed(ResponseListener.ErrorCode.convertFrom(errorCode), errorMessage);
        }
    }

    @Override
    public final void onDataReceived(Object data) {
        Debug.debug(WindCutSettings.TAG, "Success " + CommandId.WIND_CUT_REQUEST_PHONE_CAMERA);
        if (this.owner.settings.stateGuard != null) {
            this.owner.settings.stateGuard.changeState(null, CameraSettingState.IDLE);
        }
        if (this.owner.callback != null) {
            // The reply data is ignored; success is reported with null to fit the Void listener.
            this.owner.callback.onSucceed(null);
        }
    }
}
