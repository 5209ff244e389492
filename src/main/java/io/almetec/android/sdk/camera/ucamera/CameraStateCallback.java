/*
 * Handles Samsung camera device state changes on behalf of a UCamera. Every callback first
 * releases the UCamera's open/close lock, then does nothing more if the camera is already closing.
 * On disconnect or device error it calls the listener's onError and shows an alert. On open it
 * dismisses the settings dialog, stores the device and creates the preview session, then reports
 * the sizes to the listener on the UI thread.
 */
package io.almetec.android.sdk.camera.ucamera;

import android.util.Size;

import com.samsung.android.sdk.camera.SCameraDevice;

import io.almetec.android.sdk.R;

class CameraStateCallback extends SCameraDevice.StateCallback {

    final UCamera uCamera;

    CameraStateCallback(UCamera uCamera) {
        this.uCamera = uCamera;
    }

    @Override
    public void onDisconnected(SCameraDevice camera) {
        // Released before the state check so the lock is freed on every path, including the early
        // return for a closing camera.
        uCamera.mCameraOpenCloseLock.release();

        // Camera is going to close, ignore
        if (uCamera.getState() == UCamera.CAMERA_STATE.CLOSING) {
            return;
        }

        uCamera.listener.onError();
        uCamera.showAlertDialog(uCamera.mContext.getString(R.string.camera_disconnected), true);
    }

    @Override
    public void onError(SCameraDevice camera, int error) {
        uCamera.mCameraOpenCloseLock.release();

        // Camera is going to close, ignore
        if (uCamera.getState() == UCamera.CAMERA_STATE.CLOSING) {
            return;
        }

        uCamera.listener.onError();
        uCamera.showAlertDialog(uCamera.mContext.getString(R.string.error_while_camera_open), true);
    }

    @Override
    public void onOpened(SCameraDevice camera) {
        uCamera.mCameraOpenCloseLock.release();

        if (uCamera.getState() == UCamera.CAMERA_STATE.CLOSING) {
            return;
        }

        uCamera.mSettingDialog.dismiss();
        uCamera.mSCameraDevice = camera;

        uCamera.createPreviewSession();

        // Listener notification is posted to the UI thread; the preview session was already
        // created on the callback's thread.
        uCamera.getActivity().runOnUiThread(() -> {
            // Capture size comes from the raw reader when one exists, otherwise from the JPEG
            // reader; with neither reader, opening is reported as an error instead.
            if (uCamera.mRawReader != null) {
                uCamera.listener.onOpened(uCamera.mPreviewSize, new Size(uCamera.mRawReader.getWidth(), uCamera.mRawReader.getHeight()));
            } else if (uCamera.mJpegReader != null) {
                uCamera.listener.onOpened(uCamera.mPreviewSize, new Size(uCamera.mJpegReader.getWidth(), uCamera.mJpegReader.getHeight()));
            } else {
                uCamera.listener.onError();
            }
        });
    }
}
