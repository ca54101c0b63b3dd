/*
 * Builds the fixed 44-byte header that WavWriter places in front of PCM data, filling its size,
 * rate and format fields from the arguments.
 */
package app.audio.wav;

public class WavHeader {
    public static byte[] buildHeader(int channels, byte bitsPerSample, int sampleRate, int audioLength) {
        // For example, 44100 Hz with 16 bits and 2 channels gives 176400 bytes per second.
        long byteRate = sampleRate * bitsPerSample * channels / 8;
        long totalAudioLen = audioLength;
        // The second size is audioLength plus 36, the header bytes after the first size field:
        // 1000 bytes of audio give 1036.
        return buildHeaderBytes(totalAudioLen, totalAudioLen + 36L, sampleRate, channels, byteRate, bitsPerSample);
    }

    public static byte[] buildHeaderBytes(long totalAudioLen, long totalDataLen, long sampleRate, int channels, long byteRate, byte bitsPerSample) {
        // A 44-byte PCM header with all fields little-endian; the block align is the bytes of one
        // frame, e.g. 2 for mono 16-bit.
        return new byte[]{82, 73, 70, 70, (byte)(totalDataLen & 255L), (byte)(totalDataLen >> 8 & 255L), (byte)(totalDataLen >> 16 & 255L), (byte)(totalDataLen >> 24 & 255L), 87, 65, 86, 69, 102, 109, 116, 32, 16, 0, 0, 0, 1, 0, (byte)channels, 0, (byte)(sampleRate & 255L), (byte)(sampleRate >> 8 & 255L), (byte)(sampleRate >> 16 & 255L), (byte)(sampleRate >> 24 & 255L), (byte)(byteRate & 255L), (byte)(byteRate >> 8 & 255L), (byte)(byteRate >> 16 & 255L), (byte)(byteRate >> 24 & 255L), (byte)(channels * bitsPerSample / 8), 0, bitsPerSample, 0, 100, 97, 116, 97, (byte)(totalAudioLen & 255L), (byte)(totalAudioLen >> 8 & 255L), (byte)(totalAudioLen >> 16 & 255L), (byte)(totalAudioLen >> 24 & 255L)};
    }
}
