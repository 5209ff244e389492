package io.almetec.android.sdk.main.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import io.almetec.android.sdk.R;
import io.almetec.android.sdk.Screens;
import io.almetec.android.sdk.StandInCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Robolectric's MediaRecorder records nothing, so the test follows the recording up to its file's path. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInCamera.ShadowSession.class, StandInCamera.ShadowShot.class})
public class VideoRecorderActivityTest {

    @Test
    public void recordsOneVideoAndReturnsItsPath() {
        StandInCamera.install();
        VideoRecorderActivity camera = Robolectric.buildActivity(VideoRecorderActivity.class).setup().get();
        StandInCamera.showPreview(camera, R.id.texture);
        Screens.until(() -> camera.ui().isPreRecording());
        Screens.tap(camera.captureBtn);
        Screens.until(() -> camera.ui().isRecording());
        Screens.tap(camera.captureBtn);
        Screens.until(camera::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        String video = shadowOf(camera).getResultIntent().getStringExtra(VideoRecorderActivity.EXTRA_VIDEO_FILE_PATH);
        assertEquals(camera.uCamera.getVideoPath(), video);
        assertTrue(video.matches(".*/Pictures/AlmeTec/video/\\d+\\.mp4"));
    }
}
