// Stand-in for Google's mobile ads SDK (com.google.android.gms.ads), which no registry serves; no
// network. There is no ad to fetch, so loadAd finishes at once: the ad is loaded (never left
// loading). show() displays nothing; it uses the ad up (no longer loaded)
// and reports onAdClosed to the listener, as when the user closes a real interstitial.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd {
	private String adUnitId;
	private AdListener adListener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * The request and its extras are ignored here, unlike the SDK, which sends them when it
	 * fetches the ad.
	 */
	public void loadAd(AdRequest request) {
		if (adUnitId == null)
			throw new IllegalStateException("The ad unit ID must be set before loadAd is called.");
		this.loaded = true;
		Log.i("Ads", "Interstitial for " + adUnitId + " loaded (stand-in, no network).");
	}

	public boolean isLoading() {
		// loadAd completes before it returns.
		return false;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded) {
			Log.w("Ads", "The interstitial has not loaded; nothing to show.");
			return;
		}
		loaded = false;
		if (adListener != null)
			adListener.onAdClosed();
	}
}
