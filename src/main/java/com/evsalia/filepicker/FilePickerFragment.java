/*
 * A Fragment that shows one directory at a time and lets the user open folders, step back,
 * optionally create folders, and pick either a file or the current folder. onCreateView reads its
 * arguments, falling back to the shared FilePickerSettings, then builds the button row and the
 * list and calls showDirectory, which lists, filters, sorts and rebinds the adapter. Opening a
 * folder pushes the old one onto dirHistory so that goBack can pop it. A pick or a cancel ends the
 * host activity, either through the global listener, which is cleared first, or through setResult
 * with the file's URI stored under resultKey.
 */
package com.evsalia.filepicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

public class FilePickerFragment extends Fragment {
	/**
	 * The directory on screen. It is saved across recreation, and it is the parent for new folders
	 * and the value returned by a folder pick.
	 */
	private File currentDir;
	private FileListAdapter adapter;
	private boolean pickFolder;
	private boolean newFolderAllowed;
	private FilePickerSettings.FileImageResourceProvider iconProvider;
	private FileFilter fileFilter;
	/**
	 * Directories the user left by tapping a list item, most recent on top; it is not saved, so a
	 * recreated fragment starts with empty history.
	 */
	private Stack<File> dirHistory;
	private File startDir;
	private Button backButton;
	private ListView listView;
	private TextView pathLabel;
	/**
	 * True when the listener came from FilePickerSettings; the result paths then clear that global
	 * and call the listener instead of setting an activity result.
	 */
	private boolean useGlobalListener;
	/**
	 * True when the filter came from FilePickerSettings; both exit paths then reset the global
	 * filter to null.
	 */
	private boolean useGlobalFilter;
	private FilePickerSettings.FilePickerListener pickedListener;
	
	/**
	 * Name of the Intent extra that carries the picked file's URI string; onCreateView replaces it
	 * with the argument value when one is given.
	 */
	private String resultKey = "com.evsalia.filepicker.FilePickerFragment.DEFAULT_RESULT_STRING_ABSOLUTEPATH_NAME";
	private LastDirectoryStore lastDirStore; 
	
	/**
	 * Returns defVal only when the key is absent. It needs arguments to have been set, as
	 * FilePickerFragmentBuilder.newFragment does.
	 */
	private String getStringArgument(String key, String defVal) {
		Bundle arguments = getArguments();
		String stringExtra = arguments.getString(key);
		return stringExtra != null ? stringExtra : defVal;
	}
	
	/**
	 * Returns defVal when the key is absent; a stored false is returned as false, which is why the
	 * builder copies only extras that are present.
	 */
	private boolean getBooleanArgument(String key, boolean defVal) {
		Bundle arguments = getArguments();
		return arguments.getBoolean(key, defVal);
	}
	
	/**
	 * The fragment is created with no constructor parameters; all of its configuration comes from
	 * the arguments bundle.
	 */
	public FilePickerFragment() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		// With no container, no view is built and none of the fields below are set.
		if (container == null) {
	         return null;
	       }
		
		View root = inflater.inflate(R.layout.evsalia_filepicker_main, container, false);
		resultKey = getStringArgument("com.evsalia.filepicker.FilePickerFragment.ARGUMENT_STRING_RESULT_STRING_ABSOLUTEPATH_NAME", "com.evsalia.filepicker.FilePickerFragment.DEFAULT_RESULT_STRING_ABSOLUTEPATH_NAME");
		
			
		lastDirStore = new LastDirectoryStore(getActivity());
		
		// Shared settings are read under the lock so the filter, listener and defaults come from
		// one consistent snapshot, matching the locked writes in FilePickerFragmentBuilder.newFragment.
		synchronized(FilePickerSettings.lock) {
			this.pickFolder = getBooleanArgument("com.evsalia.filepicker.FilePickerFragment.ARGUMENT_BOOLEAN_PICK_FOLDER", FilePickerSettings.isPickFolderMode());
	
			this.newFolderAllowed = getBooleanArgument("com.evsalia.filepicker.FilePickerFragment.ARGUMENT_BOOLEAN_NEW_FOLDER_AVAILABLE", FilePickerSettings.isNewFolderAllowed());
	
			// The default start path comes from FilePickerSettings.getStorageDir, so it is read
			// under the same lock as the other shared values.
			String dirPath = getStringArgument("com.evsalia.filepicker.FilePickerFragment.ARGUMENT_STRING_STARTING_FOLDER_ABSOLUTE_PATH", FilePickerSettings.getStorageDir(getActivity()).getAbsolutePath());
			startDir = new File(dirPath);
			
			// Both flags default to false, so without these arguments the fragment uses its own
			// filter and returns the result through the activity.
			useGlobalListener = getBooleanArgument("com.evsalia.filepicker.FilePickerFragment.ARGUMENT_BOOLEAN_USE_GLOBAL_ON_FILE_PICKED_LISTENER", false);
			useGlobalFilter = getBooleanArgument("com.evsalia.filepicker.FilePickerFragment.ARGUMENT_BOOLEAN_USE_GLOBAL_FILE_FILTER", false);
			
			// A filter class named in the arguments takes priority over the global filter; if it
			// cannot be loaded or cast, the picker fails rather than show every file.
			String filterClassName = getStringArgument("com.evsalia.filepicker.FilePickerFragment.ARGUMENT_BOOLEAN_FILE_FILTER_CLASS", null);
			if (filterClassName != null) {
				String message = "making filefilter: " + filterClassName;
				try {
					fileFilter = (FileFilter) Class.forName(filterClassName).newInstance();
				} catch (Throwable e) {
					throw new RuntimeException(message, e);
				}
			} else if (useGlobalFilter) {
				fileFilter = FilePickerSettings.getFileFilter();
			}
			
			String providerClassName = getStringArgument("com.evsalia.filepicker.FilePickerFragment.ARGUMENT_STRING_FILE_IMAGE_RESOURCE_PROVIDER_CLASS_NAME", null);
			if (providerClassName != null) {
				try {
					// The provider class needs a public no-argument constructor; on failure
					// iconProvider stays null and items keep their default icons.
					iconProvider = (FilePickerSettings.FileImageResourceProvider)Class.forName(providerClassName).newInstance();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			
			// When neither an argument class nor the global filter gave a filter, an accept-all
			// filter is used, so showDirectory can call accept without a null check.
			if (fileFilter == null) {
				fileFilter = FilePickerSettings.getAcceptAllFilter();
			}
			pickedListener = useGlobalListener ? FilePickerSettings.getListener() : null;
		}
		

		// A start folder that does not exist falls back to the default storage dir; whether the
		// folder can be read is not checked here.
		if (!startDir.exists()) {
			startDir = FilePickerSettings.getDefaultStorageDir(getActivity());
		}

		listView = root.findViewById(R.id.com_evsalia_filepicker_listViewFiles);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
				FileItem item = adapter.getItem(position);
				// The ".." entry is handled like a folder, so going up also pushes history and
				// Back returns to the child.
				if (item.getType() == FileItem.FileType.directory || item.getType() == FileItem.FileType.upperdir) {
					// The push happens before currentDir changes so Back can return. Example:
					// showing /a, tapping b gives history [/a] and shows /a/b; Back pops /a.
					dirHistory.push(currentDir);
					
					currentDir = new File(item.getPath());
					showDirectory(currentDir);
				} else {
					onItemChosen(item);
				}
			}
		});
		
		// Buttons are added in the order Close, Back, optional New Folder, optional Ok, which is
		// their left-to-right order in the row.
		List<Button> buttons = new ArrayList<Button>();
		
		Button cancelButton = new Button(getActivity());
		cancelButton.setText("Close");
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelPicking();
				
			}
		});
		buttons.add(cancelButton);
		
		backButton= new Button(getActivity());
		backButton.setText("Back");
		// Starts disabled; showDirectory enables it whenever dirHistory is not empty.
		backButton.setEnabled(false);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		buttons.add(backButton);
		
		
		if (newFolderAllowed) {
			Button newFolderButton = new Button(getActivity());
			newFolderButton.setText("New Folder");
			newFolderButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showNewFolderDialog();
					
				}
			});
			buttons.add(newFolderButton);
		}
		
		if (pickFolder) {
			Button okButton = new Button(getActivity());
			okButton.setText("Ok");
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pickCurrentFolder();
					
				}
			});
			buttons.add(okButton);
		}
		
		pathLabel = root.findViewById(R.id.com_evsalia_filepicker_topLabel);
		pathLabel.setText("");
		
		LinearLayout linearLayoutForButtons = root.findViewById(R.id.com_evsalia_filepicker_linearLayoutForButtons);
		int n = buttons.size();
		for (Button button : buttons) {
			// Width 0 with weight weightSum/n gives every button an equal share. Example: a weight
			// sum of 4 with 4 buttons gives each button weight 1.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, linearLayoutForButtons.getWeightSum() / n);
			layoutParams.gravity = Gravity.CENTER_VERTICAL;
			linearLayoutForButtons.addView(button, layoutParams);
		}
		
		
		// The stack must exist before showDirectory runs, because showDirectory reads its size to
		// enable Back.
		dirHistory = new Stack<File>();
		
		currentDir = startDir.getAbsoluteFile();
		// A saved directory is used only if it still exists and is a directory; otherwise the
		// start directory is shown.
		if (savedInstanceState != null) {
			String path = savedInstanceState.getString("com.evsalia.filepicker.FilePickerFragment.KEY_CURRENTDIR"); 
			if (path != null) {
				File file = new File(path);
				if (file.exists() && file.isDirectory()) {
					currentDir = file;
				}
			}
		}
		showDirectory(currentDir);
		
		return root;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		if (currentDir != null) {
			outState.putString("com.evsalia.filepicker.FilePickerFragment.KEY_CURRENTDIR", currentDir.getAbsolutePath());
		}
	}
	
	/**
	 * With an empty history this behaves like Close; otherwise it shows the popped directory
	 * without pushing anything.
	 */
	public void goBack() {
		if (dirHistory.size() == 0) {
			cancelPicking();
		} else {
			currentDir = dirHistory.pop();
			showDirectory(currentDir);
		}
	}
	/**
	 * OK passes the raw text, untrimmed, to createFolder; Cancel just closes the dialog.
	 */
	private void showNewFolderDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

		alert.setTitle("Create new folder");
		alert.setMessage("Name:");

		// Set an EditText view to get user input 
		final EditText input = new EditText(getActivity());
		alert.setView(input);

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
		  String value = input.getText().toString();
		  createFolder(value);
		}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
		    // Canceled.
		  }
		});

		alert.show();
	}
	
	/**
	 * The listener is copied to a local and the global is cleared before the callback. The
	 * activity is finished before onPickCancelled runs. Without a global listener the activity
	 * finishes with no result set, which Android reports to the caller as cancelled.
	 */
	private void cancelPicking() {
		if (useGlobalFilter) {
			FilePickerSettings.setFileFilter(null);
		}
		final FilePickerSettings.FilePickerListener listener = pickedListener;
		if (useGlobalListener && (listener != null)) {
			FilePickerSettings.setListener(null);
			getActivity().finish();
			listener.onPickCancelled();
		} else {
			getActivity().finish();
		}
	}
	
	/**
	 * Only the Ok button, which is added in folder mode, calls this; it returns currentDir itself.
	 */
	private void pickCurrentFolder() {
		returnResult(currentDir);
	}
	
	private void onItemChosen(FileItem item) {
		// In folder mode, tapping a file does nothing; folders are picked only with Ok.
		if (pickFolder) {
			return;
		}
		returnResult(new File(item.getPath()));
	}
	
	private void returnResult(File file) {
		if (useGlobalFilter) {
			FilePickerSettings.setFileFilter(null);
		}
		// Stores the directory being shown, not the picked file. Example: picking /s/d/x.txt saves
		// /s/d.
		lastDirStore.saveLastDirectory(currentDir);
		
		final Activity parentActivity = getActivity();
		final FilePickerSettings.FilePickerListener listener = pickedListener;
		if (useGlobalListener && (listener != null)) {
			FilePickerSettings.setListener(null);
			
			parentActivity.finish();
			listener.onFilePicked(file);
		} else {
			Intent data = new Intent();
			// The result is the file's file-scheme URI as a string, not a bare path.
			Uri uri = Uri.fromFile(file);
			
			data.putExtra(resultKey, uri.toString());
			parentActivity.setResult(Activity.RESULT_OK, data);
			parentActivity.finish();
		}
	}
	
	private void createFolder(String name) {
		
		File dir = new File(currentDir, name);
		
		// mkdirs also creates missing parents, so "a/b" makes two levels. It returns false when
		// the target exists or cannot be made. An empty name resolves to currentDir itself, which
		// already exists, so the user sees the error toast.
		boolean created = dir.mkdirs();
		if (created) {
			onFolderCreated(dir);
		} else {
			showCreateError(name);
		}
	}
	
	private void showCreateError(String name) {
		Toast.makeText(getActivity(), "You cannot create folder: `" + name + "` here.", Toast.LENGTH_SHORT).show();
	}
	
	private void onFolderCreated(File directory) {
		Toast.makeText(getActivity(), "Folder created.", Toast.LENGTH_SHORT).show();
		// The view moves into the new folder without pushing history. Example: history [/a] while
		// showing /a/b, then creating c shows /a/b/c; Back then returns to /a.
		currentDir = directory;
		showDirectory(currentDir);
	}
	
	private void showDirectory(File directory) {
		// listFiles returns null for unreadable folders; the loop then throws and the catch leaves
		// both lists empty, showing only ".." and an error.
		File[] listedFiles = directory.listFiles();

		pathLabel.setText("Path: " + directory.getAbsolutePath());
		
		List<FileItem> directories = new ArrayList<FileItem>();
		List<FileItem> files = new ArrayList<FileItem>();
		
		// Locals keep the filter and icon provider fixed for this whole pass over the listing.
		final FileFilter fileFilter = this.fileFilter;
		final FilePickerSettings.FileImageResourceProvider iconProvider = this.iconProvider;
		
		try {
			for (File file : listedFiles) {
				if (fileFilter.accept(file)) {
					FileItem newItem;
					if (file.isDirectory()) {
						newItem = new FileItem(file.getName(), file.getAbsolutePath(), FileItem.FileType.directory);
						directories.add(newItem);
					} else {
						newItem = new FileItem(file.getName(), file.getAbsolutePath(), FileItem.FileType.file);
						files.add(newItem);
					}
					if (iconProvider != null) {
						// The provider's result is used directly as the icon's drawable resource id.
						int resourceId = iconProvider.getImageResource(file);
						newItem.setIconResId(resourceId);
					}
				}
			
			}
		} catch (Exception e) {
			Toast.makeText(getActivity(), "You cannot list folder: `" + directory.getName() + "`.", Toast.LENGTH_SHORT).show();
		}
		
		// Folders and files are sorted separately using FileItem's ordering, so folders always
		// come before files. The root has no parent and therefore gets no ".." entry.
		Collections.sort(directories);
		Collections.sort(files);
		if (directory.getParent() != null) {
			directories.add(0, new FileItem("..", directory.getParent(), FileItem.FileType.upperdir));
		}
		directories.addAll(files);
		
		backButton.setEnabled(dirHistory.size() > 0);
		// A new adapter is built on every call, and item clicks read from whichever adapter is
		// current.
		adapter = new FileListAdapter(getActivity(), directories);
		listView.setAdapter(adapter);
	}
	
}
