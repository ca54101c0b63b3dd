/*
 * A frame-based PCM source that reads frames into a buffer, seeks by frame position and reports
 * its format.
 */
package app.audio.playback;

public interface AudioSource {
    int getBitsPerSample();

    int readFrames(byte[] buffer, int maxFrames);

    void setPosition(long position);

    long getPosition();

    int getChannels();

    int getSampleRate();

    long getLength();
}
