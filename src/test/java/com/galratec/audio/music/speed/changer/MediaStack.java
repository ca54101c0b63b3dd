package com.galratec.audio.music.speed.changer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galratec.relativeui.views.RelativeSlider;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.audio.playback.Player;
import app.audio.wav.WavHeader;
import app.playback.PlaybackState;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: sets up the device media stack as a phone provides it (a WAV file's PCM track in the
 * extractor, a pass-through "audio/raw" decoder in the codec list), holds AsyncTasks until the test
 * lets them run on a background thread, and picks a song as the picker hands it back. The two
 * shadows fill in what Robolectric's media shadows lack and a device has.
 */
final class MediaStack {
  /**
   * AsyncTasks land here instead of running; finishPreparation drains the list.
   */
  static final List<Runnable> queued = new ArrayList<>();

  static void install() {
    // Clears statics a previous test may have left, before the shadows are set up.
    freshProcess();
    queued.clear();
    // Held tasks run only when a test calls finishPreparation, so a test can act while preparation
    // is pending.
    ShadowPausedAsyncTask.overrideExecutor(queued::add);
    // The codec accepts up to 8 channels, so a 3-channel track decodes and the app's own channel
    // check is what refuses it.
    MediaFormat caps = MediaFormat.createAudioFormat("audio/raw", 44100, 8);
    MediaCodecInfo info = MediaCodecInfoBuilder.newBuilder().setName("test.raw.decoder").setIsEncoder(false)
        .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(caps)
                             .setIsEncoder(false).build()).build();
    ShadowMediaCodecList.addCodec(info);
    // 8192-byte input and output buffers; output is a copy of input, so the PCM passes through as
    // decoded audio.
    ShadowMediaCodec.addDecoder("test.raw.decoder",
        new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
  }

  /** The extractor as on a device, where selecting the selected track again is allowed. */
  @Implements(MediaExtractor.class)
  public static class DeviceExtractor extends ShadowMediaExtractor {
    @Implementation
    @Override
    protected void selectTrack(int index) {
      // Selecting the track already in use is skipped instead of reaching Robolectric's extractor.
      if (getSampleTrackIndex() != index) {
        super.selectTrack(index);
      }
    }
  }

  /** The track as on a device, which also takes 16-bit samples as shorts. */
  @Implements(AudioTrack.class)
  public static class DeviceAudioTrack extends ShadowAudioTrack {
    @Implementation
    protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
      // size shorts become size * 2 little-endian bytes. The byte count written is halved back to
      // shorts: 1024 shorts, 2048 bytes, returns 1024.
      byte[] bytes = new byte[size * 2];
      ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(data, offset, size);
      return native_write_byte(bytes, 0, bytes.length, format, blocking) / 2;
    }
  }

  /** A 16-bit WAV file of a sine of hz Hz, registered with the extractor; returns its URI. */
  static Uri wav(Context context, String name, int channels, int frames, double hz) throws Exception {
    byte[] pcm = new byte[frames * channels * 2];
    for (int i = 0; i < frames * channels; i++) {
      // i / channels is the frame index, so all channels of a frame share one sample. Amplitude
      // 8000 fits a short; at 441 Hz one period is 100 frames.
      short v = (short) (8000 * Math.sin(2 * Math.PI * hz * (i / channels) / 44100));
      // Low byte first: little-endian.
      pcm[2 * i] = (byte) v;
      pcm[2 * i + 1] = (byte) (v >> 8);
    }
    File file = new File(context.getCacheDir(), name);
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(WavHeader.buildHeader(channels, (byte) 16, 44100, pcm.length));
      out.write(pcm);
    }
    Uri uri = Uri.fromFile(file);
    MediaFormat format = MediaFormat.createAudioFormat("audio/raw", 44100, channels);
    // Duration in microseconds: 44100 frames give 1000000. The long literal keeps frames * 1000000
    // from overflowing int, which 88200 frames would.
    format.setLong(MediaFormat.KEY_DURATION, frames * 1000000L / 44100);
    format.setInteger(MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_16BIT);
    // Registered under the data source the app gets when it opens the same URI.
    ShadowMediaExtractor.addTrack(DataSource.toDataSource(context, uri, null), format, pcm);
    return uri;
  }

  /** The picker returns the song (request 708) and the screen resumes: preparation starts. */
  static void pick(ActivityController<MainActivity> controller, Uri uri, String name) {
    // The order follows a picker returning: pause, result, resume. Preparation starts on the
    // resume.
    controller.pause();
    Intent data = new Intent().putExtra("absolutepath", uri.toString()).putExtra("sourcename", name);
    controller.get().onActivityResult(708, Activity.RESULT_OK, data);
    controller.resume();
  }

  /** Runs the held preparation on a background thread, then the main looper. */
  static void finishPreparation() throws InterruptedException {
    // Copied and cleared first, so a task queued while these run waits for a later call and does
    // not disturb this loop.
    List<Runnable> tasks = new ArrayList<>(queued);
    queued.clear();
    for (Runnable task : tasks) {
      Thread thread = new Thread(task);
      thread.start();
      // At most 20 s per task. A task still running after that lets the test go on, and the checks
      // below then see it unfinished.
      thread.join(20000);
    }
    // Runs what the tasks posted back to the main thread.
    idle();
  }

  /** Runs the main looper until the condition holds, at most 20 s. */
  static void waitFor(BooleanSupplier condition) throws InterruptedException {
    // At most 1000 rounds of 20 ms, about 20 s, running the main looper between checks.
    for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
      Thread.sleep(20);
      idle();
    }
    idle();
    // Fails when the condition still does not hold after the last round.
    assertTrue(condition.getAsBoolean());
  }

  /** MainActivity keeps the player and the pending preparation in statics: start and end as a new process. */
  static void freshProcess() {
    if (player() != null) {
      // Stops a player a previous test left playing before its static is dropped.
      player().getState().setValue(PlaybackState.STOPPED);
    }
    ReflectionHelpers.setStaticField(MainActivity.class, "player", null);
    ReflectionHelpers.setStaticField(MainActivity.class, "preparingTask", null);
  }

  static Player player() {
    return ReflectionHelpers.getStaticField(MainActivity.class, "player");
  }

  static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  static int icon(Activity activity, int id) {
    return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
  }

  static void click(Activity activity, int id) {
    activity.findViewById(id).performClick();
    idle();
  }

  static void idle() {
    shadowOf(getMainLooper()).idle();
  }

  /** Touches the slider at a fraction of its width, as a finger drag that ends there. */
  static float drag(Activity activity, int id, float fraction) {
    View root = activity.getWindow().getDecorView();
    // An exact 480 x 800 layout gives the slider a width; without it getWidth is 0 and every drag
    // lands at x = 0.
    root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                 View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    root.layout(0, 0, 480, 800);
    root.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
    RelativeSlider slider = activity.findViewById(id);
    float x = fraction * slider.getWidth();
    // Down and up at the same x, one pixel from the top, end a drag at x.
    slider.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
    slider.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
    idle();
    // Callers scale the returned progress by the song length in frames.
    return slider.getProgress();
  }
}
