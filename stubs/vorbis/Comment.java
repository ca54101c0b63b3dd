// Stand-in for the Vorbis encoder's comment, written from its only caller, VorbisEncoder.
// Not the real library: keeps "TAG=value" entries for DspState's comment header packet.
package vorbis;

import java.util.ArrayList;
import java.util.List;

public class Comment {
    final List<String> entries = new ArrayList<>();

    public void addTag(String tag, String value) {
        entries.add(tag + "=" + value);
    }
}
