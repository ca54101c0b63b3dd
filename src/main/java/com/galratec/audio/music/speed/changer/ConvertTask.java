/*
 * Decodes an audio Uri to a WAV file on a background thread while a dialog shows percent progress.
 * doInBackground opens a PcmSource, checks the channel count through the optional MessageLookup,
 * and writes PCM chunks to a fixed-name WAV file in external storage or, failing that, internal
 * storage. The running flag is shared with the PcmSource, so the dialog's cancel button stops both
 * decoding and writing. Errors raise a toast and set startedToastError. onPostExecute then hands
 * the listener the file only when the task was neither cancelled nor failed, and null otherwise.
 * The activity, listener and progress bar are set only by showProgress, so the result reaches a
 * listener only if it was called.
 */
package com.galratec.audio.music.speed.changer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.audio.encode.WavWriter;
import app.dialog.DialogUtils;
import com.galratec.audio.music.speed.changer.decoder.AudioFormatInfo;
import com.galratec.audio.music.speed.changer.decoder.PcmSource;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * An Async task that runs in background and decodes the source audio to a wave file
 */
public class ConvertTask extends AsyncTask<Void, Void, Void> {
	public static interface ConvertListener {
		public void onConverted(Uri source, File destination);
	}

	public static interface MessageLookup {
		public String lookup(int channels);
	}

	/**
	 * Written on the background thread and read in onPostExecute, so it is held atomically.
	 */
	private final AtomicReference<File> outputFile = new AtomicReference<File>(null);
	private final Context context;
	private final Uri sourceUri;
	/**
	 * Starts true and is cleared only by the cancel button; PcmSource reads the same object.
	 */
	private AtomicBoolean running = new AtomicBoolean(true);
	private Activity activity;
	private Dialog progressDialog;
	private ProgressBar progressBar;
	private ConvertListener listener;
	private MessageLookup messageLookup;
	/**
	 * Holds the highest percent pushed to the bar so far, so the bar only moves forward.
	 */
	private int lastDispatchedProgressValue;
	/**
	 * Set by either toast helper; any error toast makes onPostExecute report null.
	 */
	private volatile boolean startedToastError = false;

	public ConvertTask(Uri sourceUri, Context context) {
		super();
		this.sourceUri = sourceUri;
		this.context = context.getApplicationContext();
	}

	private File buildExternalFile() {
		return buildFileInDir(context.getExternalFilesDir(null));
	}

	/**
	 * Directory creation and deletion of an earlier file are best effort; each conversion reuses
	 * the same file name, overwriting the previous result.
	 */
	private File buildFileInDir(File filesDir) {
		try {
			filesDir.mkdirs();
		} catch (Throwable error) {
		}
		File outputFile = new File(filesDir, "temporary_music_data.wav");
		try {
			outputFile.delete();
		} catch (Throwable error) {
		}
		return outputFile;
	}

	/**
	 * A non-null message means the channel count is rejected: the conversion stops and the message
	 * is shown as a toast. Without a lookup, every channel count is accepted.
	 */
	private String messageForChannels(int channels) {
		if (messageLookup == null) {
			return null;
		}
		return messageLookup.lookup(channels);
	}

	/**
	 * Returns null so doInBackground can return its result directly. The toast runs on the UI
	 * thread, and a missing activity is swallowed.
	 */
	private synchronized Void showToast(final String error) {
		startedToastError = true;
		try {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
					} catch (Throwable ignored) {
					}
				}
			});
		} catch (Throwable e) {
		}
		return null;
	}

	private synchronized Void logExceptionPrintTrace(final String errorMsg, Throwable error) {
		startedToastError = true;
		try {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						Toast.makeText(activity, "Error while converting. " + errorMsg, Toast.LENGTH_SHORT).show();
					} catch (Throwable ignored) {
					}
				}
			});
			new Exception(errorMsg, error).printStackTrace();
		} catch (Throwable e) {
		}
		return null;
	}

	private synchronized void stopConversionCanceledByUser() {
		running.set(false);
	}

	private synchronized void updateProgress(double progress) {
		// Truncates to whole percent, so progress 0.374 gives 37. Repeated or lower values are
		// skipped, which caps UI updates at about one per percent.
		final int fullPercent = (int) (progress * 100.0);
		if (lastDispatchedProgressValue < fullPercent) {
			lastDispatchedProgressValue = fullPercent;
			try {
				progressBar.setProgress(fullPercent);
			} catch (Throwable error) {
				error.printStackTrace();
			}
		}
	}

	private synchronized void notifyConverted(Uri sourceUri, File outputFile) {
		listener.onConverted(sourceUri, outputFile);
	}

	private File buildInternalFile() {
		return buildFileInDir(context.getFilesDir());
	}

	/**
	 * The return value is always null; the outcome is carried by running, startedToastError and
	 * outputFile.
	 */
	@Override
	protected Void doInBackground(Void... params) {
		int channels;
		int sampleRate;
		int bitsPerSample;
		final PcmSource dataSource;
		try {
			dataSource = new PcmSource(context, sourceUri, running);
			AudioFormatInfo info = dataSource.getFormat();
			channels = info.getChannelCount();
			sampleRate = info.getSampleRate();
			bitsPerSample = info.getBitsPerSample();
			final String errorMsg = messageForChannels(channels);
			if (errorMsg != null) {
				dataSource.close();
				// The source is closed before returning, because it already holds an open decoder.
				return showToast(errorMsg);
			}
		} catch (Exception e) {
			return logExceptionPrintTrace("Couldn't open file", e);
		}
		WavWriter writer;
		try {
			// Tries external app storage first and falls back to internal storage only if creating
			// the writer throws.
			writer = new WavWriter(buildExternalFile(), sampleRate, channels, bitsPerSample);
		} catch (Throwable externalError) {
			try {
				externalError.printStackTrace();
				writer = new WavWriter(buildInternalFile(), sampleRate, channels, bitsPerSample);
			} catch (Exception ex) {
				try {
					dataSource.close();
				} catch (Throwable ignored) {
				}
				return logExceptionPrintTrace("Couldn't create output WAV", ex);
			}
		}
		try {
			outputFile.set(writer.file);
		} catch (Exception e) {
			return logExceptionPrintTrace("Couldn't create output WAV", e);
		}
		try {
			// Ends on cancel or when getBytes returns null, which happens at end of stream and
			// also after cancel.
			while (this.running.get()) {
				byte[] pcmBytes = dataSource.getBytes();
				if (pcmBytes == null) {
					break;
				}
				writer.writeSamples(pcmBytes, pcmBytes.length);
				updateProgress(dataSource.getProgress());
			}
		} catch (Throwable e) {
			// The finally block closes both source and writer after the error toast is queued.
			try {
				return logExceptionPrintTrace("Couldn't write PCM", e);
			} finally {
				try {
					dataSource.close();
				} catch (Throwable ignored) {
				}
				try {
					writer.close();
				} catch (Throwable ignored) {
				}
			}
		}
		// The normal path closes both only after the loop, including after a cancel.
		try {
			dataSource.close();
		} catch (Throwable ignored) {
		}
		try {
			writer.close();
		} catch (Throwable ignored) {
		}
		return null;
	}

	/*Shows the progress bar */
	public synchronized void showProgress(Activity activity, ConvertListener listener) {
		this.activity = activity;
		this.listener = listener;
		// A determinate horizontal bar from 0 to 100, reset to 0 for this run.
		this.progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
		this.progressBar.setIndeterminate(false);
		this.lastDispatchedProgressValue = 0;
		this.progressBar.setMax(100);
		this.progressBar.setProgress(lastDispatchedProgressValue);
		this.progressDialog = DialogUtils.createDialog(activity, "Preparing", progressBar, "Cancel & Unset", new Runnable() {
			@Override
			public void run() {
				stopConversionCanceledByUser();
			}
		}, false);
		if(!progressDialog.isShowing()){
			progressDialog.show();	
		}
	}

	public void setMessageLookup(MessageLookup lookup) {
		this.messageLookup = lookup;
	}

	@Override
	protected synchronized void onPostExecute(Void result) {
		try {
			this.progressDialog.dismiss();
		} catch (Throwable e) {
		}
		try {
			// Cancel or any error toast turns the result into null, so the listener sees null for
			// every unsuccessful run.
			notifyConverted(sourceUri, this.running.get() && !this.startedToastError ? outputFile.get() : null);
		} catch (Throwable e) {
		}
	}
}
