// Stand-in for Google Mobile Ads' banner view, which is not served here: an empty View that the
// layout inflates. An ad service is not rebuilt: every load is answered with no fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	private final AdListener[] listener = new AdListener[1];

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		// Always fails with no fill; the real AdView fetches a banner.
		AdRequest.failLater(listener);
	}

	public void setAdListener(AdListener listener) {
		this.listener[0] = listener;
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
	}
}
