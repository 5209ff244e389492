package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.data.AllInformation;
import com.samsung.android.sdk.gear360.device.data.OpticalCalibration;
import com.samsung.android.sdk.gear360.util.Debug;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Handles the ALL_INFO_REQUEST_PHONE_CAMERA reply for a stream. It reads the streaming URL and
 * calibration, then starts the frame stitcher.
 */
final class StreamAllInfoListener
  implements CommandListener
{
  final Camera this$0;
  final StreamReceiver val$receiver;
  private boolean val$useDualMode;
  private int val$videoType;
  private int val$width;
  private int val$height;
  
  StreamAllInfoListener(Camera camera, StreamReceiver receiver, boolean useDualMode, int videoType, int width, int height)
  {
    this.this$0 = camera;
    this.val$receiver = receiver;
    this.val$useDualMode = useDualMode;
    this.val$videoType = videoType;
    this.val$width = width;
    this.val$height = height;
  }
  
  @Override
  public void onDataReceived(Object data)
  {
    // The reply is cast without a check, so any other type throws ClassCastException.
    AllInformation info = (AllInformation)data;
    
    Debug.debug(this.this$0.TAG, "Success - " + CommandId.ALL_INFO_REQUEST_PHONE_CAMERA);
    URL stream;
    double[] elements = null;
    double[] devices = null;
    String version = null;
    boolean isDualCam = false;
    try
    {
      stream = new URL(info.getThirdValue());
      // Without setting information, both calibration arrays and the version stay null and
      // dual-lens mode stays off.
      if (info.getSettingInformation() != null)
      {
        elements = info.getSettingInformation().getOpaiData();
        devices = info.getSettingInformation().getOpaxData();
        version = info.getSettingInformation().getVersion();
        if (info.getSettingInformation().getLendsMode() != null) {
          // A case-sensitive "Dual" prefix marks a dual lens. A null lens type counts as single.
          isDualCam = info.getSettingInformation().getLendsMode().startsWith("Dual");
        }
      }
    }
    catch (MalformedURLException e)
    {
      // A malformed URL cancels the pending state change and reports REQUEST_INVALID. The stitcher
      // is not started.
      Debug.error(this.this$0.TAG, e.getMessage(), e);
      if (this.this$0.mPreviewStateController != null) {
        this.this$0.mPreviewStateController.cancelChangingState();
      }
      if (this.val$receiver != null) {
        this.val$receiver.onError(ResponseListener.ErrorCode.REQUEST_INVALID, e.toString());
      }
      return;
    }
    
    OpticalCalibration calibration = new OpticalCalibration(elements, devices);
    // Dual-lens stitching only when the camera reports a dual lens and it was requested
    this.this$0.mFrameStitch.setDualLensMode((isDualCam) && (this.val$useDualMode));
    // The listener built here completes the state change once frames start, and resets it once
    // they stop.
    this.this$0.mFrameStitch.start(this.val$videoType, this.val$width, this.val$height, stream, true, version, new StreamFrameListener(this, calibration));
  }
  
  @Override
  public void onFailed(int errorCode, String errorMsg)
  {
    // The pending state change is cancelled before the error reaches the receiver.
    if (this.this$0.mPreviewStateController != null) {
      this.this$0.mPreviewStateController.cancelChangingState();
    }
    if (this.val$receiver != null) {
      this.val$receiver.onError(ResponseListener.ErrorCode.convertFrom(errorCode), errorMsg);
    }
  }
}
