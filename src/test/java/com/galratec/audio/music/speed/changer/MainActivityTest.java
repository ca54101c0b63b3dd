/*
 * Drives MainActivity under Robolectric and checks the start screen, the info menu and the side
 * menu. Each test builds a fresh activity through the full lifecycle setup and clicks a button. It
 * then reads either the dialog Robolectric recorded last or the intent the activity started. The
 * @Before step first clears the player and pending preparation that MainActivity keeps in statics,
 * so no test sees state left by another.
 */
package com.galratec.audio.music.speed.changer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.galratec.classic.msc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Start, the info menu and the side menu.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  @Before
  public void startAsANewProcess() {
    // Static fields outlive each activity within one JVM, so they are reset to make every start
    // look like a new process.
    MediaStack.freshProcess();
  }

  private static String text(final MainActivity activity, final int id) {
    // Throws ClassCastException if the id is not a TextView.
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  @Test
  public void startShowsTheScreenAndAsksForStorage() {
    // setup() takes the activity through create, start, resume and visible, as Android would on
    // launch.
    final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Defaults before any song is picked: tempo 1.00 and pitch +0.00 mean playback is unchanged.
    assertEquals("Source: <not set>", text(activity, R.id.labelSource));
    assertEquals("Relative Tempo: 1.00", text(activity, R.id.labelTempo));
    assertEquals("Pitch Octaves Change: +0.00", text(activity, R.id.labelPitch));
    assertEquals("-:-- / -:--", text(activity, R.id.labelTimePosition));
    for (int id : new int[] { R.id.buttonInfo, R.id.buttonSideMenu, R.id.buttonSelectSource, R.id.imageButtonPlay,
                              R.id.imageButtonStop, R.id.imageButtonSave, R.id.sliderTimePosition, R.id.sliderTempo,
                              R.id.sliderPitch, R.id.imageButtonTempo, R.id.imageButtonPitch }) {
      assertNotNull(activity.findViewById(id));
    }
    // Starting alone triggers the storage request; the shadow records it without showing any
    // system screen.
    assertEquals("android.permission.WRITE_EXTERNAL_STORAGE",
                 shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
  }

  @Test
  public void infoMenuShowsHelpAndOpensPrivacyPolicy() {
    final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    activity.findViewById(R.id.buttonInfo).performClick();
    // The info button opens a list dialog; its shadow exposes the item labels.
    final ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    assertEquals("Help / Info", menu.getItems()[0].toString());
    // Picking item 0 opens a second dialog, which becomes the latest one.
    menu.clickOnItem(0);
    final AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(shadowOf(help).getMessage().toString().startsWith("Select picks a song"));

    activity.findViewById(R.id.buttonInfo).performClick();
    // Item 1 starts a VIEW intent; getNextStartedActivity takes it from the shadow's record.
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
    final Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertTrue(intent.getDataString().contains("privacy_policy"));
  }

  @Test
  public void sideMenuOpensTheStorePage() {
    final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    activity.findViewById(R.id.buttonSideMenu).performClick();
    final ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    assertEquals("Rate this app", menu.getItems()[0].toString());
    menu.clickOnItem(0);
    final Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    // The store link is a market URI built from the package name.
    assertEquals("market://details?id=com.galratec.audio.music.speed.changer", intent.getDataString());
  }
}
