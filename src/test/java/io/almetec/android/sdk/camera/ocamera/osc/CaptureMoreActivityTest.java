/*
 * Tests of CaptureMoreActivity reached through CreatePanoActivity on its Theta request, against an
 * OscCamera started by each test. open() starts the camera at the given API level, puts its
 * address in the OSC host system property, builds the editor, keeps the capture intent the editor
 * starts for a result, and returns the capture screen once a preview frame shows. result() waits
 * for that screen to finish and feeds its result back through the editor, which is what the tests
 * assert on. open() must run first, since it sets the camera, createPano and captureIntent fields
 * that the other helpers and the after-test cleanup use.
 */
package io.almetec.android.sdk.camera.ocamera.osc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.almetec.android.sdk.R;
import io.almetec.android.sdk.camera.ocamera.Constants;
import io.almetec.android.sdk.main.YouVRSDK;
import io.almetec.android.sdk.main.service.model.ManyPano;
import io.almetec.android.sdk.main.service.model.Pano;
import io.almetec.android.sdk.main.ui.CreatePanoActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.osc.OscCamera;

/**
 * The OSC capture screen as the tour editor's Theta path (request 5456) reaches it through
 * CreatePanoActivity, against the stand-in camera on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureMoreActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private OscCamera camera;
    private CreatePanoActivity createPano;
    private Intent captureIntent;

    @After
    public void stopCamera() {
        if (camera != null) {
            camera.stop();
        }
        // Cleared so that a later test never picks up this test's camera address.
        System.clearProperty(Constants.OSC_HOST_PROPERTY);
    }

    @Test
    public void takesAPictureAndReturnsItsPano() throws Exception {
        // API level 1, single shot.
        CaptureMoreActivity capture = open(1, false);
        click(capture, R.id.capture_btn);
        Intent result = result(capture);

        Pano pano = (Pano) result.getSerializableExtra("pano");
        byte[] got = Files.readAllBytes(new File(pano.getPath()).toPath());
        byte[] sent = camera.pictures().get(0);
        // The editor's path adds an XMP segment after the JFIF one; the rest is the camera's.
        int head = 4 + ((sent[4] & 0xFF) << 8 | sent[5] & 0xFF);
        // The segment inserted at head begins with a two-byte marker followed by its length, so
        // xmp covers the marker plus the length value; a length of 0x0100 gives xmp = 258.
        int xmp = 2 + ((got[head + 2] & 0xFF) << 8 | got[head + 3] & 0xFF);
        ByteArrayOutputStream rest = new ByteArrayOutputStream();
        rest.write(got, 0, head);
        // Dropping the xmp bytes at head must leave exactly the bytes the camera sent.
        rest.write(got, head + xmp, got.length - head - xmp);
        assertArrayEquals(sent, rest.toByteArray());
    }

    @Test
    public void takesTwoPicturesAndDownloadsBoth() throws Exception {
        // API level 2 in batch mode.
        CaptureMoreActivity capture = open(2, true);
        click(capture, R.id.capture_btn);
        // capture_again is enabled only once the first shot is done; clicking earlier would come
        // while it is still busy.
        waitFor(() -> capture.findViewById(R.id.capture_again).isEnabled());
        click(capture, R.id.capture_again);
        TextView status = capture.findViewById(R.id.camera_status_text);
        waitFor(() -> status.getText().toString().equals(capture.getString(R.string.osc_shots_taken, 2)));
        click(capture, R.id.finish_capture);

        List<Pano> panos = ((ManyPano) result(capture).getSerializableExtra(CreatePanoActivity.EXTRA_MSG_IMAGES)).getImages();
        assertEquals(2, panos.size());
        for (int i = 0; i < 2; i++) {
            // Batch files are compared whole and in order: the i-th pano is the camera's i-th
            // picture.
            assertArrayEquals(camera.pictures().get(i), Files.readAllBytes(new File(panos.get(i).getPath()).toPath()));
        }
    }

    @Test
    public void cameraNotAnsweringShowsDisconnected() throws Exception {
        CaptureMoreActivity capture = open(1, false);
        // The camera stops answering only after the preview has come up, so the failure hits the
        // capture.
        camera.setAnswering(false);
        click(capture, R.id.capture_btn);
        waitFor(() -> capture.getString(R.string.camera_disconnected).equals(ShadowToast.getTextOfLatestToast()));
        // The screen connects again; a camera that needs a session and gives none has failed.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(capture.getString(R.string.device_connection_failed), message.getText().toString());
    }

    @Test
    public void fullStoreShowsStoreFull() throws Exception {
        CaptureMoreActivity capture = open(2, false);
        // Set after the connection and preview, so the capture call is what reports the full
        // store.
        camera.setStoreFull(true);
        click(capture, R.id.capture_btn);
        waitFor(() -> capture.getString(R.string.osc_storage_full).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void closeCancelsTheCapture() throws Exception {
        CaptureMoreActivity capture = open(2, false);
        click(capture, R.id.imgBtnClose);
        // The single idle inside click suffices here: the close finishes the screen synchronously.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
        shadowOf(createPano).receiveResult(captureIntent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        // The editor passes the cancel on as its own result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(createPano).getResultCode());
    }

    /** The editor's Theta path up to a connected capture screen showing the preview. */
    private CaptureMoreActivity open(int apiLevel, boolean batch) throws Exception {
        camera = new OscCamera(apiLevel);
        System.setProperty(Constants.OSC_HOST_PROPERTY, camera.address());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // Reports external storage as mounted to the app while the downloaded pictures are saved.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Marks the Theta guide as seen, so the editor's first started screen is the capture
        // screen, as the next assertion requires.
        YouVRSDK.sdk().myDB().putThetaGuideShown(true);
        Intent intent = new Intent(app, CreatePanoActivity.class)
                .putExtra(CreatePanoActivity.EXTRA_REQUEST_CODE, CreatePanoActivity.REQUEST_CODE_CAMERA_WITH_THETA);
        if (batch) {
            intent.putExtra(CreatePanoActivity.EXTRA_CAPTURING_MODE, CreatePanoActivity.REQUEST_CODE_CAPTURE_MANY);
        }
        createPano = Robolectric.buildActivity(CreatePanoActivity.class, intent).setup().get();
        // Kept in a field because result() and closeCancelsTheCapture pass this same intent back
        // to the editor.
        captureIntent = shadowOf(createPano).getNextStartedActivityForResult().intent;
        assertEquals(CaptureMoreActivity.class.getName(), captureIntent.getComponent().getClassName());
        CaptureMoreActivity capture = Robolectric.buildActivity(CaptureMoreActivity.class, captureIntent).setup().get();
        ImageView preview = capture.findViewById(R.id.live_preview);
        // A drawable in the preview view means the first frame has arrived from the camera.
        waitFor(() -> preview.getDrawable() != null);
        return capture;
    }

    /** The capture screen's result, as CreatePanoActivity hands it back to the editor. */
    private Intent result(CaptureMoreActivity capture) throws Exception {
        waitFor(capture::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        // Feeds the result back as Android would, so the assertions check what the editor returns,
        // not the capture screen alone.
        shadowOf(createPano).receiveResult(captureIntent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(createPano).getResultCode());
        Intent result = shadowOf(createPano).getResultIntent();
        assertNotNull(result);
        return result;
    }

    private static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // A hidden button still accepts performClick, so visibility is asserted to keep the test
        // true to what a user could tap.
        assertEquals(View.VISIBLE, view.getVisibility());
        view.performClick();
        // Runs only the main-looper work already queued; asynchronous results are waited for with
        // waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round idles the looper, checks the condition and then sleeps 20 ms, for up to 20
        // seconds.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        // The latest toast goes into the failure message, so a timeout shows what the screen last
        // reported.
        fail("timed out; toast: " + ShadowToast.getTextOfLatestToast());
    }
}
