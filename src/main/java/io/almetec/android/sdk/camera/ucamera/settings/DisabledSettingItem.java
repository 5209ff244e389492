/*
 * A settings row that only shows a title. It inflates the list item layout, colours the title
 * white and hides the item list. It ignores value and enabled changes, always reporting a null
 * value and a disabled state.
 */
package io.almetec.android.sdk.camera.ucamera.settings;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import io.almetec.android.sdk.R;

public class DisabledSettingItem extends SettingItem<Object, Object> {



    public DisabledSettingItem(Activity activity, String title) {
        super(activity, title, null);

        mView = mActivity.getLayoutInflater().inflate(R.layout.setting_list_item, null);
        ((TextView) mView.findViewById(R.id.title)).setText(title);
        ((TextView) mView.findViewById(R.id.title)).setTextColor(0xFFFFFFFF);
        mView.findViewById(R.id.itemlist).setVisibility(View.GONE);

    }

    @Override
    public Object getValue() {
        return null;
    }

    /**
     * Left empty so the row stays disabled whatever the caller requests; isEnabled keeps returning
     * false.
     */
    @Override
    public void setEnabled(boolean mEnabled) {

    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void setValue(Object value) {

    }

}
