/*
 * Connects the photo bottom sheet's two rows to its handlers. The constructor finds each required
 * view in the inflated source and keeps it. It then gives each view a debouncing click listener
 * that calls onTakePhoto or onGalleryPhoto on the target. unbind may run once after construction:
 * it drops the target and detaches both listeners.
 */
package io.almetec.android.home3d.tourcontroller.create;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.almetec.android.home3d.R;

public class TagActivity$BottomMenuFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null here means the bindings were already
   * cleared.
   */
  private TagActivity.BottomMenuFragment target;

  private View takePhotoLayoutView;

  private View selectFromGalleryLayoutView;

  @UiThread
  public TagActivity$BottomMenuFragment_ViewBinding(TagActivity.BottomMenuFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent from source; the text names the handler that
    // needed it, for the error message.
    view = Utils.findRequiredView(source, R.id.take_photo_layout, "method 'onTakePhoto'");
    takePhotoLayoutView = view;
    // The debouncing listener ignores a click that comes straight after another, so a double tap
    // runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTakePhoto();
      }
    });
    view = Utils.findRequiredView(source, R.id.select_from_gallery_layout, "method 'onGalleryPhoto'");
    selectFromGalleryLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGalleryPhoto();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second call throws instead of dereferencing view fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    takePhotoLayoutView.setOnClickListener(null);
    takePhotoLayoutView = null;
    selectFromGalleryLayoutView.setOnClickListener(null);
    selectFromGalleryLayoutView = null;
  }
}
