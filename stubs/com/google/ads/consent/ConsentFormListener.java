// Stand-in for Google's consent SDK (com.google.ads.consent), which no registry serves; no network.
// Receives the consent form's events; each does nothing unless overridden.
package com.google.ads.consent;

public abstract class ConsentFormListener {
	public void onConsentFormLoaded() {
	}

	public void onConsentFormError(String reason) {
	}

	public void onConsentFormOpened() {
	}

	public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
	}
}
