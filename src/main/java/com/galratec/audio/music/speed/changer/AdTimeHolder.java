/*
 * Holds, in one static field shared by all InterstitialAdHelper instances, when the last
 * interstitial was shown.
 */
package com.galratec.audio.music.speed.changer;

public final class AdTimeHolder {
	/**
	 * Starts 61 s back, so the first 60 s check passes.
	 */
	private static long lastInterstitialTime = System.currentTimeMillis() - 61000;

	public static long getLastInterstitialTime() {
		return lastInterstitialTime;
	}

	public static void setLastInterstitialTime(long time) {
		lastInterstitialTime = time;
	}
}
