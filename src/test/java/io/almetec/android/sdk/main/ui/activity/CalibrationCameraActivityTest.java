/*
 * Runs the calibration capture end to end. CreatePanoActivity with code 5458 opens
 * CalibrationCameraActivity, a rotator is picked and the shadowed camera shows a preview. One tap
 * on capture then takes a nine-shot sweep. The result carries a map of nine image files that must
 * all gain content, and the rotator must have turned at least 40 per shot. Going back to the flow
 * finishes it as well.
 */
package io.almetec.android.sdk.main.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import io.almetec.android.sdk.R;
import io.almetec.android.sdk.Screens;
import io.almetec.android.sdk.StandInCamera;
import io.almetec.android.sdk.Phone;
import io.almetec.android.sdk.StandInRotator;
import io.almetec.android.sdk.StartedScreens;
import io.almetec.android.sdk.main.ui.CreatePanoActivity;

import java.io.File;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInCamera.ShadowSession.class, StandInCamera.ShadowShot.class})
public class CalibrationCameraActivityTest {
    /** Its screens answer the rotator's events: they leave the bus after each test. */
    @Rule
    public final StartedScreens screens = new StartedScreens();

    @Test
    public void nineShotSweepSendsItsImages() {
        StandInCamera.install();
        StandInRotator rotator = Phone.withRotator();
        Screens.allowCapture();
        CreatePanoActivity flow = Robolectric.buildActivity(CreatePanoActivity.class,
                new Intent().putExtra(CreatePanoActivity.EXTRA_REQUEST_CODE, 5458)).setup().get();
        CalibrationCameraActivity calibration = Screens.next(flow, CalibrationCameraActivity.class);
        Screens.pickRotator(calibration, rotator);
        StandInCamera.showPreview(calibration, R.id.texture);
        // Capture is tapped only after the camera reports nine as its maximum shot count.
        Screens.until(() -> calibration.uCamera.getMaxNumberOfPhotos() == 9);
        // turned is a running total, so the sweep is measured from this start value.
        int start = rotator.turned;
        Screens.tap(calibration.captureBtn);
        Screens.until(calibration::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(calibration).getResultCode());
        @SuppressWarnings("unchecked")
        Map<Integer, String> files = (Map<Integer, String>) shadowOf(calibration).getResultIntent()
                .getSerializableExtra(CalibrationCameraActivity.EXTRA_CALIBRATION_FILES);
        assertEquals(9, files.size());
        // Waits until every returned file has content, rather than checking at once.
        Screens.until(() -> files.values().stream().allMatch(path -> new File(path).length() > 0));
        assertEquals(9, StandInCamera.shots());
        // Nine shots at 40 or more each means at least 360 in total. The failure message shows the
        // actual amount turned.
        assertTrue("turned " + (rotator.turned - start), rotator.turned - start >= 9 * 40);
        // Returning the calibration result to the flow makes the flow finish too.
        Screens.back(flow, calibration);
        assertTrue(flow.isFinishing());
    }
}
