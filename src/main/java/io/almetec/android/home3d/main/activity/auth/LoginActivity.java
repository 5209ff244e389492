/*
 * Signs a user in by email or user id with a password, by Facebook, or by Google, and moves on
 * once the server accepts. The form route calls LoginService directly. The Facebook and Google
 * routes first get a provider token, wrap it in a UserLogin and pass it to tryLogin. Results come
 * back as event-bus events: a nonzero code leads to start, which stores the user and token and
 * requests the profile, and the resulting ProfileEvent saves the user and calls startApp.
 * loginType records the chosen route so failure analytics can name it.
 */
package io.almetec.android.home3d.main.activity.auth;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.squareup.picasso.Picasso;

import io.almetec.android.home3d.R;
import io.almetec.android.home3d.main.AndroidJsonDB;
import io.almetec.android.home3d.main.AlmeTecApplication;
import io.almetec.android.home3d.main.activity.BaseActivity;
import io.almetec.android.home3d.main.activity.IntroActivity;
import io.almetec.android.home3d.main.activity.MainActivity;
import io.almetec.android.home3d.main.eventbus.GlobalEvent;
import io.almetec.android.home3d.main.eventbus.TokenEvent;
import io.almetec.android.home3d.main.eventbus.UserEvent;
import io.almetec.android.home3d.main.http.ApiClient;
import io.almetec.android.home3d.main.http.api.LoginService;
import io.almetec.android.home3d.main.http.api.UserService;
import io.almetec.android.home3d.main.model.Token;
import io.almetec.android.home3d.main.model.User;
import io.almetec.android.home3d.main.model.UserLite;
import io.almetec.android.home3d.main.utilities.AlertDialogUtility;
import io.almetec.android.home3d.main.utilities.EmailValidator;

import java.io.IOException;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class LoginActivity extends BaseActivity {

    /**
     * Request code for the Google account picker and for the recoverable-auth intent launched by
     * RetrieveTokenTask, so both results arrive in onActivityResult under the same code.
     */
    public static final int REQUEST_CODE_GOOGLE_SIGNIN = 1000;
    /**
     * When onActivityResult gets this code with RESULT_OK, it clears the cached profile image and
     * opens MainActivity; no call in this class starts an activity with this code.
     */
    public static final int REQUEST_CODE_HANBANG_SIGNIN = 1001;
    /**
     * Route of the current attempt, one of the UserLogin constants; it stays -1 until a sign-in
     * button sets it, and getSnsType then returns an empty label.
     */
    private int loginType = -1;
    @BindView(R.id.email)
    AutoCompleteTextView emailView;
    @BindView(R.id.password)
    EditText passwordView;
    @BindView(R.id.login_progress)
    ProgressBar loginProgress;
    @BindView(R.id.email_sign_in_button)
    Button signInButton;

    /**
     * Receives the Facebook login activity results that onActivityResult forwards, and passes them
     * to the callback registered on loginButton.
     */
    private CallbackManager callbackManager = CallbackManager.Factory.create();
    @BindView(R.id.login_button)
    LoginButton loginButton;
    private com.facebook.FacebookCallback<LoginResult> fbCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            Timber.e("onSuccess FB");
            // Continues only when the email permission was granted in this login; otherwise the
            // success is dropped after the log line. It then fetches the user's Graph profile
            // asynchronously and submits it as a Facebook UserLogin.
            if (loginResult.getRecentlyGrantedPermissions().contains("email")) {
                AccessToken accessToken = loginResult.getAccessToken();
                GraphRequest request = GraphRequest.newMeRequest(
                        accessToken
                        , new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                Timber.d(object.optString("name"));
                                Timber.d(object.optString("id"));
                                try {
                                    // Adds the token to the Graph profile object so the server
                                    // gets both in one UserLogin; a JSONException is only printed
                                    // and tryLogin still runs.
                                    object.put("access_token", accessToken.getToken());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                UserLogin user = new UserLogin(object, UserLogin.FB_LOGIN);
                                tryLogin(user);
                            }
                        });
                request.executeAsync();
            }
        }

        @Override
        public void onCancel() {
            Timber.e("onCancel FB");
        }

        @Override
        public void onError(FacebookException error) {
            Timber.e(error, "onError FB");
        }
    };
    /**
     * Built in onCreate with auto-management tied to this activity, so its connection follows the
     * activity lifecycle; both Google buttons use it to build the sign-in intent.
     */
    GoogleApiClient mGoogleApiClient;
    @BindView(R.id.gg_signin_btn)
    SignInButton googleSignInButton;
    @BindView(R.id.btn_google_sign_in)
    ImageButton signInGoogle;
    @BindView(R.id.btn_facebook_sign_in)
    ImageButton signInFacebook;


    GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        }
    };

    /**
     * The picker's result returns through onActivityResult under REQUEST_CODE_GOOGLE_SIGNIN, after
     * loginType has been set here.
     */
    @OnClick(R.id.btn_google_sign_in)
    void onClickGoogleSignIn(View v) {
        getApp().getMixPanelApi().track("SignIn@SignInWithGoogle#try");
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(this.mGoogleApiClient);
        startActivityForResult(signInIntent, REQUEST_CODE_GOOGLE_SIGNIN);
        loginType = UserLogin.GG_LOGIN;
    }

    @OnClick(R.id.btn_facebook_sign_in)
    void onClickFacebookSignIn(View v) {
        getApp().getMixPanelApi().track("SignIn@SignInWithFacebook#try");
        // Delegates to the Facebook LoginButton, so the email permission and callback registered
        // in onCreate also apply to this custom image button.
        loginButton.performClick();
        loginType = UserLogin.FB_LOGIN;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_black_24dp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.action_sign_in_short);

        getApp().mixPanelDurationTrack("SignIn#Time");
        getApp().mixPanelTrack("SignIn@");



        // Must run before any Facebook click: fbCallback checks the email permission requested
        // here, and registration links the button to callbackManager.
        loginButton.setReadPermissions("email");
        loginButton.registerCallback(callbackManager, fbCallback);

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        this.mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this.onConnectionFailedListener)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        googleSignInButton.setSize(SignInButton.SIZE_WIDE);
        googleSignInButton.setOnClickListener(this.onClickListener);

        // Ends an existing Google session if the client is already connected at this point, as
        // onActivityResult also does after each Google result.
        if (mGoogleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                    status -> Timber.e("Loggout OK")
            );
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sends the SignIn#Time event, pairing with the duration tracking started in onCreate.
        getApp().mixPanelTrack("SignIn#Time");
    }

    /**
     * Click handler for the stock Google SignInButton; unlike onClickGoogleSignIn, it does not
     * track the attempt or set loginType.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            startActivityForResult(signInIntent, REQUEST_CODE_GOOGLE_SIGNIN);
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                myDB().remove("shown_earlier");
                startActivity(new Intent(this, IntroActivity.class));
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_GOOGLE_SIGNIN) {
            // Signs out right after the result arrives, so no Google session is kept. Only the
            // account's email and id are used; RetrieveTokenTask turns them into an OAuth token
            // off the main thread.
            Auth.GoogleSignInApi.signOut(mGoogleApiClient);
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                // Signed in successfully, exchange the account for an access token.
                GoogleSignInAccount acct = result.getSignInAccount();
                Timber.e("getDisplayName " + acct.getDisplayName());
                Timber.e("getId " + acct.getId());
                Timber.e("getEmail " + acct.getEmail());
                new RetrieveTokenTask().execute(acct.getEmail(), acct.getId());
            } else {
                Timber.e("GG Failed " + result.getStatus());
            }
        }

        // This if and the else below form one if/else, so Google results also reach the else and
        // are forwarded to callbackManager. Facebook results arrive only through that else.
        if (requestCode == REQUEST_CODE_HANBANG_SIGNIN) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // clearing all cache related to current image.
                    if (!TextUtils.isEmpty(getApp().user().getImageUrl())) {
                        Uri uri = Uri.parse(getApp().user().getImageUrl());
                        Picasso.with(this).invalidate(uri);
                    }
                } catch (Exception ex) {
                    Timber.e(ex, "onUserLoginEvent()");
                }
                putTokenUpdateTime();
                myDB().putBoolean("NEW_FEATURE", true);
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @OnClick(R.id.sign_up)
    void onClickSignUp() {
        AlmeTecApplication.getInstance().getMixPanelApi().track("SignIn@SignUp");
        Intent intent = new Intent(this, SignUpActivity.class);
        // Tells SignUpActivity it was opened from here through the STARTED_FROM extra; this screen
        // then finishes, while forgot-password below leaves it on the back stack.
        intent.putExtra("STARTED_FROM", "STARTED_FROM_SIGN_IN");
        startActivity(intent);
        this.finish();
    }

    @OnClick(R.id.forgot_password_button)
    void onClickForgotPassword() {
        AlmeTecApplication.getInstance().getMixPanelApi().track("SignIn@ForgotPassword");
        Intent intent = new Intent(this, ForgotPasswordActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.email_sign_in_button)
    void onClickSignIn(Button b) {
        AlmeTecApplication.getInstance().getMixPanelApi().track("SignIn@SignIn#try");
        // Clears the app's current user before validating. loginType is set to the form route only
        // after attemptLogin returns, by which time a request may already have been sent.
        getApp().user(null);
        setLoginActivityType(false);
        attemptLogin();
        loginType = UserLogin.AlmeTec_LOGIN;
    }

    /**
     * Validates the form and, when no check fails, sends the credentials with a new random UUID
     * and shows progress. Each failing check overwrites focusView, so an empty email always takes
     * focus over a password error. For example, an empty email with password "abc" sets both
     * errors and focuses the email field.
     */
    void attemptLogin() {
        // Reset errors.
        emailView.setError(null);
        passwordView.setError(null);

        // Store values at the time of the login attempt.
        String email = emailView.getText().toString();
        String password = passwordView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            passwordView.setError(getString(R.string.error_invalid_password));
            focusView = passwordView;
            cancel = true;
        }

        // Check for an empty password.
        if (TextUtils.isEmpty(password)) {
            passwordView.setError(getString(R.string.error_invalid_password_empty));
            focusView = passwordView;
            cancel = true;
        }

        // Check for an email address or user id.
        if (TextUtils.isEmpty(email)) {
            emailView.setError(getString(R.string.error_field_required));
            focusView = emailView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Input that is not an email address is sent as a user id.
            if (!isEmailValid(email)) {
                LoginService.getInstance()
                        .loginWithUserId(email, password, UUID.randomUUID().toString());
                runOnUiThread(() -> showProgress());
            } else {
                LoginService.getInstance()
                        .login(email, password, UUID.randomUUID().toString());
                runOnUiThread(() -> showProgress());
            }
        }
    }

    private boolean isEmailValid(String email) {
        return EmailValidator.validate(email);
    }

    private boolean isPasswordValid(String password) {
        // Requires at least five characters: "abcd" (4) fails and "abcde" (5) passes.
        return password.length() > 4;
    }


    /**
     * Shared by the Facebook and Google routes. It sends the provider data with a fixed base URL
     * and shows progress; the outcome reaches this class only through its event subscribers.
     */
    void tryLogin(UserLogin user) {
        LoginService.getInstance()
                .login(user, "https://app.appservice.example");
        showProgress();
    }

    /**
     * Result of a social login: code 0 is a failure, shown as a dialog and reported under the
     * label getSnsType derives from loginType. Any other code continues to start.
     */
    @Subscribe
    public void onUserLoginEvent(UserEvent.UserLiteSocialEvent event) {
        hideProgress();
        if (event.getCode() == 0) {
            AlertDialogUtility.showAlertDialogMessage(LoginActivity.this, getString(R.string.app_name), event.getMessage());
            getApp().mixPanelNotSignIn(getSnsType(), false, event.getMessage());
        } else {
            start(event);
        }
    }

    /**
     * Form-login result with the same convention: code 0 shows the server message under the fixed
     * form-login label, and other codes continue to start.
     */
    @Subscribe
    public void onUserLoginEvent(UserEvent event) {
        dismissDialog();
        if (event.getCode() == 0) {
            AlertDialogUtility.showAlertDialogMessage(LoginActivity.this, getString(R.string.app_name), event.getMessage());
            getApp().mixPanelNotSignIn("SignIn@SignIn#result", false, event.getMessage());
        } else {
            start(event);
        }
    }

    void getUserData() {
        UserService.getInstance().getUser();
    }

    /**
     * Last step of a successful login, delivered on the main thread. An event without a user is
     * ignored; otherwise the user is kept in memory, saved to the JSON store, and startApp runs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProfileEvent(GlobalEvent.ProfileEvent event) {
        AndroidJsonDB androidJsonDB = getApp().jsonDB();
        User user = event.getModel();
        if (user == null) return;
        getApp().user(user);
        androidJsonDB.save(user);
        LoginActivity.this.startApp();
    }

    private void startApp() {
        // Switches the ApiClient endpoint before IntroActivity starts, so requests made after
        // login use this base URL.
        ApiClient.setEndPoint("https://api.appservice.example/");
        startActivity(new Intent(this, IntroActivity.class));
        finish();
    }

    /**
     * The too-many-attempts message is both shown in the dialog and sent as the analytics failure
     * reason.
     */
    @Subscribe
    public void onTriedTooManyAttempts(GlobalEvent.TooManyAttemptsEvent event) {
        hideProgress();
        AlertDialogUtility.showAlertDialogMessage(LoginActivity.this, getString(R.string.app_name), getString(R.string.many_attemts_sign_in_message));
        getApp().mixPanelTrack("HanbangSignIn@SignIn#result", false, getString(R.string.many_attemts_sign_in_message));
    }

    /**
     * Maps loginType to an analytics label. For example, FB_LOGIN gives
     * SignIn@SignInWithFacebook#result, while the initial -1 or any unknown value falls to default
     * and gives an empty string.
     */
    private String getSnsType() {
        String type = "";
        switch (loginType) {
            case UserLogin.AlmeTec_LOGIN:
                type = "SignIn@SignIn#result";
                break;
            case UserLogin.FB_LOGIN:
                type = "SignIn@SignInWithFacebook#result";
                break;
            case UserLogin.GG_LOGIN:
                type = "SignIn@SignInWithGoogle#result";
                break;
            case UserLogin.KT_LOGIN:
                type = "SignIn@SignInWithKakao#result";
                break;
            default:
        }
        return type;
    }

    /**
     * Both credential failures, this one and NotConfirmed below, end the same way: progress
     * hidden, the server message shown, and a failed sign-in reported under the form-login label.
     */
    @Subscribe
    public void onUserLoginEvent(TokenEvent.InvalidCredential event) {
        hideProgress();
        AlertDialogUtility.showAlertDialogMessage(
                LoginActivity.this, getString(R.string.app_name), event.getMessage());
        getApp().mixPanelNotSignIn("SignIn@SignIn#result", false, event.getMessage());
    }

    @Subscribe
    public void onUserLoginEvent(TokenEvent.NotConfirmed event) {
        hideProgress();
        AlertDialogUtility.showAlertDialogMessage(
                LoginActivity.this, getString(R.string.app_name), event.getMessage());
        getApp().mixPanelNotSignIn("SignIn@SignIn#result", false, event.getMessage());
    }

    /**
     * Stores the user and token on the application, sets NEW_FEATURE, and requests the full
     * profile, which comes back to onProfileEvent. The model and its token must be non-null,
     * because getAccessToken is called on the token directly.
     */
    void start(GlobalEvent<UserLite> event) {
        User user = event.getModel().getUser();
        Token token = event.getModel().getToken();

        getApp().user(user);
        getApp().setUserToken(token.getAccessToken());
        getApp().setToken(token);
        myDB().putBoolean("NEW_FEATURE", true);
        getUserData();
    }

    /**
     * Runs the blocking GoogleAuthUtil.getToken call on a background thread, then builds a Google
     * UserLogin on the main thread. Params are email then account id; clientID is stored in
     * doInBackground so onPostExecute can read it.
     */
    private class RetrieveTokenTask extends AsyncTask<String, Void, String> {
        String clientID;

        @Override
        protected String doInBackground(String... params) {
            String email = params[0];
            clientID = params[1];
            String token = null;
            Account account = new Account(email, GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
            try {
                token = GoogleAuthUtil.getToken(getApplicationContext(), account, "oauth2:profile email");
            } catch (IOException e) {
                Timber.e(e.getMessage());
            } catch (UserRecoverableAuthException e) {
                LoginActivity.this.startActivityForResult(e.getIntent(), REQUEST_CODE_GOOGLE_SIGNIN);
            } catch (GoogleAuthException e) {
                Timber.e(e.getMessage());
            }
            return token;
        }

        @Override
        protected void onPostExecute(String token) {
            super.onPostExecute(token);
            JSONObject object = new JSONObject();
            try {
                // JSONObject.put with a null value removes the key, so after a failed token fetch
                // the object carries only id.
                object.put("access_token", token);
                object.put("id", clientID);
                UserLogin user = new UserLogin(object, UserLogin.GG_LOGIN);
                tryLogin(user);
            } catch (JSONException e) {
                Timber.e(e, "RetrieveTokenTask.onPostExecute()");
            }
        }
    }
}
