package io.almetec.android.home3d.main.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.almetec.android.home3d.R;

/**
 * Binds the seven permission state icons, and each permission row to its request handler.
 * unbind() releases them.
 */
public class PermissionSettingsActivity_ViewBinding implements Unbinder {
  private PermissionSettingsActivity target;

  private View cameraView;

  private View locationView;

  private View readExStorageView;

  private View writeExStorageView;

  private View recordAudioView;

  private View bluetoothView;

  private View phoneStateView;

  @UiThread
  public PermissionSettingsActivity_ViewBinding(PermissionSettingsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PermissionSettingsActivity_ViewBinding(final PermissionSettingsActivity target, View source) {
    this.target = target;

    View view;
    target.imgCamera = Utils.findRequiredViewAsType(source, R.id.img_camera_permission, "field 'imgCamera'", ImageButton.class);
    target.imgLocation = Utils.findRequiredViewAsType(source, R.id.img_location, "field 'imgLocation'", ImageButton.class);
    target.imgReadExternal = Utils.findRequiredViewAsType(source, R.id.img_read_external, "field 'imgReadExternal'", ImageButton.class);
    target.imgWriteExternal = Utils.findRequiredViewAsType(source, R.id.img_write_external, "field 'imgWriteExternal'", ImageButton.class);
    target.imgRecordAudio = Utils.findRequiredViewAsType(source, R.id.img_record_audio, "field 'imgRecordAudio'", ImageButton.class);
    target.imgBluetooth = Utils.findRequiredViewAsType(source, R.id.img_bluetooth_permission, "field 'imgBluetooth'", ImageButton.class);
    target.imgPhoneState = Utils.findRequiredViewAsType(source, R.id.img_phone_state_permission, "field 'imgPhoneState'", ImageButton.class);
    view = Utils.findRequiredView(source, R.id.camera_layout, "method 'onClickCamera'");
    cameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCamera();
      }
    });
    view = Utils.findRequiredView(source, R.id.location_layout, "method 'onClickLocation'");
    locationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLocation();
      }
    });
    view = Utils.findRequiredView(source, R.id.read_ex_storage_layout, "method 'onClickReadExStorage'");
    readExStorageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickReadExStorage();
      }
    });
    view = Utils.findRequiredView(source, R.id.write_ex_storage_layout, "method 'onClickWriteExStorage'");
    writeExStorageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickWriteExStorage();
      }
    });
    view = Utils.findRequiredView(source, R.id.record_audio_layout, "method 'onClickRecordAudio'");
    recordAudioView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRecordAudio();
      }
    });
    view = Utils.findRequiredView(source, R.id.bluetooth_permission_layout, "method 'onClickBluetooth'");
    bluetoothView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBluetooth();
      }
    });
    view = Utils.findRequiredView(source, R.id.phone_state_permission_layout, "method 'onClickPhonestate'");
    phoneStateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPhonestate();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PermissionSettingsActivity target = this.target;
    // Calling unbind a second time throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgCamera = null;
    target.imgLocation = null;
    target.imgReadExternal = null;
    target.imgWriteExternal = null;
    target.imgRecordAudio = null;
    target.imgBluetooth = null;
    target.imgPhoneState = null;

    cameraView.setOnClickListener(null);
    cameraView = null;
    locationView.setOnClickListener(null);
    locationView = null;
    readExStorageView.setOnClickListener(null);
    readExStorageView = null;
    writeExStorageView.setOnClickListener(null);
    writeExStorageView = null;
    recordAudioView.setOnClickListener(null);
    recordAudioView = null;
    bluetoothView.setOnClickListener(null);
    bluetoothView = null;
    phoneStateView.setOnClickListener(null);
    phoneStateView = null;
  }
}
