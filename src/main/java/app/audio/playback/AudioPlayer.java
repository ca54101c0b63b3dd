/*
 * Streams PCM frames from an AudioSource into an Android AudioTrack on a dedicated thread, and
 * passes them through SoundTouch when tempo, pitch or rate differ from 1. Changes to the observed
 * state, frame-index, tempo, pitch and rate values become PlayerRequest objects, which
 * dispatchRequest hands to the current RequestHandler under stateLock. While idle,
 * NonPlayingRequestHandler echoes positions and parameters straight to their sinks; on a play
 * request it starts the thread running runPlayback, which swaps in a PlayingRequestHandler. That
 * handler parks each caller until the playback thread, polling between PlaybackLoop steps,
 * consumes the request; a stop or pause ends the loop and restores the idle handler. The methods
 * that create, write, flush, pause, stop or release the shared track synchronize on trackLock.
 */
package app.audio.playback;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Process;
import android.util.Log;

import app.error.ErrorListener;
import app.error.WrappedException;
import app.observable.ObserverAdapter;
import app.observable.Observer;
import app.observable.ReadableValue;
import app.observable.WritableValue;
import app.observable.impl.ObservableFactory;
import app.playback.PlaybackState;

import com.badlogic.gdx.audio.transform.SoundTouch;
import com.badlogic.gdx.audio.transform.SoundTouchBytesBuffer;

import java.util.concurrent.locks.ReentrantLock;

public class AudioPlayer {
    private static final String TAG = "a";
    private final AudioSource source;
    private final WritableValue<PlaybackState> stateSink;
    private final ReadableValue<PlaybackState> stateSource;
    /**
     * Guards audioTrack: volumeListener checks for null and stopTrack clears the field under this
     * monitor, so a volume change cannot reach a track that is being released.
     */
    private final Object trackLock = new Object();
    /**
     * Fair lock that serializes request dispatch, observer registration in the constructor and
     * runSerialized tasks; dispatchRequest keeps holding it while a handler blocks, so requests
     * are processed one at a time.
     */
    private final ReentrantLock stateLock = new ReentrantLock(true);
    private final int frameSize;
    private final int minBufferSize;
    /**
     * Swapped between the idle and playing handler types; read by dispatchRequest under stateLock
     * and replaced when playback starts, stops, pauses or fails.
     */
    private RequestHandler requestHandler = new NonPlayingRequestHandler();
    private AudioTrack audioTrack;
    /**
     * Last published state, read without locks by dispatchRequest and both handlers; it is
     * assigned only in publishState, which keeps it in step with stateSink.
     */
    private volatile PlaybackState state = PlaybackState.STOPPED;
    private final WritableValue<Long> frameIndexSink;
    private final ReadableValue<Long> frameIndexSource;
    private final ReadableValue<Float> tempoSource;
    private final ReadableValue<Float> pitchSource;
    private final ReadableValue<Float> rateSource;
    private final WritableValue<Float> tempoSink;
    private final WritableValue<Float> pitchSink;
    private final WritableValue<Float> rateSink;
    /**
     * Makes the compare-and-set in publishState atomic, so two threads publishing the same state
     * push it to the sink once.
     */
    private final ReentrantLock publishLock = new ReentrantLock(true);
    private final Observer<Float> volumeListener;
    private final ReadableValue<Float> volumeSource;
    private final Observer<Long> frameIndexListener;
    private final Observer<PlaybackState> stateListener;
    private final Observer<Float> tempoListener;
    private final Observer<Float> pitchListener;
    private final Observer<Float> rateListener;
    /**
     * Guards listener, so setListener cannot interleave with the notifications made at the end of
     * runPlayback.
     */
    private final Object listenerLock = new Object();
    private PlaybackListener listener;
    private ReadableValue<ErrorListener> errorSource;

    public AudioPlayer(AudioSource source,
                       ReadableValue<Float> volumeSrc,
                       WritableValue<PlaybackState> stateSink,
                       ReadableValue<PlaybackState> stateSource,
                       WritableValue<Long> frameIndexSink,
                       ReadableValue<Long> frameIndexSource,
                       WritableValue<Float> tempoSink,
                       ReadableValue<Float> tempoSource,
                       WritableValue<Float> pitchSink,
                       ReadableValue<Float> pitchSource,
                       WritableValue<Float> rateSink,
                       ReadableValue<Float> rateSource,
                       ReadableValue<ErrorListener> errorSource) {

        this.source = source;
        this.volumeSource = volumeSrc;
        this.stateSink = stateSink;
        this.frameIndexSink = frameIndexSink;
        this.frameIndexSource = frameIndexSource;
        this.stateSource = stateSource;
        this.errorSource = errorSource;
        this.tempoSink = tempoSink;
        this.pitchSink = pitchSink;
        this.rateSink = rateSink;
        this.tempoSource = tempoSource;
        this.pitchSource = pitchSource;
        this.rateSource = rateSource;
        // Bytes per frame, used to turn the input buffer size into a frame count for each read.
        this.frameSize = AudioMath.bytesPerFrame(source);
        // Smallest AudioTrack buffer for the source's rate, channel layout and sample width; it
        // sizes both the track and the PlaybackLoop buffers.
        this.minBufferSize = AudioTrack.getMinBufferSize(
                source.getSampleRate(),
                getChannelConfig(),
                getEncoding()
        );

        // Applies the observed volume to both channels of the current track; with no track the
        // change is dropped, and startTrack re-applies the current value to each new track.
        volumeListener = new ObserverAdapter<Float>() {
            @Override
            public void onValueChanged(ReadableValue<Float> value) {
                synchronized (trackLock) {
                    if (audioTrack != null) {
                        float volume = value.getValue().floatValue();
                        //noinspection EmptyCatchBlock
                        try {
                            // Any error from the track is swallowed, so a volume change never
                            // throws back into the notifying code.
                            audioTrack.setStereoVolume(volume, volume);
                        } catch (Throwable ignored) {
                        }
                    }
                }
            }
        };

        // State changes go to the current handler: PLAYING starts playback, while STOPPED or
        // PAUSED ends it.
        stateListener = new ObserverAdapter<PlaybackState>() {
            @Override
            public void onValueChanged(ReadableValue<PlaybackState> value) {
                dispatchRequest(new PlayerRequest(value.getValue()));
            }
        };

        // Frame-index changes become seek requests; dispatchRequest drops them while playing.
        frameIndexListener = new ObserverAdapter<Long>() {
            @Override
            public void onValueChanged(ReadableValue<Long> longReadableValue) {
                dispatchRequest(new PlayerRequest(longReadableValue.getValue()));
            }
        };

        // Tempo, pitch and rate share one listener shape that tags the float with its request
        // type.
        tempoListener = createParameterListener(PlayerRequest.RequestType.TEMPO);
        pitchListener = createParameterListener(PlayerRequest.RequestType.PITCH);
        rateListener = createParameterListener(PlayerRequest.RequestType.RATE);

        // Registration runs under stateLock, so no dispatch can start until every observer is
        // attached. The state observer is added directly and the rest through
        // ObservableFactory.createWeakObserver, while the final fields keep the wrapped listeners
        // referenced by this player.
        stateLock.lock();
        volumeSrc.addObserver(ObservableFactory.createWeakObserver(volumeListener));
        stateSource.addObserver(stateListener);
        frameIndexSource.addObserver(ObservableFactory.createWeakObserver(frameIndexListener));
        tempoSource.addObserver(ObservableFactory.createWeakObserver(tempoListener));
        pitchSource.addObserver(ObservableFactory.createWeakObserver(pitchListener));
        rateSource.addObserver(ObservableFactory.createWeakObserver(rateListener));
        stateLock.unlock();
    }

    /**
     * Variant without an external state source: a new value starting at STOPPED is created, and
     * getStateSink exposes it if it is writable.
     */
    public AudioPlayer(AudioSource source,
                       ReadableValue<Float> volumeSrc,
                       WritableValue<PlaybackState> stateSink,
                       WritableValue<Long> frameIndexSink,
                       ReadableValue<Long> frameIndexSource,
                       WritableValue<Float> tempoSink,
                       ReadableValue<Float> tempoSource,
                       WritableValue<Float> pitchSink,
                       ReadableValue<Float> pitchSource,
                       WritableValue<Float> rateSink,
                       ReadableValue<Float> rateSource,
                       ReadableValue<ErrorListener> errorSource) {

        this(source,
                volumeSrc,
                stateSink,
                ObservableFactory.createValue(PlaybackState.STOPPED),
                frameIndexSink,
                frameIndexSource,
                tempoSink,
                tempoSource,
                pitchSink,
                pitchSource,
                rateSink,
                rateSource,
                errorSource);
    }

    /**
     * Called by the playback thread between steps to consume the request that a
     * PlayingRequestHandler caller has posted; every branch that finds a request ends with
     * notifyWaiter, which releases that caller. STOPPED or PAUSED reinstall the idle handler, stop
     * or pause the track, publish the state and return HAVE_TO_EXIT. Seeks and parameter changes
     * are logged and dropped, and a PLAYING request is acknowledged without effect.
     */
    private StepResult handlePlaybackRequest(PlayingRequestHandler playHandler) {
        PlayerRequest request = playHandler.getPendingRequest();
        if (request == null) {
            return StepResult.MAY_CONTINUE;
        }

        PlayerRequest.RequestType type = request.type;
        if (type == PlayerRequest.RequestType.PLAYING_STATE) {
            if (request.getPlayingState() == PlaybackState.STOPPED || request.getPlayingState() == PlaybackState.PAUSED) {
                // The idle handler is installed before the track is touched, so requests
                // dispatched after the waiter wakes get non-playing behaviour; running=false tells
                // runPlayback's cleanup not to swap handlers again.
                requestHandler = new NonPlayingRequestHandler();
                playHandler.running = false;
                try {
                    if (request.getPlayingState() == PlaybackState.STOPPED) {
                        // Stopping releases the track, so the next play creates a new one; pausing
                        // keeps it, so runPlayback resumes it with playTrack.
                        stopTrack();
                    } else {
                        pauseTrack();
                    }
                    // Deactivates the position listener, so no frame index is published after the
                    // stop or pause.
                    playHandler.releaseListener();
                    publishState(request.getPlayingState());
                    return StepResult.HAVE_TO_EXIT;
                } finally {
                    playHandler.notifyWaiter();
                    // finished tells runPlayback's finally block that the track and state are
                    // already handled, so it skips its own stop and STOPPED publish.
                    playHandler.finished = true;
                }
            } else {
                playHandler.notifyWaiter();
                return StepResult.MAY_CONTINUE;
            }
        } else if (type == PlayerRequest.RequestType.FRAME_INDEX) {
            try {
                Log.w(TAG, "seek only while stop/pause, ignore");
                return StepResult.MAY_CONTINUE;
            } finally {
                playHandler.notifyWaiter();
            }
        } else {
            try {
                Log.w(TAG, "modifiers only while stop/pause, ignore");
                return StepResult.MAY_CONTINUE;
            } finally {
                playHandler.notifyWaiter();
            }
        }
    }

    /**
     * Builds an observer that turns a float change into a request of the given parameter type,
     * boxing the float into the request's value.
     */
    private ObserverAdapter<Float> createParameterListener(final PlayerRequest.RequestType type) {
        return new ObserverAdapter<Float>() {
            @Override
            public void onValueChanged(ReadableValue<Float> floatReadableValue) {
                dispatchRequest(new PlayerRequest(type, floatReadableValue.getValue().floatValue()));
            }
        };
    }

    /**
     * Only an actual change reaches the sink, so a STOPPED published from several paths notifies
     * observers once.
     */
    private void publishState(PlaybackState newState) {
        publishLock.lock();
        try {
            if (state != newState) {
                state = newState;
                stateSink.setValue(newState);
            }
        } finally {
            publishLock.unlock();
        }
    }

    /**
     * Echoes an accepted parameter to its sink; other request types fall through the switch
     * without effect.
     */
    private void publishParameter(PlayerRequest.RequestType type, float value) {
        switch (type) {
            case TEMPO:
                tempoSink.setValue(value);
                break;
            case PITCH:
                pitchSink.setValue(value);
                break;
            case RATE:
                rateSink.setValue(value);
        }
    }

    /**
     * Entry point for every observed change. Requests without a value are dropped, and while state
     * is PLAYING only state requests pass, so seeks and parameter changes are discarded rather
     * than queued. The handler runs under stateLock; because PlayingRequestHandler.handle blocks
     * until the playback thread consumes the request, any second dispatcher waits on the lock
     * meanwhile.
     */
    private void dispatchRequest(PlayerRequest request) {
        Object value = request.value;
        PlayerRequest.RequestType type = request.type;
        if (value == null || type == null) {
            return;
        }

        stateLock.lock();
        try {
            if (request.type != PlayerRequest.RequestType.PLAYING_STATE && state == PlaybackState.PLAYING) {
                return;
            }

            requestHandler.handle(request);
        } finally {
            stateLock.unlock();
        }
    }

    private void publishFrameIndex(Long frameIndex) {
        frameIndexSink.setValue(frameIndex);
    }

    /**
     * Body of the playback thread. The monitor block swaps in a PlayingRequestHandler, resumes a
     * paused track or creates a new one, publishes PLAYING and wakes the thread that started this
     * one. It then alternates request polling with PlaybackLoop steps until a stop, a pause or the
     * end of data.
     */
    private void runPlayback(Object monitor) throws WrappedException {
        // Runs at the platform's audio thread priority, since this thread alone feeds the track.
        Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);

        // Its field initializers capture the current start frame, tempo, pitch and rate from the
        // observed sources.
        PlayingRequestHandler playHandler = new PlayingRequestHandler();
        PlaybackLoop loop = null;

        // The starter holds the monitor until it calls wait, so this block cannot run, and its
        // notifyAll cannot be lost, before the starter is waiting.
        synchronized (monitor) {
            requestHandler = playHandler;
            try {
                if (audioTrack != null) {
                    playTrack();
                } else {
                    startTrack();
                }

                publishState(PlaybackState.PLAYING);
            } catch (Throwable e) {
                // A track that cannot be created or started leaves no loop to answer requests.
                requestHandler = new NonPlayingRequestHandler();
                // The error reaches the starter thread's catch, which reports it and notifies the
                // monitor again.
                throw e;
            } finally {
                monitor.notifyAll();
            }
        }

        try {
            loop = new PlaybackLoop();
            StepResult result;

            // Polls once before each step, and processStep polls twice more, so a waiting caller
            // is served within one step of data.
            while (handlePlaybackRequest(playHandler) != StepResult.HAVE_TO_EXIT) {
                // processStep repeats while it returns NEED_REENTER; HAVE_TO_EXIT, from stop
                // handling or from end of data, leaves the loop.
                do {
                    result = loop.processStep(playHandler);
                } while (result == StepResult.NEED_REENTER);

                if (result == StepResult.HAVE_TO_EXIT) {
                    break;
                }
            }

            // loop.finished is set only when the source ran out, so the listener hears
            // stopped=false and the frame index is set to the source length.
            if (loop.finished) {
                synchronized (listenerLock) {
                    if (listener != null) {
                        listener.onStateChanged(false);
                    }
                }
                playHandler.syncFrameIndex();
            }
        } catch (UnsatisfiedLinkError exception) {
            // Native code such as SoundTouch failing to link surfaces as UnsatisfiedLinkError and
            // is rewrapped, so the starter thread's catch reports it like other playback errors.
            throw new WrappedException("Your app cannot link to native code." +
                    "Your system or data downloaded from Internet are corrupted.", exception);
        } finally {
            // Still running means the loop ended without a handled stop or pause, through end of
            // data or an exception, so the idle handler is restored here.
            if (playHandler.running) {
                playHandler.getPendingRequest();
                requestHandler = new NonPlayingRequestHandler();
            }

            // Not finished means no stop or pause request did the cleanup, so here the track is
            // stopped and released, STOPPED is published and any caller parked in handle is
            // released.
            if (!playHandler.finished) {
                try {
                    playHandler.releaseListener();
                    stopTrack();
                    publishState(PlaybackState.STOPPED);
                } finally {
                    playHandler.notifyWaiter();
                }

                // stopped=true reports an ending that was neither a request nor end of data, which
                // here means an exception; end of data already reported false above.
                if (loop == null || !loop.finished) {
                    synchronized (listenerLock) {
                        if (listener != null) {
                            listener.onStateChanged(true);
                        }
                    }
                }
            }

            // Releases the processor, which for the tempo path disposes SoundTouch's resources.
            if (loop != null) {
                loop.release();
            }
        }
    }

    /**
     * Bounds val to [min, max]; with the limits used in processStep, a tempo of 10 becomes 8 and
     * 0.1 becomes 0.125.
     */
    private static float clamp(float val, float min, float max) {
        if (val < min) {
            return min;
        }

        if (val > max) {
            return max;
        }
        return val;
    }

    /**
     * Discards data queued in the track before the first write of a playback run.
     */
    private void flushTrack() {
        synchronized (trackLock) {
            audioTrack.flush();
        }
    }

    /**
     * Any count other than 1 maps to stereo; createTrack rejects counts other than 1 or 2 before a
     * track is built.
     */
    private int getChannelConfig() {
        return source.getChannels() == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
    }

    /**
     * Only 8 maps to 8-bit and any other width is declared 16-bit, while createTrack accepts only
     * 16.
     */
    private int getEncoding() {
        return source.getBitsPerSample() == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
    }

    /**
     * Keeps the track so a later play resumes it; errors from pause are ignored.
     */
    private void pauseTrack() {
        synchronized (trackLock) {
            if (audioTrack != null) {
                //noinspection EmptyCatchBlock
                try {
                    audioTrack.pause();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Builds and starts a fresh track; Java monitors are reentrant, so the trackLock taken again
     * inside volumeListener does not block.
     */
    private void startTrack() throws WrappedException {
        synchronized (trackLock) {
            createTrack();
            // A new track starts at full volume, so the current volume is applied before it plays.
            volumeListener.onChanged(volumeSource);
            audioTrack.play();
        }
    }

    /**
     * Streaming track on the music stream, sized to minBufferSize. It is assigned only after both
     * format checks pass, so a rejected file throws and creates no track.
     */
    private void createTrack() throws WrappedException {
        if (source.getBitsPerSample() == 16) {
            if (source.getChannels() == 1 || source.getChannels() == 2) {
                audioTrack = new AudioTrack(
                        AudioManager.STREAM_MUSIC,
                        source.getSampleRate(),
                        getChannelConfig(),
                        getEncoding(),
                        minBufferSize,
                        AudioTrack.MODE_STREAM
                );
            } else {
                throw new WrappedException("Only mono/stereo file may be played.");
            }
        } else {
            throw new WrappedException("Only 16-bit file may be played.");
        }
    }

    /**
     * Resumes a paused track; runPlayback calls it only when audioTrack is non-null.
     */
    private void playTrack() {
        synchronized (trackLock) {
            audioTrack.play();
        }
    }

    /**
     * Stop and release swallow errors separately, so release is still tried when stop fails, and a
     * non-null field is cleared either way.
     */
    private void stopTrack() {
        synchronized (trackLock) {
            if (audioTrack != null) {
                //noinspection EmptyCatchBlock
                try {
                    audioTrack.stop();
                } catch (Throwable ignored) {
                }
                try {
                    audioTrack.release();
                } catch (Throwable ignored) {}
                audioTrack = null;
            }
        }
    }

    /**
     * Exposes the state source only when it can be written, so callers can drive playback by
     * setting it, since its observer feeds dispatchRequest; otherwise returns null.
     */
    public WritableValue<PlaybackState> getStateSink() {
        if (stateSource instanceof WritableValue) {
            return (WritableValue<PlaybackState>) stateSource;
        }
        return null;
    }

    public void setListener(PlaybackListener listener) {
        synchronized (listenerLock) {
            this.listener = listener;
        }
    }

    /**
     * Runs task under stateLock so it cannot overlap a dispatch; because dispatch holds the lock
     * while a playing handler waits, the task may wait until that request is consumed.
     */
    public void runSerialized(Runnable task) {
        stateLock.lock();
        try {
            task.run();
        } finally {
            stateLock.unlock();
        }
    }

    /**
     * Outcome of a polling or playback step: runPlayback repeats a step on NEED_REENTER and leaves
     * its loop on HAVE_TO_EXIT.
     */
    private enum StepResult {
        MAY_CONTINUE,
        NEED_REENTER,
        HAVE_TO_EXIT,
    }

    /**
     * Called when a playback thread ends: false when the source played to its end, true when
     * playback ended through an exception rather than a stop or pause request.
     */
    public interface PlaybackListener {
        void onStateChanged(boolean stopped);
    }

    /**
     * Stage between source bytes and the track; putSamples with null data or a negative size marks
     * the end of input.
     */
    private interface AudioProcessor {
        boolean hasPendingOutput();

        int readSamples(short[] out);

        void putSamples(byte[] data, int size);

        void release();
    }

    /**
     * Strategy used by dispatchRequest; the idle and playing implementations are swapped as
     * playback starts and ends.
     */
    private interface RequestHandler {
        void handle(PlayerRequest request);
    }

    /**
     * Immutable request whose value is a PlaybackState, a Long frame index or a Float parameter
     * depending on type; the typed getters cast accordingly.
     */
    private static class PlayerRequest {
        public final Object value;
        public final RequestType type;

        public PlayerRequest(PlaybackState value) {
            this.type = RequestType.PLAYING_STATE;
            this.value = value;
        }

        public PlayerRequest(RequestType type, float value) {
            this.type = type;
            this.value = value;
        }

        public PlayerRequest(Long value) {
            this.type = RequestType.FRAME_INDEX;
            this.value = value;
        }

        public Float getFloatValue() {
            return (Float) value;
        }

        public Long getLongValue() {
            return (Long) value;
        }

        public PlaybackState getPlayingState() {
            return (PlaybackState) value;
        }

        @Override
        public String toString() {
            StringBuilder s = new StringBuilder();
            switch (type) {
                case FRAME_INDEX:
                    s.append(" frameIndex: ").append(getLongValue());
                    break;
                case PLAYING_STATE:
                    s.append("playingState: ").append(getPlayingState().name());
                    break;
                default:
                    s.append(type.name()).append(": ").append(getFloatValue());
            }
            return s.toString();
        }

        public enum RequestType {
            PLAYING_STATE,
            FRAME_INDEX,
            TEMPO,
            PITCH,
            RATE,
        }
    }

    /**
     * Wraps SoundTouch, configured for the source's sample rate and channel count; it is fed
     * 16-bit bytes and drained as interleaved shorts.
     */
    private class TempoProcessor implements AudioProcessor {

        private final SoundTouch soundTouch;
        private final SoundTouchBytesBuffer byteBuffer;
        private final int channels;
        private boolean ended;

        public TempoProcessor(boolean useQuick) {
            ended = false;
            soundTouch = new SoundTouch();
            byteBuffer = soundTouch.newBytesBuffer();
            channels = source.getChannels();
            soundTouch.setSampleRate(source.getSampleRate());
            soundTouch.setChannels(channels);
            soundTouch.setSetting(SoundTouch.SETTING_USE_QUICKSEEK, useQuick ? 1 : 0);
        }

        @Override
        public boolean hasPendingOutput() {
            int count = soundTouch.numSamples();
            if (count > 0) {
                return true;
            }

            return count <= 0 && ended;
        }

        @Override
        public int readSamples(short[] out) {
            // receiveSamples counts frames, so the array length is divided by channels and the
            // result multiplied back: an 8192-short buffer in stereo takes up to 4096 frames and
            // reports 8192 shorts.
            int numFrames = soundTouch.receiveSamples(out, 0, out.length / channels);
            // Negative only after the end was flushed and nothing remains, which processStep
            // treats as end of data.
            if (numFrames <= 0 && ended) {
                return -1;
            }
            return numFrames * channels;
        }

        @Override
        public void putSamples(byte[] bytes, int size) {
            // The first end marker flushes SoundTouch so its remaining processed samples can be
            // drained; later markers are ignored.
            if (bytes == null || size < 0) {
                if (!ended) {
                    soundTouch.flush();
                    ended = true;
                }
            } else {
                // size is treated as bytes of 16-bit samples, so 4096 bytes in stereo are 4096 / 2
                // / 2 = 1024 frames.
                int numFrames = size / 2 / channels;
                byteBuffer.putSamples(bytes, 0, size, numFrames);
            }
        }

        @Override
        public void release() {
            if (soundTouch != null) {
                soundTouch.dispose();
            }
            if (byteBuffer != null) {
                byteBuffer.dispose();
            }
        }

        public void setTempoPitchRate(float tempo, float pitch, float rate) {
            soundTouch.setTempo(tempo);
            soundTouch.setPitch(pitch);
            soundTouch.setRate(rate);
        }

        public void clearBuffer() {
            soundTouch.clear();
        }
    }

    /**
     * Collects raw bytes that are written unchanged when tempo, pitch and rate are all 1; length
     * counts the valid bytes in buffer.
     */
    private class PassThroughProcessor implements AudioProcessor {
        private int length = 0;
        private boolean ended = false;
        private byte[] buffer = new byte[4096];

        @Override
        public boolean hasPendingOutput() {
            int size = buffer.length;
            if (size > 0) {
                return true;
            }
            return size <= 0 && ended;
        }

        @Override
        public int readSamples(short[] out) {
            // Yields no shorts; processStep writes this processor's bytes through getBuffer and
            // getAvailableBytes instead.
            return 0;
        }

        @Override
        public void putSamples(byte[] data, int size) {
            if (data == null || size < 0) {
                if (!ended) {
                    ended = true;
                }
            } else {
                // Grows to exactly the size needed and copies the old contents; for example, 4096
                // bytes held plus 2048 new yields a 6144-byte array.
                int newLength = length + size;
                if (newLength > buffer.length) {
                    byte[] newBuf = new byte[newLength];
                    System.arraycopy(buffer, 0, newBuf, 0, buffer.length);
                    buffer = newBuf;
                }
                System.arraycopy(data, 0, buffer, length, size);
                length = newLength;
            }
        }

        @Override
        public void release() {}

        /**
         * Keeps the grown array, so later steps reuse its capacity.
         */
        public void reset() {
            length = 0;
        }

        public byte[] getBuffer() {
            return buffer;
        }

        public int getAvailableBytes() {
            // Returns -1, the end signal, only once input has ended and the last bytes were
            // written and reset.
            if (length <= 0 && ended) {
                return -1;
            }
            return length;
        }
    }

    /**
     * Handles requests while no playback thread runs: seeks and parameters are accepted by echoing
     * them to their sinks, and a PLAYING request starts the playback thread.
     */
    private class NonPlayingRequestHandler implements RequestHandler {

        private void sendFrameIndex(long frameIndex) {
            publishFrameIndex(frameIndex);
        }

        private void sendParameter(PlayerRequest.RequestType type, float value) {
            publishParameter(type, value);
        }

        @Override
        public void handle(PlayerRequest request) {
            PlayerRequest.RequestType type = request.type;
            if (type == PlayerRequest.RequestType.FRAME_INDEX) {
                sendFrameIndex(request.getLongValue().longValue());
            } else if (type != PlayerRequest.RequestType.PLAYING_STATE) {
                sendParameter(type, request.getFloatValue().floatValue());
            } else {
                // type is PlayingState
                if (request.getPlayingState() == PlaybackState.STOPPED) {
                    if (state == PlaybackState.STOPPED) {
                        Log.w(TAG, "NonPlayingStateRequestHandler-> stopping while stopped.");
                    }
                    // Releases any paused track and publishes STOPPED, even when already stopped.
                    stopTrack();
                    publishState(PlaybackState.STOPPED);
                } else if (request.getPlayingState() == PlaybackState.PAUSED) {
                    if (state == PlaybackState.PAUSED) {
                        Log.w(TAG, "NonPlayingStateRequestHandler-> pausing while paused.");
                    }
                    // From STOPPED there is no paused track to keep, so stopTrack only makes sure
                    // none remains; this branch publishes no state.
                    if (state == PlaybackState.STOPPED) {
                        Log.w(TAG, "NonPlayingStateRequestHandler-> pausing while stopped.");
                        stopTrack();
                    } else {
                        pauseTrack();
                    }
                } else {
                    // Don't start running again while running.
                    if (state == PlaybackState.PLAYING) {
                        Log.w(TAG, "Received 'startRunning()' while running and in not supposed to do it handler.");
                        return;
                    }
                    // Handshake object: this thread holds it while starting the playback thread
                    // and releases it in wait, which runPlayback or the error path ends with
                    // notifyAll.
                    final Object lock = new Object();

                    synchronized (lock) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Returns after playback ends, or throws if the track could
                                    // not start or the loop failed.
                                    runPlayback(lock);
                                } catch (Throwable error) {
                                    try {
                                        WrappedException wrapped = WrappedException.wrap("Error while playing.", error);
                                        // As in Player, the field is always set but may hold no listener.
                                        ErrorListener errorListener = errorSource.getValue();
                                        if (errorListener != null) {
                                            errorListener.report(wrapped);
                                        }
                                        Log.e(TAG, "Error while playing.", error);
                                    } finally {
                                        // Wakes the starter even if runPlayback threw before
                                        // reaching its own notifyAll.
                                        synchronized (lock) {
                                            lock.notifyAll();
                                        }
                                    }
                                    return;
                                }
                                synchronized (lock) {
                                    lock.notifyAll();
                                }
                            }
                        }).start();

                        // Wait until Thread started.
                        try {
                            // Blocks until the playback thread has started the track or failed;
                            // the caller still holds stateLock, so no other request is dispatched
                            // meanwhile.
                            lock.wait();
                        } catch (InterruptedException ignored) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Handler while playing: a dispatching thread posts its request in pendingRequest and sleeps
     * on waitLock until the playback thread consumes it and calls notifyWaiter. Its public fields
     * carry the run's settings, namely the start frame and parameters captured at creation, the
     * speed derived from them, and the started and ready flags for the first step.
     */
    private class PlayingRequestHandler implements RequestHandler {
        private final Object waitLock = new Object();
        /**
         * running turns false once a stop or pause is handled, and finished turns true after that
         * request's waiter has been released.
         */
        public volatile boolean running = true;
        public volatile boolean finished = false;
        public boolean started = false;
        public boolean ready = false;
        /**
         * Ratio of source frames to played frames, set during the first step.
         */
        public double speed = 1.0;
        /**
         * Captured when the handler is created at playback start; later changes are dropped by
         * dispatchRequest while playing.
         */
        public long startFrame = frameIndexSource.getValue();
        public float tempo = tempoSource.getValue();
        public float pitch = pitchSource.getValue();
        public float rate = rateSource.getValue();
        private volatile PlayerRequest pendingRequest = null;
        private volatile PositionListener positionListener = null;
        private final ReentrantLock listenerLock = new ReentrantLock(true);

        /**
         * Deactivates the position listener so it stops publishing frame indexes, and detaches it
         * from the track; the index it computes is discarded.
         */
        public void releaseListener() {
            listenerLock.lock();
            try {
                if (positionListener != null) {
                    positionListener.computeFrameIndex();
                    positionListener = null;
                }
                synchronized (trackLock) {
                    if (audioTrack != null) {
                        audioTrack.setPlaybackPositionUpdateListener(null);
                    }
                }
            } finally {
                listenerLock.unlock();
            }
        }

        /**
         * Notifies every 1000 played frames; the new listener converts played frames to source
         * frames with the current speed.
         */
        public void attachPositionListener(AudioTrack track, long frameIndex) {
            track.setPlaybackPositionUpdateListener(null);
            track.setPositionNotificationPeriod(1000);
            positionListener = new PositionListener(frameIndex, 1000, speed);
            track.setPlaybackPositionUpdateListener(positionListener);
        }

        @Override
        public void handle(PlayerRequest request) {
            if (request == null) {
                return;
            }

            // If we receive startRunning while running, then just skip
            if (request.type == PlayerRequest.RequestType.PLAYING_STATE) {
                if (request.getPlayingState() == PlaybackState.PLAYING) {
                    Log.w(TAG, "Received 'startRunning()' while running. It will be ignored.");
                    return;
                }
            }

            // The request is set and the wait begins inside one synchronized block, and
            // notifyWaiter needs the same monitor, so the wake-up cannot arrive before this thread
            // waits.
            synchronized (waitLock) {
                pendingRequest = request;

                try {
                    waitLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupted caller returns with its request still pending.
                    return;
                }
                pendingRequest = null;
            }
        }

        public PlayerRequest getPendingRequest() {
            return pendingRequest;
        }

        /**
         * Returns the listener's computed count, or startFrame when no listener is attached; in
         * processStep, releaseListener has just cleared the listener, so startFrame is returned
         * there.
         */
        public long takeFrameIndex() {
            if (positionListener != null) {
                long frameIndex = positionListener.computeFrameIndex();
                positionListener = null;
                return frameIndex;
            }
            return startFrame;
        }

        public void notifyWaiter() {
            synchronized (waitLock) {
                waitLock.notifyAll();
            }
        }

        /**
         * At end of data the published position is the source length, set after the listener is
         * silenced so a late callback cannot overwrite it.
         */
        public void syncFrameIndex() {
            listenerLock.lock();
            try {
                if (positionListener != null) {
                    positionListener.computeFrameIndex();
                    positionListener = null;
                }
                publishFrameIndex(source.getLength());
            } finally {
                listenerLock.unlock();
            }
        }
    }

    /**
     * Reads the source, runs the data through the chosen processor and writes it to the track;
     * each processStep call is one read-and-write step.
     */
    private class PlaybackLoop {
        /**
         * Both buffers hold twice the track's minimum buffer size. The byte buffer is read in
         * whole frames: inputBuffer.length / frameSize.
         */
        private final byte[] inputBuffer = new byte[minBufferSize * 2];
        private final short[] shortBuffer = new short[minBufferSize * 2];
        public boolean finished = false;
        private AudioProcessor processor = null;
        private boolean usingTempo = false;

        public StepResult processStep(PlayingRequestHandler playHandler) {
            // Position before this step's reads, restored if a request ends the step before the
            // data is written.
            long frameIndex = source.getPosition();

            StepResult earlyExit = handlePlaybackRequest(playHandler);
            if (earlyExit != StepResult.MAY_CONTINUE) {
                return earlyExit;
            }

            // Set-up on the first step of a playback run: clear the track, position the source and
            // pick the processor.
            if (!playHandler.started || !playHandler.ready) {
                boolean needSeek = playHandler.ready;
                flushTrack();
                playHandler.releaseListener();

                if (needSeek) {
                    frameIndex = playHandler.startFrame;
                } else {
                    frameIndex = playHandler.takeFrameIndex();
                }
                source.setPosition(frameIndex);

                if (!needSeek) {
                    // Pitch is limited to AudioMath.pitchFactor of -1 and 1, and tempo and rate to
                    // between 1/8 and 8.
                    final float MIN_PITCH_VALUE = AudioMath.pitchFactor(-1.0f);
                    final float MAX_PITCH_VALUE = AudioMath.pitchFactor(1.0f);
                    final float MAX_TP_VALUE = 8.0f;
                    final float MIN_TP_VALUE = 0.125f;

                    float tempoVal = clamp(playHandler.tempo, MIN_TP_VALUE, MAX_TP_VALUE);
                    float pitchVal = clamp(playHandler.pitch, MIN_PITCH_VALUE, MAX_PITCH_VALUE);
                    float rateVal = clamp(playHandler.rate, MIN_TP_VALUE, MAX_TP_VALUE);

                    // Exactly 1.0 for all three selects the pass-through path; any other value
                    // needs SoundTouch.
                    if (!(tempoVal == 1.0f && pitchVal == 1.0f && rateVal == 1.0f)) {
                        TempoProcessor newProc = new TempoProcessor(true);
                        usingTempo = true;
                        newProc.clearBuffer();
                        newProc.setTempoPitchRate(tempoVal, pitchVal, rateVal);
                        processor = newProc;
                    } else {
                        processor = new PassThroughProcessor();
                        usingTempo = false;
                    }
                    // Source frames consumed per played frame: tempo 2 with rate 0.75 gives 1.5,
                    // so 1000 played frames advance the position by 1500. Pitch does not change
                    // the speed.
                    playHandler.speed = tempoVal * rateVal;
                }

                // Reads whole frames until the processor has output or input has ended; the
                // processor treats a negative read result as the end.
                do {
                    int readResult = source.readFrames(inputBuffer, inputBuffer.length / frameSize);
                    processor.putSamples(inputBuffer, readResult);
                } while (!processor.hasPendingOutput());

                // The listener counts from the position this run started at.
                playHandler.attachPositionListener(audioTrack, frameIndex);
                playHandler.started = true;
                playHandler.ready = true;
            } else {
                do {
                    int readResult = source.readFrames(inputBuffer, inputBuffer.length / frameSize);
                    processor.putSamples(inputBuffer, readResult);
                } while (!processor.hasPendingOutput());
            }

            // Second poll, so a stop that arrives during the read is served before any data is
            // written.
            earlyExit = handlePlaybackRequest(playHandler);
            if (earlyExit != StepResult.MAY_CONTINUE) {
                // Rewinds the source to where this step began, so the frames read ahead count as
                // unplayed.
                source.setPosition(frameIndex);
                return earlyExit;
            }

            boolean hasData = true;
            // bytesRead holds shorts on the tempo path and bytes on the pass-through path; a
            // negative value from either means the input is exhausted.
            synchronized (trackLock) {
                int bytesRead;
                if (usingTempo) {
                    // Drains all processed output; the loop ends on 0, when no frames are ready,
                    // or -1, when input has ended.
                    while ((bytesRead = processor.readSamples(shortBuffer)) > 0) {
                        audioTrack.write(shortBuffer, 0, bytesRead);
                    }
                } else {
                    PassThroughProcessor passThrough = (PassThroughProcessor) processor;
                    bytesRead = passThrough.getAvailableBytes();
                    if (bytesRead > 0) {
                        audioTrack.write(passThrough.getBuffer(), 0, bytesRead);
                    }
                    passThrough.reset();
                }
                if (bytesRead < 0) {
                    hasData = false;
                }
            }

            if (!hasData) {
                // Marks a natural end, which runPlayback reports with stopped=false.
                finished = true;
                return StepResult.HAVE_TO_EXIT;
            }

            return StepResult.MAY_CONTINUE;
        }

        public void release() {
            if (processor != null) {
                processor.release();
            }
        }
    }

    /**
     * Estimates the source position from track notifications: each one adds period played frames,
     * which are scaled by speed and added to startFrame before publishing.
     */
    private class PositionListener implements AudioTrack.OnPlaybackPositionUpdateListener {
        final long startFrame;
        final long period;
        final double speed;
        long framesPlayed = 0;
        private volatile boolean active = true;
        private final Object lock = new Object();

        public PositionListener(long startFrame, long period, double speed) {
            this.startFrame = startFrame;
            this.period = period;
            this.speed = speed;
        }

        /**
         * Stops further publishing and returns frames played scaled by speed, for example 3000
         * played at speed 1.5 giving 4500.
         */
        public long computeFrameIndex() {
            synchronized (lock) {
                active = false;
                return Math.round(framesPlayed * speed);
            }
        }

        @Override
        public void onMarkerReached(AudioTrack audioTrack) {
        }

        @Override
        public void onPeriodicNotification(AudioTrack audioTrack) {
            synchronized (lock) {
                // An inactive listener ignores callbacks that arrive after computeFrameIndex has
                // run.
                if (active) {
                    framesPlayed += period;

                    // For example, start frame 44100, three notifications and speed 1.5 give 44100
                    // + 3 × 1000 × 1.5 = 48600.
                    frameIndexSink.setValue(startFrame + Math.round(framesPlayed * speed));
                }
            }
        }
    }
}
