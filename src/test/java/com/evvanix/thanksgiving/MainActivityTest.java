/*
 * Drives MainActivity under Robolectric. Each test builds the activity, lets the stub ads' delayed
 * no-fill answers arrive through idle, and checks what is shown and which intents are started.
 * installMarket registers an activity for market: links; until it is called those links start
 * nothing. startedUri pops the next started intent, so each call sees only what was started since
 * the previous one.
 */
package com.evvanix.thanksgiving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	static final String PKG = "com.evvanix.thanksgiving";

	/** Lets market: links resolve, as where a market app is installed. */
	static void installMarket() throws Exception {
		// Any activity whose filter takes VIEW on the market scheme makes resolveActivity return
		// non-null for the app's market links.
		ComponentName market = new ComponentName("com.example.market", "com.example.market.Details");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		// Implicit intents only match filters that carry CATEGORY_DEFAULT, so without this line
		// nothing would resolve.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("market");
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(market);
		pm.addIntentFilterForActivity(market, filter);
	}

	/** Lets the ad stand-in answer its pending loads. */
	static void idle() {
		// One second covers the 1000 ms delay the stub ads wait before calling onAdFailedToLoad.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static String startedUri(Activity activity) {
		Intent started = shadowOf(activity).getNextStartedActivity();
		// Returns null when nothing was started, which the tests use to assert that a click did
		// nothing.
		return started == null ? null : started.getDataString();
	}

	@Test
	public void launchWaitsBehindOverlayUntilTheAdFails() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertFalse(activity.getSupportActionBar().isShowing());
		assertEquals(View.VISIBLE, activity.loadingRL.getVisibility());
		// The overlay consumes the touch, so the buttons beneath it cannot be pressed while it is
		// shown.
		assertTrue(activity.loadingRL.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
		// Once the no-fill answer arrives, the overlay and the banner must both be gone and no
		// activity started.
		idle();
		assertEquals(View.GONE, activity.loadingRL.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void firstStartInstallsTheShortcutOnce() {
		Robolectric.buildActivity(MainActivity.class).setup();
		// The shortcut must be the first broadcast sent on the first launch.
		Intent shortcut = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals("Thanksgiving Live Wallpaper", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals(PKG + ":mipmap/icon", icon.resourceName);
		Intent main = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(Intent.ACTION_MAIN, main.getAction());
		assertEquals(new ComponentName(PKG, PKG + ".MainActivity"), main.getComponent());

		// Clearing the record and launching again checks that the shortcut is sent only once.
		// Whatever MainActivity records on the first start must persist across activity instances
		// within the test.
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
	}

	@Test
	public void setWallpaperOpensThisWallpapersPreview() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.wp_main_setWallbt).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, started.getAction());
		ComponentName wallpaper = new ComponentName(PKG, PKG + ".MyLiveWallPaperService");
		assertEquals(wallpaper, started.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

		// Checks the manifest side. The service needs the BIND_WALLPAPER permission and wallpaper
		// metadata, and must answer the WallpaperService interface, or the system cannot bind it
		// as a live wallpaper.
		PackageManager pm = activity.getPackageManager();
		ServiceInfo info = pm.getServiceInfo(wallpaper, PackageManager.GET_META_DATA);
		assertEquals(android.Manifest.permission.BIND_WALLPAPER, info.permission);
		assertTrue(info.metaData.containsKey(WallpaperService.SERVICE_META_DATA));
		assertEquals(wallpaper.getClassName(), pm.queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), 0).get(0).serviceInfo.name);
	}

	@Test
	public void shareRateMoreAndBannerStartTheirIntents() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		// Sharing goes through a chooser, so the SEND intent is read from the chooser's
		// EXTRA_INTENT.
		activity.shared.performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Try this Thanksgiving live wallpaper:\nhttps://play.google.com/store/apps/details?id=" + PKG,
				share.getStringExtra(Intent.EXTRA_TEXT));

		// With no market app installed, each of these three buttons must start nothing.
		int[] marketButtons = { R.id.wp_main_pingjia, R.id.wp_main_about, R.id.wp_main_recommBanner };
		for (int id : marketButtons) {
			activity.findViewById(id).performClick();
			assertNull(startedUri(activity));
		}
		installMarket();
		activity.findViewById(R.id.wp_main_pingjia).performClick();
		assertEquals("market://details?id=" + PKG, startedUri(activity));
		activity.findViewById(R.id.wp_main_about).performClick();
		assertEquals("market://search?q=pub:Sample Studio", startedUri(activity));
		activity.findViewById(R.id.wp_main_recommBanner).performClick();
		// The banner's link follows whichever package index MainActivity is showing at that
		// moment.
		assertEquals("market://details?id=" + activity.recommBannerPacName[activity.recomBannerIndex],
				startedUri(activity));
	}

	@Test
	public void settingsOpenAfterTheAdOrBackThenStraightAway() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		View setting = activity.findViewById(R.id.wp_main_setbt);
		// The interstitial was loaded again after the first answer, so this tap finds an ad
		// pending. It shows the overlay and holds the settings screen back until the no-fill
		// answer.
		setting.performClick();
		assertEquals(View.VISIBLE, activity.loadingRL.getVisibility());
		assertNull(shadowOf(activity).getNextStartedActivity());
		idle();
		assertEquals(View.GONE, activity.loadingRL.getVisibility());
		assertEquals(SettingActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// With no ad pending, later taps open settings at once and never show the overlay.
		setting.performClick();
		assertEquals(View.GONE, activity.loadingRL.getVisibility());
		assertEquals(SettingActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// On a second activity, back pressed while the overlay waits must open settings at once.
		// The later ad answer must then neither open it twice nor finish the activity.
		MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		other.findViewById(R.id.wp_main_setbt).performClick();
		other.onBackPressed();
		assertEquals(SettingActivity.class.getName(),
				shadowOf(other).getNextStartedActivity().getComponent().getClassName());
		idle();
		assertNull(shadowOf(other).getNextStartedActivity());
		assertFalse(other.isFinishing());
	}

	@Test
	public void backWithNoAdPendingLeavesThroughTheRateScreen() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		// With the ad already answered, back goes to the rate screen and finishes the main one.
		activity.onBackPressed();
		assertEquals(WpRateActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
