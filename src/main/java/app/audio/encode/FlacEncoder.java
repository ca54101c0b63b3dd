/*
 * Encodes interleaved little-endian PCM bytes into a FLAC file with javaflacencoder. The
 * constructor configures and opens the stream. writeSamples converts each byte block into signed
 * ints in the shared samples array, queues them and encodes what the library will take. close
 * encodes the rest with the end flag set. pendingSamples carries the per-channel count that is
 * queued but not yet encoded from one call to the next.
 */
package app.audio.encode;

import java.io.File;
import java.io.IOException;

import net.sourceforge.javaflacencoder.EncodingConfiguration;
import net.sourceforge.javaflacencoder.FLACEncoder;
import net.sourceforge.javaflacencoder.FLACFileOutputStream;
import net.sourceforge.javaflacencoder.StreamConfiguration;

public class FlacEncoder implements AudioSink {
    private final int bytesPerSample;
    private final int channelCount;
    private FLACEncoder encoder;
    private FLACFileOutputStream outputStream;
    private int pendingSamples;
    private int[] samples = new int[65536];

    public FlacEncoder(File output, int sampleRate, int bitsPerSample, int channels) throws IOException {
        StreamConfiguration streamConfiguration = new StreamConfiguration();
        streamConfiguration.setBitsPerSample(bitsPerSample);
        streamConfiguration.setChannelCount(channels);
        streamConfiguration.setSampleRate(sampleRate);
        this.encoder = new FLACEncoder();
        this.encoder.setStreamConfiguration(streamConfiguration);
        // Integer division, so 16 bits gives 2 bytes and 12 bits gives 1.
        this.bytesPerSample = bitsPerSample / 8;
        // packSamples takes 1 to 3 bytes per sample; it could not step through any other size.
        if (this.bytesPerSample < 1 || this.bytesPerSample > 3) {
            throw new IOException("Unsupported bits per sample: " + bitsPerSample);
        }
        this.channelCount = channels;
        this.encoder.setEncodingConfiguration(new EncodingConfiguration());
        this.outputStream = new FLACFileOutputStream(output.getAbsolutePath());
        this.encoder.setOutputStream(this.outputStream);
        // If opening the stream fails, the file stream is closed before the exception propagates.
        try {
            this.encoder.openFLACStream();
        } catch (IOException e) {
            this.outputStream.close();
            throw e;
        }
        this.pendingSamples = 0;
    }

    // Converts little-endian PCM bytes into one signed int per sample.
    private static int packSamples(byte[] in, int[] outSamples, int byteCount, int bytesPerSample) {
        int index = 0;
        int outIndex = 0;
        while (index < byteCount) {
            switch (bytesPerSample) {
                case 1:
                    outSamples[outIndex++] = in[index++];
                    break;
                case 2:
                    // The low byte is masked to 0..255 and the short cast sign-extends the high
                    // byte: bytes 0x34, 0x12 give 4660, and bytes 0x00, 0x80 give -32768.
                    outSamples[outIndex++] = (short) (in[index] & 255 | in[index + 1] << 8);
                    index += 2;
                    break;
                case 3:
                    // Only the top byte is left unmasked, so its sign carries into the upper bits:
                    // bytes 0xFF, 0xFF, 0xFF give -1.
                    outSamples[outIndex++] = in[index] & 255 | in[index + 1] << 8 & 0xff00 | in[index + 2] << 16;
                    index += 3;
                    break;
                default:
                    // unsupported sample size: the index does not advance
                    break;
            }
        }
        return outIndex;
    }

    @Override
    public void writeSamples(byte[] buffer, int len) {
        try {
            // packSamples returns the total ints across all channels, so dividing by channelCount
            // gives frames: 4096 bytes of 16-bit stereo become 2048 ints and a count of 1024.
            int count = packSamples(buffer, this.samples, len, this.bytesPerSample) / this.channelCount;
            this.encoder.addSamples(this.samples, count);
            this.pendingSamples += count;
            // encodeSamples returns how many samples it encoded, so subtracting that keeps the
            // held-back rest counted for the next call or for close.
            this.pendingSamples -= this.encoder.encodeSamples(this.pendingSamples, false);
        } catch (IOException e) {
            throw new RuntimeException("Error while writing.", e);
        }
    }

    @Override
    public void close() throws IOException {
        try {
            // Failures in the final encode are swallowed so the output stream is still closed
            // below.
            this.encoder.encodeSamples(this.pendingSamples, true);
        } catch (Throwable ignored) {
        }

        this.outputStream.close();
    }
}
