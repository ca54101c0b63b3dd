/*
 * Shows the detail text of each reported WrappedException as a long toast over the given activity.
 * The toast is posted to the activity's UI thread, and any Throwable thrown while posting or
 * showing it is caught and dropped.
 */
package app.ui.toast;

import android.app.Activity;
import android.widget.Toast;

import app.error.ErrorListener;
import app.error.WrappedException;

public class ToastErrorReporter implements ErrorListener {
	private final Activity activity;

	public ToastErrorReporter(Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void report(final WrappedException error) {
		try{
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try{
						Toast.makeText(activity, error.getDetail(), Toast.LENGTH_LONG).show();
					}catch(Throwable t) {}
				}
			});
		}catch(Throwable t) {}
	}
	
}
