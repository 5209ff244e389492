/*
 * Collects sign-up details from a form, validates them locally and, only when every check passes,
 * sends a registration request through LoginService with a freshly generated UUID, then shows a
 * progress indicator. The outcome arrives later as a GlobalEvent.RegisterEvent handled by
 * onRegisterEvent. That handler hides the progress and either explains a server-side rejection or
 * offers to move on to LoginActivity. The STARTED_FROM intent extra, read in onCreate, decides
 * which screen the Up button returns to. Analytics calls mark entry, time spent, attempts and
 * results along the way.
 */
package io.almetec.android.home3d.main.activity.auth;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;

import io.almetec.android.home3d.R;
import io.almetec.android.home3d.main.AlmeTecApplication;
import io.almetec.android.home3d.main.activity.BaseActivity;
import io.almetec.android.home3d.main.activity.IntroActivity;
import io.almetec.android.home3d.main.eventbus.GlobalEvent;
import io.almetec.android.home3d.main.http.api.LoginService;
import io.almetec.android.home3d.main.utilities.AlertDialogUtility;
import io.almetec.android.home3d.main.utilities.EmailValidator;

import java.util.Objects;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

public class SignUpActivity extends BaseActivity {


    @BindView(R.id.name)
    EditText nameView;
    @BindView(R.id.last_name)
    EditText lastNameView;
    @BindView(R.id.email)
    EditText emailView;
    @BindView(R.id.password)
    EditText passwordView;
    @BindView(R.id.password2)
    EditText passwordView2;
    @BindView(R.id.user_name)
    EditText userNameView;
    @BindView(R.id.btnTermsAndConditions)
    Button btnTermsAndConditions;
    @BindView(R.id.chkbTermsConditions)
    CheckBox chkbReadTermsAndCon;
    /**
     * Value of the STARTED_FROM extra; null when the launching intent did not set it, in which
     * case the Up button leads to IntroActivity.
     */
    String from;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        // The Up indicator is replaced with a clear icon, so the home button acts as a close
        // action handled in onOptionsItemSelected.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_black_24dp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.action_sign_up_short);
        from = getIntent().getStringExtra("STARTED_FROM");
        Timber.e("-------------> "+from);
        // Starts a timed analytics event under the key SignUp#Time; onPause passes the same key to
        // mixPanelTrack, pairing the two calls.
        getApp().mixPanelDurationTrack("SignUp#Time");
        AlmeTecApplication.getInstance().getMixPanelApi().track("SignUp@");
    }

    @Override
    protected void onPause() {
        super.onPause();
        getApp().mixPanelTrack("SignUp#Time");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Supplies the done item whose id R.id.action_done triggers attemptRegister.
        getMenuInflater().inflate(R.menu.done_menu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Clears the shown_earlier entry from the local store before leaving. Only the
                // exact value STARTED_FROM_SIGN_IN returns to the login screen; any other value,
                // including null, goes to the intro screen. finish() removes this screen so Back
                // does not return to it.
                myDB().remove("shown_earlier");
                AlmeTecApplication.getInstance().getMixPanelApi().track("SignUp@Back");
                if("STARTED_FROM_SIGN_IN".equals(from)){
                    startActivity(new Intent(SignUpActivity.this, LoginActivity.class));
                }else{
                    startActivity(new Intent(SignUpActivity.this, IntroActivity.class));
                }
                finish();
                return true;
            case R.id.action_done:
                AlmeTecApplication.getInstance()
                        .getMixPanelApi()
                        .track("SignUp@Done#try");
                attemptRegister();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Validates the fields in a fixed order (first name, last name, user name, terms box,
     * password, confirmation, email) without stopping at the first failure, so all errors show at
     * once. Each failure appends "/\n" plus its text to message, sets cancel and overwrites
     * focusView, so the last failing check wins: with an empty first name and a malformed email,
     * focus goes to the email field.
     */
    void attemptRegister() {

        // Reset errors.
        boolean cancel = false;
        String message="";
        // Errors from a previous attempt are cleared first, so only the problems of the current
        // attempt are shown.
        emailView.setError(null);
        passwordView.setError(null);
        passwordView2.setError(null);
        userNameView.setError(null);
        lastNameView.setError(null);
        nameView.setError(null);


        // Store values at the time of the login attempt.
        String email = emailView.getText().toString();
        String user_name = userNameView.getText().toString();
        String first_name = nameView.getText().toString();
        String last_name = lastNameView.getText().toString();
        String password = passwordView.getText().toString();
        String password2 = passwordView2.getText().toString();

        View focusView=null;
        if(TextUtils.isEmpty(first_name)) {
            message +="/\n"+getString(R.string.error_field_required);
            nameView.setError(getString(R.string.error_field_required));
            focusView = nameView;
            cancel=true;
        }

        if(TextUtils.isEmpty(last_name)){
            message +="/\n"+getString(R.string.error_field_required);
            lastNameView.setError(getString(R.string.error_field_required));
            focusView = lastNameView;
            cancel=true;
        }
        if(TextUtils.isEmpty(user_name)){
            message +="/\n"+getString(R.string.error_field_required);
            userNameView.setError(getString(R.string.error_field_required));
            focusView = userNameView;
            cancel=true;
        }

        // The checkbox gets no inline error; instead a toast is shown and an analytics event is
        // sent.
        if (!chkbReadTermsAndCon.isChecked()) {
            getApp().mixPanelTrack("SignUp@CheckIHaveRead");
            cancel = true;
            message +="/\n"+getString(R.string.terms_cond_message);
            focusView=chkbReadTermsAndCon;
            Toast.makeText(getApplicationContext(), getString(R.string.terms_cond_message),
                    Toast.LENGTH_SHORT).show();
        }
        // Check for a valid password, if the user entered one.
        if (TextUtils.isEmpty(password)) {
            message +="/\n"+getString(R.string.error_invalid_password_empty);
            passwordView.setError(getString(R.string.error_invalid_password_empty));
            focusView = passwordView;
            cancel = true;
        } else if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            passwordView.setError(getString(R.string.error_invalid_password));
            message +="/\n"+getString(R.string.error_invalid_password);
            focusView = passwordView;
            cancel = true;
        }

        // Runs regardless of the password checks above, so an empty password with a non-empty
        // confirmation gets both errors. Objects.equals compares contents, so two empty strings
        // count as a match.
        if(!Objects.equals(password, password2)){
            passwordView2.setError(getString(R.string.error_mismatch_password));
            message +="/\n"+getString(R.string.error_mismatch_password);
            focusView = passwordView2;
            cancel = true;
        }

        if (TextUtils.isEmpty(email)) {
            emailView.setError(getString(R.string.error_field_required));
            message +="/\n"+getString(R.string.error_field_required);
            focusView = emailView;
            cancel = true;
        } else if (!isEmailValid(email)) {
            emailView.setError(getString(R.string.error_invalid_email));
            message +="/\n"+getString(R.string.error_invalid_email);
            focusView = emailView;
            cancel = true;
        }
        // focusView is non-null whenever cancel is true, because every branch that sets cancel
        // also assigns a view.
        if (cancel == true) {
            // There was an error; don't attempt login and focus the
            // last form field with an error.
            focusView.requestFocus();
            // On failure the combined message is sent with the analytics result event, flagged
            // false.
            getApp().mixPanelTrack("SignUp@Done#result", false,message);
        } else {
            // A new random UUID is generated for each registration attempt and sent with it.
            String uuid_code=  UUID.randomUUID().toString();
            // The texts are read again from the views instead of the local copies; no code runs
            // between the two reads, so the values match. The reply comes later through
            // onRegisterEvent.
            LoginService.getInstance().register(user_name, nameView.getText().toString(), lastNameView.getText().toString(),
                    emailView.getText().toString(), passwordView.getText().toString(),uuid_code);
            // The progress indicator stays up until onRegisterEvent calls hideProgress.
            showProgress();
        }
    }

    private boolean isEmailValid(String email) {
        return EmailValidator.validate(email);
    }
    /**
     * Accepts passwords of five or more characters: "abcd" (length 4) fails, "abcde" (length 5)
     * passes.
     */
    private boolean isPasswordValid(String password) {
        return password.length() > 4;
    }
    /**
     * Opens the terms page through an ACTION_VIEW intent, handled by whatever app accepts that
     * URI.
     */
    @OnClick(R.id.btnTermsAndConditions)
    void onClickTermsAndConditions(View v){
        getApp().mixPanelTrack("SignUp@TermsAndCondition");
        Uri uri = Uri.parse("https://app.example/terms");
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Receives the registration result. Code 0 means rejection: the message is matched
     * case-insensitively against UNIQUE_EMAIL, UNIQUE_USER_NAME and PASSWORD_MIN to choose the
     * alert text. Any other code counts as success and shows a non-cancelable dialog whose
     * positive button opens LoginActivity and closes this screen.
     */
    @Subscribe
    public void onRegisterEvent(GlobalEvent.RegisterEvent event) {
        hideProgress();
        if (event.getCode() == 0) {
            if (!TextUtils.isEmpty(event.getMessage()) && "UNIQUE_EMAIL".equalsIgnoreCase(event.getMessage())) {
                AlertDialogUtility.showAlertDialog(this, "", getString(R.string.unique_email), getString(R.string.ok),
                        (dialogInterface, i) -> {
                            dialogInterface.dismiss();
                        });
            } else if (!TextUtils.isEmpty(event.getMessage()) && "UNIQUE_USER_NAME".equalsIgnoreCase(event.getMessage())) {
                AlertDialogUtility.showAlertDialog(this, "", getString(R.string.unique_user_name), getString(R.string.ok),
                        (dialogInterface, i) -> {
                            dialogInterface.dismiss();
                        });
            } else if (!TextUtils.isEmpty(event.getMessage()) && "PASSWORD_MIN".equalsIgnoreCase(event.getMessage())) {
                AlertDialogUtility.showAlertDialog(this, "", getString(R.string.error_invalid_password), getString(R.string.ok),
                        (dialogInterface, i) -> {
                            dialogInterface.dismiss();
                        });
            }
        } else {
            // Success is reported to analytics with flag true and the server message.
            getApp().mixPanelTrack("SignUp@Done#result", true,event.getMessage());
            new MaterialStyledDialog.Builder(this)
                    .setPositiveText(R.string.sign_in)
                    .onPositive((dialog, which) -> {
                        startActivity(new Intent(this, LoginActivity.class));
                        finish();
                    })
                    .setStyle(Style.HEADER_WITH_TITLE)
                    .setTitle(R.string.sign_in_title)
                    .setDescription(R.string.sign_in_description)
                    .setHeaderColor(R.color.color_success)
                    .setCancelable(false)
                    .show();


        }
    }
}
