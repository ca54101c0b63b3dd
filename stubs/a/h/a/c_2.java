// Stub: stands in for the shrunk support library's fragment (a.h.a.c_2), written from its callers
// (MusicLibraryFragment, FilePickerFragment, MusicPickerActivity). It is a platform
// android.app.Fragment whose lifecycle methods hand on to the short-named ones the callers override.
package a.h.a;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class c_2 extends Fragment {

    /** Instantiates the named fragment class with these arguments. */
    public static c_2 a(Context context, String className, Bundle args) {
        return (c_2) Fragment.instantiate(context, className, args);
    }

    /** The activity. */
    public final Activity d() {
        return getActivity();
    }

    /** The arguments. */
    public final Bundle i() {
        return getArguments();
    }

    /** Sets the arguments. */
    public void m(Bundle args) {
        setArguments(args);
    }

    /** The loader manager. */
    public a.j.a.a_2 q() {
        return new a.j.a.a_2(getLoaderManager());
    }

    /** Whether detached. */
    public final boolean D() {
        return isDetached();
    }

    /** Creates the view; none by default. */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** The activity is created. */
    public void b(Bundle savedInstanceState) {
    }

    /** Saves the state. */
    public void e(Bundle outState) {
    }

    /** The view is destroyed. */
    public void L() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        b(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        e(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        L();
    }
}
