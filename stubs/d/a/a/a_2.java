// Stand-in for the shrunk Ogg library's packet (d.a.a.a_2), written from its only caller, VorbisEncoder.
// Not the real library: a plain holder of one packet's bytes for the stand-in encoder in d.a.b.
package d.a.a;

public class a_2 {
    public byte[] data = new byte[0];
    // Frames encoded up to the end of this packet (0 for header packets).
    public long granule;
    public boolean eos;
}
