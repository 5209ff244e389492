/*
 * Base activity that the app's screens extend; it keeps per-activity access to a lazily created
 * MyDB store, from which LenSet and Gate are also derived, and wraps named key/value flags for
 * device type, token time and tooltips. Subclasses get a toolbar, a progress dialog and
 * ButterKnife bindings only by calling the setContentView(int) overload below. Between onStart and
 * onStop the activity is registered on the default EventBus. It reacts to connection, token,
 * validation and error events by toggling the progress dialog, showing alerts, refreshing the
 * token or sending the user to LoginActivity. onResume and onPause also mark the application's
 * visible activity and report an analytics screen view.
 */
package io.almetec.android.home3d.main.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.github.javiersantos.appupdater.AppUpdater;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import io.almetec.android.home3d.R;
import io.almetec.android.home3d.main.AndroidJsonDB;
import io.almetec.android.home3d.main.AlmeTecApplication;
import io.almetec.android.home3d.main.activity.auth.LoginActivity;
import io.almetec.android.home3d.main.eventbus.ConnectionErrorEvent;
import io.almetec.android.home3d.main.eventbus.ConnectionFailedEvent;
import io.almetec.android.home3d.main.eventbus.GlobalEvent;
import io.almetec.android.home3d.main.eventbus.InternalServerErrorEvent;
import io.almetec.android.home3d.main.eventbus.TokenEvent;
import io.almetec.android.home3d.main.gson.GSON;
import io.almetec.android.home3d.main.http.api.LoginService;
import io.almetec.android.home3d.main.model.Token;
import io.almetec.android.home3d.main.model.Tour;
import io.almetec.android.home3d.main.service.calibration_firebase.CalibrationfirebaseService;
import io.almetec.android.home3d.main.utilities.AlertDialogUtility;
import io.almetec.android.sdk.main.view.ViewTooltip;
import io.almetec.android.sdk.main.YouVRSDK;
import io.almetec.android.sdk.main.service.model.Gate;
import io.almetec.android.sdk.main.util.MyDB;
import io.almetec.android.sdk.str.LenSet;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Built from the runtime subclass name, so a MainActivity instance gets "[MainActivity]";
     * onResume sends this string as the analytics screen name.
     */
    public String TAG = "[" + getClass().getSimpleName() + "]";

    protected Toolbar toolbar;
    protected ProgressDialog progressDialog;
    protected ViewTooltip viewTooltip;
    /**
     * Set true at the end of onResume and false in onPause; onInvalidCredential acts only while it
     * is true.
     */
    private boolean active = false;

    private MyDB myDB;
    private LenSet lenset;
    private Gate gate;

    /**
     * Created on first use and cached; lenset() and gate() both go through here, so all three
     * share one MyDB per activity instance.
     */
    public MyDB myDB() {
        if (myDB == null) {
            myDB = new MyDB(this);
        }
        return myDB;
    }

    /**
     * Loaded from the store once and cached; saveLenset writes this same cached object back, so
     * changes made through it persist only after that call.
     */
    public LenSet lenset() {
        if (lenset == null) {
            lenset = LenSet.instance(myDB());
        }
        return lenset;
    }

    public Gate gate() {
        if (gate == null) {
            gate = Gate.get(myDB());
        }
        return gate;
    }

    public void putDeviceType(int type) {
        myDB().putInt("DEFAULT_DEVICE_TYPE", type);
    }

    public int getDeviceType() {
        return myDB().getInt("DEFAULT_DEVICE_TYPE");
    }

    /**
     * Stores whole seconds, not milliseconds: 12,345 ms since the epoch is stored as 12.
     */
    public void putTokenUpdateTime(){
        myDB().putLong("TOKEN_UPDATE", System.currentTimeMillis()/1000);
    }

    /**
     * Returns false when there is no token or when either token string is null; only with both
     * strings present does it ask the application to judge the access token.
     */
    public boolean isTokenExpired(){
        if (getApp().getToken() !=null){
            Token token = getApp().getToken();
            if ((token.getAccessToken() != null) && (token.getRefreshToken() != null))
                return getApp().isTokenExpired(token.getAccessToken());
        }
        return false;
    }

    public long getTokenUpdateTime(){
        // Yields 0 until putTokenUpdateTime has run at least once.
        return myDB().getLong("TOKEN_UPDATE", 0L);
    }

    /**
     * Reads the flag written by setLoginActivityType; onInvalidCredential skips both login screens
     * whatever this holds.
     */
    public boolean isHanbangLoginActivity(){
        return myDB().getBoolean("LOGIN_ACTIVITY_TYPE");
    }

    public void setLoginActivityType(boolean type){
        myDB().putBoolean("LOGIN_ACTIVITY_TYPE", type);
    }

    public void saveLenset() {
        lenset().save(myDB());
    }

    /**
     * Each tooltip page has its own boolean key with a matching put/is pair, so marking one page
     * shown leaves the others unchanged.
     */
    public void putMainTooltipShown(boolean shown) {
        myDB().putBoolean("MAIN_PAGE", shown);
    }

    public boolean isMainTooltipShown() {
        return myDB().getBoolean("MAIN_PAGE");
    }

    public void putTourEditorTooltipShown(boolean shown) {
        myDB().putBoolean("TOUR_EDITOR_PAGE", shown);
    }

    public boolean isTourEditorTooltipShown() {
        return myDB().getBoolean("TOUR_EDITOR_PAGE");
    }

    public void putNewSceneToolshipShown(boolean shown) {
        myDB().putBoolean("NEW_SCENE_PAGE", shown);
    }

    public boolean isNewSceneTooltipShown() {
        return myDB().getBoolean("NEW_SCENE_PAGE");
    }

    public void putHotspotSettingTooltipShown(boolean shown) {
        myDB().putBoolean("HOTSPOT_SETTING_PAGE", shown);
    }

    public boolean isHotspotSettingTooltipshown() {
        return myDB().getBoolean("HOTSPOT_SETTING_PAGE");
    }

    public void putTagCreatingTooltipShown(boolean shown) {
        myDB().putBoolean("TAG_CREATING_PAGE", shown);
    }

    public boolean isTagCreatingTooltipShown() {
        return myDB().getBoolean("TAG_CREATING_PAGE");
    }

    public void putASCTooltipShown(boolean shown) {
        myDB().putBoolean("ASC_PAGE", shown);
    }

    public boolean isASCTooltipshown() {
        return myDB().getBoolean("ASC_PAGE");
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before any content is set, so this runs here, ahead of
        // the subclass's setContentView.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        // Created early so showProgress works even before setContentView; setContentView replaces
        // it with a fresh dialog.
        progressDialog();
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // Subclasses must use this overload to get the toolbar and view bindings; other
        // setContentView overloads skip both.
        this.buildToolbar();

        progressDialog();
        // Binding must follow super.setContentView so the annotated views already exist in the
        // hierarchy.
        ButterKnife.bind(this);
    }


    /*
    Build the toolbar
     */
    protected void buildToolbar() {
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Layouts without R.id.toolbar leave toolbar null and keep the default action bar.
        if (this.toolbar != null) {
            setSupportActionBar(this.toolbar);
        }
    }

    /*
    Show toast message
     */
    protected void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /*
    Progress Dialog
     */
    protected void progressDialog(){
        // Each call builds a new dialog and overwrites the field without dismissing the previous
        // one, which is why onTokenExpireEvent dismisses first.
        progressDialog = new ProgressDialog(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
    }

    public boolean isProgress(){
        return progressDialog != null && progressDialog.isShowing();
    }

    /*
    Show progress dialog
     */
    public void showProgress(){
        try{
            // Any exception from show is logged and swallowed, so callers never see a failure
            // here.
            progressDialog.show();
        }catch (Exception ex){
            Timber.e(ex, "BaseActivity.showProgress()");
        }
    }

    /**
     * These two use the SDK's own MyDB instance, not this activity's myDB().
     */
    public boolean isWorkflowGuideShown() { return YouVRSDK.sdk().myDB().isWorkflowTutorialShown(); }

    public void putWorkflowGuideShown(boolean shown) {  YouVRSDK.sdk().myDB().putTutorialShown(shown);}

    /*
    Hide progress dialog
     */
    public void hideProgress(){
        if (progressDialog != null) {
            // hide keeps the dialog for later reuse by showProgress; dismissDialog releases it and
            // is what onDestroy uses.
            progressDialog.hide();
        }
    }

    public void dismissDialog(){
        if (progressDialog != null){
            progressDialog.dismiss();
        }
    }

    /*
    Get the textview from Toolbar
    @return TextView
     */
    protected TextView toolbarTextView() {
        // Returns the first TextView child in child order, or null when the toolbar has none.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View v = toolbar.getChildAt(i);

            if (v instanceof TextView) {
                return (TextView) v;
            }
        }

        return null;
    }

    /*
    Check for app updates
     */
    void appUpdater() {
        // Wrapping the context in AppDialogTheme makes the updater's dialogs use that theme.
        AppUpdater appUpdater = new AppUpdater(new ContextThemeWrapper(this, R.style.AppDialogTheme));
        appUpdater.start();


    }

    /*
    Get AlmeTec Application
    @return AlmeTecApplication
     */
    public AlmeTecApplication getApp() {
        return AlmeTecApplication.getInstance();
    }

    public AndroidJsonDB jsonDB() {
        return getApp().jsonDB();
    }

    public Tour getTour(String tourId) {
        return jsonDB().get(Tour.class, tourId);
    }

    public void invalidatePhoto(Uri uri){
        Picasso.with(this).invalidate(uri);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The check prevents a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    @Override
    protected void onStop() {
        super.onStop();

        // Events are therefore delivered only while the activity is started.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, mirroring onResume, which sets it before super.onResume.
        AlmeTecApplication.getInstance().setVisibleActivity(null);
        super.onPause();
        active = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sends any queued Mixpanel events before the activity goes away.
        getApp().getMixPanelApi().flush();
        dismissDialog();
    }

    @Override
    protected void onResume() {
        // Set before super.onResume. This is undone in onPause.
        AlmeTecApplication.getInstance().setVisibleActivity(this);
        super.onResume();

        // Each resume reports one screen view named by TAG.
        Tracker tracker = getApp().getDefaultTracker();
        tracker.setScreenName(TAG);
        HitBuilders.ScreenViewBuilder screenViewBuilder = new HitBuilders.ScreenViewBuilder();
        tracker.send(screenViewBuilder.build());
        active = true;
    }

    protected void deleteRecursive(File fileOrDirectory) {
        // Children are deleted first because a directory can only be deleted once it is empty.
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();

    }

    ////////// Activity Event Bus ////////////
    @Subscribe
    public void onConnectionError(ConnectionErrorEvent event) {
        // LauncherActivity is identified by simple class name and shows no toast for connection
        // errors.
        if (TextUtils.equals(this.getClass().getSimpleName(), "LauncherActivity")) {
            return;
        }

        // The subscriber may run on the posting thread, so the toast is moved onto the UI thread.
        runOnUiThread(() ->
                Toast.makeText(this, getString(R.string.server_connection_failed), Toast.LENGTH_SHORT).show()
        );
    }

    @Subscribe
    public void onTokenExpireEvent(TokenEvent.TokenExpiredEvent event) {
        Timber.e( "onTokenExpire");

        // Online, it replaces the dialog with a "session being updated" one and starts a token
        // refresh. Offline, it posts a ConnectionErrorEvent with code 0, which comes back to
        // onConnectionError in each registered activity.
        if (getApp().isOnline()) {
            runOnUiThread(() -> {
                dismissDialog();
                progressDialog();
                progressDialog.setMessage(getString(R.string.session_being_updated));
                showProgress();
            });
            // The refresh starts only when a token exists; the dialog closes when a TokenRefreshed
            // event reaches onTokenRefreshed.
            if (getApp().getToken() != null) {
                LoginService.getInstance().refreshToken(getApp().getToken().getAccessToken(),
                        getApp().getToken().getRefreshToken());
            }
        } else {
            ConnectionErrorEvent errorEvent = new ConnectionErrorEvent();
            errorEvent.setCode(0);
            EventBus.getDefault().post(errorEvent);
        }
    }

    @Subscribe
    public void onTokenRefreshed(TokenEvent.TokenRefreshed event) {
        dismissDialog();
    }

    @Subscribe
    public void onConnectionFailedEvent(ConnectionFailedEvent event) {
        hideProgress();
        AlertDialogUtility.showAlertDialogMessage(BaseActivity.this, getString(R.string.app_name), getString(R.string.failed_to_connect_to_server));
    }


    @Subscribe
    public void onInternalServerEvent(InternalServerErrorEvent event) {
        hideProgress();
        AlertDialogUtility.showAlertDialogMessage(BaseActivity.this, getString(R.string.app_name), getString(R.string.internal_server_error));
    }

    @Subscribe
    public void onTokenInvalid(TokenEvent.TokenInvalidEvent event) {
        // An invalid token is handled the same way as invalid credentials; onInvalidCredential
        // never reads its event, so passing null works.
        onInvalidCredential(null);
    }

    @Subscribe
    public void onInvalidCredential(TokenEvent.InvalidCredential event) {
        Timber.e("onInvalidCredential");

        // Both login screens are skipped by simple class name.
        if (getClass().getSimpleName().equals("LoginActivity") || getClass().getSimpleName().equals("HanbangLoginActivity")) return;
        // Started but not resumed activities are also registered, so this check lets only the
        // foreground activity navigate.
        if (!active || isFinishing()) return;
        Timber.e( "onInvalidCredential: start LoginActivity");

        // It unsubscribes, clears app state, blanks the stored cert and deactivates and saves
        // lenses before opening LoginActivity and finishing this screen.
        CalibrationfirebaseService.unSubscribeFirebase();
        getApp().clear();
        myDB().putCert("");
        lenset().setAllAsDisActive();
        saveLenset();
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Subscribe
    public void onValidationError(GlobalEvent.ValidationErrorEvent event) {
        // The validation message takes priority; the generic message is shown only when it is
        // null.
        if (event.getValidationMessage() != null) {

            AlertDialogUtility.showAlertDialogMessage(BaseActivity.this, getString(R.string.app_name), event.getValidationMessage());
        } else
            AlertDialogUtility.showAlertDialogMessage(BaseActivity.this, getString(R.string.app_name), event.getMessage());
    }

    @Subscribe
    public void onErrorEvent(GlobalEvent.ErrorEvent event) {
        // The alert appears only when an error message is present, but the whole event is always
        // logged as JSON.
        if (event.getErrorMessage() != null) {
            AlertDialogUtility.showAlertDialogMessage(BaseActivity.this, getString(R.string.app_name), event.getErrorMessage());
        }
        Timber.e(GSON.GSON_LOCAL.toJson(event));
    }


    @Subscribe
    public void onNothingEvent(GlobalEvent event) {
        // Any GlobalEvent posted simply hides the progress dialog.
        hideProgress();
    }

    //////////// End Event Bus ///////////
}
