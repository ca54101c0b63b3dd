// Stand-in for the Ogg library's page, written from its only caller, VorbisEncoder.
// Not the real library: header holds the page header (headerLen bytes), body the body (bodyLen bytes);
// filled by StreamState.
package ogg;

public class Page {
    public byte[] header;
    public int headerLen;
    public byte[] body;
    public int bodyLen;

    // Nonzero when this page ends the stream (EOS flag of the header type byte).
    public int eos() {
        return (header[5] & 4) != 0 ? 1 : 0;
    }
}
