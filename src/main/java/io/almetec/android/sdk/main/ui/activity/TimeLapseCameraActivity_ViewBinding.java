/*
 * Connects the time-lapse screen's capture button to onCaptureClick, after the base binding has
 * bound the views shared by all camera screens; unbind removes that listener, then lets the base
 * release its own bindings.
 */
package io.almetec.android.sdk.main.ui.activity;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.almetec.android.sdk.R;

public class TimeLapseCameraActivity_ViewBinding extends BaseCameraActivity_ViewBinding {
  private TimeLapseCameraActivity target;

  private View captureBtnView;

  @UiThread
  public TimeLapseCameraActivity_ViewBinding(TimeLapseCameraActivity target) {
    // Looks views up in the window's decor view, so setContentView must already have run, or the
    // required capture button is not found and binding throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TimeLapseCameraActivity_ViewBinding(final TimeLapseCameraActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.capture_btn, "method 'onCaptureClick'");
    captureBtnView = view;
    // Debouncing drops rapid repeat taps, so one quick double tap cannot start and immediately
    // stop a recording.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCaptureClick();
      }
    });
  }

  @Override
  public void unbind() {
    // target is cleared below, so a second unbind fails here instead of touching released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    captureBtnView.setOnClickListener(null);
    captureBtnView = null;

    super.unbind();
  }
}
