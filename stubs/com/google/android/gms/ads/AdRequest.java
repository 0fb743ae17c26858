// Stand-in for Google Mobile Ads' AdRequest, which is not served here: only the members that
// MainActivity calls. The stand-in's ads never fill (see AdView and InterstitialAd).
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class AdRequest {
	public static final int ERROR_CODE_NO_FILL = 3;

	private AdRequest() {
	}

	/**
	 * Answers a load with no fill, as after a network round trip: a second later, on the main
	 * thread, to the listener set by then.
	 */
	static void failLater(final AdListener[] listener) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (listener[0] != null) {
					listener[0].onAdFailedToLoad(ERROR_CODE_NO_FILL);
				}
			}
		}, 1000);
	}

	public static final class Builder {
		/**
		 * Ignores the device ID; in Google Mobile Ads it marks a test device.
		 */
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
