package com.galratec.audio.music.speed.changer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Side menu of the main screen: a list dialog whose one item opens the store page of the given
 * application id.
 */
public final class SideMenu {

  /**
   * Holds no state and is used only through the static show method.
   */
  private SideMenu() {
  }

  public static void show(final Activity activity, final String appId) {
    // With a single item, the click handler does not need to check which.
    final CharSequence[] items = new CharSequence[] { "Rate this app" };
    final AlertDialog.Builder menu = new AlertDialog.Builder(activity);
    menu.setItems(items, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // The appId goes into the store link unchanged; the dialog is rebuilt on every show call.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
      }
    });
    menu.create().show();
  }
}
