// Stand-in for Google's mobile ads SDK (com.google.android.gms.ads), which no registry serves; no
// network. Told when a shown ad has been closed; does nothing unless overridden.
package com.google.android.gms.ads;

/**
 * Only onAdClosed exists here, unlike the SDK's AdListener, which also has load, open and click
 * callbacks.
 */
public abstract class AdListener {
	public void onAdClosed() {
	}
}
