/*
 * Keeps one directory path under the key "lastdir" in a private preferences file.
 * FilePickerFragment saves it on each pick, and getLastDirectory returns null until a path has
 * been stored.
 */
package com.evsalia.filepicker;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

class LastDirectoryStore {
	private SharedPreferences prefs;
	
	public LastDirectoryStore(Context context) {
		prefs = context.getSharedPreferences("com.evsalia.filepicker", Context.MODE_PRIVATE);
	}
	
	public File getLastDirectory() {
		String path = prefs.getString("lastdir", null);
		if (path == null) return null;
		else return new File(path);
	}
	
	public void saveLastDirectory(File dir) {
		// A null dir is ignored, so an earlier saved path stays.
		if (dir == null) return;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("lastdir", dir.getAbsolutePath());
		// commit writes synchronously on the calling thread before returning.
		editor.commit();
	}
}
