/*
 * Connects LoginActivity's annotated fields and click methods to the views in its window, using
 * Butter Knife's Unbinder and helpers. The constructor finds each required view by id, assigns the
 * typed fields, and installs debouncing listeners that call the matching activity method. It keeps
 * each clicked view so unbind can detach its listener. unbind clears every field and listener once
 * and drops the activity reference.
 */
package io.almetec.android.home3d.main.activity.auth;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.SignInButton;

import io.almetec.android.home3d.R;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null value means the bindings are already
   * cleared.
   */
  private LoginActivity target;

  /**
   * Click views are kept because unbind must remove their listeners, while bound fields only need
   * nulling.
   */
  private View emailSignInButtonView;

  private View btnGoogleSignInView;

  private View btnFacebookSignInView;

  private View signUpView;

  private View forgotPasswordButtonView;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Searches from the window's decor view, so every bound id must be present in the activity's
    // window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    // findRequiredView throws when an id is missing, and the quoted description names the field or
    // method in the error.
    target.loginProgress = Utils.findRequiredViewAsType(source, R.id.login_progress, "field 'loginProgress'", ProgressBar.class);
    View view;
    view = Utils.findRequiredView(source, R.id.email_sign_in_button, "field 'signInButton' and method 'onClickSignIn'");
    target.signInButton = Utils.castView(view, R.id.email_sign_in_button, "field 'signInButton'", Button.class);
    emailSignInButtonView = view;
    // DebouncingOnClickListener ignores clicks that follow another one immediately, so a double
    // tap does not run onClickSignIn twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam checks that the clicked view is a Button before passing it to onClickSignIn.
        target.onClickSignIn(Utils.castParam(p0, "doClick", 0, "onClickSignIn", 0, Button.class));
      }
    });
    target.emailView = Utils.findRequiredViewAsType(source, R.id.email, "field 'emailView'", AutoCompleteTextView.class);
    target.passwordView = Utils.findRequiredViewAsType(source, R.id.password, "field 'passwordView'", EditText.class);
    target.loginButton = Utils.findRequiredViewAsType(source, R.id.login_button, "field 'loginButton'", LoginButton.class);
    target.googleSignInButton = Utils.findRequiredViewAsType(source, R.id.gg_signin_btn, "field 'googleSignInButton'", SignInButton.class);
    view = Utils.findRequiredView(source, R.id.btn_google_sign_in, "field 'signInGoogle' and method 'onClickGoogleSignIn'");
    target.signInGoogle = Utils.castView(view, R.id.btn_google_sign_in, "field 'signInGoogle'", ImageButton.class);
    btnGoogleSignInView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickGoogleSignIn(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_facebook_sign_in, "field 'signInFacebook' and method 'onClickFacebookSignIn'");
    target.signInFacebook = Utils.castView(view, R.id.btn_facebook_sign_in, "field 'signInFacebook'", ImageButton.class);
    btnFacebookSignInView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFacebookSignIn(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sign_up, "method 'onClickSignUp'");
    signUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSignUp();
      }
    });
    view = Utils.findRequiredView(source, R.id.forgot_password_button, "method 'onClickForgotPassword'");
    forgotPasswordButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickForgotPassword();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A second call throws instead of passing silently, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loginProgress = null;
    target.signInButton = null;
    target.emailView = null;
    target.passwordView = null;
    target.loginButton = null;
    target.googleSignInButton = null;
    target.signInGoogle = null;
    target.signInFacebook = null;

    // Removing listeners stops the views from holding the anonymous classes that reference the
    // activity.
    emailSignInButtonView.setOnClickListener(null);
    emailSignInButtonView = null;
    btnGoogleSignInView.setOnClickListener(null);
    btnGoogleSignInView = null;
    btnFacebookSignInView.setOnClickListener(null);
    btnFacebookSignInView = null;
    signUpView.setOnClickListener(null);
    signUpView = null;
    forgotPasswordButtonView.setOnClickListener(null);
    forgotPasswordButtonView = null;
  }
}
