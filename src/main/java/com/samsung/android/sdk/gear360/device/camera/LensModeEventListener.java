package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.device.data.LensMode;

/**
 * LensModeEventListener listens to the lens mode selected event from Gear 360 camera.
 */
public abstract interface LensModeEventListener
{
  /**
   * Called when Gear 360 camera notifies the selected lens mode.
   *
   * @param mode The selected lens mode.
   */
  public abstract void onLensModeSelected(LensMode mode);
}
