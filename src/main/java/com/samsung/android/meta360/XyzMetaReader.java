/*
 * Walks 8-byte box headers along moov, udta and a box whose type contains xyz, skipping other
 * boxes by size minus 8, and returns that box's payload decoded as US-ASCII. An empty string comes
 * back when the box is not found within 50 headers, its size is invalid, or an exception is
 * thrown; the stream is closed in every case.
 */
package com.samsung.android.meta360;

import com.samsung.android.meta360.util.Debug;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

class XyzMetaReader {
    private static final String logTag = "d";
    private FileInputStream inFile;
    private String[] mvhdTagsToExpect;

    XyzMetaReader() {
        this.mvhdTagsToExpect = new String[]{"moov", "udta", "xyz"};
    }

    final String readXyzValue(String cameraFile) {
        Debug.logDebug(logTag, "setDataSource : " + cameraFile);
        String xyz = "";
        try {
            File file = new File(cameraFile);
            this.inFile = new FileInputStream(file);
            byte[] sizeArray = new byte[4];
            int tagLevel = -1;
            byte[] tagArray = new byte[4];
            int parseCount = 0;
            while (tagLevel < 3 && parseCount < 50) {
                parseCount++;
                this.inFile.read(sizeArray);
                this.inFile.read(tagArray);
                // Read as a signed int, so a size word of 80 00 00 00 or more is negative.
                long tagSize = (long) ByteBuffer.wrap(sizeArray).order(ByteOrder.BIG_ENDIAN).getInt();
                String tagName = new String(tagArray, StandardCharsets.UTF_8);

                // contains rather than equals: a type byte that is not valid UTF-8 on its own
                // decodes to a replacement character, so a type like ©xyz still matches on its xyz
                // suffix.
                if (tagName.contains(this.mvhdTagsToExpect[tagLevel + 1])) {
                    Debug.logDebug(logTag, "setDataSource, Found : " + tagName + " Size: " + tagSize + "   XYZ: " + "xyz");
                    tagLevel++;
                    if (tagName.contains("xyz")) {
                        Debug.logDebug(logTag, "setDataSource, Found " + tagName + "  reading data now.... ");
                        long dataSize = tagSize - 8;
                        // Example: size 30 gives a 22-byte payload; a negative payload or one
                        // longer than the bytes left in the file stops the walk with an empty
                        // result.
                        if (dataSize < 0 || dataSize > this.inFile.available()) {
                            Debug.logError(logTag, "setDataSource, invalid size: " + tagSize);
                            break;
                        }
                        byte[] bArr = new byte[(int) dataSize];
                        this.inFile.read(bArr);
                        xyz = new String(bArr, StandardCharsets.US_ASCII);
                        Debug.logDebug(logTag, "setDataSource, xyzValue " + xyz + "  length: " + xyz.length());
                        break;
                    }
                } else {
                    Debug.logDebug(logTag, "setDataSource, Tag name: " + tagName + "  with size: " + tagSize + "  LEVEL: " + tagLevel);
                    long skip = this.inFile.skip(tagSize - 8);
                    Debug.logDebug(logTag, "setDataSource, Skipped : " + skip);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            try {
                if (this.inFile != null) {
                    this.inFile.close();
                }
            } catch (IOException i) {
                i.printStackTrace();
            }
        }
        return xyz;
    }

}
