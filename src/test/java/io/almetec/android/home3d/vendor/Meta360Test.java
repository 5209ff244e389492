/*
 * These tests check the 360 metadata calls on small files built in a temporary folder. The video
 * tests use mp4parser to write an MP4 whose only track is a relabelled text track. They capture
 * its sample text, run VideoMetaUtil.updateVideoMetaData in place, then check the top-level box
 * order, the new udta and uuid boxes, and that the samples read back unchanged. The photo test
 * writes a blank JPEG and copies it to a target. It then checks that the stitch state goes from -1
 * to 2 and that the expected XMP attributes appear in the file's raw bytes.
 */
package io.almetec.android.home3d.vendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.FreeBox;
import com.coremedia.iso.boxes.UserBox;
import com.coremedia.iso.boxes.UserDataBox;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.TextTrackImpl;
import com.googlecode.mp4parser.util.Path;
import com.samsung.android.meta360.VideoMetaUtil;
import com.samsung.android.meta360.XmpUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The 360 metadata calls: a video's boxes and a photo's XMP. */
@RunWith(RobolectricTestRunner.class)
public class Meta360Test {
    /**
     * Each test gets a fresh directory; video() and the photo test create their files in it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void updateVideoMetaDataAddsTheBoxesAndKeepsTheSamples() throws Exception {
        // A video track (moov before mdat, no udta), as the camera's files have.
        File mp4 = video("video.mp4", new DefaultMp4Builder());
        // The sample text is read before the update, so an offset that points at the wrong bytes
        // afterwards shows up as different strings in the final comparison.
        List<String> samples = samples(mp4);

        // Source and target are the same path, so the update rewrites the file in place.
        VideoMetaUtil.updateVideoMetaData(mp4.getPath(), mp4.getPath(), "home3d", "equirectangular", "camera");

        try (IsoFile iso = new IsoFile(mp4.getPath())) {
            List<String> types = new ArrayList<>();
            for (Box box : iso.getBoxes()) types.add(box.getType());
            // The moov must stay before mdat, so any growth of moov shifts the media data later in
            // the file.
            assertEquals("[ftyp, moov, mdat]", types.toString());
            assertNotNull(Path.getPath(iso, "moov[0]/udta[0]/m360[0]"));
            assertNotNull(Path.getPath(iso, "moov[0]/udta[0]/capm[0]"));
            // The spherical XML is taken from the first uuid box of the first trak and decoded as
            // UTF-8 before searching.
            UserBox spherical = Path.getPath(iso, "moov[0]/trak[0]/uuid[0]");
            assertTrue(new String(spherical.getData(), StandardCharsets.UTF_8)
                    .contains("<GSpherical:ProjectionType>equirectangular</GSpherical:ProjectionType>"));
        }
        // The chunk offsets moved with the grown moov: the samples read back unchanged.
        assertEquals(samples, samples(mp4));
    }

    @Test
    public void updateVideoMetaDataShrinksALargerUdtaAndKeepsTheSamples() throws Exception {
        File mp4 = video("udta.mp4", new DefaultMp4Builder() {
            @Override
            protected Box createUdta(Movie movie) {
                UserDataBox udta = new UserDataBox();
                // A 4096-byte free box makes the original udta larger than what the update writes,
                // so this file starts with a padded moov.
                udta.addBox(new FreeBox(4096));
                return udta;
            }
        });
        List<String> samples = samples(mp4);
        long before = mp4.length();

        VideoMetaUtil.updateVideoMetaData(mp4.getPath(), mp4.getPath(), "home3d", "equirectangular", "camera");

        try (IsoFile iso = new IsoFile(mp4.getPath())) {
            List<String> types = new ArrayList<>();
            for (Box box : iso.getBoxes()) types.add(box.getType());
            assertEquals("[ftyp, moov, mdat]", types.toString());
            assertNotNull(Path.getPath(iso, "moov[0]/udta[0]/m360[0]"));
        }
        // The file must end up strictly smaller, so the padded udta is not carried over in full.
        assertTrue(mp4.length() < before);
        assertEquals(samples, samples(mp4));
    }

    /**
     * The builder is a parameter so the second test can substitute a custom udta; every other part
     * of the file is the same in both tests.
     */
    private File video(String name, DefaultMp4Builder builder) throws Exception {
        // Overriding the handler to "vide" makes the builder write this text track as a video
        // trak, which the update treats as the camera's video.
        TextTrackImpl track = new TextTrackImpl() {
            @Override
            public String getHandler() {
                return "vide";
            }
        };
        // The two lines are back to back with no gap between them, giving a track of short,
        // readable text samples.
        track.getSubs().add(new TextTrackImpl.Line(0, 1000, "first frame"));
        track.getSubs().add(new TextTrackImpl.Line(1000, 2000, "second frame"));
        Movie movie = new Movie();
        movie.addTrack(track);
        File mp4 = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(mp4)) {
            builder.build(movie).writeContainer(out.getChannel());
        }
        return mp4;
    }

    /**
     * Reads the first track's samples and decodes each as UTF-8, so two files compare equal only
     * if every sample's bytes match.
     */
    private static List<String> samples(File mp4) throws Exception {
        List<String> list = new ArrayList<>();
        for (Sample sample : MovieCreator.build(mp4.getPath()).getTracks().get(0).getSamples()) {
            // The int cast is fine for these few-byte samples.
            byte[] bytes = new byte[(int) sample.getSize()];
            sample.asByteBuffer().get(bytes);
            list.add(new String(bytes, StandardCharsets.UTF_8));
        }
        return list;
    }

    @Test
    public void updateImageMetaDataWritesValuesThatReadBack() throws Exception {
        File source = tmp.newFile("dual.jpg");
        File target = tmp.newFile("stitched.jpg");
        // A 64x32 all-black JPEG; copying it gives the target the same pixels as the source before
        // the update.
        ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "jpg", source);
        Files.copy(source.toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // -1 means the plain JPEG carries no stitch state yet.
        assertEquals(-1, XmpUtil.read_stitch_state(target.getPath()));

        XmpUtil.updateImageMetaData(RuntimeEnvironment.getApplication(), "SM-C200", source.getPath(),
                target.getPath(), "1.0");

        assertEquals(2, XmpUtil.read_stitch_state(target.getPath()));
        // Both readers must agree on state 2 after the update.
        assertEquals(2, XmpUtil.checkStitchingState(RuntimeEnvironment.getApplication(), target.getPath()));
        // ISO-8859-1 maps each byte to one char, so the binary JPEG decodes without loss and the
        // XMP text can be searched with contains.
        String xmp = new String(Files.readAllBytes(target.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(xmp.contains("GPano:CaptureSoftware=\"SM-C200\""));
        assertTrue(xmp.contains("GPano:FullPanoWidthPixels=\"64\""));
        // The image must still decode at its original width after the metadata is written.
        assertEquals(64, ImageIO.read(target).getWidth());
    }
}
