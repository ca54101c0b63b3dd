/*
 * Exports the player's current audio to a WAV, FLAC or OGG file on a background AsyncTask, with a
 * cancellable progress dialog. The constructor adapts the player's source to 16-bit samples (and
 * to stereo for OGG) and takes a snapshot of tempo, pitch and rate. doInBackground reads frames
 * from that source, passes them through a SoundTouch processor when any of the three values
 * differs from 1.0, and writes them to the chosen sink. The loop reports progress and ends when
 * the input runs out or when Cancel clears the running flag. onPostExecute then closes the dialog
 * and passes the callback either the output file or null, depending on the running and cancelled
 * flags.
 */
package app.export;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.audio.encode.AudioSink;
import app.audio.encode.FlacEncoder;
import app.audio.encode.VorbisEncoder;
import app.audio.encode.WavWriter;
import app.audio.playback.AudioMath;
import app.audio.playback.AudioSource;
import app.audio.playback.Player;
import app.codec.stream.DuplicatingCodec;
import app.codec.stream.OffsetShortCodec;
import app.dialog.DialogUtils;
import app.error.WrappedException;
import app.playback.PlaybackState;

import com.badlogic.gdx.audio.transform.SoundTouch;
import com.badlogic.gdx.audio.transform.SoundTouchBytesBuffer;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * Exports the player's audio to a file in the background while showing a ProgressBar
 */
public class AudioConvertTask extends AsyncTask<Void, Void, Void> {
    /**
     * Destination path; any existing file is removed by the caller before the task starts.
     */
    private final File outputFile;
    /**
     * Format code: 0 = WAV, 1 = FLAC, 2 = OGG; it chooses the sink in doInBackground.
     */
    private final int outputFormat;
    private final AudioSource source;
    private Activity activity;

    private Dialog progressDialog;
    private ProgressBar progressBar;
    private ConvertCallback callback;

    /**
     * Highest whole percent already pushed to the bar, so the bar only moves forward.
     */
    private int lastProgress;
    /**
     * Cleared by the Cancel button; the export loop checks it once per pass.
     */
    private volatile boolean running = true;
    /**
     * Set by reportError; together with running it decides whether onPostExecute hands over the
     * file or null.
     */
    private volatile boolean cancelled = false;

    /**
     * Copied from the player at construction, so changing tempo, pitch or rate on the player later
     * does not change an export that is already running.
     */
    private final float tempo;
    private final float pitch;
    private final float rate;

    public AudioConvertTask(File outputFile, int outputFormat, final Player player) {
        this.outputFile = outputFile;
        this.outputFormat = outputFormat;
        // Registers a runnable with the player that resets its state to STOPPED and its position
        // to 0.
        player.runWhenDone(new Runnable() {
            @Override
            public void run() {
                player.getState().setValue(PlaybackState.STOPPED);
                player.getPosition().setValue(0L);
            }
        });
        AudioSource baseSource = player.getSource().getValue();

        // Wrapping happens before the mono check, so an 8-bit mono OGG export ends up as
        // OffsetShortCodec inside DuplicatingCodec.
        if (baseSource.getBitsPerSample() == 8) {
            // ensure constraint of the encoders to == 16
            baseSource = new OffsetShortCodec(baseSource);
        }

        if (outputFormat == 2 && baseSource.getChannels() == 1) {
            // for OGG, duplicate a mono stream into stereo
            baseSource = new DuplicatingCodec(baseSource);
        }

        this.source = baseSource;

        tempo = player.getTempo().getValue();
        pitch = player.getPitch().getValue();
        rate = player.getRate().getValue();
    }

    /**
     * Returns null so that doInBackground can end with "return reportError(...)". It uses the
     * activity that showProgress last set. A WrappedException shows its detail text in a long
     * toast; any other error shows a generic short message.
     */
    private synchronized Void reportError(final Throwable error) {
        cancelled = true;
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (error instanceof WrappedException) {
                            Toast.makeText(
                                    activity,
                                    ((WrappedException)error).getDetail(),
                                    Toast.LENGTH_LONG
                            ).show();
                        } else {
                            Toast.makeText(
                                    activity,
                                    "Error while converting. Your storage may be full.",
                                    Toast.LENGTH_SHORT
                            ).show();
                        }
                    } catch (Throwable e) {
                        // ignore!
                    }
                }
            });
            // Both the toast posting and the trace printing sit inside an outer catch, so
            // reporting an error can never throw back into doInBackground.
            new Exception(error).printStackTrace();
        } catch (Throwable e) {

        }
        return null;
    }

    /**
     * Only clears the flag; the background loop stops after its current pass and the sink is still
     * closed in finally.
     */
    private synchronized void cancel() {
        running = false;
    }

    /**
     * Example: a fraction of 0.257 becomes 25. The bar is updated only when this is above
     * lastProgress, so repeated or smaller values are ignored.
     */
    private synchronized void updateProgress(final double fraction) {
        int realProgress = (int)(fraction * 100);
        if (lastProgress < realProgress) {
            lastProgress = realProgress;
            try {
                progressBar.setProgress(realProgress);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the UI thread from onPostExecute; a null destFile means the export failed or was
     * cancelled.
     */
    private synchronized void notifyCallback(Object source, File destFile) {
        callback.onConverted(source, destFile);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        int channels = source.getChannels();
        int bps = source.getBitsPerSample();
        int sampleRate = source.getSampleRate();

        // Each sink is built with these values, so format constraints are checked before any file
        // is created.
        if (bps != 16) {
            return reportError(new WrappedException("Only 16 bit encoding is supported."));
        }
        if (channels != 1 && channels != 2) {
            return reportError(new WrappedException("Only mono or stereo audio is supported."));
        }
        // -----------------------------------------------------------------------------------------------------------
        AudioSink sink;
        try {
            // Any exception from a sink constructor, including the OGG WrappedExceptions, is sent
            // to reportError and the task ends before the loop starts.
            switch (outputFormat) {
                case 0: // WAV
                    sink = new WavWriter(outputFile, sampleRate, channels, bps);
                    break;
                case 1: // FLAC
                    sink = new FlacEncoder(outputFile, sampleRate, bps, channels);
                    break;
                case 2: // OGG
                    if (sampleRate != 44100) {
                        throw new WrappedException("OGG is supported only with high quality 44.1 kHz sampling rate. Please try another format.");
                    }
                    if (bps != 16) {
                        throw new WrappedException("OGG is supported only with 16 bit encoding. Please try another format.");
                    }
                    sink = new VorbisEncoder(outputFile, sampleRate, bps, channels, 0.3f);
                    break;
                default:
                    return reportError(new Exception("Invalid file extension."));
            }
        } catch (Exception e) {
            return reportError(e);
        }
        // -----------------------------------------------------------------------------------------------------------
        int bytesPerFrame = AudioMath.bytesPerFrame(source);
        // Stays true until the processor returns its end marker; the path without tempo, pitch or
        // rate changes leaves the loop by break instead.
        boolean readFromInFile = true;
        boolean adjustBpm = tempo != 1.0f || pitch != 1.0f || rate != 1.0f;
        SoundTouchProcessor processor = null;
        if (adjustBpm) {
            // Passing true turns SoundTouch's quick-seek setting off.
            processor = new SoundTouchProcessor(true, tempo, pitch, rate);
        }
        try {
            final int BUFFER_SIZE_OUT = 32 * 1024;
            byte[] inBuffer = new byte[BUFFER_SIZE_OUT];
            // Buffer size in whole frames. Example: if bytesPerFrame is 4, 32768 / 4 = 8192 frames
            // exactly fill inBuffer.
            int framesCountOut = BUFFER_SIZE_OUT / bytesPerFrame;

            // Export always starts at the beginning, whatever the player's position was.
            source.setPosition(0);
            while (running && readFromInFile) {
                if (adjustBpm) {
                    // feed input until the processor has output or the input is exhausted
                    while (!processor.hasPendingSamples()) {
                        int bytes = source.readFrames(inBuffer, framesCountOut);
                        if (bytes < 0) {
                            // After the flush, hasPendingSamples always returns true, so the drain
                            // loop below runs until process returns -1.
                            processor.feed(null, -1);
                            break;
                        }
                        processor.feed(inBuffer, bytes);
                    }
                    // drain all processed output into the sink
                    while (processor.hasPendingSamples()) {
                        // inBuffer is reused for output; the input bytes in it have already been
                        // copied into SoundTouch by feed.
                        int bytes = processor.process(inBuffer);
                        if (bytes < 0) {
                            readFromInFile = false;
                            break;
                        }
                        sink.writeSamples(inBuffer, bytes);
                    }
                } else {
                    int bytes = source.readFrames(inBuffer, framesCountOut);
                    if (bytes < 0) {
                        break;
                    } else {
                        sink.writeSamples(inBuffer, bytes);
                    }
                }
                // Progress is measured on the input position, so with a tempo change it follows
                // how much source has been read, not how much output has been written.
                double inPosition = source.getPosition();
                double inLength = source.getLength();
                updateProgress(inPosition / inLength);
            }
        } catch (Throwable e) {
            return reportError(e);
        } finally {
            // The sink is closed and SoundTouch resources are released on success, error and
            // cancel alike; failures while closing are ignored.
            try {
                sink.close();
            } catch (Throwable e) {
            }
            if (processor != null) {
                try {
                    processor.release();
                } catch (Throwable e) {
                    // ignore
                }
            }
        }
        return null;
    }

    /**
     * Can be called again for a running task (see reattachProgress) to move the dialog and
     * callback to a new activity. The bar is built from scratch with lastProgress reset to 0, so
     * it redraws from the next value above 0.
     */
    public synchronized void showProgress(Activity activity, ConvertCallback callback) {
        this.activity = activity;
        this.callback = callback;

        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setIndeterminate(false);
        lastProgress = 0;
        progressBar.setMax(100);
        progressBar.setProgress(lastProgress);

        progressDialog = DialogUtils.createDialog(
                activity,
                "Exporting",
                progressBar,
                "Cancel",
                new Runnable() {
                    @Override
                    public void run() {
                        cancel();
                    }
                },
                false
        );
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    protected synchronized void onPostExecute(Void result) {
        try {
            progressDialog.dismiss();
        } catch (Throwable t) {
            // ignore!
        }
        try {
            // The callback is invoked in every case, which lets ExportDialogs clear its active
            // task whether the export succeeded, failed or was cancelled.
            notifyCallback(source, running && !cancelled ? outputFile : null);
        } catch (Throwable t) {
            // ignore!
        }
    }

    public interface ConvertCallback {
        void onConverted(Object source, File destFile);
    }

    /**
     * Wraps a SoundTouch instance for the 16-bit little-endian samples of the adapted source. feed
     * pushes bytes in, process pulls converted bytes out, and the finished flag marks the end of
     * input.
     */
    private class SoundTouchProcessor {
        private boolean finished = false;
        private short[] buffer = new short[0];
        private final SoundTouch soundTouch;
        private final SoundTouchBytesBuffer bytesBuffer;
        private final int channels = source.getChannels();

        public SoundTouchProcessor(boolean disableQuickSeek, float tempo, float pitch, float rate) {
            soundTouch = new SoundTouch();
            bytesBuffer = soundTouch.newBytesBuffer();
            soundTouch.setSampleRate(source.getSampleRate());
            soundTouch.setChannels(channels);
            soundTouch.setSetting(SoundTouch.SETTING_USE_QUICKSEEK, !disableQuickSeek ? 1 : 0);
            soundTouch.setTempo(tempo);
            soundTouch.setPitch(pitch);
            soundTouch.setRate(rate);
        }

        /**
         * Asks for as many frames as fit in samples and returns the number of shorts received. It
         * returns -1 only once input is finished and SoundTouch has nothing left.
         */
        private int receiveSamples(short[] samples) {
            int framesReceived = soundTouch.receiveSamples(samples, 0, samples.length / channels);
            if (framesReceived <= 0 && finished) {
                return -1;
            }
            return framesReceived * channels;
        }

        /**
         * Example: a 32768-byte out buffer needs 16384 shorts. For stereo that allows 8192 frames;
         * if 8192 frames come back, 16384 shorts are written and 32768 bytes are returned.
         */
        public int process(byte[] out) {
            // The scratch array only grows and is reused between calls.
            if (buffer.length < out.length / 2) {
                buffer = new short[out.length / 2];
            }
            int received = receiveSamples(buffer);
            if (received < 0) {
                return received;
            } else {
                ShortBuffer shortBuffer = ByteBuffer.wrap(out).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                shortBuffer.put(buffer, 0, received);
                return received * 2;
            }
        }

        public void release() {
            if (soundTouch != null) {
                soundTouch.dispose();
            }
            if (bytesBuffer != null) {
                bytesBuffer.dispose();
            }
        }

        /**
         * Feed new data to the processor
         *
         * @param source     source buffer, or null to flush at the end of input
         * @param lengthByte number of bytes to feed, or negative to flush at the end of input
         */
        public void feed(byte[] source, int lengthByte) {
            // Flushing happens only once, and later end-of-input calls do nothing; after this, no
            // more data should be fed.
            if (source == null || lengthByte < 0) {
                if (!finished) {
                    soundTouch.flush();
                    finished = true;
                }
                return;
            }
            // lengthByte is the byte count that readFrames returns, e.g. 4096 bytes of stereo give
            // 1024 frames.
            int lengthFrames = (lengthByte / 2) / channels;
            bytesBuffer.putSamples(source, 0, lengthByte, lengthFrames);
        }

        /**
         * True when SoundTouch holds output, and also always true once finished, so that the
         * caller goes on to process and receives the -1 end marker.
         */
        public boolean hasPendingSamples() {
            int pending = soundTouch.numSamples();
            if (pending > 0) {
                return true;
            }
            return pending <= 0 && finished;
        }
    }
}
