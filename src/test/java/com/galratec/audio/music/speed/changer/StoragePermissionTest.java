package com.galratec.audio.music.speed.changer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.galratec.classic.msc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The start asks for storage; a denial leads to the app's settings (401), whose return asks again. */
@RunWith(RobolectricTestRunner.class)
public class StoragePermissionTest {

  @Test
  public void deniedPermissionOpensSettingsAndTheReturnChecksAgain() {
    final String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    // setup() runs create, start and resume, so the first storage request has already been made
    // when get() returns.
    final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    final ShadowActivity shadow = shadowOf(main);
    // The start opens Android's permission screen.
    ShadowActivity.IntentForResult screen = shadow.getNextStartedActivityForResult();
    assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, screen.intent.getAction());
    ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
    assertArrayEquals(storage, asked.requestedPermissions);

    // Meanwhile Select opens no picker; its check asks again (Android cancels that second request).
    main.findViewById(R.id.buttonSelectSource).performClick();
    assertNull(shadow.getNextStartedActivityForResult());
    // A new request object shows that Select asked again instead of opening a picker.
    assertNotSame(asked, shadow.getLastRequestedPermission());

    // The permission screen answers "denied", handed back to the activity as Android does.
    final Intent denied = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, storage)
        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {PackageManager.PERMISSION_DENIED});
    // The "@android:requestPermissions:" prefix routes the result to the permission callback
    // rather than to onActivityResult, as Activity does for its own permission requests.
    shadow.internalCallDispatchActivityResult("@android:requestPermissions:", screen.requestCode, Activity.RESULT_OK, denied);
    final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(main.getString(R.string.toast_external_permission), shadowOf(dialog).getMessage().toString());
    // Not cancelable: back and outside touches cannot dismiss it, so the only way on is its
    // button.
    assertFalse(shadowOf(dialog).isCancelable());
    // The denial is not asked about again meanwhile: denied for good, that would deny and ask without end.
    assertNull(shadow.getNextStartedActivityForResult());

    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Idling runs whatever the click posted before the settings request is read.
    ShadowLooper.idleMainLooper();
    final ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
    assertEquals(401, settings.requestCode);
    assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.intent.getAction());
    // The package URI opens this app's own details page.
    assertEquals(Uri.parse("package:com.galratec.classic.msc"), settings.intent.getData());

    // Back from settings, still denied: the permission is asked for again.
    asked = shadow.getLastRequestedPermission();
    // The request taken just above lets the next assertion show that returning from settings made
    // a new one.
    shadow.receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
    assertNotSame(asked, shadow.getLastRequestedPermission());

    // Once granted, Select opens the picker.
    shadowOf(main.getApplication()).grantPermissions(storage);
    main.findViewById(R.id.buttonSelectSource).performClick();
    assertEquals(708, shadow.getNextStartedActivityForResult().requestCode);
  }
}
