/*
 * Exercises CreatePanoActivity as the router from request codes to capture screens, using
 * Robolectric to read which activity it starts next and what result it sets. start builds the
 * activity with a request code, and started pops the next started intent. The guide flags in MyDB,
 * the gyroscope feature and the capture permissions decide whether a guide, a dialog or the
 * capture screen comes first. Later tests call onActivityResult directly to cover the returned
 * stitched pano, mode switches and cancelling.
 */
package io.almetec.android.sdk.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import io.almetec.android.sdk.Screens;
import io.almetec.android.sdk.StandInCamera;
import io.almetec.android.sdk.camera.ocamera.osc.CaptureMoreActivity;
import io.almetec.android.sdk.main.YouVRSDK;
import io.almetec.android.sdk.main.service.model.Pano;
import io.almetec.android.sdk.main.ui.activity.CalibrationCameraActivity;
import io.almetec.android.sdk.main.ui.activity.Gear360Activity;
import io.almetec.android.sdk.main.ui.activity.TimeLapseCameraActivity;
import io.almetec.android.sdk.main.ui.activity.UHandheldCameraActivity;
import io.almetec.android.sdk.main.ui.activity.URotatorCameraActivity;
import io.almetec.android.sdk.main.ui.guide.GuideAlmeTecActivity;
import io.almetec.android.sdk.main.util.MyDB;
import io.almetec.android.sdk.main.util.XmpInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CreatePanoActivityTest {
    private MyDB db;

    /**
     * Grants the capture permissions before each test so routing is not held at the permission
     * request. The permission test denies them again.
     */
    @Before
    public void allowed() {
        db = YouVRSDK.sdk().myDB();
        Screens.allowCapture();
    }

    /**
     * setup runs the activity through create, start and resume, so routing has already happened
     * when this returns.
     */
    private static CreatePanoActivity start(int requestCode) {
        return Robolectric.buildActivity(CreatePanoActivity.class,
                new Intent().putExtra(CreatePanoActivity.EXTRA_REQUEST_CODE, requestCode)).setup().get();
    }

    /**
     * Each call removes the intent it reads from the shadow's queue. A second call sees only later
     * starts.
     */
    private static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void routesEachRequestCode() {
        // With all three guides marked shown and a gyroscope present, each code goes straight to
        // its capture screen.
        db.putGuideShown(true);
        db.putThetaGuideShown(true);
        db.putGearGuideShown(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE, true);
        assertEquals(URotatorCameraActivity.class.getName(), started(start(5453)));
        assertEquals(URotatorCameraActivity.class.getName(), started(start(5454)));
        assertEquals(UHandheldCameraActivity.class.getName(), started(start(5455)));
        // Three different codes share the CaptureMoreActivity route.
        for (int code : new int[]{5456, 5463, 5467}) {
            assertEquals(CaptureMoreActivity.class.getName(), started(start(code)));
        }
        assertEquals(Gear360Activity.class.getName(), started(start(5457)));
        assertEquals(CalibrationCameraActivity.class.getName(), started(start(5458)));
        assertEquals(TimeLapseCameraActivity.class.getName(), started(start(5462)));
        // An unknown code starts nothing and leaves RESULT_CANCELED.
        CreatePanoActivity other = start(1);
        assertNull(started(other));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
    }

    @Test
    public void firstRunShowsTheGuideThenTheCapture() {
        // The guide is not yet marked shown here, so 5453 first opens GuideAlmeTecActivity for a
        // result. Only an OK from it leads on to URotatorCameraActivity.
        CreatePanoActivity flow = start(5453);
        Intent guide = shadowOf(flow).getNextStartedActivityForResult().intent;
        assertEquals(GuideAlmeTecActivity.class.getName(), guide.getComponent().getClassName());
        // Feeds the guide's OK back as if the guide had finished.
        shadowOf(flow).receiveResult(guide, Activity.RESULT_OK, null);
        assertEquals(URotatorCameraActivity.class.getName(), started(flow));
    }

    @Test
    public void withoutAGyroscopeOffersTheRotator() {
        // With no gyroscope feature, 5455 starts nothing and waits on a dialog. Its negative
        // button leads to the rotator capture instead.
        CreatePanoActivity flow = start(5455);
        assertNull(started(flow));
        // Marked before answering, so the route taken after the dialog finds the guide already
        // shown.
        db.putGuideShown(true);
        Screens.answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(URotatorCameraActivity.class.getName(), started(flow));
    }

    @Test
    public void permissionGateAsksAgainOrCloses() {
        // Once the capture permissions are denied, start requests them: seven permissions in all.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Screens.CAPTURE_PERMISSIONS);
        CreatePanoActivity flow = start(5453);
        String[] asked = shadowOf(flow).getLastRequestedPermission().requestedPermissions;
        assertEquals(7, asked.length);
        int[] denied = new int[asked.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Answering every request with denied brings up a dialog that offers to ask again or to
        // close. Its negative button closes the activity.
        flow.onRequestPermissionsResult(0, asked, denied);
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.until(() -> true);
        assertTrue(flow.isFinishing());
    }

    @Test
    public void capturedPanoGetsXmpAndIsReturned() throws IOException {
        // Started with an unrouted code so nothing else is launched, then given a stitched result
        // by hand.
        CreatePanoActivity flow = start(1);
        File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pano.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            // The file must hold real JPEG bytes, because XmpInterface later reads metadata back
            // from this same path.
            out.write(StandInCamera.jpeg(1));
        }
        Pano pano = new Pano(jpeg.getPath());
        pano.setCameraType(13);
        pano.setVLookAtMin(-30);
        pano.setVLookAtMax(30);
        // The Pano goes in as a serializable extra under EXTRA_PANO_JSON. The activity returns it
        // under the key pano.
        flow.onActivityResult(CreatePanoActivity.REQUEST_STITCH, Activity.RESULT_OK,
                new Intent().putExtra(CreatePanoActivity.EXTRA_PANO_JSON, pano));
        assertEquals(Activity.RESULT_OK, shadowOf(flow).getResultCode());
        Pano returned = (Pano) shadowOf(flow).getResultIntent().getSerializableExtra("pano");
        assertEquals(jpeg.getPath(), returned.getPath());
        // Reading XMP from the file shows the activity wrote the current lens value and the pano's
        // vertical look-at maximum of 30 into it.
        XmpInterface xmp = new XmpInterface(jpeg.getPath());
        assertEquals(YouVRSDK.sdk().lenset().getLastLensValue(), (int) xmp.getLensType());
        assertEquals(30, xmp.getVLookAtMax(), 0.01);
    }

    @Test
    public void relaysModeSwitchesAndCancels() {
        db.putGuideShown(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE, true);
        CreatePanoActivity flow = start(5453);
        // Pops the initial URotatorCameraActivity start so that the next started call sees only
        // what the results cause.
        started(flow);
        // An OK result with the action switch2Handheld or switch2Rotator starts capture again in
        // the other mode instead of finishing.
        flow.onActivityResult(CreatePanoActivity.REQUEST_STITCH, Activity.RESULT_OK, new Intent("switch2Handheld"));
        assertEquals(UHandheldCameraActivity.class.getName(), started(flow));
        flow.onActivityResult(CreatePanoActivity.REQUEST_STITCH, Activity.RESULT_OK, new Intent("switch2Rotator"));
        assertEquals(URotatorCameraActivity.class.getName(), started(flow));
        // A cancelled result with no data ends the flow with RESULT_CANCELED.
        flow.onActivityResult(CreatePanoActivity.REQUEST_STITCH, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(flow).getResultCode());
        assertTrue(flow.isFinishing());
    }
}
