package io.almetec.android.sdk.camera.ocamera.osc.network;

/**
 * Progress of HttpConnector.getImage: the size announced by the camera (only when it sends one),
 * each received chunk, then the whole file.
 */
public interface HttpDownloadListener {
    void onTotalSize(long totalSize);

    void onDataReceived(int buffLength);

    void onDataFinished(byte[] extractedData);
}
