/*
 * Checks the entered address on the device before anything is sent. When the address is empty or
 * malformed, the send is refused and the field shows the error. Otherwise the send is tracked, a
 * progress indicator appears and LoginService.forgotPassword is called. The result arrives as a
 * ForgotPasswordEvent on the main thread; it hides the indicator and shows either the fixed
 * success text or the server's own message.
 */
package io.almetec.android.home3d.main.activity.auth;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;

import io.almetec.android.home3d.R;
import io.almetec.android.home3d.main.activity.BaseActivity;
import io.almetec.android.home3d.main.eventbus.GlobalEvent;
import io.almetec.android.home3d.main.http.api.LoginService;
import io.almetec.android.home3d.main.utilities.AlertDialogUtility;
import io.almetec.android.home3d.main.utilities.EmailValidator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Asks the server to mail a password-reset link to the given address.
 */
public class ForgotPasswordActivity extends BaseActivity {

    EditText emailView;
    Button sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        emailView = findViewById(R.id.email);
        sendButton = findViewById(R.id.send_reset_link);
        sendButton.setOnClickListener(v -> attemptSend());
    }

    void attemptSend() {
        // Clears any earlier error first, so a corrected entry does not keep showing an old
        // message.
        emailView.setError(null);
        // Trimmed so that surrounding spaces neither fail validation nor reach the server.
        String email = emailView.getText().toString().trim();
        // The empty check comes first, so blank input reports "required" rather than "invalid".
        if (TextUtils.isEmpty(email)) {
            emailView.setError(getString(R.string.error_field_required));
            emailView.requestFocus();
        } else if (!EmailValidator.validate(email)) {
            emailView.setError(getString(R.string.error_invalid_email));
            emailView.requestFocus();
        } else {
            // Only an address that passed both checks is tracked and sent. The indicator stays up
            // until the event arrives.
            getApp().mixPanelTrack("ForgotPassword@Send");
            showProgress();
            LoginService.getInstance().forgotPassword(email);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onForgotPasswordEvent(GlobalEvent.ForgotPasswordEvent event) {
        hideProgress();
        if (event.getCode() == 1) {
            AlertDialogUtility.showAlertDialogMessage(this, getString(R.string.app_name), getString(R.string.reset_link_sent));
        } else {
            // On failure the server's message is shown as it came, with no fixed fallback text.
            AlertDialogUtility.showAlertDialogMessage(this, getString(R.string.app_name), event.getMessage());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
