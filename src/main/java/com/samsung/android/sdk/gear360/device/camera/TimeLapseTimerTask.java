/*
 * Timer body for a timed time lapse: when run, it sends the start-time-lapse request with the
 * listener and location kept by its TimeLapseTimerListener.
 */
package com.samsung.android.sdk.gear360.device.camera;

final class TimeLapseTimerTask implements Runnable {
    private TimeLapseTimerListener outer;

    TimeLapseTimerTask(TimeLapseTimerListener outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        this.outer.camera.sendStartTimeLapseRequest(this.outer.listener, this.outer.location);
    }
}
