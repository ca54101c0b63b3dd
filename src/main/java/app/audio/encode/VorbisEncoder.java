/*
 * Encodes 16-bit little-endian PCM into an Ogg Vorbis file. The constructor sets up VBR encoding,
 * builds the three header packets and writes them as the first page. writeSamples scales each
 * sample into the float analysis buffer and calls flushPackets, which analyses block by block and
 * writes each finished Ogg page. close reports an empty write and drains what remains. The stream,
 * page, packet, DSP state and block are static fields, so every instance shares them and each
 * constructor call replaces them.
 */
package app.audio.encode;

import ogg.Packet;
import ogg.Page;
import ogg.StreamState;
import vorbis.Block;
import vorbis.Comment;
import vorbis.DspState;
import vorbis.EncodeSetup;
import vorbis.Info;

import app.error.WrappedException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class VorbisEncoder implements AudioSink {
    private static final Random random = new Random();
    private final int channels;
    private FileOutputStream output;
    private static StreamState oggStream;
    private static Page page;
    private static Packet packet;
    private static DspState dspState;
    private static Block block;

    public VorbisEncoder(File output, int sampleRate, int bitsPerSample, int channels, float quality) throws WrappedException, IOException {
        this.channels = channels;
        Info vorbisInfo = new Info();
        EncodeSetup encodeSetup = new EncodeSetup();
        // quality goes straight to initVbr, and a false return stops construction before the file
        // is opened.
        if (!encodeSetup.initVbr(vorbisInfo, channels, sampleRate, quality)) {
            throw new WrappedException("Cannot initialize Vorbis encoder.");
        } else {
            Comment comment = new Comment();
            comment.addTag("ENCODER", "Java Vorbis encoder");
            dspState = new DspState();
            if (!dspState.init(vorbisInfo)) {
                throw new WrappedException("Cannot initialize Vorbis analysis state.");
            } else {
                block = new Block(dspState);
                // The Ogg stream serial number is drawn from 0 to 255.
                oggStream = new StreamState(random.nextInt(256));
                Packet identificationPacket = new Packet();
                Packet commentPacket = new Packet();
                Packet setupPacket = new Packet();
                dspState.headerOut(comment, identificationPacket, commentPacket, setupPacket);
                oggStream.packetIn(identificationPacket);
                oggStream.packetIn(commentPacket);
                oggStream.packetIn(setupPacket);
                page = new Page();
                packet = new Packet();
                this.output = new FileOutputStream(output);
                // flush forces the queued header packets out as one page now, so they are written
                // before any audio page; on failure the file opened just above is closed again.
                if (!oggStream.flush(page)) {
                    this.output.close();
                    throw new WrappedException("Cannot initialize Vorbis header.");
                } else {
                    try {
                        this.output.write(page.header, 0, page.headerLen);
                        this.output.write(page.body, 0, page.bodyLen);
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
        boolean lastPageWritten = false;

        // Each ready block is analysed and added. Every packet it yields goes into the Ogg stream,
        // and each page the stream fills is written header first, then body.
        while (block.blockOut(dspState)) {
            block.analysis(null);
            block.addBlock();

            while (dspState.flushPacket(packet)) {
                oggStream.packetIn(packet);

                while (!lastPageWritten && oggStream.pageOut(page)) {
                    output.write(page.header, 0, page.headerLen);
                    output.write(page.body, 0, page.bodyLen);
                    if (page.eos() > 0) {
                        lastPageWritten = true;
                    }
                }
            }
        }
    }

    @Override
    public void writeSamples(byte[] buffer, int len) {
        try {
            // A frame is one 2-byte sample per channel, and leftover bytes are dropped: len 10 in
            // stereo gives 2 frames and ignores 2 bytes.
            int bytesPerFrame = this.channels * 2;
            int frames = len / bytesPerFrame;
            // analysisBuffer returns one array per channel; new frames are written starting at
            // pcmCurrent.
            float[][] samples = dspState.analysisBuffer(frames);
            int i;
            switch (channels) {
                case 1:
                    for (i = 0; i < frames; ++i) {
                        // The high byte is signed, so its shift carries the sign: bytes 0x00, 0x80
                        // give -32768 and -1.0, and bytes 0xFF, 0x7F give 32767, just under 1.0.
                        samples[0][dspState.pcmCurrent + i] = (buffer[i * 2 + 1] << 8 | buffer[i * 2] & 255) / 32768.0F;
                    }
                    break;
                case 2:
                    for (i = 0; i < frames; ++i) {
                        samples[0][dspState.pcmCurrent + i] = (buffer[i * 4 + 1] << 8 | buffer[i * 4] & 255) / 32768.0F;
                        samples[1][dspState.pcmCurrent + i] = (buffer[i * 4 + 3] << 8 | buffer[i * 4 + 2] & 255) / 32768.0F;
                    }
                    break;
                default:
                    i = 0;

                    // j is the byte offset of frame i and advances a whole frame each step;
                    // channel k's sample sits 2k bytes into the frame.
                    for (int j = 0; i < frames; j += bytesPerFrame) {
                        for (int k = 0; k < channels; ++k) {
                            int offset = k << 1;
                            samples[k][dspState.pcmCurrent + i] = (buffer[1 + j + offset] << 8 | buffer[j + offset] & 255) / 32768.0F;
                        }

                        ++i;
                    }
            }

            // i equals frames after every branch, so this reports how many frames were filled.
            dspState.wrote(i);
            flushPackets();
        } catch (IOException e) {
            throw new RuntimeException("Error while writing.", e);
        }

    }

    @Override
    public void close() throws IOException {
        try {
            if (dspState != null) {
                // Reporting zero new frames and then draining lets analysis finish the remaining
                // blocks; errors here are swallowed so the file is still closed.
                dspState.wrote(0);
                flushPackets();
            }
        } catch (Throwable ignored) {
        }

        if (output != null) {
            output.close();
        }

    }
}
