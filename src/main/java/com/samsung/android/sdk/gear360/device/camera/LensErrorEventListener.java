package com.samsung.android.sdk.gear360.device.camera;

/**
 * LensErrorEventListener listens to the lens error event from Gear 360 camera.
 */
public abstract interface LensErrorEventListener
{
  /**
   * Called when Gear 360 camera notifies a lens error.
   */
  public abstract void onLensErrorOccurred();
}
