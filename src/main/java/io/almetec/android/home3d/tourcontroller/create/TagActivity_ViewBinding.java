/*
 * Binds the tag screen's views and click handlers to a TagActivity and releases them again. The
 * constructor looks up each required view under the given root, stores it in the activity's fields
 * and attaches debounced click listeners that call the activity's handler methods. The private
 * View fields keep each clicked view so that unbind can detach its listener. unbind clears
 * everything and may run only once per binding.
 */
package io.almetec.android.home3d.tourcontroller.create;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.almetec.android.home3d.R;

public class TagActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; that null is how a second unbind call is detected and rejected.
   */
  private TagActivity target;

  /**
   * Each clicked view is kept here only so unbind can remove its listener; some of these views
   * have no matching activity field.
   */
  private View removeIFrameClickView;

  private View imageBtnView;

  private View cancelBtnView;

  private View removeItemView;

  private View saveBtnView;

  private View videoBtnView;

  private View iFrameBtnView;

  /**
   * Searches the whole activity window through its decor view, so the content view must already be
   * set or the required lookups fail.
   */
  @UiThread
  public TagActivity_ViewBinding(TagActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TagActivity_ViewBinding(final TagActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup is required: a missing id or wrong view class makes Butter Knife throw, and the
    // quoted text names the field in that error.
    target.iFrameTitleView = Utils.findRequiredViewAsType(source, R.id.iFrame_title, "field 'iFrameTitleView'", TextView.class);
    target.iFrameLayout = Utils.findRequiredViewAsType(source, R.id.iframe_layout, "field 'iFrameLayout'", RelativeLayout.class);
    target.mediaLayout = Utils.findRequiredViewAsType(source, R.id.media_layout, "field 'mediaLayout'", FrameLayout.class);
    target.videoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'videoView'", VideoView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'imageView'", ImageView.class);
    target.tagTitle = Utils.findRequiredViewAsType(source, R.id.tag_title, "field 'tagTitle'", EditText.class);
    target.tagDescription = Utils.findRequiredViewAsType(source, R.id.tag_description, "field 'tagDescription'", EditText.class);
    // This view is both a field and a click target, so it is found once, cast for the field, and
    // the raw view is kept for the listener.
    view = Utils.findRequiredView(source, R.id.remove_iframe, "field 'removeIFrameBtn' and method 'onRemoveIFrame'");
    target.removeIFrameBtn = Utils.castView(view, R.id.remove_iframe, "field 'removeIFrameBtn'", ImageButton.class);
    removeIFrameClickView = view;
    // The debouncing listener drops further clicks on any bound view until the current one has
    // been handled, so rapid taps do not run a handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRemoveIFrame();
      }
    });
    target.iFrameUrlView = Utils.findRequiredViewAsType(source, R.id.txt_iframe_url, "field 'iFrameUrlView'", TextView.class);
    // Click-only binding: the activity holds no field for this button, so the stored View is the
    // only reference used later.
    view = Utils.findRequiredView(source, R.id.image_btn, "method 'onImageClick'");
    imageBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImageClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancelClick'");
    cancelBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.remove_item, "method 'onRemoveClick'");
    removeItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRemoveClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_save, "method 'onSaveClick'");
    saveBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.video_btn, "method 'onVideoClick'");
    videoBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVideoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.iFrame_btn, "method 'onIFrameClick'");
    iFrameBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIFrameClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reads the target into a local before clearing the field, so the activity's views can still
    // be nulled below.
    TagActivity target = this.target;
    // A second unbind finds the target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity fields drops its references to views of the released layout.
    target.iFrameTitleView = null;
    target.iFrameLayout = null;
    target.mediaLayout = null;
    target.videoView = null;
    target.imageView = null;
    target.tagTitle = null;
    target.tagDescription = null;
    target.removeIFrameBtn = null;
    target.iFrameUrlView = null;

    // Listeners are removed before the stored views are dropped, because each anonymous listener
    // holds the activity.
    removeIFrameClickView.setOnClickListener(null);
    removeIFrameClickView = null;
    imageBtnView.setOnClickListener(null);
    imageBtnView = null;
    cancelBtnView.setOnClickListener(null);
    cancelBtnView = null;
    removeItemView.setOnClickListener(null);
    removeItemView = null;
    saveBtnView.setOnClickListener(null);
    saveBtnView = null;
    videoBtnView.setOnClickListener(null);
    videoBtnView = null;
    iFrameBtnView.setOnClickListener(null);
    iFrameBtnView = null;
  }
}
