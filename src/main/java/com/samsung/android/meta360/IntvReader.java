/*
 * Scans a file's box headers, each a 4-byte big-endian size and a 4-byte type, for the path moov,
 * udta, intv, and returns the second of the four big-endian ints that follow the intv header, or
 * -1 if intv is not reached. A header that matches the next expected type is entered by reading on
 * into its children, and any other is skipped by its size minus the 8 header bytes. The stream is
 * opened and closed within the one call, and errors are printed rather than thrown.
 */
package com.samsung.android.meta360;

import com.samsung.android.meta360.util.Debug;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

class IntvReader {
    private static final String logTag = "c";
    /**
     * Expected types in order; index tagLevel + 1 is the next one to match.
     */
    private String[] mvhdTagsToExpect;

    IntvReader() {
        this.mvhdTagsToExpect = new String[]{"moov", "udta", "intv"};
    }

    private static int readBigEndianInt(byte[] b) {
        return ByteBuffer.wrap(b).order(ByteOrder.BIG_ENDIAN).getInt();
    }

    /**
     * Builds an unsigned value from the first four bytes, most significant first; bytes 00 00 01
     * 0C give 268, and FF FF FF FF gives 4294967295 rather than -1.
     */
    private static long readBigEndianLong(byte[] b, int offset, int count) {
        long val = 0;
        for (int i = 0; i < Math.min(4, 8); i++) {
            val = (val << 8) | (b[i + 0] & 255);
        }
        return val;
    }

    final int readIntvHead(String videoFile) {
        Debug.logDebug(logTag, "setDataSource getting file : " + videoFile);
        int head = -1;
        FileInputStream inFile = null;
        try {
            File file = new File(videoFile);
            inFile = new FileInputStream(file);
            byte[] sizeArray = new byte[4];
            byte[] tagArray = new byte[4];
            int tagLevel = -1;
            int parseCount = 0;

            // parseCount caps the walk at 50 headers so the loop ends even when the path is never
            // found.
            while (tagLevel < 3 && parseCount < 50) {
                parseCount++;
                inFile.read(sizeArray);
                inFile.read(tagArray);
                long tagSize = readBigEndianLong(sizeArray, 0, 4);
                String tagName = new String(tagArray, StandardCharsets.UTF_8);

                if (this.mvhdTagsToExpect[tagLevel + 1].equals(tagName)) {
                    Debug.logDebug(logTag, "setDataSource : " + tagName + " Size: " + tagSize);
                    tagLevel++;

                    // The four ints are read in the logged order version, head, pitch, roll; only
                    // head is kept.
                    if (tagName.equals("intv")) {
                        Debug.logDebug(logTag, "setDataSource " + tagName + "  reading data now.... ");
                        byte[] bArr = new byte[4];
                        inFile.read(bArr);
                        int version = readBigEndianInt(bArr);
                        Debug.logDebug(logTag, "INTV VERSION: " + version);
                        bArr = new byte[4];
                        inFile.read(bArr);
                        head = readBigEndianInt(bArr);
                        Debug.logDebug(logTag, "INTV Head VALUE: " + head);
                        bArr = new byte[4];
                        inFile.read(bArr);
                        int pitch = readBigEndianInt(bArr);
                        Debug.logDebug(logTag, "INTV Pitch VALUE: " + pitch);
                        bArr = new byte[4];
                        inFile.read(bArr);
                        int roll = readBigEndianInt(bArr);
                        Debug.logDebug(logTag, "INTV Roll VALUE: " + roll);
                        break;
                    }
                } else {
                    Debug.logDebug(logTag, "setDataSource Tag name: " + tagName + "  with size: " + tagSize + "  LEVEL: " + tagLevel);
                    // A box of size 32 is skipped by 24 bytes, landing on its next sibling's
                    // header.
                    long skip = inFile.skip(tagSize - 8);
                    Debug.logDebug(logTag, "setDataSource : " + skip);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            if (inFile != null) {
                try {
                    inFile.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
        }
        // -1 remains when intv is never reached or an exception occurs before head is read.
        return head;
    }
}
