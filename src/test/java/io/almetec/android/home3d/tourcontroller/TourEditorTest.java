/*
 * Builds tours through the editor screens under Robolectric against the server from ServerTest. It
 * covers new tours from the gallery or a camera capture, scenes that are added, renamed and
 * replaced, hotspots and tags, areas that are added and reordered, previews, drafts reopened from
 * home, and uploads with an address from the map. Robolectric records activity starts without
 * running them, so each test follows the started screen, drives it and hands its result back with
 * back(), while pick() answers a pending picker request with a generated JPEG. tap() and menu()
 * first run the clock for a second, and stored() reads the tour from the editor's JSON store to
 * check what was saved. Real spinner selection is on for the whole class.
 */
package io.almetec.android.home3d.tourcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.TransitionDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import io.almetec.android.home3d.R;
import io.almetec.android.home3d.Screens;
import io.almetec.android.home3d.ServerTest;
import io.almetec.android.home3d.main.AlmeTecApplication;
import io.almetec.android.home3d.main.activity.MainActivity;
import io.almetec.android.home3d.main.activity.TourEditiorActivity;
import io.almetec.android.home3d.main.activity.VideoPlayerActivity;
import io.almetec.android.home3d.main.activity.WebViewer360Activity;
import io.almetec.android.home3d.main.activity.auth.profile.RenameSceneActivity;
import io.almetec.android.home3d.main.mainpage.MainPageFragment;
import io.almetec.android.home3d.main.mainpage.onprocedure_page.DraftProjectPageFragment;
import io.almetec.android.home3d.main.model.Area;
import io.almetec.android.home3d.main.model.Scene;
import io.almetec.android.home3d.main.model.Tag;
import io.almetec.android.home3d.main.model.Tour;
import io.almetec.android.home3d.tourcontroller.VRPlayer.ScenePlayerActivity;
import io.almetec.android.home3d.tourcontroller.create.SceneCreatorActivity;
import io.almetec.android.home3d.tourcontroller.create.TagActivity;
import io.almetec.android.home3d.tourcontroller.create.TourCreatorActivity;
import io.almetec.android.home3d.tourcontroller.edit.AreaEditorActivity;
import io.almetec.android.home3d.tourcontroller.edit.UVRTourEditorActivity;
import io.almetec.android.home3d.tourcontroller.view.UVRTourViewerActivity;
import io.almetec.android.sdk.StandInCamera;
import io.almetec.android.sdk.main.service.model.Pano;
import io.almetec.android.sdk.main.ui.CreatePanoActivity;
import io.almetec.android.sdk.main.ui.activity.VideoRecorderActivity;
import io.almetec.android.sdk.main.ui.activity.VideoRecorderActivityTest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import com.google.gson.JsonObject;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.woxthebox.draglistview.DragListView;

import fi.iki.elonen.SimpleWebServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

public class TourEditorTest extends ServerTest {

    /** Spinners tell their listener of a selection after layout, and only of a change, as a phone's do. */
    @BeforeClass
    public static void realSpinners() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @AfterClass
    public static void robolectricSpinners() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private static MainActivity signIn(String first) {
        // the stand-in is shared by every test class: editor users have names of their own
        String name = first + ".editor";
        server.addUser(name, name + "@example.com", "secret12");
        io.almetec.android.sdk.Screens.allowCapture();
        // a phone with room for captures
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        MainActivity home = signIn(name, "secret12");
        // Signing in leaves a dialog on home, which is closed with its cancel button.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        return home;
    }

    /** A tap a second after the last one: the screens drop taps that come quicker. */
    private static void tap(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(id).performClick();
        waitUntil(() -> true);
    }

    /** Waits, with the app's clock running too, until the condition holds. */
    private static void later(BooleanSupplier condition) {
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    private static void menu(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Same one-second wait as tap(), then the item goes straight to onOptionsItemSelected,
        // with no menu view involved.
        activity.onOptionsItemSelected(new RoboMenuItem(id));
        waitUntil(() -> true);
    }

    /** A 2:1 panorama JPEG of one colour, as a gallery hands it back. */
    private static Uri image(int color) throws IOException {
        // 256 x 128 keeps the 2:1 ratio. Each call makes a new file, so every pick has its own
        // path, which tests compare with a scene's getIUrl().
        File file = File.createTempFile("pano", ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(256, 128, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    /** Waits until the view shows the picture Glide loaded in place of its placeholder (faded in, or straight from its cache). */
    private static void showsTheScene(ImageView view) {
        waitUntil(() -> view.getDrawable() instanceof GlideBitmapDrawable || view.getDrawable() instanceof TransitionDrawable
                && ((TransitionDrawable) view.getDrawable()).getDrawable(1) instanceof GlideBitmapDrawable);
    }

    /** Answers the activity's last request with the picked image. */
    private static void pick(Activity activity, Uri image) {
        // Answers the oldest for-result start still recorded, so an earlier unanswered request
        // would get this image instead; the image travels as the result's data URI.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(image));
        waitUntil(() -> true);
    }

    /** Picks a device on the screen that asks for one, and hands the choice back. */
    private static void chooseDevice(MainActivity home, int button) {
        // back(home, device) gives home's pending request the device screen's result, which is how
        // the choice reaches MainActivity.
        SceneCreatorActivity device = Screens.follow(SceneCreatorActivity.class);
        device.findViewById(button).performClick();
        back(home, device);
    }

    /** Creates a tour from the home screen's button; a first tour asks for the device: the gallery. */
    private static TourEditiorActivity newTour(MainActivity home, String name) {
        tap(home, R.id.floatingActionButton);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_text)).setText(name);
        // The helper expects the device screen only when getDeviceType() is 0, read before
        // confirming, and answers it with the gallery.
        boolean asks = home.getDeviceType() == 0;
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        if (asks) {
            chooseDevice(home, R.id.select_from_gallery);
        }
        return Screens.follow(TourEditiorActivity.class);
    }

    /** A new tour whose first scene, from the gallery, is kept. */
    private static TourEditiorActivity newTourWithScene(MainActivity home, String name) throws IOException {
        TourEditiorActivity editor = newTour(home, name);
        // A new tour's editor asks for a picture at once, so this pick answers that first request
        // and the scene editor it opens is kept.
        pick(editor, image(0xff3366cc));
        keep(editor, Screens.follow(UVRTourEditorActivity.class));
        return editor;
    }

    /** Keeps the new scene and goes back to the tour editor. */
    private static void keep(TourEditiorActivity editor, UVRTourEditorActivity scene) {
        // Saving comes before back, and back() needs the scene screen to be finishing already.
        tap(scene, R.id.save_btn);
        scene.onBackPressed();
        back(editor, scene);
    }

    /** Hands the finished screen's result to the screen that started it. */
    private static void back(Activity caller, Activity child) {
        // The child's result code and intent go to the caller's oldest pending for-result start,
        // which must be the one that opened the child; a child that is still open fails the
        // assertion.
        assertTrue(child.isFinishing());
        shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent,
                shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        waitUntil(() -> true);
    }

    /** Adds a scene from the gallery to the shown area. */
    private static UVRTourEditorActivity addScene(TourEditiorActivity editor, int color) throws IOException {
        tap(editor, R.id.add_scene);
        pick(editor, image(color));
        return Screens.follow(UVRTourEditorActivity.class);
    }

    private static Tour stored(TourEditiorActivity editor) {
        // Looks the tour up in the editor's JSON store by the id of the tour in its launching
        // intent, so checks see what was saved rather than what the screens hold.
        return editor.jsonDB().get(Tour.class, ((Tour) editor.getIntent().getSerializableExtra("EXTRA_SHARED_TOUR")).getId());
    }

    private static UVRTourEditorActivity openScene(TourEditiorActivity editor, int row) {
        ListView scenes = editor.findViewById(R.id.lv_tour_pano);
        // The row's child view, position and id all come from the row number; getChildAt counts
        // only rows that are laid out, so a row off screen cannot be opened this way.
        scenes.performItemClick(scenes.getChildAt(row), row, row);
        return Screens.follow(UVRTourEditorActivity.class);
    }

    /** A tap at the given point of the view. */
    private static void touch(View view, float x, float y) {
        // Down at time 0 and up at 50 ms: a short tap at one point.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        waitUntil(() -> true);
    }

    /** The phone's geocoder: every place has one address. */
    @Implements(Geocoder.class)
    public static class Geocoding {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.UK);
            address.setAddressLine(0, "1 Harbour Road, Seaton");
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            return Collections.singletonList(address);
        }
    }

    /** A tap on the middle of the upload screen's map, whose place has an address. */
    private static void tapMap(TourCreatorActivity creator) {
        // One run of the clock lets the map lay out; the map itself is taken as the second child
        // of the fragment's root view.
        later(() -> true);
        View map = ((ViewGroup) creator.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getChildAt(1);
        touch(map, map.getWidth() / 2f, map.getHeight() / 2f);
    }

    /** Title and address are set on the upload screen, then upload, on mobile data. */
    private static TourCreatorActivity upload(TourEditiorActivity editor) {
        tap(editor, R.id.upload);
        TourCreatorActivity creator = Screens.follow(TourCreatorActivity.class);
        tapMap(creator);
        // With the map tapped the address is set, so upload goes on to a confirmation, which is
        // accepted.
        tap(creator, R.id.upload);
        Screens.confirmDialog();
        return creator;
    }

    @Test
    public void createATourWithThreeScenesOverTwoAreasAndRenameOne() throws IOException {
        TourEditiorActivity editor = newTourWithScene(signIn("ann"), "Sea house");
        UVRTourEditorActivity scene = addScene(editor, 0xff33cc66);
        // The second scene is saved before it is renamed from the list's second entry, which the
        // check expects to be Kitchen.
        tap(scene, R.id.save_btn);
        tap(scene, R.id.tour_scene_name_layout);
        RenameSceneActivity rename = Screens.follow(RenameSceneActivity.class);
        ListView names = rename.findViewById(R.id.name_list);
        names.performItemClick(names.getChildAt(1), 1, 1);
        back(scene, rename);
        assertEquals("Kitchen", ((TextView) scene.findViewById(R.id.txt_scene_title)).getText().toString());
        scene.onBackPressed();
        back(editor, scene);

        menu(editor, R.id.action_edit_areas);
        AreaEditorActivity areas = Screens.follow(AreaEditorActivity.class);
        // Adding an area is confirmed in a dialog, and done hands the areas back to the editor.
        tap(areas, R.id.add_area);
        Screens.confirmDialog();
        menu(areas, R.id.action_done);
        back(editor, areas);
        ((Spinner) editor.findViewById(R.id.spinner_area)).setSelection(1);
        waitUntil(() -> true);
        // With the second area selected, the next scene goes there. The scene list shows only the
        // selected area, so it ends with one row even though the tour has three scenes.
        keep(editor, addScene(editor, 0xffcc6633));

        Tour tour = stored(editor);
        assertEquals("Sea house", tour.getName());
        assertEquals(2, tour.getAreas().get(0).getScenes().size());
        assertEquals(1, tour.getAreas().get(1).getScenes().size());
        assertEquals("Kitchen", tour.getAreas().get(0).getScenes().get(1).getName());
        assertEquals(1, ((ListView) editor.findViewById(R.id.lv_tour_pano)).getCount());
    }

    @Test
    public void scenesFromTheCamerasComeThroughCreatePano() throws IOException {
        MainActivity home = signIn("hal");
        // Each device button must make the new tour's editor start CreatePanoActivity with that
        // device's request code.
        int[][] devices = {{R.id.you_vr, 5454}, {R.id.theta, 5456}, {R.id.gear_360, 5457}};
        for (int[] device : devices) {
            home.onNavigationItemSelected(new RoboMenuItem(R.id.nav_device_selection));
            chooseDevice(home, device[0]);
            TourEditiorActivity editor = newTour(home, "Camera " + device[1]);
            ShadowActivity.IntentForResult capture = shadowOf(editor).getNextStartedActivityForResult();
            assertEquals(CreatePanoActivity.class.getName(), capture.intent.getComponent().getClassName());
            assertEquals(device[1], capture.intent.getIntExtra(CreatePanoActivity.EXTRA_REQUEST_CODE, 0));
            // The capture is answered with a Pano holding a generated image path, which must
            // become the first scene's image URL.
            Pano pano = new Pano(image(0xff3366cc).getPath());
            shadowOf(editor).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtra("pano", pano));
            keep(editor, Screens.follow(UVRTourEditorActivity.class));
            assertEquals(pano.getPath(), stored(editor).getAreas().get(0).getScenes().get(0).getIUrl());
        }
    }

    @Test
    public void replaceASceneImage() throws IOException {
        TourEditiorActivity editor = newTourWithScene(signIn("ivy"), "Barn");
        UVRTourEditorActivity scene = openScene(editor, 0);
        // Replacing goes through a menu item and a picker on the scene screen; after saving, the
        // new file's path must be the stored image URL.
        menu(scene, R.id.nav_replace_image);
        Uri image = image(0xffcc3366);
        pick(scene, image);
        tap(scene, R.id.save_scene_btn);
        scene.onBackPressed();
        back(editor, scene);
        assertEquals(image.getPath(), stored(editor).getAreas().get(0).getScenes().get(0).getIUrl());
    }

    @Test
    public void linkTwoScenesWithAHotspotAndAddATextTag() throws IOException {
        TourEditiorActivity editor = newTour(signIn("bea"), "Hill flat");
        pick(editor, image(0xff3366cc));
        UVRTourEditorActivity scene = Screens.follow(UVRTourEditorActivity.class);
        tap(scene, R.id.save_btn);
        // A hotspot can take its target from the gallery: the picked image becomes a second scene
        // of the same area, and saving links each of the two scenes to the other.
        tap(scene, R.id.set_hotspot_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.from_gallery_layout).performClick();
        pick(scene, image(0xff33cc66));
        tap(scene, R.id.save_btn);
        // The hotspot guide only has to open the video player.
        tap(scene, R.id.hotspot_guide);
        assertNotNull(Screens.follow(VideoPlayerActivity.class));
        keep(editor, scene);

        Tour tour = stored(editor);
        Scene first = tour.getAreas().get(0).getScenes().get(0), second = tour.getAreas().get(0).getScenes().get(1);
        assertEquals(second.getId(), first.getHotspots().get(0).getLinkedSceneId());
        assertEquals(first.getId(), second.getHotspots().get(0).getLinkedSceneId());

        // Row 1 is the second scene. In tag mode, a tap at (40, 200) on the GL view opens the tag
        // screen, and a title alone saves a text tag.
        scene = openScene(editor, 1);
        tap(scene, R.id.tag_btn);
        touch(scene.findViewById(R.id.gl_view), 40, 200);
        TagActivity tag = Screens.follow(TagActivity.class);
        ((EditText) tag.findViewById(R.id.tag_title)).setText("Sea view");
        tap(tag, R.id.btn_save);
        back(scene, tag);
        scene.onBackPressed();
        back(editor, scene);

        Tag saved = stored(editor).getAreas().get(0).getScenes().get(1).getTags().get(0);
        assertEquals("Sea view", saved.getTitle());
        assertEquals(Tag.TAG_TYPE_TEXT, saved.getType());
    }

    @Test
    @Config(shadows = {StandInCamera.ShadowSession.class, StandInCamera.ShadowShot.class, StandInCamera.ShadowRecorder.class})
    public void aTagsVideoFromThePhoneCamera() throws IOException {
        StandInCamera.install();
        TourEditiorActivity editor = newTourWithScene(signIn("dan"), "Boat shed");
        UVRTourEditorActivity scene = openScene(editor, 0);
        tap(scene, R.id.tag_btn);
        touch(scene.findViewById(R.id.gl_view), 40, 200);
        TagActivity tag = Screens.follow(TagActivity.class);
        // The tag's video button offers a dialog whose take-video entry opens the recorder;
        // VideoRecorderActivityTest.record drives the recorder and back() gives the clip to the
        // tag screen.
        tap(tag, R.id.video_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.take_video_layout).performClick();
        VideoRecorderActivity camera = Screens.follow(VideoRecorderActivity.class);
        VideoRecorderActivityTest.record(camera);
        back(tag, camera);
        tap(tag, R.id.btn_save);
        back(scene, tag);
        scene.onBackPressed();
        back(editor, scene);

        Tag saved = stored(editor).getAreas().get(0).getScenes().get(0).getTags().get(0);
        assertEquals(Tag.TAG_TYPE_VIDE_UPLOAD, saved.getType());
        // The saved tag's file must parse with mp4parser and have a first track of positive
        // duration.
        assertTrue(MovieCreator.build(saved.getFilePath()).getTracks().get(0).getDuration() > 0);
    }

    @Test
    public void reorderTheAreasByDragging() throws IOException {
        TourEditiorActivity editor = newTourWithScene(signIn("cal"), "Two floors");
        menu(editor, R.id.action_edit_areas);
        AreaEditorActivity areas = Screens.follow(AreaEditorActivity.class);
        tap(areas, R.id.add_area);
        Screens.confirmDialog();
        // Read after the second area is added, so this is the name expected at position 1 after
        // the drag.
        String first = stored(editor).getAreas().get(0).getName();

        DragListView list = areas.findViewById(R.id.drag_list_view);
        View row = list.getRecyclerView().getChildAt(0);
        // The drag grabs the first row's image at half its width and half the row's height. It
        // moves down in ten steps of a fifth of a row, two rows in all, running the clock 20 ms
        // per step so the list follows, and lets go two rows below the start.
        float x = row.findViewById(R.id.image).getWidth() / 2f, y = row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, MotionEvent.ACTION_MOVE, x, y + i * row.getHeight() / 5f, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_UP, x, y + 2 * row.getHeight(), 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        menu(areas, R.id.action_done);
        back(editor, areas);

        Tour tour = stored(editor);
        // The moved area must be second both in the store and in the editor's area spinner.
        assertEquals(first, tour.getAreas().get(1).getName());
        assertEquals(first, ((Area) ((Spinner) editor.findViewById(R.id.spinner_area)).getItemAtPosition(1)).getName());
    }

    @Test
    public void previewTheTourAndOneScene() throws IOException {
        // with no tour open, the preview closes and makes no empty draft
        Tour.removeThis();
        assertTrue(Robolectric.buildActivity(UVRTourViewerActivity.class).setup().get().isFinishing());
        assertFalse(Tour.hasInstance());

        TourEditiorActivity editor = newTourWithScene(signIn("dee"), "Town flat");
        keep(editor, addScene(editor, 0xff33cc66));
        Tour tour = stored(editor);

        tap(editor, R.id.preview_tour);
        UVRTourViewerActivity viewer = Screens.follow(UVRTourViewerActivity.class);
        // The viewer has loaded once its progress view is no longer visible, and it must then show
        // the first scene's name.
        later(() -> viewer.findViewById(R.id.progress).getVisibility() != View.VISIBLE);
        assertEquals(tour.getAreas().get(0).getScenes().get(0).getName(), ((TextView) viewer.findViewById(R.id.sceneName)).getText().toString());

        ListView scenes = editor.findViewById(R.id.lv_tour_pano);
        // The long-click listener is called directly with row 1, and it must play only the second
        // scene in ScenePlayerActivity.
        scenes.getOnItemLongClickListener().onItemLongClick(scenes, scenes.getChildAt(1), 1, 1);
        ScenePlayerActivity player = Screens.follow(ScenePlayerActivity.class);
        later(() -> player.findViewById(R.id.progress).getVisibility() != View.VISIBLE);
        assertEquals(tour.getAreas().get(0).getScenes().get(1).getName(), ((TextView) player.findViewById(R.id.sceneName)).getText().toString());
    }

    @Test
    public void saveLeaveAndComeBackFromTheDraftsTab() throws IOException {
        MainActivity home = signIn("eve");
        TourEditiorActivity editor = newTourWithScene(home, "Porch");
        // The action bar's home item closes the editor, and the draft then appears first in the
        // drafts tab.
        menu(editor, android.R.id.home);
        assertTrue(editor.isFinishing());

        RecyclerView list = tab(home, DraftProjectPageFragment.class).getView().findViewById(R.id.recyclerView);
        waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Porch", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tour_item_name)).getText().toString());
        // The thumbnail must hold its loaded picture before the draft is reopened, and the
        // reopened editor shows one scene with its image.
        showsTheScene(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tour_item_thumb));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        TourEditiorActivity again = Screens.follow(TourEditiorActivity.class);
        assertEquals(1, ((ListView) again.findViewById(R.id.lv_tour_pano)).getCount());
        showsTheScene(again.findViewById(R.id.image));
    }

    @Test
    public void aStoredDraftIsTheTourAfterARestart() throws Exception {
        Tour draft = Tour.getInstance();
        draft.setName("Attic");
        Tour.renew(draft);
        // a new process: the store still holds the draft, memory holds nothing
        Field instance = Tour.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // getInstance must now give back the draft, name included, from what renew stored.
        assertEquals("Attic", Tour.getInstance().getName());
    }

    @Test
    @Config(shadows = Geocoding.class)
    public void uploadAndFindItInTheUploadedTabAndTheViewer() throws Exception {
        MainActivity home = signIn("fay");
        TourEditiorActivity editor = newTourWithScene(home, "Harbour loft");
        TourCreatorActivity creator = upload(editor);
        // One more dialog is confirmed, then the clock runs until the success dialog; by then no
        // progress dialog may still be showing.
        Screens.confirmDialog();
        later(() -> Screens.dialogText().contains(text(R.string.tour_uploaded_successfully)));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
        Screens.confirmDialog();
        // The creator's result goes back to the editor, which must then finish.
        back(editor, creator);
        assertTrue(editor.isFinishing());

        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(1).select();
        RecyclerView uploaded = tab(home, MainPageFragment.class).getView().findViewById(R.id.recyclerView);
        later(() -> uploaded.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Harbour loft", ((TextView) uploaded.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tour_item_name)).getText().toString());
        // Tapping the uploaded tour shows a dialog whose viewer entry starts the web viewer.
        uploaded.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitUntil(() -> true);
        ShadowDialog.getLatestDialog().findViewById(R.id.open_viewer_layout).performClick();
        // The server's copy has exactly one scene under v2_scenes, and the viewer's URL carries
        // its id.
        JsonObject made = server.tours(AlmeTecApplication.getInstance().user().getId()).get(0);
        assertEquals(1, made.getAsJsonArray("v2_scenes").size());
        WebViewer360Activity viewer = Screens.follow(WebViewer360Activity.class);
        assertTrue(shadowOf((WebView) viewer.findViewById(R.id.webview)).getLastLoadedUrl().contains(made.get("id").getAsString()));
        // the viewer's local server holds a fixed port: stop it as closing the viewer would
        Field webServer = WebViewer360Activity.class.getDeclaredField("webServer");
        webServer.setAccessible(true);
        ((SimpleWebServer) webServer.get(viewer)).stop();
    }

    @Test
    @Config(shadows = Geocoding.class)
    public void anEmptyTourOrOneOverThePlansToursIsNotUploaded() throws IOException {
        MainActivity home = signIn("gil");
        String user = AlmeTecApplication.getInstance().user().getId();
        // A membership plan is set on the server, and the last upload below runs into it with the
        // tour_exceeded dialog.
        server.setMembership(user, "Starter", 1024, 50, 1024, 50, 0, 500);
        TourEditiorActivity editor = newTour(home, "Shed");
        // Cancelling the first picture request leaves the tour without scenes, so upload stops at
        // the empty-tour toast.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        tap(editor, R.id.upload);
        TourCreatorActivity creator = Screens.follow(TourCreatorActivity.class);
        tap(creator, R.id.upload);
        Screens.confirmDialog();
        assertEquals(text(R.string.your_tour_empty_create_some), ShadowToast.getTextOfLatestToast());
        // The action bar's home item leaves the upload screen, whose result then goes back to the
        // editor.
        menu(creator, android.R.id.home);
        back(editor, creator);

        // with a scene but no address yet, the address is asked for on a new screen with the tour
        keep(editor, addScene(editor, 0xff3366cc));
        tap(editor, R.id.upload);
        creator = Screens.follow(TourCreatorActivity.class);
        tap(creator, R.id.upload);
        // Two dialogs are confirmed before the one saying that an address is required.
        Screens.confirmDialog();
        Screens.confirmDialog();
        assertTrue(Screens.dialogText().contains(text(R.string.address_field_required)));
        // Confirming that one opens a new upload screen carrying the tour's title.
        Screens.confirmDialog();
        TourCreatorActivity address = Screens.follow(TourCreatorActivity.class);
        assertEquals("Shed", ((EditText) address.findViewById(R.id.tour_title)).getText().toString());
        tapMap(address);
        tap(address, R.id.upload);
        Screens.confirmDialog();
        Screens.confirmDialog();
        later(() -> Screens.dialogText().contains(text(R.string.tour_exceeded)));
        // After tour_exceeded, the server holds no tour for this user.
        assertTrue(server.tours(user).isEmpty());
    }
}
