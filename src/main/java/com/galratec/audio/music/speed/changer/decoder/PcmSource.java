/*
 * Serves decoded PCM to ConvertTask as an AudioSource. The constructor opens and starts a
 * CodecDecoder, releasing it if start fails. getBytes pumps the decoder until one chunk is ready,
 * output ends, or the running flag shared with ConvertTask is cleared, and returns null in both of
 * the last two cases.
 */
package com.galratec.audio.music.speed.changer.decoder;

import android.content.Context;
import android.net.Uri;

import app.audio.encode.AudioSource;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/*Wraps the decoder and hands out decoded PCM bytes to the ConvertTask*/

public final class PcmSource implements AudioSource {
    private byte[] buffer;

    private final CodecDecoder decoder;
    private final AtomicBoolean running;

    public PcmSource(Context context, Uri sourceUri, AtomicBoolean running) throws IOException {
        super();
        this.running = running;
        this.buffer = new byte[1];
        CodecDecoder decoder = new CodecDecoder(context, sourceUri);
        try {
            decoder.start();
        } catch (RuntimeException e) {
            decoder.release();
            throw e;
        }
        this.decoder = decoder;
    }

    /**
     * The array is reused when the chunk length repeats, so the returned bytes are valid only
     * until the next getBytes call.
     */
    private final byte[] copyToBuffer(byte[] data, int start, int len) {
        // the returned array's length is the chunk length, so it must match exactly
        if (len != this.buffer.length) {
            this.buffer = new byte[len];
        }
        System.arraycopy(data, start, this.buffer, 0, len);
        return this.buffer;
    }

    @Override
    public final void close() {
        this.decoder.release();
    }

    public final AudioFormatInfo getFormat() {
        return this.decoder.getFormat();
    }

    @Override
    public double getProgress() {
        return this.decoder.getProgress();
    }

    @Override
    public byte[] getBytes() {
        // Each pump may yield no chunk, for example while the codec is still buffering input, so
        // it loops.
        while (!this.decoder.isOutputDone()) {
            this.decoder.pump();
            PcmBuffer nextPcm = this.decoder.takePendingOutput();
            if (nextPcm != null) {
                return copyToBuffer(nextPcm.getData(), nextPcm.getReadPos(), nextPcm.available());
            }
            // Cancellation is checked only on pumps that produced no chunk.
            if (!this.running.get()) {
                return null;
            }
        }
        return null;
    }
}
