/*
 * Relays stitcher callbacks for a stream to the StreamReceiver of the all-info listener that built
 * it. onStarted completes the state change left pending by the start request and passes both media
 * formats along with the calibration. onStopped returns the shared preview state to IDLE, or
 * finishes a change already open, before it tells the receiver.
 */
package com.samsung.android.sdk.gear360.device.camera;

import android.media.MediaFormat;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.state.PreviewState;
import com.samsung.android.sdk.gear360.core.stitching.common.FrameExtractor;
import com.samsung.android.sdk.gear360.device.data.MotionInfo;
import com.samsung.android.sdk.gear360.device.data.OpticalCalibration;

/**
 * Frame listener for a stream started by StreamAllInfoListener. Unlike the preview listener, it
 * also forwards audio and motion frames.
 */
final class StreamFrameListener
  implements FrameExtractor.FrameListener
{
  private StreamAllInfoListener outer;
  private OpticalCalibration calibration;
  
  StreamFrameListener(StreamAllInfoListener outer, OpticalCalibration calibration)
  {
    this.outer = outer;
    this.calibration = calibration;
  }
  
  @Override
  public void onFrameAudio(long presentationTimeUs, byte[] data)
  {
    if (this.outer.receiver != null) {
      this.outer.receiver.onAudioReceived(presentationTimeUs, data);
    }
  }
  
  @Override
  public void onFrameMotion(long presentationTimeUs, FrameExtractor.MotionInfo motionInfo)
  {
    // Motion frames without data are dropped. Otherwise the stitcher's pitch, yaw and roll are
    // copied into a new MotionInfo for the receiver.
    if ((this.outer.receiver != null) && (motionInfo != null))
    {
      MotionInfo motion = new MotionInfo();
      motion.setPitch(motionInfo.getPitch());
      motion.setYaw(motionInfo.getYaw());
      motion.setRoll(motionInfo.getRoll());
      this.outer.receiver.onMotionReceived(presentationTimeUs, motion);
    }
  }
  
  @Override
  public void onFrameVideo(long presentationTimeUs, boolean isKeyFrame, boolean hasCumulativeData, byte[] data)
  {
    if (this.outer.receiver != null) {
      this.outer.receiver.onVideoReceived(presentationTimeUs, isKeyFrame, hasCumulativeData, data);
    }
  }
  
  @Override
  public void onStarted(MediaFormat videoFormat, MediaFormat audioFormat, long stitchDelay)
  {
    if (this.outer.camera.mPreviewStateController != null) {
      // The change is completed only once the stitcher runs, so the stream counts as started then
      // rather than when the all-info reply arrived.
      this.outer.camera.mPreviewStateController.completeChangingState();
    }
    if (this.outer.receiver != null) {
      this.outer.receiver.onStarted(videoFormat, audioFormat, this.calibration);
    }
  }
  
  @Override
  public void onStopped()
  {
    // PREVIEWING means no change is open, so one toward IDLE is made and finished here. CHANGING
    // means a change is already open, and it is only finished. Other states are left alone.
    if (this.outer.camera.mStateManager.getCurrentState() == PreviewState.PREVIEWING) {
      try
      {
        this.outer.camera.mPreviewStateController = this.outer.camera.mStateManager.changeState(PreviewState.IDLE);
        this.outer.camera.mPreviewStateController.completeChangingState();
      }
      catch (IllegalStateException e)
      {
        // A refused move to IDLE reports STATE_IMPROPER and skips onStopped.
        if (this.outer.receiver != null) {
          this.outer.receiver.onError(ResponseListener.ErrorCode.STATE_IMPROPER, e.getMessage());
        }
        return;
      }
    } else if (this.outer.camera.mStateManager.getCurrentState() == PreviewState.CHANGING) {
      this.outer.camera.mPreviewStateController.completeChangingState();
    }
    if (this.outer.receiver != null) {
      this.outer.receiver.onStopped();
    }
  }
}
