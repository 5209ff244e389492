package io.almetec.android.sdk.camera.ucamera.settings;

import android.app.Activity;
import android.view.View;

/**
 * One row of the camera settings list: a title, the row's view and the value it edits.
 *
 * @param <V> type of the value the row shows and sets
 * @param <X> type of the data the row is built from, such as its choices
 */
public abstract class SettingItem<V, X> {

    protected final Activity mActivity;
    protected final String mTitle;
    protected final X mData;
    /**
     * The row's view, inflated by the subclass.
     */
    protected View mView;

    public SettingItem(Activity activity, String title, X data) {
        this.mActivity = activity;
        this.mTitle = title;
        this.mData = data;
    }

    public abstract V getValue();

    public abstract void setValue(V value);

    public abstract void setEnabled(boolean enabled);

    public abstract boolean isEnabled();
}
