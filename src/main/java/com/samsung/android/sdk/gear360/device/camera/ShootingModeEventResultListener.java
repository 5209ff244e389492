/*
 * Result callback for the setShootingMode call made by ShootingModeEventHandler. On success it
 * notifies each non-null listener in camera.mShootingModeEventListenerList with the mode parsed
 * from the event, not with the reply data. A failure is only logged, and no listener hears of it.
 */
package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.device.data.ShootingMode;
import com.samsung.android.sdk.gear360.util.Debug;

final class ShootingModeEventResultListener implements ResponseListener {
    private ShootingMode shootingMode = null;
    private ShootingModeEventHandler outer;

    ShootingModeEventResultListener(ShootingModeEventHandler outer, ShootingMode shootingMode) {
        this.outer = outer;
        this.shootingMode = shootingMode;
    }

    @Override
    public final void onSucceed(Object data) {
        // The reply is cast and only logged; a reply that is not a ShootingMode throws here, and
        // then no listener is notified.
        ShootingMode response = (ShootingMode) data;
        Debug.error(this.outer.camera.TAG, "Success setShootingMode : " + response);
        // A null list notifies no one, and null entries are skipped.
        if (this.outer.camera.mShootingModeEventListenerList != null) {
            for (ShootingModeEventListener l : this.outer.camera.mShootingModeEventListenerList) {
                if (l != null) {
                    l.onShootingModeChanged(this.shootingMode);
                }
            }
        }
    }

    @Override
    public final void onFailed(ErrorCode error, String reason) {
        Debug.error(this.outer.camera.TAG, "Fail setShootingMode : " + error + "-" + (reason != null ? reason : ""));
    }
}
