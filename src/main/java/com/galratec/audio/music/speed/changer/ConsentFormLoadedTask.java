/*
 * Stores the loaded form in the helper and shows it on the UI thread, unless a form is already
 * held.
 */
package com.galratec.audio.music.speed.changer;

import com.google.ads.consent.ConsentForm;

final class ConsentFormLoadedTask implements Runnable {
	final ConsentFormCallback callback;

	ConsentFormLoadedTask(ConsentFormCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void run() {
		// Keeps a second loaded form from replacing the one already held.
		if (AdConsentHelper.getConsentForm(this.callback.helper) != null)
			return;

		AdConsentHelper.setConsentForm(this.callback.helper, (ConsentForm) this.callback.reference.get());

		try {
			ConsentForm consentForm = AdConsentHelper.getConsentForm(this.callback.helper);
			if (consentForm != null)
				consentForm.show();
		} catch (Throwable t) {
			t.printStackTrace();
			AdConsentHelper.setConsentForm(this.callback.helper, null);
			AdConsentHelper.setConsentRequired(this.callback.helper, true);
		}
	}
}
