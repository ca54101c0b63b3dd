/*
 * Shared dialog button listener that cancels its dialog; StoragePermissionHelper uses the single
 * INSTANCE for its negative button.
 */
package com.galratec.audio.music.speed.changer;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	public static final CancelClickListener
			INSTANCE = new CancelClickListener();

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

	CancelClickListener() {
	}
}
