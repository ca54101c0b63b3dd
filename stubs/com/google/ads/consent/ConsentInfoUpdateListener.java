// Stand-in for Google's consent SDK (com.google.ads.consent), which no registry serves; no network.
// Told the consent status once ConsentInformation.requestConsentInfoUpdate has it.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
	void onConsentInfoUpdated(ConsentStatus consentStatus);

	void onFailedToUpdateConsentInfo(String errorDescription);
}
