// Stub: stands in for the shrunk support library's fragment manager (what a.h.a.d_2.c() returns),
// written from its callers. Hands on to the platform's android.app.FragmentManager.
package a.h.a;

import android.app.FragmentManager;

public class i {

    private final FragmentManager manager;

    i(FragmentManager manager) {
        this.manager = manager;
    }

    /** Finds the fragment added under this tag, or null. */
    public c_2 a(String tag) {
        return (c_2) manager.findFragmentByTag(tag);
    }

    /** Begins a transaction. */
    public m a() {
        return new m(manager.beginTransaction());
    }

    /** Executes the pending transactions. */
    public boolean b() {
        return manager.executePendingTransactions();
    }
}
