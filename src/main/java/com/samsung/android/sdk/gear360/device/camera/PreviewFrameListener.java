/*
 * Relays stitcher callbacks for a preview to the PreviewReceiver of the all-info listener that
 * built it, and drops audio and motion. onStarted completes the state change left pending when the
 * preview was requested. onStopped returns the shared preview state to IDLE, or finishes a change
 * already open, before it tells the receiver.
 */
package com.samsung.android.sdk.gear360.device.camera;

import android.media.MediaFormat;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.state.PreviewState;
import com.samsung.android.sdk.gear360.core.stitching.common.FrameExtractor;
import com.samsung.android.sdk.gear360.device.data.OpticalCalibration;

/**
 * Frame listener for a preview started by PreviewReceiverAllInfoListener. It forwards only video
 * frames to the receiver and moves the preview state when stitching starts or stops.
 */
final class PreviewFrameListener
  implements FrameExtractor.FrameListener
{
  private PreviewReceiverAllInfoListener outer;
  private OpticalCalibration calibration;
  
  PreviewFrameListener(PreviewReceiverAllInfoListener outer, OpticalCalibration calibration)
  {
    this.outer = outer;
    this.calibration = calibration;
  }
  
  @Override
  public void onFrameAudio(long presentationTimeUs, byte[] data) {}
  
  @Override
  public void onFrameMotion(long presentationTimeUs, FrameExtractor.MotionInfo motionInfo) {}
  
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
    // The change is completed only here, so the preview counts as started once the stitcher runs,
    // not when the all-info reply arrived.
    if (this.outer.camera.mPreviewStateController != null) {
      this.outer.camera.mPreviewStateController.completeChangingState();
    }
    if (this.outer.receiver != null) {
      this.outer.receiver.onStarted(videoFormat, this.calibration);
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
        // A refused move to IDLE reports STATE_IMPROPER, and onStopped is then not sent.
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
