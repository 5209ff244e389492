package com.samsung.android.sdk.gear360.device.camera;

/**
 * Runs when the countdown ends and sends the photo request with the captured command.
 */
final class Camera$17$1 implements Runnable {
    private Camera$17 outer;

    Camera$17$1(Camera$17 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        this.outer.this$0.sendTakePhotoRequest(this.outer.val$listener, this.outer.val$commandId, this.outer.val$location);
    }
}
