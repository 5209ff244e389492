/*
 * Binds the area editor's drag list and refresh layout to an AreaEditorActivity, and makes the add
 * button call addNewArea through a debounced click listener. unbind clears both fields and the
 * listener, and throws if called a second time.
 */
package io.almetec.android.home3d.tourcontroller.edit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.woxthebox.draglistview.DragListView;

import io.almetec.android.home3d.R;

public class AreaEditorActivity_ViewBinding implements Unbinder {
  private AreaEditorActivity target;

  /**
   * Kept so unbind can remove the add button's listener; the activity has no field for this
   * button.
   */
  private View addAreaView;

  @UiThread
  public AreaEditorActivity_ViewBinding(AreaEditorActivity target) {
    // Searches the activity window's decor view, so the layout must be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AreaEditorActivity_ViewBinding(final AreaEditorActivity target, View source) {
    this.target = target;

    View view;
    target.mDragListView = Utils.findRequiredViewAsType(source, R.id.drag_list_view, "field 'mDragListView'", DragListView.class);
    // The swipe layout must be a MySwipeRefreshLayout in the layout file, or the typed lookup
    // throws.
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mRefreshLayout'", MySwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.add_area, "method 'addNewArea'");
    addAreaView = view;
    // Debounced, so a second tap that arrives before the first is handled is dropped, in addition
    // to addNewArea's own 1000 ms guard.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addNewArea();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AreaEditorActivity target = this.target;
    // The null target left by an earlier unbind makes this call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDragListView = null;
    target.mRefreshLayout = null;

    // The listener is removed before the reference is dropped, because it holds the activity.
    addAreaView.setOnClickListener(null);
    addAreaView = null;
  }
}
