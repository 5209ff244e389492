package com.samsung.android.sdk.gear360.device.camera;

/**
 * Runs when the countdown ends and starts the time-lapse.
 */
final class Camera$27$1 implements Runnable {
    private Camera$27 outer;

    Camera$27$1(Camera$27 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        this.outer.this$0.sendStartTimeLapseRequest(this.outer.val$listener, this.outer.val$location);
    }
}
