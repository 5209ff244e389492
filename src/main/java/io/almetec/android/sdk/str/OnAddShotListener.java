/*
 * Callback that BaseStitcher.addShotCallback invokes with whether the shot succeeded.
 */
package io.almetec.android.sdk.str;

public interface OnAddShotListener {

    void onShotAdded(boolean success);
}
