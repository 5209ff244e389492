/*
 * Connects the video bottom sheet's record and gallery rows to onTakeVideo and onGalleryPhoto on
 * the target. The constructor finds each required view in the source, keeps it and sets a
 * debouncing click listener that forwards the tap. unbind may run once: it nulls the target,
 * detaches both listeners and forgets both views.
 */
package io.almetec.android.home3d.tourcontroller.create;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.almetec.android.home3d.R;

public class TagActivity$VideoBottomMenuFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; its null state is the guard against a repeated
   * unbind.
   */
  private TagActivity.VideoBottomMenuFragment target;

  private View takeVideoLayoutView;

  private View selectFromGalleryLayoutView;

  @UiThread
  public TagActivity$VideoBottomMenuFragment_ViewBinding(
      TagActivity.VideoBottomMenuFragment target, View source) {
    this.target = target;

    View view;
    // Lookup fails if the layout lacks the id; the message names the handler method that required
    // it.
    view = Utils.findRequiredView(source, R.id.take_video_layout, "method 'onTakeVideo'");
    takeVideoLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTakeVideo();
      }
    });
    // The gallery row reuses the select_from_gallery_layout id, but here it calls this fragment's
    // onGalleryPhoto.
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
    // Throws on a second call, because every field below is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    takeVideoLayoutView.setOnClickListener(null);
    takeVideoLayoutView = null;
    selectFromGalleryLayoutView.setOnClickListener(null);
    selectFromGalleryLayoutView = null;
  }
}
