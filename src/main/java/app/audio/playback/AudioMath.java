/*
 * Converts between PCM byte counts, frame counts and seconds for an AudioSource, and turns octave
 * offsets into pitch multipliers through base-2 exponentials. durationSeconds combines totalBytes
 * with bytesToSeconds, and positionSeconds scales that duration by the position's fraction of the
 * source's frame length.
 */
package app.audio.playback;

public class AudioMath {
    public static float log2(float x) {
        // Divides the natural log by ln 2, so log2(8) gives 3.
        return (float) (Math.log(x) / 0.69314718056);
    }

    public static int bytesPerSecond(int sampleRate, int channels, int bitsPerSample) {
        // Bits are turned into bytes before multiplying, so 44100 Hz stereo 16-bit gives 44100 * 2
        // * 2 = 176400.
        return sampleRate * channels * (bitsPerSample / 8);
    }

    public static double bytesToSeconds(int sampleRate, int channels, int bitsPerSample, long bytes) {
        // For example, 352800 bytes at 176400 bytes per second gives 2.0 seconds.
        return (double) bytes / bytesPerSecond(sampleRate, channels, bitsPerSample);
    }

    public static int bytesPerFrame(AudioSource audioSource) {
        return audioSource.getChannels() * audioSource.getBitsPerSample() / 8;
    }


    public static float exp2(float x) {
        // Computes e^(x * ln 2), which equals 2^x.
        return (float) Math.exp(x * 0.6931472f);
    }

    /**
     * Pitch factor for a change in octaves, e.g. -1 gives 0.5 and +1 gives 2.
     */
    public static float pitchFactor(float octaves) {
        return exp2(octaves);
    }

    public static long totalBytes(AudioSource source) {
        // getLength counts frames, so the frame count times the frame size gives the byte count.
        return source.getLength() * bytesPerFrame(source);
    }

    /**
     * The position's fraction of total is clamped to [0, 1] and scaled: position 50 of 200 with
     * duration 8 s gives 2 s, a position past total gives the full 8 s, and a total of 0 or less
     * gives 0.
     */
    public static double scaleFraction(long position, long total, double duration) {
        if (total <= 0L) {
            return 0.f;
        }

        double r;
        if (position > total) {
            r = 1.;
        } else {
            r = (double) position / total;
            if (r < 0) {
                r = 0;
            } else if (r > 1.f)
                r = 1.;
        }
        return r * duration;
    }

    public static double durationSeconds(AudioSource source) {
        long bytes = totalBytes(source);
        return bytesToSeconds(source.getSampleRate(), source.getChannels(), source.getBitsPerSample(), bytes);
    }

    public static double positionSeconds(AudioSource source, long position) {
        return scaleFraction(position, source.getLength(), durationSeconds(source));
    }
}
