/*
 * Receives a defisheye result: the output file path, or a failure.
 */
package io.almetec.android.sdk.str;

public interface OnDefisheyeListener {

    void onCompleted( String filePath );

    void onFailed();
}
