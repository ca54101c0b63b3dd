/*
 * Holds one decoded PCM chunk at a time: append replaces the content instead of adding to it. The
 * byte array only grows, so getData may be longer than the chunk, and callers read from getReadPos
 * for available bytes.
 */
package com.galratec.audio.music.speed.changer.decoder;

import java.nio.ByteBuffer;

public final class PcmBuffer {
    private byte[] data = new byte[0];
    private int readPos;
    private int writePos;

    public final int available() {
        return this.writePos - this.readPos;
    }

    /**
     * Positions are reset even when the array is kept, so any earlier content is discarded.
     */
    public final void ensureCapacity(int newCapacity) {
        if (newCapacity > this.data.length) {
            this.data = new byte[newCapacity];
        }
        this.readPos = 0;
        this.writePos = 0;
    }

    public final void append(ByteBuffer byteBuffer) {
        int size = byteBuffer.remaining();
        ensureCapacity(size);
        byteBuffer.get(this.data, 0, size);
        // For example, appending 4096 bytes after an 8192-byte chunk keeps the 8192-byte array and
        // leaves available at 4096.
        this.writePos = size;
    }

    public final byte[] getData() {
        return this.data;
    }

    public final int getReadPos() {
        return this.readPos;
    }
}
