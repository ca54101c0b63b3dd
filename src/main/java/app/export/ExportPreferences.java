/*
 * Stores the export format code and the last chosen folder under a named preference namespace.
 */
package app.export;

import android.content.Context;

import app.preferences.PreferenceStore;

import java.io.File;

public class ExportPreferences extends PreferenceStore {
    public ExportPreferences(Context context, String namespace) {
        super(context, namespace);
    }

    public void setFormat(int format) {
        putInt("P_FORMAT", format);
    }

    public void setLastFolder(File folder) {
        putFile("P_LAST_FOLDER", folder);
    }

    public int getFormat() {
        // defaults to FLAC
        return getInt("P_FORMAT", 1);
    }

    public File getLastFolder() {
        File result = super.getFile("P_LAST_FOLDER", null);
        // With nothing stored, falls back to the store's external directory and saves it, so later
        // calls return the same folder.
        if (result == null) {
            result = getExternalDir();
            setLastFolder(result);
        }
        return result;
    }
}
