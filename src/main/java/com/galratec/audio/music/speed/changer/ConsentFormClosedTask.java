/*
 * Handles a closed consent form on the UI thread. It frees the helper's form slot if that slot
 * still holds this form, then either finishes the activity when the user asked to leave or applies
 * the chosen consent.
 */
package com.galratec.audio.music.speed.changer;

import com.google.ads.consent.ConsentStatus;

import kotlin.jvm.internal.Intrinsics;

final class ConsentFormClosedTask implements Runnable {
	final ConsentFormCallback callback;
	final Boolean finishRequested;
	final ConsentStatus status;

	ConsentFormClosedTask(ConsentFormCallback callback, Boolean finishRequested,
												ConsentStatus status) {
		this.callback = callback;
		this.finishRequested = finishRequested;
		this.status = status;
	}

	@Override
	public final void run() {
		// Identity comparison, so a newer form stored meanwhile is not cleared.
		if (AdConsentHelper.getConsentForm(this.callback.helper) == this.callback.reference.get())
			AdConsentHelper.setConsentForm(this.callback.helper, null);

		// areEqual treats a null finishRequested as false.
		if (Intrinsics.areEqual(this.finishRequested, true)) {
			AdConsentHelper.getActivity(this.callback.helper).finish();
		} else {
			// Any status but PERSONALIZED, including UNKNOWN, leads to non-personalized ads.
			AdConsentHelper.applyConsentDirect(this.callback.helper, this.status == ConsentStatus.PERSONALIZED);
		}
	}
}
