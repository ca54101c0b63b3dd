// Stand-in for the Vorbis encoder's setup, written from its only caller, VorbisEncoder.
// Not the real library: the stand-in writes PCM, so the quality is only checked (-0.1..1), not used.
package vorbis;

public class EncodeSetup {
    // Sets up the encoding; false for settings it cannot take.
    public boolean initVbr(Info info, int channels, int rate, float quality) {
        if (channels < 1 || rate < 1 || quality < -0.1f || quality > 1f) {
            return false;
        }
        info.channels = channels;
        info.rate = rate;
        return true;
    }
}
