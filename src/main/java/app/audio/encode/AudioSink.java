/*
 * Receives raw audio bytes through writeSamples until close ends the output.
 */
package app.audio.encode;

import java.io.Closeable;

public interface AudioSink extends Closeable {
    void writeSamples(byte[] buffer, int len);
}
