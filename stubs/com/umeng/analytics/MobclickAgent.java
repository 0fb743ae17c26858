// Stand-in for Umeng analytics, which is not served here: the two calls MainActivity makes,
// recording nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	/**
	 * Records no session, unlike Umeng.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
