// Stub: stands in for the shrunk support library's loader manager (a.j.a.a_2) and its callbacks
// (a_2.a_3), written from their caller (MusicLibraryFragment). Hands on to the platform's
// android.app.LoaderManager.
package a.j.a;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;

import a.j.b.c_2;

public class a_2 {

    /** Loader callbacks: create, finished, reset. */
    public interface a_3<D> {
        c_2<D> a(int id, Bundle args);

        void a(c_2<D> loader, D data);

        void a(c_2<D> loader);
    }

    private final LoaderManager manager;

    public a_2(LoaderManager manager) {
        this.manager = manager;
    }

    /** Starts the loader, or reuses the one already under this id. */
    public <D> void a(int id, Bundle args, a_3<D> callbacks) {
        manager.initLoader(id, args, new Callbacks<D>(callbacks));
    }

    /** Starts the loader anew, replacing the one under this id. */
    public <D> void b(int id, Bundle args, a_3<D> callbacks) {
        manager.restartLoader(id, args, new Callbacks<D>(callbacks));
    }

    private static class Callbacks<D> implements LoaderManager.LoaderCallbacks<D> {

        private final a_3<D> callbacks;

        Callbacks(a_3<D> callbacks) {
            this.callbacks = callbacks;
        }

        @Override
        public Loader<D> onCreateLoader(int id, Bundle args) {
            final c_2<D> loader = callbacks.a(id, args);
            return loader == null ? null : loader.loader();
        }

        @Override
        public void onLoadFinished(Loader<D> loader, D data) {
            callbacks.a(new c_2<D>(loader), data);
        }

        @Override
        public void onLoaderReset(Loader<D> loader) {
            callbacks.a(new c_2<D>(loader));
        }
    }
}
