package io.almetec.android.sdk.camera.ocamera.osc.network;

/**
 * Progress of a shot started by HttpConnector.takePicture. The calls come from the status polling
 * thread: onCheckStatus(false) while the camera is still working, then onObjectChanged with the
 * new file's id, onCheckStatus(true) and onCompleted once it is done, or onError.
 */
public interface HttpEventListener {
    void onObjectChanged(String latestCapturedFileId);

    void onCheckStatus(boolean newStatus);

    void onCompleted();

    void onError(String errorMessage);
}
