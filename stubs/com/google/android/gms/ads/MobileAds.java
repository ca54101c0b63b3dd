// Stand-in for Google's mobile ads SDK (com.google.android.gms.ads), which no registry serves; no
// network. There is no ad service to connect to, so initializing sets nothing up.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
	private MobileAds() {
	}

	public static void initialize(Context context) {
	}
}
