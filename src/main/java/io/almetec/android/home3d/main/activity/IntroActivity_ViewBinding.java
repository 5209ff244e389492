/*
 * Wires the IntroActivity views to its fields. The sign-in and sign-up buttons get click
 * listeners, and the coordinator layout, pager and indicator are looked up by id. Every lookup is
 * required, so a layout missing any of those ids fails during binding. Clicks pass the clicked
 * view, cast to Button, into onSingInButton or setSingUpButton. unbind clears all five fields and
 * both listeners, and throws IllegalStateException if called twice.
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

public class IntroActivity_ViewBinding implements Unbinder {
  private IntroActivity target;

  private View btnSignInView;

  private View btnSignUpView;

  @UiThread
  public IntroActivity_ViewBinding(IntroActivity target) {
    // Without an explicit root, the whole window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public IntroActivity_ViewBinding(final IntroActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_sign_in, "field 'singInButton' and method 'onSingInButton'");
    target.singInButton = Utils.castView(view, R.id.btn_sign_in, "field 'singInButton'", Button.class);
    btnSignInView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam converts the clicked View to the Button parameter the handler declares.
        target.onSingInButton(Utils.castParam(p0, "doClick", 0, "onSingInButton", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_sign_up, "field 'singUpButton' and method 'setSingUpButton'");
    target.singUpButton = Utils.castView(view, R.id.btn_sign_up, "field 'singUpButton'", Button.class);
    btnSignUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Same conversion as for sign-in, routed to setSingUpButton.
        target.setSingUpButton(Utils.castParam(p0, "doClick", 0, "setSingUpButton", 0, Button.class));
      }
    });
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.main_content, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.circleIndicatorView = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'circleIndicatorView'", CircleIndicator.class);
    target.vpOnboarderPager = Utils.findRequiredViewAsType(source, R.id.intro_pager, "field 'vpOnboarderPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IntroActivity target = this.target;
    // target is set to null right below, so this check is what makes a second unbind fail.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.singInButton = null;
    target.singUpButton = null;
    target.coordinatorLayout = null;
    target.circleIndicatorView = null;
    target.vpOnboarderPager = null;

    btnSignInView.setOnClickListener(null);
    btnSignInView = null;
    btnSignUpView.setOnClickListener(null);
    btnSignUpView = null;
  }
}
