// Stub: stands in for the shrunk support library's fragment activity (a.h.a.d_2), written from its
// callers (MusicPickerActivity, FilePickerActivity). Hands on to the platform's fragment manager.
package a.h.a;

import android.app.Activity;

public class d_2 extends Activity {

    /** The fragment manager. */
    public i c() {
        return new i(getFragmentManager());
    }
}
