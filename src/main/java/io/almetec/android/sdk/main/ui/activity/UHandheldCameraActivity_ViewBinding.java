/*
 * Connects the activity's layout views to its fields and handlers. The rotator button and both
 * image views are required and cast to their types. The rotator and capture buttons get debounced
 * click handlers. The lens toggle is looked up without the required check, so its listener is
 * attached only when the layout has it. unbind clears the fields and listeners and hands over to
 * the base binding.
 */
package io.almetec.android.sdk.main.ui.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.almetec.android.sdk.R;

public class UHandheldCameraActivity_ViewBinding extends BaseCameraActivity_ViewBinding {
  private UHandheldCameraActivity target;

  private View switchRotatorView;
  private View almetecLensView;
  private View captureBtnView;

  @UiThread
  public UHandheldCameraActivity_ViewBinding(UHandheldCameraActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UHandheldCameraActivity_ViewBinding(final UHandheldCameraActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.switch_rotator, "field 'btnRotator' and method 'onSwitchRotator'");
    target.btnRotator = Utils.castView(view, R.id.switch_rotator, "field 'btnRotator'", Button.class);
    switchRotatorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSwitchRotator();
      }
    });
    target.imgHotspot = Utils.findRequiredViewAsType(source, R.id.img_view_hotspot, "field 'imgHotspot'", ImageView.class);
    target.imgTarget = Utils.findRequiredViewAsType(source, R.id.img_view_target, "field 'imgTarget'", ImageView.class);
    // Returns null when the layout lacks the lens toggle; almetecLensView then stays null and
    // unbind skips it.
    view = source.findViewById(R.id.btnAlmeTecLens);
    if (view != null) {
      almetecLensView = view;
      ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.onSelectLensClick(p0, p1);
        }
      });
    }
    view = Utils.findRequiredView(source, R.id.capture_btn, "method 'onCaptureClick'");
    captureBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCaptureClick();
      }
    });
  }

  @Override
  public void unbind() {
    UHandheldCameraActivity target = this.target;
    // A second unbind throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnRotator = null;
    target.imgHotspot = null;
    target.imgTarget = null;

    switchRotatorView.setOnClickListener(null);
    switchRotatorView = null;
    if (almetecLensView != null) {
      ((CompoundButton) almetecLensView).setOnCheckedChangeListener(null);
      almetecLensView = null;
    }
    captureBtnView.setOnClickListener(null);
    captureBtnView = null;

    super.unbind();
  }
}
