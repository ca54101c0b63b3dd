package com.evsalia.filepicker;

import a.h.a.m;

import android.os.Bundle;

import app.ids.ViewIds;
import app.res.ids.LayoutIds;

public class FilePickerActivity extends a.h.a.d_2 {

	@Override
	public void onBackPressed() {
		final a.h.a.c_2 fragment = c().a(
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

		// Adds the fragment only when none is stored under the tag, so recreation does not stack a
		// second one.
		if (c().a("com.evsalia.filepicker.FilePickerActivity.FRAGMENT_TAG") == null) {
			final FilePickerBuilder2 builder = FilePickerBuilder2.fromIntent(getIntent());
			// The result is stored under this key rather than the one the music picker uses.
			builder.setResultKey("com.evsalia.filepicker.FilePickerActivity.RESULT_STRING_ABSOLUTEPATH_NAME");
			final FilePickerFragment fragment = builder.newFragment();
			final m trans = c().a();
			trans.a(ViewIds.evsalia_filepicker_activityRoot, fragment,
					"com.evsalia.filepicker.FilePickerActivity.FRAGMENT_TAG");
			trans.a();
		}
	}
}
