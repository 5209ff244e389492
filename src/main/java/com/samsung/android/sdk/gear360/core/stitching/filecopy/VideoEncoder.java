/*
 * Encodes frames drawn into an encoder input Surface as AVC and writes them, plus any audio
 * samples passed in, to an MP4 through MediaMuxer. start creates the encoder, an EglManager on its
 * input surface that shares the current EGL context, and a drain thread. presentFrame timestamps
 * and swaps each frame and wakes the drain thread, which moves encoded buffers into the muxer.
 * release signals end of input, waits for the drain thread to close the file, then frees the
 * codec, surface and EGL state. The muxer is created on the encoder's first format change, so
 * audio written before then is dropped.
 */
package com.samsung.android.sdk.gear360.core.stitching.filecopy;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGL14;
import android.view.Surface;

import com.samsung.android.sdk.gear360.core.stitching.common.EglManager;
import com.samsung.android.sdk.gear360.util.Debug;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

class VideoEncoder {

    private static final String tag = "c";
    private MediaCodec encoder;
    private Surface inputSurface;
    private MediaCodec.BufferInfo bufferInfo;
    private AudioSink audioSink;
    private EglManager eglManager;
    private MediaMuxer muxer;
    private String errorMessage;
    private int videoTrackIndex = -1;
  private int audioTrackIndex = -1;
    /**
     * True only when an audio track was added to the muxer; writeSample drops audio otherwise.
     */
    private boolean muxerStarted;
    /**
     * Set on end of stream or on a failed drain pass; ends the drain loop.
     */
    private boolean encodingDone;
    private String outputPath;
    private int frameCount;

    VideoEncoder() {

    }

    /**
     * The drain thread waits on this between passes and holds it while draining; presentFrame and
     * release notify it.
     */
    private final Object lock = new Object();

    /**
     * Must be called with the context that will draw the frames current on this thread, since the
     * input surface's EglManager shares it. Bitrate and frame rate go into the AVC format with a
     * one-second key-frame interval.
     */
    public void start(AudioSink audioSink, int videoWidth, int videoHeight, int videoBitrate, int videoFrameRate, String outputPath) {
      this.audioSink = audioSink;
      this.outputPath = outputPath;
      this.bufferInfo = new MediaCodec.BufferInfo();
      errorMessage = null;

      String videoMime = "video/avc";
      MediaFormat format = MediaFormat.createVideoFormat(videoMime, videoWidth, videoHeight);
      format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
              MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
      format.setInteger(MediaFormat.KEY_BIT_RATE, videoBitrate);
      format.setInteger(MediaFormat.KEY_FRAME_RATE, videoFrameRate);
      format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
      try {
         encoder = MediaCodec.createEncoderByType(videoMime);
      } catch (IOException e) {
        Debug.error(tag, e.getMessage());
        errorMessage = e.getMessage();
        e.printStackTrace();
      }

      // Surface input means no input buffers are queued; frames arrive through eglManager swaps on
      // inputSurface.
      encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
      inputSurface = encoder.createInputSurface();
      this.eglManager = new EglManager(inputSurface, EGL14.eglGetCurrentContext());
      encoder.start();
      drainThread = new Thread(drainTask);
      drainThread.start();
    }

    public void makeCurrent() {
        this.eglManager.makeCurrent();
    }

    /**
     * Stamps the frame drawn into the input surface and submits it; the microsecond time is scaled
     * by 1000, so 33,366 becomes 33,366,000. The notify wakes the drain thread early, but waits
     * for the lock while a drain pass holds it.
     */
    public void presentFrame(long time) {
      eglManager.setPresentationTime(time * 1000L);
      eglManager.swapBuffers();
      Debug.debug(tag, "Ended Frame Count : " + this.frameCount++);
      synchronized (lock) {
        lock.notifyAll();
      }
    }

    private Runnable drainTask = new Runnable() {
        @Override
        public void run() {
            // Each pass waits up to 1 s or until notified, then drains every ready output buffer
            // until try-again. The loop repeats until end of stream is seen or a pass fails.
            do {
                synchronized (lock) {
                    try {
                        lock.wait(1000);
                        while (true) {
                            ByteBuffer[] encoderOutputBuffers = encoder.getOutputBuffers();
                            int outputBufIndex = encoder.dequeueOutputBuffer(bufferInfo, 10000L);
                            if (outputBufIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                                break;
                            } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                                encoderOutputBuffers = encoder.getOutputBuffers();
                            } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                                Debug.debug(tag, "Start Muxer!");
                                // The muxer is created on the first format change. A second format
                                // change throws, which ends the drain through the catch below.
                                if (videoTrackIndex == -1) {
                                  try {
                                    muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                                    MediaFormat videoMediaFormat = encoder.getOutputFormat();
                                    videoTrackIndex = muxer.addTrack(videoMediaFormat);
                                    // The audio track is added only when the sink already holds an
                                    // audio format, and muxerStarted records that rather than the
                                    // muxer start itself.
                                    if (audioSink.getAudioFormat() != null) {
                                      audioTrackIndex = muxer.addTrack(audioSink.getAudioFormat());
                                      muxerStarted = true;
                                    }
                                    // All tracks must be added before start, so an audio format
                                    // set after this point cannot be muxed.
                                    muxer.start();
                                  } catch (IOException ioe) {
                                    errorMessage = ioe.getMessage();
                                    throw new RuntimeException("MediaMuxer start failed", ioe);
                                  }
                                } else {
                                  throw new RuntimeException("mTrackIndex has added");
                                }
                            } else if (outputBufIndex < 0) {
                              errorMessage = "Unexpected encoder status";
                              throw new RuntimeException("Unexpected encoder status");
                            } else {
                                ByteBuffer encodedData = encoderOutputBuffers[outputBufIndex];
                                if (encodedData == null) {
                                  errorMessage = "Buffer returns null";
                                  throw new RuntimeException("Buffer returns null");
                                }

                                // Codec config data is not written as a sample; the muxer takes it
                                // from the output format added at start.
                                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {// SPS PPS data.
                                    bufferInfo.size = 0;
                                }
                                if (bufferInfo.size != 0) {
                                    Debug.debug(tag, "Write sample data with muxer!");
                                  ((Buffer) encodedData).position(bufferInfo.offset);
                                  ((Buffer) encodedData).limit(bufferInfo.offset
                                          + bufferInfo.size);
                                  muxer.writeSampleData(videoTrackIndex,
                                                        encodedData, bufferInfo);
                                }
                                // Released without rendering; the buffer goes back to the codec
                                // for reuse.
                                encoder.releaseOutputBuffer(outputBufIndex, false);
                                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                                        != 0) {
                                    Debug.info(tag, "Encoder - BUFFER_FLAG_END_OF_STREAM");
                                    encodingDone = true;
                                }
                                // End of stream closes the file: the muxer is stopped and released
                                // here, then the sink is told so isStitching turns false.
                                if (encodingDone) {
                                    Debug.debug(tag, "Stop muxer!");

                                    if (muxer != null) {
                                      Debug.debug(tag, "Release muxer");
                                      muxer.stop();
                                      muxer.release();
                                      muxer = null;
                                    }
                                    if (audioSink != null) {
                                        audioSink.onEncodingFinished();
                                    }
                                    break;
                                }
                            }
                        }

                  } catch (InterruptedException ie) {
                    errorMessage = ie.getMessage();
                  } catch (Exception e) {
                    e.printStackTrace();
                    if (errorMessage == null) {
                      errorMessage = e.getMessage();
                    }
                    // The sink is told too, so isStitching turns false and release() can join.
                    encodingDone = true;
                    if (audioSink != null) {
                      audioSink.onEncodingFinished();
                    }
                  }
                }
            } while (!encodingDone);

        }
    };

  private Thread drainThread;

  /**
   * Writes one audio sample on the caller's thread; samples are dropped while no muxer exists,
   * after it is released, or when no audio track was added.
   */
  public void writeSample(ByteBuffer bb, MediaCodec.BufferInfo bi) {
    if (muxer != null && muxerStarted) {
      muxer.writeSampleData(audioTrackIndex, bb, bi);
    }
  }

  /**
   * signalEndOfInputStream makes the encoder emit an end-of-stream buffer, which the drain thread
   * uses to finish the file; the notify wakes it at once, and join waits for the drain loop to end
   * before the codec, surface and EGL state are freed.
   */
  public void release() {
    Debug.info(tag, "Close Encoder!");
    if (encoder != null) {
      try {
        encoder.signalEndOfInputStream();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    synchronized (lock) {
       lock.notifyAll();
    }
    try {
      drainThread.join();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    if (encoder != null) {
      encoder.release();
      encoder = null;
    }
    if (inputSurface != null) {
      inputSurface.release();
      inputSurface  = null;
    }
    if (eglManager != null) {
      eglManager.release();
      eglManager = null;
    }
  }

  String getErrorMessage() {
    return errorMessage;
  }
}
