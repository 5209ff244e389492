package com.samsung.android.sdk.gear360.device.camera;

/**
 * Runs when the countdown ends and starts the time-lapse.
 */
final class TimeLapseTimerTask implements Runnable {
    private TimeLapseTimerListener outer;

    TimeLapseTimerTask(TimeLapseTimerListener outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        this.outer.this$0.sendStartTimeLapseRequest(this.outer.val$listener, this.outer.val$location);
    }
}
