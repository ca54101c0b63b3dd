// Stand-in for the Ogg library's stream state, written from its only caller, VorbisEncoder.
// Not the real library: a plain Ogg page writer ("OggS", version 0, BOS/EOS/continuation flags, granule
// position, serial number, page sequence number, CRC-32 with polynomial 0x04c11db7, segment table with lacing).
package ogg;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class StreamState {
    private static final int[] CRC = new int[256];

    static {
        for (int i = 0; i < 256; i++) {
            int r = i << 24;
            for (int j = 0; j < 8; j++) {
                r = (r & 0x80000000) != 0 ? (r << 1) ^ 0x04c11db7 : r << 1;
            }
            CRC[i] = r;
        }
    }

    private final int serial;
    private ByteArrayOutputStream body = new ByteArrayOutputStream();
    // Lacing values waiting for a page, and the granule of the packet each one ends (-1 if none).
    private final List<Integer> lacing = new ArrayList<>();
    private final List<Long> granules = new ArrayList<>();
    private boolean eos;
    private boolean continued;
    private int pageNo;

    public StreamState(int serial) {
        this.serial = serial;
    }

    // Puts a packet in.
    public void packetIn(Packet packet) {
        body.write(packet.data, 0, packet.data.length);
        int left = packet.data.length;
        while (left >= 255) {
            lacing.add(255);
            granules.add(-1L);
            left -= 255;
        }
        lacing.add(left);
        granules.add(packet.granule);
        eos |= packet.eos;
    }

    // Flushes the waiting packets into a page; false if nothing is waiting.
    public boolean flush(Page page) {
        return !lacing.isEmpty() && page(page);
    }

    // Takes out a full page (4096 body bytes or 255 segments, or the end of the stream); false if none.
    public boolean pageOut(Page page) {
        boolean full = body.size() >= 4096 || lacing.size() >= 255 || (eos && !lacing.isEmpty());
        return full && page(page);
    }

    private boolean page(Page page) {
        int segments = 0;
        int bytes = 0;
        long granule = -1;
        while (segments < lacing.size() && segments < 255 && bytes < 4096) {
            bytes += lacing.get(segments);
            if (granules.get(segments) >= 0) {
                granule = granules.get(segments);
            }
            segments++;
        }
        boolean last = eos && segments == lacing.size();
        byte[] h = new byte[27 + segments];
        h[0] = 'O';
        h[1] = 'g';
        h[2] = 'g';
        h[3] = 'S';
        h[5] = (byte) ((continued ? 1 : 0) | (pageNo == 0 ? 2 : 0) | (last ? 4 : 0));
        for (int i = 0; i < 8; i++) {
            h[6 + i] = (byte) (granule >>> (8 * i));
        }
        for (int i = 0; i < 4; i++) {
            h[14 + i] = (byte) (serial >>> (8 * i));
            h[18 + i] = (byte) (pageNo >>> (8 * i));
        }
        h[26] = (byte) segments;
        for (int i = 0; i < segments; i++) {
            h[27 + i] = (byte) (int) lacing.get(i);
        }
        continued = lacing.get(segments - 1) == 255;
        lacing.subList(0, segments).clear();
        granules.subList(0, segments).clear();
        byte[] all = body.toByteArray();
        byte[] b = new byte[bytes];
        System.arraycopy(all, 0, b, 0, bytes);
        body = new ByteArrayOutputStream();
        body.write(all, bytes, all.length - bytes);
        int crc = 0;
        for (byte x : h) {
            crc = (crc << 8) ^ CRC[((crc >>> 24) ^ x) & 255];
        }
        for (byte x : b) {
            crc = (crc << 8) ^ CRC[((crc >>> 24) ^ x) & 255];
        }
        for (int i = 0; i < 4; i++) {
            h[22 + i] = (byte) (crc >>> (8 * i));
        }
        pageNo++;
        page.header = h;
        page.headerLen = h.length;
        page.body = b;
        page.bodyLen = bytes;
        return true;
    }
}
