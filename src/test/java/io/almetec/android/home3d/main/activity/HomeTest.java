/*
 * Exercises the home screen against a test server. There are two ways in: homeAfterSignIn creates
 * an account and signs in through the real screens, draining the intents those screens started,
 * while home puts the server's tokens and a User straight into the application and builds
 * MainActivity directly. Helpers then switch to the uploaded tab, read tour names from whichever
 * adapter a tab holds, and tap rows and menu entries. They also pop started intents from the
 * application's shadow, and every call to started consumes one intent, so tests read them in the
 * order the app fired them.
 */
package io.almetec.android.home3d.main.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import io.almetec.android.home3d.R;
import io.almetec.android.home3d.Screens;
import io.almetec.android.home3d.ServerTest;
import io.almetec.android.home3d.main.AlmeTecApplication;
import io.almetec.android.home3d.main.activity.auth.ChangePasswordActivity;
import io.almetec.android.home3d.main.activity.auth.EditAccountActivity;
import io.almetec.android.home3d.main.activity.guide.AllGuideInOneActivity;
import io.almetec.android.home3d.main.http.api.UserService;
import io.almetec.android.home3d.main.mainpage.MainPageFragment;
import io.almetec.android.home3d.main.mainpage.TourAdapter;
import io.almetec.android.home3d.main.mainpage.onprocedure_page.DraftProjectAdapter;
import io.almetec.android.home3d.main.mainpage.onprocedure_page.DraftProjectPageFragment;
import io.almetec.android.home3d.main.model.ShootingPreference;
import io.almetec.android.home3d.main.model.Token;
import io.almetec.android.home3d.main.model.Tour;
import io.almetec.android.home3d.main.model.User;
import io.almetec.android.home3d.tourcontroller.create.SceneCreatorActivity;
import io.almetec.android.sdk.main.ui.CreatePanoActivity;
import io.almetec.android.sdk.main.ui.ScanActivity;
import io.almetec.android.sdk.main.ui.activity.CalibrationCameraActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/**
 * The home screen: its drawer, the drafts and uploaded tabs, the tour menu, the guided tooltips,
 * and the permission settings it leads to.
 */
public class HomeTest extends ServerTest {

    private static AlmeTecApplication app() {
        return AlmeTecApplication.getInstance();
    }

    /** A new stand-in account, signing in as name, holding the given tours added one after the other. */
    private static String account(String name, String... tours) throws InterruptedException {
        // Every account gets the password secret12, which homeAfterSignIn passes to signIn.
        String id = server.addUser(name, name + "@example.com", "secret12");
        for (String tour : tours) {
            server.addTour(id, tour, "published");
            // The pause keeps tours from being added at the same instant. The uploaded-tab test
            // expects them newest first, so Attic, Beach and Cabin, added in that order, are shown
            // as Cabin, Beach, Attic.
            Thread.sleep(3);
        }
        return id;
    }

    /** Signs in to a new account holding the given tours, as a new user does. */
    private static MainActivity homeAfterSignIn(String... tours) throws InterruptedException {
        // nanoTime makes the name differ between calls, so each call gets its own account on the
        // server.
        String name = "home" + System.nanoTime();
        account(name, tours);
        MainActivity home = signIn(name, "secret12");
        // getNextStartedActivity removes the intent it returns, so the empty loop pops every
        // intent queued by the sign-in screens. Later calls to started then see only what home
        // itself starts.
        while (started() != null) {
            // what the screens before home started is done with
        }
        return home;
    }

    /** Home for a session set up directly: a new account holding the given tours. */
    private static MainActivity home(String... tours) throws InterruptedException {
        String id = account("home" + System.nanoTime(), tours);
        // The two tokens the server issued for this account become the application's session. A
        // User with only the id set serves as the signed-in user, so no login screen runs.
        String[] tokens = server.tokensFor(id);
        app().setToken(new Token(tokens[0], tokens[1]));
        User user = new User();
        user.setId(id);
        app().user(user);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static MainPageFragment uploaded(MainActivity home) {
        // Page 1 of the view pager holds the uploaded tab, which is looked up only after the
        // switch.
        home.viewPager.setCurrentItem(1);
        waitUntil(() -> true);
        return tab(home, MainPageFragment.class);
    }

    private static RecyclerView list(Fragment tab) {
        return tab.getView().findViewById(R.id.recyclerView);
    }

    private static List<String> names(Fragment tab) {
        RecyclerView.Adapter<?> adapter = list(tab).getAdapter();
        // The uploaded tab uses a TourAdapter and the drafts tab a DraftProjectAdapter, and any
        // other adapter fails the cast.
        List<Tour> tours = adapter instanceof TourAdapter ? ((TourAdapter) adapter).getItems() : ((DraftProjectAdapter) adapter).getItems();
        List<String> names = new ArrayList<>();
        for (Tour tour : tours) names.add(tour.getName());
        return names;
    }

    private static void tapRow(Fragment tab, String name) {
        int row = names(tab).indexOf(name);
        // The row is scrolled into view first, because a view holder exists only for a laid-out
        // position. The wait ends once that holder appears.
        list(tab).scrollToPosition(row);
        waitUntil(() -> list(tab).findViewHolderForAdapterPosition(row) != null);
        list(tab).findViewHolderForAdapterPosition(row).itemView.performClick();
        waitUntil(() -> true);
    }

    /** Taps an entry of the tour menu that a tap on the row opens. */
    private static void tourMenu(Fragment tab, String name, int entry) {
        tapRow(tab, name);
        // The tap on the row opens the tour menu as the latest dialog, and the entry id picks one
        // action in it.
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        waitUntil(() -> true);
    }

    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void select(MainActivity home, int item) {
        home.onNavigationItemSelected(home.navigationView.getMenu().findItem(item));
    }

    /** All the text shown under a view. */
    private static String viewText(View view) {
        // Walks the view tree depth first and joins the text of every shown TextView, Button and
        // EditText included, one per line. Hidden views add nothing, so callers can check what the
        // user would read.
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView && view.isShown()) text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) text.append(viewText(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    private static Tour draft(String name) {
        Tour tour = new Tour();
        tour.setName(name);
        tour.makeAreas();
        return tour;
    }

    @Test
    public void uploadedTabListsTheAccountsToursAndSearchAndSortChangeIt() throws Exception {
        MainActivity home = homeAfterSignIn("Attic", "Beach", "Cabin");
        MainPageFragment tab = uploaded(home);
        // The first page arrives asynchronously, and the tours then come newest first.
        waitUntil(() -> names(tab).size() == 3);
        assertEquals(asList("Cabin", "Beach", "Attic"), names(tab));

        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Only Cabin contains ab, so the filter applies as the query changes, without submitting.
        // Clearing the query brings all three tours back.
        search.setQuery("ab", false);
        assertEquals(asList("Cabin"), names(tab));
        search.setQuery("", false);
        assertEquals(3, names(tab).size());

        // Sorting by name turns the newest-first order into A to Z and saves the choice under
        // SORT_TYPE as 3.
        menu.performIdentifierAction(R.id.sort_by_name, 0);
        assertEquals(asList("Attic", "Beach", "Cabin"), names(tab));
        assertEquals(3, app().myDB().getInt("SORT_TYPE"));
    }

    @Test
    public void uploadedTabPagesOnScrollAndPullToRefreshReloads() throws Exception {
        String[] twelve = new String[12];
        for (int i = 0; i < twelve.length; i++) twelve[i] = "Tour " + (char) ('A' + i);
        MainActivity home = home(twelve);
        MainPageFragment tab = uploaded(home);
        // Twelve tours load as a first page of ten. Scrolling to position 9, the last loaded row,
        // fetches the other two.
        waitUntil(() -> names(tab).size() == 10);
        list(tab).scrollToPosition(9);
        waitUntil(() -> names(tab).size() == 12);

        // A tour added on the server after the load appears at the top only after a
        // pull-to-refresh.
        server.addTour(app().user().getId(), "Newest", "published");
        tab.onRefresh();
        waitUntil(() -> !tab.getSwipeRefreshLayout().isRefreshing());
        assertEquals("Newest", names(tab).get(0));
    }

    @Test
    public void deletingATourTakesItOffTheListAndOffTheServer() throws Exception {
        MainActivity home = homeAfterSignIn("Attic", "Beach", "Cabin");
        MainPageFragment tab = uploaded(home);
        waitUntil(() -> names(tab).size() == 3);
        // Deleting takes two confirmations: one to ask, and one to dismiss the success message
        // shown once the server answers.
        tourMenu(tab, "Beach", R.id.delete_tour_layout);
        Screens.confirmDialog();
        waitUntil(() -> Screens.dialogText().contains(text(R.string.tour_is_deleted_msg)));
        Screens.confirmDialog();

        assertEquals(asList("Cabin", "Attic"), names(tab));
        // For each server tour, the status is deleted exactly when the name is Beach, so the other
        // two are not deleted.
        server.tours(app().user().getId()).forEach(tour -> assertEquals(
                tour.get("name").getAsString().equals("Beach"), tour.get("status").getAsString().equals("deleted")));
    }

    @Test
    public void tourMenuOpensTheWebViewerAndSharesBrandedAndUnbranded() throws Exception {
        MainActivity home = home("Attic");
        MainPageFragment tab = uploaded(home);
        waitUntil(() -> names(tab).size() == 1);
        String id = ((TourAdapter) list(tab).getAdapter()).getItems().get(0).getId();

        tourMenu(tab, "Attic", R.id.open_viewer_layout);
        Intent viewer = started();
        assertEquals(WebViewer360Activity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(id, ((Tour) viewer.getSerializableExtra("shared_tour")).getId());
        assertTrue(viewer.getBooleanExtra("shared_tour_online", false));

        tourMenu(tab, "Attic", R.id.share_layout);
        // Sharing starts a chooser, so the send intent is the one wrapped in its EXTRA_INTENT, and
        // the shared link ends with the tour id.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://viewer2.panorama.example/tour/" + id));
        tourMenu(tab, "Attic", R.id.share_unbranded_layout);
        share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        // The unbranded share adds a query flag to the same link and sends an empty subject.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/tour/" + id + "?mls=true"));
        assertEquals("", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void createTourAsksANameThenTheDeviceThenOpensTheEditor() throws Exception {
        io.almetec.android.sdk.Screens.allowCapture();
        // External storage is given a large free-block count before a tour is created.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        MainActivity home = home();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        tab(home, MainPageFragment.class).getView().findViewById(R.id.create_3d_tour_button).performClick();
        waitUntil(() -> true);
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.input_text)).setText("Loft");
        // Confirming the name starts the device choice for a result, and the intent also carries
        // request code 906 as an extra.
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        ShadowActivity.IntentForResult device = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SceneCreatorActivity.class.getName(), device.intent.getComponent().getClassName());
        assertEquals(906, device.intent.getIntExtra("EXTRA_REQUEST_CODE", 0));
        // The device type is stored before the result is delivered, so the tour made on return
        // records type 1, which is checked in the local JSON store.
        home.putDeviceType(1);
        shadowOf(home).receiveResult(device.intent, Activity.RESULT_OK, null);
        Intent editor = started();
        assertEquals(TourEditiorActivity.class.getName(), editor.getComponent().getClassName());
        Tour tour = (Tour) editor.getSerializableExtra("EXTRA_SHARED_TOUR");
        assertEquals("Loft", tour.getName());
        assertEquals(1, app().jsonDB().get(Tour.class, tour.getId()).getDeviceType());
    }

    @Test
    public void draftsTabOpensTheEditorOrAsksTheServerAboutAProcessingDraft() throws Exception {
        MainActivity home = home("Attic");
        Tour porch = draft("Porch");
        Tour sent = draft("Sent");
        // Sent gets the id of the account's published tour and is marked as in process, so tapping
        // it makes the app ask the server about a tour that is already processed. Porch has no
        // server copy and opens the editor.
        sent.setId(server.tours(app().user().getId()).get(0).get("id").getAsString());
        sent.setOnProcess(true);
        app().jsonDB().save(porch);
        app().jsonDB().save(sent);
        // The drafts tab reads the local store, so it is told to reload after the two saves.
        DraftProjectPageFragment.notifyDataSetChanged();
        DraftProjectPageFragment tab = tab(home, DraftProjectPageFragment.class);
        assertEquals(2, names(tab).size());

        tapRow(tab, "Porch");
        Intent editor = started();
        assertEquals(TourEditiorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(porch.getId(), ((Tour) editor.getSerializableExtra("EXTRA_SHARED_TOUR")).getId());

        // the server has processed it: the draft goes, and the uploaded tab stays out of it
        tapRow(tab, "Sent");
        waitUntil(() -> names(tab).equals(asList("Porch")));
        assertFalse(Screens.dialogText().contains(text(R.string.tour_processed_successfully)));
    }

    @Test
    public void draftsTabSavesTheProfileThatArrives() throws Exception {
        MainActivity home = home();
        String id = app().user().getId();
        // The profile is not stored at first. The getUser request must bring it back and have it
        // saved under the user's id.
        assertNull(app().jsonDB().get(User.class, id));
        UserService.getInstance().getUser();
        waitUntil(() -> app().jsonDB().get(User.class, id) != null);
    }

    @Test
    public void eachDrawerItemOpensItsScreenOrSendsItsIntent() throws Exception {
        io.almetec.android.sdk.Screens.allowCapture();
        MainActivity home = home();
        assertNull("no drawer action runs on start", started());
        Menu menu = home.navigationView.getMenu();
        // Each row pairs a menu id with either the activity class it must open or the exact URL
        // that an ACTION_VIEW intent must carry.
        Object[][] items = {
                {R.id.nav_change_password, ChangePasswordActivity.class},
                {R.id.nav_edit_account, EditAccountActivity.class},
                {R.id.nav_360gallery, Gallery360Activity.class},
                {R.id.nav_guides, AllGuideInOneActivity.class},
                {R.id.nav_permission_settings, PermissionSettingsActivity.class},
                {R.id.nav_calibration_settings, CalibrationCameraActivity.class},
                {R.id.nav_contact_us, text(R.string.support_url)},
                {R.id.nav_about_us, text(R.string.app_url)},
                {R.id.nav_rate_us, "https://play.google.com/store/apps/details?id=" + home.getPackageName()},
        };
        for (Object[] item : items) {
            home.onNavigationItemSelected(menu.findItem((Integer) item[0]));
            Intent next = started();
            // The type of the expected value picks the check: a Class means a component match, and
            // a String means a view intent with that data.
            if (item[1] instanceof Class) {
                assertEquals(((Class<?>) item[1]).getName(), next.getComponent().getClassName());
            } else {
                assertEquals(Intent.ACTION_VIEW, next.getAction());
                assertEquals(item[1], next.getDataString());
            }
        }
        // Device and rotator selection start activities for a result, so they are read from the
        // activity's own shadow along with their request codes.
        home.onNavigationItemSelected(menu.findItem(R.id.nav_device_selection));
        ShadowActivity.IntentForResult device = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SceneCreatorActivity.class.getName(), device.intent.getComponent().getClassName());
        assertEquals(906, device.requestCode);
        home.onNavigationItemSelected(menu.findItem(R.id.nav_rotator_selection));
        ShadowActivity.IntentForResult rotator = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), rotator.intent.getComponent().getClassName());
        assertEquals(CreatePanoActivity.REQUEST_ROTATOR_SELECTION, rotator.requestCode);
        assertEquals("Version 1.0", menu.findItem(R.id.nav_version).getTitle().toString());
    }

    @Test
    public void shootingPreferencesDialogStoresTheChoice() throws Exception {
        MainActivity home = home();
        select(home, R.id.nav_shooting_preferences);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The quick option is the default. Choosing live shooting closes the dialog at once and
        // stores DIRECT, and the direct option then shows as checked when the dialog is reopened.
        assertTrue(((RadioButton) dialog.findViewById(R.id.quick_option)).isChecked());
        dialog.findViewById(R.id.live_shooting_option_layout).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(ShootingPreference.DIRECT.getValue(), app().getDefaultShootingPreference());

        select(home, R.id.nav_shooting_preferences);
        assertTrue(((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.direct_option)).isChecked());
    }

    @Test
    public void welcomeLeadsThroughTheTooltipsAndTheSwitcherStartsThemAgain() throws Exception {
        MainActivity home = home();
        View blocker = home.findViewById(R.id.tooltip_blocker);
        // Home opens with a welcome dialog whose next button starts the tooltips, with the blocker
        // covering the screen and the menu tooltip's text shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_next).performClick();
        waitUntil(() -> true);
        assertEquals(View.VISIBLE, blocker.getVisibility());
        assertTrue(viewText(home.getWindow().getDecorView()).contains(text(R.string.tooltip_menu)));
        // Four taps on the blocker step through the remaining tooltips. After the last one the
        // blocker is gone and the main tooltips count as shown.
        for (int step = 0; step < 4; step++) {
            blocker.performClick();
            waitUntil(() -> true);
        }
        assertEquals(View.GONE, blocker.getVisibility());
        assertTrue(home.isMainTooltipShown());

        // The tooltip switcher shows the blocker again and clears the new-scene flag set just
        // before.
        home.putNewSceneToolshipShown(true);
        select(home, R.id.nav_tooltip_switcher);
        assertEquals(View.VISIBLE, blocker.getVisibility());
        assertFalse(home.isNewSceneTooltipShown());
    }

    @Test
    public void backTwiceExits() throws Exception {
        MainActivity home = home();
        // The first back press only shows a toast, and a second one finishes the activity.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        assertEquals(text(R.string.click_back_again_exit), ShadowToast.getTextOfLatestToast());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void goingOfflineShowsTheSnackbarUntilTheConnectionIsBack() throws Exception {
        MainActivity home = home();
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored after the offline phase.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        assertFalse(home.popupMessage.isShownOrQueued());

        // Clearing the active network and broadcasting the connectivity change puts the app
        // offline, which must bring up the offline snackbar.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> home.popupMessage.isShownOrQueued());
        assertEquals(text(R.string.offline_mode_message), viewText(home.popupMessage.getView()).trim());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Running the main looper for a second lets the snackbar's dismissal finish before the
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(home.popupMessage.isShownOrQueued());
    }

    @Test
    public void permissionScreenShowsEachPermissionAndATapAsksForIt() {
        // Only the camera permission is granted, so its icon must show the done drawable and every
        // other icon the close drawable.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PermissionSettingsActivity screen = Robolectric.buildActivity(PermissionSettingsActivity.class).setup().get();
        int[] icons = {R.id.img_camera_permission, R.id.img_location, R.id.img_read_external, R.id.img_write_external,
                R.id.img_record_audio, R.id.img_bluetooth_permission, R.id.img_phone_state_permission};
        for (int icon : icons) {
            int shown = shadowOf(((ImageButton) screen.findViewById(icon)).getDrawable()).getCreatedFromResId();
            assertEquals(icon == R.id.img_camera_permission ? R.drawable.ic_done_222_24dp : R.drawable.ic_close_222_24dp, shown);
        }

        screen.findViewById(R.id.record_audio_layout).performClick();
        waitUntil(() -> true);
        // The tap on the audio row must request exactly RECORD_AUDIO. After that permission is
        // granted and the result delivered, the row's icon switches to done.
        assertEquals(asList(Manifest.permission.RECORD_AUDIO), asList(shadowOf(screen).getLastRequestedPermission().requestedPermissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        screen.onRequestPermissionsResult(0, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(R.drawable.ic_done_222_24dp,
                shadowOf(((ImageButton) screen.findViewById(R.id.img_record_audio)).getDrawable()).getCreatedFromResId());
    }
}
