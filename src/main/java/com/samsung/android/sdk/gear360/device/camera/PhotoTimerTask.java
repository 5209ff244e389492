/*
 * Timer body for a timed photo: when run, it sends the take-photo request with the listener,
 * command id and location held by its PhotoTimerListener.
 */
package com.samsung.android.sdk.gear360.device.camera;

final class PhotoTimerTask implements Runnable {
    private PhotoTimerListener outer;

    PhotoTimerTask(PhotoTimerListener outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        this.outer.camera.sendTakePhotoRequest(this.outer.listener, this.outer.commandId, this.outer.location);
    }
}
