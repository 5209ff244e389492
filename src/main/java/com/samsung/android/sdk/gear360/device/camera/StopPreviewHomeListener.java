package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.util.Debug;

/**
 * Handles the reply to the change-to-home request sent after a preview stop.
 */
final class StopPreviewHomeListener
  implements CommandListener
{
  private StopPreviewListener this$1;
  
  StopPreviewHomeListener(StopPreviewListener outer)
  {
    this.this$1 = outer;
  }
  
  @Override
  public void onDataReceived(Object data)
  {
    Debug.info(this.this$1.this$0.TAG, "Succeeded to sendOperationStateRequest()");
    if (this.this$1.val$listener != null) {
      this.this$1.val$listener.onSucceed(null);
    }
  }
  
  @Override
  public void onFailed(int errorCode, String errorMsg)
  {
    // A failure is only logged. The listener still gets onSucceed because the stop command itself
    // had succeeded.
    Debug.error(this.this$1.this$0.TAG, "Failed to sendOperationStateRequest(). Code: " + errorCode + " message: " + errorMsg);
    if (this.this$1.val$listener != null) {
      this.this$1.val$listener.onSucceed(null);
    }
  }
}
