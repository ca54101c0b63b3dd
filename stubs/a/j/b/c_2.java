// Stub: stands in for the shrunk support library's loader (a.j.b.c_2), written from its caller
// (MusicLibraryFragment). Wraps a platform android.content.Loader.
package a.j.b;

import android.content.Loader;

public class c_2<D> {

    private final Loader<D> loader;

    public c_2(Loader<D> loader) {
        this.loader = loader;
    }

    /** The platform loader doing the work. */
    public Loader<D> loader() {
        return loader;
    }

    /** The id. */
    public int g() {
        return loader.getId();
    }
}
