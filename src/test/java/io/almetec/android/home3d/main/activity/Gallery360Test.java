/*
 * Exercises the 360 gallery screen against a test server. Each test creates a user with some
 * images on the server, signs in through the login screen, opens the gallery from the home drawer
 * and waits for the first load. Images are made on the fly as single-colour JPEGs. Uploads go
 * through the add button, a simulated picker result and a confirmation dialog. The checks read
 * both the grid's laid-out rows and what the server holds, and the userId field carries the
 * account made by open to the assertions that query the server.
 */
package io.almetec.android.home3d.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import io.almetec.android.home3d.R;
import io.almetec.android.home3d.Screens;
import io.almetec.android.home3d.ServerTest;
import io.almetec.android.home3d.main.AlmeTecApplication;
import io.almetec.android.home3d.main.activity.auth.LoginActivity;
import io.almetec.android.home3d.main.http.ApiClient;
import io.almetec.android.home3d.main.mainpage.cloud_page.CloudPageFragment;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import retrofit2.Retrofit;

import standin.StandInServer;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Gallery360Test extends ServerTest {

    private String userId;

    @Before
    public void grantPhotoAccess() {
        // Storage permissions are granted before every test, so the picker and upload steps find
        // them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Signs in as a new user with the given assets (name, colour pairs) and opens the gallery from home. */
    private Gallery360Activity open(String user, Object... assets) throws Exception {
        userId = server.addUser(user, user + "@example.com", "secret12");
        // assets alternates a name and a Color, so i steps by two, and an odd count would fail at
        // assets[i + 1]. Each Color becomes a fresh JPEG whose bytes are stored under that name.
        for (int i = 0; i < assets.length; i += 2) {
            server.addAsset(userId, (String) assets[i], Files.readAllBytes(jpeg((Color) assets[i + 1]).toPath()));
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText("secret12");
        login.findViewById(R.id.email_sign_in_button).performClick();
        Screens.follow(MainActivity.class).onNavigationItemSelected(new RoboMenuItem(R.id.nav_360gallery));
        Gallery360Activity gallery = Screens.follow(Gallery360Activity.class);
        // The spinner stopping marks the end of the first load, so callers start from a filled
        // grid.
        waitUntil(() -> !page(gallery).getSwipeRefreshLayout().isRefreshing());
        return gallery;
    }

    private static CloudPageFragment page(Gallery360Activity gallery) {
        return (CloudPageFragment) gallery.getSupportFragmentManager().findFragmentByTag(CloudPageFragment.TAG);
    }

    /** A 2:1 JPEG of one colour. */
    private static File jpeg(Color color) throws Exception {
        BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(color);
        graphics.fillRect(0, 0, 64, 32);
        File file = File.createTempFile("pano", ".jpg");
        file.deleteOnExit();
        ImageIO.write(image, "jpg", file);
        return file;
    }

    private static void pick(Gallery360Activity gallery, int result, Intent data) {
        gallery.findViewById(R.id.add_cloud_img).performClick();
        // The add button must have started an activity for a result. Its intent is passed back
        // with the given result code and data, as the system would do after the user picks or
        // cancels.
        shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivityForResult().intent, result, data);
    }

    private static void upload(Gallery360Activity gallery, Uri picked) {
        pick(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        // A picked image is not sent until this confirmation dialog is accepted.
        Screens.confirmDialog();
    }

    private static List<String> names(Gallery360Activity gallery) {
        RecyclerView grid = gallery.findViewById(R.id.recycler_view);
        List<String> names = new ArrayList<>();
        // Reads the rows the RecyclerView has laid out, not the adapter, so only items currently
        // on screen are listed, in display order.
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.txt_address)).getText().toString());
        }
        return names;
    }

    private static View item(Gallery360Activity gallery, String name) {
        RecyclerView grid = gallery.findViewById(R.id.recycler_view);
        // indexOf gives -1 for an absent name, and getChildAt then returns null.
        return grid.getChildAt(names(gallery).indexOf(name));
    }

    /** The colour in the middle of the item's thumbnail, once one has loaded. */
    private static int thumbnailColour(View item) {
        ImageView view = item.findViewById(R.id.cloud_img_view);
        // The wait lasts until Glide's bitmap drawable replaces whatever the view showed before.
        waitUntil(() -> view.getDrawable() instanceof GlideBitmapDrawable);
        Bitmap bitmap = ((GlideBitmapDrawable) view.getDrawable()).getBitmap();
        // The source JPEGs are 64 by 32, so a width of twice the height shows that the thumbnail
        // kept the 2:1 shape.
        assertEquals(2 * bitmap.getHeight(), bitmap.getWidth());
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void twoUploadedImagesAppearWithTheirOwnThumbnails() throws Exception {
        Gallery360Activity gallery = open("ann");
        Retrofit api = ApiClient.getClient();
        upload(gallery, Uri.fromFile(jpeg(Color.RED)));
        waitUntil(() -> names(gallery).size() == 1);
        // a gallery item with no file path of its own is copied first
        Uri item = Uri.parse("content://media.example/images/7");
        shadowOf(gallery.getContentResolver()).registerInputStream(item, new FileInputStream(jpeg(Color.BLUE)));
        upload(gallery, item);
        waitUntil(() -> names(gallery).size() == 2);
        RecyclerView grid = gallery.findViewById(R.id.recycler_view);
        // Row 0 holds the most recent upload, so blue is expected first and red second.
        int newest = thumbnailColour(grid.getChildAt(0)), oldest = thumbnailColour(grid.getChildAt(1));
        // OR-ing 0x0F0F0F sets the low four bits of each channel on both sides, so small JPEG
        // colour errors are ignored. For example, a decoded 0xFFFE0102 becomes 0xFFFF0F0F, the
        // same as pure red after the mask.
        assertEquals(Color.BLUE.getRGB() | 0x0F0F0F, newest | 0x0F0F0F);
        assertEquals(Color.RED.getRGB() | 0x0F0F0F, oldest | 0x0F0F0F);
        assertEquals(2, server.assets(userId).size());
        // the uploads' own clients leave the app's API client as it was
        assertSame(api, ApiClient.getClient());
    }

    @Test
    public void anUploadAfterTheSessionExpiredRenewsItAndGoesOn() throws Exception {
        Gallery360Activity gallery = open("fay");
        // The session is flagged expired before the upload. The test passes only if the upload
        // still lands and the flag ends up cleared.
        AlmeTecApplication.getInstance().setTokenExpiredStatus(true);
        upload(gallery, Uri.fromFile(jpeg(Color.RED)));
        waitUntil(() -> names(gallery).size() == 1);
        assertFalse(AlmeTecApplication.getInstance().isTokenExpired());
    }

    @Test
    public void theGridLoadsTheNextPageAtItsEnd() throws Exception {
        // Two slots per asset give PAGE_SIZE + 2 images, more than one page, so reaching the full
        // count requires the grid to fetch a second page. i / 2 numbers the rooms from 0.
        Object[] assets = new Object[2 * (StandInServer.PAGE_SIZE + 2)];
        for (int i = 0; i < assets.length; i += 2) {
            assets[i] = "Room " + i / 2;
            assets[i + 1] = Color.GRAY;
        }
        Gallery360Activity gallery = open("ida", assets);
        RecyclerView grid = gallery.findViewById(R.id.recycler_view);
        waitUntil(() -> grid.getAdapter().getItemCount() == StandInServer.PAGE_SIZE + 2);
    }

    @Test
    public void renamedImageShowsItsNewNameAfterARefresh() throws Exception {
        Gallery360Activity gallery = open("bea", "Kitchen", Color.GREEN);
        item(gallery, "Kitchen").findViewById(R.id.btn_edit).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Living room");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> names(gallery).contains("Living room"));
        // The refresh reloads from the server, which shows the rename was stored and not only
        // applied to the row on screen.
        page(gallery).onRefresh();
        waitUntil(() -> !page(gallery).getSwipeRefreshLayout().isRefreshing());
        assertEquals("[Living room]", names(gallery).toString());
    }

    @Test
    public void deletedImageLeavesTheGridAndTheServer() throws Exception {
        Gallery360Activity gallery = open("cal", "Hall", Color.GREEN, "Garden", Color.BLUE);
        item(gallery, "Hall").findViewById(R.id.btn_delete).performClick();
        Screens.confirmDialog();
        waitUntil(() -> names(gallery).size() == 1);
        assertEquals("[Garden]", names(gallery).toString());
        assertEquals(1, server.assets(userId).size());
        assertEquals("Garden", server.assets(userId).get(0).get("name").getAsString());
    }

    @Test
    public void pickingNothingChangesNothing() throws Exception {
        Gallery360Activity gallery = open("dot");
        // The dialog shown before a cancelled pick must still be the latest one afterwards, which
        // proves that a cancelled pick opens no confirmation.
        Dialog shown = ShadowDialog.getLatestDialog();
        pick(gallery, Activity.RESULT_CANCELED, null);
        waitUntil(() -> true);
        assertSame(shown, ShadowDialog.getLatestDialog());

        // This pick carries a real file, but the negative button of its confirmation is pressed.
        // The refresh then shows that nothing reached the server or the grid.
        pick(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg(Color.RED))));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        page(gallery).onRefresh();
        waitUntil(() -> !page(gallery).getSwipeRefreshLayout().isRefreshing());
        assertTrue(server.assets(userId).isEmpty());
        assertTrue(names(gallery).isEmpty());
    }

    @Test
    public void anImageOverThePlanLimitShowsTheSizeMessage() throws Exception {
        Gallery360Activity gallery = open("eli");
        // The user's plan is replaced with one named Tiny. The upload that follows must be refused
        // with the size-exceeded message and leave the server empty.
        server.setMembership(userId, "Tiny", 1, 0.0001, 1, 10, 10, 10);
        upload(gallery, Uri.fromFile(jpeg(Color.RED)));
        String message = gallery.getString(R.string.cloud_file_size_exceeded);
        waitUntil(() -> Screens.dialogText().contains(message));
        assertTrue(server.assets(userId).isEmpty());
    }
}
