/*
 * Loads and shows interstitial ads for one ad unit. loadAd builds a fresh InterstitialAd at most
 * once per 30 s, guarded by lock, and the listener reloads after each closed ad. scheduleShowIfDue
 * moves to the UI thread, where showIfDue applies the shared once-per-minute limit from
 * AdTimeHolder and tryShow shows a loaded ad. A non-personalized choice goes into each request as
 * an AdMob extra.
 */
package com.galratec.audio.music.speed.changer;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * A helper for interstitial ads.
 */
public final class InterstitialAdHelper {
	@NonNull
	private final Activity activity;
	private final boolean personalizedAds;
	private InterstitialAd interstitialAd;
	private final String adUnitId;
	/**
	 * Guards interstitialAd and lastLoadTime, since the public loadAd may be called from any
	 * thread.
	 */
	private final Object lock = new Object();
	/**
	 * Starts 60 s back, so the first loadAd passes the 30 s throttle.
	 */
	private long lastLoadTime = System.currentTimeMillis() - 60000;
	/**
	 * The reload after a close is posted to the UI thread; both catch blocks only log failures.
	 */
	private final AdListener adListener = new AdListener() {
		@Override
		public void onAdClosed() {
			try {
				InterstitialAdHelper.getActivity(InterstitialAdHelper.this).runOnUiThread(() -> {
					try {
						InterstitialAdHelper.this.loadAd();
					} catch (Throwable t) {
						Log.w("AdHelper", t);
					}
				});
			} catch (Throwable t) {
				Log.w("AdHelper", t);
			}
		}
	};

	public InterstitialAdHelper(@NonNull Activity activity, boolean personalizedAds,
															@NonNull String adUnitIdSuffix) {
		super();
		this.activity = activity;
		this.personalizedAds = personalizedAds;
		this.adUnitId = "ca-app-pub-0000000000000000/" + adUnitIdSuffix;
	}

	public static void showIfDueFromUi(InterstitialAdHelper instance) {
		instance.showIfDue();
	}

	public static Activity getActivity(InterstitialAdHelper instance) {
		return instance.activity;
	}

	private AdRequest buildAdRequest() {
		AdRequest adRequest;
		if (this.personalizedAds) {
			adRequest = (new AdRequest.Builder()).build();
		} else {
			Bundle extras = new Bundle();
			// npa=1 is the AdMob network extra that requests non-personalized ads.
			extras.putString("npa", "1");
			adRequest = (new AdRequest.Builder())
					.addNetworkExtrasBundle(AdMobAdapter.class, extras)
					.build();
		}

		return adRequest;
	}

	/**
	 * Returns true only when an ad was shown. An ad still loading counts as not ready. An ad that
	 * is neither loading nor loaded triggers the throttled loadAd, and an ad is shown only if the
	 * newest one is already loaded.
	 */
	private boolean tryShow() {
		InterstitialAd ad;

		// Reads the field under the lock but calls the ad outside it.
		synchronized (this.lock) {
			ad = this.interstitialAd;
		}


		if (ad == null)
			return false;

		if (ad.isLoading())
			return false;

		if (ad.isLoaded()) {
			ad.show();
		} else {
			loadAd();
			synchronized (this.lock) {
				ad = this.interstitialAd;
			}
			if (ad == null || !ad.isLoaded())
				return false;
			ad.show();
		}

		// After a show the next ad is requested, subject to the 30 s throttle.
		loadAd();
		return true;
	}

	private void showIfDue() {
		long now = System.currentTimeMillis();

		// show at most one interstitial per minute
		if (now - AdTimeHolder.getLastInterstitialTime() > 2 * 30 * 1000) {
			// The time is stamped only when an ad was shown, so a failed attempt is tried again on
			// the next call. Trace: with a show at t, a call at t+50 s skips and one at t+61 s
			// tries.
			if(tryShow())
				AdTimeHolder.setLastInterstitialTime(now);

		}

	}

	public void loadAd() {
		synchronized (this.lock) {
			long now = System.currentTimeMillis();
			// With the last load 10 s ago nothing happens. After 31 s a new ad object replaces the
			// old one, whether that one is loading or loaded.
			if (now - this.lastLoadTime > 30 * 1000) {
				this.lastLoadTime = now;
				InterstitialAd interstitialAd = new InterstitialAd(this.activity);
				interstitialAd.setAdUnitId(this.adUnitId);
				interstitialAd.setAdListener(this.adListener);
				interstitialAd.loadAd(buildAdRequest());
				this.interstitialAd = interstitialAd;
			}
		}

	}

	/**
	 * May be called from any thread; showIfDue runs on the UI thread.
	 */
	public void scheduleShowIfDue() {
		try {
			activity.runOnUiThread(() -> {
				try {
					InterstitialAdHelper.showIfDueFromUi(InterstitialAdHelper.this);
				} catch (Throwable t) {
					Log.w("AdHelper", t);
				}
			});
		} catch (Throwable t) {
			Log.w("AdHelper", t);
		}
	}

}
