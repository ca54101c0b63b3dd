/*
 * Tests the ad flow through MainActivity: the consent dialog shown on setup, the request extras
 * each answer produces, and when interstitials appear. The time of the last interstitial lives in
 * AdTimeHolder, and the tests read it to tell whether one was shown. After consent it is set 61 s
 * back, so the first eligible event can show an ad at once. Time moves only through advance, which
 * drives Robolectric's clock, so every gap below is exact.
 */
package com.galratec.audio.music.speed.changer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Looper;

import com.galratec.classic.msc.R;
import com.galratec.shared.musicpicker.MusicPickerActivity;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystem;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

import kotlin.Unit;

/**
 * Consent on start, non-personalized requests, interstitials at most once a minute after
 * pause, stop and every pick but the first. The app's package is instrumented so its
 * System.currentTimeMillis follows Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.galratec.audio.music.speed.changer")
public class AdsTest {

  /** Starts MainActivity, checks the consent dialog and answers it. */
  private static MainActivity startAndAnswer(final boolean personalized) {
    // setup runs create, start and resume, and the consent dialog must already be showing
    // afterwards.
    final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    final AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(consent.isShowing());
    assertEquals("Ads consent", shadowOf(consent).getTitle().toString());
    // Positive answers yes to personalised ads, negative answers no.
    consent.getButton(personalized ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
    // Runs what the answer posted, which includes making the ads manager.
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(consent.isShowing());
    // As in a new process, the last interstitial lies 61 s back.
    AdTimeHolder.setLastInterstitialTime(ShadowSystem.currentTimeMillis() - 61000);
    return activity;
  }

  /** The request built by the AdsManager that consent created for the activity (private fields). */
  private static AdRequest adRequestOf(final MainActivity activity) throws Exception {
    // Reflection walks MainActivity.startupController, then its consentHelper, then the private
    // buildAdRequest of the manager's interstitial helper.
    final Field controller = MainActivity.class.getDeclaredField("startupController");
    final Field consent = StartupController.class.getDeclaredField("consentHelper");
    final Method build = InterstitialAdHelper.class.getDeclaredMethod("buildAdRequest");
    controller.setAccessible(true);
    consent.setAccessible(true);
    build.setAccessible(true);
    // A one-element array lets the callback hand the manager out, because a lambda cannot assign a
    // local variable.
    final AdsManager[] manager = new AdsManager[1];
    ((AdConsentHelper) consent.get(controller.get(activity))).runWithAdsManager(m -> {
      manager[0] = m;
      // The callback is a Kotlin function returning Unit, so it has to return Unit.INSTANCE.
      return Unit.INSTANCE;
    });
    return (AdRequest) build.invoke(manager[0].getInterstitialHelper());
  }

  private static void advance(final int seconds) {
    // idleFor moves the clock and runs every main-looper task that falls due, and the instrumented
    // package reads the new time through System.currentTimeMillis.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
  }

  @Test
  public void startAsksConsentAndNonPersonalizedRequestsCarryNpa() throws Exception {
    final MainActivity activity = startAndAnswer(false);
    // The AdsManager made by the answer loaded its first interstitial.
    assertTrue(ShadowLog.getLogsForTag("Ads").get(0).msg.contains("ca-app-pub-0000000000000000/0000000000 loaded"));
    final AdRequest request = adRequestOf(activity);
    // Refusing personalisation puts npa = 1 in the AdMob network extras.
    assertEquals("1", request.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
  }

  @Test
  public void personalizedRequestsCarryNoExtras() throws Exception {
    final MainActivity activity = startAndAnswer(true);
    // Consenting adds no AdMob extras at all.
    assertNull(adRequestOf(activity).getNetworkExtrasBundle(AdMobAdapter.class));
  }

  @Test
  public void pauseAndStopShowAnInterstitialAtMostOnceAMinute() throws Exception {
    final File wav = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tone.wav");
    // One second of stereo silence gives Play and Stop a loaded song to act on.
    writeWav(wav, 44100);
    final ChangerSettings settings = new ChangerSettings(RuntimeEnvironment.getApplication());
    settings.setSourceUri(Uri.fromFile(wav));
    settings.setBackingSource(wav);
    final MainActivity activity = startAndAnswer(false);
    // Every check below is against this time; before any ad the holder reads start - 61000.
    final long start = ShadowSystem.currentTimeMillis();

    activity.findViewById(R.id.imageButtonStop).performClick(); // already stopped: no ad
    // Stop while nothing plays shows no ad.
    assertEquals(start - 61000, AdTimeHolder.getLastInterstitialTime());
    activity.findViewById(R.id.imageButtonPlay).performClick();
    activity.findViewById(R.id.imageButtonPlay).performClick(); // pause
    // The pause showed one, since 61 s had passed, so the holder now reads start.
    assertEquals(start, AdTimeHolder.getLastInterstitialTime());

    advance(59);
    activity.findViewById(R.id.imageButtonPlay).performClick();
    activity.findViewById(R.id.imageButtonPlay).performClick(); // pause within the minute
    // 59 s is under the minute, so no ad and no change.
    assertEquals(start, AdTimeHolder.getLastInterstitialTime());

    advance(2);
    activity.findViewById(R.id.imageButtonStop).performClick(); // stop from paused
    // 59 + 2 = 61 s after the last ad, so stop from paused shows one: start + 61000.
    assertEquals(start + 61000, AdTimeHolder.getLastInterstitialTime());
  }

  @Test
  public void firstPickShowsNoInterstitialLaterPicksMay() {
    // The permission lets Select source open the music picker.
    shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
    final MainActivity activity = startAndAnswer(false);
    final long start = ShadowSystem.currentTimeMillis();

    activity.findViewById(R.id.buttonSelectSource).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(MusicPickerActivity.class.getName(),
                 shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    // The first pick shows no ad even though 61 s have passed.
    assertEquals(start - 61000, AdTimeHolder.getLastInterstitialTime());

    activity.findViewById(R.id.buttonSelectSource).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertNotNull(shadowOf(activity).getNextStartedActivity());
    // The second pick shows one and stamps the current time.
    assertEquals(start, AdTimeHolder.getLastInterstitialTime());
  }

  /** A short 16-bit stereo PCM WAV of silence. */
  private static void writeWav(final File file, final int frames) throws Exception {
    // 44 header bytes plus 4 per frame, 2 channels of 2 bytes each.
    final ByteBuffer b = ByteBuffer.allocate(44 + frames * 4).order(ByteOrder.LITTLE_ENDIAN);
    // File size field 36 + data bytes, a 16-byte format chunk with format 1, 2 channels, 44100 Hz,
    // byte rate 44100 × 4, block align 4 and 16 bits, then the data size frames × 4.
    b.putInt(0x46464952).putInt(36 + frames * 4).putInt(0x45564157).putInt(0x20746d66).putInt(16)
     .putShort((short) 1).putShort((short) 2).putInt(44100).putInt(44100 * 4).putShort((short) 4)
     .putShort((short) 16).putInt(0x61746164).putInt(frames * 4);
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(b.array());
    }
  }
}
