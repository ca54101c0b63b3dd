/*
 * Hosts a single file picker fragment under a fixed tag and hands the back key to that fragment's
 * goBack while it is present, falling back to the default behaviour otherwise.
 */
package com.evsalia.filepicker;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import app.ids.ViewIds;
import app.res.ids.LayoutIds;

public class FilePickerActivity extends Activity {

	@Override
	public void onBackPressed() {
		final Fragment fragment = getFragmentManager().findFragmentByTag(
				"com.evsalia.filepicker.FilePickerActivity.FRAGMENT_TAG");
		if (fragment instanceof FilePickerFragment) {
			((FilePickerFragment) fragment).goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.evsalia_filepicker_activity);

		// After recreation the fragment manager restores the tagged fragment, so a new one is
		// built only on first creation; this avoids stacking duplicates.
		if (getFragmentManager().findFragmentByTag("com.evsalia.filepicker.FilePickerActivity.FRAGMENT_TAG") == null) {
			final FilePickerFragmentBuilder builder = FilePickerFragmentBuilder.fromIntent(getIntent());
			// Fragment settings come from the launching intent, with the result key fixed here.
			builder.setResultKey("com.evsalia.filepicker.FilePickerActivity.RESULT_STRING_ABSOLUTEPATH_NAME");
			final FilePickerFragment fragment = builder.newFragment();
			final FragmentTransaction trans = getFragmentManager().beginTransaction();
			trans.add(ViewIds.evsalia_filepicker_activityRoot, fragment,
					"com.evsalia.filepicker.FilePickerActivity.FRAGMENT_TAG");
			trans.commit();
		}
	}
}
