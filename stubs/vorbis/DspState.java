// Stand-in for the Vorbis encoder's analysis (dsp) state, written from its only caller, VorbisEncoder.
// Not a real Vorbis encoder: the header packets only follow the Vorbis layout loosely (the setup packet
// is just "\5vorbis"), and each audio packet is one block's samples as 16-bit little-endian PCM, interleaved.
package vorbis;

import ogg.Packet;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;

public class DspState {
    // Index at which the buffer from analysisBuffer(frames) takes new frames (frames buffered, not yet
    // blocked out).
    public int pcmCurrent;
    int channels;
    int rate;
    float[][] pcm;
    boolean endOfStream;
    boolean lastBlockOut;
    long granule;
    final ArrayDeque<Packet> packets = new ArrayDeque<>();

    public boolean init(Info info) {
        channels = info.channels;
        rate = info.rate;
        pcm = new float[channels][0];
        return channels > 0;
    }

    // The identification, comment and setup header packets, in this order.
    public void headerOut(Comment comment, Packet identification, Packet commentPacket, Packet setup) {
        ByteArrayOutputStream out = header(1);
        out.write(new byte[4], 0, 4);
        out.write(channels);
        int32(out, rate);
        out.write(new byte[12], 0, 12);
        out.write(0xB8);
        out.write(1);
        identification.data = out.toByteArray();

        out = header(3);
        string(out, "stand-in PCM");
        int32(out, comment.entries.size());
        for (String entry : comment.entries) {
            string(out, entry);
        }
        out.write(1);
        commentPacket.data = out.toByteArray();

        setup.data = header(5).toByteArray();
    }

    // A buffer per channel with room for frames more frames from index pcmCurrent.
    public float[][] analysisBuffer(int frames) {
        for (int k = 0; k < channels; k++) {
            if (pcm[k].length < pcmCurrent + frames) {
                pcm[k] = Arrays.copyOf(pcm[k], pcmCurrent + frames);
            }
        }
        return pcm;
    }

    // n frames were written; 0 ends the stream.
    public void wrote(int n) {
        if (n == 0) {
            endOfStream = true;
        }
        pcmCurrent += n;
    }

    // Takes out the next encoded packet; false if none.
    public boolean flushPacket(Packet packet) {
        // Nothing in this stub fills packets, so this always returns false, unlike a real encoder,
        // which returns packets from analysed blocks.
        Packet next = packets.poll();
        if (next == null) {
            return false;
        }
        packet.data = next.data;
        packet.granule = next.granule;
        packet.eos = next.eos;
        return true;
    }

    private static ByteArrayOutputStream header(int type) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(type);
        byte[] name = "vorbis".getBytes(StandardCharsets.US_ASCII);
        out.write(name, 0, name.length);
        return out;
    }

    private static void int32(ByteArrayOutputStream out, int v) {
        for (int i = 0; i < 4; i++) {
            out.write(v >>> (8 * i));
        }
    }

    private static void string(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        int32(out, b.length);
        out.write(b, 0, b.length);
    }
}
