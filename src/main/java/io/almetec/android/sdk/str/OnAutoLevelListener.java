/*
 * Autolevel.autolevelCallback calls onFailed for status -1 and onCompleted for status 20.
 */
package io.almetec.android.sdk.str;

public interface OnAutoLevelListener {
    void onFailed();

    void onCompleted(String url);
}
