// Stub: stands in for the shrunk support library's simple cursor adapter (a.f.a.d_2), written from
// its caller (MusicLibraryFragment). Hands on to the platform's android.widget.SimpleCursorAdapter.
package a.f.a;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

public class d_2 extends SimpleCursorAdapter {

    public d_2(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    /** Swaps in the cursor. */
    public void c(Cursor cursor) {
        swapCursor(cursor);
    }
}
