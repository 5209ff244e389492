/*
 * BaseStitcher.stitchingCallback reports stage progress and the final outcome through these
 * methods.
 */
package io.almetec.android.sdk.str;

public interface OnStitcherEventListener {
    
    void onStitching(int progress, String stage);

    void onFinished(String url);

    void onCancelled(String url);

    void onFailed(String url);
}
