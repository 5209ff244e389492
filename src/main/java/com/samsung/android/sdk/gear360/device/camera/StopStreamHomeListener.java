/*
 * Answers the home request sent after a stream stop. This is the step that completes the state
 * change StopStreamListener left pending.
 */
package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.util.Debug;

final class StopStreamHomeListener
  implements CommandListener
{
  private StopStreamListener outer;
  
  StopStreamHomeListener(StopStreamListener outer)
  {
    this.outer = outer;
  }
  
  @Override
  public void onDataReceived(Object data)
  {
    Debug.info(this.outer.camera.TAG, "Succeeded to sendOperationStateRequest()");
    if (this.outer.camera.mPreviewStateController != null) {
      this.outer.camera.mPreviewStateController.completeChangingState();
    }
    if (this.outer.listener != null) {
      this.outer.listener.onSucceed(null);
    }
  }
  
  @Override
  public void onFailed(int errorCode, String errorMsg)
  {
    Debug.error(this.outer.camera.TAG, "Failed to sendOperationStateRequest(). Code: " + errorCode + " message: " + errorMsg);
    // A failed home request still completes the change and reports onSucceed(null), because the
    // stitcher has already been stopped. The failure only reaches the log.
    if (this.outer.camera.mPreviewStateController != null) {
      this.outer.camera.mPreviewStateController.completeChangingState();
    }
    if (this.outer.listener != null) {
      this.outer.listener.onSucceed(null);
    }
  }
}
