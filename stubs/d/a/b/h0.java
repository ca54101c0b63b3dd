// Stand-in for the shrunk Vorbis encoder's info (d.a.b.h0), written from its only caller, VorbisEncoder.
// Not the real library: holds what v0 sets up for the stand-in encoder g0.
package d.a.b;

public class h0 {
    int channels;
    int rate;
}
