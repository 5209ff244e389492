package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.device.data.DeviceButtonType;

/**
 * DeviceButtonPressEventListener listens to the device button press event from Gear 360 camera.
 */
public abstract interface DeviceButtonPressEventListener
{
  /**
   * Called when Gear 360 camera notifies the device button which is pressed.
   *
   * @param pressedDeviceButton The device button which is pressed.
   */
  public abstract void onDeviceButtonPressed(DeviceButtonType pressedDeviceButton);
}
