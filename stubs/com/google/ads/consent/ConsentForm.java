// Stand-in for Google's consent SDK (com.google.ads.consent), which no registry serves; no network.
// The form has nothing to download, so load() reports it loaded at once. show() opens a plain
// android.app.AlertDialog offering the options the builder enabled ("Personalized ads" as the
// positive button, "Non-personalized ads" as the negative one); the choice is recorded in
// ConsentInformation and reported to the listener's onConsentFormClosed (userPrefersAdFree false).
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;

import java.net.URL;

public final class ConsentForm {
	private final Context context;
	private final URL privacyUrl;
	private final ConsentFormListener listener;
	private final boolean personalizedAdsOption;
	private final boolean nonPersonalizedAdsOption;
	private boolean loaded;

	private ConsentForm(Builder builder) {
		this.context = builder.context;
		this.privacyUrl = builder.privacyUrl;
		this.listener = builder.listener;
		this.personalizedAdsOption = builder.personalizedAdsOption;
		this.nonPersonalizedAdsOption = builder.nonPersonalizedAdsOption;
	}

	/**
	 * Reports loaded before returning, on the calling thread, unlike the SDK's form, which loads a
	 * web page and reports later.
	 */
	public void load() {
		loaded = true;
		if (listener != null)
			listener.onConsentFormLoaded();
	}

	public void show() {
		if (!loaded) {
			if (listener != null)
				listener.onConsentFormError("The consent form has not been loaded.");
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle("Ads consent")
				.setMessage("Choose how ads are shown to you. Privacy policy: " + privacyUrl)
				.setCancelable(false);
		if (personalizedAdsOption)
			builder.setPositiveButton("Personalized ads", (dialog, which) -> answer(ConsentStatus.PERSONALIZED));
		if (nonPersonalizedAdsOption)
			builder.setNegativeButton("Non-personalized ads", (dialog, which) -> answer(ConsentStatus.NON_PERSONALIZED));
		builder.show();

		if (listener != null)
			listener.onConsentFormOpened();
	}

	private void answer(ConsentStatus status) {
		ConsentInformation.getInstance(context).setConsentStatus(status);
		if (listener != null)
			listener.onConsentFormClosed(status, false);
	}

	public static final class Builder {
		private final Context context;
		private final URL privacyUrl;
		private ConsentFormListener listener;
		private boolean personalizedAdsOption;
		private boolean nonPersonalizedAdsOption;

		public Builder(Context context, URL privacyUrl) {
			this.context = context;
			this.privacyUrl = privacyUrl;
		}

		public Builder withListener(ConsentFormListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder withPersonalizedAdsOption() {
			this.personalizedAdsOption = true;
			return this;
		}

		public Builder withNonPersonalizedAdsOption() {
			this.nonPersonalizedAdsOption = true;
			return this;
		}

		public ConsentForm build() {
			return new ConsentForm(this);
		}
	}
}
