package app.audio.encode;

/**
 * A readable block of audio that reports how far it has got, released by close().
 */
public interface AudioSource {
    byte[] getBytes();

    double getProgress();

    void close();
}
