/*
 * Tests of the new Gear 360 flow. Each test builds its own StandInCamera, drives the app's real
 * screens under Robolectric and asserts on the SDK's device, on what the camera recorded (actions,
 * streams, photos), on toasts and on result intents. tapCamera opens DiscoveryActivity and
 * connects, nextStarted waits for the screen the connection starts, and preview builds
 * PreviewActivity and waits until it is previewing. Because the camera answers asynchronously,
 * every check goes through waitUntil, which moves the looper clock along with real time. The
 * camera field is shared with tearDown, which closes the camera and waits until the SDK drops the
 * device.
 */
package io.almetec.android.sdk.camera.ocamera.gear360.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.device.Device;
import com.samsung.android.sdk.gear360.device.data.StorageInformation;

import io.almetec.android.sdk.R;
import io.almetec.android.sdk.camera.ocamera.Constants;
import io.almetec.android.sdk.camera.ocamera.gear360.connection.DiscoveryActivity;
import io.almetec.android.sdk.main.YouVRSDK;
import io.almetec.android.sdk.main.service.model.ManyPano;
import io.almetec.android.sdk.main.service.model.Pano;
import io.almetec.android.sdk.main.ui.CreatePanoActivity;
import io.almetec.android.sdk.main.ui.activity.Gear360Activity;
import io.almetec.android.sdk.main.ui.guide.GuideAlmeTecActivity;
import io.almetec.android.sdk.main.util.FileUtil;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

/**
 * The new Gear 360 model with the stand-in camera: pairing list and connect over Bluetooth,
 * Wi-Fi Direct and UPnP, the live preview, photos, the camera's file list and copies, batch
 * mode, a refused handshake, and the editor's path that returns a Pano.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInCamera.WifiDirect.class)
public class Gear360Test {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every test assigns this first; it stays null only if construction failed, and tearDown then
     * skips the close.
     */
    private StandInCamera camera;

    @Before
    public void setUp() {
        // A phone that the device table lists for the new Gear 360.
        ShadowBuild.setModel("SM-G950F");
        // Granted before any activity is built, so permission checks made while the screens are
        // created already see them granted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.NEARBY_WIFI_DEVICES, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() throws Exception {
        if (camera != null) {
            // Waiting here means each test ends with YouVRSDK.sdk().getDevice() null, so the next
            // test does not start out connected.
            camera.close();
            // The phone notices the closed link and takes the connection down.
            waitUntil(() -> YouVRSDK.sdk().getDevice() == null);
        }
    }

    @Test
    public void connectsToThePairedCameraAndStartsThePreview() throws Exception {
        // A null refusal lets the handshake succeed; refusedHandshakeShowsTheConnectionError
        // passes a message to have it refused.
        camera = new StandInCamera(null);
        DiscoveryActivity discovery = tapCamera(new Intent(app, DiscoveryActivity.class));
        // The connection completes asynchronously, so the preview intent shows up only after the
        // handshake; reading it without waiting would find nothing.
        Intent previewIntent = nextStarted(discovery);

        Device device = YouVRSDK.sdk().getDevice();
        assertTrue(device.isConnected());
        assertEquals(StandInCamera.SERIAL, device.getSerialNumber());
        assertEquals(StandInCamera.FIRMWARE, device.getFirmwareVersion());
        assertEquals(PreviewActivity.class.getName(), previewIntent.getComponent().getClassName());
        preview(previewIntent);
        // The preview switching the camera into its live-view state is recorded as this action
        // string, and exactly one stream should be open for it.
        assertTrue(camera.actions.contains("SetOperationState changeToRVF"));
        assertEquals(1, camera.streams.size());
    }

    @Test
    public void cameraTurnedOffDuringThePreviewShowsDisconnected() throws Exception {
        camera = new StandInCamera(null);
        PreviewActivity preview = preview(nextStarted(tapCamera(new Intent(app, DiscoveryActivity.class))));

        camera.close();
        // The dropped link is noticed asynchronously, so the test polls until the screen finishes
        // before it checks the toast and the device.
        waitUntil(preview::isFinishing);
        assertEquals(app.getString(R.string.disconnected), ShadowToast.getTextOfLatestToast());
        assertNull(YouVRSDK.sdk().getDevice());
    }

    @Test
    public void twoPhotosAreListedAndOneIsCopiedFromTheCamera() throws Exception {
        camera = new StandInCamera(null);
        // batchIntent's capturing-mode extra reaches DiscoveryActivity and then the preview, which
        // puts both in batch mode.
        PreviewActivity preview = preview(nextStarted(tapCamera(batchIntent())));
        takeTwoPhotos(preview);

        // Calls the click handler directly; the handler is given no view.
        preview.onFileManagerClicked(null);
        FileManagerActivity files = Robolectric.buildActivity(FileManagerActivity.class,
                shadowOf(preview).getNextStartedActivity()).setup().get();
        ListView list = files.findViewById(R.id.list_files);
        // The file list is loaded from the camera asynchronously; both photos must be listed
        // before the rows are read.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        // Newest first: the second photo taken is at row 0.
        assertEquals("SAM_0002", list.getAdapter().getItem(0));
        assertEquals("SAM_0001", list.getAdapter().getItem(1));

        // Row 1 is SAM_0001, the first photo taken, which is why the copy is compared against
        // photos.get(0).
        list.performItemClick(null, 1, 1);
        waitUntil(() -> app.getString(R.string.copy_successful).equals(ShadowToast.getTextOfLatestToast()));
        // The copy is saved under the camera's name with .jpg appended, inside the folder named by
        // Constants.DIR_NAME.
        File copy = new File(FileUtil.makeExternalFolder(Constants.DIR_NAME), "SAM_0001.jpg");
        assertArrayEquals(camera.photos.get(0).jpeg, Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void batchModeDownloadsEveryShot() throws Exception {
        camera = new StandInCamera(null);
        PreviewActivity preview = preview(nextStarted(tapCamera(batchIntent())));
        takeTwoPhotos(preview);

        // Ends batch capture; the preview then finishes with both shots in its result.
        preview.findViewById(R.id.finish_capture).performClick();
        waitUntil(preview::isFinishing);
        Intent result = shadowOf(preview).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        assertEquals(CreatePanoActivity.REQUEST_CODE_CAPTURE_MANY, result.getIntExtra(CreatePanoActivity.EXTRA_CAPTURING_MODE, 0));
        ManyPano images = (ManyPano) result.getSerializableExtra(CreatePanoActivity.EXTRA_MSG_IMAGES);
        assertEquals(2, images.getImages().size());
        for (Pano image : images.getImages()) {
            byte[] bytes = Files.readAllBytes(new File(image.getPath()).toPath());
            // Each downloaded file must equal one of the two photos; the order of the images is
            // not checked.
            assertTrue(Arrays.equals(camera.photos.get(0).jpeg, bytes) || Arrays.equals(camera.photos.get(1).jpeg, bytes));
        }
    }

    @Test
    public void refusedHandshakeShowsTheConnectionError() throws Exception {
        camera = new StandInCamera("Not allowed");
        DiscoveryActivity discovery = tapCamera(new Intent(app, DiscoveryActivity.class));

        waitUntil(() -> app.getString(R.string.device_connection_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(YouVRSDK.sdk().getDevice());
        // After the refusal no further screen was started.
        assertNull(shadowOf(discovery).getNextStartedActivity());
    }

    @Test
    public void storageInformationTellsUsedFromAvailable() throws Exception {
        camera = new StandInCamera(null);
        nextStarted(tapCamera(new Intent(app, DiscoveryActivity.class)));
        AtomicReference<StorageInformation> storage = new AtomicReference<>();
        YouVRSDK.sdk().getDevice().getStorageInformation(new ResponseListener<StorageInformation>() {
            @Override
            public void onSucceed(StorageInformation information) {
                storage.set(information);
            }

            @Override
            public void onFailed(ErrorCode errorCode, String message) {
                fail(message);
            }
        });
        waitUntil(() -> storage.get() != null);
        // A fresh camera with no photos reports nothing used and its whole CAPACITY as available.
        assertEquals(0, storage.get().getUsedSize());
        assertEquals(StandInCamera.CAPACITY, storage.get().getAvailableSize());
    }

    @Test
    public void editorGear360PathReturnsAPano() throws Exception {
        camera = new StandInCamera(null);
        // Enters through the editor on its Gear 360 request, as an app embedding the SDK would.
        CreatePanoActivity editor = Robolectric.buildActivity(CreatePanoActivity.class, new Intent(app, CreatePanoActivity.class)
                .putExtra(CreatePanoActivity.EXTRA_REQUEST_CODE, CreatePanoActivity.REQUEST_CODE_CAMERA_WITH_GEAR360)).setup().get();
        // A new user gets the Gear 360 guide first.
        Intent guide = shadowOf(editor).getNextStartedActivity();
        assertEquals(202, guide.getIntExtra(GuideAlmeTecActivity.EXTRA_GUIDE_REQUEST_CODE, 0));
        // Answering the guide with RESULT_OK lets the editor go on and start the chooser.
        shadowOf(editor).receiveResult(guide, Activity.RESULT_OK, new Intent());

        Intent chooserIntent = shadowOf(editor).getNextStartedActivity();
        Gear360Activity chooser = Robolectric.buildActivity(Gear360Activity.class, chooserIntent).setup().get();
        // Chooses the new-model path, which starts DiscoveryActivity.
        chooser.findViewById(R.id.btn_new_gear360).performClick();
        Intent discoveryIntent = shadowOf(chooser).getNextStartedActivity();
        DiscoveryActivity discovery = tapCamera(discoveryIntent);
        Intent previewIntent = nextStarted(discovery);
        PreviewActivity preview = preview(previewIntent);
        // A single shot, not batch mode, so the preview finishes with one picture.
        preview.findViewById(R.id.capture_btn).performClick();
        waitUntil(preview::isFinishing);

        // Robolectric does not deliver results by itself, so each result is handed back in reverse
        // order of starting, each with the intent its parent started: preview to discovery,
        // discovery to chooser, chooser to editor.
        shadowOf(discovery).receiveResult(previewIntent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        shadowOf(chooser).receiveResult(discoveryIntent, shadowOf(discovery).getResultCode(), shadowOf(discovery).getResultIntent());
        shadowOf(editor).receiveResult(chooserIntent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Pano pano = (Pano) shadowOf(editor).getResultIntent().getSerializableExtra("pano");
        assertEquals(16, pano.getCameraType());
        byte[] photo = camera.photos.get(0).jpeg;
        byte[] file = Files.readAllBytes(new File(pano.getPath()).toPath());
        // The editor adds its XMP packet; the picture itself is the camera's.
        assertArrayEquals(Arrays.copyOfRange(photo, photo.length - 200, photo.length),
                Arrays.copyOfRange(file, file.length - 200, file.length));
    }

    private Intent batchIntent() {
        return new Intent(app, DiscoveryActivity.class)
                .putExtra(CreatePanoActivity.EXTRA_CAPTURING_MODE, CreatePanoActivity.REQUEST_CODE_CAPTURE_MANY);
    }

    /** Opens the camera list, which shows the paired stand-in, and taps it. */
    private DiscoveryActivity tapCamera(Intent intent) {
        // setup() takes the activity through create, start and resume, so the paired camera is
        // already listed.
        DiscoveryActivity discovery = Robolectric.buildActivity(DiscoveryActivity.class, intent).setup().get();
        ListView list = discovery.findViewById(R.id.list_devices);
        assertEquals(StandInCamera.NAME, list.getAdapter().getItem(0));
        // Clicking row 0 (no view, id 0) starts the connection.
        list.performItemClick(null, 0, 0);
        return discovery;
    }

    private static Intent nextStarted(Activity activity) {
        // peek leaves the intent queued while polling; getNextStartedActivity then removes it, so
        // a later call sees only screens started after it.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static PreviewActivity preview(Intent intent) {
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        // Reads the screen's own flag, which turns true once the live preview is running.
        waitUntil(() -> preview.mIsPreviewing);
        return preview;
    }

    private void takeTwoPhotos(PreviewActivity preview) {
        for (int shots = 1; shots <= 2; shots++) {
            // The lambda needs an effectively final copy of the loop counter.
            int taken = shots;
            preview.findViewById(R.id.capture_again).performClick();
            // Waits until this shot's file id has arrived, so the next click does not come while
            // the previous shot is still in progress.
            waitUntil(() -> preview.fileIds.size() == taken);
        }
        // The camera itself saw exactly two captures, no more than the screen recorded.
        assertEquals(2, camera.photos.size());
    }

    /** Runs the main looper, with its clock following the real one, until the condition holds. */
    private static void waitUntil(BooleanSupplier condition) {
        // The condition is checked before the looper runs, so a condition that already holds
        // returns without idling at all.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out");
            }
            // idleFor moves the looper clock 20 ms ahead and runs what falls due; the real sleep
            // that follows gives other threads the same 20 ms. A task posted with a 1000 ms delay
            // thus runs after about 50 rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
