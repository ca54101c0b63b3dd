/*
 * Stores and reads the pitch shift in octaves, the tempo, the source Uri, its display name and the
 * backing file through the inherited preference store. Getters fall back to 0 octaves, tempo 1,
 * and null for the Uri, the name and the file when nothing was saved.
 */
package com.galratec.audio.music.speed.changer;

import android.content.Context;
import android.net.Uri;

import app.preferences.PreferenceStore;

import java.io.File;

/*Used for saving settings of the app.*/
public class ChangerSettings extends PreferenceStore {
	public static final String PITCH_OCTAVES_CHANGE = "P_PITCH_OCTAVES_CHANGE";
	public static final String SOURCE_URI = "P_SOURCE_URI";
	public static final String SOURCE_NAME = "P_SOURCE_NAME";
	/**
	 * The key string differs from the constant name, so stored data is found under
	 * "P_BACKING_SOURCE".
	 */
	public static final String SOURCE_FILE = "P_BACKING_SOURCE";
	public static final String TEMPO = "P_TEMPO";

	public ChangerSettings(Context context) {
		super(context);
	}
	
	public void setPitchOctaves(float octaves) {
		putFloat(PITCH_OCTAVES_CHANGE, octaves);
	}

	public void setSourceUri(Uri uri) {
		// A null Uri is stored as a null string, so getSourceUri later returns null for it.
		putString(SOURCE_URI, uri != null ? uri.toString() : null);
	}

	public void setBackingSource(File file) {
		putFile(SOURCE_FILE, file);
	}

	public void setSourceName(String sourceName) {
		putString(SOURCE_NAME, sourceName);
	}

	public File getBackingSource() {
		return getFile(SOURCE_FILE, null);
	}

	public void setTempo(float tempo) {
		putFloat(TEMPO, tempo);
	}

	public float getPitchOctaves() {
		return getFloat(PITCH_OCTAVES_CHANGE, 0f);
	}

	public String getSourceName() {
		return getString(SOURCE_NAME, null);
	}

	public Uri getSourceUri() {
		final String uriStr = getString(SOURCE_URI, null);
		// Converts back from the string form written by setSourceUri.
		return uriStr != null ? Uri.parse(uriStr) : null;
	}

	public float getTempo() {
		return getFloat(TEMPO, 1);
	}
}
