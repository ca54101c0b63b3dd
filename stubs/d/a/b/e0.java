// Stand-in for the shrunk Vorbis encoder's comment (d.a.b.e0), written from its only caller, VorbisEncoder.
// Not the real library: keeps "TAG=value" entries for g0's comment header packet.
package d.a.b;

import java.util.ArrayList;
import java.util.List;

public class e0 {
    final List<String> entries = new ArrayList<>();

    public void a(String tag, String value) {
        entries.add(tag + "=" + value);
    }
}
