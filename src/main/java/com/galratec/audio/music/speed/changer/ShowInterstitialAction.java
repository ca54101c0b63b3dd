/*
 * Stateless function object for AdConsentHelper.runWithAdsManager that asks the manager's
 * interstitial helper to show an ad if the once-per-minute limit allows. As a Function1, invoke
 * must return Unit.INSTANCE.
 */
package com.galratec.audio.music.speed.changer;

import androidx.annotation.NonNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ShowInterstitialAction extends Lambda<Unit> implements Function1<AdsManager, Unit> {
	public static final ShowInterstitialAction
			INSTANCE = new ShowInterstitialAction();

	public final void showInterstitialAd(@NonNull AdsManager adsManager) {
		adsManager.getInterstitialHelper().scheduleShowIfDue();
	}

	ShowInterstitialAction() {
		// Arity 1, matching Function1.
		super(1);
	}

	@Override
	public Unit invoke(AdsManager adsManager) {
		showInterstitialAd(adsManager);
		return Unit.INSTANCE;
	}
}
