/*
 * Binds the guide activity's skip and next buttons, coordinator layout, circle indicator and pager
 * to its fields, and routes the two button clicks to the activity's handlers. The constructor
 * looks up each required view under a root view and keeps the two clickable views so that unbind
 * can later detach their listeners. unbind then nulls every bound field and can run only once per
 * binding.
 */
package io.almetec.android.home3d.main.activity.guide;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.almetec.android.home3d.R;

import me.relex.circleindicator.CircleIndicator;

public class GuideShootingActivity_ViewBinding implements Unbinder {
  private GuideShootingActivity target;

  private View skipView;

  private View nextView;

  @UiThread
  public GuideShootingActivity_ViewBinding(GuideShootingActivity target) {
    // The window's decor view is the root, so each id is searched across the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GuideShootingActivity_ViewBinding(final GuideShootingActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the id is missing, and the description string names the field and
    // method used in that failure message.
    view = Utils.findRequiredView(source, R.id.skip, "field 'skipButton' and method 'onClickSkip'");
    target.skipButton = Utils.castView(view, R.id.skip, "field 'skipButton'", Button.class);
    skipView = view;
    // The debouncing listener forwards the click to onClickSkip, and the next button below uses
    // the same pattern.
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
    GuideShootingActivity target = this.target;
    // target is cleared on the first call, so a second unbind lands here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.skipButton = null;
    target.nextButton = null;
    target.coordinatorLayout = null;
    target.circleIndicatorView = null;
    target.vpOnboarderPager = null;

    // The anonymous listeners capture the activity, so removing them keeps the retained views from
    // holding it.
    skipView.setOnClickListener(null);
    skipView = null;
    nextView.setOnClickListener(null);
    nextView = null;
  }
}
