package com.galratec.audio.music.speed.changer;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

/**
 * Takes care of different aspects of the actual application, like permission handling,
 * ads, etc.
 */
public final class StartupController {
	@NonNull
	private final Activity activity;
	private final StoragePermissionHelper storagePermission;
	private final AdConsentHelper consentHelper;
	private final ActivityResultDispatcher resultDispatcher;

	public StartupController(@NonNull Activity activity,
													 @NonNull ActivityResultDispatcher resultDispatcher) {
		this.activity = activity;
		this.resultDispatcher = resultDispatcher;

		// Request codes 100 to 199; the helper needs at least 10, and uses 101.
		this.storagePermission = new StoragePermissionHelper(100, 199);

		this.consentHelper = new AdConsentHelper(this.activity);
	}

	/**
	 * Returns false and shows the system permission request when the permission is missing.
	 */
	public final boolean ensureStoragePermission() {
		if (!this.storagePermission.hasPermission(this.activity)) {
			this.storagePermission.requestPermission(this.activity);
			return false;
		}
		return true;
	}

	public final void requestStoragePermission() {
		// A grant is checked again by the result callback; after a denial only the return from
		// settings checks again.
		storagePermission.requestPermissionFlow(activity, this.resultDispatcher, new ActivityResultDispatcher.PermissionResultCallback() {
					@Override
					public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
						// Empty results are Android's cancellation of a request made while one is pending;
						// asking again then would be cancelled again, without end. A denial already shows
						// the settings dialog; asking again as well would, once denied for good, be denied
						// at once and stack dialogs without end.
						if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) ensureStoragePermission();
					}

				}
				, () -> ensureStoragePermission());

		// Shows the request right away; the callbacks above handle the answer.
		ensureStoragePermission();
	}

	public void checkConsent() {
		consentHelper.checkConsentAndShowAds();
	}

	public void showInterstitial() {
		// Nothing happens until consent has created an AdsManager.
		consentHelper.runWithAdsManager(ShowInterstitialAction.INSTANCE);
	}
}
