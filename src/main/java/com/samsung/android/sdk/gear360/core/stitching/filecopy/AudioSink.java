/*
 * Lets a decoder hand over the audio track format and each raw audio sample, and lets an encoder
 * report that encoding has ended.
 */
package com.samsung.android.sdk.gear360.core.stitching.filecopy;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

interface AudioSink {

  public void writeAudioSample(ByteBuffer bb, MediaCodec.BufferInfo bi);
  public MediaFormat getAudioFormat();

  public void setAudioFormat(MediaFormat audioFormat);
  public void onEncodingFinished();

}
