/*
 * Wraps a MediaExtractor and a MediaCodec decoder for one input file. Video samples are decoded
 * one at a time straight to the Surface supplied by the caller; after the video is done the same
 * extractor is switched to the audio track so compressed audio samples can be copied, undecoded,
 * to an AudioSink. A StitchState field carries the handshake with FileStitch: decodeFrame sets
 * STATE_DECODED after rendering a frame, checkEndOfStream sets STATE_DECODE_COMPLETED, and callers
 * set the other states. configure must run first, and seekToStart must precede decodeAudioSample.
 */
package com.samsung.android.sdk.gear360.core.stitching.filecopy;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import com.samsung.android.sdk.gear360.util.Debug;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

class VideoDecoder {

  private final static String tag = "b";
  /**
   * Shared handshake state; decodeFrame and checkEndOfStream set it here, and FileStitch sets the
   * other values.
   */
  private StitchState state = StitchState.STATE_INIT;
  private MediaExtractor extractor;
  private AudioSink audioSink;
  private MediaCodec decoder;
  private MediaCodec.BufferInfo videoBufferInfo;
  private String videoErrorMessage;
  private ByteBuffer[] decoderInputBuffers;
  private int videoFrameRate;
  private int inputFrameCount;
  private int outputFrameCount;
  private int videoTrackIndex = -1;
  private int audioTrackIndex = -1;
  /**
   * Timestamp in microseconds of the last frame sent to the surface; used for the encoder
   * timestamp and for progress.
   */
  private long currentPresentationTime;
  private ByteBuffer audioBuffer;
  /**
   * Duration of the last track visited in configure, used as the progress denominator.
   */
  private long trackDuration;

  public long getCurrentTimeUs() {
    return currentPresentationTime;
  }

  public boolean isInState(StitchState state) {
    return this.state == state;
  }

  public void setState(StitchState state) {
    this.state = state;
  }

  /**
   * Opens the file, selects the video track, creates and starts a decoder rendering to
   * mDecoderSurface, and hands the audio track format to the sink. Codec creation failures are
   * recorded in the error message that FileStitch checks.
   */
  public void configure(Surface mDecoderSurface, String filePath, AudioSink audioSink) {
    this.audioSink = audioSink;
      this.extractor = new MediaExtractor();
      this.videoErrorMessage = null;
      try {
          extractor.setDataSource(filePath);
      } catch (IOException e) {
          e.printStackTrace();
          videoErrorMessage = e.getMessage();
      }

      for (int i = 0; i < this.extractor.getTrackCount(); ++i) {
         MediaFormat trackFormat = this.extractor.getTrackFormat(i);
         // Overwritten for every track, so the last track's duration is the one kept.
         trackDuration = trackFormat.getLong(MediaFormat.KEY_DURATION);
         String mime = trackFormat.getString("mime");
         trackFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, 11);
         if (mime.startsWith("video/")) {
            this.extractor.selectTrack(i);
            this.videoTrackIndex = i;
            try {
              // Models matched by isHwDecoderModel get the default decoder for the type; other
              // devices get a named software decoder for HEVC or AVC, with the default decoder for
              // any other type.
              if (isHwDecoderModel()) {
                this.decoder = MediaCodec.createDecoderByType(mime);
              } else if (mime.contains("hevc")) {
                this.decoder = MediaCodec.createByCodecName("OMX.google.hevc.decoder");
              } else if (mime.contains("avc")) {
                this.decoder = MediaCodec.createByCodecName("OMX.SEC.avc.sw.dec");
              } else {
                this.decoder = MediaCodec.createDecoderByType(mime);
              }
            } catch (Exception e) {
              videoErrorMessage = e.getMessage();
            }
            this.videoFrameRate = trackFormat.getInteger(MediaFormat.KEY_FRAME_RATE);

            Debug.info(tag, "Framerate = " + this.videoFrameRate);
            int videoWidth = trackFormat.getInteger(MediaFormat.KEY_WIDTH);
            int videoHeight = trackFormat.getInteger(MediaFormat.KEY_HEIGHT);

            Debug.info(tag, "Video Resolution : " + videoWidth + "/" + videoHeight);

            if (this.decoder != null) {
              this.decoder.configure(trackFormat, mDecoderSurface, null, 0);
            }
         } else if (mime.startsWith("audio/")){
            audioTrackIndex = i;
            MediaFormat audioFormat = this.extractor.getTrackFormat(i);
            this.audioSink.setAudioFormat(audioFormat);
         }
      }
      // Without a decoder nothing else is set up and the error message reports it, which makes
      // FileStitch stop before creating the encoder.
      if (this.decoder == null) {
         this.videoErrorMessage = "Decoder is null";
         return;
      }
      this.decoder.start();
      this.decoderInputBuffers = this.decoder.getInputBuffers();
      // The audio copy buffer is sized to the decoder's first input buffer, allocated once, and
      // reused by every decodeAudioSample call.
      if(audioBuffer == null){
         audioBuffer = ByteBuffer.allocate(decoderInputBuffers[0].capacity());
      }
      this.videoBufferInfo = new MediaCodec.BufferInfo();
  }


  /**
   * Set when the decoder reports end of stream or on release; decodeFrame does nothing after that.
   */
  private boolean isEndOfStream;

  /**
   * Feeds at most one sample to the decoder and takes at most one output buffer, each waiting up
   * to 10 ms; a returned frame is rendered to the surface and the state becomes STATE_DECODED.
   */
  public void decodeFrame(){
    Debug.debug(tag, "VideoDecoder, mIsEOS: " + isEndOfStream);
    if (!isEndOfStream) {
      int inputBufIndex = this.decoder.dequeueInputBuffer(10000L);
      if (inputBufIndex >= 0) {
        ByteBuffer buffer = this.decoderInputBuffers[inputBufIndex];
        int sampleSize = this.extractor.readSampleData(buffer, 0);
        Debug.debug(tag, "VideoDecoder, Input Frame Count: " + inputFrameCount++ + "   sampleSize: " + sampleSize);
        if (sampleSize < 0) {
          // No sample left: an empty input flagged 4, BUFFER_FLAG_END_OF_STREAM, so the decoder
          // later emits an output flagged end of stream.
          this.decoder.queueInputBuffer(inputBufIndex, 0, 0, 0L, 4);
        } else {
          this.decoder.queueInputBuffer(inputBufIndex, 0, sampleSize, this.extractor.getSampleTime(), 0);
          this.extractor.advance();
        }
      }

      int outputBufIndex = this.decoder.dequeueOutputBuffer(videoBufferInfo, 10000L);
      switch (outputBufIndex) {
        // -3, -2 and -1 are the codec's buffers-changed, format-changed and try-again codes; no
        // frame came out, so the state is left unchanged and the decode thread loops again without
        // waiting.
        case -3:
        case -2:
        case -1:
          return;
        default:
            checkEndOfStream();
            if (!isInState(StitchState.STATE_DECODE_COMPLETED)) {
                Debug.debug(tag, "VideoDecoder, Output Frame Count: " + outputFrameCount++
                        + "   mInfo.presentationTimeUs: " + this.videoBufferInfo.presentationTimeUs);
                this.currentPresentationTime = this.videoBufferInfo.presentationTimeUs;
                // Rendering true sends the frame to the surface, which fires FileStitch's frame
                // listener.
                this.decoder.releaseOutputBuffer(outputBufIndex, true);
                this.state = StitchState.STATE_DECODED;
            }
            break;
      }
    }
  }

  /**
   * Reads the flags of the last dequeued output info, so once end of stream has been seen every
   * later call sets the completed state again.
   */
  public void checkEndOfStream(){
    if ((videoBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
      Debug.info(tag, "Decoder - BUFFER_FLAG_END_OF_STREAM");
      this.isEndOfStream = true;
      this.state = StitchState.STATE_DECODE_COMPLETED;
    }
  }

  public void release() {
    Debug.info(tag, "Close Decoder!");
    isEndOfStream = true;
    if (decoder != null) {
      try {
        decoder.stop();
      } catch (RuntimeException e) {
        // A codec in an error state refuses stop, but can still be released.
        Debug.error(tag, "Decoder stop failed: " + e);
      }
      decoder.release();
      decoder = null;
    }
    if (extractor != null) {
      extractor.release();
      extractor = null;
    }
  }

  public int getFrameRate() {
    return videoFrameRate;
  }

  public int getPercentDecoded() {  // presentationTimeUs -> mCurrPresentationTime
    // max presentation time : durationUs -> mTrackDuration
    if (trackDuration == 0) {
      return 0;
    }
    // Example: 15,000,000 µs into a 60,000,000 µs track gives 25; results at or above 100, or a
    // completed decode, report 100.
    long percent = currentPresentationTime * 100 /trackDuration;
    if (percent >= 100 || isInState(StitchState.STATE_DECODE_COMPLETED)) {
      percent = 100;
    }
    Debug.debug(tag, "getPercentOfDecoded percent = " + percent
            + " = mCurrPresentationTime[" + currentPresentationTime + "] * 100 "
            + "/ mTrackDuration[" + trackDuration + "]");
    return (int)percent;
  }

  public String getErrorMessage() {
    return this.videoErrorMessage;
  }

  /**
   * Switches the extractor from the video track to the audio track and rewinds to the start; needs
   * an audio track to have been found by configure.
   */
  public void seekToStart() {
    extractor.unselectTrack(videoTrackIndex);
    extractor.selectTrack(audioTrackIndex);
    extractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
  }

  /**
   * Copies one compressed audio sample, without decoding, into the shared buffer and hands it with
   * a fresh BufferInfo to the sink; with no sample left, the info carries zero size and only the
   * end-of-stream flag.
   */
  public void decodeAudioSample() {
    MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    int sampleSize = 0;

    ((Buffer) audioBuffer).clear();
    sampleSize = extractor.readSampleData(audioBuffer, 0);
    long presentationTimeUs = extractor.getSampleTime();
    int sampleFlags = extractor.getSampleFlags();
    if (sampleSize < 0) {
      Debug.info(tag, "Decode Audio - BUFFER_FLAG_END_OF_STREAM");
      mBufferInfo.set(0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    } else {
      Debug.debug(tag, "Audio Sample Size : " + sampleSize);
      mBufferInfo.set(0, sampleSize, presentationTimeUs, sampleFlags);
      extractor.advance();
    }
    audioSink.writeAudioSample(audioBuffer, mBufferInfo);
  }
  /**
   * True when Build.MODEL contains any listed model code as a substring.
   */
  private static boolean isHwDecoderModel() {
    String supportedModels[] ={"G930", "G935", "G891", "SC-02H", "SCV33", "N930", "SC-01J", "SCV34", "N935", "G950", "G955", "G892", "N950" };
    String modelName = Build.MODEL;
    Debug.debug(tag, "Model : " + modelName);
    for (int i = 0; i < supportedModels.length ; i++){
      if (modelName.contains(supportedModels[i])) {
        return true;
      }
    }
    return false;
  }
}
