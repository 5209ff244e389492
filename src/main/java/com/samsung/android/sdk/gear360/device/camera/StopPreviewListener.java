package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.data.OperationState;
import com.samsung.android.sdk.gear360.util.Debug;

/**
 * Handles the STOP_STREAMING_CAMERA_PHONE reply for a preview.
 */
final class StopPreviewListener
  implements CommandListener
{
  final Camera this$0;
  final ResponseListener val$listener;
  
  StopPreviewListener(Camera camera, ResponseListener listener)
  {
    this.this$0 = camera;
    this.val$listener = listener;
  }
  
  @Override
  public void onDataReceived(Object data)
  {
    Debug.debug(this.this$0.TAG, "Success - " + CommandId.STOP_STREAMING_CAMERA_PHONE);
    // The stitcher stops and the state change completes before the home request. The listener is
    // answered only after that request returns.
    this.this$0.mFrameStitch.stop();
    if (this.this$0.mPreviewStateController != null) {
      this.this$0.mPreviewStateController.completeChangingState();
    }
    this.this$0.sendOperationStateRequest(new StopPreviewHomeListener(this), OperationState.CHANGE_TO_HOME);
  }
  
  @Override
  public void onFailed(int errorCode, String errorMsg)
  {
    // A null errorMsg is logged as empty text.
    Debug.error(this.this$0.TAG, "Fail - " + CommandId.STOP_STREAMING_CAMERA_PHONE + "-" + (errorMsg != null ? errorMsg : ""));
    if (this.this$0.mPreviewStateController != null) {
      this.this$0.mPreviewStateController.cancelChangingState();
    }
    if (this.val$listener != null) {
      this.val$listener.onFailed(ResponseListener.ErrorCode.convertFrom(errorCode), errorMsg);
    }
  }
}
