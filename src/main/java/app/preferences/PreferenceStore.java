/*
 * Wraps one SharedPreferences file with typed getters that pass defaults through and typed setters
 * that skip the write when the stored value already matches, and otherwise commit synchronously.
 * putFile stores a File as its absolute path string through putString, and getFile rebuilds a File
 * from that string.
 */
package app.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evsalia.filepicker.FilePickerSettings;

import java.io.File;

public class PreferenceStore {
    protected final Context context;
    protected final SharedPreferences preferences;

    public PreferenceStore(Context context) {
        this(context, null);
    }

    /**
     * A null name selects the context's default shared preferences; any other name opens a private
     * file of that name.
     */
    public PreferenceStore(Context context, String preferencesName) {
        this.context = context;
        preferences = preferencesName == null ?
                PreferenceManager.getDefaultSharedPreferences(context) :
                context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    }

    protected float getFloat(String name, float defaultValue) {
        return preferences.getFloat(name, defaultValue);
    }

    protected int getInt(String name, int defaultValue) {
        return preferences.getInt(name, defaultValue);
    }

    protected File getExternalDir() {
        return FilePickerSettings.getDefaultStorageDir(context);
    }

    protected File getFile(String name, File defaultValue) {
        String path = preferences.getString(name, null);
        if (path == null) {
            return null;
        }
        return new File(path);
    }

    protected String getString(String name, String defaultValue) {
        return preferences.getString(name, defaultValue);
    }

    protected void putFloat(String name, float value) {
        if (preferences.contains(name)) {
            // a default that differs from value, so only an equal stored value skips the write
            float defValue = value == Float.MIN_VALUE ? 0 : Float.MIN_VALUE;
            // Example: value 2.5 with 2.5 stored returns here, while with 1.0 stored it falls
            // through and writes.
            if (preferences.getFloat(name, defValue) == value) {
                return;
            }
        }
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(name, value);
        editor.commit();
    }

    protected void putInt(String name, int value) {
        // value + 1 as default never equals value, so only an equal stored value skips the write
        if (preferences.contains(name) && preferences.getInt(name, value + 1) == value) {
            return;
        }
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(name, value);
        editor.commit();
    }

    protected void putFile(String name, File value) {
        // getFile yields null when no path is stored, so this first check skips only when both are
        // null. The second check treats two File objects with the same absolute path as equal,
        // such as new File("/a") against a stored "/a".
        final File oldValue = getFile(name, null);
        if (oldValue == value) {
            return;
        }
        if (oldValue != null && value != null && oldValue.getAbsolutePath().equals(value.getAbsolutePath())) {
            return;
        }

        if (value == null) {
            putString(name, null);
        } else {
            putString(name, value.getAbsolutePath());
        }
    }

    protected void putString(String name, String value) {
        // A null value never skips: it removes the key and commits even if the key was absent.
        if (preferences.contains(name) && (value != null && value.equals(preferences.getString(name, null)))) {
            return;
        }
        final SharedPreferences.Editor editor = preferences.edit();
        if (value == null) {
            editor.remove(name);
        } else {
            editor.putString(name, value);
        }
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        editor.commit();
    }
}
