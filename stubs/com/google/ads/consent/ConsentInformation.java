// Stand-in for Google's consent SDK (com.google.ads.consent), which no registry serves; no network.
// Without a server the device cannot be placed, so the location always counts as unknown (consent
// must be asked). The status is UNKNOWN until ConsentForm records the user's answer; the answer is
// kept for the process, i.e. for the application object the instance belongs to.
package com.google.ads.consent;

import android.content.Context;

public final class ConsentInformation {
	private static ConsentInformation instance;

	private final Context applicationContext;
	private ConsentStatus consentStatus = ConsentStatus.UNKNOWN;

	private ConsentInformation(Context applicationContext) {
		this.applicationContext = applicationContext;
	}

	public static synchronized ConsentInformation getInstance(Context context) {
		Context applicationContext = context.getApplicationContext();
		// One instance per application: a new application (a new process) starts with no answer.
		if (instance == null || instance.applicationContext != applicationContext)
			instance = new ConsentInformation(applicationContext);
		return instance;
	}

	/**
	 * Reports the current status to the listener right away, on the calling thread.
	 */
	public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
		ConsentStatus status;
		synchronized (this) {
			status = consentStatus;
		}
		listener.onConsentInfoUpdated(status);
	}

	public boolean isRequestLocationInEeaOrUnknown() {
		// The location is never known here.
		return true;
	}

	/**
	 * This is package-private here, unlike the SDK's setConsentStatus, which is public and keeps
	 * the status across launches.
	 */
	synchronized void setConsentStatus(ConsentStatus consentStatus) {
		this.consentStatus = consentStatus;
	}
}
