package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.data.OperationState;
import com.samsung.android.sdk.gear360.util.Debug;

/**
 * Handles the STOP_STREAMING_CAMERA_PHONE reply for a stream.
 */
final class StopStreamListener
  implements CommandListener
{
  final Camera this$0;
  final ResponseListener val$listener;
  
  StopStreamListener(Camera camera, ResponseListener listener)
  {
    this.this$0 = camera;
    this.val$listener = listener;
  }
  
  @Override
  public void onDataReceived(Object data)
  {
    Debug.debug(this.this$0.TAG, "Success - " + CommandId.STOP_STREAMING_CAMERA_PHONE);
    // Unlike the preview stop, the state change stays pending here. StopStreamHomeListener
    // completes it once the home request answers.
    this.this$0.mFrameStitch.stop();
    this.this$0.sendOperationStateRequest(new StopStreamHomeListener(this), OperationState.CHANGE_TO_HOME);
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
