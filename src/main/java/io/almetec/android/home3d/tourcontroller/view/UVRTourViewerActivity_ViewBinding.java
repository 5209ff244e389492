/*
 * Wires the tour viewer activity's views to its fields and routes four button clicks to its
 * handler methods. The two-argument constructor finds each required view under the given root,
 * casts it and stores it on the target. For each button it also keeps the raw View and attaches a
 * debouncing click listener that calls the matching target method. unbind() may run only once
 * after construction: it clears the target's fields and detaches the listeners.
 */
package io.almetec.android.home3d.tourcontroller.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.almetec.android.home3d.R;

public class UVRTourViewerActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared first in unbind; null means the binding was already
     * released.
     */
    private UVRTourViewerActivity target;

    private View controlPrevView;

    private View controlNextView;

    private View vrBtnView;

    private View gyroBtnView;

    @UiThread
    public UVRTourViewerActivity_ViewBinding(UVRTourViewerActivity target) {
        // Uses the window's decor view as the search root, so the activity's content must already
        // be set, or the required lookups throw.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public UVRTourViewerActivity_ViewBinding(final UVRTourViewerActivity target, View source) {
        this.target = target;

        View view;
        target.vrCursor1 = Utils.findRequiredViewAsType(source, R.id.hotspot_point1, "field 'vrCursor1'", ImageView.class);
        target.vrCursor2 = Utils.findRequiredViewAsType(source, R.id.hotspot_point2, "field 'vrCursor2'", ImageView.class);
        target.sceneNameView = Utils.findRequiredViewAsType(source, R.id.sceneName, "field 'sceneNameView'", TextView.class);
        // The lookup throws if the id is missing, and the quoted text only feeds that error. The
        // raw view is kept so unbind can still remove its listener after the target's field is
        // nulled.
        view = Utils.findRequiredView(source, R.id.control_prev, "field 'prevBtn' and method 'onPrevClick'");
        target.prevBtn = Utils.castView(view, R.id.control_prev, "field 'prevBtn'", ImageButton.class);
        controlPrevView = view;
        // The debouncing listener ignores extra clicks until the main thread has handled the
        // current one, so a fast double tap calls onPrevClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPrevClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.control_next, "field 'nextBtn' and method 'onNextClick'");
        target.nextBtn = Utils.castView(view, R.id.control_next, "field 'nextBtn'", ImageButton.class);
        controlNextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNextClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.vrBtn, "field 'vrBtn' and method 'onVRClick'");
        target.vrBtn = Utils.castView(view, R.id.vrBtn, "field 'vrBtn'", ImageButton.class);
        vrBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onVRClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.gyroBtn, "field 'gyroBtn' and method 'onGyroClick'");
        target.gyroBtn = Utils.castView(view, R.id.gyroBtn, "field 'gyroBtn'", ImageButton.class);
        gyroBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onGyroClick(v);
            }
        });
        target.tourSpinner = Utils.findRequiredViewAsType(source, R.id.spinner_tour, "field 'tourSpinner'", AppCompatSpinner.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        UVRTourViewerActivity target = this.target;
        // A second unbind throws here instead of touching released views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.vrCursor1 = null;
        target.vrCursor2 = null;
        target.sceneNameView = null;
        target.prevBtn = null;
        target.nextBtn = null;
        target.vrBtn = null;
        target.gyroBtn = null;
        target.tourSpinner = null;

        // Each anonymous listener holds the target activity, so removing them stops the views from
        // keeping it reachable.
        controlPrevView.setOnClickListener(null);
        controlPrevView = null;
        controlNextView.setOnClickListener(null);
        controlNextView = null;
        vrBtnView.setOnClickListener(null);
        vrBtnView = null;
        gyroBtnView.setOnClickListener(null);
        gyroBtnView = null;
    }
}
