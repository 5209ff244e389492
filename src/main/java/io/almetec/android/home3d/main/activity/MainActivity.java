/*
 * Runs the app's home screen: a side drawer menu, two tabs listing draft and uploaded tours, a
 * button that starts a new tour, and a tooltip walk-through shown over the screen. onCreate sets
 * up the drawer, tabs, offline banner, profile header and SDK calibration. onResume and onPause
 * register and remove the local "tour_processed" receiver, and onCreate and onDestroy do the same
 * for the connectivity receiver. Creating a tour passes a click debounce, a permission gate and a
 * name dialog, and may go through device selection before onActivityResult saves the tour.
 * EventBus subscribers handle sign-out, connection and token events by updating progress, dialogs
 * and the offline banner.
 */
package io.almetec.android.home3d.main.activity;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Optional;

import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import io.fabric.sdk.android.Fabric;
import io.almetec.android.home3d.R;
import io.almetec.android.home3d.main.activity.auth.ChangePasswordActivity;
import io.almetec.android.home3d.main.activity.auth.EditAccountActivity;
import io.almetec.android.home3d.main.activity.auth.LoginActivity;
import io.almetec.android.home3d.main.activity.guide.AllGuideInOneActivity;
import io.almetec.android.home3d.main.eventbus.ConnectionErrorEvent;
import io.almetec.android.home3d.main.eventbus.ConnectionStateEvent;
import io.almetec.android.home3d.main.eventbus.SignOutEvent;
import io.almetec.android.home3d.main.eventbus.TokenEvent;
import io.almetec.android.home3d.main.http.api.LoginService;
import io.almetec.android.home3d.main.mainpage.MainPageFragment;
import io.almetec.android.home3d.main.mainpage.onprocedure_page.DraftProjectPageFragment;
import io.almetec.android.home3d.main.model.GuideStep;
import io.almetec.android.home3d.main.model.ShootingPreference;
import io.almetec.android.home3d.main.model.Tour;
import io.almetec.android.home3d.main.model.User;
import io.almetec.android.home3d.main.service.InternetConnectorReceiver;
import io.almetec.android.home3d.main.service.calibration_firebase.CalibrationfirebaseService;
import io.almetec.android.home3d.main.utilities.AlertDialogUtility;
import io.almetec.android.home3d.main.view.CircleImageView;
import io.almetec.android.sdk.main.view.ViewTooltip;
import io.almetec.android.home3d.tourcontroller.create.SceneCreatorActivity;
import io.almetec.android.sdk.main.YouVRSDK;
import io.almetec.android.sdk.main.service.http.api.CalibrationService;
import io.almetec.android.sdk.main.service.model.CalibrationModel;
import io.almetec.android.sdk.main.ui.CreatePanoActivity;
import io.almetec.android.sdk.main.ui.ScanActivity;
import io.almetec.android.sdk.main.ui.activity.CalibrationCameraActivity;
import io.almetec.android.sdk.main.util.AndroidDeviceUtilities;
import io.almetec.android.sdk.main.util.CalibrationJsonUtility;
import io.almetec.android.sdk.main.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    private static String TAG = "MainActivity";

    @BindView(R.id.drawer) DrawerLayout drawerLayout;

    @BindView(R.id.navigationView) NavigationView navigationView;

    @BindView(R.id.view_pager) ViewPager viewPager;

    @BindView(R.id.tabs) TabLayout tabLayout;

    @BindView(R.id.floatingActionButton) FloatingActionButton addTourBtn;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private int REQUEST_PERMISSIONS = 1;
    /**
     * Rebuilt from scratch by areAllPermissionsGranted and checkAllPermissions, then read by
     * requestPermissions and onRequestPermissionsResult, so it always holds the result of the most
     * recent check.
     */
    ArrayList<String> notGrantedPermissions;
    /**
     * Tour being created from the name dialog; it is kept here while the device-selection screen
     * is open so onActivityResult can finish and save it.
     */
    Tour mTour;
    /**
     * Request code for the device-selection launch made from createTourTitle; onActivityResult
     * matches it to save the pending tour.
     */
    private int REQUEST_CODE_CREATE_TOUR_PRE_CONFIG = 2;
    /**
     * Set by the first back press and cleared 2000 ms later by a delayed handler; a second press
     * while it is set closes the screen.
     */
    private boolean doubleBackToExitPressedOnce = false;
    MainPageFragment mainPageFragment;
    DraftProjectPageFragment draftPageFragment;
    /**
     * Bundle key read in onCreate to restore which drawer menu item is checked.
     */
    private static final String STATE_SELECTED_POSITION = "drawer_position";
    /**
     * Stored flag that becomes true the first time the user opens the drawer; until then the
     * drawer opens itself on every create.
     */
    private static final String DRAWER_LEARNT = "drawer_learnt";
    private int drawerSelectedPosition;
    /**
     * Request code sent with every permission request made here; onRequestPermissionsResult
     * ignores results carrying any other code.
     */
    private static final int Permission_Granted_Request_Code = 0;
    /**
     * Created lazily by the first offline() call and reused afterwards, so repeated calls show or
     * dismiss the same banner.
     */
    Snackbar popupMessage;
    /**
     * Registered in onResume for the local "tour_processed" broadcast; any non-null intent reloads
     * the uploaded list through the static MainPageFragment.fillDataFirst.
     */
    public BroadcastReceiver notificationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                MainPageFragment.fillDataFirst();
            }
        }
    };
    /**
     * In-memory copy of the stored DRAWER_LEARNT flag, so the drawer callback writes to storage
     * only once.
     */
    private boolean isNavigationDrawerLearnt;

    /**
     * Tapping the blocker layout shows the tooltip for the current guideStep, which earlier
     * tooltips have advanced; this is how the walk-through moves forward.
     */
    @OnClick({2131362502}) void onClickTooltipBlocker() {
        showToolTip(guideStep);
    }

    @BindView(R.id.tooltip_blocker) LinearLayout blockerLayout;
    @BindView(R.id.fake_upload_tab) TextView fakeUploadTab;
    @BindView(R.id.fake_offline_tab) TextView fakeOfflineTab;
    @BindView(R.id.fake_toggle) TextView fakeToggle;
    /**
     * Connectivity receiver registered in registerNetworkBroadcast; unregisterNetworkChanges skips
     * it while it is still null.
     */
    InternetConnectorReceiver connectorReceiver;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main_topdrawer);
        navigationView.setNavigationItemSelectedListener(this);

        setVersion();

        // The new-scene tooltip flag is set to shown on every create, so that guide stays hidden
        // until turnOnTooltip resets it.
        putNewSceneToolshipShown(true);

        // Sort type 1 is stored on every create, replacing any earlier choice.
        getApp().myDB().putInt("SORT_TYPE", 1);
        Log.e(TAG, YouVRSDK.sdk().getCalibrationApiEndPoint());

        // The toggle ties the drawer to the toolbar icon; both callbacks invalidate the options
        // menu so it is rebuilt for the open or closed state, and the first opening records the
        // drawer as learnt so it stops opening on its own.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                invalidateOptionsMenu();
            }

            @Override public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isNavigationDrawerLearnt) {
                    isNavigationDrawerLearnt = true;
                    getApp().myDB().putBoolean(DRAWER_LEARNT, true);
                }
                invalidateOptionsMenu();
            }
        };

        // The welcome dialog appears until the main tooltip flag is stored, which showToolTip does
        // on reaching END.
        if (!isMainTooltipShown()) {
            showWelcomeApp();
        }
        // While showBackButton has disabled the drawer indicator, a tap on the toolbar navigation
        // icon acts as a back press.
        actionBarDrawerToggle.setToolbarNavigationClickListener(v -> onBackPressed());
        isNavigationDrawerLearnt = getApp().myDB().getBoolean(DRAWER_LEARNT);
        if (!isNavigationDrawerLearnt) {
            drawerLayout.openDrawer(Gravity.LEFT);
        }
        // Posted so syncState runs after the drawer has been laid out and has restored its state,
        // keeping the icon in step with whether the drawer is open.
        drawerLayout.post(() -> actionBarDrawerToggle.syncState());
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        // Without saved state the position stays 0, so the first menu item is checked on a fresh
        // start; its action runs only when the user picks it.
        if (savedInstanceState != null) {
            drawerSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
        }
        navigationView.getMenu().getItem(drawerSelectedPosition).setChecked(true);
        // The adapter must be set before setupWithViewPager, because the tab layout takes its tabs
        // and titles from the adapter.
        addTabs(viewPager);
        tabLayout.setupWithViewPager(viewPager);

        addTourBtn.show();

        // Sets the banner for connectivity at start-up; later changes come from
        // ConnectionStateEvent and onResume.
        offline(!getApp().isOnline());

        buildProfileNavigationPanel();

        appUpdater();

        // Runs after the views are set up, because initializeSDK may post work to drawerLayout.
        initializeSDK();
        registerNetworkBroadcast();
    }

    /**
     * Registered against this activity; onDestroy must remove it through unregisterNetworkChanges.
     */
    private void registerNetworkBroadcast() {
        connectorReceiver = new InternetConnectorReceiver();
        this.registerReceiver(connectorReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Builds the first-run welcome dialog with two exits: cancel skips the guides, next starts the
     * walk-through.
     */
    private void showWelcomeApp() {
        final AlertDialog nd = new AlertDialog.Builder(
                new ContextThemeWrapper(MainActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert)).create();
        nd.show();
        View v = getLayoutInflater().inflate(R.layout.tooltip_welcome_layout, null);

        // Cancel closes the dialog and marks the scene, hotspot, editor, Gear, Theta and rotator
        // tooltips as shown, so those guides stay hidden.
        v.findViewById(R.id.btn_cancel).setOnClickListener(v1 -> {
            if (nd != null && nd.isShowing()) nd.dismiss();
            putNewSceneToolshipShown(true);
            putHotspotSettingTooltipShown(true);
            putTourEditorTooltipShown(true);
            YouVRSDK.sdk().myDB().putGearTooltipShown(true);
            YouVRSDK.sdk().myDB().putThetaTooltipShown(true);
            YouVRSDK.sdk().myDB().putRotatorTooltipShown(true);
        });

        // Next shows the blocker layout, so later taps go to onClickTooltipBlocker, and opens the
        // first tooltip at MENU.
        v.findViewById(R.id.btn_next).setOnClickListener(v12 -> {
            if (nd != null && nd.isShowing()) nd.dismiss();
            blockerLayout.setVisibility(View.VISIBLE);
            showToolTip(GuideStep.MENU);
        });
        nd.getWindow().setContentView(v);
    }

    /**
     * Shows the shooting-mode chooser with currentOption preselected; a tap on a row saves that
     * mode and closes the dialog.
     */
    private void showShootingOptions(int currentOption) {
        if (isFinishing()) return;
        final AlertDialog dlg = new AlertDialog.Builder(
                new android.view.ContextThemeWrapper(MainActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert)).create();
        dlg.show();
        View v = getLayoutInflater().inflate(R.layout.shooting_mode_dialog_view, null);
        dlg.getWindow().setContentView(v);
        LinearLayout liveOption = (LinearLayout) v.findViewById(R.id.live_shooting_option_layout);
        LinearLayout quickOption = (LinearLayout) v.findViewById(R.id.quick_shooting_option_layout);
        LinearLayout autoConnection = (LinearLayout) v.findViewById(R.id.auto_scene_connection_option_layout);
        final RadioButton ascRB = (RadioButton) v.findViewById(R.id.asc_option);
        final RadioButton quickRB = (RadioButton) v.findViewById(R.id.quick_option);
        final RadioButton liveRB = (RadioButton) v.findViewById(R.id.direct_option);
        // Any value other than QUICK or DIRECT, including unknown ones, checks the
        // automatic-connection option.
        if (ShootingPreference.QUICK.getValue() == currentOption) {
            quickRB.setChecked(true);
        } else if (ShootingPreference.DIRECT.getValue() == currentOption) {
            liveRB.setChecked(true);
        } else {
            ascRB.setChecked(true);
        }
        // Each row stores its preference at once, syncs the three radio buttons so only one is
        // checked, and dismisses without any confirm step.
        quickOption.setOnClickListener(v1 -> {
            getApp().putShootingPreference(ShootingPreference.QUICK);
            quickRB.setChecked(true);
            liveRB.setChecked(false);
            ascRB.setChecked(false);
            dlg.dismiss();
        });
        liveOption.setOnClickListener(v12 -> {
            getApp().putShootingPreference(ShootingPreference.DIRECT);
            ascRB.setChecked(false);
            liveRB.setChecked(true);
            quickRB.setChecked(false);
            dlg.dismiss();
        });
        autoConnection.setOnClickListener(view -> {
            getApp().putShootingPreference(ShootingPreference.AUTOMATIC);
            ascRB.setChecked(true);
            liveRB.setChecked(false);
            quickRB.setChecked(false);
            dlg.dismiss();
        });
    }

    @Override protected void onPause() {
        super.onPause();
        //remove the app notification listener.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        unregisterNetworkChanges();
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered,
     * for example on a second call; it is caught and printed.
     */
    protected void unregisterNetworkChanges() {
        try {
            if (connectorReceiver != null) {
                this.unregisterReceiver(connectorReceiver);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the installed version name into the nav_version menu title; if that item is missing
     * nothing changes, and a lookup failure is only printed.
     */
    private void setVersion() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            MenuItem item = navigationView.getMenu().findItem(R.id.nav_version);
            if (item != null) {
                item.setTitle(getString(R.string.nav_version, version));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void initializeSDK() {
        // Without a signed-in user, an invalid-credential event is posted once the screen is
        // resumed and listening, and the SDK setup below is skipped.
        if (getApp().user() == null) {
            drawerLayout.post(() -> EventBus.getDefault().post(new TokenEvent.InvalidCredential()));
            return;
        }
        YouVRSDK.sdk().myDB().putThetaFlickerInfo(false);//make sure theta video won't be flicker any more
        YouVRSDK.sdk().myDB().put360CameraShutter(false);
        //register firebase topic
        CalibrationfirebaseService.subscribeFirebase();
        myDB().setAppType(2);
        // Only on the first run: the bundled calibration config is read into stored params and
        // marked initialized, so later creates keep the stored values.
        if (!myDB().getIsInitialized()) {
            myDB().setCalParams(CalibrationJsonUtility.readConfigFile(MainActivity.this));
            myDB().setIsInitialized(true);
        }
        // When the stored params are not calibrated, a lookup is built from the device
        // manufacturer, the model and lens type 2, and sent only while online; offline, it is
        // tried again on the next create.
        if (myDB().getIsInitialized() && !CalibrationJsonUtility.isCalibrated(myDB().getCalParams())) {
            CalibrationModel model = new CalibrationModel();
            model.setDeviceManufacturer(AndroidDeviceUtilities.getDeviceManufacturer());
            model.setDeviceModel(AndroidDeviceUtilities.getDeviceModel());
            model.setLensType(2);
            if (getApp().isOnline()) {
                CalibrationService.getInstance().findCalibration(model);
            }
        }
    }

    /**
     * A code of 0 only hides the progress dialog; any other code clears the session through
     * logout.
     */
    @Subscribe public void onSignOut(SignOutEvent signoutEvent) {
        hideProgress();
        if (signoutEvent.getCode() == 0) return;
        logout();
    }

    /**
     * Delivered on the main thread because offline() touches the Snackbar.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) public void onConnectionStateEvent(ConnectionStateEvent event) {
        offline(!event.isOnline());
    }

    /**
     * The banner is anchored to coordinatorLayout and lasts indefinitely, so it stays until a
     * later offline(false) dismisses it; offline(true) followed by offline(false) shows and then
     * hides the same Snackbar.
     */
    public void offline(boolean isOffline) {
        if (popupMessage == null)
            popupMessage = Snackbar.make(findViewById(R.id.coordinatorLayout), R.string.offline_mode_message, Snackbar.LENGTH_INDEFINITE);
        if (isOffline) {
            popupMessage.show();
        } else {
            popupMessage.dismiss();
        }
    }

    /**
     * Back mode shows the up arrow and locks the drawer closed so a swipe cannot open it; the null
     * checks cover calls made before onCreate has built the toggle.
     */
    public void showBackButton() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (actionBarDrawerToggle != null && drawerLayout != null) {
            actionBarDrawerToggle.setDrawerIndicatorEnabled(false);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Reverses showBackButton: hides the up arrow, redraws the drawer icon with syncState and lets
     * the drawer open again.
     */
    public void showDrawerButton() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        if (actionBarDrawerToggle != null && drawerLayout != null) {
            actionBarDrawerToggle.setDrawerIndicatorEnabled(true);
            actionBarDrawerToggle.syncState();
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    /**
     * With no framework back-stack entries, closing the screen takes two presses; otherwise one
     * entry is popped.
     */
    @Override public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            if (doubleBackToExitPressedOnce) {
                finish();
                return;
            }
            this.doubleBackToExitPressedOnce = true;
            try {
                MainActivity.this.runOnUiThread(() -> Toast.makeText(MainActivity.this.getApplicationContext(), R.string.click_back_again_exit, Toast.LENGTH_SHORT)
                        .show());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Example: a press at 0 ms shows the toast, a press at 1500 ms closes the screen, but
            // a press at 2500 ms only shows the toast again because the flag was cleared at 2000
            // ms.
            new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
        } else {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Marked Optional so binding does not fail when the layout has no profileLayout view; a tap
     * only closes the drawer.
     */
    @Optional @OnClick({R.id.profileLayout}) public void onProfileClick() {
        drawerLayout.closeDrawer(Gravity.LEFT);
    }

    /**
     * Elapsed-realtime stamp of the last accepted tap on the create button.
     */
    private long lastClickTime = 0;

    /**
     * Taps less than 1000 ms after the last accepted one are ignored: with taps at 5000, 5600 and
     * 6100 ms, the second is dropped and the third is accepted, since 6100 - 5000 = 1100.
     */
    @OnClick(R.id.floatingActionButton) public void createTour() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        // Once the permission prompt has been shown before, any missing permission leads to a
        // dialog offering the settings screen; otherwise the prompt is marked shown, missing
        // permissions are requested and creation continues only if all are granted.
        if (myDB().getBoolean("PERMISSIONS_SHOWN") && !areAllPermissionsGranted()) {
            AlertDialogUtility.showAlertDialog(
                    MainActivity.this, "",
                    getString(R.string.permission_message),
                    getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent i = new Intent(
                                    MainActivity.this, PermissionSettingsActivity.class);
                            startActivity(i);
                        }
                    }, getString(R.string.no), (dialog, id) -> {
                        dialog.dismiss();
                    }
            );
        } else {
            myDB().putBoolean("PERMISSIONS_SHOWN", true);
            // checkAllPermissions already sends a request when anything is missing.
            if (!checkAllPermissions()) {
                requestPermissions(notGrantedPermissions);
            }
            // On a first tap with missing permissions this check is false, so nothing opens until
            // the user taps again after granting.
            if (areAllPermissionsGranted()) {
                if (Utils.isMemoryFull()) {
                    createTourTitle();
                } else {
                    AlertDialogUtility.showAlertDialog(MainActivity.this,
                            "",
                            getString(R.string.not_enough_space),
                            getString(R.string.ok),
                            (dialog, id) -> {
                                dialog.dismiss();
                            });
                }
            }
        }
    }

    /**
     * Hides the keyboard only when a view has focus, because its window token is needed.
     */
    private void hideKeywords() {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The keyboard request is posted 100 ms later on the field itself, so it runs after the dialog
     * holding the field has been shown.
     */
    private void showKeywords(View editTxt) {
        final InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        editTxt.postDelayed(() -> imm.showSoftInput(editTxt, 0), 100);
    }

    /**
     * Asks for a tour name in a dialog that closes only through its buttons; a valid name creates
     * the tour, then opens either device selection or the tour editor.
     */
    private void createTourTitle() {
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(MainActivity.this);
        View mView = layoutInflaterAndroid.inflate(R.layout.dialog_input_view, null);
        EditText userInputDialogEditText = (EditText) mView.findViewById(R.id.input_text);
        userInputDialogEditText.requestFocus();
        showKeywords(userInputDialogEditText);
        // The positive button gets a null listener here and its real one in the show listener, so
        // a rejected name leaves the dialog open; a listener set through the builder would close
        // it after every tap.
        final AlertDialog alertDialogBuilderUserInput = new AlertDialog.Builder(MainActivity.this, R.style.AppDialogTheme).setTitle(
                "").setView(mView)
                                                                                                                    .setPositiveButton(
                                                                                                                            android.R.string.yes,
                                                                                                                            null)
                                                                                                                    .setNegativeButton(
                                                                                                                            android.R.string.no,
                                                                                                                            (dialog, id) -> {
                                                                                                                                dialog.dismiss();
                                                                                                                            })
                                                                                                                    .create();
        // getButton only returns the button once the dialog is shown, which is why the handler is
        // attached here.
        alertDialogBuilderUserInput.setOnShowListener(dialogInterface -> {
            Button b = alertDialogBuilderUserInput.getButton(AlertDialog.BUTTON_POSITIVE);
            b.setOnClickListener(view -> {
                // Both an empty field and a blank one are rejected: "" fails the first check and "
                // " fails the trim check, each showing a toast while the dialog stays open.
                if (!TextUtils.isEmpty(userInputDialogEditText.getText())) {
                    String tourNme = userInputDialogEditText.getText().toString();
                    if (tourNme.trim().isEmpty()) {
                        Toast.makeText(MainActivity.this, getString(R.string.empty_space), Toast.LENGTH_LONG)
                                .show();
                        return;
                    }
                    dialogInterface.dismiss();
                    // Builds a fresh single-floor indoor tour; the signed-in user must be present
                    // here because its id is read directly.
                    mTour = Tour.renew();
                    mTour.setName(tourNme);
                    mTour.setUserId(getApp().user().getId());
                    mTour.setMultiFloor(false);
                    mTour.setOutdoorPano(false);
                    mTour.makeAreas();
                    // DEVICE_TYPE_UNKNOWN means no device has been chosen yet: mTour stays in the
                    // field unsaved, and onActivityResult finishes and saves it after the
                    // device-selection screen returns.
                    if (getDeviceType() == Tour.DEVICE_TYPE_UNKNOWN) {
                        // Go to configuration step
                        Intent intent = new Intent(MainActivity.this, SceneCreatorActivity.class);
                        intent.putExtra("EXTRA_REQUEST_CODE", 906);
                        startActivityForResult(intent, REQUEST_CODE_CREATE_TOUR_PRE_CONFIG);
                        return;
                    } else {
                        mTour.setDeviceType(getDeviceType());
                    }
                    // With a known device the tour gets direct shooting mode and a timestamp, and
                    // is saved before the editor opens, so the editor receives a stored tour.
                    mTour.setShootingMode(ShootingPreference.DIRECT.getValue());
                    mTour.setUpdated(new Date());
                    jsonDB().save(mTour);
                    hideKeywords();
                    TourEditiorActivity.launchForNew(MainActivity.this, mTour);
                } else {
                    Toast.makeText(MainActivity.this, getString(R.string.empty_space), Toast.LENGTH_LONG)
                            .show();
                }
            });
        });
        // Touching outside or pressing back does not close the dialog; only its buttons do.
        alertDialogBuilderUserInput.setCanceledOnTouchOutside(false);
        alertDialogBuilderUserInput.setCancelable(false);
        alertDialogBuilderUserInput.show();
    }

    /**
     * The seven permissions checked by both helpers, requested in this order.
     */
    String[] permissions = {
            ACCESS_COARSE_LOCATION,
            ACCESS_FINE_LOCATION,
            WRITE_EXTERNAL_STORAGE,
            READ_EXTERNAL_STORAGE,
            READ_PHONE_STATE,
            RECORD_AUDIO,
            CAMERA,
    };

    /**
     * Sends one system request for every permission in the list, tagged with
     * Permission_Granted_Request_Code.
     */
    private void requestPermissions(ArrayList<String> ps) {
        ActivityCompat.requestPermissions(
                this,
                ps.toArray(new String[0]),
                Permission_Granted_Request_Code);
    }

    /**
     * Rebuilds the missing list on every call and returns true only when all seven permissions are
     * granted; unlike checkAllPermissions it never sends a request.
     */
    private boolean areAllPermissionsGranted() {
        notGrantedPermissions = new ArrayList<>();
        for (String p : permissions) {
            if (!checkSinglePermission(p)) {
                notGrantedPermissions.add(p);
            } else {
                notGrantedPermissions.remove(p);
            }
        }
        return notGrantedPermissions.isEmpty();
    }

    /**
     * Any result other than RESULT_OK is only logged; of the OK results, only the pre-config and
     * device-selection request codes are acted on.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_CREATE_TOUR_PRE_CONFIG) {
                // Without a pending tour nothing is saved or opened.
                if (mTour != null) {
                    mTour.setDeviceType(getDeviceType());
                    mTour.setUpdated(new Date());
                    jsonDB().save(mTour);
                    TourEditiorActivity.launchForNew(MainActivity.this, mTour);
                }
            } else if (requestCode == 906) {
                switch (getDeviceType()) {
                    case Tour.DEVICE_TYPE_THETA:
                        Toast.makeText(MainActivity.this, getString(R.string.ricoh_theta_selected_as_default), Toast.LENGTH_LONG)
                                .show();
                        break;
                    case Tour.DEVICE_TYPE_ALMETEC:
                        Toast.makeText(MainActivity.this, getString(R.string.rotator_selected_as_default), Toast.LENGTH_LONG)
                                .show();
                        break;
                    case Tour.DEVICE_TYPE_GEAR_360:
                        Toast.makeText(MainActivity.this, getString(R.string.gear360_selected_as_default), Toast.LENGTH_LONG)
                                .show();
                        break;
                    case Tour.DEVICE_TYPE_GALLERY:
                        Toast.makeText(MainActivity.this, getString(R.string.gallery_selected_as_default), Toast.LENGTH_LONG)
                                .show();
                        break;
                }
            }
        } else {
            Timber.e("OnActivityResult, cancel");
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override public boolean onNavigationItemSelected(MenuItem item) {
        Timber.e("onNavigationItemSelected" + item.getTitle());
        // Handle navigation view item clicks here.
        switch (item.getItemId()) {
            case R.id.nav_change_password:
                startActivity(new Intent(this, ChangePasswordActivity.class));
                break;
            case R.id.nav_edit_account:
                startActivity(new Intent(this, EditAccountActivity.class));
                break;
            case R.id.nav_360gallery:
                startActivity(new Intent(this, Gallery360Activity.class));
                getApp().mixPanelTrack("Side@CloudPano");
                break;
            case R.id.nav_guides:
                startActivity(new Intent(this, AllGuideInOneActivity.class));
                break;
            case R.id.nav_contact_us:
                openOnBrowser(getString(R.string.support_url));
                break;
            case R.id.nav_rate_us:
                openOnBrowser("https://play.google.com/store/apps/details?id=" + getPackageName());
                getApp().mixPanelTrack("Side@RateUs");
                break;
            case R.id.nav_about_us:
                getApp().mixPanelTrack("Side@AboutUs");
                openOnBrowser(getString(R.string.app_url));
                break;
            case R.id.nav_permission_settings:
                openPermissionSettings();
                break;
            case R.id.nav_device_selection:
                openDeviceSelection();
                break;
            case R.id.nav_rotator_selection:
                openRotatorSelection();
                break;
            case R.id.nav_calibration_settings:
                openCameraSettings();
                break;
            case R.id.nav_shooting_preferences:
                showShootingOptions(getApp().getDefaultShootingPreference());
                break;
            case R.id.nav_tooltip_switcher:
                turnOnTooltip();
                break;
            case R.id.nav_sign_out:
                // Sign-out shows progress; an expired token is refreshed instead of signing out,
                // and session tracking runs only when a user is present. The result arrives later
                // as a SignOutEvent.
                progressDialog();
                if (isTokenExpired()) {
                    getApp().refreshToken();
                } else {
                    LoginService.getInstance().signout(getApp().token());
                }
                if (getApp().user() != null) {
                    getApp().mixPanelSessionDone(getApp().user().getId());
                }
                break;
        }
        // Runs after every item, including ones that open another screen; addTabs replaces both
        // tab fragments with new instances.
        drawerLayout.closeDrawer(Gravity.LEFT);
        addTabs(viewPager);
        tabLayout.setupWithViewPager(viewPager);
        return true;
    }

    /**
     * Clears the shown flags of the editor, hotspot, scene, ASC, tag and SDK device tooltips so
     * they appear again, then restarts the main walk-through at MENU right away.
     */
    private void turnOnTooltip() {
        putTourEditorTooltipShown(false);
        putHotspotSettingTooltipShown(false);
        putNewSceneToolshipShown(false);
        putASCTooltipShown(false);
        putTagCreatingTooltipShown(false);
        YouVRSDK.sdk().myDB().putRotatorTooltipShown(false);
        YouVRSDK.sdk().myDB().putThetaTooltipShown(false);
        YouVRSDK.sdk().myDB().putGearTooltipShown(false);
        blockerLayout.setVisibility(View.VISIBLE);
        showToolTip(GuideStep.MENU);
    }

    /**
     * Unsubscribes from the calibration topic, clears app state, stores an empty cert, marks every
     * lens entry inactive and saves it, then opens login and finishes so back does not return
     * here.
     */
    private void logout() {
        CalibrationfirebaseService.unSubscribeFirebase();
        getApp().clear();
        myDB().putCert("");
        lenset().setAllAsDisActive();
        saveLenset();
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * Pager adapter that keeps fragments and titles in two parallel lists; addFrag appends to both
     * so their indexes line up, and the order of the calls sets the page order.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        /**
         * The position must be below getCount(), otherwise the list throws
         * IndexOutOfBoundsException.
         */
        @Override public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    private void setupTabIcons() {
        tabLayout.getTabAt(0).setIcon(R.mipmap.ic_app_launcher);
        tabLayout.getTabAt(1).setIcon(R.mipmap.ic_app_launcher);
    }

    /**
     * Each call builds new fragments and a new adapter: drafts on page 0, uploaded tours on page
     * 1. Both fragments call createTour, so their create buttons share the debounce and the
     * permission gate.
     */
    private void addTabs(ViewPager viewPager) {
        mainPageFragment = new MainPageFragment();
        draftPageFragment = new DraftProjectPageFragment();
        draftPageFragment.setListener(() -> createTour());
        mainPageFragment.setListener(() -> createTour());

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(draftPageFragment, getString(R.string.tab_on_procedure_title));
        adapter.addFrag(mainPageFragment, getString(R.string.tab_uploaded_title));
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int i, float v, int i1) {
            }

            // Selecting page 1 reloads uploaded tours only while online; selecting page 0
            // refreshes the draft list through its static notifier.
            @Override public void onPageSelected(int i) {
                if (i == 1) {
                    if (getApp().isOnline()) MainPageFragment.fillDataFirst();
                } else {
                    DraftProjectPageFragment.notifyDataSetChanged();
                }
            }

            @Override public void onPageScrollStateChanged(int i) {
            }
        });
    }

    /**
     * Opens the SDK scan screen in device-select mode, under the rotator-selection request code.
     */
    private void openRotatorSelection() {
        Intent intent = new Intent(this, ScanActivity.class);
        intent.putExtra(CreatePanoActivity.EXTRA_REQUEST_CODE, CreatePanoActivity.REQUEST_DEVICE_SELECT);
        startActivityForResult(intent, CreatePanoActivity.REQUEST_ROTATOR_SELECTION);
    }

    /**
     * Hands the address to whichever app handles ACTION_VIEW for it, usually a browser.
     */
    private void openOnBrowser(String address) {
        startActivity(new Intent(Intent.ACTION_VIEW,
                                 Uri.parse(address)));
    }

    /**
     * Uses 906 as both the extra and the request code, so onActivityResult shows a toast for the
     * chosen default device.
     */
    private void openDeviceSelection() {
        Intent intent = new Intent(this, SceneCreatorActivity.class);
        intent.putExtra("EXTRA_REQUEST_CODE", 906);
        startActivityForResult(intent, 906);
    }

    private void openCameraSettings() {
        // Same permission gate as createTour: the first call requests, later calls with missing
        // permissions offer the settings screen; with all of them granted, the camera
        // calibration opens.
        if (myDB().getBoolean("PERMISSIONS_SHOWN") && !areAllPermissionsGranted()) {
            AlertDialogUtility.showAlertDialog(
                    MainActivity.this, "",
                    getString(R.string.permission_message),
                    getString(R.string.yes), (dialog, id) -> {
                        Intent i = new Intent(
                                MainActivity.this, PermissionSettingsActivity.class);
                        startActivity(i);
                    }, getString(R.string.no), (dialog, id) -> {
                        dialog.dismiss();
                    }
            );
        } else {
            myDB().putBoolean("PERMISSIONS_SHOWN", true);
            // Calibration opens only when nothing is missing; otherwise a permission request is
            // sent.
            if (!checkAllPermissions()) {
                requestPermissions(notGrantedPermissions);
            } else {
                startActivity(new Intent(this, CalibrationCameraActivity.class));
            }
        }
    }

    private void openPermissionSettings() {
        startActivity(new Intent(this, PermissionSettingsActivity.class));
    }

    /**
     * Opens a chooser for apps that handle the message/rfc822 type, with the support address
     * filled in; if no app can send it, a short toast appears instead.
     */
    void sendEmail() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.app_email) });

        try {
            startActivity(Intent.createChooser(emailIntent, getString(R.string.sending_email)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getApplicationContext(), R.string.mail_error_msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Also receives the offline event posted by onTokenExpireEvent; stops the list refresh
     * indicator, hides progress and shows a server-connection dialog.
     */
    @Subscribe public void onConnectionErrorEvent(ConnectionErrorEvent event) {
        Timber.e(event.getMessage());
        MainPageFragment.cancelRefreshing();
        hideProgress();
        AlertDialogUtility.showAlertDialogMessage(MainActivity.this, getString(R.string.server_connection_failed_title),
                                                  getString(R.string.server_connection_failed)
        );
    }

    /**
     * Registers the tour_processed receiver removed in onPause, stores Gear 360 type 0, rebuilds
     * the profile header so account edits show, and refreshes the offline banner.
     */
    @Override protected void onResume() {
        super.onResume();
        if (getApp().getUser_2() != null) {
            Timber.e("User: " + getApp().getUser_2().toJsonString());
        }
        IntentFilter filter = new IntentFilter("tour_processed");
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver, filter);
        myDB().putGear360Type(0);
        buildProfileNavigationPanel();
        this.offline(!getApp().isOnline());
    }

    @Subscribe @Override
    public void onTokenExpireEvent(TokenEvent.TokenExpiredEvent event) {
        Timber.e("onTokenExpire");
        if (getApp().isOnline()) {
            runOnUiThread(() -> {
                //progress dialog
                progressDialog();
                progressDialog.setMessage(getString(R.string.session_being_updated));
                showProgress();
            });

            LoginService.getInstance().refreshToken(getApp().getToken().getAccessToken(), getApp().getToken().getRefreshToken());
        } else {
            ConnectionErrorEvent connectionErrorEvent = new ConnectionErrorEvent();
            connectionErrorEvent.setCode(0);
            EventBus.getDefault().post(connectionErrorEvent);
        }
    }

    /**
     * The base class handles the new token first; only then is the progress dialog from
     * onTokenExpireEvent hidden.
     */
    @Subscribe @Override public void onTokenRefreshed(TokenEvent.TokenRefreshed event) {
        super.onTokenRefreshed(event);
        hideProgress();
    }

    /**
     * Fills the drawer header from the signed-in user; with no user the header is left as it is.
     */
    void buildProfileNavigationPanel() {
        View headerLayout = navigationView.getHeaderView(0); // 0-index header
        CircleImageView profileImage = (CircleImageView) headerLayout.findViewById(R.id.circleImageView);
        TextView nameView = (TextView) headerLayout.findViewById(R.id.item_name);
        TextView emailView = (TextView) headerLayout.findViewById(R.id.email);
        TextView subscription_type = (TextView) headerLayout.findViewById(R.id.subscription_type_view);

        User user = getApp().user();
        if (user == null) {
            Timber.e("user is null");
            return;
        }
        // Empty parts are skipped: first name "Ann" with no last name shows "Ann", with last name
        // "Lee" it shows "Ann Lee".
        String firstName = TextUtils.isEmpty(user.getFirstName()) ? "" : user.getFirstName();
        nameView.setText(firstName + (TextUtils.isEmpty(user.getLastName()) ? "" : " " + user.getLastName()));
        emailView.setText(user.getEmail());
        // The first letter of the membership name is upper-cased: "premium" shows as the
        // subscription label followed by " - Premium".
        if (user.getMembership() != null && !TextUtils.isEmpty(user.getMembership().getName())) {
            String membership_name = user.getMembership().getName().substring(0, 1).toUpperCase() +
                    user.getMembership().getName().substring(1);
            subscription_type.setText(getString(R.string.subscription) + " - " + membership_name);
        }
        // On the first run the photo loads with Picasso defaults. Later, a changed photo bypasses
        // the disk cache, while an unchanged one is served only from cache; the memory cache is
        // skipped either way.
        try {
            boolean isPhotoChanged = myDB().getBoolean("PROFILE_PHOTO_CHANGED");
            Uri uri = user.getImageUrl() != null ? Uri.parse(user.getImageUrl()) : null;
            RequestCreator reCreator = Picasso.with(this).load(uri).placeholder(R.mipmap.ic_profile);
            if (getApp().firstTimeRun()) {
                reCreator.into(profileImage);
            } else {
                reCreator.networkPolicy(isPhotoChanged ? NetworkPolicy.NO_CACHE : NetworkPolicy.OFFLINE)
                         .memoryPolicy(MemoryPolicy.NO_CACHE)
                         .into(profileImage);
            }
            // The changed flag is consumed here, so the next build goes back to the cache-only
            // policy.
            if (isPhotoChanged) {
                myDB().putBoolean("PROFILE_PHOTO_CHANGED", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e(e, "buildProfileNavigationPanel()");
        }
    }

    /**
     * Handles only results tagged with Permission_Granted_Request_Code; the permissions parameter
     * here hides the field of the same name.
     */
    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == Permission_Granted_Request_Code) {
            // Only the first grant result is checked; if it is granted and a fresh check finds
            // nothing missing, the uploaded list is refreshed.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (checkAllPermissions()) {
                    MainPageFragment.notifyDataSetChanged();
                }
            } else if (((notGrantedPermissions.size() == permissions.length) || grantResults.length != 0)
                    && grantResults.length != 0 && notGrantedPermissions.size() <= 3) {
                AlertDialogUtility.showAlertDialog(
                        MainActivity.this, "",
                        getString(R.string.permission_message),
                        getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent i = new Intent(
                                        MainActivity.this, PermissionSettingsActivity.class);
                                startActivity(i);
                            }
                        }, getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Toast.makeText(MainActivity.this, getString(R.string.permission_denied_message), Toast.LENGTH_LONG)
                                        .show();
                                dialog.dismiss();
                            }
                        }
                );
            }
        }
    }

    /**
     * Same scan as areAllPermissionsGranted, but any missing permissions are also requested right
     * away before it returns.
     */
    private boolean checkAllPermissions() {
        notGrantedPermissions = new ArrayList<>();
        for (String p : permissions) {
            if (!checkSinglePermission(p)) {
                notGrantedPermissions.add(p);
            } else {
                notGrantedPermissions.remove(p);
            }
        }
        if (!notGrantedPermissions.isEmpty()) {
            requestPermissions(notGrantedPermissions);
        }
        return notGrantedPermissions.isEmpty();
    }

    /**
     * For the app's own calls this reports whether the app itself holds the permission.
     */
    private boolean checkSinglePermission(String p) {
        return checkCallingOrSelfPermission(p) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * guideMessage holds the text of the tooltip being shown; guideStep is the step the next
     * blocker tap shows, starting at MENU.
     */
    String guideMessage = "";
    GuideStep guideStep = GuideStep.MENU;

    /**
     * Shows the tooltip for one walk-through step over its anchor view, or ends the walk-through
     * at END by hiding the blocker and storing the main tooltip flag.
     */
    private void showToolTip(GuideStep step) {
        if (step.getValue() == GuideStep.END.getValue()) {
            blockerLayout.setVisibility(View.GONE);
            putMainTooltipShown(true);
            if (viewTooltip != null) {
                viewTooltip.hide();
            }
            return;
        }
        View v = null;
        ViewTooltip.Position position = ViewTooltip.Position.BOTTOM;
        // Picks the anchor view, message and side for the step: MENU points at fakeToggle and
        // moves guideStep straight on to UPLOADED, the two tab steps use the fake tab views, and
        // NEW_TOUR points above the add button.
        switch (step) {
            case MENU:
                v = fakeToggle;
                guideStep = GuideStep.UPLOADED;
                guideMessage = getString(R.string.tooltip_menu);
                position = ViewTooltip.Position.BOTTOM;
                break;
            case UPLOADED:
                v = fakeUploadTab;
                guideMessage = getString(R.string.tooltip_uploaded_guide);
                position = ViewTooltip.Position.BOTTOM;
                break;
            case OFFLINE:
                v = fakeOfflineTab;
                guideMessage = getString(R.string.tooltip_offline_draft);
                position = ViewTooltip.Position.BOTTOM;
                break;
            case NEW_TOUR:
                v = addTourBtn;
                guideMessage = getString(R.string.tooltip_begin_creating_tour);
                position = ViewTooltip.Position.TOP;
                // Reaching NEW_TOUR while guideStep is already NEW_TOUR sets END, so the next
                // blocker tap closes the walk-through.
                if (guideStep == GuideStep.NEW_TOUR) {
                    guideStep = GuideStep.END;
                }
                break;
        }
        // The previous tooltip is hidden before a new one is built, so only one is visible at a
        // time.
        if (viewTooltip != null)
            viewTooltip.hide();

        if (v != null) {
            viewTooltip = new ViewTooltip(new ViewTooltip.MyContext(this), v);
        }

        TextView textView = new TextView(this);
        textView.setTextSize(16f);
        textView.setTextColor(getResources().getColor(R.color.black));
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        textView.setPadding(20, 20, 20, 20);
        textView.setBackground(getResources().getDrawable(R.drawable.ins_tooltip));

        textView.setText(guideMessage);
        // autoHide(false, 1) keeps the tooltip up until it is replaced or the END step hides it.
        if (viewTooltip != null)
            viewTooltip.corner(30)
                       .arrowHeight(60)
                       .arrowWidth(4)
                       .padding(2, 2, 2, 2)
                       .autoHide(false, 1)
                       .position(position)
                       .color(getResources().getColor(R.color.toolstip_arrow_color))
                       .customView(textView)
                       .show();

        // When a tooltip hides, guideStep advances by its ordinal: 1 to UPLOADED, 2 to OFFLINE, 3
        // to NEW_TOUR, and any other ordinal leaves it unchanged. This depends on the declaration
        // order of GuideStep.
        if (viewTooltip != null)
            viewTooltip.onHide(view -> {
                switch (guideStep.ordinal()) {
                    case 1:
                        guideStep = GuideStep.UPLOADED;
                        break;
                    case 2:
                        guideStep = GuideStep.OFFLINE;
                        break;
                    case 3:
                        guideStep = GuideStep.NEW_TOUR;
                        break;
                }
            });
    }
}
