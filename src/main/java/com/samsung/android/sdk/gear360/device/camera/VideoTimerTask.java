/*
 * Timer body for timed video: when run, it sends the start-recording request with the listener and
 * location from its VideoTimerListener.
 */
package com.samsung.android.sdk.gear360.device.camera;

final class VideoTimerTask implements Runnable {
    private VideoTimerListener outer;

    VideoTimerTask(VideoTimerListener outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        this.outer.camera.sendStartRecordingVideoRequest(this.outer.listener, this.outer.location);
    }
}
