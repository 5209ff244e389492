/*
 * Shared base for the native panorama stitchers; it holds the listeners, the frame being added and
 * a processing flag, and turns native status codes into listener calls. A subclass sets
 * processingImage when it submits a shot, and Stitcher also stores the frame in mImage.
 * addShotCallback later closes that frame, clears the flag and reports the result, while
 * stitchingCallback maps stage and outcome codes to OnStitcherEventListener methods. Helpers read
 * the CSV config from assets, copy the watermark asset to public Pictures storage and pick a
 * panorama height from the lens set and available memory.
 */
package io.almetec.android.sdk.str;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.media.Image;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import timber.log.Timber;

/**
 * Stitching status values reported by the native library.
 */
public class BaseStitcher {

    /**
     * Only FINISHED, CANCELED, FAILED and the stage codes 11 to 13 have a case in
     * stitchingCallback; PROCESSING (0) triggers no listener call.
     */
    protected static final int STITCHING_STATUS_PROCESSING = 0;
    protected static final int STITCHING_STATUS_CANCELED = -2;
    protected static final int STITCHING_STATUS_FAILED = -1;
    protected static final int STITCHING_STATUS_FINISHED = 20;
    protected static final int STITCHING_STATUS_FINDSEAMS = 11;
    protected static final int STITCHING_STATUS_BLENDING = 12;
    protected static final int STITCHING_STATUS_FINALIZING = 13;

    protected String TAG = getClass().getSimpleName();

    /**
     * True from shot submission until addShotCallback runs; it is exposed through
     * isProcessingImage.
     */
    protected boolean processingImage = false;
    /**
     * The frame whose buffer was handed to native code, kept so that addShotCallback can close it
     * once the shot is done.
     */
    protected Image mImage;

    protected OnAddShotListener onAddShotListener;
    protected OnStitcherEventListener onStitcherEventListener;
    protected String CONFIG_FILE_NAME = "stitcher_config.csv";


    /**
     * Used both as the asset name to read and as the file name written under Pictures/AlmeTec.
     */
    protected final String watermarkFilePath = "watermark.jpg";

    public void setOnAddShotListener(OnAddShotListener listener) {
        onAddShotListener = listener;
    }

    public void setOnStitcherEventListener(OnStitcherEventListener listener) {
        onStitcherEventListener = listener;
    }

    /**
     * Watermark copy target: Pictures/AlmeTec/watermark.jpg in public external storage.
     */
    protected String getFilePath() {
        File path = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return path.getPath() + "/AlmeTec/" + watermarkFilePath;
    }

    public boolean isProcessingImage() {
        return processingImage;
    }

    /**
     * Closing the frame releases its buffers before the listener is told. onAddShotListener must
     * be set, because it is called without a null check.
     */
    protected void addShotCallback(boolean success) {
        if (null != mImage) {
            mImage.close();
        }

        processingImage = false;
        onAddShotListener.onShotAdded(success);
    }

    /**
     * Statuses without a case, such as PROCESSING, are ignored. Stage codes pass stitchProgress
     * along with a fixed stage name; for example, status 12 gives onStitching(progress,
     * "blending"). onStitcherEventListener must be set beforehand.
     */
    protected void stitchingCallback(int status, int stitchProgress, String outPath) {
        switch (status) {
            case STITCHING_STATUS_FINISHED:
                onStitcherEventListener.onFinished(outPath);
                break;
            case STITCHING_STATUS_CANCELED:
                onStitcherEventListener.onCancelled(outPath);
                break;
            case STITCHING_STATUS_FAILED:
                onStitcherEventListener.onFailed(outPath);
                break;
            case STITCHING_STATUS_FINDSEAMS:
                onStitcherEventListener.onStitching(stitchProgress, "finding_seams");
                break;
            case STITCHING_STATUS_BLENDING:
                onStitcherEventListener.onStitching(stitchProgress, "blending");
                break;
            case STITCHING_STATUS_FINALIZING:
                onStitcherEventListener.onStitching(stitchProgress, "finalizing");
                break;
        }

    }

    /**
     * Returns the whole asset as one string with every line ended by "\n", so "\r\n" endings
     * become "\n". It returns an empty string if the asset cannot be opened or a read fails
     * partway.
     */
    protected String readConfigFile(Context context) {
        String csv = "";
        StringBuilder buf = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        try {
            InputStream csvStream = assetManager.open(CONFIG_FILE_NAME);
            if (csvStream != null) {
                InputStreamReader csvStreamReader = new InputStreamReader(csvStream);
                BufferedReader csvReader = new BufferedReader(csvStreamReader);
                String line = "";

                while ((line = csvReader.readLine()) != null) {
                    buf.append(line + "\n");
                }
                csvStream.close();
                csv = buf.toString();

            }
        } catch (FileNotFoundException e) {
            Timber.e("File not found: " + e.toString());
        } catch (IOException e) {
            Timber.e("Can not read file: " + e.toString());
        }

        return csv;
    }

    /**
     * An existing file is never overwritten. The path is returned even when the copy failed, for
     * example when the AlmeTec directory is absent.
     */
    protected String copyImage(Context ctx) {
        // Read from the /assets directory
        AssetManager assetManager = ctx.getAssets();

        String outFileName = getFilePath();
        File f = new File(outFileName);
        if (f.exists()) {
            Timber.e("File already exists!");

        } else {
            try (InputStream in = assetManager.open(watermarkFilePath);
                 OutputStream out = new FileOutputStream(outFileName)) {
                copyFile(in, out);
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return outFileName;
    }

    private void copyFile(InputStream in, OutputStream out) throws IOException {
        // Copies in 1024-byte chunks and writes only the count actually read, so a short last
        // chunk adds no stale bytes.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Picks a height for each lens family and memory band: 1.8 GiB or more gives the top value,
     * under 0.8 GiB the lowest, and anything between the middle one. For example, HH_NOLENS with
     * 1.2 GiB gives 3000, and R_NOLENS with 2.0 GiB gives 4200. Lens values not named here use the
     * last branch.
     */
    protected int getHeightForPano(Context context, int camSet) {
        final float ram = getRam(context);
        Timber.e("Total RAM: " + String.valueOf( ram ) );

        if( camSet == LenSet.HH_NOLENS ) {
            if (ram >= 1.8f) {
                return 3600;
            } else if (ram < 0.8f) {
                return 2400;
            }
            return 3000;
        } else if( camSet == LenSet.R_NOLENS ) {
            if (ram >= 1.8f) {
                return 4200;
            } else if (ram < 0.8f) {
                return 2700;
            }
            return 3400;
        } else if( camSet == LenSet.HH_FISHEYE_120 ||
                camSet == LenSet.HH_FISHEYE_150 ||
                camSet == LenSet.HH_LG_WIDE )  {
            if (ram >= 1.8f) {
                return 3200;
            } else if (ram < 0.8f) {
                return 2200;
            }
            return 2600;
        } else {
            if (ram >= 1.8f) {
                return 3800;
            } else if (ram < 0.8f) {
                return 2400;
            }
            return 3000;
        }
    }

    /**
     * Reads availMem, the memory currently available rather than the device total; dividing by
     * 2^30 turns bytes into GiB, so 1610612736 bytes gives 1.5.
     */
    protected float getRam(Context context) {
        ActivityManager actManager = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        android.app.ActivityManager.MemoryInfo memInfo =
                new android.app.ActivityManager.MemoryInfo();


        actManager.getMemoryInfo(memInfo);

        // available memory in GiB
        float availableGigs = memInfo.availMem / 1073741824f;

        return availableGigs;

    }
}
