/*
 * Butter Knife binding that fills SceneCreatorActivity's view fields from a source view and
 * attaches eight click handlers. The constructor has to run before the activity uses those fields,
 * and unbind undoes all of it. Each clickable view is also kept in a private field here, so unbind
 * can detach its listener even where the activity has no field for it, as with the icon-only row
 * and the theta and Gear 360 buttons.
 */
package io.almetec.android.home3d.tourcontroller.create;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.almetec.android.home3d.R;

/**
 * Binds SceneCreatorActivity's hotspot-style and device lists. The four style rows call
 * onHotspotTypeOnlyClick and the four device buttons call onDeviceTypeClick, each with the tapped
 * view. unbind() clears them once.
 */
public class SceneCreatorActivity_ViewBinding implements Unbinder {
  /**
   * Set from construction until unbind; null marks the binding as already cleared.
   */
  private SceneCreatorActivity target;

  /**
   * This and the view fields below are kept only so unbind can remove their click listeners.
   */
  private View iconAndTextLayoutView;

  private View iconOnlyLayoutView;

  private View noneLayoutView;

  private View textLayoutView;

  private View youVrView;

  private View thetaView;

  private View gear360View;

  private View selectFromGalleryView;

  @UiThread
  public SceneCreatorActivity_ViewBinding(SceneCreatorActivity target) {
    // With no source given, views are looked up in the activity's whole window through its decor
    // view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SceneCreatorActivity_ViewBinding(final SceneCreatorActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is not found under source or the view is not of
    // the given class. The quoted text names the field in that error.
    target.hotspotSettingLayout = Utils.findRequiredViewAsType(source, R.id.layout_hotspot_setting, "field 'hotspotSettingLayout'", LinearLayout.class);
    target.rdbIcon = Utils.findRequiredViewAsType(source, R.id.rdb_icon_only, "field 'rdbIcon'", RadioButton.class);
    target.rdbIconAndText = Utils.findRequiredViewAsType(source, R.id.rdb_icon_and_text, "field 'rdbIconAndText'", RadioButton.class);
    target.rdbText = Utils.findRequiredViewAsType(source, R.id.rdb_text_only, "field 'rdbText'", RadioButton.class);
    target.rdbNone = Utils.findRequiredViewAsType(source, R.id.rdb_none, "field 'rdbNone'", RadioButton.class);
    target.deviceListLayout = Utils.findRequiredViewAsType(source, R.id.device_list_layout, "field 'deviceListLayout'", LinearLayout.class);
    // The view is found once and used three ways: cast into the activity field, kept here for
    // unbind, and given the click listener.
    view = Utils.findRequiredView(source, R.id.icon_and_text_layout, "field 'iconAndTextLayout' and method 'onHotspotTypeOnlyClick'");
    target.iconAndTextLayout = Utils.castView(view, R.id.icon_and_text_layout, "field 'iconAndTextLayout'", LinearLayout.class);
    iconAndTextLayoutView = view;
    // The debouncing listener drops taps that follow an earlier one within the same main-thread
    // pass, so a rapid double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHotspotTypeOnlyClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_layout, "field 'textLayout' and method 'onHotspotTypeOnlyClick'");
    target.textLayout = Utils.castView(view, R.id.text_layout, "field 'textLayout'", LinearLayout.class);
    textLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHotspotTypeOnlyClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.none_layout, "field 'noneLayout' and method 'onHotspotTypeOnlyClick'");
    target.noneLayout = Utils.castView(view, R.id.none_layout, "field 'noneLayout'", LinearLayout.class);
    noneLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHotspotTypeOnlyClick(p0);
      }
    });
    // The activity has no field for this row, so only the listener is attached, and the error text
    // names just the method.
    view = Utils.findRequiredView(source, R.id.icon_only_layout, "method 'onHotspotTypeOnlyClick'");
    iconOnlyLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHotspotTypeOnlyClick(p0);
      }
    });
    // The you_vr button is stored in the activity field btnAlmeTec.
    view = Utils.findRequiredView(source, R.id.you_vr, "field 'btnAlmeTec' and method 'onDeviceTypeClick'");
    target.btnAlmeTec = Utils.castView(view, R.id.you_vr, "field 'btnAlmeTec'", Button.class);
    youVrView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeviceTypeClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.select_from_gallery, "field 'btnSelectFromGallery' and method 'onDeviceTypeClick'");
    target.btnSelectFromGallery = Utils.castView(view, R.id.select_from_gallery, "field 'btnSelectFromGallery'", Button.class);
    selectFromGalleryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeviceTypeClick(p0);
      }
    });
    // Theta and Gear 360 are bound like the icon-only row: a listener only, with no activity
    // field.
    view = Utils.findRequiredView(source, R.id.theta, "method 'onDeviceTypeClick'");
    thetaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeviceTypeClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.gear_360, "method 'onDeviceTypeClick'");
    gear360View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeviceTypeClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SceneCreatorActivity target = this.target;
    // A second unbind throws here instead of failing later on the references already nulled below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before any view is touched, so the binding stays marked as cleared even if a later
    // step fails.
    this.target = null;

    // Nulling the activity's fields drops its references to the views.
    target.hotspotSettingLayout = null;
    target.rdbIcon = null;
    target.rdbIconAndText = null;
    target.rdbText = null;
    target.rdbNone = null;
    target.deviceListLayout = null;
    target.iconAndTextLayout = null;
    target.textLayout = null;
    target.noneLayout = null;
    target.btnAlmeTec = null;
    target.btnSelectFromGallery = null;

    // Each listener holds the activity, so it is removed before this binding lets go of the view.
    iconAndTextLayoutView.setOnClickListener(null);
    iconAndTextLayoutView = null;
    textLayoutView.setOnClickListener(null);
    textLayoutView = null;
    noneLayoutView.setOnClickListener(null);
    noneLayoutView = null;
    iconOnlyLayoutView.setOnClickListener(null);
    iconOnlyLayoutView = null;
    youVrView.setOnClickListener(null);
    youVrView = null;
    selectFromGalleryView.setOnClickListener(null);
    selectFromGalleryView = null;
    thetaView.setOnClickListener(null);
    thetaView = null;
    gear360View.setOnClickListener(null);
    gear360View = null;
  }
}
