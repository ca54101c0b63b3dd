/*
 * Runs a song through MainActivity on a simulated media stack. A generated WAV is picked and
 * prepared on a background thread under a progress dialog, then played, paused, sought, stopped
 * and played to its end. MediaStack.install holds AsyncTasks in a queue, so each test decides when
 * preparation runs. The two device shadows make the extractor and AudioTrack behave as on a phone.
 * The activity keeps its player in statics, so both setUp and tearDown reset them. The last tests
 * check refused input and that a Player keeps answering after failures.
 */
package com.galratec.audio.music.speed.changer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;

import com.galratec.classic.msc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import app.audio.playback.Player;
import app.audio.playback.WavSource;
import app.audio.wav.WavHeader;
import app.error.WrappedException;
import app.observable.ObserverAdapter;
import app.observable.ReadableValue;
import app.playback.PlaybackState;

import static com.galratec.audio.music.speed.changer.MediaStack.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A picked song is prepared, played, paused, sought, stopped and played to its end. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MediaStack.DeviceExtractor.class, MediaStack.DeviceAudioTrack.class})
public class PreparePlayTest {
  // Kept so that pick can pause and resume the activity's lifecycle.
  ActivityController<MainActivity> controller;
  MainActivity activity;

  @Before
  public void setUp() {
    // install comes first, so the held-task executor and the raw decoder exist before the activity
    // does.
    install();
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
  }

  @After
  public void tearDown() {
    // freshProcess also sets any player to STOPPED, which halts playback left running by the test.
    freshProcess();
  }

  @Test
  public void preparesPickedSongUnderProgressAndRefusesBackMeanwhile() throws Exception {
    // 44100 stereo frames at 44100 Hz is one second of a 441 Hz tone. The resume in pick queues
    // preparation without running it, so the progress dialog stays up.
    pick(controller, wav(activity, "song.wav", 2, 44100, 441), "My Song");
    AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(progress.isShowing());
    assertEquals("Preparing", shadowOf(progress).getTitle().toString());

    activity.onBackPressed();
    assertEquals("Cannot exit during preparation.", ShadowToast.getTextOfLatestToast());
    assertFalse(activity.isFinishing());

    // Runs the queued task on its own thread, then idles the main looper so results posted to the
    // main thread arrive.
    finishPreparation();
    assertFalse(progress.isShowing());
    File prepared = new File(activity.getExternalFilesDir(null), "temporary_music_data.wav");
    // 44-byte header plus 44100 frames × 2 channels × 2 bytes = 176444 bytes.
    assertEquals(44 + 44100 * 4, prepared.length());
    assertEquals(prepared, new ChangerSettings(activity).getBackingSource());
    assertEquals("Source: My Song", text(activity, R.id.labelSource));
    assertEquals("0:00 / 0:01", text(activity, R.id.labelTimePosition));
    // The length is in frames, not bytes.
    assertEquals(44100, player().getSource().getValue().getLength());

    // Once preparation is over, back is no longer refused.
    activity.onBackPressed();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void playPauseStopSeekAndPlayToTheEnd() throws Exception {
    // the track takes the time the samples last, as a device's does
    AtomicLong played = new AtomicLong();
    // Sleeps as long as the bytes take to play at 176400 bytes per second (44100 frames × 4
    // bytes); for example, 8192 bytes gives 46 ms. This real-time pacing keeps the song running
    // while play and pause are clicked.
    ShadowAudioTrack.addAudioDataListener((track, bytes, format) -> {
      played.addAndGet(bytes.length);
      try {
        Thread.sleep(bytes.length * 1000L / 176400);
      } catch (InterruptedException ignored) {
      }
    });
    // 88200 frames is two seconds.
    pick(controller, wav(activity, "song.wav", 2, 88200, 441), "Two Seconds");
    finishPreparation();

    playOrPause(PlaybackState.PLAYING, R.drawable.hx_pause_button);
    playOrPause(PlaybackState.PAUSED, R.drawable.hx_play_button);
    // Stopping from pause returns the position to the start.
    click(activity, R.id.imageButtonStop);
    assertEquals(PlaybackState.STOPPED, player().getState().getValue());
    assertEquals("0:00 / 0:02", text(activity, R.id.labelTimePosition));

    // seeking while paused moves the position and its label, and playing goes on from there
    playOrPause(PlaybackState.PLAYING, R.drawable.hx_pause_button);
    playOrPause(PlaybackState.PAUSED, R.drawable.hx_play_button);
    // drag returns the slider's progress as a fraction; times 88200 it gives the target frame.
    // Progress 0.6 would give 52920, and the label would read 0:01 because 52920 / 44100 = 1.
    long seek = Math.round(drag(activity, R.id.sliderTimePosition, 0.6f) * 88200);
    assertEquals(seek, (long) player().getPosition().getValue());
    assertEquals("0:0" + seek / 44100 + " / 0:02", text(activity, R.id.labelTimePosition));
    // Only bytes played after the seek are counted.
    played.set(0);
    click(activity, R.id.imageButtonPlay);
    waitFor(() -> player().getState().getValue() == PlaybackState.STOPPED);
    // Each remaining frame is 4 bytes: (88200 − 52920) × 4 = 141120 in the example.
    assertEquals((88200 - seek) * 4, played.get());
    // At the natural end the position rests on the last frame rather than rewinding.
    assertEquals(88200L, (long) player().getPosition().getValue());
    assertEquals("0:02 / 0:02", text(activity, R.id.labelTimePosition));
    assertEquals(R.drawable.hx_play_button, icon(activity, R.id.imageButtonPlay));

    // stop rewinds
    playOrPause(PlaybackState.PLAYING, R.drawable.hx_pause_button);
    click(activity, R.id.imageButtonStop);
    // The wait is on the icon, because the stop reaches the screen through the looper.
    waitFor(() -> icon(activity, R.id.imageButtonPlay) == R.drawable.hx_play_button);
    assertEquals(PlaybackState.STOPPED, player().getState().getValue());
    assertEquals("0:00 / 0:02", text(activity, R.id.labelTimePosition));
  }

  private void playOrPause(PlaybackState state, int icon) throws InterruptedException {
    click(activity, R.id.imageButtonPlay);
    waitFor(() -> icon(activity, R.id.imageButtonPlay) == icon);
    assertEquals(state, player().getState().getValue());
  }

  @Test
  public void threeChannelsOrCancelLeaveNoSource() throws Exception {
    // A three-channel file is prepared, then refused with a toast; no source is set on the player.
    pick(controller, wav(activity, "surround.wav", 3, 4410, 441), "Surround");
    finishPreparation();
    assertEquals("Only mono or stereo audio is supported. Please try to change channels count.",
                 ShadowToast.getTextOfLatestToast());
    assertEquals("Source: <not set>", text(activity, R.id.labelSource));
    assertNull(player().getSource().getValue());

    Uri song = wav(activity, "song.wav", 2, 4410, 441);
    pick(controller, song, "Canceled");
    // The progress dialog's positive button cancels. The held task still runs afterwards, yet no
    // source or URI is kept.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    finishPreparation();
    assertEquals("Source: <not set>", text(activity, R.id.labelSource));
    assertNull(player().getSource().getValue());
    assertNull(new ChangerSettings(activity).getSourceUri());
  }

  /** Runs the call on its own thread; fails when it has not returned within 5 s, or with what it threw. */
  public static void returns(Runnable call) throws Throwable {
    // The single-element array carries the throwable out of the lambda, which can capture only
    // effectively final locals.
    Throwable[] thrown = new Throwable[1];
    Thread thread = new Thread(() -> {
      try {
        call.run();
      } catch (Throwable t) {
        thrown[0] = t;
      }
    });
    // Daemon, so a call that never returns does not keep the JVM alive after the test fails.
    thread.setDaemon(true);
    thread.start();
    thread.join(5000);
    // A thread still alive after 5 s means the call blocked.
    assertFalse(thread.isAlive());
    if (thrown[0] != null) {
      throw thrown[0];
    }
  }

  @Test
  public void failuresReachTheErrorListenerAndLeaveThePlayerAnswering() throws Throwable {
    // Built directly, with no activity, to test the Player alone.
    Player player = new Player();
    // no source and no error listener yet: nothing to report to, and no exception
    player.getState().setValue(PlaybackState.PLAYING);

    List<WrappedException> errors = new ArrayList<>();
    player.getErrorListener().setValue(errors::add);
    File surround = new File(wav(activity, "surround.wav", 3, 4410, 441).getPath());
    player.getSource().setValue(new WavSource(surround));
    // Playing a three-channel source fails asynchronously; waitFor idles the main looper until the
    // listener has received the error.
    player.getState().setValue(PlaybackState.PLAYING);
    waitFor(() -> !errors.isEmpty());
    assertEquals("Only mono/stereo file may be played.", errors.get(0).getDetail());
    // After the failure, stopping must still return within 5 s.
    returns(() -> player.getState().setValue(PlaybackState.STOPPED));

    // an observer that throws once does not leave the value refusing every later change
    List<Long> seen = new ArrayList<>();
    player.getPosition().addObserver(new ObserverAdapter<Long>() {
      @Override
      public void onValueChanged(ReadableValue<Long> value) {
        seen.add(value.getValue());
        if (seen.size() == 1) {
          throw new IllegalStateException("first change");
        }
      }
    });
    // The observer's exception reaches the setValue caller. The next setValue still notifies, so
    // seen[1] is 6.
    assertThrows(IllegalStateException.class, () -> player.getPosition().setValue(5L));
    player.getPosition().setValue(6L);
    assertEquals(6L, (long) seen.get(1));

    // a file that ends before its data chunk is refused, not read for ever
    File truncated = new File(activity.getCacheDir(), "truncated.wav");
    try (FileOutputStream out = new FileOutputStream(truncated)) {
      // A header with zero data bytes. Byte 36 is where a 44-byte header's data chunk id begins
      // (12 RIFF bytes plus 24 fmt bytes), so overwriting it leaves the file with no data chunk.
      byte[] header = WavHeader.buildHeader(2, (byte) 16, 44100, 0);
      header[36] = 'L'; // a LIST chunk where the data chunk should be
      out.write(header);
    }
    // The constructor must throw within 5 s instead of searching past the end of the file.
    returns(() -> assertThrows(WrappedException.class, () -> new WavSource(truncated)));
  }
}
