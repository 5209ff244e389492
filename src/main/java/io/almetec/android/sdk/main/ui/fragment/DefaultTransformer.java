/*
 * Page transformer whose transform step does nothing, so pages slide with the pager's plain
 * default motion.
 */
package io.almetec.android.sdk.main.ui.fragment;

import android.view.View;

public class DefaultTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        // Do nothing.
    }

    @Override
    public boolean isPagingEnabled() {
        return true;
    }
}
