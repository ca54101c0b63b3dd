/*
 * Keeps process-wide picker state in static fields: the pick listener, the file filter and mode
 * flags, read through synchronized getters. The storage directory comes from the last-directory
 * store, falling back to external storage when mounted or the app's private files directory
 * otherwise.
 */
package com.evsalia.filepicker;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileFilter;

public class FilePickerSettings {
	public interface FilePickerListener {
		void onFilePicked(final File file);

		void onPickCancelled();
	}

	public interface FileImageResourceProvider {
		Integer getImageResource(final File file);
	}

	private static FilePickerListener listener;
	private static FileFilter fileFilter;
	private static boolean pickFolderMode;
	private static boolean newFolderAllowed;
	/**
	 * Accepts every file, for callers that want no filtering.
	 */
	private static FileFilter acceptAllFilter = new FileFilter() {
		@Override
		public boolean accept(File file) {
			return true;
		}
	};

	/**
	 * Public so callers can group several setter calls; the static synchronized methods themselves
	 * lock the class object, not this one.
	 */
	public static Object lock = new Object();
	private static File storageDir;

	private static File resolveStorageDir(Context context) {
		final LastDirectoryStore dirStorage = new LastDirectoryStore(context);
		File location = dirStorage.getLastDirectory();
		// With nothing stored yet, the default is saved so later calls find it in the store.
		if (location == null) {
			location = pickDefaultDir(context);
			dirStorage.saveLastDirectory(location);
		}
		return location;
	}

	public static synchronized FileFilter getAcceptAllFilter() {
		return acceptAllFilter;
	}

	public static synchronized void setListener(
			FilePickerListener listener) {
		FilePickerSettings.listener = listener;
	}

	public static synchronized void setFileFilter(FileFilter fileFilter) {
		FilePickerSettings.fileFilter = fileFilter;
	}

	public static File getDefaultStorageDir(Context context) {
		return pickDefaultDir(context);
	}

	public static synchronized FileFilter getFileFilter() {
		return fileFilter;
	}

	public static synchronized FilePickerListener getListener() {
		return listener;
	}

	static synchronized File getStorageDir(Context context) {
		// While the field is null, each call asks the store again rather than caching the result.
		if (storageDir == null) {
			return resolveStorageDir(context);
		} else {
			return storageDir;
		}
	}

	private static File pickDefaultDir(final Context context) {
		if (isExternalStorageMounted()) {
			return Environment.getExternalStorageDirectory();
		} else {
			return context.getFilesDir();
		}
	}

	public static synchronized boolean isNewFolderAllowed() {
		return newFolderAllowed;
	}

	public static synchronized boolean isPickFolderMode() {
		return pickFolderMode;
	}

	private static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
}
