// Stand-in for Google's mobile ads SDK (com.google.android.gms.ads), which no registry serves; no
// network. An ad request holds the extras bundles given per adapter class (e.g. "npa" = "1" for
// non-personalized ads).
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class AdRequest {
	private final Map<Class<?>, Bundle> networkExtras;

	private AdRequest(Map<Class<?>, Bundle> networkExtras) {
		this.networkExtras = networkExtras;
	}

	/**
	 * The extras given for this adapter class, or null.
	 */
	public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
		return networkExtras.get(adapterClass);
	}

	public static final class Builder {
		private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

		public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
			this.networkExtras.put(adapterClass, networkExtras);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(new HashMap<>(networkExtras));
		}
	}
}
