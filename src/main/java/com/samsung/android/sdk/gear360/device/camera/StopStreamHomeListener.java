package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.util.Debug;

/**
 * Handles the reply to the change-to-home request sent after a stream stop. The pending state
 * change completes only here.
 */
final class StopStreamHomeListener
  implements CommandListener
{
  private StopStreamListener this$1;
  
  StopStreamHomeListener(StopStreamListener outer)
  {
    this.this$1 = outer;
  }
  
  @Override
  public void onDataReceived(Object data)
  {
    Debug.info(this.this$1.this$0.TAG, "Succeeded to sendOperationStateRequest()");
    if (this.this$1.this$0.mPreviewStateController != null) {
      this.this$1.this$0.mPreviewStateController.completeChangingState();
    }
    if (this.this$1.val$listener != null) {
      this.this$1.val$listener.onSucceed(null);
    }
  }
  
  @Override
  public void onFailed(int errorCode, String errorMsg)
  {
    // A failure is only logged. The state change still completes and the listener still gets
    // onSucceed.
    Debug.error(this.this$1.this$0.TAG, "Failed to sendOperationStateRequest(). Code: " + errorCode + " message: " + errorMsg);
    if (this.this$1.this$0.mPreviewStateController != null) {
      this.this$1.this$0.mPreviewStateController.completeChangingState();
    }
    if (this.this$1.val$listener != null) {
      this.this$1.val$listener.onSucceed(null);
    }
  }
}
