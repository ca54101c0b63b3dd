/*
 * Ad setup waits for the user's consent. checkConsentAndShowAds either asks the consent SDK for
 * the user's status or, once consent is settled, reloads ads through the existing AdsManager. The
 * reply becomes a personalized or non-personalized choice. When the status is unknown for a user
 * in the EEA or of unknown location, it becomes a consent form instead, whose events come back
 * through ConsentFormCallback and its Runnable tasks. Those tasks use the static accessors below.
 * The shown callers touch consentRequired, consentForm and adsManager only inside runnables posted
 * to the activity's UI thread.
 */
package com.galratec.audio.music.speed.changer;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Helper class for personalized and non-personalized ads.
 * The ads are only initialized once the user's consent status is known.
 */
public final class AdConsentHelper {

	static {
		new Companion(null);
	}

	/**
	 * The only publisher id sent with each consent info request.
	 */
	private final String publisherId = "pub-0000000000000000";
	@NonNull
	private final Activity activity;
	private @Nullable
	AdsManager adsManager;
	/**
	 * Set to false before a request is sent and back to true when the request or showing the form
	 * fails, so the next checkConsentAndShowAds asks again.
	 */
	private boolean consentRequired = true; // consent info still has to be requested
	private final AtomicBoolean locationInEea = new AtomicBoolean(false);
	/**
	 * Holds the form currently loaded or shown. While it is non-null, loadConsentForm builds no
	 * other form; the form tasks clear it when their form closes or fails.
	 */
	private @Nullable ConsentForm consentForm;

	public AdConsentHelper(@NonNull Activity activity) {
		this.activity = activity;
	}

	private void runOnUiThread(Runnable runnable) {
		activity.runOnUiThread(runnable);
	}

	/**
	 * If consent has produced no manager yet, for example while a form is open, the else branch
	 * does nothing.
	 */
	public void checkConsentAndShowAds() {
		runOnUiThread(() -> {
			if (consentRequired) {
				requestConsentInfo();
			} else {
				AdsManager manager = adsManager;
				if (manager != null)
					manager.loadAds();
			}
		});
	}

	private void requestConsentInfo() {
		ConsentInformation consentInformation = ConsentInformation.getInstance(this.activity);
		String[] publisherIds = {publisherId};
		// Cleared before the asynchronous request, so a call made during the request takes the
		// load branch instead of requesting again.
		consentRequired = false;
		consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
			@Override
			public void onConsentInfoUpdated(final ConsentStatus consentStatus) {
				runOnUiThread(() -> {
					// Outside the EEA-or-unknown case the status is not looked at and ads start
					// personalized.
					boolean applyConsent = true;
					// User's consent status successfully updated.
					if (consentInformation.isRequestLocationInEeaOrUnknown()) {
						// user must be asked for consent
						locationInEea.set(true);

						switch (consentStatus) {
							case PERSONALIZED:
								applyConsent = true;
								break;
							case NON_PERSONALIZED:
								applyConsent = false;
								break;
							case UNKNOWN:
								// Ads are set up later, by ConsentFormClosedTask, with the choice
								// made in the form.
								loadConsentForm();
								return;
							default:
								return;
						}
					}

					applyConsent(applyConsent);
				});
			}

			@Override
			public void onFailedToUpdateConsentInfo(String errorDescription) {
				runOnUiThread(() -> {
					Log.e("AdConsentHelper", "Getting consent failed: " + errorDescription);
					// Lets the next checkConsentAndShowAds send the request again.
					consentRequired = true;
				});
			}
		});
	}

	private void loadConsentForm() {
		if (this.consentForm != null)
			return;

		URL privacyUrl;
		try {
			privacyUrl = new URL("http://privacy.example/providers_interface/privacy_policy");
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return;
		}

		// The listener is built before the form exists, so it gets this holder, which is filled
		// right after build. The tasks compare its content with consentForm to tell whether their
		// form is still the current one.
		AtomicReference<ConsentForm> reference = new AtomicReference<>();

		ConsentForm consentForm = new ConsentForm.Builder(activity, privacyUrl)
				.withListener(new ConsentFormCallback(this, reference))
				.withPersonalizedAdsOption()
				.withNonPersonalizedAdsOption()
				.build();

		reference.set(consentForm);

		// Loading is asynchronous; ConsentFormLoadedTask stores and shows the form once
		// onConsentFormLoaded arrives.
		consentForm.load();
	}

	private void applyConsent(boolean personalizedAds) {
		runOnUiThread(() -> {
			// Only the first consent decision creates the manager. Later decisions are ignored and
			// keep the first personalization choice.
			if (adsManager != null)
				return;
			adsManager = new AdsManager(activity, personalizedAds);

			// Initialize the Google Mobile Ads SDK.
			adsManager.initializeAndLoad();
		});
	}

	/**
	 * Runs action on the UI thread with the manager, or skips it silently while consent has
	 * produced none.
	 */
	public void runWithAdsManager(
			@NonNull Function1<? super AdsManager, Unit> action) {
		runOnUiThread(() -> {
					AdsManager manager = adsManager;
					if (manager != null) {
						action.invoke(manager);
					}
				}
		);
	}

	/**
	 * Static entry points for the form tasks, which are separate classes and can't reach the
	 * private members.
	 */
	public static void postToUi(AdConsentHelper helper, Runnable runnable) {
		helper.runOnUiThread(runnable);
	}

	public static void setConsentForm(AdConsentHelper helper, ConsentForm consentForm) {
		helper.consentForm = consentForm;
	}

	public static ConsentForm getConsentForm(AdConsentHelper helper) {
		return helper.consentForm;
	}

	public static void applyConsentDirect(AdConsentHelper helper, boolean personalizedAds) {
		helper.applyConsent(personalizedAds);
	}

	public static void setConsentRequired(AdConsentHelper helper, boolean consentRequired) {
		helper.consentRequired = consentRequired;
	}

	public static Activity getActivity(AdConsentHelper helper) {
		return helper.activity;
	}

	public static final class Companion {
		private Companion() {
		}

		public Companion(DefaultConstructorMarker $constructor_marker) {
		}
	}
}
