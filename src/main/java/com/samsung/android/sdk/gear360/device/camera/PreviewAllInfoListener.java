/*
 * Handles the ALL_INFO_REQUEST_PHONE_CAMERA reply when a preview starts. It picks a stream URL
 * from the reply and reads the main lens and lens mode from its setting information. It then
 * starts the camera's FrameStitch on the given Surface with a PreviewStitchListener. On success
 * the preview controller stays in its changing state until PreviewStitchListener settles it. A
 * command failure or a malformed URL cancels the change here and reports to the caller.
 */
package com.samsung.android.sdk.gear360.device.camera;

import android.view.Surface;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.data.AllInformation;
import com.samsung.android.sdk.gear360.core.state.RecordingState;
import com.samsung.android.sdk.gear360.util.Debug;

import java.net.MalformedURLException;
import java.net.URL;

final class PreviewAllInfoListener implements CommandListener {
    /**
     * The caller's wish for fish-eye mode; it takes effect only when the reply shows a dual lens
     * mode.
     */
    private boolean isFishEyeModeSelection;
    private Surface nativeWindow;
    final Camera camera;
    final ResponseListener responseListener;

    PreviewAllInfoListener(Camera camera, ResponseListener responseListener, boolean isFishEyeModeSelection, Surface surface) {
        this.camera = camera;
        this.responseListener = responseListener;
        this.isFishEyeModeSelection = isFishEyeModeSelection;
        this.nativeWindow = surface;
    }

    @Override
    public final void onDataReceived(Object data) {
        AllInformation response = (AllInformation) data;
        Debug.debug(this.camera.TAG, "Success - " + CommandId.ALL_INFO_REQUEST_PHONE_CAMERA);
        try {
            URL rtspAddr;
            String format;
            boolean isDual;
            // While recording, the reply's second value is the stream address; in any other
            // recording state the first value is used.
            if (this.camera.mStateManager.getRecordingState() == RecordingState.RECORDING) {
                rtspAddr = new URL(response.getSecondValue());
            } else {
                rtspAddr = new URL(response.getFirstValue());
            }
            // Setting information may be absent; the format then stays null and is passed to the
            // stitcher as null.
            if (response.getSettingInformation() != null) {
                format = response.getSettingInformation().getMainLens();
            } else {
                format = null;
            }
            if (response.getSettingInformation() == null || response.getSettingInformation().getLendsMode() == null) {
                isDual = false;
            } else {
                // Prefix test, case-sensitive: a lens mode of "Dual" or "DualLens" gives true,
                // while "Single" or "dual" gives false.
                isDual = response.getSettingInformation().getLendsMode().startsWith("Dual");
            }
            // Example: a selection of true with a single-lens reply gives false, so fish-eye needs
            // both conditions.
            this.camera.mFrameStitch.setFishEyeMode(isDual && this.isFishEyeModeSelection);
            this.camera.mFrameStitch.start(rtspAddr, true, this.nativeWindow, format, new PreviewStitchListener(this));
        } catch (MalformedURLException e) {
            Debug.error(this.camera.TAG, e.getMessage(), e);
            if (this.camera.mPreviewStateController != null) {
                this.camera.mPreviewStateController.cancelChangingState();
            }
            if (this.responseListener != null) {
                this.responseListener.onFailed(ResponseListener.ErrorCode.REQUEST_INVALID, e.toString());
            }
        }
    }

    @Override
    public final void onFailed(int error, String reason) {
        if (this.camera.mPreviewStateController != null) {
            this.camera.mPreviewStateController.cancelChangingState();
        }
        if (this.responseListener != null) {
            this.responseListener.onFailed(ResponseListener.ErrorCode.convertFrom(error), reason);
        }
    }
}
