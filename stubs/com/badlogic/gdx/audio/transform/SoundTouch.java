// Stand-in written for this project for the outside library's SoundTouch binding
// (com.badlogic.gdx.audio.transform.SoundTouch), in plain Java. Only the members the app calls.
// Tempo is a WSOLA time stretch (keeps pitch), rate is a linear resampler (changes both), and
// pitch is the two together: stretch by 1/pitch, then resample by pitch. Counts are in frames.
package com.badlogic.gdx.audio.transform;

public class SoundTouch {
    public static final int SETTING_USE_QUICKSEEK = 2;

    private int channels = 1;
    private int sampleRate = 44100;
    private float tempo = 1, pitch = 1, rate = 1;
    private boolean quickSeek;

    // Stretch window sizes in frames: sequence, overlap and seek range (40, 8 and 15 ms).
    private int seq, ovl, seek;
    private Fifo input, stretched, output;
    private float[] overlapTail;
    private boolean firstSequence;
    private double skipFraction, resamplePos;
    // Frames the output should hold in all (input / (tempo * rate)) and frames put into it.
    private double expectedOut;
    private long producedOut;

    public SoundTouch() {
        setup();
    }

    public SoundTouchBytesBuffer newBytesBuffer() {
        return new SoundTouchBytesBuffer(this);
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
        setup();
    }

    public void setChannels(int channels) {
        this.channels = channels;
        setup();
    }

    /**
     * Every setting except quick seek is ignored here, unlike SoundTouch, which also accepts the
     * sequence, seek window and overlap lengths.
     */
    public void setSetting(int setting, int value) {
        if (setting == SETTING_USE_QUICKSEEK) {
            quickSeek = value != 0;
        }
    }

    public void setTempo(float tempo) {
        this.tempo = tempo;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    /** Frames ready to be received. */
    public int numSamples() {
        return output.frames;
    }

    /** Copies up to maxFrames frames into out from index offset; returns the frames copied. */
    public int receiveSamples(short[] out, int offset, int maxFrames) {
        int frames = Math.max(0, Math.min(maxFrames, output.frames));
        for (int i = 0; i < frames * channels; i++) {
            float v = Math.round(output.data[i]);
            out[offset + i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v));
        }
        output.remove(frames);
        return frames;
    }

    /** Pushes out everything still held, with the length the factors give for the input so far. */
    public void flush() {
        long target = Math.round(expectedOut);
        for (int guard = 0; producedOut < target && guard < 16; guard++) {
            input.putZeros(seek + seq + (int) (stretchFactor() * (seq - ovl)) + ovl);
            process();
        }
        if (producedOut > target) {
            output.frames -= (int) Math.min(output.frames, producedOut - target);
            producedOut = target;
        }
        resetStages();
        expectedOut = producedOut;
    }

    /** Drops every held frame. */
    public void clear() {
        output.frames = 0;
        resetStages();
        expectedOut = 0;
        producedOut = 0;
    }

    public void dispose() {
        clear();
    }

    int channels() {
        return channels;
    }

    void putSamples(float[] samples, int frames) {
        input.put(samples, 0, frames);
        expectedOut += frames / ((double) tempo * rate);
        process();
    }

    private void setup() {
        seq = sampleRate * 40 / 1000;
        ovl = sampleRate * 8 / 1000;
        seek = sampleRate * 15 / 1000;
        input = new Fifo();
        stretched = new Fifo();
        output = new Fifo();
        overlapTail = new float[ovl * channels];
        clear();
    }

    private void resetStages() {
        input.frames = 0;
        stretched.frames = 0;
        firstSequence = true;
        skipFraction = 0;
        resamplePos = 0;
    }

    private double stretchFactor() {
        return tempo / pitch;
    }

    private void process() {
        stretch(stretchFactor());
        resample((double) rate * pitch);
    }

    // WSOLA: each step writes seq - ovl frames and moves the input on by factor * (seq - ovl).
    private void stretch(double factor) {
        if (Math.abs(factor - 1) < 1e-6) {
            stretched.put(input.data, 0, input.frames);
            input.frames = 0;
            return;
        }
        int ch = channels;
        while (true) {
            double step = factor * (seq - ovl);
            if (input.frames < seek + Math.max(seq, (int) step + ovl)) {
                return;
            }
            int at;
            if (firstSequence) {
                at = 0;
                stretched.put(input.data, 0, seq - ovl);
                firstSequence = false;
            } else {
                at = bestOffset();
                float[] mixed = new float[ovl * ch];
                for (int i = 0; i < ovl; i++) {
                    float w = (float) i / ovl;
                    for (int c = 0; c < ch; c++) {
                        int k = i * ch + c;
                        mixed[k] = overlapTail[k] * (1 - w) + input.data[at * ch + k] * w;
                    }
                }
                stretched.put(mixed, 0, ovl);
                stretched.put(input.data, (at + ovl) * ch, seq - 2 * ovl);
            }
            System.arraycopy(input.data, (at + seq - ovl) * ch, overlapTail, 0, ovl * ch);
            skipFraction += step;
            int skip = (int) skipFraction;
            skipFraction -= skip;
            input.remove(skip);
        }
    }

    // The input offset in [0, seek) whose first ovl frames best match the previous tail.
    private int bestOffset() {
        int stride = quickSeek ? 4 : 1;
        int best = 0;
        double bestScore = Double.NEGATIVE_INFINITY;
        for (int o = 0; o < seek; o += stride) {
            double score = correlation(o);
            if (score > bestScore) {
                bestScore = score;
                best = o;
            }
        }
        if (quickSeek) {
            int center = best;
            for (int o = Math.max(0, center - 3); o <= Math.min(seek - 1, center + 3); o++) {
                double score = correlation(o);
                if (score > bestScore) {
                    bestScore = score;
                    best = o;
                }
            }
        }
        return best;
    }

    private double correlation(int offset) {
        double cross = 0, energy = 1e-9;
        int base = offset * channels;
        for (int k = 0; k < ovl * channels; k++) {
            float x = input.data[base + k];
            cross += overlapTail[k] * x;
            energy += x * x;
        }
        return cross / Math.sqrt(energy);
    }

    // Linear interpolation, reading the stretched frames factor frames apart.
    private void resample(double factor) {
        int ch = channels;
        if (Math.abs(factor - 1) < 1e-6) {
            output.put(stretched.data, 0, stretched.frames);
            producedOut += stretched.frames;
            stretched.frames = 0;
            return;
        }
        float[] frame = new float[ch];
        while (resamplePos + 1 < stretched.frames) {
            int i = (int) resamplePos;
            float w = (float) (resamplePos - i);
            for (int c = 0; c < ch; c++) {
                frame[c] = stretched.data[i * ch + c] * (1 - w) + stretched.data[(i + 1) * ch + c] * w;
            }
            output.put(frame, 0, 1);
            producedOut++;
            resamplePos += factor;
        }
        int used = Math.min((int) resamplePos, stretched.frames);
        stretched.remove(used);
        resamplePos -= used;
    }

    /** Interleaved frames, first in first out. */
    private class Fifo {
        float[] data = new float[0];
        int frames;

        void put(float[] src, int offset, int count) {
            ensure(count);
            System.arraycopy(src, offset, data, frames * channels, count * channels);
            frames += count;
        }

        void putZeros(int count) {
            ensure(count);
            java.util.Arrays.fill(data, frames * channels, (frames + count) * channels, 0f);
            frames += count;
        }

        void remove(int count) {
            count = Math.min(count, frames);
            System.arraycopy(data, count * channels, data, 0, (frames - count) * channels);
            frames -= count;
        }

        private void ensure(int count) {
            int need = (frames + count) * channels;
            if (data.length < need) {
                data = java.util.Arrays.copyOf(data, Math.max(need, data.length * 2));
            }
        }
    }
}
