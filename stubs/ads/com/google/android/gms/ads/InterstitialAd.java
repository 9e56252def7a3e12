// Stand-in for the Google Mobile Ads interstitial: the ad service is not rebuilt here. It never
// has an ad loaded, so the app's code never shows one.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
	}

	public void loadAd(AdRequest request) {
	}

	/**
	 * Always false, since loadAd here fetches nothing; the library's returns true once an ad has
	 * loaded.
	 */
	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
