/*
 * Wires a SingleShotActivity to its layout. Each required view is looked up by id under the source
 * view and written into the activity's fields, with a descriptive name for the error if it is
 * missing or of the wrong type. Four clicks are routed to activity methods through debouncing
 * listeners. The binding keeps its own references to the clicked views, so that unbind can detach
 * their listeners after clearing the activity's fields.
 */
package io.almetec.android.sdk.main.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.almetec.android.sdk.R;
import io.almetec.android.sdk.camera.ucamera.view.AutoFitTextureView;

/**
 * Binds the SingleShotActivity views and its capture, close, AE and AF clicks. unbind releases
 * them, and a second unbind throws.
 */
public class SingleShotActivity_ViewBinding implements Unbinder {
  private SingleShotActivity target;

  private View captureBtnView;
  private View btnAESwitchView;
  private View btnAFSwitchView;
  private View closeView;

  @UiThread
  public SingleShotActivity_ViewBinding(SingleShotActivity target) {
    // With no explicit root, the search starts at the window's decor view, so any view in the
    // activity's hierarchy can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SingleShotActivity_ViewBinding(final SingleShotActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is absent or the view has another class, so a
    // layout without a matching texture view fails here, at bind time.
    target.mTexture = Utils.findRequiredViewAsType(source, R.id.texture, "field 'mTexture'", AutoFitTextureView.class);
    // The view is found once and used for both the field and the click listener; castView checks
    // that it is an ImageButton.
    view = Utils.findRequiredView(source, R.id.btn_capture, "field 'captureBtn' and method 'onCaptureClick'");
    target.captureBtn = Utils.castView(view, R.id.btn_capture, "field 'captureBtn'", ImageButton.class);
    // Kept so that unbind can remove the listener even after the activity's own field is cleared.
    captureBtnView = view;
    // The debouncing listener ignores further clicks until the main thread re-enables it, so a
    // quick double tap calls onCaptureClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCaptureClick();
      }
    });
    target.cameraAeLayout = Utils.findRequiredViewAsType(source, R.id.camera_ae_layout, "field 'cameraAeLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.AE_switch, "field 'btnAESwitch' and method 'onAESwitch'");
    target.btnAESwitch = Utils.castView(view, R.id.AE_switch, "field 'btnAESwitch'", ImageButton.class);
    btnAESwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAESwitch();
      }
    });
    view = Utils.findRequiredView(source, R.id.AF_switch, "field 'btnAFSwitch' and method 'onAFSwitch'");
    target.btnAFSwitch = Utils.castView(view, R.id.AF_switch, "field 'btnAFSwitch'", ImageButton.class);
    btnAFSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAFSwitch();
      }
    });
    // These views are bound as fields only; no click handler is attached to them here.
    target.btnA3Lock = Utils.findRequiredViewAsType(source, R.id.lock_iso_shutter, "field 'btnA3Lock'", ImageButton.class);
    target.seekBarExposure = Utils.findRequiredViewAsType(source, R.id.seek_bar_exposure, "field 'seekBarExposure'", SeekBar.class);
    target.viewExposureValue = Utils.findRequiredViewAsType(source, R.id.viewExposureValue, "field 'viewExposureValue'", TextView.class);
    target.viewFocusDistance = Utils.findRequiredViewAsType(source, R.id.viewFocusDistance, "field 'viewFocusDistance'", TextView.class);
    target.seekBarFocus = Utils.findRequiredViewAsType(source, R.id.seek_bar_focus, "field 'seekBarFocus'", SeekBar.class);
    // btn_close has no field in the activity, so closeView is the only reference the binding keeps
    // to it.
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'onClose'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClose();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reads target into a local and nulls the field before clearing, so a second call sees null
    // and throws instead of running again.
    SingleShotActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every field the constructor set, so the activity no longer holds these views.
    target.mTexture = null;
    target.captureBtn = null;
    target.cameraAeLayout = null;
    target.btnAESwitch = null;
    target.btnAFSwitch = null;
    target.btnA3Lock = null;
    target.seekBarExposure = null;
    target.viewExposureValue = null;
    target.viewFocusDistance = null;
    target.seekBarFocus = null;

    // Removing the listeners drops the views' references to the anonymous listeners, each of which
    // captures target.
    captureBtnView.setOnClickListener(null);
    captureBtnView = null;
    btnAESwitchView.setOnClickListener(null);
    btnAESwitchView = null;
    btnAFSwitchView.setOnClickListener(null);
    btnAFSwitchView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
