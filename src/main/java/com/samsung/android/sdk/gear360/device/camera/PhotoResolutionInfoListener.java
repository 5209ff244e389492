/*
 * Turns the device's settings reply into the caller's current photo resolution. It reads the mode
 * and lens count from the check listener that created it and picks the matching resolution string
 * from the SettingInformation. It converts that string to a PhotoResolution and reports it to the
 * caller's listener, which is kept on that parent.
 */
package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.data.SettingInformation;
import com.samsung.android.sdk.gear360.device.data.LensCount;
import com.samsung.android.sdk.gear360.device.data.PhotoResolution;
import com.samsung.android.sdk.gear360.util.Debug;

final class PhotoResolutionInfoListener implements CommandListener {
    private PhotoResolutionCheckListener parent;

    PhotoResolutionInfoListener(PhotoResolutionCheckListener parent) {
        this.parent = parent;
    }

    @Override
    public void onDataReceived(Object data) {
        SettingInformation information = (SettingInformation) data;

        String resolution = null;
        // PHOTO reads the single or dual photo field, and LANDSCAPE_HDR reads the single or dual
        // landscape HDR field. A lens count of SINGLE picks the single field, and any other count
        // picks the dual one.
        switch (parent.mode) {
            case PHOTO:
                resolution = parent.count == LensCount.SINGLE ? information.getPhotoResolution() : information.getDualPhotoResolution();
                break;
            case LANDSCAPE_HDR:
                resolution = parent.count == LensCount.SINGLE ? information.getLandscapeHdrResolution() : information.getDualLandscapeHdrResolution();
                break;
            default:
                break;
        }
        Debug.debug(ResolutionController.TAG, "Success getPhotoResolution : " + resolution);
        PhotoResolution photoResolution = null;
        try {
            photoResolution = PhotoResolution.convertFrom(resolution);
        } catch (IllegalArgumentException e) {
            if (parent.listener != null) {
                parent.listener.onFailed(ResponseListener.ErrorCode.RESPONSE_INVALID, "getPhotoResolution : " + e.toString());
            }
            return;
        }

        if (parent.listener != null) {
            parent.listener.onSucceed(photoResolution);
        }
    }

    @Override
    public void onFailed(int errorCode, String errorMessage) {
        Debug.error(ResolutionController.TAG, "Fail getPhotoResolution : " + errorCode + "-" + (errorMessage != null ? errorMessage : ""));
        if (parent.listener != null) {
            // The device's numeric error is mapped to a ResponseListener error code before it is
            // forwarded.
            parent.listener.onFailed(ResponseListener.ErrorCode.convertFrom(errorCode), errorMessage);
        }
    }
}
