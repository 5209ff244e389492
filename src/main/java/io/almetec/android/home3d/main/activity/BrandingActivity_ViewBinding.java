/*
 * ButterKnife binding for BrandingActivity: it looks up views by id under a root view, assigns
 * them to the activity's fields and routes skip and next clicks to onClickSkip and onClickNext. It
 * keeps the clicked views so that unbind can detach their listeners and null every bound field,
 * and it runs only once per instance.
 */
package io.almetec.android.home3d.main.activity;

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

public class BrandingActivity_ViewBinding implements Unbinder {
  private BrandingActivity target;

  private View skipView;

  private View nextView;

  @UiThread
  public BrandingActivity_ViewBinding(BrandingActivity target) {
    // Uses the window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BrandingActivity_ViewBinding(final BrandingActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing; the description string names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.skip, "field 'skipButton' and method 'onClickSkip'");
    target.skipButton = Utils.castView(view, R.id.skip, "field 'skipButton'", Button.class);
    // Kept so unbind can remove this view's listener later.
    skipView = view;
    // DebouncingOnClickListener drops rapid repeat taps, so a double tap does not call onClickSkip
    // twice.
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
    target.vpOnboarderPager = Utils.findRequiredViewAsType(source, R.id.branding_pager, "field 'vpOnboarderPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BrandingActivity target = this.target;
    // A second unbind throws, because target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.skipButton = null;
    target.nextButton = null;
    target.coordinatorLayout = null;
    target.circleIndicatorView = null;
    target.vpOnboarderPager = null;

    // Removing the listeners stops the views from keeping the activity reachable through the click
    // callbacks.
    skipView.setOnClickListener(null);
    skipView = null;
    nextView.setOnClickListener(null);
    nextView = null;
  }
}
