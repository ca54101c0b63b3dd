/*
 * Converts the launching Intent's extras into FilePickerFragment arguments and carries the global
 * filter and listener across to the new fragment. fromIntent takes a snapshot of both globals
 * under FilePickerSettings.lock and copies each extra that is present to its argument key.
 * newFragment writes that snapshot back under the same lock before attaching the arguments, so the
 * fragment's onCreateView finds them.
 */
package com.evsalia.filepicker;

import android.content.Intent;
import android.os.Bundle;

import java.io.FileFilter;

public class FilePickerFragmentBuilder {

	private FileFilter fileFilter;
	private FilePickerSettings.FilePickerListener pickedListener;
	private final Bundle arguments = new Bundle();
	
	/**
	 * Only extras that are present are copied, so anything left out falls back to the fragment's
	 * defaults.
	 */
	public static FilePickerFragmentBuilder fromIntent(Intent intent) {
		FilePickerFragmentBuilder builder = new FilePickerFragmentBuilder();
		Bundle builderArgs = builder.getArguments();
		
		synchronized(FilePickerSettings.lock) {
			builder.fileFilter = FilePickerSettings.getFileFilter();
			builder.pickedListener = FilePickerSettings.getListener();
		}
		
		copyBooleanExtra(intent, builderArgs, "com.evsalia.filepicker.FilePickerActivity.EXTRA_BOOLEAN_PICK_FOLDER", "com.evsalia.filepicker.FilePickerFragment.ARGUMENT_BOOLEAN_PICK_FOLDER");
		copyBooleanExtra(intent, builderArgs, "com.evsalia.filepicker.FilePickerActivity.EXTRA_BOOLEAN_NEW_FOLDER_AVAILABLE", "com.evsalia.filepicker.FilePickerFragment.ARGUMENT_BOOLEAN_NEW_FOLDER_AVAILABLE");
		
		copyBooleanExtra(intent, builderArgs, "com.evsalia.filepicker.FilePickerActivity.EXTRA_BOOLEAN_USE_GLOBAL_FILE_FILTER", "com.evsalia.filepicker.FilePickerFragment.ARGUMENT_BOOLEAN_USE_GLOBAL_FILE_FILTER");
		copyBooleanExtra(intent, builderArgs, "com.evsalia.filepicker.FilePickerActivity.EXTRA_BOOLEAN_USE_GLOBAL_ON_FILE_PICKED_LISTENER", "com.evsalia.filepicker.FilePickerFragment.ARGUMENT_BOOLEAN_USE_GLOBAL_ON_FILE_PICKED_LISTENER");
		
		// The value is copied as a string, since the fragment reads this argument with
		// getStringArgument and loads the named class.
		copyStringExtra(intent, builderArgs, "com.evsalia.filepicker.FilePickerActivity.EXTRA_BOOLEAN_FILE_FILTER_CLASS", "com.evsalia.filepicker.FilePickerFragment.ARGUMENT_BOOLEAN_FILE_FILTER_CLASS");
		copyStringExtra(intent, builderArgs, "com.evsalia.filepicker.FilePickerActivity.EXTRA_STRING_FILE_IMAGE_RESOURCE_PROVIDER_CLASS_NAME", "com.evsalia.filepicker.FilePickerFragment.ARGUMENT_STRING_FILE_IMAGE_RESOURCE_PROVIDER_CLASS_NAME");
		copyStringExtra(intent, builderArgs, "com.evsalia.filepicker.FilePickerActivity.EXTRA_STRING_STARTING_FOLDER_ABSOLUTE_PATH", "com.evsalia.filepicker.FilePickerFragment.ARGUMENT_STRING_STARTING_FOLDER_ABSOLUTE_PATH");
		
		return builder;
	}
	
	
	
	private static void copyBooleanExtra(Intent src, Bundle dst, String srcKey, String dstKey) {
		// Skipping absent extras matters: writing false would override the fragment's
		// FilePickerSettings defaults for pick-folder and new-folder.
		if (src.hasExtra(srcKey)) {
			dst.putBoolean(dstKey, src.getBooleanExtra(srcKey, false));
		}
	}
	
	private static void copyStringExtra(Intent src, Bundle dst, String srcKey, String dstKey) {
		if (src.hasExtra(srcKey)) {
			dst.putString(dstKey, src.getStringExtra(srcKey));
		}
	}
	
	/**
	 * For a builder not made by fromIntent, both fields are null, so this resets the global filter
	 * and listener to null.
	 */
	public FilePickerFragment newFragment() {
		synchronized(FilePickerSettings.lock) {
			FilePickerSettings.setFileFilter(fileFilter);
			FilePickerSettings.setListener(pickedListener);
		}
		FilePickerFragment fragment = new FilePickerFragment(); 
		fragment.setArguments(arguments);
		return fragment;
	}
	
	/**
	 * Returns this so calls can be chained; the fragment returns its result under this extra name.
	 */
	public FilePickerFragmentBuilder setResultKey(String resultKeyName) {
		arguments.putString("com.evsalia.filepicker.FilePickerFragment.ARGUMENT_STRING_RESULT_STRING_ABSOLUTEPATH_NAME", resultKeyName);
		return this;
	}
	
	/**
	 * Returns the builder's own bundle, which fromIntent fills and newFragment attaches to the
	 * fragment.
	 */
	public Bundle getArguments() {
		return arguments;
	}
	
	
}
