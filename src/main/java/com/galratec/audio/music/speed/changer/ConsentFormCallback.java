/*
 * Receives the consent form's events and turns each into a task posted to the UI thread through
 * AdConsentHelper.postToUi, so the helper's form state changes only there. The reference holds the
 * form this listener was built for, filled only after the form is built.
 */
package com.galratec.audio.music.speed.changer;

import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentStatus;

import java.util.concurrent.atomic.AtomicReference;

public final class ConsentFormCallback extends ConsentFormListener {
	final AdConsentHelper helper;
	/**
	 * Raw holder; the tasks compare its content with the helper's form or cast it to ConsentForm.
	 */
	final AtomicReference reference;

	ConsentFormCallback(AdConsentHelper helper, AtomicReference reference) {
		this.helper = helper;
		this.reference = reference;
	}

	/**
	 * Needs no action, since the loaded task already stored and showed the form.
	 */
	@Override
	public void onConsentFormOpened() {
	}

	@Override
	public void onConsentFormClosed(final ConsentStatus status, final Boolean finishRequested) {
		AdConsentHelper.postToUi(helper, new ConsentFormClosedTask(this, finishRequested, status));
	}

	@Override
	public void onConsentFormError(final String error) {
		AdConsentHelper.postToUi(helper, new ConsentFormErrorTask(this, error));
	}

	@Override
	public void onConsentFormLoaded() {
		AdConsentHelper.postToUi(helper, new ConsentFormLoadedTask(this));
	}
}
