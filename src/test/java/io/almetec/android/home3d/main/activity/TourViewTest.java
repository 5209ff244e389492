/*
 * Runs the tour viewing screens under Robolectric against the server from ServerTest. An uploaded
 * tour opened from the home list is previewed in the web viewer online, then downloaded and viewed
 * from the viewer's local HTTP server, and drafts are shown in UVRTourViewerActivity. The helpers
 * make JPEG bytes, open a detail screen from the list or from a draft stored on the phone, build
 * the next started activity and read URLs as text. Steps that finish later are waited for before
 * each check.
 */
package io.almetec.android.home3d.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.almetec.android.home3d.R;
import io.almetec.android.home3d.Screens;
import io.almetec.android.home3d.ServerTest;
import io.almetec.android.home3d.main.AlmeTecApplication;
import io.almetec.android.home3d.main.gson.GSON;
import io.almetec.android.home3d.main.mainpage.MainPageFragment;
import io.almetec.android.home3d.main.model.Tour;
import io.almetec.android.home3d.main.service.DownloadService;
import io.almetec.android.home3d.tourcontroller.view.UVRTourViewerActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Scanner;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Viewing a tour: the detail screen, the web viewer online and offline, the 360 viewer. */
public class TourViewTest extends ServerTest {

    /**
     * A new BufferedImage has every pixel zero, so this is a black 64x32 JPEG; the online test
     * expects width 64 when it reads a served scene back.
     */
    private static byte[] jpeg() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /** Signs in, pulls the uploaded tours list and taps the first tour's picture. */
    private static TourViewDetailActivity openFromList(String login) {
        MainActivity home = signIn(login, "secret12");
        // The refresh fetches the tour list again, and the thumbnail only exists once that reply
        // is bound, hence the wait before tapping.
        tab(home, MainPageFragment.class).onRefresh();
        waitUntil(() -> home.findViewById(R.id.tour_item_thumb) != null);
        home.findViewById(R.id.tour_item_thumb).performClick();
        TourViewDetailActivity detail = Screens.follow(TourViewDetailActivity.class);
        assertFalse(detail.isFinishing());
        return detail;
    }

    /**
     * Takes the oldest activity start recorded on the application, checks its target class and
     * builds that activity from the same intent, so the caller's extras reach it. An earlier start
     * that was never taken would come out first and fail the check.
     */
    private static <T extends Activity> ActivityController<T> next(Class<T> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /**
     * The \\A delimiter matches only at the start of input, so next() returns the whole body as
     * one token; an empty body has no token and gives an empty string.
     */
    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    /** The detail screen of a draft made on this phone from the stand-in tour, its images local files. */
    private static TourViewDetailActivity draftDetail(JsonObject json) throws Exception {
        // Writes a JPEG into the app's files directory for every scene under v2_floors, named by
        // scene id, and sets its path as local_path so the scenes load from disk.
        for (JsonElement area : json.getAsJsonArray("v2_floors")) {
            for (JsonElement scene : area.getAsJsonObject().getAsJsonArray("scenes")) {
                File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), scene.getAsJsonObject().get("id").getAsString() + ".jpg");
                Files.write(image.toPath(), jpeg());
                scene.getAsJsonObject().addProperty("local_path", image.getPath());
            }
        }
        // The Tour is saved in the app's JSON store and also travels in the intent under
        // EXTRA_SHARED_TOUR.
        Tour tour = GSON.instance().fromJson(json, Tour.class);
        AlmeTecApplication.getInstance().jsonDB().save(tour);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TourViewDetailActivity.class).putExtra("EXTRA_SHARED_TOUR", tour);
        return Robolectric.buildActivity(TourViewDetailActivity.class, intent).setup().get();
    }

    /** Waits, letting the clock run (the picture loader hands its results on after a delay), until the scene shows. */
    private static void shows(TextView scene, View progress, String name) {
        // Each check first moves the main clock on 100 ms so delayed posts run; the progress view
        // must also be GONE, so a name shown while the picture still loads does not pass.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return scene.getText().toString().equals(name) && progress.getVisibility() == View.GONE;
        });
    }

    @Test
    public void theWebViewerOpensOnlineAtTheViewerHostWhichShowsTheTourAndBackGoesThroughItsHistory() throws Exception {
        String userId = server.addUser("ida", "ida@example.com", "secret12");
        String tourId = server.addTourInAreas(userId, "Flat", "published", jpeg(), jpeg());
        TourViewDetailActivity detail = openFromList("ida");
        // The preview asks for confirmation first, and only confirming starts the web viewer.
        detail.findViewById(R.id.preview_layout).performClick();
        assertTrue(Screens.dialogText().contains(text(R.string.download_dialog_preview_message)));
        Screens.confirmDialog();
        ActivityController<WebViewer360Activity> viewer = next(WebViewer360Activity.class);
        WebView web = viewer.get().findViewById(R.id.webview);
        String url = server.baseUrl() + "tour/" + tourId + "?noFullScreen";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // The page as the web view gets it, then its relative fetches: the folder, tour.json, a scene.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        // HttpURLConnection follows redirects by default, so getURL() is the final address; its
        // query must end with the hashids encoding of the tour id and then the user id.
        assertEquals(200, page.getResponseCode());
        assertTrue(new Scanner(page.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("<title>Flat</title>"));
        assertTrue(page.getURL().getQuery().endsWith("&idx=" + AlmeTecApplication.getInstance().hashids().encodeHex(tourId) + "&userId=" + userId));
        // Relative fetches resolve against that final URL as the page's own would: the projects
        // folder lists the tour folder, whose tour.json holds both scenes.
        URL folder = new URL(page.getURL(), "uploads/" + userId + "/projects/");
        assertTrue(get(folder.toString()).contains("href=\"" + tourId + "/\""));
        JsonArray scenes = new JsonParser().parse(get(folder + tourId + "/tour.json")).getAsJsonObject().getAsJsonArray("scenes");
        assertEquals(2, scenes.size());
        assertEquals(64, ImageIO.read(new URL(folder, tourId + "/" + scenes.get(1).getAsJsonObject().get("localPath").getAsString())).getWidth());
        // getResponseCode reads a 404 without throwing, where get() would throw.
        assertEquals(404, ((HttpURLConnection) new URL(server.baseUrl() + "tour/0a1b?noFullScreen").openConnection()).getResponseCode());

        // Two history entries give the web view a page to go back to, so back must be used up by
        // exactly one goBack and must leave the viewer open.
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).pushEntryToHistory(url + "#scene2");
        assertTrue(viewer.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(viewer.get().isFinishing());
        viewer.pause().stop().destroy();
    }

    @Test
    public void aDownloadedTourOpensOfflineFromTheLocalServerUntilItsDownloadIsRemoved() throws Exception {
        String userId = server.addUser("joe", "joe@example.com", "secret12");
        String tourId = server.addTourInAreas(userId, "Flat", "published", jpeg(), jpeg());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TourViewDetailActivity detail = openFromList("joe");
        detail.findViewById(R.id.download_layout).performClick();
        waitUntil(() -> Screens.dialogText().contains(text(R.string.download_project_message)));
        Screens.confirmDialog();
        Intent service;
        // Earlier service starts are on record too, so starts are taken one by one until the one
        // for DownloadService.
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!new ComponentName(RuntimeEnvironment.getApplication(), DownloadService.class).equals(service.getComponent()));
        // Robolectric records service starts without running them, so the service is built from
        // that intent and onStartCommand runs with flags 0 and start id 1.
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        TextView description = detail.findViewById(R.id.description_label);
        // The downloaded description is the sign that the download finished and its files can be
        // checked.
        waitUntil(() -> text(R.string.download_preview_description_downloaded).equals(description.getText().toString()));
        File project = new File(Environment.getExternalStoragePublicDirectory(text(R.string.extract_folder_name)),
                "uploads/" + userId + "/projects/" + tourId);
        assertTrue(new File(project, "tour.json").isFile() && new File(project, "data/scene2.jpg").isFile());

        detail.findViewById(R.id.preview_layout).performClick();
        ActivityController<WebViewer360Activity> viewer = next(WebViewer360Activity.class);
        WebView web = viewer.get().findViewById(R.id.webview);
        // A downloaded tour opens with no confirmation, from localhost port 5555 with offline=1
        // and the same idx and userId as online.
        assertEquals("http://localhost:5555?noFullScreen&offline=1&idx=" + AlmeTecApplication.getInstance().hashids().encodeHex(tourId) + "&userId=" + userId,
                shadowOf(web).getLastLoadedUrl());
        // The finally block destroys the viewer even if a fetch fails, which stops its local
        // server and frees the port for later tests.
        try {
            assertTrue(get("http://localhost:5555/viewer.html").contains("tour.json"));
            assertTrue(get("http://localhost:5555/uploads/" + userId + "/projects/").contains(tourId));
            assertTrue(get("http://localhost:5555/uploads/" + userId + "/projects/" + tourId + "/tour.json").contains("\"Flat\""));
        } finally {
            viewer.pause().stop().destroy();
        }

        // Removing the download goes through the more menu's cache entry plus a confirmation,
        // after which the unpacked folder must be gone.
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_more));
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.cache_layout) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.cache_layout).performClick();
        waitUntil(() -> Screens.dialogText().contains(text(R.string.clear_tour_cache_dialog_msg)));
        Screens.confirmDialog();
        assertFalse(project.exists());
    }

    @Test
    public void the360ViewerChangesAreaAndAHotspotLeadsToTheOtherScene() throws Exception {
        // A spinner tells its listener of a new selection after the layout, as on a phone, and
        // not at once of every setSelection.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            String userId = server.addUser("kim", "kim@example.com", "secret12");
            server.addTourInAreas(userId, "Flat", "DRAFT", jpeg(), jpeg());
            // Previewing a draft opens UVRTourViewerActivity instead of the web viewer; here the
            // draft is the server's copy with local images.
            draftDetail(server.tours(userId).get(0)).findViewById(R.id.preview_layout).performClick();
            UVRTourViewerActivity viewer = Screens.follow(UVRTourViewerActivity.class);
            TextView scene = viewer.findViewById(R.id.sceneName);
            View progress = viewer.findViewById(R.id.progress);
            shows(scene, progress, "Scene 1");

            Spinner areas = viewer.findViewById(R.id.spinner_tour);
            // With real spinner selection the listener fires only after layout, which the looper
            // runs inside shows().
            areas.setSelection(1);
            shows(scene, progress, "Scene 2");

            View gl = viewer.findViewById(R.id.gl_view);
            // A tap at the GL view's centre, down and then up 50 ms later, must hit the hotspot
            // back to the first scene, which also resets the area spinner to 0.
            long now = SystemClock.uptimeMillis();
            gl.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, gl.getWidth() / 2f, gl.getHeight() / 2f, 0));
            gl.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, gl.getWidth() / 2f, gl.getHeight() / 2f, 0));
            shows(scene, progress, "Scene 1");
            assertEquals(0, areas.getSelectedItemPosition());
        } finally {
            // Cleared in finally so that later tests get Robolectric's default spinner behaviour.
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    @Test
    public void aTourWithoutScenesShowsItsMessage() throws Exception {
        // The only area has an empty scenes list, so draftDetail writes no images.
        JsonObject json = GSON.instance().fromJson("{\"id\":\"e1\",\"name\":\"Empty\",\"status\":\"DRAFT\","
                + "\"v2_floors\":[{\"id\":\"a1\",\"name\":\"1F\",\"scenes\":[]}]}", JsonObject.class);
        draftDetail(json).findViewById(R.id.preview_layout).performClick();
        UVRTourViewerActivity viewer = Screens.follow(UVRTourViewerActivity.class);
        // Instead of a scene, the viewer shows the empty_tour toast and finishes.
        waitUntil(viewer::isFinishing);
        assertEquals(text(R.string.empty_tour), ShadowToast.getTextOfLatestToast());
    }
}
