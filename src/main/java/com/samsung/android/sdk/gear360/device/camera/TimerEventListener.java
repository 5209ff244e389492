package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.device.data.Timer;

/**
 * TimerEventListener listens to the timer changed event from Gear 360 camera.
 */
public interface TimerEventListener {
  /**
   * Called when Gear 360 camera notifies its self-timer value.
   *
   * @param timer The current timer value.
   */
  void onTimerChanged(Timer timer);
}
