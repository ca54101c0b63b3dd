/*
 * Checks and requests write access to external storage and, on a denial, offers a way to the app's
 * settings. StartupController registers the requestPermissionFlow callback with the dispatcher
 * under this helper's request code before calling requestPermission. That callback opens the
 * settings dialog for a denied storage permission, then forwards the result. The dialog registers
 * SettingsResultListener under code 401, the code OpenSettingsClickListener uses, so returning
 * from settings runs onRecheck.
 */
package com.galratec.audio.music.speed.changer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.galratec.classic.msc.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Helps with external storage permission.
 */
public final class StoragePermissionHelper {
	/**
	 * The code used for the system prompt: the first code of the given range plus one.
	 */
	private final int requestCode;

	public StoragePermissionHelper(int firstStoragePermissionRequestCode,
																 int lastStoragePermissionRequestCode) {
		super();
		// The range must span at least 10 codes: (100, 199) spans 99 and gives requestCode 101,
		// while (100, 105) throws.
		if ((lastStoragePermissionRequestCode - firstStoragePermissionRequestCode >= 10)) {
			this.requestCode = firstStoragePermissionRequestCode + 1;
		} else {
			throw new IllegalArgumentException("not enough request codes given");
		}
	}

	private void requestWithSettings(final Activity activity,
																	 final ActivityResultDispatcher requestsHandler, final Runnable onRecheck) {
		// Registered before the dialog is shown; the listener removes itself when the settings
		// result arrives.
		requestsHandler.registerActivityResultCallback(401, new SettingsResultListener(requestsHandler, onRecheck));

		// The dialog is not cancelable, so the user has to pick Settings or Cancel.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(R.string.toast_external_permission)
				.setCancelable(false)
				.setPositiveButton(R.string.settings,
						new OpenSettingsClickListener(activity))
				.setNegativeButton(R.string.cancel, CancelClickListener.INSTANCE)
				.show();
	}

	public final void requestPermission(@NonNull Activity activity) {
		if (this.hasPermission(activity)) {
			return;
		}
		ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, this.requestCode);
	}

	public final void requestPermissionFlow(@NonNull Activity activity,
																					@NonNull ActivityResultDispatcher requestsHandler,
																					@NonNull ActivityResultDispatcher.PermissionResultCallback forward,
																					@NonNull Runnable onRecheck) {
		requestsHandler.registerPermissionCallback(this.requestCode, new ActivityResultDispatcher.PermissionResultCallback() {
			@Override
			public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
				// Walks permissions and grantResults in step. An empty array, as from a cancelled
				// request, opens no dialog and is only forwarded.
				int index = 0;

				for (int length = grantResults.length; index < length; ++index) {
					// Any denial opens the settings dialog.
					if (Intrinsics.areEqual(permissions[index], Manifest.permission.WRITE_EXTERNAL_STORAGE)
							&& grantResults[index] != PackageManager.PERMISSION_GRANTED) {
						StoragePermissionHelper.requestWithSettingsStatic(StoragePermissionHelper.this, activity, requestsHandler, onRecheck);
					}
				}

				// Every result is forwarded after any dialog, including empty ones, so the caller
				// decides whether to check again.
				forward.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		});
	}

	/**
	 * Takes any Context, unlike the request methods, which need an Activity.
	 */
	public final boolean hasPermission(@NonNull Context context) {
		return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED;
	}

	static {
		new Companion(null);
	}

	public static final class Companion {
		private Companion() {
		}

		public Companion(DefaultConstructorMarker $constructor_marker) {
		}
	}

	/**
	 * Static bridge the anonymous callback uses to reach the private requestWithSettings.
	 */
	public static final void requestWithSettingsStatic(StoragePermissionHelper instance, Activity activity, ActivityResultDispatcher requestsHandler, Runnable onRecheck) {
		instance.requestWithSettings(activity, requestsHandler, onRecheck);
	}
}
