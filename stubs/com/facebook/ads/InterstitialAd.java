// Stand-in for the Facebook Audience Network SDK's InterstitialAd. There is no ad network here:
// a load loads nothing, so no ad is ever ready and nothing is shown.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

	public InterstitialAd(Context context, String placementId) {
	}

	public void setAdListener(InterstitialAdListener listener) {
	}

	public void loadAd() {
	}

	public boolean isAdLoaded() {
		// Always false, unlike the SDK after a successful load.
		return false;
	}

	public boolean show() {
		return false;
	}
}
