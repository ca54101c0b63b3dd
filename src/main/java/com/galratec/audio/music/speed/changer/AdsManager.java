/*
 * Owns the interstitial helper, built with the consent's personalization choice, and drives its
 * loading. initializeAndLoad starts the Mobile Ads SDK and then loads; loadAds only loads. helpers
 * is a one-element list, so each loop loads that one helper.
 */
package com.galratec.audio.music.speed.changer;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.MobileAds;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Helper class for the app's interstitial ads.
 */
public final class AdsManager {
	@NonNull
	private final Activity activity;
	private final InterstitialAdHelper interstitialHelper;
	private final List<InterstitialAdHelper> helpers;

	public AdsManager(@NonNull Activity activity, boolean personalizedAds) {
		this.activity = activity;

		this.interstitialHelper = new InterstitialAdHelper(this.activity,
				personalizedAds, "0000000000");
		this.helpers = CollectionsKt.listOf(interstitialHelper);
	}

	public InterstitialAdHelper getInterstitialHelper() {
		return interstitialHelper;
	}

	public void initializeAndLoad() {
		// The SDK is started before the first loadAd request is made.
		MobileAds.initialize(this.activity);
		for (InterstitialAdHelper interstitialAdHelper : this.helpers)
			interstitialAdHelper.loadAd();
	}

	/**
	 * Used on later consent checks; loadAd's 30 s throttle turns repeated calls into no-ops.
	 */
	public void loadAds() {
		for (InterstitialAdHelper interstitialAdHelper : this.helpers)
			interstitialAdHelper.loadAd();
	}


}
