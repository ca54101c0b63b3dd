// Stand-in for the shrunk Ogg library's page (d.a.a.b_2), written from its only caller, VorbisEncoder.
// Not the real library: a holds the page header (b bytes), c the body (d bytes); filled by c_2.
package d.a.a;

public class b_2 {
    public byte[] a;
    public int b;
    public byte[] c;
    public int d;

    // Nonzero when this page ends the stream (EOS flag of the header type byte).
    public int b() {
        return (a[5] & 4) != 0 ? 1 : 0;
    }
}
