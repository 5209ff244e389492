package com.samsung.android.sdk.gear360.device.camera;

/**
 * Runs when the countdown ends and starts video recording.
 */
final class Camera$24$1 implements Runnable {
    private Camera$24 outer;

    Camera$24$1(Camera$24 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        this.outer.this$0.sendStartRecordingVideoRequest(this.outer.val$listener, this.outer.val$location);
    }
}
