/*
 * Attaches debounced click listeners that forward taps on four menu views to
 * AllGuideInOneActivity's handlers, and removes them in unbind. No activity fields are assigned;
 * each view is kept in its own field only so unbind can clear its listener. findRequiredView
 * throws, quoting the handler name, when the layout lacks an id, so all four ids must exist in the
 * layout.
 */
package io.almetec.android.home3d.main.activity.guide;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.almetec.android.home3d.R;

public class AllGuideInOneActivity_ViewBinding implements Unbinder {
  private AllGuideInOneActivity target;

  private View thetaGuideView;

  private View gear360GuideView;

  private View voidAlmeTecGuideView;

  private View ascGuideView;

  @UiThread
  public AllGuideInOneActivity_ViewBinding(AllGuideInOneActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AllGuideInOneActivity_ViewBinding(final AllGuideInOneActivity target, View source) {
    this.target = target;

    // One local is reused for every lookup, so each view must be stored in its field before the
    // next lookup overwrites it.
    View view;
    view = Utils.findRequiredView(source, R.id.theta_guide, "method 'onThetaGuideClick'");
    thetaGuideView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onThetaGuideClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.gear_360_guide, "method 'onGear360Click'");
    gear360GuideView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGear360Click();
      }
    });
    // The you_vr_guide id is routed to onVoidAlmeTecClick, which sends ROTATOR_GUIDE_CODE.
    view = Utils.findRequiredView(source, R.id.you_vr_guide, "method 'onVoidAlmeTecClick'");
    voidAlmeTecGuideView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVoidAlmeTecClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.asc_guide, "method 'onAscClick'");
    ascGuideView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAscClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second call throws. Nothing on the activity is cleared, so target is not copied to a local
    // first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    thetaGuideView.setOnClickListener(null);
    thetaGuideView = null;
    gear360GuideView.setOnClickListener(null);
    gear360GuideView = null;
    voidAlmeTecGuideView.setOnClickListener(null);
    voidAlmeTecGuideView = null;
    ascGuideView.setOnClickListener(null);
    ascGuideView = null;
  }
}
