/*
 * Runs the rotator capture screen up to its activation check and exercises its controls. phone
 * installs the camera, attaches a rotator, marks the guide shown and grants permissions. refusal
 * finds the showing alert whose message is the camera_not_activated text, or returns null. The
 * first test goes through CreatePanoActivity with 5454, and the second works the lens, exposure,
 * focus, lock and HDR controls, then the rotator's error dialog.
 */
package io.almetec.android.sdk.main.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import io.almetec.android.sdk.R;
import io.almetec.android.sdk.Screens;
import io.almetec.android.sdk.StandInCamera;
import io.almetec.android.sdk.Phone;
import io.almetec.android.sdk.StandInRotator;
import io.almetec.android.sdk.StartedScreens;
import io.almetec.android.sdk.main.YouVRSDK;
import io.almetec.android.sdk.main.ble.BleController;
import io.almetec.android.sdk.main.ui.CreatePanoActivity;
import io.almetec.android.sdk.main.ui.ScanActivity;
import io.almetec.android.sdk.str.LenSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The screen's activation check (URotatorCameraActivity:634) answers no, and UCamera opens no
 * camera for that answer: the rotator capture gets as far as that check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInCamera.ShadowSession.class, StandInCamera.ShadowShot.class})
public class URotatorCameraActivityTest {
    /** Its screens answer the rotator's events: they leave the bus after each test. */
    @Rule
    public final StartedScreens screens = new StartedScreens();

    private static StandInRotator phone() {
        StandInCamera.install();
        StandInRotator rotator = Phone.withRotator();
        YouVRSDK.sdk().myDB().putGuideShown(true);
        Screens.allowCapture();
        return rotator;
    }

    // Searches every dialog shown so far, keeping only a showing AlertDialog whose message equals
    // the refusal text. A refusal that was dismissed earlier is skipped by the isShowing check.
    private static AlertDialog refusal(Activity screen) {
        String refused = screen.getString(R.string.camera_not_activated);
        return (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && d.isShowing() && refused.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
                .findFirst().orElse(null);
    }

    @Test
    public void rotatorIsPickedThenTheActivationCheckStopsTheSweep() {
        StandInRotator rotator = phone();
        CreatePanoActivity flow = Robolectric.buildActivity(CreatePanoActivity.class,
                new Intent().putExtra(CreatePanoActivity.EXTRA_REQUEST_CODE, 5454)).setup().get();
        URotatorCameraActivity capture = Screens.next(flow, URotatorCameraActivity.class);
        Screens.pickRotator(capture, rotator);
        // Picking the rotator connects the shared BleController, and the rotator turns 20, as it
        // does after a scan.
        assertTrue(BleController.getDefault().isConnected());
        Screens.until(() -> rotator.turned == 20);

        AlertDialog refused = refusal(capture);
        // The sweep stopped before a stitcher was made or any shot was taken. Its positive button
        // and going back leave the flow cancelled.
        assertNull(capture.stitcher);
        assertEquals(0, StandInCamera.shots());
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.back(flow, capture);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(flow).getResultCode());
        assertTrue(flow.isFinishing());
    }

    @Test
    public void controlsAndTheRotatorErrorDialog() {
        StandInRotator rotator = phone();
        // A calibration entry for fisheye150 is stored before the screen opens. After that, the
        // lens button selects R_FISHEYE_150 and the status shows the lens warning.
        YouVRSDK.sdk().myDB().setCalParams("{\"fisheye150\":{\"status\":1,\"HFoV\":150}}");
        URotatorCameraActivity capture = Robolectric.buildActivity(URotatorCameraActivity.class).setup().get();
        Screens.pickRotator(capture, rotator);
        refusal(capture).dismiss();

        Screens.tap(capture.findViewById(R.id.btnAlmeTecLens));
        assertEquals(LenSet.R_FISHEYE_150, YouVRSDK.sdk().lenset().getLastLensValue());
        assertEquals(capture.getString(R.string.lens_warning_on),
                ((TextView) capture.findViewById(R.id.camera_status_text)).getText().toString());

        // Tapping AE turns auto exposure off and shows the exposure bar. Progress 20 on that bar
        // gives an exposure value of 8.
        Screens.tap(capture.findViewById(R.id.camera_ae));
        SeekBar exposure = capture.findViewById(R.id.seekbar_exposure);
        assertFalse(capture.uCamera.isAeMode());
        assertEquals(View.VISIBLE, exposure.getVisibility());
        exposure.setProgress(20);
        assertEquals(8, capture.uCamera.getExposureValue());
        // Manual focus is refused with a toast, so AF mode stays on.
        Screens.tap(capture.findViewById(R.id.camera_af));
        assertEquals("Manual focus is not supported", ShadowToast.getTextOfLatestToast());
        assertTrue(capture.uCamera.isAfMode());
        Screens.tap(capture.findViewById(R.id.camera_aef_lock));
        assertTrue(capture.uCamera.isA3Locked());
        Screens.tap(capture.findViewById(R.id.camera_hdr));
        assertTrue(YouVRSDK.sdk().myDB().IsUCameraHdrEnabled());

        // Code 0x12, which BleControllerTest reads as OFF, raises the rotator connection error.
        // Its positive button starts ScanActivity for a result.
        rotator.press(0x12);
        assertEquals(capture.getString(R.string.rotator_connection_error), Screens.message(Screens.dialog()));
        Screens.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ScanActivity.class.getName(),
                shadowOf(capture).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
