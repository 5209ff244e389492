/*
 * Camera lifecycle, capture and recording callbacks, each with an empty default body so an
 * implementer overrides only the events it needs. CameraStateCallback calls onOpened with preview
 * and capture sizes. It calls onError on disconnect, on device error, or when no capture reader
 * exists.
 */
package io.almetec.android.sdk.camera.ucamera;

import android.media.Image;
import android.util.Size;

import java.util.List;

public interface UCameraEventListener {
    default void onInit() {
    }

    default void onReady() {
    }

    default void onTakePicture(int ms) {
    }

    default void onStopTakePicture() {
    }

    default void onImageReady(Image image, int rotation, int width) {

    }

    default void onHdrShotsReady(List<Image> images, int rotation) {

    }

    default void onOpened(Size previewSize, Size captureSize) {
    }

    default void onLensChanged(boolean isUpdate) {
    }

    default void onPreview() {

    }

    default void onPrepared() {

    }

    default void onRecordingStarted() {

    }

    default void onRecordingDone() {

    }

    default void onClosed() {
    }

    default void onError() {
    }

}
