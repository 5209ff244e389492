package com.samsung.android.sdk.gear360.device.camera;

import android.media.MediaFormat;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.device.data.OpticalCalibration;

/**
 * PreviewReceiver interface defines the methods to receive the preview from Gear 360 camera.
 */
public abstract interface PreviewReceiver
{
  /**
   * Called when the preview has stopped. Errors are reported through
   * {@link #onError(com.samsung.android.sdk.gear360.ResponseListener.ErrorCode, String)} instead.
   */
  public abstract void onStopped();
  
  /**
   * Called when the preview from Gear 360 camera has been started.
   *
   * @param mediaFormat Media format of the preview video stream.
   * @param opticalCalibration Parameters for optical calibration.
   */
  public abstract void onStarted(MediaFormat mediaFormat, OpticalCalibration opticalCalibration);
  
  /**
   * Called when an error occurs during preview.
   *
   * @param errorCode Error code of the occurred error.
   * @param message Message describing the error.
   */
  public abstract void onError(ResponseListener.ErrorCode errorCode, String message);
  
  /**
   * Called for each received video frame of the preview stream.
   *
   * @param presentationTimeUs Presentation time of the media data in microseconds.
   * @param isKeyFrame Key frame indicator.
   * @param hasCumulativeData Cumulative data indicator.
   * @param data Byte array of the received media data.
   */
  public abstract void onVideoReceived(long presentationTimeUs, boolean isKeyFrame, boolean hasCumulativeData, byte[] data);
}
