/*
 * Decides, on each resume, where the app goes from the splash screen. init checks the stored user
 * and connectivity: with no user or no connection it launches IntroActivity at once. Online with
 * an expired token, it asks the app to refresh the token and continues in onTokenRefreshed;
 * otherwise it requests the profile, whose answer arrives as a ProfileEvent. A null profile or a
 * ConnectionErrorEvent swaps the content for the network error view, and its retry button runs
 * init again. Every successful path ends in startApp, which also closes this activity.
 */
package io.almetec.android.home3d.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import io.almetec.android.home3d.R;
import io.almetec.android.home3d.main.AndroidJsonDB;
import io.almetec.android.home3d.main.AlmeTecApplication;
import io.almetec.android.home3d.main.eventbus.ConnectionErrorEvent;
import io.almetec.android.home3d.main.eventbus.GlobalEvent;
import io.almetec.android.home3d.main.eventbus.TokenEvent;
import io.almetec.android.home3d.main.http.ApiClient;
import io.almetec.android.home3d.main.http.api.UserService;
import io.almetec.android.home3d.main.model.User;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class LauncherActivity extends BaseActivity {
    @BindView(R.id.network_error_view)
    LinearLayout networkErrorView;
    @BindView(R.id.online_layout)
    RelativeLayout onlineView;
    @BindView(R.id.logo_text)
    ImageView logoImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running the check here repeats it each time the activity comes back to the foreground,
        // not only when it is first created.
        init();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Resets the views first, so a retry from the error screen shows the online layout again
     * before any new request is made; the logo is hidden in every case.
     */
    void init() {
        onlineView.setVisibility(View.VISIBLE);
        networkErrorView.setVisibility(View.GONE);
        logoImg.setVisibility(View.GONE);
        // Offline with a saved user (the last else) also starts the app, using the user the
        // application already holds.
        if (getApp().user() == null) {
            startApp();
        } else if (getApp().isOnline()) {
            if (isTokenExpired()) {
                getApp().refreshToken();
            } else {
                getUserData();
            }
        } else {
            startApp();
        }
    }

    @OnClick(R.id.try_again_btn)
    public void onTryAgain() {
        init();
    }

    void getUserData() {
        UserService.getInstance().getUser();
    }

    /**
     * Unlike the other handlers, this subscription sets no thread mode, so EventBus calls it on
     * whichever thread posted the event.
     */
    @Override
    @Subscribe
    public void onTokenRefreshed(TokenEvent.TokenRefreshed event) {
        super.onTokenRefreshed(event);
        hideProgress();
        // After a refresh the profile is fetched only if still online. When offline the app
        // starts straight away.
        if (getApp().isOnline()) {
            getUserData();
        } else {
            startApp();
        }
    }

    /**
     * Dispatched when the get user data request is finished.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProfileEvent(GlobalEvent.ProfileEvent event) {
        AndroidJsonDB jsonDB = AlmeTecApplication.getInstance().jsonDB();
        User data = event.getModel();
        // A null model means the profile could not be read: the network error view offers a
        // retry.
        if (data == null) {
            showNetworkError();
            return;
        } else {
            // The profile is saved to the JSON store and set on the application before
            // IntroActivity is started, so both are in place when the next activity begins.
            jsonDB.save(data);
            getApp().user(data);
            Timber.e("user: " + data.toJsonString());
            startApp();
        }
    }

    /**
     * The launcher gets no connection toast from BaseActivity; it shows its own error view.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectionError(ConnectionErrorEvent event) {
        showNetworkError();
    }

    void showNetworkError() {
        onlineView.setVisibility(View.GONE);
        networkErrorView.setVisibility(View.VISIBLE);
    }

    private void startApp() {
        // The API endpoint is set before the next activity starts, and finish removes the launcher
        // from the back stack so that Back does not return here.
        ApiClient.setEndPoint("https://api.vrtours.example/");
        startActivity(new Intent(this, IntroActivity.class));
        finish();
    }
}
