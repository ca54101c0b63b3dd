/*
 * Exposes playback as observable values and drives at most one AudioPlayer session at a time.
 * Writing PLAYING to the state value calls play(), which builds a session from the current source,
 * the volume product and the position, tempo, pitch and rate values, or resumes a live one. PAUSED
 * and STOPPED are forwarded to the live session's state sink, and STOPPED also drops that sink so
 * the next PLAYING starts a new session. stateSink serves as the liveness flag: while it is null,
 * idleCheck lets the conditional values take direct writes.
 */
package app.audio.playback;

import app.error.ErrorListener;
import app.error.WrappedException;
import app.observable.BinaryValue;
import app.observable.ObservableValue;
import app.observable.ReadableValue;
import app.observable.WritableValue;
import app.observable.impl.ConditionalValue;
import app.observable.impl.ControlledValue;
import app.observable.impl.ObservableFactory;
import app.playback.PlaybackState;

import java.util.concurrent.Callable;
import java.util.concurrent.locks.ReentrantLock;

public class Player {
    /**
     * Guards the state dispatch and idleCheck; it is separate from stateLock, which guards
     * stateSink and session.
     */
    private final Object lock = new Object();
    /**
     * Position, tempo, pitch and rate accept direct writes only while no session is live, so this
     * check decides whether they are idle.
     */
    private final Callable<Boolean> idleCheck = new Callable<Boolean>() {
        @Override
        public Boolean call() {
            synchronized (lock) {
                return stateSink == null;
            }
        }
    };
    /**
     * Writes act as commands: setValue dispatches on newState and never calls the parent's
     * setValue. A null state matches no branch and is ignored.
     */
    private final ControlledValue<PlaybackState> state = new ControlledValue<PlaybackState>(PlaybackState.STOPPED) {
        @Override
        public void setValue(PlaybackState newState) {
            synchronized (lock) {
                if (newState == PlaybackState.PLAYING)
                    play();
                else if (newState == PlaybackState.STOPPED) {
                    onStopped();
                } else if (newState == PlaybackState.PAUSED) {
                    onPaused();
                }
            }
        }
    };
    private final ConditionalValue<Long> position = new ConditionalValue<>(0L, idleCheck);
    private final ObservableValue<Float> volume = ObservableFactory.createValue(1.f);
    /**
     * Multiplies volume by an optional second factor. It is built with no second input, so the
     * factor is 1 and a volume of 0.5 yields 0.5.
     */
    private BinaryValue<Float, Float, Float> effectiveVolume = new BinaryValue<Float, Float, Float>(volume, null) {
        @Override
        public Float getValue() {
            ReadableValue<Float> secondInput = getSecondInput();
            float factor = secondInput == null ? 1f : secondInput.getValue();
            return getFirstInput().getValue() * factor;
        }
    };
    /**
     * While this is null, PLAYING only reports "Nothing to play." to the error listener.
     */
    private final ObservableValue<AudioSource> source = ObservableFactory.createValue(null);
    private final ConditionalValue<Float> tempo = new ConditionalValue<>(1.f, idleCheck);
    private final ConditionalValue<Float> pitch = new ConditionalValue<>(1.f, idleCheck);
    private final ConditionalValue<Float> rate = new ConditionalValue<>(1.f, idleCheck);
    private ObservableValue<ErrorListener> errorListener = ObservableFactory.<ErrorListener>createValue(null);
    /**
     * Non-null while a session accepts state commands. STOPPED clears it through applyState, and
     * the session listener clears it when this sink is still current.
     */
    private volatile WritableValue<PlaybackState> stateSink = null;
    /**
     * Stays set after the sink is cleared, so runWhenDone also checks stateSink before using it.
     */
    private volatile AudioPlayer session = null;
    /**
     * Fair lock, so waiting threads acquire it in arrival order.
     */
    private final ReentrantLock stateLock = new ReentrantLock(true);

    /**
     * Forwards newState to the live sink and does nothing if there is none. When keep is false the
     * sink is dropped afterwards, which ends the session; PAUSED keeps it so a later PLAYING
     * resumes the same session.
     */
    private void applyState(PlaybackState newState, boolean keep) {
        stateLock.lock();

        try {
            if (stateSink != null) {
                try {
                    // Exceptions from the session are swallowed so that STOPPED still clears the
                    // sink and the lock is still released.
                    stateSink.setValue(newState);
                } catch (Throwable ignored) {

                }

                if (!keep) {
                    stateSink = null;
                }
            }
        } finally {
            stateLock.unlock();
        }
    }

    private void onPaused() {
        applyState(PlaybackState.PAUSED, true);
    }


    private AudioSource prepareSource() {
        final AudioSource source = this.source.getValue();
        if (source == null) {
            notifyNothingToPlay();
            return null;
        }
        // A position equal to the frame length means the last playback reached the end, so a
        // length of 1000 with position 1000 rewinds to 0 and playback starts over.
        if (position.getValue() == source.getLength()) {
            // Called only from play while stateSink is null, so idleCheck lets this write through.
            position.setValue(0L);
        }
        return source;
    }

    private void notifyNothingToPlay() {
        ErrorListener errorListener = Player.this.errorListener.getValue();
        if (errorListener != null) {
            errorListener.report(new WrappedException("Nothing to play."));
        }
    }

    /**
     * With a live sink, for example after PAUSED, this only forwards PLAYING; otherwise it first
     * builds and registers a new AudioPlayer.
     */
    private void play() {
        stateLock.lock();
        try {
            if (stateSink == null) {
                AudioSource source = prepareSource();
                if (source == null)
                    return;
                
                ObservableValue<PlaybackState> stateSource = state.getSource();

                // The session receives both the readable source and the sink of each conditional
                // value, and effectiveVolume instead of the raw volume.
                final AudioPlayer audioPlayer = new AudioPlayer(
                        source,
                        effectiveVolume,
                        stateSource,
                        position.getSource(),
                        position.getSink(),
                        tempo.getSource(),
                        tempo.getSink(),
                        pitch.getSource(), pitch.getSink(),
                        rate.getSource(), rate.getSink(),
                        errorListener);


                // Captured in a local so the listener clears stateSink only while it still holds
                // this session's sink, never a newer session's sink.
                WritableValue<PlaybackState> sink = audioPlayer.getStateSink();
                audioPlayer.setListener(new AudioPlayer.PlaybackListener() {
                    @Override
                    public void onStateChanged(boolean stopped) {
                        stateLock.lock();
                        if (stateSink == sink)
                            stateSink = null;
                        stateLock.unlock();
                    }
                });
                session = audioPlayer;
                stateSink = sink;
            }
            // Reached both for a newly built session and for a resumed one.
            stateSink.setValue(PlaybackState.PLAYING);
        } finally {
            stateLock.unlock();
        }
    }

    private void onStopped() {
        applyState(PlaybackState.STOPPED, false);
    }

    public ObservableValue<ErrorListener> getErrorListener() {
        return errorListener;
    }

    /**
     * Hands the runnable to the live session's runSerialized. With no live session it is dropped
     * and never run.
     */
    public void runWhenDone(final Runnable runnable) {
        stateLock.lock();
        try {
            if (stateSink != null && session != null) {
                session.runSerialized(runnable);
            }
        } finally {
            stateLock.unlock();
        }
    }

    public ObservableValue<Long> getPosition() {
        return position;
    }

    public ConditionalValue<Float> getPitch() {
        return pitch;
    }

    public ObservableValue<PlaybackState> getState() {
        return state;
    }

    public ConditionalValue<Float> getRate() {
        return rate;
    }

    public ObservableValue<AudioSource> getSource() {
        return source;
    }

    public ConditionalValue<Float> getTempo() {
        return tempo;
    }

}
