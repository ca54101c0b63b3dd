/*
 * Runs the music picker flow end to end. MainActivity's select button starts MusicPickerActivity
 * for a result, and the test builds that activity from the captured intent and drives its library
 * and file-browsing tabs. It then hands the result back to MainActivity to check the saved source.
 * A test content provider registered under the media authority serves three audio rows and applies
 * the search argument, and paused AsyncTasks run inline, so list loading finishes when the main
 * looper idles. openPicker sets the main activity and the request in fields, and the tests return
 * results through them.
 */
package com.galratec.shared.musicpicker;

import static com.evsalia.filepicker.FolderPickerTest.button;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galratec.audio.music.speed.changer.ChangerSettings;
import com.galratec.audio.music.speed.changer.MainActivity;
import com.galratec.classic.msc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** MainActivity's Select → MusicPickerActivity (request 708), its two tabs, the result back. */
@RunWith(RobolectricTestRunner.class)
public class MusicPickerTest {

  /** MediaStore as a device has it: audio rows, filtered by the LIKE masks the app passes. */
  public static class MediaProvider extends ContentProvider {
    /**
     * Each row gives id, title, artist and album in that order; id 8 is what the library test
     * expects at the end of the result URI.
     */
    static final Object[][] ROWS = {
        {7L, "Blue Moon", "Ella", "Songs"}, {8L, "Morning", "Grieg", "Peer Gynt"}, {9L, "Yesterday", "Beatles", "Help"}};

    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
      final MatrixCursor cursor = new MatrixCursor(projection);
      for (Object[] row : ROWS) {
        // Title, artist and album are lowercased and joined with newlines before comparing.
        final String text = (row[1] + "\n" + row[2] + "\n" + row[3]).toLowerCase();
        // Only the first selection argument is used, as a plain substring test with its %
        // wildcards removed; with no arguments, every row is returned.
        if (args == null || text.contains(args[0].replace("%", ""))) {
          cursor.addRow(row);
        }
      }
      return cursor;
    }
    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
  }

  private MainActivity main;
  private ShadowActivity.IntentForResult request;

  /** MainActivity's Select button opens the picker (request 708); the picker is built from that intent. */
  private MusicPickerActivity openPicker() {
    // Granted before the activities are built, so they start with storage access already allowed.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    // Registered under the media authority, the same one that the returned content URIs use.
    Robolectric.setupContentProvider(MediaProvider.class, "media");
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the cursor loader's query runs when the looper idles
    main = Robolectric.buildActivity(MainActivity.class).setup().get();
    main.findViewById(R.id.buttonSelectSource).performClick();
    // The select click records an activity start for result instead of launching it; the test
    // takes that intent and its request code from the main activity's shadow.
    request = shadowOf(main).getNextStartedActivityForResult();
    assertEquals(708, request.requestCode);
    // Building the picker from the recorded intent gives it what MainActivity sent; idling the
    // looper then lets the library list load.
    final MusicPickerActivity picker = Robolectric.buildActivity(MusicPickerActivity.class, request.intent).setup().get();
    ShadowLooper.idleMainLooper();
    return picker;
  }

  private static String text(View row, int id) {
    return ((TextView) row.findViewById(id)).getText().toString();
  }

  /**
   * Passing no view to reuse inflates a fresh row for the position, and title and artist are read
   * from it.
   */
  private static String song(ListView list, int position) {
    final View view = list.getAdapter().getView(position, null, list);
    return text(view, android.R.id.text1) + " / " + text(view, android.R.id.text2);
  }

  @Test
  public void libraryListsFiltersAndReturnsTheTappedSong() {
    final MusicPickerActivity picker = openPicker();
    final ListView list = picker.findViewById(R.id.listView);
    assertEquals(3, list.getAdapter().getCount());
    assertEquals("Blue Moon / Ella", song(list, 0));

    final EditText search = picker.findViewById(R.id.editTextSearch);
    // An uppercase term still finds Grieg, whose row text the provider lowercases before
    // comparing.
    search.setText("GRIEG");
    ShadowLooper.idleMainLooper();
    assertEquals(1, list.getAdapter().getCount());
    assertEquals("Morning / Grieg", song(list, 0));
    search.setText("nothing like it"); // no match: "No music" shows where the list was
    ShadowLooper.idleMainLooper();
    final TextView empty = (TextView) list.getEmptyView();
    assertEquals(0, list.getAdapter().getCount());
    assertEquals("No music", empty.getText().toString());
    assertTrue(empty.isShown());
    assertFalse(list.isShown());
    // The empty view shares the list's parent, so it appears in the list's place.
    assertEquals(list.getParent(), empty.getParent());
    search.setText(""); // an empty search shows all again
    ShadowLooper.idleMainLooper();
    assertEquals(3, list.getAdapter().getCount());
    assertTrue(list.isShown());
    assertFalse(empty.isShown());

    // Position 1 of the full list is Morning, with id 8, which becomes the content URI in the
    // result; the name is the title followed by the artist in parentheses.
    list.performItemClick(null, 1, list.getAdapter().getItemId(1));
    assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
    final Intent result = shadowOf(picker).getResultIntent();
    assertEquals("content://media/external/audio/media/8", result.getStringExtra("absolutepath"));
    assertEquals("Morning (Grieg)", result.getStringExtra("sourcename"));

    // Feeds the result to MainActivity as if the picker had returned; a new ChangerSettings then
    // reads back the name and URI that MainActivity stored.
    shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result);
    final ChangerSettings settings = new ChangerSettings(main);
    assertEquals("Morning (Grieg)", settings.getSourceName());
    assertEquals(Uri.parse("content://media/external/audio/media/8"), settings.getSourceUri());
  }

  /** Selects the second tab (Robolectric's TabHost keeps tabs as specs, without indicator views). */
  private static void browseFiles(MusicPickerActivity picker) {
    final TabHost tabs = picker.findViewById(R.id.tabhost);
    tabs.setCurrentTab(1);
    assertEquals("Browse Files", shadowOf(shadowOf(tabs).getCurrentTabSpec()).getIndicatorLabel());
  }

  private static List<String> files(ListView list) {
    final List<String> names = new ArrayList<>();
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      // Reads each file-picker row's name text, in adapter order.
      names.add(text(list.getAdapter().getView(i, null, list), R.id.evsalia_filepicker_textView1));
    }
    return names;
  }

  @Test
  public void browseFilesListsFoldersFirstAndReturnsTheTappedFile() throws Exception {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a device
    final File root = Environment.getExternalStorageDirectory();
    // The folders and files are created before the picker opens, so the first listing already has
    // them.
    assertTrue(new File(root, "Rock").mkdirs() && new File(root, "jazz").mkdirs());
    final File song = new File(root, "b.mp3");
    assertTrue(song.createNewFile() && new File(root, "A.wav").createNewFile()
        && new File(root, "Rock/c.ogg").createNewFile());
    final MusicPickerActivity picker = openPicker();
    browseFiles(picker);
    final ListView list = picker.findViewById(R.id.com_evsalia_filepicker_listViewFiles);
    final List<String> top = List.of("..", "jazz", "Rock", "A.wav", "b.mp3");
    // The parent entry comes first, then folders, then files, each group ordered without regard to
    // case: jazz before Rock, A.wav before b.mp3.
    assertEquals(top, files(list));
    final Button back = button(picker, "Back");
    // Back is disabled at the starting folder, where there is nothing to return to.
    assertFalse(back.isEnabled());

    list.performItemClick(null, 2, 2); // Rock
    assertEquals(List.of("..", "c.ogg"), files(list));
    assertTrue(back.isEnabled());
    back.performClick();
    assertEquals(top, files(list));
    // At the top folder, .. leaves it; the Back key then brings the list back to the top listing.
    list.performItemClick(null, 0, 0); // ..
    picker.onBackPressed(); // the Back key walks back through the folders too
    assertEquals(top, files(list));

    list.performItemClick(null, 4, 4); // b.mp3
    // Tapping a file finishes the picker with that file's URI as the path extra.
    assertTrue(picker.isFinishing());
    final Intent result = shadowOf(picker).getResultIntent();
    assertEquals(Uri.fromFile(song).toString(), result.getStringExtra("absolutepath"));
    shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result);
    assertEquals(Uri.fromFile(song), new ChangerSettings(main).getSourceUri());
  }

  @Test
  public void backOnTheLibraryTabLeavesAfterBrowsingFolders() {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    assertTrue(new File(Environment.getExternalStorageDirectory(), "Rock").mkdirs());
    final MusicPickerActivity picker = openPicker();
    browseFiles(picker);
    ((ListView) picker.findViewById(R.id.com_evsalia_filepicker_listViewFiles)).performItemClick(null, 1, 1); // Rock
    ((TabHost) picker.findViewById(R.id.tabhost)).setCurrentTab(0);
    // Rock sits at position 1, after ..; because the library tab is shown when Back is pressed,
    // the picker finishes with a cancelled result instead of leaving Rock.
    picker.onBackPressed(); // the hidden Browse Files tab walks back no folders
    assertTrue(picker.isFinishing());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
  }

  @Test
  public void closeLeavesWithoutAResult() {
    final MusicPickerActivity picker = openPicker();
    browseFiles(picker);
    // Close ends the picker even from the file tab, with a cancelled result and no path.
    button(picker, "Close").performClick();
    assertTrue(picker.isFinishing());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
  }
}
