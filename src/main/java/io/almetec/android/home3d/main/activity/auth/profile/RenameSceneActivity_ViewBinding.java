/*
 * Binds RenameSceneActivity's nameList to R.id.name_list, looked up in the window's decor view or
 * a given view, failing if the view is missing or not a ListView. unbind clears the field and the
 * held target, so a second unbind throws.
 */
package io.almetec.android.home3d.main.activity.auth.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.almetec.android.home3d.R;

public class RenameSceneActivity_ViewBinding implements Unbinder {
    private RenameSceneActivity target;

    @UiThread
    public RenameSceneActivity_ViewBinding(RenameSceneActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public RenameSceneActivity_ViewBinding(RenameSceneActivity target, View source) {
        this.target = target;

        target.nameList = Utils.findRequiredViewAsType(source, R.id.name_list, "field 'nameList'", ListView.class);
    }

    @CallSuper
    public void unbind() {
        RenameSceneActivity target = this.target;
        // A cleared target means unbind already ran.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.nameList = null;
    }
}
