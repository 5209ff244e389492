/*
 * Connects ASCGuideActivity's annotated fields to views in its layout, wires the OK button, and
 * undoes both in unbind. The one-argument constructor searches the window's decor view. The
 * two-argument one looks up each id under source and fails, quoting the field name, when a view is
 * missing or has the wrong type. unbind nulls the target reference first, so a second call throws
 * IllegalStateException.
 */
package io.almetec.android.home3d.main.activity.guide;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.almetec.android.home3d.R;

import me.relex.circleindicator.CircleIndicator;

public class ASCGuideActivity_ViewBinding implements Unbinder {
  private ASCGuideActivity target;

  /**
   * Held separately because unbind nulls target.btnOk but still needs this view to remove its
   * click listener.
   */
  private View btnOkView;

  @UiThread
  public ASCGuideActivity_ViewBinding(ASCGuideActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ASCGuideActivity_ViewBinding(final ASCGuideActivity target, View source) {
    this.target = target;

    View view;
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.main_content, "field 'coordinatorLayout'", RelativeLayout.class);
    target.circleIndicatorView = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'circleIndicatorView'", CircleIndicator.class);
    target.vpOnboarderPager = Utils.findRequiredViewAsType(source, R.id.intro_pager, "field 'vpOnboarderPager'", ViewPager.class);
    target.sawLayout = Utils.findRequiredViewAsType(source, R.id.saw_layout, "field 'sawLayout'", LinearLayout.class);
    target.chkbShowAgain = Utils.findRequiredViewAsType(source, R.id.chkb_show_gain, "field 'chkbShowAgain'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOk' and method 'onClickOk'");
    target.btnOk = Utils.castView(view, R.id.btn_ok, "field 'btnOk'", Button.class);
    btnOkView = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap should not run onClickOk
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOk();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The local copy lets the fields be cleared after this.target has been nulled.
    ASCGuideActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coordinatorLayout = null;
    target.circleIndicatorView = null;
    target.vpOnboarderPager = null;
    target.sawLayout = null;
    target.chkbShowAgain = null;
    target.btnOk = null;

    btnOkView.setOnClickListener(null);
    btnOkView = null;
  }
}
