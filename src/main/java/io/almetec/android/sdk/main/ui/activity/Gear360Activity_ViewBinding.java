/*
 * Wires Gear360Activity's views and click handlers. The constructor looks up each required view in
 * the given root, casts and assigns the annotated fields, and attaches a debouncing click listener
 * that calls the matching activity method. The click views are kept so that unbind can detach
 * their listeners and clear both the activity fields and its own references. After unbind, the
 * binding cannot be used again.
 */
package io.almetec.android.sdk.main.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.almetec.android.sdk.R;

public class Gear360Activity_ViewBinding implements Unbinder {
  private Gear360Activity target;

  private View gear360ClickView;
  private View newGear360ClickView;
  private View newGear360LayoutClickView;
  private View gear360LayoutClickView;

  @UiThread
  public Gear360Activity_ViewBinding(Gear360Activity target) {
    // The one-argument form binds against the activity window's decor view, so the content view
    // must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Gear360Activity_ViewBinding(final Gear360Activity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails, using the given description, if the id is absent from the source
    // view, so every id looked up here must exist there.
    view = Utils.findRequiredView(source, R.id.btn_gear360, "field 'btnGear360' and method 'onClickGear360'");
    target.btnGear360 = Utils.castView(view, R.id.btn_gear360, "field 'btnGear360'", ImageButton.class);
    gear360ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickGear360();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_new_gear360, "field 'btnNewGear360' and method 'onClickNewGear360'");
    target.btnNewGear360 = Utils.castView(view, R.id.btn_new_gear360, "field 'btnNewGear360'", ImageButton.class);
    newGear360ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNewGear360();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_new_gear360, "field 'newGear360Layout' and method 'onClickLayoutNewGear360'");
    target.newGear360Layout = Utils.castView(view, R.id.layout_new_gear360, "field 'newGear360Layout'", LinearLayout.class);
    newGear360LayoutClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLayoutNewGear360();
      }
    });
    // layout_gear360 has no field in the activity, so it is only looked up for its click handler
    // and is not cast or assigned.
    view = Utils.findRequiredView(source, R.id.layout_gear360, "method 'onClickLayoutGear360'");
    gear360LayoutClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLayoutGear360();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    Gear360Activity target = this.target;
    // A null target marks a cleared binding, so a second unbind call throws instead of touching
    // the cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnGear360 = null;
    target.btnNewGear360 = null;
    target.newGear360Layout = null;

    // Listeners are removed so the views no longer call back into the activity after unbinding.
    gear360ClickView.setOnClickListener(null);
    gear360ClickView = null;
    newGear360ClickView.setOnClickListener(null);
    newGear360ClickView = null;
    newGear360LayoutClickView.setOnClickListener(null);
    newGear360LayoutClickView = null;
    gear360LayoutClickView.setOnClickListener(null);
    gear360LayoutClickView = null;
  }
}
