/*
 * Follows the export dialog's Change folder button into FilePickerActivity and back. A short WAV
 * is loaded so that Save opens the export dialog; the picker is then started from the intent
 * MainActivity fired, a folder is created and chosen, and the export dialog must show its path.
 * The picker is reopened in that folder to check three refusals: an existing name cannot be
 * created again, tapping a file in folder mode picks nothing, and a folder that no longer exists
 * is refused on Ok. Robolectric does not start the picker by itself, so each picker is built from
 * the recorded intent.
 */
package com.evsalia.filepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.audio.wav.WavHeader;

import com.galratec.audio.music.speed.changer.ChangerSettings;
import com.galratec.audio.music.speed.changer.MainActivity;
import com.galratec.classic.msc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The export dialog's Change folder → FilePickerLauncher → FilePickerActivity in folder mode. */
@RunWith(RobolectricTestRunner.class)
public class FolderPickerTest {

  /** A button of the file picker's button row, found by its label (the music picker's Browse Files tab too). */
  public static Button button(Activity picker, String label) {
    // Every child of the button row is cast to Button, and the label must match the button text
    // exactly.
    final ViewGroup buttons = picker.findViewById(R.id.com_evsalia_filepicker_linearLayoutForButtons);
    for (int i = 0; i < buttons.getChildCount(); i++) {
      if (((Button) buttons.getChildAt(i)).getText().equals(label)) {
        return (Button) buttons.getChildAt(i);
      }
    }
    // Failing here names the missing label instead of leaving a null to fail later.
    throw new AssertionError("no button " + label);
  }

  private static void newFolder(FilePickerActivity picker, String name) {
    // New Folder opens a dialog whose content view is the name field.
    button(picker, "New Folder").performClick();
    final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    ((EditText) shadowOf(dialog).getView()).setText(name);
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Runs what the positive button posted, such as the toast and the list refresh, before the
    // caller checks them.
    ShadowLooper.idleMainLooper();
  }

  @Test
  public void changeFolderPicksANewFolderAndRefusesOneThatCannotBeWritten() throws Exception {
    final Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    // With storage mounted, the export dialog starts in the external storage folder, as the first
    // check expects.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    final File storage = Environment.getExternalStorageDirectory();
    // A loaded source (a short silent WAV, as MainActivity restores it on resume) enables Save.
    final File song = new File(app.getFilesDir(), "song.wav");
    try (FileOutputStream out = new FileOutputStream(song)) {
      // Mono 16-bit at 8000 Hz with 800 data bytes: 400 frames, 50 ms of silence.
      out.write(WavHeader.buildHeader(1, (byte) 16, 8000, 800));
      out.write(new byte[800]);
    }
    final ChangerSettings settings = new ChangerSettings(app);
    settings.setSourceUri(Uri.fromFile(song));
    settings.setBackingSource(song);
    // The settings are stored before the activity is built so that it restores the song during
    // setup.
    final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    main.findViewById(R.id.imageButtonSave).performClick();
    final AlertDialog export = ShadowAlertDialog.getLatestAlertDialog();
    final TextView folderLabel = export.findViewById(R.id.textViewFolderPath);
    assertEquals(storage.getAbsolutePath(), folderLabel.getText().toString());

    export.findViewById(R.id.buttonChangeFolder).performClick();
    // The click only records the intent; the picker is built from it by hand.
    final Intent intent = shadowOf(main).getNextStartedActivity();
    assertEquals(FilePickerActivity.class.getName(), intent.getComponent().getClassName());
    FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, intent).setup().get();
    final TextView path = picker.findViewById(R.id.com_evsalia_filepicker_topLabel);
    // The picker opens in the folder that the export dialog showed.
    assertEquals("Path: " + storage.getAbsolutePath(), path.getText().toString());

    // Creating a folder also moves the picker into it.
    newFolder(picker, "Exports");
    final File exports = new File(storage, "Exports");
    assertTrue(exports.isDirectory());
    assertEquals("Folder created.", ShadowToast.getTextOfLatestToast());
    assertEquals("Path: " + exports.getAbsolutePath(), path.getText().toString());
    assertEquals(1, ((ListView) picker.findViewById(R.id.com_evsalia_filepicker_listViewFiles)).getCount()); // ".."

    // In folder mode, Ok picks the folder shown and finishes the picker, and the export dialog's
    // label takes the new path.
    button(picker, "Ok").performClick();
    assertTrue(picker.isFinishing());
    assertEquals(exports.getAbsolutePath(), folderLabel.getText().toString());

    // The picker opens in the chosen folder; a name that exists cannot be made again.
    final File gone = new File(exports, "gone");
    // One folder and one file, so the list holds .., gone and old.flac; the test takes position 1
    // as gone and position 2 as old.flac.
    assertTrue(gone.mkdir() && new File(exports, "old.flac").createNewFile());
    export.findViewById(R.id.buttonChangeFolder).performClick();
    picker = Robolectric.buildActivity(FilePickerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    // The picker reopened in Exports, where gone already exists.
    newFolder(picker, "gone");
    assertEquals("You cannot create folder: `gone` here.", ShadowToast.getTextOfLatestToast());
    final ListView list = picker.findViewById(R.id.com_evsalia_filepicker_listViewFiles);
    list.performItemClick(null, 2, 2); // in folder mode a file tap picks nothing
    assertFalse(picker.isFinishing());
    // A folder that cannot be written is refused. Tests may run as root, whom permissions do not
    // stop, so the folder is removed while the picker shows it.
    list.performItemClick(null, 1, 1);
    // The tap moved the picker into gone; deleting it leaves a path that cannot be written
    // whatever the user's rights.
    assertTrue(gone.delete());
    button(picker, "Ok").performClick();
    assertEquals("You cannot write to this folder.", ShadowToast.getTextOfLatestToast());
    // The refused choice leaves the earlier folder in place.
    assertEquals(exports.getAbsolutePath(), folderLabel.getText().toString());
  }
}
