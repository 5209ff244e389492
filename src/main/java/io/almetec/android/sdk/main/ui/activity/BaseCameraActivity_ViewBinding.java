/*
 * Binds views found under a root view into the fields of a BaseCameraActivity and attaches click
 * and checked-change listeners that forward to the activity's handler methods. Views looked up
 * with findViewById are optional: if one is absent, its field stays null and it gets no listener.
 * Views looked up through the findRequired helpers must exist. Each view that receives a listener
 * is also kept in a private field, so that unbind can detach the same listeners later. Call the
 * constructor once the layout is inflated, and call unbind once at most, because a second call
 * throws.
 */
package io.almetec.android.sdk.main.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.kyleduo.switchbutton.SwitchButton;

import io.almetec.android.sdk.R;
import io.almetec.android.sdk.camera.ucamera.view.AutoFitTextureView;

public class BaseCameraActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled in. unbind sets it back to null, which is also how a
   * repeated unbind is detected.
   */
  private BaseCameraActivity target;

  /**
   * This field and the other View fields below remember which views got a listener. Each stays
   * null when its optional view is missing from the layout, which is why unbind checks them before
   * detaching.
   */
  private View btnSelectFromGalleryView;

  private View btnECameraView;

  private View btnCloseView;

  private View btnAlmeTecLensView;

  private View coordinatorLayoutView;

  private View btnGear360View;

  private View btnRecoThetaView;

  /**
   * Searches the whole window's decor view, so the activity's content view must already be set;
   * otherwise the required lookups fail.
   */
  @UiThread
  public BaseCameraActivity_ViewBinding(BaseCameraActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BaseCameraActivity_ViewBinding(final BaseCameraActivity target, View source) {
    this.target = target;

    View view;
    // Optional lookup: findViewById may return null, and castView passes null through, so a
    // missing button leaves the field null and skips the listener. Only a view of the wrong type
    // makes the cast fail.
    view = source.findViewById(R.id.btnSelectFromGallery);
    target.btnSelectFromGallery = Utils.castView(view, R.id.btnSelectFromGallery, "field 'btnSelectFromGallery'", Button.class);
    if (view != null) {
      btnSelectFromGalleryView = view;
      // ButterKnife's debouncing listener ignores a click that arrives while an earlier click is
      // still being handled, so a quick double tap runs the handler once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onSelectFromGallery();
        }
      });
    }
    view = source.findViewById(R.id.btnECamera);
    target.btnECamera = Utils.castView(view, R.id.btnECamera, "field 'btnECamera'", Button.class);
    if (view != null) {
      btnECameraView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onSelectECamera();
        }
      });
    }
    // Required lookups fail with a message that includes the quoted description if the id is
    // absent. The layout must therefore contain capture_btn, imgBtnClose, texture, current_shot,
    // max_shots and loading.
    target.captureBtn = Utils.findRequiredViewAsType(source, R.id.capture_btn, "field 'captureBtn'", ImageButton.class);
    // The description names both the field and the handler method because this one view feeds
    // both.
    view = Utils.findRequiredView(source, R.id.imgBtnClose, "field 'btnClose' and method 'onCloseButton'");
    target.btnClose = Utils.castView(view, R.id.imgBtnClose, "field 'btnClose'", ImageButton.class);
    // Because imgBtnClose is required, this field is always set once construction succeeds, and
    // unbind detaches its listener without a null check.
    btnCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseButton(p0);
      }
    });
    // Optional typed lookups leave the field null when the id is missing, so the activity must
    // null-check statusTextView, batteryStatusView and the other optional fields bound the same
    // way.
    target.statusTextView = Utils.findOptionalViewAsType(source, R.id.camera_status_text, "field 'statusTextView'", TextView.class);
    view = source.findViewById(R.id.btnAlmeTecLens);
    target.btnAlmeTecLens = Utils.castView(view, R.id.btnAlmeTecLens, "field 'btnAlmeTecLens'", SwitchButton.class);
    if (view != null) {
      btnAlmeTecLensView = view;
      ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.onSelectLensClick(p0, p1);
        }
      });
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onSelectLensClick();
        }
      });
    }
    target.mTexture = Utils.findRequiredViewAsType(source, R.id.texture, "field 'mTexture'", AutoFitTextureView.class);
    target.tvCurrentShot = Utils.findRequiredViewAsType(source, R.id.current_shot, "field 'tvCurrentShot'", TextView.class);
    target.tvMaxShots = Utils.findRequiredViewAsType(source, R.id.max_shots, "field 'tvMaxShots'", TextView.class);
    // Bound as a plain View with no cast, so any view type with the loading id is accepted.
    target.loading = Utils.findRequiredView(source, R.id.loading, "field 'loading'");
    target.batteryStatusView = Utils.findOptionalViewAsType(source, R.id.img_view_battery_level, "field 'batteryStatusView'", ImageView.class);
    view = source.findViewById(R.id.coordinator_layout);
    target.coordinatorLayout = Utils.castView(view, R.id.coordinator_layout, "field 'coordinatorLayout'", CoordinatorLayout.class);
    if (view != null) {
      coordinatorLayoutView = view;
      // The coordinator layout itself is made clickable and routes to onECameraLayoutClick.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onECameraLayoutClick();
        }
      });
    }
    view = source.findViewById(R.id.flBtnGear360);
    target.btnGear360 = Utils.castView(view, R.id.flBtnGear360, "field 'btnGear360'", FloatingActionButton.class);
    if (view != null) {
      btnGear360View = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClickGear360B();
        }
      });
    }
    view = source.findViewById(R.id.flBtnTheta);
    target.btnRecoTheta = Utils.castView(view, R.id.flBtnTheta, "field 'btnRecoTheta'", FloatingActionButton.class);
    if (view != null) {
      btnRecoThetaView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClickRecohTheta();
        }
      });
    }
    target.txtFltTheta = Utils.findOptionalViewAsType(source, R.id.txtFltTheta, "field 'txtFltTheta'", TextView.class);
    target.txtFltGear = Utils.findOptionalViewAsType(source, R.id.txtFltGear, "field 'txtFltGear'", TextView.class);
    target.tabs = Utils.findOptionalViewAsType(source, R.id.tabs, "field 'tabs'", LinearLayout.class);
    target.switcherHandheld = Utils.findOptionalViewAsType(source, R.id.switch_handheld, "field 'switcherHandheld'", Button.class);
    target.controlPanel = Utils.findOptionalViewAsType(source, R.id.control_rl, "field 'controlPanel'", LinearLayout.class);
    target.almeTecLensTextView = Utils.findOptionalViewAsType(source, R.id.almetec_lens_label, "field 'almeTecLensTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reads the target into a local before nulling the field, so a second unbind finds null and
    // throws instead of clearing twice.
    BaseCameraActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field drops the activity's references to views that may outlive this
    // binding.
    target.btnSelectFromGallery = null;
    target.btnECamera = null;
    target.captureBtn = null;
    target.btnClose = null;
    target.statusTextView = null;
    target.btnAlmeTecLens = null;
    target.mTexture = null;
    target.tvCurrentShot = null;
    target.tvMaxShots = null;
    target.loading = null;
    target.batteryStatusView = null;
    target.coordinatorLayout = null;
    target.btnGear360 = null;
    target.btnRecoTheta = null;
    target.txtFltTheta = null;
    target.txtFltGear = null;
    target.tabs = null;
    target.switcherHandheld = null;
    target.controlPanel = null;
    target.almeTecLensTextView = null;

    // Detaches exactly the listeners the constructor attached, skipping optional views that were
    // never found.
    if (btnSelectFromGalleryView != null) {
      btnSelectFromGalleryView.setOnClickListener(null);
      btnSelectFromGalleryView = null;
    }
    if (btnECameraView != null) {
      btnECameraView.setOnClickListener(null);
      btnECameraView = null;
    }
    btnCloseView.setOnClickListener(null);
    btnCloseView = null;
    if (btnAlmeTecLensView != null) {
      ((CompoundButton) btnAlmeTecLensView).setOnCheckedChangeListener(null);
      btnAlmeTecLensView.setOnClickListener(null);
      btnAlmeTecLensView = null;
    }
    if (coordinatorLayoutView != null) {
      coordinatorLayoutView.setOnClickListener(null);
      coordinatorLayoutView = null;
    }
    if (btnGear360View != null) {
      btnGear360View.setOnClickListener(null);
      btnGear360View = null;
    }
    if (btnRecoThetaView != null) {
      btnRecoThetaView.setOnClickListener(null);
      btnRecoThetaView = null;
    }
  }
}
