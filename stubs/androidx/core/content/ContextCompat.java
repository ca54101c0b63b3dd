// Stub: stands in for androidx.core's ContextCompat (not served by any registry), written from its
// caller (StoragePermissionHelper). Hands on to the platform's Context.checkSelfPermission.
package androidx.core.content;

import android.content.Context;

public class ContextCompat {

    /**
     * Needs API 23 here, unlike androidx's ContextCompat, which works on every API level.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
