/*
 * Hides the difference between MediaCodec's index-based buffer getters on SDK 21 and later and the
 * cached buffer arrays used before that. loadBufferArrays must run after the codec has started so
 * that the older path has arrays to index. Each dequeue stores its result in lastIndex, and the
 * caller reads it with getLastIndex before the next dequeue overwrites it. One BufferInfo is
 * reused for every output dequeue.
 */
package com.galratec.audio.music.speed.changer.decoder;

import android.media.MediaCodec;
import android.os.Build;

import java.nio.ByteBuffer;

public final class CodecBuffers {
    private static final boolean hasBufferApi;
    private final MediaCodec.BufferInfo bufferInfo;
    private ByteBuffer[] inputBuffers;
    private int lastIndex;
    private final MediaCodec codec;
    private ByteBuffer[] outputBuffers;

    public static final class ConstructorMarker {

        private ConstructorMarker() {
        }
    }

    static {
        // True on SDK 21 and later, where getInputBuffer and getOutputBuffer exist.
        hasBufferApi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        new ConstructorMarker();
    }

    public CodecBuffers(MediaCodec codec) {
        super();
        this.codec = codec;
        this.bufferInfo = new MediaCodec.BufferInfo();
    }

    public final ByteBuffer dequeueInput() {
        // The timeout is 1000 microseconds; a negative index means no free input buffer yet, and
        // null is returned.
        this.lastIndex = this.codec.dequeueInputBuffer(1000);
        if (this.lastIndex < 0) {
            return null;
        }
        if (hasBufferApi) {
            return this.codec.getInputBuffer(this.lastIndex);
        }
        return this.inputBuffers[this.lastIndex];
    }

    public final ByteBuffer dequeueOutput() {
        // The returned buffer's valid range is in getBufferInfo, filled by this same call.
        this.lastIndex = this.codec.dequeueOutputBuffer(this.bufferInfo, 1000);
        if (!(this.lastIndex == MediaCodec.INFO_TRY_AGAIN_LATER
                || this.lastIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)) {
            if (this.lastIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                return null;
            }
            // Any negative code not handled above is unexpected and raises an exception.
            if (this.lastIndex < 0) {
                throw new IllegalStateException("invalid result from dequeueOutputBuffer: " + this.lastIndex);
            } else if (hasBufferApi) {
                return this.codec.getOutputBuffer(this.lastIndex);
            } else {
                return this.outputBuffers[this.lastIndex];
            }
        }
        // Before SDK 21 the cached output array is stale after a buffers change and must be fetched
        // again.
        if (this.lastIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED && !hasBufferApi) {
            this.outputBuffers = this.codec.getOutputBuffers();
        }
        return null;
    }

    public final int getLastIndex() {
        return this.lastIndex;
    }

    public final MediaCodec.BufferInfo getBufferInfo() {
        return this.bufferInfo;
    }

    /**
     * On SDK 21 and later it does nothing, since buffers are fetched per index.
     */
    public final void loadBufferArrays() {
        if (!hasBufferApi) {
            this.inputBuffers = this.codec.getInputBuffers();
            this.outputBuffers = this.codec.getOutputBuffers();
        }
    }
}
