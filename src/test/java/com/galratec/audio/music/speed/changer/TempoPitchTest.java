/*
 * Checks that tempo and pitch set through the sliders and the numeric dialogs reach the player,
 * the labels, the slider positions, the saved settings and the played audio. Sliders are moved
 * with MediaStack.drag, which lays out the screen and touches at a fraction of the width. The
 * dialogs are opened, stepped and confirmed through small helpers. It uses the same held-task
 * media stack as the preparation tests. Playback is measured by capturing the bytes written to
 * AudioTrack, counting frames and zero crossings.
 */
package com.galratec.audio.music.speed.changer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.galratec.classic.msc.R;
import com.galratec.relativeui.views.RelativeSlider;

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

import java.io.ByteArrayOutputStream;
import java.io.File;

import app.playback.PlaybackState;

import static com.galratec.audio.music.speed.changer.MediaStack.*;
import static org.junit.Assert.*;

/** Tempo and pitch from sliders and dialogs reach the player, the labels and playback; settings persist. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MediaStack.DeviceExtractor.class, MediaStack.DeviceAudioTrack.class})
public class TempoPitchTest {
  ActivityController<MainActivity> controller;
  MainActivity activity;

  @Before
  public void setUp() {
    install();
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
  }

  @After
  public void tearDown() {
    freshProcess();
  }

  // Clicks the button, idles the looper, and returns the dialog that opened.
  private AlertDialog dialog(int button) {
    click(activity, button);
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  private static EditText field(AlertDialog dialog) {
    return dialog.findViewById(R.id.editTextValue);
  }

  // Returns the same dialog so that steps can be chained.
  private AlertDialog step(AlertDialog dialog, int button) {
    dialog.findViewById(button).performClick();
    return dialog;
  }

  /** Opens the dialog, types the text and presses OK. */
  private void enter(int button, String text) {
    AlertDialog dialog = dialog(button);
    field(dialog).setText(text);
    // In these dialogs OK is the neutral button; the idle lets the value reach the player and the
    // labels.
    dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
    MediaStack.idle();
  }

  @Test
  public void tempoFromSliderAndDialog() {
    // A fraction of 1.2 lies past the right end, so tempo rests at its 4.00 maximum; 0 gives the
    // 0.25 minimum.
    drag(activity, R.id.sliderTempo, 1.2f);
    assertEquals(4f, player().getTempo().getValue(), 1e-6f);
    assertEquals("Relative Tempo: 4.00", text(activity, R.id.labelTempo));
    drag(activity, R.id.sliderTempo, 0f);
    assertEquals("Relative Tempo: 0.25", text(activity, R.id.labelTempo));

    AlertDialog dialog = dialog(R.id.imageButtonTempo);
    assertEquals("0.25", field(dialog).getText().toString());
    // High steps move by 0.10 and low steps by 0.01: 0.25 → 0.35 → 0.36 → 0.26 → 0.25. A second
    // low minus stays at 0.25, the minimum.
    assertEquals("0.35", field(step(dialog, R.id.buttonAddHigh)).getText().toString());
    assertEquals("0.36", field(step(dialog, R.id.buttonAddLow)).getText().toString());
    assertEquals("0.26", field(step(dialog, R.id.buttonMinusHigh)).getText().toString());
    step(dialog, R.id.buttonMinusLow);
    assertEquals("0.25", field(step(dialog, R.id.buttonMinusLow)).getText().toString());

    // 9 exceeds the range and becomes 4; unparsable text leaves the tempo unchanged.
    enter(R.id.imageButtonTempo, "9");
    assertEquals(4f, player().getTempo().getValue(), 1e-6f);
    enter(R.id.imageButtonTempo, "abc");
    assertEquals(4f, player().getTempo().getValue(), 1e-6f);
    enter(R.id.imageButtonTempo, "1.5");
    assertEquals(1.5f, player().getTempo().getValue(), 1e-6f);
    assertEquals("Relative Tempo: 1.50", text(activity, R.id.labelTempo));
    // The slider moves to the unit position that AudioUtils.speedToUnit gives for the typed tempo.
    assertEquals(AudioUtils.speedToUnit(1.5f), ((RelativeSlider) activity.findViewById(R.id.sliderTempo)).getProgress(), 1e-6f);
  }

  @Test
  public void pitchFromSliderAndDialog() {
    // The pitch value is a frequency ratio: the left end, −1 octave, is 2^−1 = 0.5.
    drag(activity, R.id.sliderPitch, 0f);
    assertEquals(0.5f, player().getPitch().getValue(), 1e-6f);
    assertEquals("Pitch Octaves Change: -1.00", text(activity, R.id.labelPitch));

    AlertDialog dialog = dialog(R.id.imageButtonPitch);
    assertEquals("-1.00", field(dialog).getText().toString());
    assertEquals("-0.90", field(step(dialog, R.id.buttonAddHigh)).getText().toString());

    // 2 octaves is clamped to +1, giving ratio 2; an unparsable "x" keeps it.
    enter(R.id.imageButtonPitch, "2");
    assertEquals(2f, player().getPitch().getValue(), 1e-6f);
    assertEquals("Pitch Octaves Change: +1.00", text(activity, R.id.labelPitch));
    enter(R.id.imageButtonPitch, "x");
    assertEquals(2f, player().getPitch().getValue(), 1e-6f);
    enter(R.id.imageButtonPitch, "-0.5");
    // −0.5 octaves gives ratio 2^−0.5 = √0.5 ≈ 0.7071.
    assertEquals(Math.sqrt(0.5), player().getPitch().getValue(), 1e-6);
    assertEquals("Pitch Octaves Change: -0.50", text(activity, R.id.labelPitch));
  }

  @Test
  public void tempoPitchAndSourceSurvivePauseAndResume() throws Exception {
    // 4410 frames is a tenth of a second.
    pick(controller, wav(activity, "song.wav", 2, 4410, 441), "Kept Song");
    finishPreparation();
    enter(R.id.imageButtonTempo, "1.5");
    enter(R.id.imageButtonPitch, "-0.5");
    controller.pause().stop().destroy();
    ChangerSettings settings = new ChangerSettings(activity);
    assertEquals(1.5f, settings.getTempo(), 1e-6f);
    assertEquals(-0.5f, settings.getPitchOctaves(), 1e-6f);

    // The statics are not reset here, so the new activity reuses the player and saved settings.
    // Because the prepared file exists, nothing is queued.
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    assertEquals("Relative Tempo: 1.50", text(activity, R.id.labelTempo));
    assertEquals("Pitch Octaves Change: -0.50", text(activity, R.id.labelPitch));
    assertEquals("Source: Kept Song", text(activity, R.id.labelSource));
    assertEquals(4410, player().getSource().getValue().getLength());
    assertTrue(MediaStack.queued.isEmpty());

    // a prepared file that is gone is prepared again
    assertTrue(settings.getBackingSource().delete());
    // The resume finds the prepared file gone and queues preparation again.
    controller.pause().resume();
    assertFalse(MediaStack.queued.isEmpty());
    finishPreparation();
    assertEquals("Source: Kept Song", text(activity, R.id.labelSource));
    assertTrue(new File(activity.getExternalFilesDir(null), "temporary_music_data.wav").exists());
  }

  @Test
  public void tempoAndPitchApplyInPlayback() throws Exception {
    ByteArrayOutputStream played = new ByteArrayOutputStream();
    // Captures every byte written to the track, across all plays.
    ShadowAudioTrack.addAudioDataListener((track, bytes, format) -> played.write(bytes, 0, bytes.length));
    pick(controller, wav(activity, "song.wav", 2, 44100, 441), "Sine");
    finishPreparation();

    double[] plain = playAll(played);
    // One second at tempo 1 plays exactly 44100 frames.
    assertEquals(44100, plain[0], 0);
    enter(R.id.imageButtonTempo, "2");
    double[] faster = playAll(played);
    enter(R.id.imageButtonTempo, "1");
    enter(R.id.imageButtonPitch, "1");
    double[] higher = playAll(played);

    // tempo 2 halves the frames and keeps the tone, +1 octave keeps the frames and doubles it
    assertEquals(22050, faster[0], 22050 * 0.03);
    assertEquals(plain[1], faster[1], plain[1] * 0.05);
    assertEquals(44100, higher[0], 44100 * 0.03);
    // Doubling the pitch roughly doubles the zero crossings per frame, within 10% of the plain
    // rate.
    assertEquals(2 * plain[1], higher[1], plain[1] * 0.1);
  }

  /** Plays the song to its end; returns the frames played and the zero crossings per frame. */
  private double[] playAll(ByteArrayOutputStream played) throws Exception {
    played.reset();
    click(activity, R.id.imageButtonPlay);
    waitFor(() -> player().getState().getValue() == PlaybackState.STOPPED);
    byte[] bytes = played.toByteArray();
    int frames = bytes.length / 4, crossings = 0;
    for (int i = 1; i < frames; i++) {
      // Compares the sign of the left sample's high byte (little-endian, offset 4i+1) with the
      // previous frame's (4i−3). A 441 Hz sine crosses zero 882 times a second, about 0.02 times
      // per frame.
      if ((bytes[4 * i + 1] < 0) != (bytes[4 * i - 3] < 0)) {
        crossings++;
      }
    }
    return new double[] {frames, crossings / (double) frames};
  }
}
