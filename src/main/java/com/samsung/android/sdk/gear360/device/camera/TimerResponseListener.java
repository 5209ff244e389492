package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.ResponseListener;

/**
 * TimerResponseListener receives the result of a timed capture request, and each count of the
 * self-timer before the capture.
 *
 * @param <T> type of the result
 */
public interface TimerResponseListener<T> extends ResponseListener<T> {
  /**
   * Called for each count of the self-timer, counting down in seconds.
   *
   * @param timerCount Seconds left until the capture.
   */
  void onTimerCountChanged(int timerCount);
}
