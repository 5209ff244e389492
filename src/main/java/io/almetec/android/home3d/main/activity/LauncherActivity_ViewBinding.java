/*
 * Wires LauncherActivity's bound fields and its retry button to views found in a source view,
 * which is the window's decor view by default. The constructor looks up each required view,
 * failing if one is missing or of the wrong type, and attaches a debounced click listener that
 * calls onTryAgain. unbind reverses this and may run only once.
 */
package io.almetec.android.home3d.main.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.almetec.android.home3d.R;

public class LauncherActivity_ViewBinding implements Unbinder {
    private LauncherActivity target;

    private View tryAgainBtnView;

    @UiThread
    public LauncherActivity_ViewBinding(LauncherActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LauncherActivity_ViewBinding(final LauncherActivity target, View source) {
        this.target = target;

        View view;
        target.networkErrorView = Utils.findRequiredViewAsType(source, R.id.network_error_view, "field 'networkErrorView'", LinearLayout.class);
        target.onlineView = Utils.findRequiredViewAsType(source, R.id.online_layout, "field 'onlineView'", RelativeLayout.class);
        target.logoImg = Utils.findRequiredViewAsType(source, R.id.logo_text, "field 'logoImg'", ImageView.class);
        // The retry button is kept in a field only so that unbind can detach its listener; the
        // activity itself has no field for it.
        view = Utils.findRequiredView(source, R.id.try_again_btn, "method 'onTryAgain'");
        tryAgainBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTryAgain();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        LauncherActivity target = this.target;
        // Clearing target first makes a second unbind call throw instead of nulling the fields
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.networkErrorView = null;
        target.onlineView = null;
        target.logoImg = null;

        tryAgainBtnView.setOnClickListener(null);
        tryAgainBtnView = null;
    }
}
