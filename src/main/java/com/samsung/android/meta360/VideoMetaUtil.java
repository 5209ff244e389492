/*
 * Decodes little-endian calibration bytes read through XmpUtil into ints or doubles, and rewrites
 * an MP4 file's moov box so it carries spherical-video XML and custom udta boxes.
 * updateVideoMetaData parses the file with mp4parser and edits the box tree in memory. It then
 * serializes the new moov into a byte stream and closes the parser before it writes to the file.
 * When the moov size changed, insertAtOffset moves the file tail so the new moov fits exactly, and
 * shiftChunkOffsets first corrects the chunk offsets if moov lies before mdat. The methods share
 * no state beyond the log tag.
 */
package com.samsung.android.meta360;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.ChunkOffsetBox;
import com.coremedia.iso.boxes.HandlerBox;
import com.coremedia.iso.boxes.MediaBox;
import com.coremedia.iso.boxes.MediaHeaderBox;
import com.coremedia.iso.boxes.MovieBox;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.coremedia.iso.boxes.TrackBox;
import com.coremedia.iso.boxes.TrackHeaderBox;
import com.coremedia.iso.boxes.UserBox;
import com.coremedia.iso.boxes.UserDataBox;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.util.Path;
import com.samsung.android.meta360.globe.LscParam;
import com.samsung.android.meta360.util.Debug;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * VideoMetaUtil.java : To insert metaData into recorded file.
 */
public class VideoMetaUtil {

    /**
     * Tag passed to every Debug log call in this class.
     */
    private static final String logTag = VideoMetaUtil.class.getSimpleName();

    /**
     * Get Lsc values.
     *
     * @param cameraId the CameraID to get LscParam
     * @return the double[]
     */
    public static double[] getLscValues(int cameraId) {
        // The array comes from LscParam unchanged; its length and order are defined there.
        return LscParam.buildLscParams(cameraId);
    }

    /**
     * Parse Opai info.
     *
     * @param path the path
     * @return the int []
     */
    public static int[] parseOpaiInfo(String path) {
        // A null result from readOpai is passed on, and decodeOpai then returns its default values
        // instead of failing.
        byte[] byteInfo = XmpUtil.readOpai(path);
        return decodeOpai(byteInfo);
    }

    /*
       decode Opai values (version, front and rear LSC info) from little-endian bytes
      */
    private static int[] decodeOpai(byte[] byteInfo) {
        // Defaults are version 3 with front and rear values of 1000, used when the bytes are null,
        // too short or report a version below 2.
        int val1Front = 1000;
        int val2Rear = 1000;
        int opaiVersion = 3;
        int Values[] = new int[3];
        if (byteInfo != null) {
            try {
                // Bytes 0 to 3 are read as a little-endian int, so {2, 0, 0, 0} gives version 2.
                // An array shorter than 12 bytes throws ArrayIndexOutOfBoundsException, which the
                // catch below turns into defaults.
                int version = (int) ((byteInfo[0]) & 0xff)
                        | ((byteInfo[1]) & 0xff) << 8
                        | ((byteInfo[2]) & 0xff) << 16
                        | ((byteInfo[3]) & 0xff) << 24;
                int frontInfo = (int) ((byteInfo[4]) & 0xff)
                        | (int) ((byteInfo[5]) & 0xff) << 8
                        | (int) ((byteInfo[6]) & 0xff) << 16
                        | (int) ((byteInfo[7]) & 0xff) << 24;
                int rearInfo = (int) (byteInfo[8] & 0xff)
                        | (int) ((byteInfo[9]) & 0xff) << 8
                        | (int) ((byteInfo[10]) & 0xff) << 16
                        | (int) ((byteInfo[11]) & 0xff) << 24;
                // A version below 2 is still reported in the result, but both values are forced
                // back to 1000.
                if (version < 2) {
                    Debug.logError(logTag, "Converter Opai : "
                            + "Wrong opai version. Do not use this device. ");
                    frontInfo = 1000;
                    rearInfo = 1000;
                }
                // The three locals are assigned only after all twelve bytes were read, so a failed
                // read leaves every default in place.
                opaiVersion = version;
                val1Front = frontInfo;
                val2Rear = rearInfo;
            } catch (Exception e) {
                // On this path opaiVersion keeps the default 3 even if bytes 0 to 3 were readable,
                // because it is assigned only after all reads succeed.
                val1Front = 1000;
                val2Rear = 1000;
                Debug.logError(logTag, "Converter Opai : "
                        + "Wrong opai value. Do not use this device. Will set LSC default.");
                Debug.logError(logTag, e.getMessage());
            }
        } else {
            val1Front = 1000;
            val2Rear = 1000;
            Debug.logError(logTag, "Converter Opai : "
                    + "Will set LSC default. getopai file path error: ");
        }

        // The result is never null and always has three entries: [0] version, [1] front value, [2]
        // rear value.
        Values[0] = opaiVersion;
        Values[1] = val1Front;
        Values[2] = val2Rear;
        // All three values are logged at error level on every call, including successful ones.
        Debug.logError(logTag, "Converter Opai : "
                + "Opai in Byte format : Opaiversion : " + opaiVersion);
        Debug.logError(logTag, "Converter Opai : "
                + "Opai in Byte format : FrontLSCInfo : " + val1Front);
        Debug.logError(logTag, "Converter Opai : "
                + "Opai in Byte format : RearLSCInfo : " + val2Rear);

        return Values;
    }

    /**
     * Get Opax values.
     *
     * @param path path
     * @return the double[]
     */
    public static double[] getOpaxValues(String path) {
        // Unlike parseOpaiInfo, this returns null on any problem, so callers must check the result
        // before using it.
        byte[] byteInfo = XmpUtil.readOpax(path);
        return decodeOpax(byteInfo);
    }

    /*
       decode Opax values from little-endian bytes (version 2 only)
      */
    private static double[] decodeOpax(byte[] byteInfo) {
        double[] values;

        // A null input gives null here, not defaults as in decodeOpai.
        if (byteInfo == null) {
            Debug.logError(logTag, "readOpax failed to call");
            return null;
        } else {
            values = new double[19];
            int i = 0;
            int index = 0;
            try {
                // Bytes 0 to 7 form a little-endian long version. Only version 2 is decoded, and
                // any other value yields null.
                long opaxVersion = (long) ((byteInfo[0]) & 0xff)
                        | (long) ((byteInfo[1]) & 0xff) << 8
                        | (long) ((byteInfo[2]) & 0xff) << 16
                        | (long) ((byteInfo[3]) & 0xff) << 24
                        | (long) ((byteInfo[4]) & 0xff) << 32
                        | (long) ((byteInfo[5]) & 0xff) << 40
                        | (long) ((byteInfo[6]) & 0xff) << 48
                        | (long) ((byteInfo[7]) & 0xff) << 56;
                Debug.logError(logTag, "opaxVersion = " + opaxVersion);
                if (opaxVersion == 2) {
                    // Version 2 holds 19 little-endian doubles at offsets 8, 16, up to 152, so the
                    // array needs at least 160 bytes. A shorter one throws in this loop and the
                    // catch returns null, not a partly filled array.
                    index = 8;
                    while (i < 19) {
                        long l = (long) ((byteInfo[index]) & 0xff)
                                | (long) ((byteInfo[index + 1]) & 0xff) << 8
                                | (long) ((byteInfo[index + 2]) & 0xff) << 16
                                | (long) ((byteInfo[index + 3]) & 0xff) << 24
                                | (long) ((byteInfo[index + 4]) & 0xff) << 32
                                | (long) ((byteInfo[index + 5]) & 0xff) << 40
                                | (long) ((byteInfo[index + 6]) & 0xff) << 48
                                | (long) ((byteInfo[index + 7]) & 0xff) << 56;
                        // The 64 assembled bits are reinterpreted as an IEEE 754 double, so bits
                        // 0x3FF0000000000000 give 1.0.
                        values[i] = java.lang.Double.longBitsToDouble(l);
                        index += 8;
                        i++;
                        Debug.logError(logTag, "opaxArray = " + (i - 1) + "=" + values[i - 1]);
                    }
                } else {
                    Debug.logError(logTag, "wrong opax version = " + opaxVersion);
                    values = null;
                }
            } catch (Exception e) {
                Debug.logError(logTag, e.getMessage());
                // Any decoding failure, such as a short array, discards the values read so far.
                values = null;
            }

        }
        return values;
    }

    /**
     * Opens a gap of amountToBeInserted bytes at offset. It copies everything from offset to the
     * end of the file into a temp file, then writes that copy back starting at offset +
     * amountToBeInserted. The gap keeps its old bytes until the caller overwrites them. Returns
     * the open read-write channel, which the caller must close. It throws an IllegalStateException
     * if an IOException occurs.
     */
    private static FileChannel insertAtOffset(File inputFile, long offset, long amountToBeInserted) {
        FileChannel tmpForMetaData = null;
        File file = null;
        FileChannel fileIn = null;
        FileChannel fileOut = null;
        try {
            // Read-only channel used only to copy the tail out; it is closed in the finally block.
            fileIn = new RandomAccessFile(inputFile, "r").getChannel();
            // The tail is staged in a temp file because copying it straight back inside the same
            // file would overwrite bytes that have not yet been read.
            file = File.createTempFile("ChangeMetaData", "splitFileAndInsert");

            tmpForMetaData = new RandomAccessFile(file, "rw").getChannel();
            fileIn.position(offset);
            // Copies from offset to end of file: for a 1000-byte file and offset 600, the temp
            // file gets 400 bytes.
            long bytesWritten = tmpForMetaData.transferFrom(fileIn, 0, fileIn.size() - offset);
            if (bytesWritten < 0) {
                Debug.logError(logTag, "tmpWrite returns negative value");
            }

            // A second, read-write channel on the same file. It is returned open on success and
            // closed here only on failure.
            fileOut = new RandomAccessFile(inputFile, "rw").getChannel();
            // With offset 600 and amount 50, the tail is written back at 650 to 1049, and bytes
            // 600 to 649 keep their old content until the caller overwrites them.
            fileOut.position(offset + amountToBeInserted);
            tmpForMetaData.position(0);
            long tmpCount = 0L;

            // copy the tail back behind the gap, continuing where the previous partial transfer ended
            while ((tmpCount += tmpForMetaData.transferTo(tmpCount, tmpForMetaData.size() - tmpCount,
                    fileOut)) != tmpForMetaData.size()) {
                System.out.println(tmpCount);
            }
            System.out.println(tmpCount);

            if (!file.delete()) {
                Debug.logError(logTag, "File deletion is failed");
            }
            return fileOut;
        } catch (IOException e) {
            e.printStackTrace();
            try {
                if (null != fileOut) fileOut.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // Wrapping the IOException lets updateVideoMetaData's RuntimeException handler log it.
            throw new IllegalStateException("Shifting the file tail failed", e);
        } finally {
            try {
                // fileOut is deliberately not closed here, because on success it belongs to the
                // caller.
                if (null != fileIn) fileIn.close();
                if (null != tmpForMetaData) tmpForMetaData.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (file != null && !file.delete()) {
                Debug.logError(logTag, "tempForMetaData deletion Failed");
            }
        }
    }

    /**
     * Update video meta data.
     * allow MetaData of XYZ length is 0
     *
     * @param metaFileName       the meta filename
     * @param filePath           the file path
     * @param stitchingSoftware  stitchingSoftware
     * @param projectionType     projectionType
     * @param cameraProcNickname cameraProcNickname
     */
    public static void updateVideoMetaData(String metaFileName, String filePath, String stitchingSoftware, String projectionType, String cameraProcNickname) {
        Debug.logDebug(logTag, "updateVideoMetaData," + " outputFilePath: " + filePath + " stitchingSoftware: " + stitchingSoftware + "  projectionType: " + projectionType + "  modelName: " + cameraProcNickname);

        RandomAccessFile randomAccessFile = null;
        FileChannel tmpForMetaData = null;
        FileDataSourceImpl isoDataSource = null;
        try {
            // Both checks run before parsing, so a missing or read-only file is reported without
            // opening a channel.
            File file = new File(filePath);
            if (!file.exists()) {
                throw new FileNotFoundException("File " + filePath + " not exists");
            } else if (!file.canWrite()) {
                throw new IllegalStateException("No write permissions to file " + filePath);
            }
            // The data source stays open while the box tree is edited and serialized; it is closed
            // only in the finally block.
            isoDataSource = new FileDataSourceImpl(filePath);
            IsoFile isoFile = new IsoFile(isoDataSource);

            List movieBoxs = isoFile.getBoxes(MovieBox.class);
            // Only the first moov is edited. get(0) throws when the file has none, and that
            // failure is logged by the RuntimeException handler.
            MovieBox movieBox = (MovieBox) movieBoxs.get(0);
            // Size before any edit; the size after editing minus this value gives the shift
            // applied to the file tail.
            long currentMoovSize = movieBox.getSize();

            XyzMetaReader xyzMetaReader = new XyzMetaReader();
            String xyzValue = xyzMetaReader.readXyzValue(metaFileName);
            Debug.logDebug(logTag, "updateVideoMetaData " + " xyzValue: " + xyzValue);

            MovieHeaderReader movieHeaderExtractor = new MovieHeaderReader();
            // A result of -1 means no creation time. Timestamps are then left unchanged and the
            // udta boxes are not rebuilt.
            long creation_time = movieHeaderExtractor.readCreationTime(metaFileName);
            Debug.logDebug(logTag, "updateVideoMetaData " + " creationTime: " + creation_time);


            IntvReader intvExtractor = new IntvReader();
            // A head value of -1 adds no heading. Only 0 and 180 add one, and any other value is
            // ignored.
            int intvExtractorVal = intvExtractor.readIntvHead(metaFileName);
            Debug.logDebug(logTag, "updateVideoMetaData "
                    + " intvExtractor: " + intvExtractor + ", headValue : " + intvExtractorVal);

            // new Date reads the value as milliseconds since the epoch, and the same instant is
            // set on every header box that getBoxes returns.
            if (creation_time != -1) {
                List movieHeaderBoxs = movieBox.getBoxes(MovieHeaderBox.class);
                Iterator<MovieHeaderBox> it = movieHeaderBoxs.iterator();
                while (it.hasNext()) {
                    MovieHeaderBox mh = it.next();
                    mh.setCreationTime(new Date(creation_time));
                }

                List mediaHeaderBoxs = movieBox.getBoxes(MediaHeaderBox.class);
                Iterator<MediaHeaderBox> mediaHeaderBoxIt = mediaHeaderBoxs.iterator();
                while (mediaHeaderBoxIt.hasNext()) {
                    MediaHeaderBox mh = mediaHeaderBoxIt.next();
                    mh.setCreationTime(new Date(creation_time));
                }


                List<TrackHeaderBox> trackHeaderBoxs = movieBox.getBoxes(TrackHeaderBox.class);
                Iterator<TrackHeaderBox> trackHeaderBoxit = trackHeaderBoxs.iterator();
                while (trackHeaderBoxit.hasNext()) {
                    TrackHeaderBox trackHeaderBox = trackHeaderBoxit.next();
                    trackHeaderBox.setCreationTime(new Date(creation_time));
                }
            }

            // Only tracks whose handler type is "vide" get the XML. A track without mdia or hdlr
            // has a null type and is skipped.
            List tracks = movieBox.getBoxes(TrackBox.class);
            Debug.logDebug(logTag, "TrackBox number: " + tracks.size());

            Iterator<TrackBox> tracksit = tracks.iterator();
            while (tracksit.hasNext()) {
                TrackBox trackBox = tracksit.next();
                String handlerType;
                MediaBox mdia = trackBox.getMediaBox();
                HandlerBox hdlr = mdia != null ? mdia.getHandlerBox() : null;
                handlerType = hdlr != null ? hdlr.getHandlerType() : null;

                if (handlerType != null) {
                    Debug.logDebug(logTag, "Media Handler Type: " + handlerType);
                } else {
                    Debug.logDebug(logTag, "Media Handler NULL");
                }

                if (handlerType != null && handlerType.equals("vide")) {
                    List uuidBoxs;
                    UserBox uuidBox;


                    uuidBoxs = trackBox.getBoxes(UserBox.class);


                    if (!uuidBoxs.isEmpty()) {
                        // Only the first uuid box of the track is used, and its data is replaced
                        // whatever its uuid is.
                        uuidBox = (UserBox) trackBox.getBoxes(UserBox.class).get(0);
                    } else {
                        uuidBox = null;
                    }

                    // The XML is rebuilt for each video track, so every video track carries
                    // identical content.
                    StringBuilder stringBuffer = new StringBuilder();
                    stringBuffer.append("<?xml version=\"1.0\"?>");
                    stringBuffer.append("<rdf:SphericalVideo\n" +
                            "xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\n" +
                            "xmlns:GSpherical=\"http://ns.google.com/videos/1.0/spherical/\">"
                    );

                    stringBuffer.append("<GSpherical:Spherical>");
                    stringBuffer.append("true");
                    stringBuffer.append("</GSpherical:Spherical>");

                    //Common Info.
                    stringBuffer.append("<GSpherical:Stitched>");
                    stringBuffer.append("true");
                    stringBuffer.append("</GSpherical:Stitched>");
                    stringBuffer.append("<GSpherical:ProjectionType>");
                    stringBuffer.append(projectionType);
                    stringBuffer.append("</GSpherical:ProjectionType>");
                    stringBuffer.append("<GSpherical:StitchingSoftware>");
                    stringBuffer.append(stitchingSoftware);
                    stringBuffer.append("</GSpherical:StitchingSoftware>");

                    // The heading is written as the fixed text "000" or "180", so 0 comes out
                    // zero-padded.
                    if (intvExtractorVal != -1) {
                        if (intvExtractorVal == 0) {
                            stringBuffer.append("<GSpherical:InitialViewHeadingDegrees>" + "000" + "</GSpherical:InitialViewHeadingDegrees>");
                        } else if (intvExtractorVal == 180) {
                            stringBuffer.append("<GSpherical:InitialViewHeadingDegrees>" + "180" + "</GSpherical:InitialViewHeadingDegrees>");
                        }
                    }

                    stringBuffer.append("</rdf:SphericalVideo>");

                    Debug.logDebug(logTag, "stringBuffer : " + stringBuffer.toString());

                    if (uuidBox == null) {
                        Debug.logDebug(logTag, "No uuid.... add one... ");
                        // Fixed 16-byte identifier for the new uuid box, used only when the track
                        // has no uuid box.
                        byte[] uuidGooglePlayerVR = new byte[]{(byte) 0xff, (byte) 0xcc, (byte) 0x82, (byte) 0x63, (byte) 0xf8, (byte) 0x55, (byte) 0x4a, (byte) 0x93, (byte) 0x88, (byte) 0x14, (byte) 0x58, (byte) 0x7a, (byte) 0x02, (byte) 0x52, (byte) 0x1f, (byte) 0xdd};
                        uuidBox = new UserBox(uuidGooglePlayerVR);
                        // The XML is stored as UTF-8 bytes, so non-ASCII characters in the
                        // arguments take more than one byte.
                        uuidBox.setData(stringBuffer.toString().getBytes(StandardCharsets.UTF_8));
                        trackBox.addBox(uuidBox);
                    } else {
                        Debug.logDebug(logTag, "Has uuid.... Change this one... ");
                        uuidBox.setData(stringBuffer.toString().getBytes(StandardCharsets.UTF_8));
                    }

                }
            }

            // setBoxes replaces the whole child list of the first udta, so any boxes it held
            // before are dropped. The new list holds m360, smta, the camera-process box and, when
            // xyzValue is non-empty, the xyz box, in that order.
            if (creation_time != -1) {
                Debug.logDebug(logTag, "updateVideoMetaData, making m360 box.");
                List boxes = new ArrayList<Box>();

                M360Box m360Box;
                m360Box = new M360Box();
                m360Box.setMode(2);

                boxes.add(m360Box);

                Debug.logDebug(logTag, "updateVideoMetaData, making smta box.");
                SmtaBox smtaBox = new SmtaBox();
                boxes.add(smtaBox);

                Debug.logDebug(logTag, "updateVideoMetaData, making smta box.");
                CameraProcBox cameraProcBox = new CameraProcBox();
                cameraProcBox.setProcessName(cameraProcNickname);
                boxes.add(cameraProcBox);


                if (xyzValue.isEmpty()) {
                    Debug.logDebug(logTag, "updateVideoMetaData, empty xyz box.");
                } else {
                    Debug.logDebug(logTag, "updateVideoMetaData, making xyz box.");
                    //The xyz box stores the x,y,z value
                    XyzBox smtaXyzBox = new XyzBox();
                    smtaXyzBox.setText(xyzValue);
                    boxes.add(smtaXyzBox);
                }

                UserDataBox userDataBox = null;
                // Only the first udta directly under moov is looked up. A new one is appended to
                // moov when none exists, which makes moov larger.
                userDataBox = Path.getPath((Box) movieBox, "udta[0]");

                //generate udta box and insert boxes which have setted new boxes
                if (userDataBox == null) {
                    Debug.logDebug(logTag, "No userDataBox ..... Insert one... ");
                    userDataBox = new UserDataBox();
                    userDataBox.setBoxes(boxes);
                    movieBox.addBox(userDataBox);
                } else {
                    userDataBox.setBoxes(boxes);
                }
            }

            // Should the chunk offsets be corrected?
            boolean chunkOffsetCorrect = false;
            // Chunk offsets point into mdat, so they need correcting only when moov lies before
            // mdat and the file has no mvex, that is, when it is not fragmented.
            if (Path.getPath(isoFile, "/moov[0]/mvex[0]") == null) {
                Box moov = Path.getPath(isoFile, "/moov[0]");
                Box mdat = Path.getPath(isoFile, "/mdat[0]");
                if (moov != null && mdat != null && moov.getOffset() < mdat.getOffset()) {
                    chunkOffsetCorrect = true;
                }
            }
            System.out.println("Should correct offset: " + chunkOffsetCorrect);
            long moovOffset = movieBox.getOffset();

            // An old moov of 5000 bytes and a new one of 5300 give a shift of 300.
            // shiftChunkOffsets changes only the offset values, not how many there are, so this
            // size stays valid after it runs.
            long sizeShift = movieBox.getSize() - currentMoovSize;  // ==> size difference between the original and the new one.

            if (chunkOffsetCorrect && sizeShift != 0) {
                // A chunk at offset 8000 in mdat moves to 8300 when the shift is 300, because
                // everything behind moov moves by that amount.
                shiftChunkOffsets(movieBox, sizeShift);
            }

            ExposedByteStream exposedByteStream = new ExposedByteStream();
            // The new moov is serialized while the parser is still open; isoFile is closed next,
            // before any byte of the file is changed.
            movieBox.getBox(Channels.newChannel(exposedByteStream));

            isoFile.close();

            // A non-zero shift first moves everything after the old moov by the shift so the new
            // box fits exactly. Otherwise the new moov is written over the old one in place.
            if (sizeShift != 0) {
                // The tail starts where the old moov ended, at moovOffset + currentMoovSize.
                tmpForMetaData = insertAtOffset(file, moovOffset + currentMoovSize, sizeShift);
                if (sizeShift < 0) {
                    // For a negative shift the tail is written earlier and the end of the file
                    // keeps stale bytes. With a 1000-byte file, the old moov ending at 600 and a
                    // shift of -50, the tail goes to 550 to 949 and the file is cut to 950 bytes.
                    tmpForMetaData.truncate(tmpForMetaData.size() + sizeShift);
                }
            } else {
                randomAccessFile = new RandomAccessFile(file, "rw");
                tmpForMetaData = randomAccessFile.getChannel();
            }

            // On both paths the range from moovOffset to moovOffset plus the new size is free for
            // the new moov.
            tmpForMetaData.position(moovOffset);
            byte[] byteArray = exposedByteStream.getBuffer();
            // Only the first size() bytes of the exposed buffer are valid, so the wrap is bounded
            // by it.
            ByteBuffer bbBuffer = ByteBuffer.wrap(byteArray, 0, exposedByteStream.size());

            tmpForMetaData.write(bbBuffer);
        } catch (RuntimeException e) {
            // Every failure is logged and swallowed, so the caller gets no signal that the update
            // did not complete.
            Debug.logError(logTag, "updateVideoMetaData RuntimeException : " + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Debug.logError(logTag, "updateVideoMetaData Exception : " + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                // On the shift path this channel came from insertAtOffset and randomAccessFile
                // stays null. On the in-place path both refer to the same file.
                if (tmpForMetaData != null) {
                    tmpForMetaData.close();
                }
                if (randomAccessFile != null) {
                    randomAccessFile.close();
                }
                if (isoDataSource != null) {
                    isoDataSource.close();
                }
            } catch (IOException ex) {
                Debug.logError(logTag, "IOException : " + ex.toString());
            }


        }
    }

    /**
     * Adds sizeShift to every chunk offset of each track's stco box. co64 boxes are searched only
     * when no track has an stco box.
     */
    private static void shiftChunkOffsets(MovieBox movieBox, long sizeShift) {
        // Each track contributes at most its first stco. The path stops at stbl[0], so only the
        // first sample table of each track is searched.
        List<Box> paths = Path.getPaths((Box) movieBox, "trak/mdia[0]/minf[0]/stbl[0]/stco[0]");

        if (paths.size() == 0) {
            paths = Path.getPaths((Box) movieBox, "trak/mdia[0]/minf[0]/stbl[0]/co64[0]");
        }
        for (Box b : paths) {
            ChunkOffsetBox stco = (ChunkOffsetBox) b;
            long[] chunkOffsets = stco.getChunkOffsets();
            // Each entry is shifted in the array returned by getChunkOffsets; no setter is called
            // afterwards.
            for (int i = 0; i < chunkOffsets.length; i++) {
                chunkOffsets[i] += sizeShift;
            }
        }
    }

    /**
     * ByteArrayOutputStream that exposes its internal buffer without copying.
     */
    static final class ExposedByteStream extends ByteArrayOutputStream {
        /**
         * The array may be longer than the data written, so readers must bound it by size().
         */
        final byte[] getBuffer() {
            return buf;
        }
    }
}
