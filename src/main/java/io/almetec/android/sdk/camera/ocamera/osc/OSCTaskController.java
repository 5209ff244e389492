/*
 * Drives a networked 360 camera through a chain of Android AsyncTasks, each reporting its stage to
 * one OnCameraStateListener. connect, startPreview and takePicture each start a background task. A
 * completed capture in CaptureMode, or the end of a recording, chains LoadNewItem, which builds a
 * ThetaItem and starts LoadPhotoTask to download the JPEG. In CaptureManyMode the listener instead
 * receives the captured file id and must call downloadPictures itself, passing an index that comes
 * back with the downloaded data. The tasks share the httpConnector, currentOSCMode, fileIndex and
 * isRecording fields.
 */
package io.almetec.android.sdk.camera.ocamera.osc;

import android.os.AsyncTask;

import io.almetec.android.sdk.camera.ocamera.Constants;
import io.almetec.android.sdk.camera.ocamera.ECamera;
import io.almetec.android.sdk.camera.ocamera.osc.network.HttpConnector;
import io.almetec.android.sdk.camera.ocamera.osc.network.HttpConnector.ShootResult;
import io.almetec.android.sdk.camera.ocamera.osc.network.HttpDownloadListener;
import io.almetec.android.sdk.camera.ocamera.osc.network.HttpEventListener;
import io.almetec.android.sdk.camera.ocamera.osc.network.ImageData;
import io.almetec.android.sdk.camera.ocamera.osc.network.ImageInfo;
import io.almetec.android.sdk.camera.ocamera.osc.view.MJpegInputStream;
import io.almetec.android.sdk.camera.ocamera.osc.view.ThetaItem;
import io.almetec.android.sdk.main.YouVRSDK;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

import timber.log.Timber;

public class OSCTaskController {

    private String TAG = "OSCTaskController";
    /**
     * Created by the connect task if still null and replaced by every ShootTask, so cancelShooting
     * reaches the connector of the latest shot; the LoadNewItem, LoadPhotoTask and live view tasks
     * build their own connectors instead.
     */
    private HttpConnector httpConnector = null;
    ShootTask shootTask;
    ShowLiveViewTask showLiveViewTask;
    private OnCameraStateListener listener;
    /**
     * Both constructors overwrite this initial value.
     */
    private OSCMode currentOSCMode = OSCMode.CaptureMode;
    /**
     * Flipped on each completed RecordMode capture that reported a new object; a download starts
     * only when it flips back to false.
     */
    private boolean isRecording = false;

    int deviceType;
    /**
     * Set by downloadPictures and read only when LoadPhotoTask finishes in CaptureManyMode, where
     * it is handed back through onDownloadOneComplete.
     */
    int fileIndex;

    public enum OSCMode {
        CaptureMode,
        CaptureManyMode,
        RecordMode
    }

    public OSCTaskController(OnCameraStateListener listener, int deviceType) {
        this.listener = listener;
        this.deviceType = deviceType;
        // Without an explicit mode the controller runs in CaptureManyMode, so captures report file
        // ids rather than downloading automatically.
        currentOSCMode = OSCMode.CaptureManyMode;
    }
    public OSCTaskController(OnCameraStateListener listener, int deviceType, OSCMode oscMode) {
        this.listener = listener;
        this.deviceType = deviceType;
        currentOSCMode = oscMode;
    }

    public void connect() {
        ThetaConnectTask connectTask = new ThetaConnectTask();
        connectTask.execute();
    }

    public void startPreview() {
        // An AsyncTask instance can run only once, so each call builds a new task; stopPreview can
        // cancel only the task stored most recently here.
        showLiveViewTask = new ShowLiveViewTask();
        showLiveViewTask.execute();
    }

    public void stopPreview() {
        if (showLiveViewTask != null) {
            // cancel(true) interrupts the task's thread, which can end a retry sleep early, and
            // sends the result to onCancelled instead of onPostExecute, where the raw HTTP stream
            // is closed.
            showLiveViewTask.cancel(true);
        }
    }

    public void takePicture() {
        shootTask = new ShootTask();
        shootTask.execute();
    }

    public void takePictureAgain(){
        // The mode change persists, so later takePicture calls also report file ids instead of
        // downloading.
        currentOSCMode = OSCMode.CaptureManyMode;
        shootTask = new ShootTask();
        shootTask.execute();
    }

    public void downloadPictures(String latestCapturedFileId, int fileIndex) {
        new LoadNewItem(latestCapturedFileId).execute();
        // The index is read only when the chained download finishes, so assigning it after execute
        // still reaches that download's callback.
        this.fileIndex = fileIndex;
    }

    public void cancelShooting() {
        if (httpConnector != null){
            // Stops the timer on whichever connector was stored last, either the latest
            // ShootTask's or the connect task's.
            httpConnector.stopTimer();
        }
        if (shootTask != null) {
            shootTask.cancel(true);
        }
    }

    /**
     * Pre-stage, connect, download and preview callbacks come from AsyncTask hooks that run on the
     * main thread; capture completion and failure may also come from CaptureListener, whose
     * calling thread is decided by HttpConnector.
     */
    public interface OnCameraStateListener {
        void onPreConnect();

        void onConnect(String result);

        void onConnectionError();

        void onCaptureStart();

        void onCaptureFailed(ShootResult fail);

        void onCaptureComplete();

        void onCaptureManyComplete(String latestCapturedFileId);

        void onPreDownload();

        void onDownload(int percent);

        void onDownloadComplete(ImageData rawData, ThetaItem nextItem);

        void onDownloadOneComplete(ImageData rawData, ThetaItem nextItem, int fileIndex);

        void onDownloadFailed();

        void onPrePreviewStart();

        void onPreviewStart(MJpegInputStream stream);
    }

    /**
     * Takes one picture and turns the camera's progress events into listener callbacks through
     * CaptureListener.
     */
    private class ShootTask extends AsyncTask<Void, Void, ShootResult> {
        @Override
        protected void onPreExecute() {
            listener.onCaptureStart();
        }

        @Override
        protected ShootResult doInBackground(Void... params) {
            CaptureListener captureListener = new CaptureListener();
            // A fresh connector per shot is stored in the shared field, so cancelShooting stops
            // this shot rather than an older one.
            httpConnector = new HttpConnector(deviceType);
            ShootResult result = ShootResult.SUCCESS;
            // In RecordMode no request is sent and SUCCESS is returned, so the task only announces
            // onCaptureStart.
            if (currentOSCMode == OSCMode.CaptureMode ||  currentOSCMode == OSCMode.CaptureManyMode) {
                result = httpConnector.takePicture(captureListener);
            }
            return result;
        }

        @Override
        protected void onPostExecute(ShootResult result) {
            // Only these three failures reach the listener here; SUCCESS is just logged and any
            // other result produces no callback.
            if (result == ShootResult.FAIL_CAMERA_DISCONNECTED
                    || result == ShootResult.FAIL_STORE_FULL
                    || result == ShootResult.FAIL_DEVICE_BUSY) {
                listener.onCaptureFailed(result);
            } else if (result == ShootResult.SUCCESS) {
                Timber.e("takePicture:SUCCESS");
            }
        }

        private class CaptureListener implements HttpEventListener {
            /**
             * Stays false until the camera reports a new object; onCompleted ignores completion
             * without it.
             */
            private boolean ImageAdd = false;
            private String latestCapturedFileId;

            @Override
            public void onObjectChanged(String latestCapturedFileId) {
                ImageAdd = true;
                this.latestCapturedFileId = latestCapturedFileId;
                Timber.e("ImageAdd:FileId " + this.latestCapturedFileId);
            }

            @Override
            public void onCheckStatus(boolean newStatus) {
                if (newStatus) {
                    if (currentOSCMode == OSCMode.CaptureManyMode) {
                        // latestCapturedFileId is still null if onObjectChanged has not fired
                        // before the status turns true.
                        listener.onCaptureManyComplete(latestCapturedFileId);
                    } else {
                        listener.onCaptureComplete();
                    }
                } else {
                    Timber.e("takePicture:IN PROGRESS");
                }
            }

            @Override
            public void onCompleted() {
                Timber.e("CaptureComplete");
                // Without a reported object no completion callback fires and no download starts.
                if (ImageAdd) {
                    if (currentOSCMode == OSCMode.CaptureMode) {
                        listener.onCaptureComplete();
                        // Single-shot mode downloads the new item automatically right after
                        // reporting completion.
                        new LoadNewItem(latestCapturedFileId).execute();
                    } else if (currentOSCMode == OSCMode.CaptureManyMode) {
                        listener.onCaptureManyComplete(latestCapturedFileId);
                    } else if (currentOSCMode == OSCMode.RecordMode) {
                        // Example: the first completion sets isRecording to true and downloads
                        // nothing; the second sets it to false and loads the finished recording.
                        isRecording = !isRecording;
                        if (!isRecording) {
                            new LoadNewItem(latestCapturedFileId).execute();
                        }
                    }
                }
            }

            @Override
            public void onError(String error) {
                Timber.e("CaptureError " + error);
                // Every error string is reported as FAIL_CAMERA_DISCONNECTED.
                listener.onCaptureFailed(ShootResult.FAIL_CAMERA_DISCONNECTED);
            }
        }
    }

    /**
     * Resolves a file id into a ThetaItem on a background thread, then always chains LoadPhotoTask
     * to download it.
     */
    public class LoadNewItem extends AsyncTask<Void, Void, ThetaItem> {
        String fileId;

        @Override
        protected void onPreExecute() {

        }

        public LoadNewItem(String fileId) {
            this.fileId = fileId;
        }

        @Override
        protected ThetaItem doInBackground(Void... params) {
            HttpConnector camera = new HttpConnector(deviceType);
            ThetaItem thetaItem = new ThetaItem();
            // The camera's last item is queried in every mode, though CaptureManyMode ignores the
            // answer.
            ImageInfo passedInfo = camera.getLastItem();
            // In CaptureManyMode the given id is taken as a JPEG photo, with no size, name or date
            // filled in.
            if (currentOSCMode == OSCMode.CaptureManyMode) {
                thetaItem.setFileId(fileId);
                thetaItem.setMediaType(ImageInfo.FILE_FORMAT_CODE_EXIF_JPEG);
                thetaItem.setIsPhoto(true);
                return thetaItem;
            } else {
                if (passedInfo == null) {
                    // Without camera info the item carries only the id and no media type.
                    thetaItem.setFileId(fileId);
                    return thetaItem;
                }
                thetaItem.setFileId(passedInfo.getFileId());
                thetaItem.setFileSize(passedInfo.getFileSize());
                thetaItem.setFileName(passedInfo.getFileName());
                thetaItem.setCaptureDate(passedInfo.getCaptureDate());
                thetaItem.setMediaType(passedInfo.getFileFormat());
                // Only EXIF JPEG items are marked as photos; LoadPhotoTask downloads only that
                // format.
                if (passedInfo.getFileFormat().equals(ImageInfo.FILE_FORMAT_CODE_EXIF_JPEG)) {
                    thetaItem.setMediaType(ImageInfo.FILE_FORMAT_CODE_EXIF_JPEG);
                    thetaItem.setIsPhoto(true);
                } else {
                    thetaItem.setIsPhoto(false);
                }
                return thetaItem;
            }

        }

        @Override
        protected void onPostExecute(ThetaItem thetaItem) {
            // Name and date are null for CaptureManyMode items, since they are never filled in.
            Timber.e("ThetaItam: " + thetaItem.getFileName() + " " + thetaItem.getCaptureDate());
            LoadPhotoTask loadingTask = new LoadPhotoTask(thetaItem);
            loadingTask.execute();
        }
    }

    /**
     * Downloads one item's image data, turning byte counts into percent progress and picking the
     * completion callback by mode.
     */
    private class LoadPhotoTask extends AsyncTask<Void, Integer, ImageData> {

        private ThetaItem item;
        private String fileIdentifier;
        private long fileSize;
        /**
         * Accumulates across all onDataReceived calls for this one download.
         */
        private long receivedDataSize = 0;

        public LoadPhotoTask(ThetaItem item) {
            this.item = item;
            this.fileIdentifier = item.getFileId();
        }

        @Override
        protected void onPreExecute() {
            listener.onPreDownload();
        }

        @Override
        protected ImageData doInBackground(Void... params) {
            ImageData data = null;
            try {
                Timber.e("FileUrl: " + fileIdentifier);
                HttpConnector camera = new HttpConnector(deviceType);
                HttpDownloadListener downloadListener = new HttpDownloadListener() {
                    @Override
                    public void onTotalSize(long totalSize) {
                        fileSize = totalSize;
                    }

                    @Override
                    public void onDataReceived(int buffLength) {
                        receivedDataSize += buffLength;
                        // Skips progress while the total size is unknown, which also avoids
                        // dividing by zero.
                        if (fileSize != 0){
                            // Computed in long before dividing, so large files don't overflow; for
                            // example 250000 of 1000000 bytes gives 25.
                            int progress = (int) (receivedDataSize * 100 / fileSize);
                            publishProgress(progress);
                        }
                    }

                    @Override
                    public void onDataFinished(byte[] extractedData) {
                    }
                };

                // Any other format leaves data null, which onPostExecute reports as
                // onDownloadFailed.
                if (item.getMediaType().equals(ImageInfo.FILE_FORMAT_CODE_EXIF_JPEG)) {
                    data = camera.getImage(fileIdentifier, downloadListener);
                }
            } catch (Throwable e) {
                Timber.e(e, "download error");
                return null;
            }
            return data;
        }

        @Override
        protected void onProgressUpdate(Integer[] values) {
            listener.onDownload(values[0]);
        }

        @Override
        protected void onPostExecute(ImageData data) {
            if (data != null) {
                if( item.getMediaType().equals(ImageInfo.FILE_FORMAT_CODE_EXIF_JPEG)) {
                    // Data that arrived without raw bytes is treated as a failed download.
                    if (data.getRawData() == null) {
                        listener.onDownloadFailed();
                        return;
                    }
                    // CaptureManyMode passes back the index given to downloadPictures so the
                    // listener can match the image to its request.
                    if (currentOSCMode == OSCMode.CaptureManyMode) {
                        listener.onDownloadOneComplete(data, item, fileIndex);
                    } else {
                        listener.onDownloadComplete(data, item);
                    }
                } else if( item.getMediaType().equals(ImageInfo.FILE_FORMAT_CODE_EXIF_MPEG) ){
                    listener.onDownloadFailed();
                }
            } else {
                listener.onDownloadFailed();
            }
        }
    }


    /**
     * Opens the camera's live preview stream, retrying on failure, and wraps it as an MJPEG stream
     * for the listener.
     */
    class ShowLiveViewTask extends AsyncTask<Void, String, MJpegInputStream> {
        private InputStream liveStream;

        public ShowLiveViewTask() {
            Timber.e("show live view Task");
        }

        @Override
        protected void onPreExecute() {
            listener.onPrePreviewStart();
        }

        @Override
        protected MJpegInputStream doInBackground(Void... params) {
            MJpegInputStream inputStream = null;
            // Up to five attempts, 500 ms apart when the request throws IOException or
            // JSONException; cancellation is checked before each attempt.
            for (int i = 0; i < 5; i++) {
                if (isCancelled()) {
                    break;
                }
                try {
                    publishProgress("start Live view: " + i);

                    HttpConnector camera = new HttpConnector(deviceType);

                    InputStream httpStream = camera.getLivePreview();
                    // The raw stream is kept so onCancelled can close it even though the wrapper
                    // is never delivered.
                    liveStream = httpStream;
                    inputStream = new MJpegInputStream(httpStream);

                    // Setting i to 5 leaves the loop after the first successful attempt.
                    i = 5;
                } catch (IOException e) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                } catch (JSONException e) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
            }
            return inputStream;
        }

        @Override
        protected void onProgressUpdate(String... values) {
        }

        @Override
        protected void onPostExecute(MJpegInputStream mJpegInputStream) {

            // If all five attempts fail the listener gets no callback, neither success nor error.
            if (mJpegInputStream != null) {
                listener.onPreviewStart(mJpegInputStream);
            }
        }

        @Override
        protected void onCancelled(MJpegInputStream mJpegInputStream) {
            super.onCancelled(mJpegInputStream);
            if (liveStream != null) {
                try {
                    liveStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Connects to the camera in the background and turns the returned string into onConnect or
     * onConnectionError.
     */
    class ThetaConnectTask extends AsyncTask<Void, String, String> {
        @Override
        protected void onPreExecute() {
            listener.onPreConnect();
        }

        @Override
        protected String doInBackground(Void... params) {
            // An existing connector is reused, including one that a ShootTask stored.
            if (httpConnector == null){
                httpConnector = new HttpConnector(deviceType);
            }
            return httpConnector.connect();
        }

        @Override
        protected void onPostExecute(String s) {
            // A null result is handled per deviceType. For INSTA360 the null is still passed to
            // onConnect. For types other than GEAR360 and INSTA360, the stored getCamera360Type
            // decides.
            if(s == null) {
                if (deviceType == ECamera.GEAR360) {
                    listener.onConnectionError();
                } else if (deviceType == ECamera.INSTA360) {
                    listener.onConnect(s);
                } else {
                    if (YouVRSDK.sdk().myDB().getCamera360Type() == Constants.THETA_S) {
                        listener.onConnectionError();
                    } else {
                        listener.onConnect(s);
                    }
                }
            } else {
                // A non-null result always reaches onConnect, whatever the device type.
                listener.onConnect(s);
            }
        }
    }
}
