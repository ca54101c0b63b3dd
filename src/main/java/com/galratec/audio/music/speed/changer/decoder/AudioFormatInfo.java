/*
 * Immutable holder for sample rate, channel count and bits per sample, built either directly or
 * from a MediaCodec output format through the singleton Factory. The Factory reads the sample rate
 * and channel count keys and always reports 16 bits. ConvertTask uses these values to size the WAV
 * header.
 */
package com.galratec.audio.music.speed.changer.decoder;

import android.media.AudioFormat;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

/*
 * Audio info : sample rate, channel count and bits per sample
 * */
public final class AudioFormatInfo {
    public static final Factory factory = new Factory();
    private final int bitsPerSample;
    private final int channelCount;
    private final int sampleRate;

    public static final class Factory {

        private Factory() {
        }

        public final AudioFormatInfo fromMediaFormat(MediaFormat mediaFormat) {
            // Any encoding other than 16-bit PCM is only logged, and 16 bits is still reported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    && mediaFormat.containsKey(MediaFormat.KEY_PCM_ENCODING)
                    && mediaFormat.getInteger(MediaFormat.KEY_PCM_ENCODING) != AudioFormat.ENCODING_PCM_16BIT) {
                Log.w(AudioFormatInfo.class.getSimpleName(), "BPS is not 16-bit", new Exception());
            }
            // Both keys must be present in the format; reading a missing key fails here.
            return new AudioFormatInfo(mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE),
                    mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT), 16);
        }
    }

    /**
     * The parameter order is sample rate, channel count, bits, unlike the field order, so callers
     * must pass them in this order.
     */
    public AudioFormatInfo(int sampleRate, int channelCount, int bitsPerSample) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.bitsPerSample = bitsPerSample;
    }

    public final int getBitsPerSample() {
        return this.bitsPerSample;
    }

    public final int getChannelCount() {
        return this.channelCount;
    }

    public final int getSampleRate() {
        return this.sampleRate;
    }
}
