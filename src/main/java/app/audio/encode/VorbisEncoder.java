package app.audio.encode;

import d.a.a.a_2;
import d.a.a.b_2;
import d.a.a.c_2;
import d.a.b.c0;
import d.a.b.e0;
import d.a.b.g0;
import d.a.b.h0;
import d.a.b.v0;

import app.error.WrappedException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * The encoder state is static, so a second instance replaces the first one's state, and the two
 * must not run at the same time.
 */
public class VorbisEncoder implements AudioSink {
    private static final Random random = new Random();
    private final int channels;
    private FileOutputStream output;
    private static c_2 oggStream;
    private static b_2 headerPage;
    private static a_2 page;
    private static g0 dspState;
    private static c0 block;

    public VorbisEncoder(File output, int sampleRate, int bitsPerSample, int channels, float quality) throws WrappedException, IOException {
        this.channels = channels;
        h0 vorbisInfo = new h0();
        v0 encodeParams = new v0();
        if (!encodeParams.a(vorbisInfo, channels, sampleRate, quality)) {
            throw new WrappedException("Cannot initialize Vorbis encoder.");
        } else {
            e0 comment = new e0();
            comment.a("ENCODER", "Java Vorbis encoder");
            dspState = new g0();
            if (!dspState.a(vorbisInfo)) {
                throw new WrappedException("Cannot initialize Vorbis analysis state.");
            } else {
                block = new c0(dspState);
                // The serial number is random in 0 to 255.
                oggStream = new c_2(random.nextInt(256));
                a_2 vorbisComment = new a_2();
                a_2 vorbisInfoWrapper = new a_2();
                a_2 bookPacket = new a_2();
                // Three header packets are produced and must go into the stream in this order
                // before any audio.
                dspState.a(comment, vorbisComment, vorbisInfoWrapper, bookPacket);
                oggStream.a(vorbisComment);
                oggStream.a(vorbisInfoWrapper);
                oggStream.a(bookPacket);
                headerPage = new b_2();
                page = new a_2();
                this.output = new FileOutputStream(output);
                if (!oggStream.a(headerPage)) {
                    this.output.close();
                    throw new WrappedException("Cannot initialize Vorbis header.");
                } else {
                    // Writes the header and the body of the first page.
                    try {
                        this.output.write(headerPage.a, 0, headerPage.b);
                        this.output.write(headerPage.c, 0, headerPage.d);
                    } catch (IOException e) {
                        this.output.close();
                        throw e;
                    }
                }
            }
        }
    }

    // Encodes the pending blocks and writes the resulting pages to the file.
    private void flushPackets() throws IOException {
        // Every page that is ready is written; the flag is set by the page that ends the stream,
        // after which no more pages are written in this call.
        boolean headerWritten = false;

        while (block.a(dspState)) {
            block.a((a_2) null);
            block.c();

            while (dspState.a(page)) {
                oggStream.a(page);

                while (!headerWritten && oggStream.b(headerPage)) {
                    output.write(headerPage.a, 0, headerPage.b);
                    output.write(headerPage.c, 0, headerPage.d);
                    if (headerPage.b() > 0) {
                        headerWritten = true;
                    }
                }
            }
        }
    }

    @Override
    public void writeSamples(byte[] buffer, int len) {
        try {
            // Input is assumed to be interleaved 16-bit little-endian PCM whatever the bit depth
            // of the file; a trailing partial frame is dropped.
            int bytesPerFrame = this.channels * 2;
            int frames = len / bytesPerFrame;
            float[][] samples = dspState.a(frames);
            int i;
            switch (channels) {
                case 1:
                    for (i = 0; i < frames; ++i) {
                        // Scales to -1..1, e.g. bytes 00 80 give -32768 / 32768 = -1.0.
                        samples[0][dspState.e + i] = ((float) (buffer[i * 2 + 1] << 8 | buffer[i * 2] & 255)) / 32768.0F;
                    }
                    break;
                case 2:
                    for (i = 0; i < frames; ++i) {
                        samples[0][dspState.e + i] = ((float) (buffer[i * 4 + 1] << 8 | buffer[i * 4] & 255)) / 32768.0F;
                        samples[1][dspState.e + i] = ((float) (buffer[i * 4 + 3] << 8 | buffer[i * 4 + 2] & 255)) / 32768.0F;
                    }
                    break;
                default:
                    i = 0;

                    for (int j = 0; i < frames; j += bytesPerFrame) {
                        for (int k = 0; k < channels; ++k) {
                            // Byte offset of channel k inside the frame, 2 bytes per channel.
                            int offset = k << 1;
                            samples[k][dspState.e + i] = ((float) (buffer[1 + j + offset] << 8 | buffer[j + offset] & 255)) / 32768.0F;
                        }

                        ++i;
                    }
            }

            // Reports how many frames were filled; zero is used in close() to mark the end of the
            // stream.
            dspState.b(i);
            flushPackets();
        } catch (IOException e) {
            throw new RuntimeException("Error while writing.", e);
        }

    }

    @Override
    public void close() throws IOException {
        try {
            if (dspState != null) {
                dspState.b(0);
                flushPackets();
            }
        } catch (Throwable ignored) {
        }

        if (output != null) {
            output.close();
        }

    }
}
