/*
 * Reads a live or file-based 360 stream from a URL and delivers its media formats, video, audio
 * and motion frames to a FrameListener on two handler threads. With a socket, it sends a
 * hand-written HTTP GET and skips the response header. It then parses a tagged container header
 * into MediaFormats and loops over chunks, sending video and motion callbacks to the video thread
 * and audio callbacks to the audio thread. Otherwise two MediaExtractors on the same URL feed
 * paced video samples, each followed by the audio up to the next video timestamp. The socket
 * readers share the stream, streamInfo, chunkType and frameInfo, so they must run in order:
 * readChunkType, readFrameInfo, then readFrameData or a skip. stop, pause and resume only flip
 * flags that the loop polls.
 */
package com.samsung.android.sdk.gear360.core.stitching.common;

import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.samsung.android.sdk.gear360.util.Debug;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class FrameExtractor {
    private static final String TAG = FrameExtractor.class.getSimpleName();

    /**
     * Opened by runSocketStream and read by every byte-level helper below; the MediaExtractor path
     * never touches these.
     */
    private Socket socket;
    private InputStream input;
    private OutputStream output;

    /**
     * Written from the caller's thread through stop, pause and resume, and polled by the worker
     * loop on every pass, hence volatile.
     */
    private volatile boolean running = false;
    private volatile boolean paused = false;

    /**
     * Filled by parseStreamHeader; its size is the header's byte length, which readChunkType
     * reuses to skip a later copy of the header.
     */
    StreamInfo streamInfo;
    /**
     * Set by readChunkType to 100, 200, 300, 999 or -1, and read by readFrameInfo and the socket
     * loop's switch.
     */
    private int chunkType;
    /**
     * Replaced on every readFrameInfo call; the socket frame tasks copy this reference when they
     * are built, so a task still queued keeps its own frame's timing.
     */
    FrameInfo frameInfo;
    /**
     * Orientation angles, each computed in readFrameInfo as one big-endian int divided by the
     * next.
     */
    public class MotionInfo {
        private float yaw;
        private float pitch;
        private float roll;

        public final float getYaw() {
            return yaw;
        }

        public final float getPitch() {
            return pitch;
        }

        public final float getRoll() {
            return roll;
        }
    }
    /**
     * Values gathered from the stream header; a size of -1 marks a header that ended early or held
     * an unexpected tag.
     */
    final class StreamInfo {
        MediaFormat videoFormat;
        MediaFormat audioFormat;
        int size;
        int videoTimeScale;
        int audioTimeScale;

        @Override
        public final String toString() {
            String info = "VIDEO : " +
                    (videoFormat != null ? videoFormat.toString() : "NULL") +
                    "\r\nAUDIO : " +
                    (audioFormat != null ? audioFormat.toString() : "NULL") +
                    "\r\nSIZE : " + Integer.toString(size) +
                    "\r\nVIDEO TIME SCALE : " + Integer.toString(videoTimeScale) +
                    "\r\nAUDIO TIME SCALE : " + Integer.toString(audioTimeScale);
            return info;
        }
    }

    /**
     * Per-chunk fields read by readFrameInfo; rawTimestamp is in the stream's time-scale units,
     * and size includes the five header bytes.
     */
    final class FrameInfo {
        int size;
        int type;

        long rawTimestamp;
        long timestampMs;

        byte[] header;
        MotionInfo motionInfo;

        /**
         * Multiplies before dividing to keep precision: a rawTimestamp of 180000 at scale 90000
         * gives 2000000 µs. A scale of zero or less yields 0 instead of dividing by zero.
         */
        final long toMicroseconds(int scale) { return scale > 0 ? (rawTimestamp * 1000000) / scale : 0; }

        @Override
        public final String toString() {
            String info = "TYPE : " + Integer.toString(type) +
                    "\r\nSIZE : " + Integer.toString(size) +
                    "\r\nMS : " + Long.toString(timestampMs);
            return info;
        }
    }

    /**
     * Catches and logs any exception from a listener call, so it does not escape into the handler
     * thread's looper and stop later frames from being delivered.
     */
    abstract class FrameTask implements Runnable {
        @Override
        public final void run() {
            try
            {
                execute();
            }
            catch(Exception e)
            {
                Debug.error(TAG, e.getMessage(), e);
            }
        }

        abstract void execute();
    }

    /**
     * Called on handler threads, never on the thread that called start: audio frames arrive on the
     * audio thread and everything else arrives on the video thread.
     */
    public interface FrameListener {
        void onStarted(MediaFormat videoFormat, MediaFormat audioFormat, long duration);

        void onFrameVideo(long microsecond, boolean isConfig, boolean isKeyFrame, byte[] data);

        void onFrameAudio(long microsecond, byte[] data);

        void onFrameMotion(long microsecond, MotionInfo motionInfo);

        void onStopped();
    }

    /**
     * Polled by the extractor loop; a value of zero or more seeks both extractors and is then
     * reset to -1.
     */
    private long seekTarget = -1;

    /**
     * Each call starts a new plain thread that runs the chosen path until its loop ends; the
     * method itself returns at once.
     */
    protected void start(URL url, boolean useSocket, FrameListener listener) {
        Debug.debug(TAG, url.toString());
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(useSocket) runSocketStream(url, listener);
                else runMediaExtractor(url, listener);
            }
        }).start();
    }

    /**
     * The loops test running before paused on every pass, so stop takes effect even while paused;
     * paused is cleared as well.
     */
    public final void stop() {
        running = false;
        paused = false;
    }

    /**
     * While paused the loop keeps polling the flags without reading, so nothing is consumed or
     * delivered.
     */
    public final void pause() {
        paused = true;
    }

    public final void resume() {
        paused = false;
    }

    public final boolean isRunning() {
        return running;
    }

    /**
     * Reads one byte at a time so that no body bytes are consumed past the header. subtotal holds
     * the current run of CR and LF characters, and any other character resets it. Reading stops
     * right after a "\r\n\r\n" run, or at EOF or an I/O error, and returns whatever was read.
     */
    private String readHttpHeader() {
        String header = "";
        String subtotal = "";
        int read;
        do {
            try {
                read = input.read();
            }
            catch (IOException e) {
                e.printStackTrace();
                break;
            }
            if(read < 0) {
                break;
            }
            char c =  (char)read;
            header += c;
            if(c == '\r' || c == '\n') {
                subtotal += c;
            }
            else {
                subtotal = "";
            }
        } while (!subtotal.contentEquals("\r\n\r\n"));
        return header;
    }


    /**
     * Reads tagged records until "movi", where frame chunks begin. streamInfo.size adds up the
     * bytes consumed: 16 for TTTS, 8 for LIST, 4 for movi, and each other record's declared size
     * plus 4 for its tag. An EOF or unknown tag sets size to -1. Formats are then built only for
     * the flag bits set: bit 0 for video, bit 1 for audio, so flags 3 builds both.
     */
    private void parseStreamHeader() {
        int flags = 0;

        int videoWidth = 0,
                videoHeight = 0,
                videoFps = 0,
                iFrameInterval = 0,
                videoBitRate = 0;
        int videoCodec = 0;

        int audioSampleRate = 0,
                audioChannel = 0;
        int audioCodec = -1;

        streamInfo = new StreamInfo();
        streamInfo.size = 0;

        String actual;
        int size;
        loop:
        do {
            // Null means the stream ended inside a tag; the formats are still built from whatever
            // fields were read before this.
            actual = readFourCC();
            if(actual == null) {
                streamInfo.size = -1;
                break;
            }
            else if(actual.contains("TTTS")) {
                // The first int after TTTS is skipped and the second is the flag word that decides
                // which formats are built.
                readBigEndianInt();
                flags = readBigEndianInt();
                streamInfo.size += 16;
            }
            else {
                // Reads the declared size and the codec, bit rate, I-frame interval and time scale
                // at fixed positions, then requires a VD00 sub-record for frame rate and
                // dimensions.
                if(actual.contains("VID0")) {
                    size = readBigEndianInt();
                    readBigEndianInt();
                    readBigEndianInt();
                    readBigEndianInt();
                    readBigEndianInt();
                    videoCodec = readBigEndianInt();
                    videoBitRate = readBigEndianInt();
                    iFrameInterval = readBigEndianInt();
                    readBigEndianInt();
                    streamInfo.videoTimeScale = readBigEndianInt();

                    actual = readFourCC();
                    if(actual != null && actual.contains("VD00")) {
                        readBigEndianInt();
                        // The frame rate is a numerator over a denominator, read in that order,
                        // divided as float and then truncated: 30000/1000 gives 30, and 30000/1001
                        // gives 29.
                        videoFps = (int) ((float)readBigEndianInt() / readBigEndianInt());
                        readBigEndianInt();
                        readBigEndianInt();
                        readBigEndianInt();
                        readBigEndianInt();
                        readBigEndianInt();
                        readBigEndianInt();
                        videoWidth = readBigEndianInt();
                        videoHeight = readBigEndianInt();
                        readBigEndianInt();
                        readBigEndianInt();
                        // The record is counted only once its sub-record has parsed.
                        streamInfo.size += size + 4;
                    }
                    else {
                        streamInfo.size = -1;
                        break loop;
                    }
                }
                else if(actual.contains("AUD0")) {
                    size = readBigEndianInt();
                    audioChannel = readBigEndianInt();
                    readBigEndianInt();
                    streamInfo.audioTimeScale = readBigEndianInt();

                    actual = readFourCC();
                    if(actual != null && actual.contains("AU00")) {
                        readBigEndianInt();
                        audioCodec = readBigEndianInt();
                        readBigEndianInt();
                        readBigEndianInt();
                        readBigEndianInt();
                        readBigEndianInt();
                        readBigEndianInt();
                        readBigEndianInt();
                        audioSampleRate =  readBigEndianInt();
                        readBigEndianInt();
                        readBigEndianInt();
                        readBigEndianInt();
                        readBigEndianInt();
                        readBigEndianInt();
                        streamInfo.size += size + 4;
                    }
                    else {
                        streamInfo.size = -1;
                        break loop;
                    }
                }
                else if(actual.contains("VRO0")) {
                    size = readBigEndianInt();
                    readBigEndianInt();
                    actual = readFourCC();
                    if(actual != null && actual.contains("VR00")) {
                        readBigEndianInt();
                        readBigEndianInt();
                        streamInfo.size += size + 4;
                    }
                    else {
                        streamInfo.size = -1;
                        break loop;
                    }
                }
                else if(actual.contains("LIST")) {
                    // The LIST length is skipped and its contents are parsed as ordinary top-level
                    // records.
                    readBigEndianInt();
                    streamInfo.size += 8;
                }
                else if(actual.contains("movi")) {
                    streamInfo.size += 4;
                    break loop;
                }
                else {
                    streamInfo.size = -1;
                    break loop;
                }
            }
        } while(true);

        // Codec 0 maps to raw video, 1 to HEVC and 2 to AVC; any other value gets a placeholder
        // MIME type.
        if((flags & 1) != 0) {
            streamInfo.videoFormat = new MediaFormat();
            streamInfo.videoFormat.setInteger(MediaFormat.KEY_WIDTH, videoWidth);
            streamInfo.videoFormat.setInteger(MediaFormat.KEY_HEIGHT, videoHeight);
            switch(videoCodec) {
                case 0:
                    streamInfo.videoFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_RAW);
                    break;
                case 1:
                    streamInfo.videoFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_HEVC);
                    break;
                case 2:
                    streamInfo.videoFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
                    break;
                default:
                    streamInfo.videoFormat.setString(MediaFormat.KEY_MIME, "video/unknown");
                    break;
            }
            streamInfo.videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, videoBitRate);
            streamInfo.videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);
            streamInfo.videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, videoFps);
            // The maximum input size is fixed at 1000000 bytes, and duration is 0 because the
            // stream has no known length.
            streamInfo.videoFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1000000);
            streamInfo.videoFormat.setLong(MediaFormat.KEY_DURATION, 0);
        }
        if((flags & 2) != 0) {
            streamInfo.audioFormat = new MediaFormat();
            streamInfo.audioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, audioChannel);
            // Codec 0 maps to raw audio and 1 to AAC; any other value gets a placeholder MIME
            // type.
            switch(audioCodec) {
                case 0:
                    streamInfo.audioFormat.setString(MediaFormat.KEY_MIME,
                            MediaFormat.MIMETYPE_AUDIO_RAW);
                    break;
                case 1:
                    streamInfo.audioFormat.setString(MediaFormat.KEY_MIME,
                            MediaFormat.MIMETYPE_AUDIO_AAC);
                    break;
                default:
                    streamInfo.audioFormat.setString(MediaFormat.KEY_MIME, "audio/unknown");
                    break;
            }
            streamInfo.audioFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, audioSampleRate);
            streamInfo.audioFormat.setLong(MediaFormat.KEY_DURATION, 0);
        }

        // The audio format is always replaced by buildAacFormat's AAC format, whatever codec was
        // reported. Only sample rate and channel count carry over, so the profile set here is
        // dropped. A sample rate outside buildAacFormat's table leaves audioFormat null.
        if(streamInfo.audioFormat != null) {
            streamInfo.audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,
                    MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            streamInfo.audioFormat = buildAacFormat(streamInfo.audioFormat);
        }
    }


    /**
     * Maps the four-byte chunk marker to chunkType: 100 for video, 200 for audio, 300 for motion
     * and 999 for anything else; -1 at the end of the stream.
     */
    private void readChunkType() {
        // Each byte is read and checked on its own, so an EOF at any of the four positions yields
        // -1 rather than a partial marker.
        try {
            String data;
            do {
                byte[] buffer = new byte[4];

                int i0 = input.read();
                if(i0 < 0) {
                    chunkType = -1;
                    return;
                }
                buffer[0] = (byte)i0;

                int i1 = input.read();
                if(i1 < 0) {
                    chunkType = -1;
                    return;
                }
                buffer[1] = (byte)i1;

                int i2 = input.read();
                if(i2 < 0) {
                    chunkType = -1;
                    return;
                }
                buffer[2] = (byte)i2;

                int i3 = input.read();
                if(i3 < 0) {
                    chunkType = -1;
                    return;
                }
                buffer[3] = (byte)i3;

                data = new String(buffer);

                // A TTTS marker is treated as another copy of the stream header: its recorded
                // length minus the four tag bytes already read is skipped, and the loop reads the
                // next marker. A failed skip is only logged.
                if(data.contains("TTTS")) {
                    try {
                        skipBytes(streamInfo.size - 4);
                    } catch (IOException e) {
                        Debug.debug(TAG, e.getMessage(), e);
                    }
                } else if(data.contains("00VD")) {
                    chunkType = 100;
                    return;
                } else if(data.contains("00AU")) {
                    chunkType = 200;
                    return;
                } else if(data.contains("00VR")) {
                    chunkType = 300;
                    return;
                } else {
                    chunkType = 999;
                    return;
                }
            } while (true);
        }
        catch (IOException e) {
            Debug.error(TAG, e.toString());
            chunkType = -1;
        }
    }

    /**
     * Reads a 4-byte size and an 8-byte big-endian timestamp. Motion chunks then hold three
     * numerator/denominator pairs; other chunks hold five header bytes, the last of which is the
     * frame type. With video time scale 90000, a raw 180000 gives timestampMs 2000.
     */
    private void readFrameInfo() {
        frameInfo = new FrameInfo();
        try {
            frameInfo.size = readBigEndianInt();
            byte[] timestamp = {
                    (byte) input.read(),
                    (byte) input.read(),
                    (byte) input.read(),
                    (byte) input.read(),
                    (byte) input.read(),
                    (byte) input.read(),
                    (byte) input.read(),
                    (byte) input.read()
            };
            frameInfo.rawTimestamp = ByteBuffer.wrap(timestamp).order(ByteOrder.BIG_ENDIAN).getLong();
            // timestampMs always uses the video time scale, even for audio chunks.
            frameInfo.timestampMs = streamInfo.videoTimeScale > 0
                    ? ((frameInfo.rawTimestamp * 1000) / streamInfo.videoTimeScale)
                    : 0;

            // Motion chunks carry no header, so header stays null; the loop never calls
            // readFrameData for them.
            if(chunkType == 300) {
                frameInfo.motionInfo = new MotionInfo();
                frameInfo.motionInfo.yaw = (float) readBigEndianInt() / readBigEndianInt();
                frameInfo.motionInfo.pitch = (float) readBigEndianInt() / readBigEndianInt();
                frameInfo.motionInfo.roll = (float) readBigEndianInt() / readBigEndianInt();
            }
            else {
                frameInfo.header = new byte[5];
                for (int i = 0; i < 5; i++) {
                    int val = input.read();
                    frameInfo.header[i] = (byte)val;
                }
                // The type is the signed fifth header byte; the video task treats 0x40 and 0x26 as
                // key frames.
                frameInfo.type = frameInfo.header[4];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the five header bytes already read plus size minus 5 more bytes, so a size of 1005
     * reads 1000 payload bytes in pieces of at most 786432. Returns null on an early EOF or error,
     * which makes the loop stop. The local output shadows the socket output field.
     */
    private byte[] readFrameData() {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            output.write(frameInfo.header);

            int BUFFER_LENGTH = 786432;
            byte[] buffer = new byte[BUFFER_LENGTH];
            int remainder = frameInfo.size - 5;
            int size;
            while (remainder > 0) {
                size = input.read(buffer, 0, Math.min(remainder, BUFFER_LENGTH));
                if (size <= 0) return null;
                output.write(buffer, 0, size);
                remainder -= size;
            }
            output.flush();
            return  output.toByteArray();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null if the stream ends before four bytes arrive; the bytes are decoded with the
     * platform default charset.
     */
    private String readFourCC() {
        try {
            int read;
            byte[] buf = new byte[4];
            int offset = 0;
            while (offset < 4) {
                read = input.read();
                if (read < 0) {
                    break;
                }
                else {
                    buf[offset++] = (byte) read;
                }
            }
            return offset == 4 ? new String(buf) : null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Shifts in each byte with the most significant first: bytes 00 00 01 2C give 300. EOF or an
     * error returns -1, which cannot be told apart from a real 0xFFFFFFFF value.
     */
    private int readBigEndianInt() {
        int read;
        int offset = 0;
        int ret = 0;
        while (offset < 4) {
            try {
                read = input.read();
            } catch (IOException e) {
                e.printStackTrace();
                return -1;
            }
            if (read < 0) {
                break;
            }
            else {
                ret = (ret << 8) + read;
            }
            offset++;
        }
        return offset == 4 ? ret : -1;
    }

    /**
     * Stops when skip returns zero or less, so fewer bytes than asked may be skipped without an
     * error; a count of zero or less does nothing.
     */
    private void skipBytes(long count) throws IOException {
        while (count > 0) {
            long skipped = input.skip(count);
            if (skipped <= 0) {
                break;
            }
            count -= skipped;
        }
    }

    /**
     *
     *  > audio/mp4a-latm csd-0 format
     *  VALUE  0x1210
     *  HEX - VALUES
     *  0x1 0x2 0x1 0x0
     *  mime [audio/mp4a-latm]
     *  sample-rate [44100]
     *  channel-count [2]
     *  aac-profile [2]
     */
    private static MediaFormat buildAacFormat(MediaFormat format) {
        // Builds a two-byte AAC AudioSpecificConfig as csd-0: five bits of object type 2, a
        // four-bit sampling-frequency index and four bits of channel count. The index is the
        // rate's position in sampleRateList. A rate not in the list, such as 50000, returns null.
        MediaFormat newFormat = new MediaFormat();
        int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

        newFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
        newFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
        newFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channelCount);

        final int sampleRateList[] = { 96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000 };
        int fscod = -1;
        for(int i=0; i<sampleRateList.length; i++) {
            if(sampleRateList[i] == sampleRate) fscod = i;
        }
        if(fscod == -1) return null;

        /** WRITE AUDIO OBJECT TYPE (2)
         *  1 , (fscod & 0xE) >> 1 ********** */
        ByteBuffer buffer = ByteBuffer.allocate(2);
        // 0x10 is object type 2 in the top five bits; it is ORed with the index's upper three
        // bits. For 44100 (index 4) this byte is 0x12.
        buffer.put((byte)(0x10 | ((fscod & 0xE) >> 1)));

        /** WRITE REST OF VALUES
         *  fscod&0x1, channel<<3 ********* */
        buffer.position(1);
        int tail = 0;
        // The index's lowest bit becomes the top bit, and the channel count is placed just under
        // it. For index 4 and 2 channels this gives 0x10, so the whole value is 0x12 0x10.
        tail |= ((fscod << 7) & 0x80);
        tail |= channelCount << 3;
        buffer.put((byte)tail);

        // Sets the limit to 2 and the position to 0, so both bytes are readable by whoever
        // consumes csd-0.
        buffer.flip();
        newFormat.setByteBuffer("csd-0", buffer);
        
        return newFormat;
    }

    /**
     * Matches when the device model string contains any listed fragment; runMediaExtractor uses
     * the result to skip its one-second pre-scan.
     */
    static boolean isSpecialModel() {
        String model = Build.MODEL;

        String[] list = new String[] {
                "G930", "G935", "G891", "SC-02H", "SCV33",
                "N930", "SC-01J", "SCV34",
                "N935", "G950", "G955", "G892", "N950"
        };

        Debug.debug(TAG, "Model : " + model);
        for(int i=0, length = list.length; i < length; i++) {
            if(model.contains(list[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs on start's thread. It connects, sends the request and skips the HTTP header, parses the
     * stream header, then loops over chunks until stop or end of stream. Afterwards it posts
     * onStopped, closes the streams and socket, and lets both handler threads finish their queues.
     */
    private void runSocketStream(URL url, FrameListener listener) {
        final HandlerThread videoThread = new HandlerThread("FrameExtractor Listener ThreadVIDEO");
        videoThread.start();
        final Handler videoHandler = new Handler(videoThread.getLooper());

        final HandlerThread audioThread = new HandlerThread("FrameExtractor Listener ThreadAUDIO");
        audioThread.start();
        Handler audioHandler = new Handler(audioThread.getLooper());

        try {
            // Connects directly with no proxy; the receive buffer matches the input buffer and
            // readFrameData's chunk size.
            socket = new Socket(Proxy.NO_PROXY);
            socket.setReceiveBufferSize(786432);
            socket.setReuseAddress(true);
            socket.connect(new InetSocketAddress(url.getHost(), url.getPort()));

            // The request is written by hand because the body is read as a raw chunk stream rather
            // than through an HTTP client.
            String request = "GET " + url.getPath() + " HTTP/1.1\r\n" +
                    "User-Agent: Android Linux\r\n" +
                    "Host: " + url.getHost() + ":" + url.getPort() + "\r\n" +
                    "Connection: Keep-Alive\r\n\r\n";
            Debug.debug(TAG, request);
            output = new BufferedOutputStream(socket.getOutputStream());
            output.write(request.getBytes());
            output.flush();

            input = new BufferedInputStream(socket.getInputStream(), 786432);
        }
        catch (IOException e) {
            e.printStackTrace();
            try {
                if(socket != null) {
                    socket.close();
                }
            }
            catch (IOException ignored) {
            }
            // Reported like a stream that ends before its header: onStarted without formats, then
            // onStopped, so the listener is not left waiting.
            videoHandler.post(new FrameTask() {
                @Override
                void execute() {
                    if (listener != null) listener.onStarted(null, null, -1);
                }
            });
            videoHandler.post(new FrameTask() {
                @Override
                void execute() {
                    if (listener != null) listener.onStopped();
                }
            });
            audioThread.quitSafely();
            videoThread.quitSafely();
            return;
        }
        // Consumes the HTTP response header, leaving the input at the first container byte; this
        // must come before parseStreamHeader.
        Debug.debug(TAG, readHttpHeader());
        parseStreamHeader();

        // isConfig is always false on this path, and key frames are judged from the header's type
        // byte.
        class FrameTaskVideo extends FrameTask {
            byte[] frame;
            final FrameInfo info = frameInfo;

            @Override
            void execute() {
                if(listener != null) {
                    listener.onFrameVideo(
                            info.toMicroseconds(streamInfo.videoTimeScale),
                            false,
                            info.type == 0x40 || info.type == 0x26,
                            frame);
                }
            }
        }

        class FrameTaskAudio extends FrameTask {
            byte[] frame;
            /**
             * Audio timestamps use the audio time scale rather than the video one.
             */
            final FrameInfo info = frameInfo;
            @Override
            void execute() {
                if(listener != null) {
                    listener.onFrameAudio(
                            info.toMicroseconds(streamInfo.audioTimeScale),
                            frame);
                }
            }
        }

        class FrameTaskMotion extends FrameTask {
            /**
             * Motion timestamps use the video time scale.
             */
            final FrameInfo info = frameInfo;
            @Override
            void execute() {
                if(listener != null) {
                    listener.onFrameMotion(
                            info.toMicroseconds(streamInfo.videoTimeScale),
                            info.motionInfo);
                }
            }
        }

        // Duration is reported as -1 because the socket stream has no known length.
        class FrameTaskSignal extends FrameTask {
            @Override
            void execute() {
                if(listener != null) {
                    listener.onStarted(
                            streamInfo.videoFormat,
                            streamInfo.audioFormat,
                            -1);
                }
            }
        }

        // Posted before the loop starts, so onStarted runs before any video or motion callback;
        // audio callbacks run on another thread and are not ordered against it.
        videoHandler.post(new FrameTaskSignal());

        running = true;
        paused = false;
        while (running) {
            if(paused) continue;

            // readFrameInfo runs for every chunk type, including -1, where its reads just hit the
            // end of the stream.
            readChunkType();
            readFrameInfo();

            switch(chunkType) {
                case 100:
                    byte[] video = readFrameData();
                    if(video == null) {
                        // stop only clears running, so the loop exits at the top of the next pass.
                        stop();
                        break;
                    }

                    FrameTaskVideo task1 = new FrameTaskVideo();
                    task1.frame = video;
                    videoHandler.post(task1);
                    break;
                case 200:
                    byte[] audio = readFrameData();
                    if(audio == null) {
                        stop();
                        break;
                    }

                    FrameTaskAudio task2 = new FrameTaskAudio();
                    task2.frame = audio;
                    audioHandler.post(task2);
                    break;
                case 300:
                    // A motion chunk has nothing beyond its frame info, so no payload is read.
                    FrameTaskMotion task3 = new FrameTaskMotion();
                    videoHandler.post(task3);
                    break;
                case 999:
                    try {
                        // readFrameInfo already consumed the five header bytes, so size minus 5
                        // remain: a size of 105 skips 100.
                        skipBytes(frameInfo.size - 5);
                    } catch (IOException e) {
                        stop();
                    }
                    break;
                case -1:
                    stop();
                    break;
            }
        }

        class FrameTaskStopped extends FrameTask {
            @Override
            void execute() {
                if (listener != null) listener.onStopped();
            }
        }
        // Posted after the loop, so it follows every video and motion callback on the video
        // thread; audio tasks may still be pending on the audio thread.
        videoHandler.post(new FrameTaskStopped());

        try
        {
            Debug.debug(TAG, "FrameExtractor close");
            if(output != null) {
                output.close();
            }
            if(input != null) {
                input.close();
            }
            if(socket != null) {
                socket.close();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // quitSafely lets tasks already posted run before the loopers exit, so queued frames and
        // onStopped are still delivered.
        audioThread.quitSafely();
        videoThread.quitSafely();
    }

    /**
     * Opens two extractors on the same URL so that video and audio can be read at separate
     * positions. Video samples are sent at about the stream's frame rate, and after each one the
     * audio samples up to the next video timestamp. onStarted is posted first and onStopped last
     * on the video thread.
     */
    private void runMediaExtractor(URL url, FrameListener listener) {
        /** INITIALIZE HANDLER **/
        final HandlerThread videoThread = new HandlerThread("FrameExtractor Listener ThreadVIDEO");
        videoThread.start();
        final Handler videoHandler = new Handler(videoThread.getLooper());

        final HandlerThread audioThread = new HandlerThread("FrameExtractor Listener ThreadAUDIO");
        audioThread.start();
        final Handler audioHandler = new Handler(audioThread.getLooper());

        /** INITIALIZE EXTRACTOR **/
        MediaExtractor v_Extractor = new MediaExtractor();
        try {
            // A failed setDataSource is only logged and the method goes on.
            v_Extractor.setDataSource(url.toString());
        } catch (IOException e) { Debug.error(TAG, e.getMessage(), e); }
        MediaExtractor a_Extractor = new MediaExtractor();
        try {
            a_Extractor.setDataSource(url.toString());
        } catch (IOException e) { Debug.error(TAG, e.getMessage(), e); }

        long frameDuration = 0;
        int streamFPS = 30;
        MediaFormat videoFormat = null;
        MediaFormat audioFormat = null;

        /** GET VIDEO FORMAT **/
        for (int i = 0, n = v_Extractor.getTrackCount(); i < n; i++) {
            MediaFormat format = v_Extractor.getTrackFormat(i);
            Debug.debug(TAG, "format1 : " + format);

            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/")) {
                v_Extractor.selectTrack(i);
                videoFormat = format;
                // The first video track sets the duration passed to onStarted and the frame rate
                // used for pacing.
                frameDuration = format.getLong(MediaFormat.KEY_DURATION);
                streamFPS = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                // The format given to the listener caps the frame rate at 30, but pacing uses the
                // real rate: a 60 fps track is reported as 30 and paced at 16 ms.
                format.setInteger(MediaFormat.KEY_FRAME_RATE, Math.min(streamFPS, 30));
                break;
            }
        }

        /** GET AUDIO FORMAT **/
        for (int i = 0, n = a_Extractor.getTrackCount(); i < n; i++) {
            MediaFormat format = a_Extractor.getTrackFormat(i);
            Debug.debug(TAG, "format2 : " + format);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("audio/")) {
                a_Extractor.selectTrack(i);
                audioFormat = format;
                break;
            }
        }

        class FrameTaskVideo extends FrameTask {
            long time;
            boolean cfg;
            boolean keyframe;
            byte[] frame;

            @Override
            void execute() {
                if(listener != null) {
                    listener.onFrameVideo(
                            time,
                            cfg,
                            keyframe,
                            frame);
                }
            }
        }

        class FrameTaskAudio extends FrameTask {
            long time;
            byte[] frame;

            @Override
            void execute() {
                if(listener != null) {
                    listener.onFrameAudio(
                            time,
                            frame);
                }
            }
        }

        class FrameTaskStarted extends FrameTask {
            MediaFormat videoFormat;
            MediaFormat audioFormat;
            long duration;

            @Override
            void execute() {
                if(listener != null) {
                    listener.onStarted(
                            videoFormat,
                            audioFormat,
                            duration);
                }
            }
        }
        
        FrameTaskStarted task0 = new FrameTaskStarted();
        task0.videoFormat = videoFormat;
        task0.audioFormat = audioFormat;
        task0.duration = frameDuration;
        videoHandler.post(task0);

        // Uses the video track's maximum input size, or 16 MiB without a video track; audio
        // samples are read into the same buffer.
        ByteBuffer buffer = ByteBuffer.allocate(videoFormat != null ? videoFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 16777216);

        // Integer division: 30 fps gives 33 ms between video samples.
        long frameTimeMillis = 1000 / streamFPS;

        // Except on models matched by isSpecialModel, the video extractor advances until a sample
        // at or past one second or the end of the track, and then rewinds to the start.
        boolean isSpecialDevice = isSpecialModel();
        while(true) {
            if(isSpecialDevice) {
                break;
            }

            if (!v_Extractor.advance()) {
                Debug.debug(TAG, "Total video length is less than 1 second.");
                break;
            }

            if (v_Extractor.getSampleTime() >= 1000000) {
                break;
            }
        }
        v_Extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

        long timerTime = -1;

        /** EXTRACT LOOP **/
        running = true;
        paused = false;
        while (running) {
            if(paused) continue;

            // Both extractors move to the closest sync sample so that video and audio restart
            // together.
            if(seekTarget >= 0) {
                Debug.debug(TAG, "Seek - " + seekTarget);
                v_Extractor.seekTo(seekTarget, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                a_Extractor.seekTo(seekTarget, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                seekTarget = -1;
            }
            // Skips the pass until frameTimeMillis have passed since the last video sample was
            // sent, which paces the output instead of reading as fast as possible.
            if(timerTime > System.currentTimeMillis() - frameTimeMillis) {
                continue;
            }
            timerTime = System.currentTimeMillis();

            int length = v_Extractor.readSampleData(buffer, 0);
            if (length < 0) {
                Debug.debug(TAG, "End of Stream");
                break;
            }

            final long sampleTime = v_Extractor.getSampleTime();
            // Bit 1 of the sample flags is MediaExtractor.SAMPLE_FLAG_SYNC.
            final boolean keyframe = (v_Extractor.getSampleFlags() & 1) == 1;
            // Copied because the shared buffer is overwritten by the audio reads and the next
            // video sample.
            final byte[] bytes = Arrays.copyOf(buffer.array(), length);

            FrameTaskVideo task1 = new FrameTaskVideo();
            task1.time = sampleTime;
            task1.cfg = false;
            task1.keyframe = keyframe;
            task1.frame = bytes;
            videoHandler.post(task1);

            // Advancing first yields the next video timestamp, and all audio up to and including
            // it is sent now. The do-while reads at least one audio sample per video frame, and
            // stops when the audio track ends.
            v_Extractor.advance();
            long nextTime = v_Extractor.getSampleTime();
            do {
                length = a_Extractor.readSampleData(buffer, 0);
                if (length < 0) {
                    break;
                }

                final long sample = a_Extractor.getSampleTime();
                final byte[] audio = new byte[length];
                buffer.get(audio, 0, length);

                FrameTaskAudio task2 = new FrameTaskAudio();
                task2.time = sample;
                task2.frame = audio;
                audioHandler.post(task2);

                a_Extractor.advance();
            } while (nextTime >= a_Extractor.getSampleTime());
        }

        class FrameTaskStopped extends FrameTask {
            @Override
            void execute() {
                if (listener != null) listener.onStopped();
            }
        }
        // Posted after the loop ends, so it follows every video callback; the extractors are
        // released only after this post.
        videoHandler.post(new FrameTaskStopped());

        v_Extractor.release();
        a_Extractor.release();

        videoThread.quitSafely();
        audioThread.quitSafely();
    }
}
