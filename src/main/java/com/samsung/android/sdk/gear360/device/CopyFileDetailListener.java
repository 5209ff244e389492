/*
 * Second stage of a camera-to-phone copy: receives the file's detail record, checks that a source
 * URL exists and that the destination name does not switch between a .jpg image and an .mp4 video,
 * then starts the transfer. Validation failures go to the caller's copy listener and end the chain
 * there. When the checks pass, the power-off check is told a copy is running, and a new thread
 * runs CopyFileTask so the download leaves the callback thread.
 */
package com.samsung.android.sdk.gear360.device;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.data.FileDetailData;
import com.samsung.android.sdk.gear360.util.Debug;

import java.io.File;
import java.util.Locale;

final class CopyFileDetailListener implements CommandListener {
    final CopyFileRequest parent;

    CopyFileDetailListener(CopyFileRequest parent) {
        this.parent = parent;
    }

    public final void onDataReceived(Object data) {
        FileDetailData fileDetail = (FileDetailData) data;
        File outputFile = new File(this.parent.destinationFilePath);
        String sourceUrl = fileDetail.getFileUrl();
        Debug.debug(FileManager.TAG, "(copyFile) sourceUrl : " + sourceUrl + " ,destinationFilePath : " + this.parent.destinationFilePath);
        Debug.debug(FileManager.TAG, "(copyFile) outputFileName : " + outputFile.getName());
        if(sourceUrl != null && !sourceUrl.isEmpty()) {
            // These are substring matches on lowercased names, so a destination such as
            // "clip.MP4.bak" counts as a video and a .jpg source going into it is rejected with
            // REQUEST_INVALID.
            if((outputFile.getName().toLowerCase(Locale.getDefault()).contains(".mp4")) && (sourceUrl.toLowerCase(Locale.getDefault()).contains(".jpg"))) {
                Debug.error(FileManager.TAG, "image can\'t convert to video file");
                if(this.parent.listener != null) {
                    this.parent.listener.onFailed(ResponseListener.ErrorCode.REQUEST_INVALID, "image can\'t convert to video file");
                }

                return;
            }

            if((outputFile.getName().toLowerCase(Locale.getDefault()).contains(".jpg")) && (sourceUrl.toLowerCase(Locale.getDefault()).contains(".mp4"))) {
                Debug.error(FileManager.TAG, "video can\'t convert to image file");
                if(this.parent.listener != null) {
                    this.parent.listener.onFailed(ResponseListener.ErrorCode.REQUEST_INVALID, "video can\'t convert to image file");
                }

                return;
            }

            // FILE_COPY is marked as keeping the device awake before the copy thread starts;
            // nothing in this listener clears the mark again.
            this.parent.fileManager.mPowerOffTimeCheck.setItemDisabled(PowerOffTimeCheck.CheckItem.FILE_COPY, true);
            new Thread(new CopyFileTask(this, fileDetail)).start();
            return;
        }

        // Reached when the detail record has a null or empty URL; the caller gets FILE_NOT_FOUND.
        Debug.error(FileManager.TAG, "original file url is invalid");
        if(this.parent.listener != null) {
            this.parent.listener.onFailed(ResponseListener.ErrorCode.FILE_NOT_FOUND, "original file url is null");
        }
    }

    public final void onFailed(int code, String message) {
        // A failed detail command is reported through the file manager's file-id failure helper,
        // together with the id that was requested.
        this.parent.fileManager.sendFileIdSearchFailedResponse(this.parent.listener, code, message, this.parent.fileId);
    }
}
