// Stub: stands in for the shrunk support library's fragment transaction (a.h.a.m), written from its
// callers. Hands on to the platform's android.app.FragmentTransaction.
package a.h.a;

import android.app.FragmentTransaction;

public class m {

    private final FragmentTransaction transaction;

    m(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** Adds the fragment to the container under the tag. */
    public void a(int containerViewId, c_2 fragment, String tag) {
        transaction.add(containerViewId, fragment, tag);
    }

    /** Detaches the fragment. */
    public void b(c_2 fragment) {
        transaction.detach(fragment);
    }

    /** Attaches the fragment again. */
    public void a(c_2 fragment) {
        transaction.attach(fragment);
    }

    /** Commits. */
    public int a() {
        return transaction.commit();
    }
}
