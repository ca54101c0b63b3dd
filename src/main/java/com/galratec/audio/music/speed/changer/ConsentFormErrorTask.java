/*
 * Logs a consent form failure on the UI thread and frees the helper's form slot if it still holds
 * this form, so a later loadConsentForm may build a new one.
 */
package com.galratec.audio.music.speed.changer;

import android.util.Log;

final class ConsentFormErrorTask implements Runnable {
	final ConsentFormCallback callback;
	final String error;

	ConsentFormErrorTask(ConsentFormCallback callback, String error) {
		this.callback = callback;
		this.error = error;
	}

	@Override
	public final void run() {
		Log.e("AdConsentHelper", "Opening consent form failed: " + this.error);

		if (AdConsentHelper.getConsentForm(this.callback.helper) == this.callback.reference.get())
			AdConsentHelper.setConsentForm(this.callback.helper, null);
	}
}
