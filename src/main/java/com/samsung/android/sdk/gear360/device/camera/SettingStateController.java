package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.state.CameraSettingState;
import com.samsung.android.sdk.gear360.core.state.ShootingState;
import com.samsung.android.sdk.gear360.core.state.StateManager;
import com.samsung.android.sdk.gear360.util.Debug;

/**
 * Wraps StateManager so a refused setting-state change becomes a STATE_IMPROPER failure and a
 * false return, not an exception.
 */
class SettingStateController {
    private static final String TAG = "i";

    private StateManager stateManager;

    SettingStateController(StateManager stateManager) {
        this.stateManager = stateManager;
    }

    /**
     * Changes the camera setting state through the state manager.
     *
     * @param listener An instance of {@link ResponseListener}, notified when the change is refused.
     * @param state    An instance of {@link CameraSettingState}.
     * @return      true for success, false for fail.
     */
    final boolean changeState(ResponseListener<Void> listener, CameraSettingState state) {
        boolean result;
        try {
            // With no state manager, every change is accepted and true is returned.
            if (this.stateManager != null) {
                this.stateManager.setCameraSettingState(state);
            }

            result = true;
        } catch (IllegalStateException e) {
            // Only IllegalStateException is turned into a refusal; any other exception reaches the
            // caller.
            Debug.error(TAG, "Fail changeState - " + state + " : " + e.toString());
            if (listener != null) {
                listener.onFailed(ResponseListener.ErrorCode.STATE_IMPROPER, e.getMessage());
            }

            result = false;
        }

        return result;
    }

    /**
     * Changes the camera setting state unless the current shooting state equals the given one.
     *
     * @param listener An instance of {@link ResponseListener}, notified when the change is refused.
     * @param state    An instance of {@link CameraSettingState}.
     * @param previousMode The shooting state in which the setting must not be changed.
     * @return      true for success, false for fail.
     */
    final boolean changeSettingState(ResponseListener<Void> listener, CameraSettingState state, ShootingState previousMode) {

        // The change is refused only when previousMode is given, a state manager exists, and the
        // current shooting state equals previousMode. A null previousMode skips the check.
        if (previousMode != null && this.stateManager != null && this.stateManager.getShootingState() == previousMode) {
            if (listener != null) {
                listener.onFailed(ResponseListener.ErrorCode.STATE_IMPROPER, "Cannot change the setting on shooting mode " + previousMode.getValue());
            }
            return false;
        }

        // When the shooting state allows it, the normal change runs and can still be refused by
        // the state manager.
        return changeState(listener, state);
    }
}
