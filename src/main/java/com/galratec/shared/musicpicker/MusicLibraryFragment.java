/*
 * Lists audio from the device's external media store and lets the user pick one track. Text typed
 * in the search box filters titles, artists and albums through a cursor loader that is restarted
 * on each change; onActivityCreated sets up the adapter, hides the list behind a progress bar and
 * starts the first load, and onLoadFinished swaps in the cursor and reveals it. Tapping a row
 * returns the track's content URI and a "title (artist)" label to the host activity and finishes
 * it.
 */
package com.galratec.shared.musicpicker;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Audio.Media;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import app.res.ids.LayoutIds;
import app.res.ids.ViewIds;

import java.util.Locale;

public class MusicLibraryFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Static, so every instance in the process draws from one counter and gets its own loader id.
     */
    private static final IdGenerator idGenerator = new IdGenerator();

    private ListView listView;
    private RelativeLayout contentLayout;
    private ProgressBar progressBar;
    private SimpleCursorAdapter adapter;
    private EditText searchBox;
    private String query;
    private final int loaderId = idGenerator.nextId();
    /**
     * Guards query, which the text watcher writes and onCreateLoader reads.
     */
    private final Object lock = new Object();

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            applyQuery(s.toString());
        }

        @Override
        public void afterTextChanged(final Editable s) {
        }
    };

    private final Uri mediaUri = Media.EXTERNAL_CONTENT_URI;
    private final String[] projection = {
            Media._ID, Media.TITLE, Media.ARTIST, Media.ALBUM };
    /**
     * All three placeholders receive the same mask, so a row matches if any of the three columns
     * contains the text.
     */
    private final String selection = String.format(
            " LOWER(%s) LIKE ? OR LOWER(%s) LIKE ? OR LOWER(%s) LIKE ? ",
            Media.TITLE, Media.ARTIST, Media.ALBUM);

    private void finishWithResult(final Uri data, final String displayString) {
        final Intent intent = new Intent();
        // Matches the result key given to the file picker tab in the picker activity.
        intent.putExtra("absolutepath", data.toString());
        intent.putExtra("sourcename", displayString);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    private CursorLoader buildCursorLoader(String query) {
        final String currentSelection;
        final String[] currentSelectionArgs;

        // A null query drops the filter and loads every track, sorted by lowercased title.
        if (query == null) {
            currentSelection = null;
            currentSelectionArgs = null;
        } else {
            currentSelection = selection;
            currentSelectionArgs = buildSelectionArgs(query);
        }
        return new CursorLoader(
                getActivity(), mediaUri, projection, currentSelection, currentSelectionArgs,
                "LOWER(" + Media.TITLE + ") ASC");
    }

    private boolean applyQuery(String query) {
        synchronized (lock) {
            // Empty text is treated as no filter; the checks below then skip a restart when the
            // filter is unchanged, e.g. "" while query is already null.
            if (TextUtils.isEmpty(query)) {
                query = null;
            }
            if (this.query == null && query == null) {
                return true;
            } else if (this.query != null && this.query.equals(query)) {
                return true;
            }
            // The field is set before the restart because onCreateLoader builds the new loader
            // from it.
            this.query = query;
            getLoaderManager().restartLoader(loaderId, null, this);
            return true;
        }
    }

    private String[] buildSelectionArgs(String query) {
        // For "Abc" the mask is "%abc%", which the selection compares to lowercased columns,
        // giving a case-insensitive substring match.
        final String mask = '%' + query.toLowerCase(Locale.ENGLISH) + '%';
        return new String[]{mask, mask, mask};
    }

    private void showEmptyMessage(String message) {
        final TextView emptyView = new TextView(getActivity());
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setText(message);
        // A ListView shows only an empty view that stands in the layout: it fills the list's place.
        contentLayout.addView(emptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listView.setEmptyView(emptyView);
    }

    private void setContentVisible(final boolean visible) {
        progressBar.setVisibility(visible ? View.GONE : View.VISIBLE);
        contentLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the watcher stops text changes on a discarded view from restarting the loader.
        searchBox.removeTextChangedListener(searchWatcher);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Ids other than this instance's are not served.
        if (id != loaderId) {
            return null;
        }
        synchronized (lock) {
            return buildCursorLoader(query);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup root, Bundle bundle) {
        if (root == null) {
            return null;
        }
        // Not attached here; the fragment manager adds the returned view to root.
        final View view = layoutInflater.inflate(LayoutIds.tab_music_library, root, false);
        listView = view.findViewById(ViewIds.listView);
        contentLayout = view.findViewById(ViewIds.relativeLayoutForTab);
        progressBar = view.findViewById(ViewIds.progressBar);
        searchBox = view.findViewById(ViewIds.editTextSearch);
        searchBox.addTextChangedListener(searchWatcher);
        return view;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        if (cursorLoader.getId() != loaderId) {
            return;
        }
        // Drops the adapter's reference before the loader closes the old cursor.
        adapter.swapCursor(null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        if (cursorLoader.getId() != loaderId) {
            return;
        }
        // swapCursor leaves the old cursor open; the loader closes it.
        adapter.swapCursor(cursor);
        setContentVisible(true);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        showEmptyMessage("No music");
        // Starts with no cursor; title and artist fill the two lines of each row.
        adapter = new SimpleCursorAdapter(
                getActivity(),
                android.R.layout.simple_list_item_2,
                null,
                new String[] {Media.TITLE, Media.ARTIST},
                new int[] {android.R.id.text1, android.R.id.text2},
                0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                // The adapter returns its cursor moved to the clicked row.
                final Cursor item = (Cursor) adapter.getItem(position);
                final long rowId = item.getLong(item.getColumnIndex(Media._ID));
                final String displayString = item.getString(item.getColumnIndex(Media.TITLE))
                        + " (" + item.getString(item.getColumnIndex(Media.ARTIST)) + ")";
                // For row id 42 this yields the external media URI with "/42" appended.
                finishWithResult(ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, rowId),
                        displayString);
            }
        });
        // The list stays hidden behind the progress bar until the first load finishes.
        setContentVisible(false);
        // initLoader reuses an existing loader with this id, so a recreated view gets the previous
        // results.
        getLoaderManager().initLoader(loaderId, null, this);
    }
}
