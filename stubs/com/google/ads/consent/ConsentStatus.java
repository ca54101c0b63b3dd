// Stand-in for Google's consent SDK (com.google.ads.consent), which no registry serves; no network.
// The user's answer about ads: UNKNOWN until the consent form has been answered.
package com.google.ads.consent;

public enum ConsentStatus {
	UNKNOWN,
	NON_PERSONALIZED,
	PERSONALIZED
}
