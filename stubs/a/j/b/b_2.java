// Stub: stands in for the shrunk support library's cursor loader (a.j.b.b_2), written from its
// caller (MusicLibraryFragment). Hands on to the platform's android.content.CursorLoader.
package a.j.b;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;

public class b_2 extends c_2<Cursor> {

    public b_2(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        super(new CursorLoader(context, uri, projection, selection, selectionArgs, sortOrder));
    }
}
