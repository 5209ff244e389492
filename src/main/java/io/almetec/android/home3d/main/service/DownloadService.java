/*
 * Runs onHandleIntent on a worker thread. It fetches the zip synchronously into the cache while
 * writeBody posts download percentages. It then posts the extraction to the main looper, and the
 * extraction's callbacks post extract percentages and delete the zip. A missing extra, a missing
 * user or a failed fetch ends the work with at most a log line and no event.
 */
package io.almetec.android.home3d.main.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import io.almetec.android.home3d.R;
import io.almetec.android.home3d.main.AlmeTecApplication;
import io.almetec.android.home3d.main.http.ApiClient;
import io.almetec.android.home3d.main.http.api.TourDownload;
import io.almetec.android.home3d.main.model.Download;
import io.almetec.android.home3d.main.model.TourFile;
import io.almetec.android.home3d.main.model.User;
import io.almetec.android.home3d.main.utilities.AsyncTaskController;
import io.almetec.android.home3d.main.utilities.FileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

import timber.log.Timber;

/**
 * Downloads a tour's zip (extra "FILE_DOWNLOAD", a TourFile) and unpacks it into the user's
 * projects folder, posting Download progress events for both steps.
 */
public class DownloadService extends IntentService {

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        TourFile tourFile = intent == null ? null : (TourFile) intent.getSerializableExtra("FILE_DOWNLOAD");
        User user = AlmeTecApplication.getInstance().user();
        // The user's id is part of the target folder, so nothing is done without a signed-in user.
        if (tourFile == null || user == null) {
            return;
        }
        // The target is <public folder named by extract_folder_name>/uploads/<user id>/projects.
        File projects = new File(Environment.getExternalStoragePublicDirectory(getString(R.string.extract_folder_name)),
                "uploads" + File.separator + user.getId() + File.separator + "projects");
        // Named by the tour id, so fetching the same tour again overwrites this cache file.
        File zip = new File(getCacheDir(), tourFile.getId() + ".zip");
        try {
            Response<ResponseBody> response = ApiClient.getClient().create(TourDownload.class)
                    .download(tourFile.getUrl()).execute();
            // A non-2xx answer or an empty body is logged with its code and ends the work, without
            // any completion event.
            if (!response.isSuccessful() || response.body() == null) {
                Timber.e("download failed: %d", response.code());
                return;
            }
            writeBody(response.body(), zip);
        } catch (IOException e) {
            Timber.e(e, "download");
            return;
        }
        File destination = new File(projects, tourFile.getId());
        // Any existing folder is reused; the result of mkdirs is not checked.
        destination.mkdirs();
        // The extraction is started on the main thread through a Handler, so onHandleIntent
        // returns without waiting for it to finish.
        new Handler(Looper.getMainLooper()).post(() -> new AsyncTaskController().extractZip(zip.getPath(),
                destination.getPath() + File.separator, new AsyncTaskController.AsyncTaskCallback() {
                    @Override
                    public void onFinish(boolean success) {
                        // The zip is deleted whether extraction succeeded or not, so a failure
                        // needs a fresh download.
                        zip.delete();
                        if (!success) {
                            Timber.e("extract failed: %s", zip.getPath());
                            return;
                        }
                        EventBus.getDefault().post(new Download(Download.TYPE_EXTRACT, 100, "", ""));
                    }

                    @Override
                    public void onProgress(float progress, float max) {
                        // Guards against a zero maximum. For example, progress 3 of max 12 gives
                        // 25.
                        int percent = max == 0 ? 0 : (int) (progress * 100 / max);
                        // Values of 100 and above are held back, so the only 100 event is the one
                        // onFinish posts after success.
                        if (percent < 100) {
                            EventBus.getDefault().post(new Download(Download.TYPE_EXTRACT, percent, "", ""));
                        }
                    }
                }));
    }

    /**
     * Streams the body to the target file, posting a percent only when it changes and keeping it
     * below 100. For example, 5,242,880 of 10,485,760 bytes gives 50. An unknown length
     * (contentLength at or below 0) keeps the percent at 0 until the end. The final 100 is posted
     * after both streams close and uses the bytes actually read as both sizes.
     */
    private void writeBody(ResponseBody body, File target) throws IOException {
        long total = body.contentLength();
        long done = 0;
        int lastPercent = -1;
        byte[] buffer = new byte[FileManager.BUFFER];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                done += count;
                int percent = total > 0 ? (int) (done * 100 / total) : 0;
                if (percent != lastPercent && percent < 100) {
                    lastPercent = percent;
                    EventBus.getDefault().post(new Download(Download.TYPE_DOWNLOAD, percent,
                            size(done), size(total)));
                }
            }
        }
        EventBus.getDefault().post(new Download(Download.TYPE_DOWNLOAD, 100, size(done), size(done)));
    }

    /**
     * Converts bytes to MB (1,048,576 bytes) with one decimal and a US-locale decimal point. For
     * example, 1,572,864 bytes gives "1.5 MB".
     */
    private static String size(long bytes) {
        return String.format(java.util.Locale.US, "%.1f MB", bytes / (1024f * 1024f));
    }
}
