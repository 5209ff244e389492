/*
 * Builds a multipart byte stream of two JPEG parts that have no Content-Length header, and checks
 * that MJpegInputStream.readFrame returns each frame exactly and then null.
 */
package io.almetec.android.sdk.camera.ocamera.osc.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * Preview parts that give no Content-Length end at the JPEG end marker.
 */
public class MJpegInputStreamTest {

    @Test
    public void framesWithoutContentLengthEndAtTheEndMarker() throws Exception {
        // The body bytes include 0xFF followed by 0xFF and 0xFF followed by 0. Only the full pair
        // 0xFF 0xD9 may end a frame.
        byte[] first = {(byte) 0xFF, (byte) 0xD8, 1, (byte) 0xFF, (byte) 0xFF, (byte) 0xD9};
        byte[] second = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 0, 2, (byte) 0xFF, (byte) 0xD9};
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        for (byte[] frame : new byte[][]{first, second}) {
            stream.write("--frame\r\nContent-Type: image/jpeg\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            stream.write(frame);
            // The CRLF after each frame must not come back as part of that frame.
            stream.write("\r\n".getBytes(StandardCharsets.US_ASCII));
        }
        MJpegInputStream in = new MJpegInputStream(new ByteArrayInputStream(stream.toByteArray()));
        assertArrayEquals(first, in.readFrame());
        assertArrayEquals(second, in.readFrame());
        // Null, not an exception, marks the end of the input.
        assertNull(in.readFrame());
    }
}
