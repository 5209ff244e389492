/*
 * Connects the add_cloud_img button of a Gallery360Activity to its btnAddCloudImg field and routes
 * its clicks to onAdddCloudImg. The one-argument constructor searches the window's decor view.
 * unbind detaches the listener and clears both references, and a second unbind throws
 * IllegalStateException.
 */
package io.almetec.android.home3d.main.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.almetec.android.home3d.R;

public class Gallery360Activity_ViewBinding implements Unbinder {
  private Gallery360Activity target;

  private View addCloudImgView;

  @UiThread
  public Gallery360Activity_ViewBinding(Gallery360Activity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Gallery360Activity_ViewBinding(final Gallery360Activity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.add_cloud_img, "field 'btnAddCloudImg' and method 'onAdddCloudImg'");
    target.btnAddCloudImg = Utils.castView(view, R.id.add_cloud_img, "field 'btnAddCloudImg'", Button.class);
    addCloudImgView = view;
    // DebouncingOnClickListener drops a repeat click that arrives before the previous one is
    // handled, so one tap cannot start the permission flow twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAdddCloudImg();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    Gallery360Activity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnAddCloudImg = null;

    addCloudImgView.setOnClickListener(null);
    addCloudImgView = null;
  }
}
