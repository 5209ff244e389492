/*
 * Finds the moov box and its mvhd child by walking 8-byte box headers, skipping each non-matching
 * box by its size minus 8, then reads the creation time stored after mvhd's first 4-byte word and
 * returns it as milliseconds since 1970. It returns 0 when mvhd is not reached within 50 headers
 * or an exception is thrown first; the stream is kept in a field so the finally block can close
 * it.
 */
package com.samsung.android.meta360;

import com.samsung.android.meta360.util.Debug;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

class MovieHeaderReader {
    private static final String logTag = "b";
    /**
     * Replaced on each readCreationTime call and closed before that call returns.
     */
    private FileInputStream inFile;
    private String[] mvhdTagsToExpect;

    MovieHeaderReader() {
        this.mvhdTagsToExpect = new String[]{"moov", "mvhd"};
    }

    /**
     * Unsigned big-endian value of array[0] to array[3]; the unsigned result matters because a
     * creation time of 2^31 seconds or more would turn negative as an int.
     */
    private static long readBigEndianLong(byte[] array, int length, int size) {
        long val = 0;
        for (int i = 0; i < Math.min(4, 8); i++) {
            length = i + 0;
            val = (val << 8) | ((long) (array[length] & 255));
        }
        return val;
    }

    final long readCreationTime(String cameraFile) {
        Debug.logDebug(logTag, "setDataSource : " + cameraFile);
        long creationTime = 0;
        try {
            File file = new File(cameraFile);
            this.inFile = new FileInputStream(file);
            byte[] sizeArray = new byte[4];
            byte[] tagArray = new byte[4];
            int tagLevel = -1;
            int parseCount = 0;
            // tagLevel tracks how deep the matched path is: -1 before moov, 0 inside moov, and 1
            // once mvhd is found, which returns at once.
            while (tagLevel < 3 && parseCount < 50) {
                parseCount++;
                this.inFile.read(sizeArray);
                this.inFile.read(tagArray);
                long tagSize = readBigEndianLong(sizeArray, 0, 4);
                String tagName = new String(tagArray, StandardCharsets.UTF_8);
                if (this.mvhdTagsToExpect[tagLevel + 1].equals(tagName)) {
                    Debug.logDebug(logTag, "setDataSource, Found : " + tagName + " Size: " + tagSize);
                    tagLevel++;
                    if (tagName.equals("mvhd")) {
                        Debug.logDebug(logTag, "setDataSource, Found " + tagName + "  reading data now.... ");
                        byte[] bArr = new byte[4];
                        this.inFile.read(bArr);
                        int version = ByteBuffer.wrap(bArr).order(ByteOrder.BIG_ENDIAN).getInt();
                        Debug.logDebug(logTag, "MVHD VERSION: " + version);
                        bArr = new byte[4];
                        this.inFile.read(bArr);
                        for (int i = 0; i < 4; i++) {
                            Debug.logDebug(logTag, "setDataSource, bValue[" + i + "] : " + ((int) bArr[i]));
                        }
                        // Example: a stored value of 2082844800 seconds gives 2082844800000 -
                        // 2082844800000 = 0 ms.
                        creationTime = readBigEndianLong(bArr, 0, 4);
                        Debug.logDebug(logTag, "MVHD creation time value: " + creationTime);
                        // seconds since 1904 to milliseconds since 1970
                        return creationTime * 1000L + -2082844800000L;
                    }
                } else {
                    Debug.logDebug(logTag, "setDataSource, Tag name: " + tagName + "  with size: " + tagSize + "  LEVEL: " + tagLevel);
                    // Skipping by tagSize - 8 lands on the next sibling header because the size
                    // counts the 8 header bytes already read.
                    long skip = this.inFile.skip(tagSize - 8);
                    Debug.logDebug(logTag, "setDataSource, Skipped : " + skip);
                }
            }
        } catch (RuntimeException e) {
            Debug.logError(logTag, "RuntimeException : " + e.toString());
            e.printStackTrace();
        } catch (Exception ex) {
            Debug.logError(logTag, "Exception : " + ex.toString());
            ex.printStackTrace();
        } finally {
            try {
                if (this.inFile != null) {
                    this.inFile.close();
                }
            } catch (IOException i) {
                i.printStackTrace();
            }
        }
        return creationTime;
    }
}
