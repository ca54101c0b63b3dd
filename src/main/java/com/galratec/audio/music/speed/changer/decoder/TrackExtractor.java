/*
 * Wraps a MediaExtractor for a content Uri, selecting the first track whose MIME type starts with
 * "audio". It supplies compressed samples and their timestamps to CodecDecoder and hands the
 * extractor to CodecFactory to create the decoder. Below SDK 26 it flags FLAC content by the
 * resolver's MIME type and, for such sources, records the largest timestamp gap between
 * consecutive samples.
 */
package com.galratec.audio.music.speed.changer.decoder;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;

import kotlin.Pair;
import kotlin.text.StringsKt;

import java.io.IOException;
import java.nio.ByteBuffer;

/*Opens the source and selects its first audio track for decoding.*/
public final class TrackExtractor {
    private final boolean isFlac;
    private MediaExtractor extractor;
    private long maxFrameDelta;
    private final Uri sourceUri;
    private final Context context;

    public TrackExtractor(Context context, Uri sourceUri) throws IOException {
        super();
        this.context = context;
        this.sourceUri = sourceUri;
        boolean flac;
        // The match is case-insensitive, and a null type is treated as empty, so it never matches.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            String type = this.context.getContentResolver().getType(this.sourceUri);
            if (type == null) {
                type = "";
            }
            flac = StringsKt.contains(type, "flac", true);
        } else {
            flac = false;
        }
        this.isFlac = flac;
        this.extractor = selectAudioTrack();
        // Starts at 10 and is only ever raised by advanceSample.
        this.maxFrameDelta = 10;
    }

    private final MediaExtractor selectAudioTrack() throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        try {
            // The extractor is released before rethrowing so a failed open leaves nothing behind.
            extractor.setDataSource(this.context, this.sourceUri, null);
        } catch (IOException e) {
            extractor.release();
            throw e;
        }
        int numTracks = extractor.getTrackCount();
        int trackIndex = 0;
        // If no track matches, none is selected and the extractor is still returned.
        while (trackIndex < numTracks) {
            MediaFormat trackFormat = extractor.getTrackFormat(trackIndex);
            String mime = trackFormat.getString(MediaFormat.KEY_MIME);
            if (mime != null && StringsKt.startsWith(mime, "audio", false)) {
                extractor.selectTrack(trackIndex);
                break;
            }
            trackIndex++;
        }
        return extractor;
    }

    public final int readSample(ByteBuffer byteBuffer) {
        // Returns the byte count written at offset 0, or a negative value when no samples remain.
        return this.extractor.readSampleData(byteBuffer, 0);
    }

    public final long advanceSample() {
        // The time is read before advancing, so the caller gets the timestamp of the sample it
        // just read.
        long sample = this.extractor.getSampleTime();
        this.extractor.advance();
        if (this.isFlac) {
            long nextSample = this.extractor.getSampleTime();
            // For example, samples at 0 and 26,122 µs raise the delta to 26,122. At the end
            // getSampleTime returns -1, so the difference is negative and the maximum is
            // unchanged.
            this.maxFrameDelta = Math.max(this.maxFrameDelta, nextSample - sample);
        }
        return sample;
    }

    public final Pair<MediaCodec, MediaFormat> openDecoder() throws IOException {
        Pair<MediaCodec, MediaFormat> decoder = CodecFactory.instance.findAudioDecoder(this.extractor);
        if (decoder == null) {
            // Turning null into an exception lets CodecDecoder's RuntimeException handler release
            // the extractor.
            throw new IllegalStateException("no decoder found for extractor");
        }
        return decoder;
    }

    public final void release() {
        this.extractor.release();
    }
}
