package com.samsung.android.sdk.gear360.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.ResponseListener.ErrorCode;
import com.samsung.android.sdk.gear360.core.command.CommandFactory;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.connection.ConnectionManager;
import com.samsung.android.sdk.gear360.core.data.CommonInformation;
import com.samsung.android.sdk.gear360.core.data.FileItemData;
import com.samsung.android.sdk.gear360.core.data.FileListData;
import com.samsung.android.sdk.gear360.core.data.RemainingStorageInformation;
import com.samsung.android.sdk.gear360.core.state.FileControlState;
import com.samsung.android.sdk.gear360.core.state.OperationState;
import com.samsung.android.sdk.gear360.core.state.StateController;
import com.samsung.android.sdk.gear360.core.state.StateManager;
import com.samsung.android.sdk.gear360.device.data.FileInformation;
import com.samsung.android.sdk.gear360.device.data.FileListInformation;
import com.samsung.android.sdk.gear360.device.data.FileType;
import com.samsung.android.sdk.gear360.util.Debug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This class browses, loads, copies and deletes the files on the Gear 360 storage. Every request
 * first checks that the external card is in and puts the camera in the operation mode the request
 * needs; the request classes of this package, such as FileDetailRequest and CopyFileRequest, carry
 * each request on from there.
 */
public class FileManager {

    static final String TAG = "FileManager";
    /**
     * Device error codes of a file lookup that are reported as FILE_NOT_FOUND for the requested
     * id.
     */
    private static final int FILE_NOT_FOUND = 891;
    private static final int FILE_SEARCH_ERROR = 501;
    private static final int NO_SUCH_OBJECT = 701;

    /**
     * LoadResponseListener receives an image loaded from a file of the camera.
     *
     * @param <T> type of the result
     */
    public interface LoadResponseListener<T> extends ResponseListener<T> {
    }

    /**
     * CopyResponseListener receives the result of a file copy and its progress in percent.
     *
     * @param <T> type of the result
     */
    public interface CopyResponseListener<T> extends ResponseListener<T> {
        void onProgressUpdated(int percent);
    }

    final ConnectionManager mConnectionManager;
    final CommandFactory mCommandFactory;
    final StateManager mStateManager;
    final PowerOffTimeCheck mPowerOffTimeCheck;

    /**
     * The context and the connected device's common information are not needed by any request.
     */
    FileManager(Context context, ConnectionManager connectionManager, CommandFactory commandFactory,
            CommonInformation commonInformation, StateManager stateManager, PowerOffTimeCheck powerOffTimeCheck) {
        mConnectionManager = connectionManager;
        mCommandFactory = commandFactory;
        mStateManager = stateManager;
        mPowerOffTimeCheck = powerOffTimeCheck;
    }

    /**
     * Requests count files of the file list, starting at index startIndex. The file database is
     * synchronized first, so files just taken are listed.
     *
     * @param listener A callback to notify the request result.
     * @param startIndex Index of the first file to list.
     * @param count Number of files to list.
     */
    public void getFileList(final ResponseListener<FileListInformation> listener, final int startIndex, final int count) {
        checkPrecondition(new ResponseListener<Void>() {
            @Override
            public void onSucceed(Void result) {
                mConnectionManager.sendMessage(mCommandFactory.createCommand(CommandId.FILE_FOLDER_BROWSE_REQUEST_PHONE_CAMERA, new CommandListener<String>() {
                    @Override
                    public void onDataReceived(String folderId) {
                        mConnectionManager.sendMessage(mCommandFactory.createCommand(CommandId.FILE_LIST_BROWSE_REQUEST_PHONE_CAMERA,
                                new FileListListener(listener), startIndex, count, folderId));
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMessage) {
                        Debug.error(TAG, "onError code : " + errorCode + " , message : " + errorMessage);
                        if (listener != null) {
                            listener.onFailed(ErrorCode.convertFrom(errorCode), errorMessage);
                        }
                    }
                }));
            }

            @Override
            public void onFailed(ErrorCode errorCode, String errorMessage) {
                Debug.error(TAG, "onError code : " + errorCode + " , message : " + errorMessage);
                if (listener != null) {
                    listener.onFailed(errorCode, errorMessage);
                }
            }
        }, OperationState.ML, true);
    }

    /**
     * Turns the camera's file list into FileInformation entries. A title naming an .mp4 file is a
     * video; any other file is an image.
     */
    private static final class FileListListener implements CommandListener<FileListData> {
        private final ResponseListener<FileListInformation> listener;

        FileListListener(ResponseListener<FileListInformation> listener) {
            this.listener = listener;
        }

        @Override
        public void onDataReceived(FileListData data) {
            if (data == null) {
                if (listener != null) {
                    listener.onFailed(ErrorCode.RESPONSE_INVALID, "FileListData is null");
                }
                return;
            }
            List<FileInformation> fileInformationList = new ArrayList<>();
            if (data.getItems() != null) {
                for (FileItemData item : data.getItems()) {
                    FileInformation fileInformation = new FileInformation();
                    fileInformation.setId(item.getId());
                    fileInformation.setTitle(item.getItemTitle());
                    boolean isVideo = item.getItemTitle() != null && item.getItemTitle().toLowerCase(Locale.getDefault()).contains(".mp4");
                    fileInformation.setType(isVideo ? FileType.VIDEO : FileType.IMAGE);
                    fileInformationList.add(fileInformation);
                }
            }
            FileListInformation fileListInformation = new FileListInformation();
            fileListInformation.setFileInformationList(fileInformationList);
            fileListInformation.setReturnedCount(data.getReturnedCount());
            if (listener != null) {
                listener.onSucceed(fileListInformation);
            }
        }

        @Override
        public void onFailed(int errorCode, String errorMessage) {
            Debug.error(TAG, "onError code : " + errorCode + " , message : " + errorMessage);
            if (listener != null) {
                listener.onFailed(ErrorCode.convertFrom(errorCode), errorMessage);
            }
        }
    }

    /**
     * Requests the detail information of a file.
     *
     * @param listener A callback to receive the FileDetailInformation.
     * @param fileId The ID of the file.
     */
    public void getFileDetailInformation(ResponseListener listener, String fileId) {
        checkPrecondition(new FileDetailRequest(this, listener, fileId), OperationState.ML, false);
    }

    /**
     * Loads the thumbnail image of a file as a Bitmap.
     */
    public void getThumbnail(ResponseListener<Bitmap> listener, String fileId) {
        checkPrecondition(new ThumbnailRequest(this, listener, fileId), OperationState.ML, false);
    }

    /**
     * Loads the screennail image of a file as a Bitmap.
     */
    public void getScreennail(ResponseListener<Bitmap> listener, String fileId) {
        checkPrecondition(new ScreennailRequest(this, listener, fileId), OperationState.ML, false);
    }

    /**
     * Loads the full image of a photo file as a Bitmap. Video files are refused.
     */
    public void getPreviewImage(LoadResponseListener<Bitmap> listener, String fileId) {
        checkPrecondition(new PreviewImageRequest(this, listener, fileId), OperationState.ML, false);
    }

    /**
     * Loads the thumbnail of the file taken last, in whatever operation mode the camera is.
     */
    public void getLatestThumbnail(ResponseListener<Bitmap> listener) {
        OperationState currentState = mStateManager != null ? mStateManager.getOperationState() : OperationState.HOME;
        checkPrecondition(new LatestThumbnailRequest(this, listener), currentState, false);
    }

    /**
     * Copies a file of the camera to destinationFilePath. An existing destination is replaced only
     * when overwrite is true.
     *
     * @param listener A callback to notify the progress and the result.
     * @param fileId The ID of the file to copy.
     * @param destinationFilePath Path of the copy on the phone.
     * @param overwrite Whether an existing file at destinationFilePath is replaced.
     */
    public void copyFile(CopyResponseListener<Void> listener, String fileId, String destinationFilePath, boolean overwrite) {
        checkPrecondition(new CopyFileRequest(this, destinationFilePath, listener, overwrite, fileId), OperationState.ML, false);
    }

    /**
     * Deletes the files with the given ids and synchronizes the file database.
     */
    public void deleteFiles(ResponseListener<Void> listener, List<String> fileIds) {
        checkPrecondition(new DeleteFilesRequest(this, listener, fileIds, fileIds.size()), OperationState.ML, false);
    }

    /**
     * Deletes every file on the camera storage and synchronizes the file database.
     */
    public void deleteAllFiles(ResponseListener<Void> listener) {
        checkPrecondition(new DeleteAllFilesRequest(this, listener), OperationState.ML, false);
    }

    /**
     * Reads the card state and hands it to PreconditionCheck, which checks it and the operation
     * mode.
     */
    private void checkPrecondition(ResponseListener callback, OperationState requestState, boolean updateDatabase) {
        final PreconditionCheck precondition = new PreconditionCheck(this, callback, requestState, updateDatabase);
        mConnectionManager.sendMessage(mCommandFactory.createCommand(CommandId.GET_REMAIN_STORAGE_INFORMATION_PHONE_CAMERA, new CommandListener<RemainingStorageInformation>() {
            @Override
            public void onDataReceived(RemainingStorageInformation remainingStorageInformation) {
                if (remainingStorageInformation == null) {
                    precondition.onFailed(ErrorCode.RESPONSE_INVALID, "RemainingStorageInformation is null");
                    return;
                }
                precondition.onSucceed(remainingStorageInformation.getCardState());
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                precondition.onFailed(ErrorCode.convertFrom(errorCode), errorMessage);
            }
        }));
    }

    /**
     * Asks the device whether the mode can change; OperationModeChangeListener then changes it.
     */
    final void changeOperationMode(ResponseListener listener, OperationState state) {
        com.samsung.android.sdk.gear360.core.data.OperationState dataState = null;
        for (com.samsung.android.sdk.gear360.core.data.OperationState value : com.samsung.android.sdk.gear360.core.data.OperationState.values()) {
            if (value.getValue().equals(state.getValue())) {
                dataState = value;
            }
        }
        mConnectionManager.sendMessage(mCommandFactory.createCommand(CommandId.GET_CHANGEABLE_STATUS_PHONE_CAMERA,
                new OperationModeChangeListener(this, state, listener, dataState), dataState));
    }

    /**
     * Holds the DB_SYNCHRONIZING file control state while the device synchronizes its file
     * database.
     */
    final void updateDataBase(final CommandListener callback) {
        final StateController controller;
        try {
            controller = mStateManager != null ? mStateManager.requestFileControlState(FileControlState.DB_SYNCHRONIZING) : null;
        } catch (IllegalStateException e) {
            if (callback != null) {
                callback.onFailed(ErrorCode.STATE_IMPROPER.getValues()[0], e.getMessage());
            }
            return;
        }
        mConnectionManager.sendMessage(mCommandFactory.createCommand(CommandId.DATABASE_SYNC_REQUEST_PHONE_CAMERA, new CommandListener<Void>() {
            @Override
            public void onDataReceived(Void data) {
                if (controller != null) {
                    controller.completeChangingState();
                }
                if (callback != null) {
                    callback.onDataReceived(null);
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                if (controller != null) {
                    controller.cancelChangingState();
                }
                if (callback != null) {
                    callback.onFailed(errorCode, errorMessage);
                }
            }
        }));
    }

    /**
     * Loads the thumbnail of the newest file. fileName is the device's last file; without one
     * there is nothing to show.
     */
    final void getLatestThumbnail(final ResponseListener listener, String fileName) {
        if (fileName == null || fileName.isEmpty()) {
            if (listener != null) {
                listener.onFailed(ErrorCode.FILE_NOT_FOUND, "No file taken");
            }
            return;
        }
        getFileList(new ResponseListener<FileListInformation>() {
            @Override
            public void onSucceed(FileListInformation fileListInformation) {
                if (fileListInformation.getFileInformationList().isEmpty()) {
                    if (listener != null) {
                        listener.onFailed(ErrorCode.FILE_NOT_FOUND, "No file exists");
                    }
                    return;
                }
                new ThumbnailRequest(FileManager.this, listener, fileListInformation.getFileInformationList().get(0).getId()).onSucceed(null);
            }

            @Override
            public void onFailed(ErrorCode errorCode, String errorMessage) {
                if (listener != null) {
                    listener.onFailed(errorCode, errorMessage);
                }
            }
        }, 0, 1);
    }

    /**
     * Downloads and decodes an image off the callback thread.
     */
    final void getImage(final ResponseListener listener, final String url) {
        if (url == null || url.isEmpty()) {
            if (listener != null) {
                listener.onFailed(ErrorCode.RESPONSE_INVALID, "image url is invalid");
            }
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadImage(listener, url);
            }
        }).start();
    }

    /**
     * Runs on a worker thread. The power-off check is enabled again once the image is loaded.
     */
    final void requestPreviewImage(LoadResponseListener listener, String fileUrl) {
        loadImage(listener, fileUrl);
        mPowerOffTimeCheck.setItemDisabled(PowerOffTimeCheck.CheckItem.IMAGE_PREVIEW, false);
        mPowerOffTimeCheck.recordTimeUpdate();
    }

    private void loadImage(ResponseListener listener, String url) {
        Bitmap bitmap;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                bitmap = BitmapFactory.decodeStream(connection.getInputStream());
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            Debug.error(TAG, "Failed to load " + url, e);
            if (listener != null) {
                listener.onFailed(ErrorCode.UNKNOWN, e.toString());
            }
            return;
        }
        if (listener == null) {
            return;
        }
        if (bitmap == null) {
            listener.onFailed(ErrorCode.RESPONSE_INVALID, "image can't be decoded");
        } else {
            listener.onSucceed(bitmap);
        }
    }

    /**
     * Runs on a worker thread. The file is written to destinationFilePath with progress reported in
     * whole percents; a failed copy leaves no partial file behind.
     */
    final void requestCopyFile(CopyResponseListener listener, String sourceUrl, String destinationFilePath, boolean overwrite) {
        File outputFile = new File(destinationFilePath);
        try {
            if (outputFile.exists() && !overwrite) {
                if (listener != null) {
                    listener.onFailed(ErrorCode.REQUEST_DUPLICATE, destinationFilePath + " already exists");
                }
                return;
            }
            try {
                copyUrlToFile(listener, sourceUrl, outputFile);
            } catch (IOException e) {
                Debug.error(TAG, "Failed to copy " + sourceUrl, e);
                outputFile.delete();
                if (listener != null) {
                    listener.onFailed(ErrorCode.UNKNOWN, e.toString());
                }
                return;
            }
            if (listener != null) {
                listener.onSucceed(null);
            }
        } finally {
            mPowerOffTimeCheck.setItemDisabled(PowerOffTimeCheck.CheckItem.FILE_COPY, false);
            mPowerOffTimeCheck.recordTimeUpdate();
        }
    }

    private void copyUrlToFile(CopyResponseListener listener, String sourceUrl, File outputFile) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(sourceUrl).openConnection();
        try {
            long totalSize = connection.getContentLength();
            InputStream input = connection.getInputStream();
            OutputStream output = new FileOutputStream(outputFile);
            try {
                byte[] buffer = new byte[64 * 1024];
                long copiedSize = 0;
                int lastPercent = -1;
                int read;
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                    copiedSize += read;
                    int percent = totalSize > 0 ? (int) (copiedSize * 100 / totalSize) : 0;
                    if (percent != lastPercent && listener != null) {
                        listener.onProgressUpdated(percent);
                    }
                    lastPercent = percent;
                }
            } finally {
                output.close();
                input.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * A failed file lookup: the device codes for an unknown file are reported as FILE_NOT_FOUND
     * naming the id, any other code as its ErrorCode.
     */
    final void sendFileIdSearchFailedResponse(ResponseListener listener, int errorCode, String errorMessage, String id) {
        Debug.error(TAG, "onError code : " + errorCode + " , message : " + errorMessage);
        if (listener == null) {
            return;
        }
        if (errorCode == FILE_NOT_FOUND || errorCode == FILE_SEARCH_ERROR || errorCode == NO_SUCH_OBJECT) {
            listener.onFailed(ErrorCode.FILE_NOT_FOUND, id + " is invalid ID");
        } else {
            listener.onFailed(ErrorCode.convertFrom(errorCode), errorMessage);
        }
    }
}
