/*
 * One-shot handler for the return from the settings screen: it unregisters itself from code 401
 * before running onRecheck, so each registration triggers one recheck, whatever the result code.
 */
package com.galratec.audio.music.speed.changer;

import android.content.Intent;

public final class SettingsResultListener implements ActivityResultDispatcher.ActivityResultCallback {
	final ActivityResultDispatcher dispatcher;
	final Runnable onRecheck;

	SettingsResultListener(ActivityResultDispatcher dispatcher, Runnable onRecheck) {
		this.dispatcher = dispatcher;
		this.onRecheck = onRecheck;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		this.dispatcher.unregisterActivityResultCallback(401, this);
		this.onRecheck.run();
	}
}
