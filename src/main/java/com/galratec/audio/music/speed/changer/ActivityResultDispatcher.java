/*
 * Routes activity results and permission results to callbacks keyed by request code, so the
 * activity's overrides can forward everything to one place. Callbacks sit in two separate sparse
 * arrays, and a result whose code has no callback is dropped silently.
 */
package com.galratec.audio.music.speed.changer;

import android.content.Intent;
import android.util.SparseArray;

public final class ActivityResultDispatcher {
    /**
     * Registering again under the same request code replaces the earlier callback, because
     * SparseArray.append falls back to a keyed put when the key is not larger than every stored
     * key.
     */
    private final SparseArray<PermissionResultCallback> permissionCallbacks = new SparseArray();
    private final SparseArray<ActivityResultCallback> activityResultCallbacks = new SparseArray();

    public final void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResultCallback cb = this.activityResultCallbacks.get(requestCode);
        if (cb != null) {
            cb.onActivityResult(requestCode, resultCode, data);
        }
    }

    public final void registerActivityResultCallback(int requestCode, ActivityResultCallback cb) {
        this.activityResultCallbacks.append(requestCode, cb);
    }

    public final void registerPermissionCallback(int requestCode, PermissionResultCallback cb) {
        this.permissionCallbacks.append(requestCode, cb);
    }

    public final void dispatchPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionResultCallback cb = this.permissionCallbacks.get(requestCode);
        if (cb != null) {
            cb.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Removes the entry only when it holds this same callback instance, so a newer callback
     * registered under the same code stays in place.
     */
    public final void unregisterActivityResultCallback(int requestCode, ActivityResultCallback cb) {
        if (this.activityResultCallbacks.get(requestCode, null) == cb) {
            this.activityResultCallbacks.remove(requestCode);
        }
    }

    public interface PermissionResultCallback {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    public interface ActivityResultCallback {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
