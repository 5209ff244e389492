/*
 * These tests exercise three stitching paths. FileStitch turns a two-half JPEG into a panorama,
 * and the test checks its size and centre colour. DynamicStitch2D has a texture id only between
 * initialize and release. FrameExtractor reads an HTTP stream from a local socket that plays the
 * camera, and the test checks that it reports the stream's video format and stops when the stream
 * ends.
 */
package io.almetec.android.home3d.vendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import com.samsung.android.sdk.gear360.core.stitching.common.FrameExtractor;
import com.samsung.android.sdk.gear360.core.stitching.filecopy.FileStitch;
import com.samsung.android.secvision.stitch360.DynamicStitch2D;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Stitching: a photo file, the 2D stitcher's texture, and the end of a live stream. */
@RunWith(RobolectricTestRunner.class)
public class StitchTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void stitchImageFileWritesAPanoramaWithTheFrontLensInTheMiddle() throws Exception {
        // The input is 200x100, with the left half red and the right half blue, so the colour at
        // the panorama's centre shows which half landed there.
        BufferedImage dual = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = dual.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 100, 100);
        g.setColor(Color.BLUE);
        g.fillRect(100, 0, 100, 100);
        File in = tmp.newFile("dual.jpg");
        // The output uses new File rather than newFile, so the file does not exist until the
        // stitch writes it.
        File out = new File(tmp.getRoot(), "panorama.jpg");
        ImageIO.write(dual, "jpg", in);

        new FileStitch().stitchImageFile(in.getPath(), out.getPath(), 0, 0, true, false);

        BufferedImage panorama = ImageIO.read(out);
        // The output is 5472x2736 whatever the input size, a 2:1 panorama.
        assertEquals(5472, panorama.getWidth());
        assertEquals(2736, panorama.getHeight());
        // The centre pixel (2736, 1368) must be strongly blue, meaning the input's right half sits
        // in the middle. The test uses a threshold rather than 255 because JPEG does not keep
        // exact colours.
        assertTrue(new Color(panorama.getRGB(2736, 1368)).getBlue() > 200);
    }

    @Test
    public void dynamicStitch2DHasATextureOnlyWhileInitialized() {
        DynamicStitch2D stitch = new DynamicStitch2D();
        // -1 means no texture, both before initialize and after release.
        assertEquals(-1, stitch.getTextureOES());
        stitch.initialize(0, new double[9], new double[4], new double[4]);
        assertTrue(stitch.getTextureOES() > 0);
        stitch.release();
        assertEquals(-1, stitch.getTextureOES());
    }

    @Test
    public void socketStreamTellsItsFormatAndStopsAtItsEnd() throws Exception {
        // An empty stream: the header's end, then nothing more; and a camera gone before the header's end.
        for (String reply : new String[] {"HTTP/1.1 200 OK\r\n\r\nmovi", "HTTP/1.1 200 OK\r\n"}) {
            socketStreamStopsAfter(reply);
        }
        // a header with a 64x32 video track of codec 2, H.264
        MediaFormat video = socketStreamStopsAfter("HTTP/1.1 200 OK\r\n\r\nTTTS" + words(0, 1)
                + "VID0" + words(0, 0, 0, 0, 0, 2, 0, 0, 0, 90) + "VD00" + words(0, 30, 1, 0, 0, 0, 0, 0, 0, 64, 32, 0, 0) + "movi");
        assertEquals(MediaFormat.MIMETYPE_VIDEO_AVC, video.getString(MediaFormat.KEY_MIME));
        assertEquals(64, video.getInteger(MediaFormat.KEY_WIDTH));
    }

    /** Big-endian 32-bit words, each below 128. */
    private static String words(int... values) {
        StringBuilder s = new StringBuilder();
        for (int value : values) {
            s.append("\0\0\0").append((char) value);
        }
        return s.toString();
    }

    /** The video format that the stream started with. */
    private static MediaFormat socketStreamStopsAfter(String reply) throws Exception {
        // onStopped counts this down; the test waits on it to know the stream has ended.
        CountDownLatch stopped = new CountDownLatch(1);
        // A one-element array lets the listener store the format, since captured locals must be
        // effectively final.
        MediaFormat[] started = new MediaFormat[1];
        // The local subclass starts the extractor on a URL with a listener that records the video
        // format from onStarted and signals on onStopped; the frame callbacks ignore their data.
        class Extractor extends FrameExtractor {
            void startSocket(URL url) {
                start(url, true, new FrameListener() {
                    public void onStarted(MediaFormat video, MediaFormat audio, long duration) {
                        started[0] = video;
                    }

                    public void onFrameVideo(long us, boolean config, boolean key, byte[] data) {
                    }

                    public void onFrameAudio(long us, byte[] data) {
                    }

                    public void onFrameMotion(long us, MotionInfo motion) {
                    }

                    public void onStopped() {
                        stopped.countDown();
                    }
                });
            }
        }
        Extractor extractor = new Extractor();
        // Port 0 picks a free port, and the socket is bound to loopback only, with a backlog of
        // one connection.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            extractor.startSocket(new URL("http", server.getInetAddress().getHostAddress(), server.getLocalPort(), "/live"));
            // accept blocks until the extractor connects, and from then on the test plays the
            // camera's side.
            try (Socket camera = server.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(camera.getInputStream(), StandardCharsets.US_ASCII));
                // Skips the request lines up to the blank line that ends the HTTP headers, then
                // replies.
                while (!request.readLine().isEmpty()) {
                }
                // Leaving the try block closes the socket after the reply, which ends the stream
                // and should lead to onStopped.
                camera.getOutputStream().write(reply.getBytes(StandardCharsets.US_ASCII));
            }
            // The wait is bounded to five seconds so a hung extractor fails the test instead of
            // blocking it; after stopping, isRunning must be false.
            assertTrue(stopped.await(5, TimeUnit.SECONDS));
            assertFalse(extractor.isRunning());
        }
        // This is whatever onStarted stored, or null if onStarted was never called.
        return started[0];
    }
}
