/*
 * Connects the four option rows of the bottom-sheet tour menu to the menu fragment's click
 * handlers, and disconnects them again. The constructor finds each row in the inflated content
 * view and keeps it in a field. It then gives the row a debouncing click listener that calls the
 * matching handler on the target. unbind clears those listeners and every reference, and it may
 * run only once per binding.
 */
package io.almetec.android.home3d.main.mainpage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.almetec.android.home3d.R;

public class MainPageFragment$TourMenuFragment_ViewBinding implements Unbinder {

  /**
   * Set in the constructor and nulled by unbind, so it also serves as the flag that the views are
   * still bound.
   */
  private MainPageFragment.TourMenuFragment target;

  private View openViewerLayout;

  private View shareLayout;

  private View shareUnbrandedLayout;

  private View deleteTourLayout;


  @UiThread
  public MainPageFragment$TourMenuFragment_ViewBinding(final MainPageFragment.TourMenuFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the layout lacks the id, and the description string names the
    // handler in that error.
    view = Utils.findRequiredView(source, R.id.open_viewer_layout, "method 'onOpenViewerClick'");
    openViewerLayout = view;
    // The debouncing listener ignores a click that arrives before the main thread has re-enabled
    // clicks, so a quick double tap calls the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOpenViewerClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.share_layout, "method 'onShareClick'");
    shareLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.share_unbranded_layout, "method 'onShareUnbrandClick'");
    shareUnbrandedLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareUnbrandClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.delete_tour_layout, "method 'onDeleteClick'");
    deleteTourLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDeleteClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws here before it can reach the row fields, which are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listeners lets go of the anonymous classes that hold the target, so the rows no
    // longer keep the fragment reachable.
    openViewerLayout.setOnClickListener(null);
    openViewerLayout = null;
    shareLayout.setOnClickListener(null);
    shareLayout = null;
    shareUnbrandedLayout.setOnClickListener(null);
    shareUnbrandedLayout = null;
    deleteTourLayout.setOnClickListener(null);
    deleteTourLayout = null;
  }
}
