/*
 * Writes a WAV file. The constructor truncates the file and writes a header with a data length of
 * 0. writeSamples appends bytes unchanged, and close works out the real length and rewrites the
 * header in place.
 */
package app.audio.encode;

import app.audio.wav.WavHeader;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class WavWriter implements AudioSink {
    final int sampleRate;
    final int channels;
    final int bitsPerSample;
    public final File file;
    final RandomAccessFile output;

    public WavWriter(File output, int sampleRate, int channels, int bitsPerSample) throws Exception {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bitsPerSample = bitsPerSample;
        this.file = output;
        this.output = new RandomAccessFile(output, "rw");

        try {
            this.output.setLength(0L);
            this.output.write(WavHeader.buildHeader(channels, (byte)bitsPerSample, sampleRate, 0));
        } catch (Throwable e) {
            try {
                this.output.close();
            } catch (Throwable ignored) {
            }

            // Any failure closes the file and is rethrown wrapped in a plain Exception.
            throw new Exception(e);
        }

    }

    @Override
    public void writeSamples(byte[] buffer, int len) {
        try {
            // Bytes are written unchanged, so callers must supply PCM that matches the header's
            // channels and bit depth.
            this.output.write(buffer, 0, len);
        } catch (Throwable e) {
            throw new RuntimeException("Error while writing.", e);
        }
    }

    @Override
    public void close() throws IOException {
        if (this.output != null) {
            // The header takes 44 bytes, so 1000 bytes of samples make a 1044-byte file and a
            // dataLength of 1000.
            int dataLength = (int)(this.output.length() - 44L);

            try {
                byte[] header = WavHeader.buildHeader(this.channels, (byte)this.bitsPerSample, this.sampleRate, dataLength);
                this.output.seek(0L);
                this.output.write(header);
            } finally {
                this.output.close();
            }

        }
    }
}
