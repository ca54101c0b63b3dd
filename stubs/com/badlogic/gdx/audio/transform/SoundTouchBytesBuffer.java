// Stand-in written for this project for the outside library's SoundTouch binding
// (com.badlogic.gdx.audio.transform.SoundTouchBytesBuffer): it turns 16-bit little-endian
// interleaved PCM bytes into frames for the SoundTouch it came from. Only the members the app calls.
package com.badlogic.gdx.audio.transform;

public class SoundTouchBytesBuffer {
    private final SoundTouch soundTouch;
    private float[] samples = new float[0];

    SoundTouchBytesBuffer(SoundTouch soundTouch) {
        this.soundTouch = soundTouch;
    }

    /** Feeds numFrames frames (at most length bytes) of 16-bit PCM starting at byte offset. */
    public void putSamples(byte[] bytes, int offset, int length, int numFrames) {
        int channels = soundTouch.channels();
        int frames = Math.min(numFrames, length / 2 / channels);
        if (frames <= 0) {
            return;
        }
        int count = frames * channels;
        if (samples.length < count) {
            samples = new float[count];
        }
        for (int i = 0; i < count; i++) {
            int p = offset + 2 * i;
            samples[i] = (short) ((bytes[p] & 0xff) | (bytes[p + 1] << 8));
        }
        soundTouch.putSamples(samples, frames);
    }

    public void dispose() {
        samples = new float[0];
    }
}
