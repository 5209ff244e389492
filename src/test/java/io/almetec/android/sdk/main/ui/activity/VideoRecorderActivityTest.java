/*
 * Drives the video and time-lapse camera screens under Robolectric, with the camera session, shot
 * and recorder shadows from StandInCamera in place, and checks what they hand back. record takes a
 * screen through its states: preview shown, pre-recording, recording, then finishing. Both tests
 * call it. The first runs VideoRecorderActivity directly and checks the result intent's path. The
 * second reaches TimeLapseCameraActivity through CreatePanoActivity and checks the Pano the flow
 * returns. Each test also parses the MP4 and requires a track duration above zero.
 */
package io.almetec.android.sdk.main.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import io.almetec.android.sdk.R;
import io.almetec.android.sdk.Screens;
import io.almetec.android.sdk.StandInCamera;
import io.almetec.android.sdk.main.service.model.Pano;
import io.almetec.android.sdk.main.ui.CreatePanoActivity;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The phone camera's recorder leaves an MP4 where the app asked; the screens hand it back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInCamera.ShadowSession.class, StandInCamera.ShadowShot.class, StandInCamera.ShadowRecorder.class})
public class VideoRecorderActivityTest {

    /** Starts and stops a recording on the screen, as its capture button does; the app's tests record through it too. */
    public static void record(BaseCameraActivity camera) {
        // Shows a preview on the texture view first. Each until then waits for the state the next
        // tap expects, so the first tap starts the recording and the second stops it.
        StandInCamera.showPreview(camera, R.id.texture);
        Screens.until(() -> camera.ui().isPreRecording());
        Screens.tap(camera.captureBtn);
        Screens.until(() -> camera.ui().isRecording());
        Screens.tap(camera.captureBtn);
        // Waiting for isFinishing lets callers read the result the screen set as it closed.
        Screens.until(camera::isFinishing);
    }

    // Parses the MP4 with mp4parser and returns the first track's duration in that track's
    // timescale units; a file with no tracks throws IndexOutOfBoundsException, and one that cannot
    // be parsed throws IOException.
    private static long duration(String mp4) throws IOException {
        return MovieCreator.build(mp4).getTracks().get(0).getDuration();
    }

    @Test
    public void recordsOneVideoAndReturnsItsPath() throws IOException {
        // Installed before the activity is built, so it is in place when setup runs the screen
        // through onCreate to onResume.
        StandInCamera.install();
        VideoRecorderActivity camera = Robolectric.buildActivity(VideoRecorderActivity.class).setup().get();
        record(camera);

        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        String video = shadowOf(camera).getResultIntent().getStringExtra(VideoRecorderActivity.EXTRA_VIDEO_FILE_PATH);
        // The returned path must equal the camera's own video path and be a digits-only .mp4 under
        // Pictures/AlmeTec/video, for example .../Pictures/AlmeTec/video/1234.mp4.
        assertEquals(camera.uCamera.getVideoPath(), video);
        assertTrue(video.matches(".*/Pictures/AlmeTec/video/\\d+\\.mp4"));
        assertTrue(duration(video) > 0);
    }

    @Test
    public void timeLapseComesBackThroughCreatePano() throws IOException {
        StandInCamera.install();
        Screens.allowCapture();
        CreatePanoActivity flow = Robolectric.buildActivity(CreatePanoActivity.class,
                new Intent().putExtra(CreatePanoActivity.EXTRA_REQUEST_CODE, 5462)).setup().get();
        TimeLapseCameraActivity camera = Screens.next(flow, TimeLapseCameraActivity.class);
        record(camera);
        // The assertions below read the flow's result, not the camera's, so the video has to come
        // back through CreatePanoActivity.
        Screens.back(flow, camera);

        assertEquals(Activity.RESULT_OK, shadowOf(flow).getResultCode());
        // The Pano travels as a Serializable under the key "pano"; without that extra the cast
        // gives null and the next line throws.
        Pano pano = (Pano) shadowOf(flow).getResultIntent().getSerializableExtra("pano");
        assertTrue(pano.isTimeLapse());
        assertTrue(pano.getVideoPath().matches(".*/Pictures/AlmeTec/TimeLapse/\\d+\\.mp4"));
        assertTrue(duration(pano.getVideoPath()) > 0);
    }
}
