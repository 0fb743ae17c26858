// Stand-in for Google Mobile Ads' interstitial, which is not served here. An ad service is not
// rebuilt: every load is answered with no fill, so there is never an ad to show.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
	private final AdListener[] listener = new AdListener[1];

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
		// Always fails with no fill, unlike the real loadAd.
		AdRequest.failLater(listener);
	}

	public void setAdListener(AdListener listener) {
		this.listener[0] = listener;
	}

	public void show() {
	}
}
