/*
 * Handles the camera's reply to the all-info request sent when a stream starts. On success it
 * reads the stream URL and calibration data, then starts the camera's frame stitcher with a
 * StreamFrameListener bound to this receiver. On a malformed URL or a failed request it cancels
 * the pending preview state change and reports an error to the StreamReceiver, and the stitcher is
 * not started.
 */
package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.data.AllInformation;
import com.samsung.android.sdk.gear360.device.data.OpticalCalibration;
import com.samsung.android.sdk.gear360.util.Debug;

import java.net.MalformedURLException;
import java.net.URL;

final class StreamAllInfoListener
  implements CommandListener
{
  final Camera camera;
  final StreamReceiver receiver;
  private boolean useDualMode;
  /**
   * This value, along with width and height, is passed unchanged to the stitcher's start call.
   */
  private int videoType;
  private int width;
  private int height;
  
  StreamAllInfoListener(Camera camera, StreamReceiver receiver, boolean useDualMode, int videoType, int width, int height)
  {
    this.camera = camera;
    this.receiver = receiver;
    this.useDualMode = useDualMode;
    this.videoType = videoType;
    this.width = width;
    this.height = height;
  }
  
  @Override
  public void onDataReceived(Object data)
  {
    AllInformation info = (AllInformation)data;
    
    Debug.debug(this.camera.TAG, "Success - " + CommandId.ALL_INFO_REQUEST_PHONE_CAMERA);
    URL stream;
    double[] elements = null;
    double[] devices = null;
    String version = null;
    boolean isDualCam = false;
    try
    {
      // The stream address is the reply's third value, where the preview uses the first. A
      // malformed one jumps to the catch before any setting data is read.
      stream = new URL(info.getThirdValue());
      if (info.getSettingInformation() != null)
      {
        elements = info.getSettingInformation().getOpaiData();
        devices = info.getSettingInformation().getOpaxData();
        version = info.getSettingInformation().getVersion();
        // Only a lens mode starting with "Dual" counts as dual, and a null mode keeps false. If
        // setting information is missing, the arrays and version stay null and the stitcher still
        // starts.
        if (info.getSettingInformation().getLendsMode() != null) {
          isDualCam = info.getSettingInformation().getLendsMode().startsWith("Dual");
        }
      }
    }
    catch (MalformedURLException e)
    {
      Debug.error(this.camera.TAG, e.getMessage(), e);
      if (this.camera.mPreviewStateController != null) {
        // Cancels the pending state change so it does not stay open after the failure.
        this.camera.mPreviewStateController.cancelChangingState();
      }
      if (this.receiver != null) {
        this.receiver.onError(ResponseListener.ErrorCode.REQUEST_INVALID, e.toString());
      }
      return;
    }
    
    OpticalCalibration calibration = new OpticalCalibration(elements, devices);
    // Dual-lens stitching only when the camera reports a dual lens and it was requested
    this.camera.mFrameStitch.setDualLensMode((isDualCam) && (this.useDualMode));
    this.camera.mFrameStitch.start(this.videoType, this.width, this.height, stream, true, version, new StreamFrameListener(this, calibration));
  }
  
  @Override
  public void onFailed(int errorCode, String errorMsg)
  {
    if (this.camera.mPreviewStateController != null) {
      this.camera.mPreviewStateController.cancelChangingState();
    }
    if (this.receiver != null) {
      this.receiver.onError(ResponseListener.ErrorCode.convertFrom(errorCode), errorMsg);
    }
  }
}
