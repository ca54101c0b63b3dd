/*
 * Dialog button listener that opens this app's system settings page. Request code 401 matches the
 * code under which SettingsResultListener is registered, so returning from settings runs the
 * recheck.
 */
package com.galratec.audio.music.speed.changer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

final class OpenSettingsClickListener implements DialogInterface.OnClickListener {
	final Activity activity;

	OpenSettingsClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// The package scheme with the app's package name selects this app's details page.
		intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
		this.activity.startActivityForResult(intent, 401);
	}
}
