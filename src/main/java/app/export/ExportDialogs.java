/*
 * Builds the export dialog and starts at most one AudioConvertTask at a time. ExportForm fills in
 * the filename, format and folder from the current URI and stored preferences. Pressing OK saves
 * the format, asks before overwriting an existing file and then starts the task. activeConverter,
 * guarded by exportLock, is set when a task starts and cleared by converterListener when the task
 * reports back. reattachProgress lets a new activity show the progress of a task that is still
 * running.
 */
package app.export;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import app.audio.playback.Player;
import app.dialog.DialogUtils;
import app.ids.LayoutIds;
import app.ids.ViewIds;

import com.evsalia.filepicker.FilePickerLauncher;
import com.evsalia.filepicker.FilePickerSettings;

import java.io.File;

public class ExportDialogs {
    /**
     * Guards activeConverter, which is read and written from dialog callbacks and the task's
     * completion callback.
     */
    private final Object exportLock = new Object();
    private AudioConvertTask activeConverter = null;

    public Dialog createDialog(
            final Activity activity,
            String title,
            String preferencesName,
            Uri currentUri,
            Player player,
            String namePrefix) {
        // The inflated layout must contain every view id that ExportForm looks up.
        View dialogLayout = activity.getLayoutInflater().inflate(LayoutIds.dialog_export, null);
        final ExportForm form = new ExportForm(dialogLayout, activity, preferencesName, currentUri, player, namePrefix);
        final AlertDialog exportDialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(dialogLayout)
                .setCancelable(true)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The dialog closes on OK whatever happens next; an overwrite prompt, if
                        // needed, appears as a separate dialog.
                        form.exportOrConfirm();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .create();
        exportDialog.setOwnerActivity(activity);
        return exportDialog;
    }

    /**
     * Given to every task this class starts; clearing the reference allows the next export.
     */
    private final AudioConvertTask.ConvertCallback converterListener = new AudioConvertTask.ConvertCallback() {
        @Override
        public void onConverted(Object source, File destFile) {
            synchronized (exportLock) {
                activeConverter = null;
            }
        }
    };

    /**
     * Does nothing when no export is in progress.
     */
    public synchronized void reattachProgress(Activity activity) {
        synchronized (exportLock) {
            if (activeConverter != null) {
                activeConverter.showProgress(activity, converterListener);
            }
        }
    }

    class ExportForm {
        final Player player;
        final Activity activity;
        private final ExportPreferences prefs;
        final EditText filenameEdit;
        final TextView extensionView;
        final TextView folderView;
        final Button changeFolderButton;
        final RadioButton flacButton;
        final RadioButton oggButton;
        final RadioButton wavButton;
        /**
         * formatButtons, formatCodes and extensions are parallel by index: 0 is FLAC (code 1,
         * ".flac"), 1 is OGG (code 2, ".ogg") and 2 is WAV (code 0, ".wav").
         */
        final RadioButton[] formatButtons;
        final int[] formatCodes;
        final String[] extensions;
        // format code: 0 = WAV, 1 = FLAC, 2 = OGG
        int format = 1;

        public ExportForm(View baseView, Activity activity, String preferencesName, Uri currentUri, Player player, String namePrefix) {
            this.player = player;
            this.activity = activity;
            this.prefs = new ExportPreferences(activity, preferencesName);
            filenameEdit = baseView.findViewById(ViewIds.editTextFilename);
            extensionView = baseView.findViewById(ViewIds.textViewExtension);
            folderView = baseView.findViewById(ViewIds.textViewFolderPath);
            changeFolderButton = baseView.findViewById(ViewIds.buttonChangeFolder);
            flacButton = baseView.findViewById(ViewIds.radioButtonFlac);
            oggButton = baseView.findViewById(ViewIds.radioButtonOgg);
            wavButton = baseView.findViewById(ViewIds.radioButtonWav);
            formatButtons = new RadioButton[]{ flacButton, oggButton, wavButton };
            formatCodes = new int[] { 1, 2, 0 };
            extensions = new String[] { ".flac", ".ogg", ".wav" };

            bindFormatListeners();
            changeFolderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chooseFolder();
                }
            });
            String currentName = currentUri.getLastPathSegment();
            if (currentName == null) {
                currentName = "";
            }
            {
                // Only the last extension is removed. Example: "song.mp3" becomes "song" and
                // "a.b.mp3" becomes "a.b"; a name without a dot is kept whole.
                int dotIndex = currentName.lastIndexOf(".");
                if (dotIndex >= 0) {
                    currentName = currentName.substring(0, dotIndex);
                }
            }
            // namePrefix is prepended as is, so it must not be null or the text would start with
            // "null".
            filenameEdit.setText(namePrefix + currentName);
            // Sets the initial radio button, format and extension from the stored format,
            // defaulting to FLAC.
            selectFormat(prefs.getFormat());
            folderView.setText(prefs.getLastFolder().getAbsolutePath());
        }

        private void bindFormatListener(final int index) {
            // Only the button that becomes checked reacts. The buttons that selectFormat unchecks
            // are ignored here.
            formatButtons[index].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        selectFormat(formatCodes[index]);
                    }
                }
            });
        }

        private void bindFormatListeners() {
            bindFormatListener(0);
            bindFormatListener(1);
            bindFormatListener(2);
        }

        /**
         * Checks the matching button and unchecks the others. Checking a button fires its
         * listener, which calls back in with the same code; that nested call changes no button
         * state, so it stops there. With an unknown code all buttons are unchecked and format and
         * the extension text stay as they were.
         */
        private void selectFormat(int format) {
            for (int i = 0; i < formatCodes.length; ++i) {
                if (format == formatCodes[i]) {
                    formatButtons[i].setChecked(true);
                    this.format = formatCodes[i];
                    extensionView.setText(extensions[i]);
                } else {
                    formatButtons[i].setChecked(false);
                }
            }
        }

        private File targetFile() {
            File currentFolder = prefs.getLastFolder();
            // The name is the edited text plus the shown extension, inside the stored folder.
            // Example: "song" with FLAC becomes lastFolder/song.flac.
            return new File(currentFolder, filenameEdit.getText().toString() + extensionView.getText());
        }

        private void chooseFolder() {
            FilePickerLauncher.launch(activity, new FilePickerSettings.FilePickerListener() {
                @Override
                public void onFilePicked(File file) {
                    // A folder that cannot be written is not stored, and the shown path stays the
                    // same.
                    if (!file.canWrite()) {
                        Toast.makeText(activity, "You cannot write to this folder.", Toast.LENGTH_SHORT).show();
                    } else {
                        prefs.setLastFolder(file);
                        folderView.setText(prefs.getLastFolder().getAbsolutePath());
                    }
                }

                @Override
                public void onPickCancelled() {

                }
            }, prefs.getLastFolder());
        }

        public void exportOrConfirm() {
            // The format is saved before the overwrite question, so it is remembered even if the
            // user declines.
            prefs.setFormat(format);

            final File file = targetFile();
            if (!file.exists()) {
                startConversion(file);
            } else {
                String message = "Do you want to overwrite " + file.getName() + " ?";
                DialogUtils.showConfirmDialog(
                        activity,
                        null,
                        message,
                        new Runnable() {
                            @Override
                            public void run() {
                                // The delete and the start of the task run on the UI thread,
                                // because startConversion creates views and calls
                                // AsyncTask.execute.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new File(file.getAbsolutePath()).delete();
                                        startConversion(file);
                                    }
                                });
                            }
                        },
                        null
                );
            }
        }

        private void startConversion(File file) {
            // If a conversion is already active, this call starts nothing; the reference is cleared
            // only when that conversion ends.
            synchronized (exportLock) {
                // If a task is already running, this call does nothing: no message is shown and
                // the file deleted for an overwrite is not recreated.
                if (activeConverter != null) {
                    return;
                }
                activeConverter = new AudioConvertTask(file, format, player);
                // The dialog is shown before execute, so the activity is set before doInBackground
                // can call reportError.
                activeConverter.showProgress(activity, converterListener);
                activeConverter.execute();
            }
        }
    }
}
