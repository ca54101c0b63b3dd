// Stand-in for the Vorbis encoder's block, written from its only caller, VorbisEncoder.
// Not a real Vorbis encoder: a block is all frames buffered in DspState, "analysed" into 16-bit little-endian
// PCM, interleaved, as one audio packet; the block taken after the end of the stream carries EOS.
package vorbis;

import ogg.Packet;

import java.util.Arrays;

public class Block {
    private final DspState state;
    private float[][] samples;
    private int frames;
    private boolean eos;
    private byte[] data;

    public Block(DspState state) {
        this.state = state;
    }

    // Takes out a block of the buffered frames; false if there is none.
    public boolean blockOut(DspState state) {
        if (state.pcmCurrent == 0 && (!state.endOfStream || state.lastBlockOut)) {
            return false;
        }
        frames = state.pcmCurrent;
        samples = new float[state.channels][];
        for (int k = 0; k < state.channels; k++) {
            samples[k] = Arrays.copyOf(state.pcm[k], frames);
        }
        state.pcmCurrent = 0;
        eos = state.endOfStream;
        state.lastBlockOut = eos;
        return true;
    }

    // Analyses the block (the packet argument is unused, as with the caller's null).
    public void analysis(Packet packet) {
        data = new byte[frames * samples.length * 2];
        int j = 0;
        for (int i = 0; i < frames; i++) {
            for (float[] channel : samples) {
                int v = Math.max(-32768, Math.min(32767, Math.round(channel[i] * 32768f)));
                data[j++] = (byte) v;
                data[j++] = (byte) (v >> 8);
            }
        }
    }

    // Adds the analysed block to the state as a packet.
    public void addBlock() {
        Packet packet = new Packet();
        packet.data = data;
        state.granule += frames;
        packet.granule = state.granule;
        packet.eos = eos;
        state.packets.add(packet);
    }
}
