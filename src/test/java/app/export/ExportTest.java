/*
 * Drives the save flow end to end under Robolectric. Each test writes a 16-bit WAV into the app's
 * files folder, stores it with tempo and pitch in ChangerSettings, builds MainActivity, then works
 * the export dialog through clicks and reads the written FLAC, WAV or OGG file back byte by byte.
 * Clicks go through click, which idles the main looper so posted work runs before the next
 * assertion. Most tests wait for the progress dialog to close, while the cancel and double-OK
 * tests queue the AsyncTask work in a list with overrideExecutor and run it themselves. save
 * clicks on the activity field that start sets, so start must come first.
 */
package app.export;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import app.audio.encode.FlacEncoder;
import app.audio.playback.Player;
import app.audio.playback.WavSource;
import app.audio.wav.WavHeader;
import app.ids.ViewIds;

import com.galratec.audio.music.speed.changer.ChangerSettings;
import com.galratec.audio.music.speed.changer.MainActivity;
import com.galratec.audio.music.speed.changer.PreparePlayTest;
import com.galratec.classic.msc.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Save: MainActivity's Save button → ExportDialogs → AudioConvertTask (an AsyncTask) →
 * WavWriter, FlacEncoder or VorbisEncoder; the written files are read back.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {
  /**
   * Sample rate of every generated song, and also one second of frames: RATE frames at tempo 1,
   * about RATE / 2 at tempo 2.
   */
  private static final int RATE = 44100;
  private MainActivity activity;

  /** Writes the samples as the 16-bit WAV "song.wav" and loads it the way MainActivity restores it on resume. */
  private MainActivity start(final short[] samples, final int channels, final int rate, final float tempo,
                             final float octaves) throws Exception {
    final Application app = RuntimeEnvironment.getApplication();
    // Granted before the activity exists, so whatever it checks during setup already sees the
    // permission.
    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    // A null array skips the song entirely and leaves nothing loaded, which the Nothing to save
    // case relies on.
    if (samples != null) {
      final File song = new File(app.getFilesDir(), "song.wav");
      // Two bytes per 16-bit sample, little-endian as WAV requires; the short view writes through
      // into data's backing array.
      final ByteBuffer data = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
      data.asShortBuffer().put(samples);
      try (FileOutputStream out = new FileOutputStream(song)) {
        // The size passed is the PCM byte count, samples.length * 2, e.g. 88200 for one mono
        // second at 44100 Hz.
        out.write(WavHeader.buildHeader(channels, (byte) 16, rate, samples.length * 2));
        out.write(data.array());
      }
      // Settings are written before the activity is built so MainActivity finds the song, tempo
      // and pitch when it restores state during setup.
      final ChangerSettings settings = new ChangerSettings(app);
      settings.setSourceUri(Uri.fromFile(song));
      settings.setBackingSource(song);
      settings.setTempo(tempo);
      settings.setPitchOctaves(octaves);
    }
    // setup drives the activity through create, start and resume.
    return activity = Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  /** MainActivity's player is static: leave it without a song for the tests that follow. */
  @After
  public void unloadSong() {
    ((Player) ReflectionHelpers.getStaticField(MainActivity.class, "player")).getSource().setValue(null);
  }

  /** A 441 Hz sine, the same on every channel. */
  private static short[] sine(final int channels, final int frames) {
    final short[] s = new short[frames * channels];
    for (int i = 0; i < s.length; i++) {
      // i / channels is integer division, the frame index, so every channel of a frame gets the
      // same value; at 441 Hz and 44100 Hz one cycle spans 100 frames, with peak 10000.
      s[i] = (short) (10000 * Math.sin(2 * Math.PI * 441 * (i / channels) / RATE));
    }
    return s;
  }

  /** Clicks a view as the user would, then lets the main looper run what the click posted. */
  private static void click(final View view) {
    view.performClick();
    // Without idling, dialogs and toasts that the click posted to the main looper would not have
    // appeared yet.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void press(final AlertDialog dialog, final int button) {
    click(dialog.getButton(button));
  }

  /** Presses Save and returns the export dialog. */
  private AlertDialog save() {
    click(activity.findViewById(R.id.imageButtonSave));
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  private static String text(final AlertDialog dialog, final int id) {
    // The dialog's rows are looked up by the ids in ViewIds inside the dialog's own view.
    return ((TextView) dialog.findViewById(id)).getText().toString();
  }

  /** Presses OK and returns the "Exporting" progress dialog. */
  private static AlertDialog ok(final AlertDialog dialog) {
    press(dialog, AlertDialog.BUTTON_POSITIVE);
    final AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Exporting", shadowOf(progress).getTitle().toString());
    return progress;
  }

  /** Bounded wait for the background export: its onPostExecute closes the progress dialog. */
  private static void await(final AlertDialog progress) throws InterruptedException {
    // Up to 3000 rounds of 10 ms, about 30 s; idling each round delivers onPostExecute once the
    // worker has finished.
    for (int i = 0; i < 3000 && progress.isShowing(); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertFalse(progress.isShowing());
  }

  /** Runs a held export on a background thread, as AsyncTask would, and waits for it (bounded). */
  private static void run(final List<Runnable> held) throws InterruptedException {
    // Takes the oldest queued task, so tasks run in the order the app queued them.
    final Thread worker = new Thread(held.remove(0));
    worker.start();
    // join gives up after 30 s even if the task is unfinished; the idle after it runs what the
    // task posted back to the main thread.
    worker.join(30000);
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static AlertDialog withFormat(final AlertDialog dialog, final int radioId) {
    // Clicking the radio button, rather than setting it checked, runs the dialog's own listener,
    // which also updates the extension label.
    click(dialog.findViewById(radioId));
    return dialog;
  }

  @Test
  public void saveOpensTheDialogAndWritesFlacAtTheChosenTempo() throws Exception {
    start(sine(2, RATE), 2, RATE, 2f, 0f);
    final AlertDialog dialog = save();
    assertEquals("Export", shadowOf(dialog).getTitle().toString());
    // Defaults: the name Modified song and FLAC checked, so this test needs no format click.
    assertEquals("Modified song", text(dialog, ViewIds.editTextFilename));
    assertTrue(((RadioButton) dialog.findViewById(ViewIds.radioButtonFlac)).isChecked());
    assertEquals(".flac", text(dialog, ViewIds.textViewExtension));
    // The folder is read from the dialog, so the test follows whatever default the app picks.
    final File folder = new File(text(dialog, ViewIds.textViewFolderPath));
    await(ok(dialog));

    final byte[] flac = Files.readAllBytes(new File(folder, "Modified song.flac").toPath());
    assertEquals("fLaC", new String(flac, 0, 4, "US-ASCII"));
    assertEquals(0, flac[4] & 0x7f); // STREAMINFO
    // STREAMINFO data starts at byte 8; skipping its 2 + 2 + 3 + 3 bytes of block and frame sizes
    // lands at byte 18, where one 64-bit word packs 20 bits of sample rate, 3 bits of channels
    // minus one, 5 bits of bits per sample minus one and 36 bits of total frames.
    final long info = ByteBuffer.wrap(flac, 18, 8).getLong();
    assertEquals(RATE, info >>> 44);
    assertEquals(2, ((info >>> 41) & 7) + 1);
    assertEquals(16, ((info >>> 36) & 31) + 1);
    // The low 36 bits hold the frame count: 44100 frames at tempo 2 give about 22050, within 50.
    assertEquals(RATE / 2, info & 0xFFFFFFFFFL, 50); // tempo 2: half the frames
  }

  @Test
  public void wavCarriesTempoAndPitch() throws Exception {
    // Tempo 2 with pitch one octave down, checked together in the same file.
    start(sine(2, RATE), 2, RATE, 2f, -1f);
    final AlertDialog dialog = withFormat(save(), ViewIds.radioButtonWav);
    assertEquals(".wav", text(dialog, ViewIds.textViewExtension));
    final File folder = new File(text(dialog, ViewIds.textViewFolderPath));
    await(ok(dialog));

    final WavSource wav = new WavSource(new File(folder, "Modified song.wav"));
    assertEquals(2, wav.getChannels());
    assertEquals(RATE, wav.getSampleRate());
    assertEquals(RATE / 2, wav.getLength(), 50); // tempo 2: half the frames
    // Four bytes per stereo 16-bit frame.
    final byte[] pcm = new byte[(int) wav.getLength() * 4];
    wav.readFrames(pcm, (int) wav.getLength());
    final ByteBuffer frames = ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN);
    int crossings = 0;
    for (int i = 1; i < wav.getLength(); i++) {
      // Compares the signs of the left samples of neighbouring frames; a sine crosses zero twice
      // per cycle.
      if ((frames.getShort(4 * i - 4) < 0) != (frames.getShort(4 * i) < 0)) {
        crossings++;
      }
    }
    // pitch -1 octave: 220.5 Hz over 0.5 s crosses zero about 220 times (441 Hz would be 441)
    assertEquals(220, crossings, 20);
  }

  @Test
  public void monoSongToOggDuplicatesEachSampleAndOggStaysChosen() throws Exception {
    // One second of mono in the range -1000..999 with a step of 37, so any shifted or dropped
    // sample fails the comparison below.
    final short[] mono = new short[RATE];
    for (int i = 0; i < mono.length; i++) {
      mono[i] = (short) (i * 37 % 2000 - 1000);
    }
    start(mono, 1, RATE, 1f, 0f);
    final AlertDialog dialog = withFormat(save(), ViewIds.radioButtonOgg);
    final File folder = new File(text(dialog, ViewIds.textViewFolderPath));
    await(ok(dialog));

    // Walks the Ogg pages: each has the OggS pattern, header flags at byte 5, granule position at
    // 6, page sequence number at 18, checksum at 22, segment count at 26 and the segment table
    // from 27, followed by the segment bodies.
    final byte[] ogg = Files.readAllBytes(new File(folder, "Modified song.ogg").toPath());
    final List<byte[]> packets = new ArrayList<>();
    final ByteArrayOutputStream packet = new ByteArrayOutputStream();
    final ByteBuffer b = ByteBuffer.wrap(ogg).order(ByteOrder.LITTLE_ENDIAN);
    int flags = 0;
    long granule = 0;
    for (int p = 0, page = 0; p < ogg.length; page++) {
      assertEquals("OggS", new String(ogg, p, 4, "US-ASCII"));
      assertEquals(page, b.getInt(p + 18));
      flags = ogg[p + 5];
      assertEquals(page == 0, (flags & 2) != 0); // begin of stream only on the first page
      granule = b.getLong(p + 6);
      final int segments = ogg[p + 26] & 255;
      // at starts just past the segment table, where the page body begins, and ends at the page
      // end.
      int at = p + 27 + segments;
      for (int s = 0; s < segments; s++) {
        final int len = ogg[p + 27 + s] & 255;
        packet.write(ogg, at, len);
        at += len;
        // A segment shorter than 255 bytes ends a packet; a 255-byte segment continues the packet,
        // even across pages, which is why packet lives outside the page loop.
        if (len < 255) {
          packets.add(packet.toByteArray());
          packet.reset();
        }
      }
      // b wraps ogg, so the zero written next also changes the bytes that the loop below sums.
      final int stored = b.getInt(p + 22);
      b.putInt(p + 22, 0); // the checksum covers the page with its own field zeroed
      int crc = 0;
      for (int i = p; i < at; i++) {
        crc = crc(crc, ogg[i]);
      }
      assertEquals(stored, crc);
      p = at;
    }
    assertEquals(4, flags & 4); // end of stream on the last page
    // The last page's granule position counts frames: 44100 for one second at tempo 1.
    assertEquals(RATE, granule);
    // The first three packets are the Vorbis headers: type 1 identification, with the word vorbis
    // at bytes 1..6 and the channel count at byte 11, then type 3 comment and type 5 setup.
    assertEquals(1, packets.get(0)[0]);
    assertArrayEquals("vorbis".getBytes("US-ASCII"), Arrays.copyOfRange(packets.get(0), 1, 7));
    assertEquals(2, packets.get(0)[11]); // channels
    assertEquals(3, packets.get(1)[0]);
    assertEquals(5, packets.get(2)[0]);
    // The packets after the headers are joined and read as little-endian 16-bit stereo frames of
    // four bytes, so 44100 frames fill RATE * 4 bytes.
    final ByteArrayOutputStream audio = new ByteArrayOutputStream();
    for (byte[] p : packets.subList(3, packets.size())) {
      audio.write(p);
    }
    final ByteBuffer pcm = ByteBuffer.wrap(audio.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
    assertEquals(RATE * 4, pcm.capacity());
    for (int i = 0; i < RATE; i++) {
      assertEquals("left " + i, mono[i], pcm.getShort(4 * i));
      assertEquals("right " + i, mono[i], pcm.getShort(4 * i + 2));
    }

    // Reopening the dialog shows the last choices: OGG still checked and the same folder.
    final AlertDialog again = save();
    assertTrue(((RadioButton) again.findViewById(ViewIds.radioButtonOgg)).isChecked());
    assertFalse(((RadioButton) again.findViewById(ViewIds.radioButtonFlac)).isChecked());
    assertEquals(".ogg", text(again, ViewIds.textViewExtension));
    assertEquals(folder.getAbsolutePath(), text(again, ViewIds.textViewFolderPath));
  }

  /**
   * Feeds one byte into an MSB-first CRC-32 with the polynomial that Ogg pages use, with no
   * reflection and no final XOR: the byte goes into the top 8 bits, and each of 8 shifts XORs in
   * the polynomial when the top bit was set. Starting from 0, as the page loop does, gives the
   * page checksum.
   */
  private static int crc(int crc, final byte x) {
    crc ^= x << 24;
    for (int j = 0; j < 8; j++) {
      crc = (crc & 0x80000000) != 0 ? (crc << 1) ^ 0x04c11db7 : crc << 1;
    }
    return crc;
  }

  @Test
  public void cancelStopsTheExportAndOverwriteAsksFirst() throws Exception {
    final List<Runnable> held = new ArrayList<>();
    // AsyncTask work goes into held instead of running, so the test decides when, and whether, an
    // export runs.
    ShadowPausedAsyncTask.overrideExecutor(held::add);
    start(sine(1, RATE), 1, RATE, 1f, 0f);
    AlertDialog dialog = withFormat(save(), ViewIds.radioButtonWav);
    final File file = new File(text(dialog, ViewIds.textViewFolderPath), "Modified song.wav");
    final AlertDialog progress = ok(dialog);
    assertEquals("Cancel", progress.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    // Cancel is pressed before the worker has even started.
    press(progress, AlertDialog.BUTTON_POSITIVE);
    run(held);
    assertFalse(progress.isShowing());
    assertEquals(44, file.length()); // the header only: no audio was written

    dialog = save();
    // The file now exists, so OK asks for confirmation instead of starting.
    press(dialog, AlertDialog.BUTTON_POSITIVE);
    AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Do you want to overwrite Modified song.wav ?", shadowOf(confirm).getMessage().toString());
    press(confirm, AlertDialog.BUTTON_NEGATIVE);
    // Declining queues no export and leaves the file untouched.
    assertTrue(held.isEmpty());
    assertEquals(44, file.length());

    // The same path again, this time confirming.
    press(save(), AlertDialog.BUTTON_POSITIVE);
    confirm = ShadowAlertDialog.getLatestAlertDialog();
    press(confirm, AlertDialog.BUTTON_POSITIVE);
    final AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Exporting", shadowOf(second).getTitle().toString());
    run(held);
    assertFalse(second.isShowing());
    // The full second, 44100 frames, replaces the 44-byte stub.
    assertEquals(RATE, new WavSource(file).getLength());
    assertEquals(2, Files.readAllBytes(file.toPath())[32]); // block align of mono 16-bit
  }

  @Test
  public void secondOkWhileExportingStartsNone() throws Exception {
    final List<Runnable> held = new ArrayList<>();
    ShadowPausedAsyncTask.overrideExecutor(held::add);
    start(sine(2, RATE), 2, RATE, 1f, 0f);
    // The first export is queued but not run, so it is still in progress during the presses that
    // follow.
    final AlertDialog progress = ok(withFormat(save(), ViewIds.radioButtonWav));
    final AlertDialog dialog = save();
    press(dialog, AlertDialog.BUTTON_POSITIVE);
    assertEquals(1, held.size());
    assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog()); // no second "Exporting"
    press(save(), AlertDialog.BUTTON_POSITIVE);
    assertEquals(1, held.size()); // nor a third while the first still runs
    run(held);
    assertFalse(progress.isShowing());
    assertEquals(RATE, new WavSource(new File(text(dialog, ViewIds.textViewFolderPath), "Modified song.wav")).getLength());
  }

  @Test
  public void flacRefusesSampleSizesItCannotPack() throws Throwable {
    final File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "32 bit.flac");
    // An encoder for 32-bit samples on two channels must refuse the write with an IOException.
    PreparePlayTest.returns(() -> assertThrows(IOException.class,
        () -> new FlacEncoder(file, RATE, 32, 2).writeSamples(new byte[8], 8)));
  }

  @Test
  public void saveRefusesWithoutSongAndOggAt22kHz() throws Exception {
    // Null samples mean no song is loaded, so Save only shows a toast.
    click(start(null, 0, 0, 1f, 0f).findViewById(R.id.imageButtonSave));
    assertEquals("Nothing to save.", ShadowToast.getTextOfLatestToast());

    // Half a second of mono silence at 22050 Hz.
    start(new short[RATE / 2], 1, RATE / 2, 1f, 0f);
    final AlertDialog dialog = withFormat(save(), ViewIds.radioButtonOgg);
    final File folder = new File(text(dialog, ViewIds.textViewFolderPath));
    // The progress dialog still closes when OGG is refused.
    await(ok(dialog));
    assertEquals("OGG is supported only with high quality 44.1 kHz sampling rate. Please try another format.",
                 ShadowToast.getTextOfLatestToast());
    assertFalse(new File(folder, "Modified song.ogg").exists());
  }
}
