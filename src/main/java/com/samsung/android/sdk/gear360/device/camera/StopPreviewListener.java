/*
 * Handles the camera's reply to the stop-streaming command for a preview. On success it stops the
 * frame stitcher, completes the pending state change and asks the camera to change to home,
 * leaving the final answer to StopPreviewHomeListener. On failure it cancels the state change and
 * forwards the mapped error.
 */
package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.data.OperationState;
import com.samsung.android.sdk.gear360.util.Debug;

final class StopPreviewListener
  implements CommandListener
{
  final Camera camera;
  final ResponseListener listener;
  
  StopPreviewListener(Camera camera, ResponseListener listener)
  {
    this.camera = camera;
    this.listener = listener;
  }
  
  @Override
  public void onDataReceived(Object data)
  {
    Debug.debug(this.camera.TAG, "Success - " + CommandId.STOP_STREAMING_CAMERA_PHONE);
    this.camera.mFrameStitch.stop();
    // The state change is completed before the home request is sent, so the preview counts as
    // stopped even if that request later fails.
    if (this.camera.mPreviewStateController != null) {
      this.camera.mPreviewStateController.completeChangingState();
    }
    this.camera.sendOperationStateRequest(new StopPreviewHomeListener(this), OperationState.CHANGE_TO_HOME);
  }
  
  @Override
  public void onFailed(int errorCode, String errorMsg)
  {
    Debug.error(this.camera.TAG, "Fail - " + CommandId.STOP_STREAMING_CAMERA_PHONE + "-" + (errorMsg != null ? errorMsg : ""));
    if (this.camera.mPreviewStateController != null) {
      this.camera.mPreviewStateController.cancelChangingState();
    }
    if (this.listener != null) {
      this.listener.onFailed(ResponseListener.ErrorCode.convertFrom(errorCode), errorMsg);
    }
  }
}
