// Stand-in for the Google Mobile Ads request: the ad service is not rebuilt here.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {

	public static class Builder {

		/**
		 * Ignores both arguments and returns this; the library's builder keeps the extras bundle
		 * for that adapter's requests.
		 */
		public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
