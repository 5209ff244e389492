/*
 * Extends the base camera binding: it binds the calibration activity's own loading overlay field
 * and routes the capture button to onCaptureClick. The base bindings run first and are cleared
 * last.
 */
package io.almetec.android.sdk.main.ui.activity;

import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.almetec.android.sdk.R;

public class CalibrationCameraActivity_ViewBinding extends BaseCameraActivity_ViewBinding {
  private CalibrationCameraActivity target;

  private View captureBtnView;

  @UiThread
  public CalibrationCameraActivity_ViewBinding(CalibrationCameraActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CalibrationCameraActivity_ViewBinding(final CalibrationCameraActivity target, View source) {
    // The base constructor runs first and fills the inherited fields, including captureBtn, from
    // the same source view.
    super(target, source);

    this.target = target;

    View view;
    // This assigns the subclass's own coordinatorLayout field from R.id.loading. It is optional,
    // so the field stays null when that id is missing.
    target.coordinatorLayout = Utils.findOptionalViewAsType(source, R.id.loading, "field 'coordinatorLayout'", CoordinatorLayout.class);
    // capture_btn is required here too, so captureBtnView is always set and unbind detaches it
    // without a null check.
    view = Utils.findRequiredView(source, R.id.capture_btn, "method 'onCaptureClick'");
    captureBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCaptureClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    CalibrationCameraActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coordinatorLayout = null;

    captureBtnView.setOnClickListener(null);
    captureBtnView = null;

    // super.unbind is called last, after this class's own state is cleared, as its CallSuper
    // annotation requires.
    super.unbind();
  }
}
