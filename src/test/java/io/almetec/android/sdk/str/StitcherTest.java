/*
 * Runs Stitcher and Autolevel under Robolectric on files written to the app's cache dir. An HDR
 * sweep is set up for 18 shots, and the same JPEG from StandInCamera.jpeg is passed as all three
 * exposures of each shot before stitching. events collects the listener's progress messages,
 * "failed" and "cancelled" as strings, and the finished result as a Pano parsed by GSON. The test
 * checks that the first event is finding_seams, that the panorama has the Pano's width, and that
 * sampled columns carry each shot's colour. Last, it levels the panorama and checks that the
 * shots' band moved up.
 */
package io.almetec.android.sdk.str;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import io.almetec.android.sdk.StandInCamera;
import io.almetec.android.sdk.main.service.gson.GSON;
import io.almetec.android.sdk.main.service.model.Pano;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rotator's stitcher (PanoFree) and the auto-level, on their native stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class StitcherTest {
    /**
     * Filled in call order by the listener below: a progress message, "failed", "cancelled" or a
     * Pano. The test reads only the first entry and the last.
     */
    private final List<Object> events = new ArrayList<>();

    private final OnStitcherEventListener listener = new OnStitcherEventListener() {
        @Override
        public void onStitching(int progress, String message) {
            events.add(message);
        }

        @Override
        public void onFailed(String message) {
            events.add("failed");
        }

        @Override
        public void onFinished(String result) {
            events.add(GSON.instance().fromJson(result, Pano.class));
        }

        @Override
        public void onCancelled(String message) {
            events.add("cancelled");
        }
    };

    /**
     * Compares blue, green and red (shifts 0, 8 and 16) one byte at a time, allowing 12 either way
     * for lossy JPEG; alpha is not compared. For example, 0x336699 against 0x3A6090 passes: the
     * differences are 9, 6 and 7.
     */
    private static void assertColour(int expected, int actual) {
        for (int shift = 0; shift <= 16; shift += 8) {
            assertEquals(expected >> shift & 0xFF, actual >> shift & 0xFF, 12);
        }
    }

    /**
     * Writes shot n's JPEG bytes to shot<n>.jpg in dir, overwriting any earlier file of that name,
     * and returns its path.
     */
    private static String shotFile(File dir, int n) throws IOException {
        File file = new File(dir, "shot" + n + ".jpg");
        Files.write(file.toPath(), StandInCamera.jpeg(n));
        return file.getPath();
    }

    @Test
    public void hdrSweepIsStitchedAndLevelled() throws IOException {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        Stitcher stitcher = new Stitcher();
        stitcher.setOnStitcherEventListener(listener);
        List<Boolean> added = new ArrayList<>();
        // Every addHdrUrl reports true or false here; the count check below needs one true per
        // shot.
        stitcher.setOnAddShotListener(added::add);
        stitcher.configure(true, false, dir.getPath());
        // configure is called before initialize, which returns how many shots the sweep takes; the
        // test requires 18.
        int shots = stitcher.initialize(RuntimeEnvironment.getApplication(), "{}", StandInCamera.WIDTH,
                StandInCamera.HEIGHT, LenSet.R_NOLENS, false, true);
        assertEquals(18, shots);
        stitcher.prepareStitch(0);
        for (int n = 1; n <= shots; n++) {
            String shot = shotFile(dir, n);
            stitcher.addHdrUrl(shot, shot, shot);
            // Each add must have finished processing by the time it returns, since the next shot
            // follows at once.
            assertFalse(stitcher.isProcessingImage());
        }
        assertEquals(shots, added.stream().filter(b -> b).count());
        // Stitching must have run to its end by the time this returns, because events is read
        // right after with no wait.
        stitcher.startStitching(dir.getPath(), 2000, 241, StitcherHandler.getAssetImg(RuntimeEnvironment.getApplication()));

        assertEquals("finding_seams", events.get(0));
        Pano pano = (Pano) events.get(events.size() - 1);
        BufferedImage image = ImageIO.read(new File(pano.getPath()));
        assertEquals(pano.getPanoWidth(), image.getWidth());
        // Each shot gets a column width/shots pixels wide, and x = column*n - column/2 is the
        // middle of shot n's column. For example, a 3600-pixel width gives 200-pixel columns, and
        // shots 1, 7 and 13 are sampled at x 100, 1300 and 2500.
        int column = image.getWidth() / shots;
        int middle = image.getHeight() / 2;
        for (int n = 1; n <= shots; n += 6) {
            assertColour(StandInCamera.colour(n), image.getRGB(column * n - column / 2, middle));
        }

        List<String> levelled = new ArrayList<>();
        Autolevel autolevel = new Autolevel();
        autolevel.setOnAutoLevelListener(new OnAutoLevelListener() {
            @Override
            public void onCompleted(String path) {
                levelled.add(path);
            }

            @Override
            public void onFailed() {
                levelled.add(null);
            }
        });
        String output = new File(dir, "level.jpg").getPath();
        autolevel.fixAutoLevel(pano.getPath(), 0, 10, output);
        // onCompleted must report first, and with the output path it was given.
        assertEquals(output, levelled.get(0));
        // At longitude 0, the middle column, the horizon moves up by the whole pitch: 10 of 180 degrees,
        // which takes the shots' band above where it was.
        int x = image.getWidth() / 2, y = middle - image.getHeight() * 10 / 180;
        // Before levelling, this point above the middle is black within 12 per channel. After
        // levelling, it must hold the colour that was at the middle. For example, a height of 1800
        // gives y = 900 - 100 = 800.
        assertColour(0, image.getRGB(x, y));
        assertColour(image.getRGB(x, middle), ImageIO.read(new File(output)).getRGB(x, y));
    }
}
