/*
 * Connects GuideAlmeTecActivity to its layout through ButterKnife. The constructor looks up each
 * required view by id, assigns the activity's fields and routes skip and next clicks to
 * onClickSkip and onClickNext. unbind undoes this exactly once by clearing the fields and click
 * listeners, and throws if it is called again.
 */
package io.almetec.android.sdk.main.ui.guide;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.almetec.android.sdk.R;

import me.relex.circleindicator.CircleIndicator;

public class GuideAlmeTecActivity_ViewBinding implements Unbinder {
  private GuideAlmeTecActivity target;

  /**
   * Kept only so that unbind can remove the click listeners from these same views.
   */
  private View skipView;

  private View nextView;

  @UiThread
  public GuideAlmeTecActivity_ViewBinding(GuideAlmeTecActivity target) {
    // The decor view is the window's root, so every view of the content layout can be found
    // beneath it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GuideAlmeTecActivity_ViewBinding(final GuideAlmeTecActivity target, View source) {
    this.target = target;

    View view;
    // Throws when the id is missing from the layout; the text names the field and method for that
    // error message.
    view = Utils.findRequiredView(source, R.id.skip, "field 'skipButton' and method 'onClickSkip'");
    target.skipButton = Utils.castView(view, R.id.skip, "field 'skipButton'", Button.class);
    skipView = view;
    // The debouncing listener drops further clicks until the main thread has run its queued
    // re-enable, so one fast double tap does not fire twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSkip();
      }
    });
    view = Utils.findRequiredView(source, R.id.next, "field 'nextButton' and method 'onClickNext'");
    target.nextButton = Utils.castView(view, R.id.next, "field 'nextButton'", Button.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNext();
      }
    });
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.main_content, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.circleIndicatorView = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'circleIndicatorView'", CircleIndicator.class);
    target.vpOnboarderPager = Utils.findRequiredViewAsType(source, R.id.intro_pager, "field 'vpOnboarderPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GuideAlmeTecActivity target = this.target;
    // Nulling target first makes a second unbind fail here instead of touching views that are
    // already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.skipButton = null;
    target.nextButton = null;
    target.coordinatorLayout = null;
    target.circleIndicatorView = null;
    target.vpOnboarderPager = null;

    // Removing the listeners drops their references to the activity.
    skipView.setOnClickListener(null);
    skipView = null;
    nextView.setOnClickListener(null);
    nextView = null;
  }
}
