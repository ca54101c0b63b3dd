/*
 * Starts a picker in folder mode with new-folder creation enabled, reporting through the given
 * listener and starting at startFolder when one is given.
 */
package com.evsalia.filepicker;

import android.content.Context;

import java.io.File;

public final class FilePickerLauncher {
	public static void launch(Context context, FilePickerSettings.FilePickerListener listener, File startFolder) {
		launchWith(context, listener, startFolder, true);
	}
	
	/**
	 * A null startFolder leaves the builder's default; with isFolderMode false, only the listener
	 * and folder would be set.
	 */
	private static void launchWith(Context context, FilePickerSettings.FilePickerListener listener, File startFolder, boolean isFolderMode) {
		FilePickerBuilder builder = new FilePickerBuilder(context);
		if (startFolder != null) {
			builder.setStartingFolder(startFolder);
		}
		builder.setOnFilePickedListener(listener);
		if (isFolderMode) {
			builder.setPickFolder(true);
			builder.setNewFolderAvailable(true);
		}
		builder.start();
	}
}
