// Stand-in for Google Mobile Ads' InterstitialAd. There is no ad network here: a load loads
// nothing, so no ad is ever ready and nothing is shown.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
	}

	public void loadAd(AdRequest request) {
	}

	public boolean isLoaded() {
		// Always false, unlike the SDK after a successful load.
		return false;
	}

	public void show() {
	}
}
