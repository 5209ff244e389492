/*
 * Opens SingleShotActivity on the shadowed camera and taps capture once the preview allows one
 * photo. It expects RESULT_OK and a file path under EXTRA_IMG_URL. The file must sit in a
 * directory named photo and hold exactly the bytes of StandInCamera.jpeg(1).
 */
package io.almetec.android.sdk.main.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import io.almetec.android.sdk.R;
import io.almetec.android.sdk.Screens;
import io.almetec.android.sdk.StandInCamera;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInCamera.ShadowSession.class, StandInCamera.ShadowShot.class})
public class SingleShotActivityTest {

    @Test
    public void takesOnePhotoAndReturnsItsFile() throws IOException {
        StandInCamera.install();
        SingleShotActivity camera = Robolectric.buildActivity(SingleShotActivity.class).setup().get();
        StandInCamera.showPreview(camera, R.id.texture);
        // The tap waits until the camera reports a maximum of one photo.
        Screens.until(() -> camera.uCamera.getMaxNumberOfPhotos() == 1);
        Screens.tap(camera.findViewById(R.id.btn_capture));
        Screens.until(camera::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        File photo = new File(shadowOf(camera).getResultIntent().getStringExtra(SingleShotActivity.EXTRA_IMG_URL));
        assertEquals("photo", photo.getParentFile().getName());
        // A byte-for-byte match shows the saved file is exactly the camera's JPEG, with nothing
        // added.
        assertArrayEquals(StandInCamera.jpeg(1), Files.readAllBytes(photo.toPath()));
    }
}
