/*
 * Decodes one audio track to PCM by feeding compressed samples from a TrackExtractor into a
 * MediaCodec and collecting its output. The caller calls start, then calls pump repeatedly until
 * isOutputDone is true, and takes each chunk with takePendingOutput. It calls release at the end.
 * Each pump queues at most one input sample and drains at most one output buffer into a single
 * reused PcmBuffer. Progress is the last queued sample time divided by the track duration, so it
 * tracks input rather than decoded output.
 */
package com.galratec.audio.music.speed.changer.decoder;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.net.Uri;

import kotlin.Pair;

import java.io.IOException;
import java.nio.ByteBuffer;

/*Drives the media codec that decodes the source track to PCM.*/

public final class CodecDecoder {
    private final long durationUs;
    private boolean inputDone;
    private final AudioFormatInfo format;
    /**
     * Set when a non-empty chunk lands in pcmBuffer and cleared when it is taken.
     */
    private boolean hasPendingOutput;
    private final PcmBuffer pcmBuffer;
    private double progress;
    private final CodecBuffers buffers;
    private boolean outputDone;
    private final MediaCodec codec;
    private final TrackExtractor extractor;

    public CodecDecoder(Context context, Uri sourceUri) throws IOException {
        super();
        this.extractor = new TrackExtractor(context, sourceUri);
        Pair<MediaCodec, MediaFormat> codecInfo = null;
        try {
            codecInfo = this.extractor.openDecoder();
            this.codec = codecInfo.getFirst();
            this.format = AudioFormatInfo.factory.fromMediaFormat(codecInfo.getSecond());
            // Clamped to at least 1 so the progress division never divides by zero; a reported 0
            // becomes 1.
            this.durationUs = Math.max(1L, codecInfo.getSecond().getLong(MediaFormat.KEY_DURATION));
        } catch (IOException | RuntimeException e) {
            // On any failure during setup the codec, if created, and the extractor are released
            // before rethrowing, so no native resources leak.
            if (codecInfo != null) {
                codecInfo.getFirst().release();
            }
            this.extractor.release();
            throw e;
        }
        this.buffers = new CodecBuffers(this.codec);
        this.pcmBuffer = new PcmBuffer();
    }

    public final double getProgress() {
        return this.progress;
    }

    public final long getDurationUs() {
        return this.durationUs;
    }

    public final AudioFormatInfo getFormat() {
        return this.format;
    }

    public final boolean isOutputDone() {
        return this.outputDone;
    }

    /**
     * Returns the same PcmBuffer each time, and the next pump may overwrite it, so the caller must
     * copy the bytes first.
     */
    public final PcmBuffer takePendingOutput() {
        if (!this.hasPendingOutput) {
            return null;
        }
        this.hasPendingOutput = false;
        return this.pcmBuffer;
    }

    /**
     * Nested finally blocks make sure release and extractor release still run if stop throws.
     */
    public final void release() {
        try {
            this.codec.stop();
        } finally {
            try {
                this.codec.release();
            } finally {
                this.extractor.release();
            }
        }
    }

    public final void start() {
        this.codec.start();
        // Must follow codec.start, because the pre-SDK-21 buffer arrays are only available once
        // the codec is running.
        this.buffers.loadBufferArrays();
    }

    public final void pump() {
        if (!this.inputDone) {
            ByteBuffer buffer = this.buffers.dequeueInput();
            if (buffer != null) {
                int index = this.buffers.getLastIndex();
                buffer.clear();
                int sampleSize = this.extractor.readSample(buffer);
                if (sampleSize < 0) {
                    // An empty buffer with the end-of-stream flag marks the end of input.
                    this.codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    this.inputDone = true;
                } else {
                    long sampleTime = this.extractor.advanceSample();
                    this.codec.queueInputBuffer(index, 0, sampleSize, sampleTime, 0);
                    // For example, a sample at 30,000,000 µs in a 120,000,000 µs track gives
                    // progress 0.25.
                    this.progress = ((double) sampleTime) / ((double) getDurationUs());
                }
            }
        }
        if (this.outputDone) {
            return;
        }
        ByteBuffer outputBuffer = this.buffers.dequeueOutput();
        if (outputBuffer != null) {
            int outputIndex = this.buffers.getLastIndex();
            MediaCodec.BufferInfo info = this.buffers.getBufferInfo();
            // Empty buffers, such as an end-of-stream marker with no data, are not appended but
            // are still checked for the end flag and released.
            if (info.size != 0) {
                outputBuffer.position(info.offset);
                outputBuffer.limit(info.offset + info.size);
                this.pcmBuffer.append(outputBuffer);
                this.hasPendingOutput = true;
            }
            this.outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            // Returns the buffer to the codec without rendering; it must not be read after this.
            this.codec.releaseOutputBuffer(outputIndex, false);
        }
    }
}
