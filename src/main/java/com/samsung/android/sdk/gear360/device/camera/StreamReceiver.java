package com.samsung.android.sdk.gear360.device.camera;

import android.media.MediaFormat;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.device.data.MotionInfo;
import com.samsung.android.sdk.gear360.device.data.OpticalCalibration;

/**
 * StreamReceiver receives the stream of Gear 360 camera: video, audio and motion data. It is the
 * streaming counterpart of {@link PreviewReceiver}.
 */
public interface StreamReceiver {
  /**
   * Called when the stream has stopped.
   */
  void onStopped();

  /**
   * Called when the stream from Gear 360 camera has been started.
   *
   * @param videoFormat Media format of the video stream.
   * @param audioFormat Media format of the audio stream.
   * @param opticalCalibration Parameters for optical calibration.
   */
  void onStarted(MediaFormat videoFormat, MediaFormat audioFormat, OpticalCalibration opticalCalibration);

  /**
   * Called when an error occurs during streaming.
   *
   * @param errorCode Error code of the occurred error.
   * @param message Message describing the error.
   */
  void onError(ResponseListener.ErrorCode errorCode, String message);

  void onVideoReceived(long presentationTimeUs, boolean isKeyFrame, boolean hasCumulativeData, byte[] data);

  void onAudioReceived(long presentationTimeUs, byte[] data);

  void onMotionReceived(long presentationTimeUs, MotionInfo motionInfo);
}
