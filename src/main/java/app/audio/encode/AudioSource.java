package app.audio.encode;

/**
 * A readable block of audio with its length in time, released by close().
 */
public interface AudioSource {
    byte[] getBytes();

    double getDuration();

    void close();
}
