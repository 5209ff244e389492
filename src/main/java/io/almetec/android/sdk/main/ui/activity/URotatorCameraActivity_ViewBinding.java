/*
 * Wires URotatorCameraActivity's fields and click handlers to the views of its layout, on top of
 * what BaseCameraActivity_ViewBinding binds. The constructor looks up each view by id under the
 * source view, casts it into the activity's field where there is one, keeps a reference in a
 * private field, and attaches a DebouncingOnClickListener that calls the matching activity method.
 * unbind reverses this: it clears the activity's fields, detaches the listeners it set, then lets
 * the base class unbind. Binding needs the layout already set, and unbind may succeed only once.
 */
package io.almetec.android.sdk.main.ui.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.almetec.android.sdk.R;

public class URotatorCameraActivity_ViewBinding extends BaseCameraActivity_ViewBinding {
  /**
   * Activity being bound; it is set to null once unbind has run, which is how a second unbind is
   * detected.
   */
  private URotatorCameraActivity target;

  /**
   * References to each view given a click listener, kept so unbind can remove those listeners;
   * views bound only to activity fields are not kept here.
   */
  private View photoVideoSwicherView;
  private View hdrSwitchView;
  private View afSwitchView;
  private View aeSwitchView;
  private View a3LockView;
  private View handheldView;
  private View blockerLayoutView;
  private View captureBtnView;
  private View rotatorSwitchView;
  private View textureView;

  @UiThread
  public URotatorCameraActivity_ViewBinding(URotatorCameraActivity target) {
    // Uses the window's decor view as the root, so the lookups search the whole activity layout;
    // the content view must already be set or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public URotatorCameraActivity_ViewBinding(final URotatorCameraActivity target, View source) {
    // The base binding runs first, so what it binds is in place before this class adds its own
    // views and listeners.
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException naming this field and method when the id is
    // absent, and castView throws if the view is not an ImageButton, so a layout mismatch fails
    // here rather than as a later null.
    view = Utils.findRequiredView(source, R.id.photo_video_mode, "field 'btnVideoPhotoSwicher' and method 'onSwitchPhotoVideo'");
    target.btnVideoPhotoSwicher = Utils.castView(view, R.id.photo_video_mode, "field 'btnVideoPhotoSwicher'", ImageButton.class);
    photoVideoSwicherView = view;
    // DebouncingOnClickListener drops clicks on any view using it until a reset posted to the main
    // thread has run, so a quick double tap gives one call to onSwitchPhotoVideo.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSwitchPhotoVideo();
      }
    });
    view = Utils.findRequiredView(source, R.id.camera_hdr, "field 'btnHdrSwitch' and method 'onHdrSwitch'");
    target.btnHdrSwitch = Utils.castView(view, R.id.camera_hdr, "field 'btnHdrSwitch'", ImageButton.class);
    hdrSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHdrSwitch();
      }
    });
    view = Utils.findRequiredView(source, R.id.camera_af, "field 'btnAFSwitch' and method 'onAFSwitch'");
    target.btnAFSwitch = Utils.castView(view, R.id.camera_af, "field 'btnAFSwitch'", ImageButton.class);
    afSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAFSwitch();
      }
    });
    view = Utils.findRequiredView(source, R.id.camera_ae, "field 'btnAESwitch' and method 'onAESwitch'");
    target.btnAESwitch = Utils.castView(view, R.id.camera_ae, "field 'btnAESwitch'", ImageButton.class);
    aeSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAESwitch();
      }
    });
    view = Utils.findRequiredView(source, R.id.camera_aef_lock, "field 'btnA3Lock' and method 'onA3LockSwitch'");
    target.btnA3Lock = Utils.castView(view, R.id.camera_aef_lock, "field 'btnA3Lock'", ImageButton.class);
    a3LockView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onA3LockSwitch();
      }
    });
    // These views are bound to fields only and get no listener, so unbind just nulls them.
    target.cameraAeLayout = Utils.findRequiredViewAsType(source, R.id.camera_ae_layout, "field 'cameraAeLayout'", LinearLayout.class);
    target.seekBarFocus = Utils.findRequiredViewAsType(source, R.id.seekbar_focus, "field 'seekBarFocus'", SeekBar.class);
    target.seekBarExposure = Utils.findRequiredViewAsType(source, R.id.seekbar_exposure, "field 'seekBarExposure'", SeekBar.class);
    target.viewExposureValue = Utils.findRequiredViewAsType(source, R.id.ae_value, "field 'viewExposureValue'", TextView.class);
    target.viewFocusDistance = Utils.findRequiredViewAsType(source, R.id.af_value, "field 'viewFocusDistance'", TextView.class);
    view = Utils.findRequiredView(source, R.id.switch_handheld, "field 'btnHandheld' and method 'switchHandHeld'");
    target.btnHandheld = Utils.castView(view, R.id.switch_handheld, "field 'btnHandheld'", Button.class);
    handheldView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchHandHeld();
      }
    });
    target.recordTime = Utils.findRequiredViewAsType(source, R.id.recording_time, "field 'recordTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.blocker_layout, "field 'blockerLayout' and method 'onClickTooltipBlocker'");
    target.blockerLayout = Utils.castView(view, R.id.blocker_layout, "field 'blockerLayout'", FrameLayout.class);
    blockerLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTooltipBlocker();
      }
    });
    target.fakeBatteryLaevel = Utils.findRequiredViewAsType(source, R.id.fake_battery_level, "field 'fakeBatteryLaevel'", TextView.class);
    // The capture button, rotator switch and texture have handlers but no activity field, so only
    // the private reference is stored.
    view = Utils.findRequiredView(source, R.id.capture_btn, "method 'onCaptureClick'");
    captureBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCaptureClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.switch_rotator, "method 'switchRotator'");
    rotatorSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchRotator();
      }
    });
    // Taps on the preview texture reach onCameraTouch through a plain click listener, so no touch
    // position is passed on.
    view = Utils.findRequiredView(source, R.id.texture, "method 'onCameraTouch'");
    textureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCameraTouch();
      }
    });
  }

  @Override
  public void unbind() {
    // Copying target and nulling the field before clearing anything makes a second call fail at
    // this check instead of touching the views again.
    URotatorCameraActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnVideoPhotoSwicher = null;
    target.btnHdrSwitch = null;
    target.btnAFSwitch = null;
    target.btnAESwitch = null;
    target.btnA3Lock = null;
    target.cameraAeLayout = null;
    target.seekBarFocus = null;
    target.seekBarExposure = null;
    target.viewExposureValue = null;
    target.viewFocusDistance = null;
    target.btnHandheld = null;
    target.recordTime = null;
    target.blockerLayout = null;
    target.fakeBatteryLaevel = null;

    // Each listener is removed before its reference is dropped, so the views no longer hold
    // anonymous listeners that point at the activity.
    photoVideoSwicherView.setOnClickListener(null);
    photoVideoSwicherView = null;
    hdrSwitchView.setOnClickListener(null);
    hdrSwitchView = null;
    afSwitchView.setOnClickListener(null);
    afSwitchView = null;
    aeSwitchView.setOnClickListener(null);
    aeSwitchView = null;
    a3LockView.setOnClickListener(null);
    a3LockView = null;
    handheldView.setOnClickListener(null);
    handheldView = null;
    blockerLayoutView.setOnClickListener(null);
    blockerLayoutView = null;
    captureBtnView.setOnClickListener(null);
    captureBtnView = null;
    rotatorSwitchView.setOnClickListener(null);
    rotatorSwitchView = null;
    textureView.setOnClickListener(null);
    textureView = null;

    // The base class is unbound last, after this class has released its own bindings.
    super.unbind();
  }
}
