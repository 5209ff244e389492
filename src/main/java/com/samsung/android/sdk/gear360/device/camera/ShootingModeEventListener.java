package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.device.data.ShootingMode;

/**
 * ShootingModeEventListener listens to the shooting mode changed event from Gear 360 camera.
 */
public interface ShootingModeEventListener {
  /**
   * Called when Gear 360 camera notifies its shooting mode.
   *
   * @param shootingMode The current shooting mode.
   */
  void onShootingModeChanged(ShootingMode shootingMode);
}
