package io.almetec.android.sdk.camera.ocamera.osc.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Reads a multipart MJPEG stream (the camera's live preview) one JPEG frame at a time. A part's
 * Content-Length header gives the frame's size; without one the frame ends at the JPEG end marker.
 */
public class MJpegInputStream extends DataInputStream {
    private static final byte[] SOI_MARKER = {(byte) 0xFF, (byte) 0xD8};
    private static final byte[] EOI_MARKER = {(byte) 0xFF, (byte) 0xD9};
    private static final String CONTENT_LENGTH = "content-length:";

    public MJpegInputStream(InputStream in) {
        super(new BufferedInputStream(in, 64 * 1024));
    }

    /**
     * @return the next frame, or null at the end of the stream
     */
    public Bitmap readMJpegFrame() throws IOException {
        byte[] frame = readFrame();
        return frame == null ? null : BitmapFactory.decodeByteArray(frame, 0, frame.length);
    }

    byte[] readFrame() throws IOException {
        // The part's boundary and headers come before the JPEG start marker.
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        if (!readThrough(SOI_MARKER, header)) {
            return null;
        }
        int length = contentLength(header.toString("ISO-8859-1"));
        ByteArrayOutputStream frame = new ByteArrayOutputStream(Math.max(length, 32));
        frame.write(SOI_MARKER);
        if (length > SOI_MARKER.length) {
            byte[] rest = new byte[length - SOI_MARKER.length];
            readFully(rest);
            frame.write(rest);
        } else if (!readThrough(EOI_MARKER, frame)) {
            return null;
        }
        return frame.toByteArray();
    }

    private static int contentLength(String header) {
        int length = -1;
        for (String line : header.split("\r?\n")) {
            if (line.toLowerCase(Locale.US).startsWith(CONTENT_LENGTH)) {
                try {
                    length = Integer.parseInt(line.substring(CONTENT_LENGTH.length()).trim());
                } catch (NumberFormatException e) {
                    length = -1;
                }
            }
        }
        return length;
    }

    /**
     * Copies bytes to out up to and including the marker.
     *
     * @return false when the stream ended first
     */
    private boolean readThrough(byte[] marker, ByteArrayOutputStream out) throws IOException {
        int matched = 0;
        int b;
        while ((b = read()) != -1) {
            out.write(b);
            if ((byte) b == marker[matched]) {
                if (++matched == marker.length) {
                    return true;
                }
            } else {
                matched = (byte) b == marker[0] ? 1 : 0;
            }
        }
        return false;
    }
}
