/*
 * Runs image stitching on a background thread with either a Handheld or a Stitcher engine, shows a
 * progress dialog, and reports the outcome to a listener. A start method spawns a thread that
 * checks the output folder, shows the dialog, then passes the folder, two numeric settings and the
 * watermark bytes from the assets to the engine. Both engines report through one shared event
 * listener: progress updates the dialog, while failure, finish or cancel dismiss it and call
 * onFinished. Dialog work is posted to the UI thread through the context, which must be an
 * Activity.
 */
package io.almetec.android.sdk.str;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import io.almetec.android.sdk.R;
import io.almetec.android.sdk.main.util.FileUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import timber.log.Timber;

public class StitcherHandler {

    String TAG = getClass().getSimpleName();

    private Context context;
    /**
     * Set once in the constructor; if it is null or empty, every start reports failure without
     * stitching.
     */
    String outputFolder;
    private Handheld handheld;
    private Stitcher stitcher;
    private ProgressDialog dialog;
    private OnProcessFinishedListener listener;

    public interface OnProcessFinishedListener {
        void onFinished(boolean isSuccess, String msg);
    }

    public StitcherHandler(Context context, OnProcessFinishedListener listener) {
        this.context = context;
        makeDialog();
        this.listener = listener;
        outputFolder = FileUtil.makeExternalFolder("AlmeTec");
    }

    /**
     * The buffer is sized from available() and filled with a single read; returns null after
     * logging when the asset is missing or cannot be read.
     */
    public static byte[] getAssetImg(Context context) {
        AssetManager assetManager = context.getAssets();
        try {
            InputStream ims = assetManager.open("_watermark.jpg");
            if (ims != null) {
                byte[] buffer = new byte[ims.available()];
                ims.read(buffer);
                ims.close();
                return buffer;
            }
        } catch (FileNotFoundException e) {
            Timber.e("File not found: " + e.toString());
        } catch (IOException e) {
            Timber.e("Can not read file: " + e.toString());
        }
        return null;
    }

    public void startStitchingWithHandheld() {
        startStitching(true, false);
    }

    public void startStitchingWithHandheldHalf() {
        startStitching(true, true);
    }

    public void startStitchingWithRotator() {
        startStitching(false, false);
    }

    /**
     * Creation is only posted to the UI thread, so dialog can still be null right after the
     * constructor returns.
     */
    void makeDialog() {
        getActivity().runOnUiThread(StitcherHandler.this::buildDiloag);
    }

    /**
     * Returns early if a dialog exists, so repeated calls from makeDialog and showDialog build it
     * only once.
     */
    void buildDiloag() {
        if (dialog != null) {
            return;
        }
        dialog = new ProgressDialog(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setMessage(context.getString(R.string.stitching));
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    }

    void showDialog() {
        getActivity().runOnUiThread(() -> {
            buildDiloag();
            dialog.show();
        });
    }

    /**
     * Runs on the caller's thread, unlike the other dialog methods; the checks cover a finish that
     * arrives before the dialog was built or shown.
     */
    void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Shows the engine's message as given, then replaces three known keys with readable text, so
     * "blending" at 40 sets progress 40 and the message "Blending".
     */
    void onUpdateDialog(int progress, String msg) {
        getActivity().runOnUiThread(() -> {
            dialog.setProgress(progress);
            dialog.setMessage(msg);
            if ("finding_seams".equals(msg)) {
                dialog.setMessage("Finding seams");
            } else if ("blending".equals(msg)) {
                dialog.setMessage("Blending");
            } else if ("finalizing".equals(msg)) {
                dialog.setMessage("Finalizing");
            }
        });
    }


    /**
     * When isHandheld is false the Stitcher engine is used and isHalf is ignored.
     */
    private void startStitching(boolean isHandheld, boolean isHalf) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Posts creation again if the constructor's post has not run yet; showDialog also
                // builds on the UI thread, so a dialog exists before show().
                if (dialog == null) {
                    makeDialog();
                }
                // Checked before showDialog, so a missing folder ends the run without showing a
                // dialog.
                if (TextUtils.isEmpty(outputFolder)) {
                    onStitchingFinished(false, "Error saving image, make sure you have permission to write");
                    return;
                }
                showDialog();
                if (isHandheld) {
                    handheld = new Handheld();
                    handheld.setOnStitcherEventListener(onStitcherEventListener);

                    // Half mode ends with an error when the watermark is missing, while the other
                    // modes pass the result through even when it is null.
                    if (isHalf) {
                        if (getAssetImg(context) != null) {
                            handheld.startHalfStitching(outputFolder, 2000, 241, getAssetImg(context));
                        } else {
                            // Posted after showDialog so the dialog is shown before it is dismissed.
                            getActivity().runOnUiThread(() -> onStitchingFinished(false, "Error loading watermark image"));
                        }
                    } else {
                        handheld.startStitching(outputFolder, 2000, 241, getAssetImg(context));
                    }
                } else {
                    stitcher = new Stitcher();
                    stitcher.setOnStitcherEventListener(onStitcherEventListener);
                    stitcher.startStitching(outputFolder, 2000, 241, getAssetImg(context));
                }
            }
        }).start();
    }

    /**
     * Shared by both engines; failed, finished and cancelled all go to onStitchingFinished, and
     * only finished counts as success.
     */
    private OnStitcherEventListener onStitcherEventListener = new OnStitcherEventListener() {
        @Override
        public void onStitching(int percent, String msg) {
            onUpdateDialog(percent, msg);
        }

        @Override
        public void onFailed(String msg) {
            onStitchingFinished(false, msg);
        }

        @Override
        public void onFinished(String msg) {
            onStitchingFinished(true, msg);
        }

        @Override
        public void onCancelled(String msg) {
            onStitchingFinished(false, msg);
        }
    };


    /**
     * Dismisses the dialog before notifying the listener, and calls it on the calling thread.
     */
    void onStitchingFinished(boolean isSuccess, String msg) {
        Timber.e("onStitchingFinished: " + isSuccess);
        dismissDialog();
        listener.onFinished(isSuccess, msg);

    }

    /**
     * Throws ClassCastException if the context is not an Activity; the constructor's first post
     * already depends on this.
     */
    Activity getActivity() {
        return (Activity) context;
    }
}
