/*
 * Converts the device's settings reply into the caller's current recording resolution. The mode
 * and lens count come from the parent check listener. The matching resolution string is taken from
 * the SettingInformation, converted to a RecordingResolution and delivered to the caller's
 * listener held by that parent. Conversion errors and device errors are reported as failures
 * instead.
 */
package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.data.SettingInformation;
import com.samsung.android.sdk.gear360.device.data.LensCount;
import com.samsung.android.sdk.gear360.device.data.RecordingResolution;
import com.samsung.android.sdk.gear360.util.Debug;

final class RecordingResolutionInfoListener implements CommandListener {
    private RecordingResolutionCheckListener parent;

    RecordingResolutionInfoListener(RecordingResolutionCheckListener parent) {
        this.parent = parent;
    }

    @Override
    public void onDataReceived(Object data) {
        SettingInformation information = (SettingInformation) data;

        String resolution = null;
        // VIDEO, TIME_LAPSE and VIDEO_LOOPING each have a single and a dual field. A lens count of
        // SINGLE picks the single field, and any other count picks the dual one. When the parent
        // is built by getRecordingResolution, the earlier check lets only these three modes
        // through.
        switch (parent.mode) {
            case VIDEO:
                resolution = parent.count == LensCount.SINGLE ? information.getVideoResolution() : information.getDualVideoResolution();
                break;
            case TIME_LAPSE:
                resolution = parent.count == LensCount.SINGLE ? information.getTimeLapseResolution() : information.getDualTimeLapseResolution();
                break;
            case VIDEO_LOOPING:
                resolution = parent.count == LensCount.SINGLE ? information.getVideoLoopingResolution() : information.getDualVideoLoopingResolution();
                break;
        }
        Debug.debug(ResolutionController.TAG, "Success getRecordingResolution : " + resolution);
        RecordingResolution recordingResolution = null;
        try {
            recordingResolution = RecordingResolution.convertFrom(resolution);
        } catch (IllegalArgumentException e) {
            if (parent.listener != null) {
                parent.listener.onFailed(ResponseListener.ErrorCode.RESPONSE_INVALID, "getRecordingResolution : " + e.toString());
            }
            return;
        }

        if (parent.listener != null) {
            parent.listener.onSucceed(recordingResolution);
        }
    }

    @Override
    public void onFailed(int errorCode, String errorMessage) {
        Debug.error(ResolutionController.TAG, "Fail getRecordingResolution - " + errorCode + ":" + (errorMessage != null ? errorMessage : ""));
        if (parent.listener != null) {
            parent.listener.onFailed(ResponseListener.ErrorCode.convertFrom(errorCode), errorMessage);
        }
    }
}
