package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.device.data.LensCount;
import com.samsung.android.sdk.gear360.device.data.RecordingResolution;
import com.samsung.android.sdk.gear360.device.data.ShootingMode;
import com.samsung.android.sdk.gear360.device.data.TimeLapseInterval;
import com.samsung.android.sdk.gear360.device.data.VideoLoopingRecordingTime;

/**
 * ModeSettingEventListener listens to the mode setting event from Gear 360 camera.
 */
public abstract interface ModeSettingEventListener
{
  /**
   * Called whenever the recording resolution is changed.
   *
   * @param shootingMode The shooting mode the resolution applies to.
   * @param lensCount The number of lenses.
   * @param resolution The specified resolution value.
   */
  public abstract void onRecordingResolutionChanged(ShootingMode shootingMode, LensCount lensCount, RecordingResolution resolution);
  
  /**
   * Called whenever the time lapse interval is changed.
   *
   * @param timeLapseInterval The time lapse interval
   */
  public abstract void onTimeLapseIntervalChanged(TimeLapseInterval timeLapseInterval);
  
  /**
   * Called whenever the video looping recording time is changed.
   *
   * @param loopingRecordingTime The video looping recording time
   */
  public abstract void onVideoLoopingRecordingTimeChanged(VideoLoopingRecordingTime loopingRecordingTime);
}
