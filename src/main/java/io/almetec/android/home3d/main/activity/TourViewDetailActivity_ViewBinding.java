/*
 * Binds the activity's view fields by resource id and connects the download and preview layouts to
 * onClickLayout and onClick through debouncing listeners. unbind reverses all of it.
 */
package io.almetec.android.home3d.main.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.almetec.android.home3d.R;

public class TourViewDetailActivity_ViewBinding implements Unbinder {
  private TourViewDetailActivity target;

  private View downloadLayoutView;

  private View previewLayoutView;

  @UiThread
  public TourViewDetailActivity_ViewBinding(TourViewDetailActivity target) {
    // Uses the window's decor view as the root, so the lookups see the whole layout; this only
    // works after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TourViewDetailActivity_ViewBinding(final TourViewDetailActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or the view has the wrong type, and the
    // quoted name is used in that error message.
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.previewLabel = Utils.findRequiredViewAsType(source, R.id.tv_preview, "field 'previewLabel'", TextView.class);
    target.titleLabel = Utils.findRequiredViewAsType(source, R.id.title_label, "field 'titleLabel'", TextView.class);
    target.descriptionLabel = Utils.findRequiredViewAsType(source, R.id.description_label, "field 'descriptionLabel'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", ProgressBar.class);
    target.progressText = Utils.findRequiredViewAsType(source, R.id.progress_text, "field 'progressText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.download_layout, "method 'onClickLayout'");
    downloadLayoutView = view;
    // DebouncingOnClickListener drops extra clicks that arrive before it re-enables itself, so a
    // double tap cannot start two downloads.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickLayout();
      }
    });
    view = Utils.findRequiredView(source, R.id.preview_layout, "method 'onClick'");
    previewLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TourViewDetailActivity target = this.target;
    // A second unbind throws, because target is set to null right after the first check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.previewLabel = null;
    target.titleLabel = null;
    target.descriptionLabel = null;
    target.progressBar = null;
    target.progressText = null;

    // Removing the listeners stops the views from keeping the activity reachable after unbinding.
    downloadLayoutView.setOnClickListener(null);
    downloadLayoutView = null;
    previewLayoutView.setOnClickListener(null);
    previewLayoutView = null;
  }
}
