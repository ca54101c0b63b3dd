/*
 * Creates a configured MediaCodec decoder for the first track whose MIME type starts with "audio/"
 * in a given MediaExtractor. It selects that track on the extractor and returns the decoder paired
 * with the track's format. It returns null when there is no such track or when no decoder exists
 * for it.
 */
package com.galratec.audio.music.speed.changer.decoder;

import android.media.MediaCodec;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;

import kotlin.Pair;
import kotlin.text.StringsKt;

import java.io.IOException;

public final class CodecFactory {
    public static final CodecFactory instance = new CodecFactory();

    private CodecFactory() {
    }

    private final MediaCodec createDecoder(MediaFormat format) throws IOException {
        MediaCodec codec;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On SDK 21 and later the decoder is found by matching the whole format; older
            // versions look it up by MIME type alone.
            MediaCodecList list = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
            String name = list.findDecoderForFormat(format);
            if (name == null) {
                return null;
            }
            codec = MediaCodec.createByCodecName(name);
        } else {
            String mimeType = format.getString(MediaFormat.KEY_MIME);
            if (mimeType == null) {
                return null;
            }
            codec = MediaCodec.createDecoderByType(mimeType);
        }
        // No surface, no crypto and flag 0 configure it as a plain decoder.
        codec.configure(format, null, null, 0);
        return codec;
    }

    public final Pair<MediaCodec, MediaFormat> findAudioDecoder(MediaExtractor extractor) throws IOException {
        int count = extractor.getTrackCount();
        for (int i = 0; i < count; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime != null && StringsKt.startsWith(mime, "audio/", false)) {
                extractor.selectTrack(i);
                MediaCodec decoder = createDecoder(format);
                if (decoder != null) {
                    return new Pair<>(decoder, format);
                }
                // Only the first audio track is tried; a later audio track is never considered
                // when this one has no decoder.
                return null;
            }
        }
        return null;
    }
}
