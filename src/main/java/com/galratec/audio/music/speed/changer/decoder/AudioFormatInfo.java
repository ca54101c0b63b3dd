package com.galratec.audio.music.speed.changer.decoder;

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
            // Encoding 2 is 16-bit PCM. Any other value is only logged, and 16 bits is still
            // reported.
            if (Build.VERSION.SDK_INT >= 24 && mediaFormat.containsKey("pcm-encoding")
                    && mediaFormat.getInteger("pcm-encoding") != 2) {
                Exception exception = new Exception();
                Log.w(AudioFormatInfo.class.getSimpleName(), "BPS is not 16-bit", exception);
            }
            return new AudioFormatInfo(mediaFormat.getInteger("sample-rate"), mediaFormat.getInteger("channel-count"), 16);
        }
    }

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
