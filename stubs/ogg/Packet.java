// Stand-in for the Ogg library's packet, written from its only caller, VorbisEncoder.
// Not the real library: a plain holder of one packet's bytes for the stand-in encoder in the vorbis package.
package ogg;

public class Packet {
    public byte[] data = new byte[0];
    // Frames encoded up to the end of this packet (0 for header packets).
    public long granule;
    public boolean eos;
}
