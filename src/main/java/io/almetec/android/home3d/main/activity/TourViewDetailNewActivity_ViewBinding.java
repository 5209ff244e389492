/*
 * Binds the tour detail activity's views by ID onto its fields and hooks four views to click
 * handlers that call methods on the activity. The constructor searches a root view and uses
 * ButterKnife's required lookups, so a missing view or one of the wrong type makes binding fail.
 * unbind reverses the work: it clears the activity's view fields, removes each click listener and
 * drops the references this class kept. It may run only once per instance.
 */
package io.almetec.android.home3d.main.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.almetec.android.home3d.R;

public class TourViewDetailNewActivity_ViewBinding implements Unbinder {
  /**
   * Set until unbind runs; a null here means the bindings were already cleared.
   */
  private TourViewDetailNewActivity target;

  /**
   * This and the next three fields keep the views that got click listeners so unbind can detach
   * them; editAreas has no matching field on the activity.
   */
  private View previewLayout;

  private View addFloorLayout;

  private View btnAddFloor;

  private View editAreas;

  @UiThread
  public TourViewDetailNewActivity_ViewBinding(TourViewDetailNewActivity target) {
    // Uses the window's decor view as the root, so the whole activity layout is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TourViewDetailNewActivity_ViewBinding(TourViewDetailNewActivity target, View source) {
    this.target = target;

    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.tvTourTitle = Utils.findRequiredViewAsType(source, R.id.tv_tour_title, "field 'tvTourTitle'", TextView.class);
    target.tvTourAddress = Utils.findRequiredViewAsType(source, R.id.tv_tour_address, "field 'tvTourAddress'", TextView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.lv_tour_pano, "field 'listView'", ListView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", NestedScrollView.class);
    // Reused as a scratch reference for each view that gets a click listener.
    View view;
    // The description names both the field and the method, so a failed lookup reports which
    // binding needed the view.
    view = Utils.findRequiredView(source, R.id.preview_layout, "field 'previewLayout' and method 'onClickToPreview'");
    target.previewLayout = view;
    previewLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClickToPreview();
      }
    });
    target.emptyTourMessageView = Utils.findRequiredViewAsType(source, R.id.empt_tour_msg, "field 'emptyTourMessageView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.add_floor_layout, "field 'addFloorLayout' and method 'addScene'");
    // findRequiredView returns a plain View, so castView checks the type for the activity's typed
    // field, while this class keeps the uncast view for unbinding.
    target.addFloorLayout = Utils.castView(view, R.id.add_floor_layout, "field 'addFloorLayout'", LinearLayout.class);
    addFloorLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.addScene();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_floor, "field 'btnAddFloor' and method 'onAddFloor'");
    target.btnAddFloor = Utils.castView(view, R.id.add_floor, "field 'btnAddFloor'", Button.class);
    btnAddFloor = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onAddFloor();
      }
    });
    target.txtAreaName = Utils.findRequiredViewAsType(source, R.id.txt_area_name, "field 'txtAreaName'", TextView.class);
    target.txtBaseName = Utils.findRequiredViewAsType(source, R.id.txt_area_base_name, "field 'txtBaseName'", TextView.class);
    target.singleFloorLayout = Utils.findRequiredViewAsType(source, R.id.single_floor_layout, "field 'singleFloorLayout'", LinearLayout.class);
    // The btnEditFloorList field is bound from R.id.imageView and gets no listener here.
    target.btnEditFloorList = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'btnEditFloorList'", ImageView.class);
    // This view is bound only for its click handler and is not stored on the activity.
    view = Utils.findRequiredView(source, R.id.edit_areas, "method 'onClickToEdit'");
    editAreas = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClickToEdit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TourViewDetailNewActivity target = this.target;
    // Guards against a second unbind; target is nulled right after, so the next call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.tvTourTitle = null;
    target.tvTourAddress = null;
    target.listView = null;
    target.scrollView = null;
    target.previewLayout = null;
    target.emptyTourMessageView = null;
    target.addFloorLayout = null;
    target.btnAddFloor = null;
    target.txtAreaName = null;
    target.txtBaseName = null;
    target.singleFloorLayout = null;
    target.btnEditFloorList = null;

    // Detaching each listener drops the anonymous class that holds a reference to the activity.
    previewLayout.setOnClickListener(null);
    previewLayout = null;
    addFloorLayout.setOnClickListener(null);
    addFloorLayout = null;
    btnAddFloor.setOnClickListener(null);
    btnAddFloor = null;
    editAreas.setOnClickListener(null);
    editAreas = null;
  }
}
