/*
 * Turns a camera file-detail reply into a FileDetailInformation and hands it to the requester's
 * listener. Most fields are copied across directly. Duration, white balance, lens, taken time,
 * file type and orientation are converted first. Command failures go to the file manager's file-id
 * failure helper with the requested id.
 */
package com.samsung.android.sdk.gear360.device;

import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.data.FileDetailData;
import com.samsung.android.sdk.gear360.device.data.FileDetailInformation;
import com.samsung.android.sdk.gear360.device.data.FileType;
import com.samsung.android.sdk.gear360.device.data.MainLens;
import com.samsung.android.sdk.gear360.device.data.PhotoOrientation;
import com.samsung.android.sdk.gear360.device.data.WhiteBalance;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

final class FileDetailReplyListener implements CommandListener {
    private FileDetailRequest parent;

    FileDetailReplyListener(FileDetailRequest parent) {
        this.parent = parent;
    }

    public final void onDataReceived(Object data) {
        long takenTime = 0;
        FileDetailData fileDetail = (FileDetailData) data;
        FileDetailInformation information = new FileDetailInformation();
        information.setId(fileDetail.getId());
        information.setTitle(fileDetail.getTitle());
        information.setBitrate(fileDetail.getBitrate());
        // duration is given as "HH:mm:ss"
        int duration = 0;
        // A null or empty duration leaves 0; for "01:02:03" the result is 1*3600 + 2*60 + 3 = 3723
        // seconds.
        if((fileDetail.getDuration() != null) && (!fileDetail.getDuration().isEmpty())) {
            String[] parts = fileDetail.getDuration().split(":");
            duration = Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Integer.parseInt(parts[2]);
        }

        information.setDuration(duration);
        information.setFrameRate(fileDetail.getFrameRate());
        information.setLatitude(fileDetail.getLatitude());
        information.setLongitude(fileDetail.getLongitude());
        information.setMaker(fileDetail.getMaker());
        information.setModel(fileDetail.getModel());
        information.setResolution(fileDetail.getResolution());
        information.setSize(fileDetail.getSize());
        // White balance and orientation are set only when their raw text is present; otherwise the
        // information keeps its own defaults.
        if((fileDetail.getWhiteBalance() != null) && (!fileDetail.getWhiteBalance().isEmpty())) {
            information.setWhiteBalance(WhiteBalance.convertRawData(fileDetail.getWhiteBalance()));
        }

        // Any head value other than the exact string "0", including null, selects the rear lens.
        if("0".equals(fileDetail.getHead())) {
            information.setMainLens(MainLens.FRONT);
        }
        else {
            information.setMainLens(MainLens.REAR);
        }

        // The test is case-sensitive. A URL containing ".mp4" marks a video, whose taken time
        // arrives as "yyyy:MM:dd HH:mm:ss" text and is read as UTC. Anything else is an image,
        // whose taken time arrives as millisecond text.
        if((fileDetail.getFileUrl().contains(".mp4"))) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault());
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                takenTime = format.parse(fileDetail.getTakenTimeDate()).getTime();
            }
            catch(ParseException e) {
                e.printStackTrace();
            }

            information.setTakenTimeUtc(takenTime);
            information.setFileType(FileType.VIDEO);
        }
        else {
            // An image's taken time already arrives in milliseconds, so it only needs parsing to a
            // long.
            information.setTakenTimeUtc(Long.parseLong(fileDetail.getTakenTimeMilliseconds()));
            information.setFileType(FileType.IMAGE);
        }

        if((fileDetail.getOrientation() != null) && (!fileDetail.getOrientation().isEmpty())) {
            information.setOrientation(PhotoOrientation.convertFrom(fileDetail.getOrientation()));
        }

        // The listener is optional; without one the built information is dropped.
        if(this.parent.listener != null) {
            this.parent.listener.onSucceed(information);
        }
    }

    public final void onFailed(int code, String message) {
        this.parent.fileManager.sendFileIdSearchFailedResponse(this.parent.listener, code, message, this.parent.fileId);
    }
}
