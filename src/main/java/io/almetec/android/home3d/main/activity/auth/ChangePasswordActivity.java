/*
 * Runs the change-password form: it checks three fields locally, asks for confirmation, then sends
 * the change through UserService, refreshing an expired access token first. Replies arrive through
 * EventBus subscriptions: a token refresh resumes a change that was waiting for it, and
 * ChangePasswordEvent shows the outcome. The entered values stay in fields between these
 * asynchronous steps. Each step also records an analytics event.
 */
package io.almetec.android.home3d.main.activity.auth;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;

import io.almetec.android.home3d.R;
import io.almetec.android.home3d.main.AlmeTecApplication;
import io.almetec.android.home3d.main.activity.BaseActivity;
import io.almetec.android.home3d.main.eventbus.GlobalEvent;
import io.almetec.android.home3d.main.eventbus.TokenEvent;
import io.almetec.android.home3d.main.http.api.UserService;
import io.almetec.android.home3d.main.utilities.AlertDialogUtility;

import org.greenrobot.eventbus.Subscribe;

public class ChangePasswordActivity extends BaseActivity {

  @BindView(R.id.login_progress)
  ProgressBar loginProgress;

  @BindView(R.id.current_password)
  EditText currentPassword;

  @BindView(R.id.new_password)
  EditText newPassword;

  @BindView(R.id.new_password_again)
  EditText newPassword2;
  /**
   * Current, new and confirmation passwords, kept as fields so changePassword and onTokenRefreshed
   * can send them after asynchronous steps.
   */
  String pass1, pass2, pass3;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_change_password);
    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);
    setTitle(R.string.title_activity_change_password);
    // Duration is closed in onPause by tracking the same event name.
    AlmeTecApplication.getInstance().mixPanelDurationTrack("ChangePassword#Time");
    AlmeTecApplication.getInstance().getMixPanelApi().track("ChangePassword@");
  }

  @Override
  protected void onPause() {
    super.onPause();
    AlmeTecApplication.getInstance().mixPanelTrack("ChangePassword#Time");
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.done_menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    switch (id) {
      case R.id.action_done:
        getApp().mixPanelTrack("ChangePassword@Done#try");
        onClickDoneMenu();
        return true;
      case android.R.id.home:
        getApp().mixPanelTrack("ChangePassword@Back");
        finish();
        return true;
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Every check runs instead of stopping at the first failure, and each failure overwrites
   * focusView, so focus lands on the last failing field in check order; e.g. an empty current
   * password plus a mismatched confirmation focuses the confirmation field.
   */
  void onClickDoneMenu() {
    boolean cancel = false;
    View focusView = null;

    // Reset errors.
    currentPassword.setError(null);
    newPassword.setError(null);
    newPassword2.setError(null);

    // Store the entered values.
    pass1 = currentPassword.getText().toString();
    pass2 = newPassword.getText().toString();
    pass3 = newPassword2.getText().toString();

    // Check that every field was filled in.
    if (TextUtils.isEmpty(pass1)) {
      getApp().mixPanelTrack("ChangePassword@Done#result",false,"The old password is required!");
      this.currentPassword.setError(getString(R.string.error_old_password_field_required));
      focusView = this.currentPassword;
      cancel = true;
    }
    if (TextUtils.isEmpty(pass2)) {
      getApp().mixPanelTrack("ChangePassword@Done#result",false,"The new password is required!");
      newPassword.setError(getString(R.string.error_new_password_field_required));
      focusView = newPassword;
      cancel = true;
    }

    if (TextUtils.isEmpty(pass3)) {
      getApp().mixPanelTrack("ChangePassword@Done#result",false,"The new password is required!");
      newPassword2.setError(getString(R.string.error_new_password_field_required));
      focusView = newPassword2;
      cancel = true;
    }

    // Length checks apply only to non-empty values, so an empty field shows only its "required"
    // error.
    if (!TextUtils.isEmpty(pass1) && !isPasswordValid(pass1)) {
      getApp().mixPanelTrack("ChangePassword@Done#result",false,"The old password is too short!");
      this.currentPassword.setError(getString(R.string.error_invalid_password));
      focusView = this.currentPassword;
      cancel = true;
    }

    if (!TextUtils.isEmpty(pass2) && !isPasswordValid(pass2)) {
      getApp().mixPanelTrack("ChangePassword@Done#result",false,"The password is too short!");
      newPassword.setError(getString(R.string.error_invalid_password));
      focusView = newPassword;
      cancel = true;
    }

    if (!TextUtils.isEmpty(pass3) && !isPasswordValid(pass3)) {
      newPassword2.setError(getString(R.string.error_invalid_password));
      getApp().mixPanelTrack("ChangePassword@Done#result",false,"The password is too short!");
      focusView = newPassword2;
      cancel = true;
    }


    // With new password "abcdefgh" and an empty confirmation, the confirmation first gets the
    // "required" error, then this check replaces it with the mismatch error.
    if (!TextUtils.isEmpty(pass2) && !pass2.equals(pass3)) {
      newPassword2.setError(getString(R.string.error_mismatch_password));
      getApp().mixPanelTrack("ChangePassword@Done#result",false,"This password does not match!");
      focusView = newPassword2;
      cancel = true;
    }

    // focusView is never null here, because each branch that sets cancel also sets it.
    if (cancel) {
      // There was an error; don't change the password and focus the
      // last form field with an error.
      focusView.requestFocus();
    } else {
      AlertDialogUtility.showAlertDialog(this, getString(R.string.alert_message_before_changing_password_title),
          getString(R.string.alert_message_before_changing_password_body),
          getString(R.string.ok),
          (dialog, which) -> changePassword(),
          getString(R.string.action_cancel),
          (dialog, which) -> dialog.dismiss()
      );
    }
  }

  /**
   * Set when the change must wait for a token refresh, and cleared when it is resumed, so later
   * refreshes don't send it again.
   */
  private boolean changePending;

  private void changePassword() {
    // if Access Token is expired
    if (isTokenExpired()) {
      // refresh token
      changePending = true;
      getApp().refreshToken();
    } else {
      UserService.getInstance().changePassword(pass1, pass2, pass3);
      // The progress bar is hidden again when ChangePasswordEvent or a token refresh arrives.
      showProgress();
    }
  }

  private boolean isPasswordValid(String password) {
    // Needs more than six characters, so "abcdef" fails and "abcdefg" passes.
    return password.length() > 6;
  }

  // Override method from the parent class to detect when Token is refreshed.
  @Override
  @Subscribe
  public void onTokenRefreshed(TokenEvent.TokenRefreshed pEvent) {
    super.onTokenRefreshed(pEvent);
    // Hides progress on every refresh, then sends the change only if one was waiting and all three
    // values were captured.
    hideProgress();
    // if the token was refreshed for a confirmed change, change the password
    if (changePending && pass1 != null && pass2 != null && pass3 != null) {
      changePending = false;
      UserService.getInstance().changePassword(pass1, pass2, pass3);
      showProgress();
    }
  }


  @Subscribe
  public void onChangePasswordEvent(GlobalEvent.ChangePasswordEvent pEvent) {
    hideProgress();

    // A code of 0 is treated as failure; any other code is treated as success.
    if(pEvent.getCode() == 0){
      AlertDialogUtility.showAlertDialogMessage(this, getString(R.string.app_name),"PASSWORD_INCORRECT");
      getApp().mixPanelTrack("ChangePassword@Done#result",false,pEvent.getMessage());
    } else {
      getApp().mixPanelTrack("ChangePassword@Done#result", true, "the password is changed successfully.");
      // The success dialog's button calls onInvalidCredential(null) from BaseActivity.
      new MaterialStyledDialog.Builder(this)
          .setPositiveText(R.string.edit_close)
          .onPositive((dialog, which) -> onInvalidCredential(null))
          .setStyle(Style.HEADER_WITH_TITLE)
          .setTitle(R.string.edit_success)
          .setDescription(R.string.edit_password)
          .setHeaderColor(R.color.color_success)
          .setCancelable(true)
          .show();
    }
  }
}
