/*
 * Answers the request that sends the camera back home after a preview stop. By this point
 * StopPreviewListener has already stopped the stitcher and completed the state change, so both
 * outcomes end in onSucceed(null) to the caller, and a failure only reaches the log.
 */
package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.util.Debug;

final class StopPreviewHomeListener
  implements CommandListener
{
  private StopPreviewListener outer;
  
  StopPreviewHomeListener(StopPreviewListener outer)
  {
    this.outer = outer;
  }
  
  @Override
  public void onDataReceived(Object data)
  {
    Debug.info(this.outer.camera.TAG, "Succeeded to sendOperationStateRequest()");
    if (this.outer.listener != null) {
      this.outer.listener.onSucceed(null);
    }
  }
  
  @Override
  public void onFailed(int errorCode, String errorMsg)
  {
    Debug.error(this.outer.camera.TAG, "Failed to sendOperationStateRequest(). Code: " + errorCode + " message: " + errorMsg);
    if (this.outer.listener != null) {
      this.outer.listener.onSucceed(null);
    }
  }
}
