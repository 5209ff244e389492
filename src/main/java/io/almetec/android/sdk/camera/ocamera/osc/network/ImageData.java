package io.almetec.android.sdk.camera.ocamera.osc.network;

/**
 * Bytes of a file downloaded from the camera; null when the download failed.
 */
public class ImageData {
    private final byte[] rawData;

    public ImageData(byte[] rawData) {
        this.rawData = rawData;
    }

    public byte[] getRawData() {
        return rawData;
    }
}
