/*
 * Reads a PCM WAV file as an AudioSource. The constructor parses the format fields through a
 * buffered stream, then reopens the file for random access; sample data is taken to start at byte
 * 44 and run to the end of the file. readFrames converts the frame position into a byte offset.
 * readFramesAt clamps the request to the data, aligns it to whole frames, advances the frame
 * position and reads.
 */
package app.audio.playback;

import android.util.Log;

import app.error.WrappedException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class WavSource implements AudioSource {
    private static final String TAG = "d";
    public final int channels;
    public final int sampleRate;
    public final int bitsPerSample;
    private RandomAccessFile file;
    /**
     * File length minus the 44-byte header, or 0 for a shorter file; the data chunk size from the
     * header is not used here.
     */
    public final long dataLength;
    public final int bytesPerSecond;
    public final int bitsPerFrame;
    /**
     * Counted in frames, not bytes.
     */
    private long position;
    /**
     * For example, stereo 16-bit audio gives 32 bits, which is 4 bytes per frame.
     */
    final int bytesPerFrame;


    public WavSource(File file) throws WrappedException {
        try {
            InputStream stream = new BufferedInputStream(new FileInputStream(file), 128);
            Header header;
            try {
                header = readHeader(stream);
            } catch (Exception e) {
                // Closes the stream before rethrowing so a bad header does not leave it open; the
                // outer catch then wraps the error.
                stream.close();
                throw e;
            }
            channels = header.channels;
            sampleRate = header.sampleRate;
            bitsPerSample = header.bitsPerSample;
            try {
                stream.close();
            } catch (Throwable ignored) {
            }

            this.file = new RandomAccessFile(file, "r");
            long fileLength = this.file.length();
            dataLength = fileLength >= 44 ? (fileLength - 44) : 0;
            bytesPerSecond = sampleRate * channels * bitsPerSample / 8;
            bitsPerFrame = bitsPerSample * channels;
            position = 0;
            bytesPerFrame = bitsPerFrame / 8;
        } catch (Throwable e) {
            // Every failure, including header errors, is logged with the path and rethrown as
            // WrappedException "Invalid WAV file".
            Log.w(TAG, "failed opening file: " + file.getAbsolutePath());
            throw new WrappedException("Invalid WAV file", e);
        }
    }


    /**
     * Reads the first 44 bytes little-endian. It requires format code 1 at offset 20, reads
     * channels at 22 and the sample rate at 24, skips 6 bytes to reach bits per sample at 34, then
     * scans chunk headers from offset 36.
     */
    private static Header readHeader(InputStream stream) throws Exception {
        ByteBuffer buffer = ByteBuffer.allocate(44);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        stream.read(buffer.array(), buffer.arrayOffset(), buffer.capacity());
        ((Buffer) buffer).rewind();
        ((Buffer) buffer).position(buffer.position() + 20);
        short format = buffer.getShort();
        if (format != 1) // WAVE_FORMAT_PCM
        {
            throw new Exception("non-linear pcm");
        }

        int channels = buffer.getShort();
        int sampleRate = buffer.getInt();
        ((Buffer) buffer).position(buffer.position() + 6);
        int bitsPerSample = buffer.getShort();
        // Skips chunks until the data chunk, reading the next 8-byte chunk header into the buffer
        // each time; a file that ends first has no data chunk.
        while (buffer.getInt() != 1635017060) //DATA_CHUNK_ID
        {
            // Skips the current chunk's body by its size field, which follows the id just read.
            stream.skip(buffer.getInt());
            ((Buffer) buffer).rewind();
            if (stream.read(buffer.array(), buffer.arrayOffset(), 8) < 8) {
                throw new Exception("no data chunk");
            }
            ((Buffer) buffer).rewind();
        }

        // The data chunk's size must be positive; it is only checked, not stored.
        if (buffer.getInt() <= 0) {
            throw new Exception("empty wav file");
        }
        return new Header(channels, sampleRate, bitsPerSample);
    }

    @Override
    public int getBitsPerSample() {
        return bitsPerSample;
    }

    @Override
    public int readFrames(byte[] buffer, int maxFrames) {
        try {
            // Converts frames to bytes: position 10 with 4-byte frames and maxFrames 256 reads up
            // to 1024 bytes from byte 40. Any I/O error becomes -1.
            return readFramesAt(buffer, position * bytesPerFrame, maxFrames * bytesPerFrame);
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * Returns the number of bytes read, or -1 when maxBytes is 0 or less or when no data remains
     * at the offset.
     */
    public int readFramesAt(final byte[] outBuffer, final long offsetBytes, final int maxBytes) throws IOException {
        if (maxBytes <= 0)
            return -1;

        int byteCount = maxBytes;

        // Clamps to the remaining data: with dataLength 1000, offset 900 and maxBytes 256,
        // readable is 100.
        final int readable = byteCount + offsetBytes > dataLength ?
                (int) (dataLength - offsetBytes) : byteCount;

        //not enough data
        if (readable <= 0) {
            return -1;
        }

        // Rounds the offset down to a frame boundary, so offset 902 with 4-byte frames becomes
        // 900.
        final long alignedOffset = offsetBytes / bytesPerFrame * bytesPerFrame;

        // Drops any partial trailing frame, so 102 bytes become 100.
        byteCount = readable / bytesPerFrame * bytesPerFrame;

        // Advances the frame position before reading, so the next readFrames continues after this
        // block: (900 + 100) / 4 = 250.
        position = (alignedOffset + byteCount) / bytesPerFrame;

        // Adds 44 to skip the header.
        file.seek(44 + alignedOffset);

        // Reads at most outBuffer.length bytes into the start of the buffer.
        int limit = byteCount > outBuffer.length ? outBuffer.length : byteCount;
        if (outBuffer.length < byteCount) {
            Log.w(TAG, "Given buffer is too small");
        }

        return file.read(outBuffer, 0, limit);
    }

    @Override
    public void setPosition(long position) {
        this.position = position;
    }

    @Override
    public long getPosition() {
        return position;
    }

    @Override
    public int getChannels() {
        return channels;
    }

    @Override
    public int getSampleRate() {
        return sampleRate;
    }

    @Override
    public long getLength() {
        // Whole frames only, so 1000 data bytes at 4 bytes per frame give 250.
        return dataLength / bytesPerFrame;
    }

    private static class Header {
        public final int channels;
        public final int sampleRate;
        public final int bitsPerSample;

        public Header(int channels, int sampleRate, int bitsPerSample) {
            this.channels = channels;
            this.sampleRate = sampleRate;
            this.bitsPerSample = bitsPerSample;
        }
    }
}
