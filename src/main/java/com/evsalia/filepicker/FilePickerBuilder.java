/*
 * Collects picker options as extras on an intent aimed at the picker activity, then starts it. The
 * listener is an object rather than an extra value, so only a flag goes into the intent while the
 * listener itself is placed in the shared static settings just before launch.
 */
package com.evsalia.filepicker;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileFilter;

public class FilePickerBuilder {
	private final Intent intent;
	private final Context context;
	private FileFilter fileFilter;
	private FilePickerSettings.FilePickerListener listener;

	public FilePickerBuilder(Context context) {
		this.context = context;
		intent = new Intent(context, FilePickerActivity.class);
	}

	public FilePickerBuilder setOnFilePickedListener(
			final FilePickerSettings.FilePickerListener listener) {
		intent.putExtra(
				"com.evsalia.filepicker.FilePickerActivity.EXTRA_BOOLEAN_USE_GLOBAL_ON_FILE_PICKED_LISTENER",
				true);
		this.listener = listener;
		return this;
	}

	public FilePickerBuilder setStartingFolder(final File startingFolder) {
		// A null folder is stored as a null extra rather than skipped.
		final String absolutePath = startingFolder == null ? null : startingFolder.getAbsolutePath();
		setStartingFolderPath(absolutePath);
		return this;
	}

	public FilePickerBuilder setStartingFolderPath(final String absolutePath) {
		intent.putExtra(
				"com.evsalia.filepicker.FilePickerActivity.EXTRA_STRING_STARTING_FOLDER_ABSOLUTE_PATH",
				absolutePath);
		return this;
	}

	public FilePickerBuilder setNewFolderAvailable(
			final boolean newFolderAvailable) {
		intent.putExtra(
				"com.evsalia.filepicker.FilePickerActivity.EXTRA_BOOLEAN_NEW_FOLDER_AVAILABLE",
				newFolderAvailable);
		return this;
	}

	// The picker activity reads the filter and listener from the shared static settings
	protected void applyStaticSettings() {
		// Holding the shared lock lets other holders of it see the filter and listener replaced
		// together.
		synchronized (FilePickerSettings.lock) {
			FilePickerSettings.setFileFilter(fileFilter);
			FilePickerSettings.setListener(listener);
		}
	}

	public void launch(Context context) {
		// Settings are written before the activity starts so it finds the current filter and
		// listener.
		applyStaticSettings();
		context.startActivity(intent);
	}

	public FilePickerBuilder setPickFolder(final boolean pickFolder) {
		intent.putExtra(
				"com.evsalia.filepicker.FilePickerActivity.EXTRA_BOOLEAN_PICK_FOLDER",
				pickFolder);
		return this;
	}

	public void start() {
		this.launch(this.context);
	}
}
