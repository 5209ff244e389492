/*
 * Connects SignUpActivity's annotated view fields and its terms-button click handler to views
 * found by ID under a root view, and later releases them. The constructors assign the fields
 * directly. unbind reverses every assignment and detaches the click listener, and it may run only
 * once.
 */
package io.almetec.android.home3d.main.activity.auth;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.almetec.android.home3d.R;

public class SignUpActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the binding as already cleared.
   */
  private SignUpActivity target;

  /**
   * Kept so unbind can remove the click listener after the target's field has been nulled.
   */
  private View btnTermsAndConditionsView;

  @UiThread
  public SignUpActivity_ViewBinding(SignUpActivity target) {
    // Uses the window's decor view as the root, so each ID is searched in the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignUpActivity_ViewBinding(final SignUpActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with an error naming the field when the ID is missing or the view
    // has the wrong type.
    target.nameView = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameView'", EditText.class);
    target.lastNameView = Utils.findRequiredViewAsType(source, R.id.last_name, "field 'lastNameView'", EditText.class);
    target.emailView = Utils.findRequiredViewAsType(source, R.id.email, "field 'emailView'", EditText.class);
    target.passwordView = Utils.findRequiredViewAsType(source, R.id.password, "field 'passwordView'", EditText.class);
    target.passwordView2 = Utils.findRequiredViewAsType(source, R.id.password2, "field 'passwordView2'", EditText.class);
    target.userNameView = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'userNameView'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnTermsAndConditions, "field 'btnTermsAndConditions' and method 'onClickTermsAndConditions'");
    target.btnTermsAndConditions = Utils.castView(view, R.id.btnTermsAndConditions, "field 'btnTermsAndConditions'", Button.class);
    btnTermsAndConditionsView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap opens the terms page
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickTermsAndConditions(clicked);
      }
    });
    target.chkbReadTermsAndCon = Utils.findRequiredViewAsType(source, R.id.chkbTermsConditions, "field 'chkbReadTermsAndCon'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SignUpActivity target = this.target;
    // A second unbind fails fast instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameView = null;
    target.lastNameView = null;
    target.emailView = null;
    target.passwordView = null;
    target.passwordView2 = null;
    target.userNameView = null;
    target.btnTermsAndConditions = null;
    target.chkbReadTermsAndCon = null;

    btnTermsAndConditionsView.setOnClickListener(null);
    btnTermsAndConditionsView = null;
  }
}
