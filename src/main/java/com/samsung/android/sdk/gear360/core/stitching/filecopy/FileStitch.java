/*
 * Re-renders each frame of a video file through a StitchEngine and encodes the result, together
 * with the file's audio track, into a new MP4. startVideoStitch reads calibration metadata from
 * the file, builds the engine on the current EGL context, wires a VideoDecoder to the engine's
 * texture through a SurfaceTexture, and starts a VideoEncoder and a decode thread. The caller then
 * calls renderNextFrame repeatedly on that same thread while isStitching is true, and calls
 * release last. Three threads cooperate: the decode thread decodes one frame and waits on
 * decodeMonitor, the caller's thread latches, draws and presents that frame, and the encoder's
 * drain thread muxes the output. Once video decoding completes, renderNextFrame switches to
 * copying audio samples until the audio end of stream. stitchImageFile is a separate,
 * self-contained path for one still image.
 */
package com.samsung.android.sdk.gear360.core.stitching.filecopy;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.Surface;

import com.samsung.android.meta360.VideoMetaUtil;
import com.samsung.android.meta360.XmpUtil;
import com.samsung.android.sdk.gear360.core.stitching.common.EglManager;
import com.samsung.android.sdk.gear360.core.stitching.common.StitchEngine;
import com.samsung.android.sdk.gear360.util.Debug;

import java.io.IOException;
import java.nio.ByteBuffer;

public class FileStitch implements AudioSink {
   private final String tag = FileStitch.class.getSimpleName();
   /**
    * Set once the extractor has been switched to the audio track, so seekToStart runs only on the
    * first audio-phase call.
    */
   private boolean audioPrepared;
   private VideoDecoder decoder;
   /**
    * True from startVideoStitch until decoding completes; while true, renderNextFrame handles
    * video and the decode thread keeps looping, and once false renderNextFrame copies audio and
    * the decode thread ends.
    */
   private boolean decodingVideo;
   private VideoEncoder encoder;
   private EglManager eglManager;
   private boolean encodingFinished;
   private String inputPath;
   private MediaFormat audioFormat;
   /**
    * Last audio sample handed over by the decoder; it is the decoder's reused buffer, so its
    * contents are only valid until the next decodeAudioSample call.
    */
   private ByteBuffer audioBuffer;
   private MediaCodec.BufferInfo audioBufferInfo;
   private SurfaceTexture surfaceTexture;
   private Surface surface;
   private String outputPath;
   /**
    * Set when the audio end-of-stream sample has been reached or the decoder failed to configure;
    * renderNextFrame does nothing after that.
    */
   private boolean stitchFinished;
   private StitchEngine stitchEngine;
   private int rotation;
   
   private final Object frameLock = new Object();
   /**
    * Set by frameListener when the decoder has rendered a frame into surfaceTexture and cleared
    * once awaitFrameTexture latches it; every read and write happens under frameLock.
    */
   private volatile boolean frameAvailable = false;
   /**
    * The decode thread holds this while decoding and waits on it after each frame;
    * renderNextFrame, awaitFrameTexture on failure, and release notify it so the next frame can be
    * decoded.
    */
   private final Object decodeMonitor = new Object();

   private int videoHeight;
   private int videoWidth;

   private double[] opaxParams;

   private double[] lscTableFirst ;

   private double[] lscTableSecond;

   @Override
   public void writeAudioSample(ByteBuffer bb, MediaCodec.BufferInfo bi) {
      audioBuffer = bb;
      audioBufferInfo = bi;
   }

   @Override
   public void setAudioFormat(MediaFormat format) {
      audioFormat = format;
   }

   @Override
   public MediaFormat getAudioFormat() {
      return audioFormat;
   }

   @Override
   public void onEncodingFinished() {
      // Called from the encoder drain thread after the muxer stops or the drain fails; from then
      // on isStitching reports false.
      encodingFinished = true;
   }

   /**
    * Sets up and starts the video phase. The EGL context made current here stays current on the
    * calling thread, and updateTexImage needs it, so renderNextFrame must run on this same thread.
    * bitrate goes straight to the encoder; the frame rate comes from the decoder.
    */
   public void startVideoStitch(String filePath, String outputPathFromOutside, int bitrate) {
      decodingVideo = true;
      inputPath = filePath;
      outputPath = outputPathFromOutside;
      eglManager = new EglManager();
      eglManager.makeCurrent();
      // XmpUtil.getIniv returning 0 selects a 180 rotation for drawFrame; any other value selects
      // 0.
      rotation = XmpUtil.getIniv(inputPath) == 0? 180 :0;

      opaxParams = VideoMetaUtil.getOpaxValues(filePath);
      // A null result is only logged and is still passed to the engine.
      if(opaxParams ==null){
         Debug.debug("Wrong opax!!! ");
      }
      int[] opaiInfo = VideoMetaUtil.parseOpaiInfo(filePath);
      // Anything other than exactly three entries falls back to the defaults; only entries 1 and 2
      // are used, each selecting one LSC table.
      if(opaiInfo == null || opaiInfo.length != 3){
         Debug.error(tag,"Wrong opai filePath!!!, Will set default LSC value. ");
         int[] defaultOpaiInfo = {3, 1000, 1000};
         opaiInfo = defaultOpaiInfo;
      }
      lscTableFirst = VideoMetaUtil.getLscValues(opaiInfo[1]);
      lscTableSecond = VideoMetaUtil.getLscValues(opaiInfo[2]);
      stitchEngine = new StitchEngine();
      stitchEngine.init(4, opaxParams, lscTableFirst, lscTableSecond);

      // read the video resolution from the first video track
      MediaExtractor extractor = new MediaExtractor();
      try {
         extractor.setDataSource(inputPath);
      } catch (IOException e) {
         e.printStackTrace();
      }
      for (int i = 0; i < extractor.getTrackCount(); i++) {
         MediaFormat trackFormat = extractor.getTrackFormat(i);
         if (trackFormat.getString("mime").startsWith("video/")) {
            extractor.selectTrack(i);
            // This size is used both as the engine's view size and as the encoder's frame size.
            videoWidth = trackFormat.getInteger("width");
            videoHeight = trackFormat.getInteger("height");
            Debug.info(tag, "Stitching, getVideoSize, mVideoWidth: " + videoWidth + "  mVideoHeight: " + videoHeight);
            break;
         }
      }
      extractor.release();
      // Built only while no SurfaceTexture exists: the decoder renders into surface, which feeds
      // the engine's texture, and frameListener signals each new frame.
      if (surfaceTexture == null && stitchEngine != null) {
         int textureId = stitchEngine.getTextureId();
         surfaceTexture = new SurfaceTexture(textureId);
         surface = new Surface(surfaceTexture);
         surfaceTexture.setOnFrameAvailableListener(frameListener);
         decoder = new VideoDecoder();
         // Passing this as the sink stores the audio track format, which the encoder's drain
         // thread later reads to add an audio track to the muxer.
         decoder.configure(surface, inputPath, this);
      }
      // Without a video decoder there is nothing to stitch: isStitching turns false and
      // getErrorMessage tells why.
      if (decoder.getErrorMessage() != null) {
         stitchFinished = true;
         return;
      }
      // The encoder must start while the engine's context is current, because its EglManager
      // shares that context; the decode thread starts last, since it returns at once if the
      // encoder or surface were still null.
      encoder = new VideoEncoder();
      encoder.start(this, videoWidth, videoHeight, bitrate, decoder.getFrameRate(), outputPath);
      new Thread(decodeRunnable).start();
   }

   /**
    * Polled by the caller to decide whether to keep calling renderNextFrame; true until the audio
    * phase ends, the decoder fails to configure, or the encoder's drain loop ends.
    */
   public boolean isStitching() {
      if (stitchFinished) {
         return false;
      }
      if (encodingFinished) {
         return false;
      }
      return true;
   }

   /**
    * Percent of the input already decoded; 0 before a decoder exists or after release.
    */
   public int getProgress() {
      if (decoder != null) {
         return decoder.getPercentDecoded();
      }
      return 0;
   }

   /**
    * When an encoder exists its message is returned even if null; the decoder's message is seen
    * only when startVideoStitch stopped before creating the encoder.
    */
   public String getErrorMessage() {
      String msg = null;
      if (decoder != null) {
         msg = decoder.getErrorMessage();
      }
      if (encoder != null) {
         msg = encoder.getErrorMessage();
      }
      return msg;
   }

   /**
    * One step of the caller's loop. In the video phase it waits for the next decoded frame, draws
    * it through the engine into the encoder surface and presents it; once decoding completes, each
    * later call copies one audio sample into the muxer instead.
    */
   public void renderNextFrame() {
      if (!stitchFinished) {
         if (decodingVideo) {
            if (decoder == null || encoder == null) {
               return;
            }
            if (surfaceTexture == null) {
               return;
            }
            // Checked before waiting, so no frame wait is made once end of stream has been
            // reached.
            boolean decodeCompleted = decoder.isInState(StitchState.STATE_DECODE_COMPLETED);
            String tagStitching = "Stitching";
            Debug.debug(tag, tagStitching + ", isDecodeCompleted: " + decodeCompleted);
            if (!decodeCompleted) {
               // Returns false after about 500 ms without a frame; this step then ends without
               // drawing and the next call tries again.
               boolean isGotTexture = awaitFrameTexture();
               Debug.debug(tag, tagStitching + ", isGotTexture: " + isGotTexture);
               if (isGotTexture) {
                  // Drawing goes into the encoder's input surface, whose EGL context shares the
                  // engine's textures.
                  encoder.makeCurrent();
                  if (stitchEngine != null) {
                     stitchEngine.setViewSize(videoWidth, videoHeight);
                     stitchEngine.drawFrame(videoWidth, videoHeight, 0, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F,
                                    rotation, 0.0F, 0.0F, false);
                  }
                  decoder.setState(StitchState.STATE_RENDERED);
                  // The timestamp is read before decodeMonitor is notified, because the decode
                  // thread overwrites it as soon as it decodes the next frame.
                  long pts = decoder.getCurrentTimeUs();
                  decoder.setState(StitchState.STATE_ENCODED);
                  synchronized (decodeMonitor) {
                     Debug.debug(tag, "updateTexture:  get frame. "
                                 + "mDecodeMonitor.notifyAll() will be called. For next frame decoding.");
                     decodeMonitor.notifyAll();
                  }
                  // Presenting after the notify lets decoding of the next frame overlap encoding
                  // of this one.
                  encoder.presentFrame(pts);
                  // Makes the engine's own context current again, which updateTexImage needs on
                  // the next call.
                  eglManager.makeCurrent();
               }
               // Re-derives completion from the last output flags, since the decode thread resets
               // the state to STATE_INIT after its final pass.
               decoder.checkEndOfStream();
               if (decoder.isInState(StitchState.STATE_DECODE_COMPLETED)) {
                  if (decodingVideo) {
                     decodingVideo = false;
                  }
               }
            } else {
               decodingVideo = false;
            }
         } else {
            Debug.debug(tag, "Stitching, mIsPreparedAudio: " + audioPrepared);
            // The first audio-phase call moves the extractor from the video track to the audio
            // track at time 0.
            if (!audioPrepared) {
               decoder.seekToStart();
               audioPrepared = true;
            }
            decoder.decodeAudioSample();
            if (audioBufferInfo != null && audioBuffer != null) {
               encoder.writeSample(audioBuffer, audioBufferInfo);
            }
            // Equal to BUFFER_FLAG_END_OF_STREAM, the value decodeAudioSample sets once the
            // extractor returns no sample; that ends the audio phase.
            if (audioBufferInfo != null && 4 == audioBufferInfo.flags) {
               stitchFinished = true;
            }
         }
      }
   }

   /**
    * Independent of the video path: builds a temporary EGL context and engine, has the engine
    * stitch one image file into outputPath, and releases both before returning.
    */
   public void stitchImageFile(String inputMetaFilePath, String outputPath, int width, int height, boolean top, boolean isFront) {
      Debug.info(tag, "Image file stitching is started!!");
      EglManager eglManager = new EglManager();
      eglManager.makeCurrent();
      stitchEngine = new StitchEngine();
      stitchEngine.init(3, null, null, null);
      stitchEngine.stitchImage(inputMetaFilePath , outputPath, 5472, 2736, top, isFront);
      stitchEngine.release();
      eglManager.release();
   }

   /**
    * Wakes both waiting threads first so neither stays blocked, then frees the decoder, the
    * encoder (which waits for its drain thread to finish the file), the surfaces, the EGL context
    * and the engine.
    */
   public void release() {
      Debug.info(tag, "Video file stitching is released!!");
      synchronized (decodeMonitor) {
         decodeMonitor.notifyAll();
      }
      synchronized (frameLock) {
         frameLock.notifyAll();
      }
      if (decoder != null) {
         decoder.release();
         decoder = null;
      }
      if (encoder != null) {
         encoder.release();
         encoder = null;
      }
      if (surfaceTexture != null) {
         surfaceTexture.release();
         surfaceTexture = null;
      }
      if (surface != null) {
         surface.release();
         surface = null;
      }
      if (eglManager != null) {
         eglManager.release();
         eglManager = null;
      }
      if (stitchEngine != null) {
         stitchEngine.release();
         stitchEngine = null;
      }
   }

   /**
    * Decode thread: each pass holds decodeMonitor, decodes at most one frame and, if a frame
    * reached the surface, waits until notified. It ends when decodingVideo is false, when
    * completion is seen, or when the decoder, encoder or surface is null.
    */
   private Runnable decodeRunnable = new Runnable() {
      public final void run() {
         boolean isCompleted;
         do {
            isCompleted = false;
            synchronized (FileStitch.this.decodeMonitor) {
               if (FileStitch.this.decodingVideo) {
                  try {
                     if (FileStitch.this.decoder == null) {
                        return;
                     }
                     if (FileStitch.this.encoder == null) {
                        return;
                     }
                     if (FileStitch.this.surfaceTexture == null) {
                        return;
                     }
                     isCompleted = FileStitch.this.decoder.isInState(StitchState.STATE_DECODE_COMPLETED);
                     if (!isCompleted) {
                        Debug.debug(FileStitch.this.tag, "Starting decode... ");
                        FileStitch.this.decoder.decodeFrame();
                     }
                     // Checked even when no frame was decoded, so an end of stream already
                     // reported by the codec ends this loop.
                     FileStitch.this.decoder.checkEndOfStream();
                     isCompleted = FileStitch.this.decoder.isInState(StitchState.STATE_DECODE_COMPLETED);
                     if (!isCompleted) {
                        if (FileStitch.this.decoder.isInState(StitchState.STATE_DECODED)) {
                           Debug.debug(FileStitch.this.tag, "wait for updating texture.... ");
                           // wait releases decodeMonitor, which lets renderNextFrame enter its
                           // synchronized block and notify.
                           FileStitch.this.decodeMonitor.wait();
                        }
                     }
                  } catch (InterruptedException e) {
                     e.printStackTrace();
                  }
                  // Resets after every pass so the next decodeFrame starts from STATE_INIT; on the
                  // last pass this also clears STATE_DECODE_COMPLETED.
                  FileStitch.this.decoder.setState(StitchState.STATE_INIT);
               } else {
                  isCompleted = true;
               }
            }
         } while (!isCompleted);
      }
   };

   /**
    * Waits for frameListener to flag a frame, then latches it into the engine's texture with
    * updateTexImage; returns true only when a frame was latched.
    */
   private boolean awaitFrameTexture() {
      synchronized (frameLock) {
         int count = 0;
         boolean latched = false;
         try {
            while (!frameAvailable) {
               frameLock.wait(100L);
               count++;
               // Example: with no frame flagged after the fifth 100 ms wait, roughly 500 ms in
               // all, it gives up and returns false.
               if (count == 5) {
                  if (!frameAvailable) {
                     Debug.error(tag, "updateTexture:  mFrameAvailable is still false and returned.");
                     return false;
                  }
               }
            }
            surfaceTexture.updateTexImage();
            // The listener cannot set the flag during this block because it needs frameLock, so a
            // frame arriving now is flagged only after the lock is released and is not lost by
            // this clear.
            frameAvailable = false;
            latched = true;
         } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
         } catch (Exception e) {
            Debug.error(tag, "updateTexture, Exception occurred!" + e.getMessage());
            e.printStackTrace();
            return false;
         } finally {
            // Notifies on timeout or error, so the decode thread is never left waiting for a
            // frame this side gave up on. On success renderNextFrame notifies after reading the time.
            if (!latched) {
               synchronized (decodeMonitor) {
                  Debug.debug(tag, "updateTexture:  Got exception. Notifying mDecodeMonitor "
                              + "for next frame to avoid deadlock. ");
                  decodeMonitor.notifyAll();
               }
            }
         }
         return true;
      }
   }

   /**
    * Called when the decoder's output reaches surfaceTexture; it only flags and notifies, leaving
    * updateTexImage to the rendering thread.
    */
   private SurfaceTexture.OnFrameAvailableListener frameListener
           = new SurfaceTexture.OnFrameAvailableListener() {
      @Override
      public void onFrameAvailable(SurfaceTexture surfaceTexture) {
         synchronized (frameLock) {
            frameAvailable = true;
            Debug.debug(tag, "markFrameAvailable:  mFrameAvailable: " + frameAvailable);
            frameLock.notifyAll();
         }
      }
   };

   static {
      // Loads the native library when the class is initialized, before any instance method runs.
      System.loadLibrary("meta360_jni");
   }
}
