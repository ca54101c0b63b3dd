// Stand-in for the Vorbis encoder's info, written from its only caller, VorbisEncoder.
// Not the real library: holds what EncodeSetup sets up for the stand-in encoder DspState.
package vorbis;

public class Info {
    int channels;
    int rate;
}
