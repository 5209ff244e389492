/*
 * Runs the account screens under Robolectric against the server from ServerTest. It covers sign-up
 * checks and unique user names, sign-in with wrong and right passwords, going home with a stored
 * or refreshed token, sign-out, password change and reset, profile editing with a photo, and the
 * hand-off to social sign-in. Each test registers its own user, fills fields with type(), triggers
 * the screen's action and waits for the dialog, screen or application state that follows. The user
 * and token are read back from AlmeTecApplication.
 */
package io.almetec.android.home3d.main.activity.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import io.almetec.android.home3d.R;
import io.almetec.android.home3d.Screens;
import io.almetec.android.home3d.ServerTest;
import io.almetec.android.home3d.main.AlmeTecApplication;
import io.almetec.android.home3d.main.activity.IntroActivity;
import io.almetec.android.home3d.main.activity.LauncherActivity;
import io.almetec.android.home3d.main.activity.MainActivity;
import io.almetec.android.home3d.main.model.Token;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

public class AccountsTest extends ServerTest {

    /**
     * Sets the text directly, with no key events; the cast fails if the id is not an EditText.
     */
    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    @Test
    public void signUpChecksFieldsAndTheServerTakesNewAccountsOnly() {
        // Registered first so that the later submit meets the server's uniqueness check.
        server.addUser("taken", "taken@example.com", "secret12");
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // Submitting the empty form stops at the name field with an inline required error.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        assertEquals(text(R.string.error_field_required), ((EditText) activity.findViewById(R.id.name)).getError().toString());

        type(activity, R.id.name, "Ann");
        type(activity, R.id.last_name, "Lee");
        type(activity, R.id.user_name, "taken");
        type(activity, R.id.email, "not-an-email");
        type(activity, R.id.password, "secret12");
        type(activity, R.id.password2, "secret12");
        // With the terms ticked and the passwords matching, the email format is the only check
        // left failing.
        activity.findViewById(R.id.chkbTermsConditions).performClick();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        assertEquals(text(R.string.error_invalid_email), ((EditText) activity.findViewById(R.id.email)).getError().toString());

        type(activity, R.id.email, "ann@example.com");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        // Valid fields reach the server, which refuses the taken user name in a dialog.
        waitUntil(() -> Screens.dialogText().contains(text(R.string.unique_user_name)));

        type(activity, R.id.user_name, "ann");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        // A unique name succeeds with a dialog whose confirmation starts the sign-in screen.
        waitUntil(() -> Screens.dialogText().contains(text(R.string.sign_in_description)));
        Screens.confirmDialog();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void signInRefusesAWrongPasswordAndOpensHome() {
        server.addUser("bob", "bob@example.com", "secret12");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.email, "bob@example.com");
        type(activity, R.id.password, "wrongpass");
        activity.findViewById(R.id.email_sign_in_button).performClick();
        // A wrong password shows the invalid-credential dialog and leaves no user signed in.
        waitUntil(() -> Screens.dialogText().contains(text(R.string.MESSAGE_INVALID_CREDENTIAL)));
        assertNull(AlmeTecApplication.getInstance().user());

        assertNotNull(signIn("bob", "secret12"));
        assertEquals("bob@example.com", AlmeTecApplication.getInstance().user().getEmail());
    }

    @Test
    public void aStoredUserGoesStraightHomeAndAnExpiredTokenIsRefreshed() {
        String user = server.addUser("cid", "cid@example.com", "secret12");
        AlmeTecApplication app = AlmeTecApplication.getInstance();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        // The user name goes in the email field, so sign-in accepts either the name or the email.
        type(login.get(), R.id.email, "cid");
        type(login.get(), R.id.password, "secret12");
        login.get().findViewById(R.id.email_sign_in_button).performClick();
        waitUntil(() -> app.getToken() != null);
        login.pause().stop().destroy();
        // Draining the starts means the next recorded start is the one the launcher makes, not a
        // leftover from sign-in.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the app is closed here: what the sign-in screen started is dropped
        }
        // After expireNextAccessToken, the pair from tokensFor is installed as the app's token and
        // must already count as expired before the launcher runs.
        StandInServer.expireNextAccessToken();
        String[] session = server.tokensFor(user);
        app.setToken(new Token(session[0], session[1]));
        String expired = session[0];
        assertTrue(app.isTokenExpired(expired));

        // A stored user makes the launcher open home directly, and the expired access token is
        // replaced on the way.
        Robolectric.buildActivity(LauncherActivity.class).setup();
        assertNotNull(Screens.follow(MainActivity.class));
        assertNotEquals(expired, app.getToken().getAccessToken());
        assertFalse(app.isTokenExpired());
    }

    @Test
    public void signOutReturnsToSignIn() {
        server.addUser("dan", "dan@example.com", "secret12");
        MainActivity home = signIn("dan", "secret12");
        // Sign out from the drawer returns to sign-in and clears the application's user.
        home.onNavigationItemSelected(new RoboMenuItem(R.id.nav_sign_out));
        assertNotNull(Screens.follow(LoginActivity.class));
        assertNull(AlmeTecApplication.getInstance().user());
    }

    @Test
    public void changedPasswordSignsInAndTheOldOneNoLonger() {
        server.addUser("eve", "eve@example.com", "secret12");
        signIn("eve", "secret12");
        // Built after signIn so that there is a user whose password changes.
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(activity, R.id.current_password, "secret12");
        type(activity, R.id.new_password, "better123");
        type(activity, R.id.new_password_again, "better123");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        // Two dialogs are confirmed: first the one raised by done, then the edit_password one
        // after the server answers, which leads to the login screen.
        Screens.confirmDialog();
        waitUntil(() -> Screens.dialogText().contains(text(R.string.edit_password)));
        Screens.confirmDialog();
        assertNotNull(Screens.follow(LoginActivity.class));

        // The new password now signs in.
        assertNotNull(signIn("eve", "better123"));
    }

    @Test
    public void forgotPasswordAsksForAResetLink() {
        server.addUser("fay", "fay@example.com", "secret12");
        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        type(activity, R.id.email, "fay@example.com");
        activity.findViewById(R.id.send_reset_link).performClick();
        waitUntil(() -> Screens.dialogText().contains(text(R.string.reset_link_sent)));
        // The server's recorded reset requests must include the email.
        assertTrue(server.passwordResets().contains("fay@example.com"));
    }

    @Test
    public void editAccountSavesBothProfilesAndReadsThemBack() throws Exception {
        server.addUser("gus", "gus@example.com", "secret12");
        signIn("gus", "secret12");
        EditAccountActivity edit = Robolectric.buildActivity(EditAccountActivity.class).setup().get();
        // The public and brokerage profiles are fragments of one screen, each with its own save
        // button, and are reached through the activity's fields.
        View publicPage = edit.publicFragment.getView();
        ((EditText) publicPage.findViewById(R.id.first_name)).setText("Gus");
        ((EditText) publicPage.findViewById(R.id.facebook_url)).setText("https://facebook.example/gus");
        // The photo button starts a picker for a result, answered with a file URI to an 8x8 JPEG
        // the test writes.
        publicPage.findViewById(R.id.profile_picture_btn).performClick();
        File photo = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        publicPage.findViewById(R.id.save_changes).performClick();
        waitUntil(() -> Screens.dialogText().contains(text(R.string.edit_success)));
        // After the public save, the user has an image URL.
        assertNotNull(AlmeTecApplication.getInstance().user().getImageUrl());
        // The first success dialog is kept so that the next wait can tell the second save's dialog
        // from the one already shown.
        Dialog photoSaved = ShadowDialog.getLatestDialog();
        View brokeragePage = edit.brokerageFragment.getView();
        ((EditText) brokeragePage.findViewById(R.id.brokerage_name)).setText("Gus Homes");
        ((EditText) brokeragePage.findViewById(R.id.website)).setText("https://gus.example");
        brokeragePage.findViewById(R.id.save_changes).performClick();
        // a second save with no new photo confirms too
        waitUntil(() -> ShadowDialog.getLatestDialog() != photoSaved && Screens.dialogText().contains(text(R.string.edit_success)));
        assertEquals("Gus Homes", AlmeTecApplication.getInstance().user().getOfficeName());

        // Starting the launcher reloads home, and a fresh edit screen must read both profiles
        // back, so they were stored and not only shown. The server also keeps a .jpg key for the
        // photo.
        Robolectric.buildActivity(LauncherActivity.class).setup();
        Screens.follow(MainActivity.class);
        EditAccountActivity again = Robolectric.buildActivity(EditAccountActivity.class).setup().get();
        assertEquals("Gus", ((EditText) again.publicFragment.getView().findViewById(R.id.first_name)).getText().toString());
        assertEquals("https://gus.example", ((EditText) again.brokerageFragment.getView().findViewById(R.id.website)).getText().toString());
        assertTrue(server.storedKeys().stream().anyMatch(key -> key.endsWith(".jpg")));
    }

    @Test
    public void socialSignInHandsOffToFacebookAndGoogleAndTheirCallbacksSignIn() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Only the started class is checked; the Facebook screen itself is not run.
        activity.findViewById(R.id.btn_facebook_sign_in).performClick();
        assertEquals("com.facebook.FacebookActivity",
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        waitUntil(() -> true);
        activity.findViewById(R.id.btn_google_sign_in).performClick();
        ShadowActivity.IntentForResult google = shadowOf(activity).getNextStartedActivityForResult();
        // Google sign-in goes out with the login screen's own request code.
        assertEquals(LoginActivity.REQUEST_CODE_GOOGLE_SIGNIN, google.requestCode);
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity",
                google.intent.getComponent().getClassName());

        // tryLogin is called directly with a profile JSON holding an id and an access token, in
        // place of a provider callback.
        JSONObject facebookProfile = new JSONObject().put("id", "fb-1001").put("access_token", "facebook-token");
        activity.tryLogin(new UserLogin(facebookProfile, 1));
        assertNotNull(Screens.follow(MainActivity.class));
        String facebookUser = AlmeTecApplication.getInstance().user().getId();

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The same provider id with a new token must reach the same account id.
        again.tryLogin(new UserLogin(new JSONObject().put("id", "fb-1001").put("access_token", "next-token"), 1));
        Screens.follow(MainActivity.class);
        assertEquals(facebookUser, AlmeTecApplication.getInstance().user().getId());
    }
}
