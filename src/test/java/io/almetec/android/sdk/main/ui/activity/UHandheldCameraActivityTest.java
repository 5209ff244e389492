/*
 * Drives the handheld capture by holding the phone at angles through Phone.hold and checks the
 * stitched pano that comes back. shoot starts the sweep upright and, after each saved shot, turns
 * to the next target until the camera has taken another shot. One test runs a full 12-shot sweep
 * through CreatePanoActivity. The other stops a 3-shot sweep early. The checks read camera type,
 * field of view, image proportions, colours at each shot's centre and the XMP lens type.
 */
package io.almetec.android.sdk.main.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import io.almetec.android.sdk.Phone;
import io.almetec.android.sdk.R;
import io.almetec.android.sdk.Screens;
import io.almetec.android.sdk.StandInCamera;
import io.almetec.android.sdk.main.service.model.Pano;
import io.almetec.android.sdk.main.ui.CreatePanoActivity;
import io.almetec.android.sdk.main.util.XmpInterface;
import io.almetec.android.sdk.str.LenSet;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInCamera.ShadowSession.class, StandInCamera.ShadowShot.class})
public class UHandheldCameraActivityTest {

    // The gyroscope feature is needed because, without it, CreatePanoActivity answers 5455 with a
    // dialog instead of this screen.
    @Before
    public void phone() {
        StandInCamera.install();
        Phone.withRotationSensor();
        Screens.allowCapture();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE, true);
    }

    /** Holds the phone upright, starts, and turns to each target the screen shows until it took the shots. */
    private static void shoot(UHandheldCameraActivity capture, int shots) {
        StandInCamera.showPreview(capture, R.id.texture);
        Screens.until(() -> capture.uCamera.getMaxNumberOfPhotos() > 0);
        // all is the sweep's shot count. Target k sits at k * 360 / all degrees, so with 12 shots
        // the second shot is held at 30.
        int all = capture.uCamera.getMaxNumberOfPhotos();
        Phone.hold(0);
        // Capture can only start once holding upright has enabled the button.
        Screens.until(capture.captureBtn::isEnabled);
        Screens.tap(capture.captureBtn);
        for (int k = 1; k < shots; k++) {
            int taken = k;
            // Before turning, waits until k shots are saved and no processing is pending.
            Screens.until(() -> capture.ui().getSavedShots() == taken && !capture.ui().isWaitingForProcessing());
            // Re-applies the hold and pauses on each pass, until the camera's shot count rises
            // above k.
            Screens.until(() -> {
                Phone.hold(taken * 360.0 / all);
                Screens.pause(15);
                return StandInCamera.shots() > taken;
            });
        }
    }

    private static BufferedImage image(Pano pano) throws IOException {
        File file = new File(pano.getPath());
        assertTrue(file.exists());
        return ImageIO.read(file);
    }

    // Compares blue, green and red separately at shifts 0, 8 and 16, allowing up to 12 per
    // channel. Alpha is not compared.
    private static void assertColour(int expected, int actual) {
        for (int shift = 0; shift <= 16; shift += 8) {
            assertEquals(expected >> shift & 0xFF, actual >> shift & 0xFF, 12);
        }
    }

    @Test
    public void sweepIsStitchedIntoThePanoThatReturns() throws IOException {
        CreatePanoActivity flow = Robolectric.buildActivity(CreatePanoActivity.class,
                new Intent().putExtra(CreatePanoActivity.EXTRA_REQUEST_CODE, 5455)).setup().get();
        UHandheldCameraActivity capture = Screens.next(flow, UHandheldCameraActivity.class);
        shoot(capture, 12);
        Screens.back(flow, capture);

        assertEquals(Activity.RESULT_OK, shadowOf(flow).getResultCode());
        Pano pano = (Pano) shadowOf(flow).getResultIntent().getSerializableExtra("pano");
        assertEquals(13, pano.getCameraType());
        // A full sweep covers 360 degrees, and its image must be twice as wide as it is high.
        assertEquals(360, pano.getFov(), 0.01);
        BufferedImage image = image(pano);
        assertEquals(2 * image.getHeight(), image.getWidth());
        // Samples shots 1, 6 and 11 at mid-height. Shot s is centred at (2s - 1) / 24 of the
        // width, so shot 1 is at 1/24 and shot 6 at 11/24.
        for (int shot = 1; shot <= 12; shot += 5) {
            assertColour(StandInCamera.colour(shot), image.getRGB((2 * shot - 1) * image.getWidth() / 24, image.getHeight() / 2));
        }
        // The handheld pano is tagged HH_NOLENS.
        assertEquals(LenSet.HH_NOLENS, (int) new XmpInterface(pano.getPath()).getLensType());
    }

    @Test
    public void stoppingEarlyStitchesTheShotsSoFar() throws IOException {
        UHandheldCameraActivity capture = Robolectric.buildActivity(UHandheldCameraActivity.class).setup().get();
        shoot(capture, 3);
        Screens.until(() -> capture.ui().getSavedShots() == 3 && capture.captureBtn.isEnabled());
        // Tapping capture again after three saved shots stops the sweep and finishes with what was
        // taken.
        Screens.tap(capture.captureBtn);
        Screens.until(capture::isFinishing);

        // With no CreatePanoActivity in front, the pano comes back directly under EXTRA_PANO_JSON.
        Pano pano = (Pano) shadowOf(capture).getResultIntent().getSerializableExtra(CreatePanoActivity.EXTRA_PANO_JSON);
        assertEquals(90, pano.getFov(), 0.01);
        BufferedImage image = image(pano);
        // 90 of 360 degrees is a quarter of a 2:1 width, so the width is half the height.
        assertEquals(image.getHeight() / 2, image.getWidth());
        // Each of three shots spans a third of the width, so shot 3 is centred at 5/6 of it.
        assertColour(StandInCamera.colour(3), image.getRGB(image.getWidth() * 5 / 6, image.getHeight() / 2));
    }
}
