/*
 * Hosts the main screen of a live wallpaper app: buttons to preview the wallpaper, open settings,
 * rate, share and browse the publisher's store page, plus a grid of recommended apps and a
 * rotating promo banner. Ads share one flow. showInterstitial shows the blocking loadingRL
 * overlay, and whichever of ad close, ad failure or back press first finds the overlay visible
 * hides it and runs the action chosen by Adwho. MyAsyncTask fetches the recommended list off the
 * UI thread and hands it to MyListViewAdapter when it completes. onResume picks recomBannerIndex,
 * which the banner click handler later reads to choose a package.
 */
package com.evvanix.thanksgiving;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.umeng.analytics.MobclickAgent;

import controler.MyApp;
import controler.Mytool;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {
	public static String[] VbgIndexNames = { "bg1", "bg2", "bg3", "bg4", "bg5" };
	public static String[] HbgIndexNames = { "hbg1", "hbg2", "hbg3", "hbg4", "hbg5" };
	RelativeLayout loadingRL;
	LinearLayout main;
	Button next;
	boolean isCancel;
	TextView shared;
	RelativeLayout layout;
	ArrayList<MyApp> applist1;
	ArrayList<MyApp> applist;
	MyListViewAdapter listAdapter;
	GridView gridView;
	Mytool mytool;
	ImageView recommBanner;
	/**
	 * Either 0 or 1, set in onResume; it selects both the banner image and the entry in
	 * recommBannerPacName, so the two must stay in the same order.
	 */
	int recomBannerIndex;
	/** 插屏广告对象 */
	InterstitialAd interstitial;
	/** 广告条效果 */
	private AdView adView;
	/** 判断是否第一次运行 */
	boolean isfirst;
	// 插屏广告关闭后要执行的操作：1 预览壁纸，2 打开设置
	int Adwho = 0;
	/**
	 * Pending target for the Adwho == 2 case; the settings click sets it before Adwho becomes 2,
	 * so it is non-null whenever that branch runs.
	 */
	Intent intent;

	String TAG = "MainActivity——";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.getResources();
		setContentView(R.layout.activity_main);

		getSupportActionBar().hide();

		loadingRL = findViewById(R.id.loding_rl);
		// Consuming every touch makes the visible overlay block taps on the buttons beneath it
		// while an interstitial is pending.
		loadingRL.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		layout = this.findViewById(R.id.wp_main_title);
		main = this.findViewById(R.id.wp_main_zhu);

		shared = this.findViewById(R.id.wp_main_shared);
		RelativeLayout setwallpaper = findViewById(R.id.wp_main_setWallbt);
		RelativeLayout setting = findViewById(R.id.wp_main_setbt);
		RelativeLayout ratethis = findViewById(R.id.wp_main_pingjia);
		RelativeLayout more = findViewById(R.id.wp_main_about);

		// 底部广告
		adView = findViewById(R.id.adView);
		// Called while Adwho is still 0, so when this first ad closes or fails the overlay is only
		// hidden and no action follows.
		showInterstitial();
		showBannerAd();

		gridView = findViewById(R.id.wp_main_recomendlist);
		recommBanner = findViewById(R.id.wp_main_recommBanner);

		applist = new ArrayList<MyApp>();
		mytool = new Mytool();
		// True only on the first launch, when the shortcut broadcast is sent; nothing in this
		// class reads isfirst afterwards.
		isfirst = createShortcut();
		// The grid stays empty until onPostExecute runs, and stays empty for good if the fetched
		// list has no entries.
		new MyAsyncTask().execute();

		setwallpaper.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View arg0) {
					// Opens the preview directly; this click does not go through the interstitial
					// flow.
					startLiveWallpaperPreview(MainActivity.this,
							MainActivity.this.getPackageName(), MainActivity.this.getPackageName()
									+ ".MyLiveWallPaperService");

			}
		});

		setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				intent = new Intent(MainActivity.this,
						SettingActivity.class);
				// The first tap routes through an interstitial and defers startActivity until the
				// ad closes or fails. Adwho then stays 2, so later taps open settings immediately.
				if (Adwho != 2) {
					Adwho = 2;
					showInterstitial();
				} else {
					startActivity(intent);
				}

			}
		});

		more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Uri uri = Uri.parse("market://search?q=pub:Sample Studio");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				// resolveActivity returns null when no app handles market: URIs, and the tap then
				// does nothing instead of throwing.
				if (it.resolveActivity(getPackageManager()) != null) {
					startActivity(it);
				}
			}
		});

		ratethis.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Uri uri = Uri.parse("market://details?id="
						+ getPackageName());
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				if (it.resolveActivity(getPackageManager()) != null) {
					startActivity(it);
				}
			}
		});

		shared.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent
						.putExtra(
								Intent.EXTRA_TEXT,
								getText(R.string.wp_main_sharetishi)
										+ "\nhttps://play.google.com/store/apps/details?id="
										+ getPackageName());
				shareIntent.setType("text/plain");
				startActivity(Intent.createChooser(shareIntent, "Share this"));
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {

				Uri uri = Uri
						.parse("market://details?id="
								+ applist.get(position).getPackageName());
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				if (it.resolveActivity(getPackageManager()) != null) {
					startActivity(it);
				}
			}
		});
		recommBanner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Uri uri = Uri.parse("market://details?id="
						+ recommBannerPacName[recomBannerIndex]);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				if (it.resolveActivity(getPackageManager()) != null) {
					startActivity(it);
				}
			}
		});
	}

	// 由于组件可能被禁止而引起的异常
	public void startLiveWallpaperPreview(Activity activity,
										   String packageName, String classFullName) {
		Intent intent = null;
		ComponentName componentName = new ComponentName(packageName,
				classFullName);

		// Below Jelly Bean only the generic chooser is available, so a toast asks the user to pick
		// the wallpaper there. On newer versions the change intent names this app's service
		// directly.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			Toast.makeText(activity, R.string.wp_main_tishi,
					Toast.LENGTH_SHORT).show();
			intent = new Intent(
					WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
		} else {
			intent = new Intent(
					WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(
					WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
					componentName);
		}

		// If the targeted intent cannot be started, the generic live wallpaper chooser is opened
		// instead.
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
			intent = new Intent(
					WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
			activity.startActivity(intent);
		}
	}

	/**
	 * Runs the shortcut setup once per install: FIRST_START in silent.preferences flips from 0 to
	 * 1 after the broadcast, and commit writes it synchronously so a quick restart still reads 1.
	 */
	private boolean createShortcut() {
		boolean isfirst = false;
		SharedPreferences setting = getSharedPreferences(
				"silent.preferences", MODE_PRIVATE);
		// Get from the SharedPreferences

		int firstStart = setting.getInt("FIRST_START", 0);

		if (firstStart == 0) {
			isfirst = true;
			Intent shortcut = new Intent(
					"com.android.launcher.action.INSTALL_SHORTCUT");
			// // 快捷方式名称
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
					getString(R.string.app_name));
			// // 不允许重复创建
			shortcut.putExtra("duplicate", false);
			// The shortcut relaunches this activity by explicit component with ACTION_MAIN.
			ComponentName comp = new ComponentName(getPackageName(),
					getPackageName() + ".MainActivity");
			shortcut.putExtra(
					Intent.EXTRA_SHORTCUT_INTENT,
					new Intent(Intent.ACTION_MAIN).setComponent(comp));
			Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(
					MainActivity.this, R.mipmap.icon);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
			// 发送广播
			sendBroadcast(shortcut);

			SharedPreferences.Editor editor = setting.edit();
			editor.putInt("FIRST_START", 1);
			editor.commit();

		}
		return isfirst;
	}

	/**
	 * banner广告展示
	 */
	void showBannerAd() {

		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("59C7BA83680E53F6A6ECA100B4428FAF")
				.build();
		adView.loadAd(adRequest);
		// On load failure the banner view is set to GONE, so it leaves no blank strip at the
		// bottom.
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				System.out.println("onAdLoaded()");
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				adView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 插屏广告展示
	 */
	@SuppressWarnings("deprecation")
	public void showInterstitial() {
		// The overlay doubles as the ad-pending flag. The ad callbacks and onBackPressed act only
		// while it is visible and hide it first, so only the first of them runs the pending
		// action.
		loadingRL.setVisibility(View.VISIBLE);

		// Create an interstitial ad.
		interstitial = new InterstitialAd(this);
		// Insert the Ad Unit ID
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("8AA110EAF9EA3B7875F0FDA9C6FF7364")
				.build();
		interstitial.loadAd(adRequest);
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				// Shown as soon as it loads, while the overlay still covers the screen.
				interstitial.show();
			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
				// Skips the action if a back press already dismissed the overlay and ran it.
				if (loadingRL.getVisibility() == View.VISIBLE) {
					loadingRL.setVisibility(View.GONE);
					if (Adwho == 1) {
						startLiveWallpaperPreview(MainActivity.this,
								getPackageName(), getPackageName()
										+ ".MyLiveWallPaperService");
					} else if (Adwho == 2) {
						startActivity(intent);
					}
				}

			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				// Failure takes the same path as closing, so the chosen action still runs when no
				// ad is available.
				if (loadingRL.getVisibility() == View.VISIBLE) {
					loadingRL.setVisibility(View.GONE);
					if (Adwho == 1) {
						startLiveWallpaperPreview(MainActivity.this,
								getPackageName(), getPackageName()
										+ ".MyLiveWallPaperService");
					} else if (Adwho == 2) {
						startActivity(intent);
					}

				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Destroy the AdView.
		if (adView != null) {
			adView.destroyDrawingCache();
			adView.destroy();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		adView.resume();

		// Math.random() lies in [0,1), so doubling and truncating gives 0 or 1; for example 0.73 *
		// 2 = 1.46 truncates to 1, which selects wp_mybanner2 and the second package name.
		recomBannerIndex = (int) (Math.random() *2);
		if (recomBannerIndex == 0) {
			recommBanner.setBackgroundResource(R.mipmap.wp_mybanner1);
		} else {
			recommBanner.setBackgroundResource(R.mipmap.wp_mybanner2);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Pause the AdView.
		adView.pause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onBackPressed() {
		// A back press while the overlay is up counts as skipping the ad: the pending action runs
		// now and the activity stays open.
		if (loadingRL.getVisibility() == View.VISIBLE) {
			loadingRL.setVisibility(View.GONE);
			if (Adwho == 1) {
				startLiveWallpaperPreview(MainActivity.this, getPackageName(),
						getPackageName() + ".MyLiveWallPaperService");
			} else if (Adwho == 2) {
				startActivity(intent);
			}
		} else {
			// Otherwise leaving goes through the rate screen, and finish removes this activity
			// from the back stack.
			startActivity(new Intent(MainActivity.this, WpRateActivity.class));
			finish();
		}
	}

	public class MyAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Runs on a worker thread and only writes the field; onPostExecute reads it later on
			// the UI thread.
			applist1 = mytool.postAppListF("动态壁纸", 0, 17);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (applist1.size() > 0) {
				// Drops this app's own entry so it is not recommended to itself; the list is
				// edited in place before the adapter receives it.
				for (int i = 0; i < applist1.size(); i++) {
					if (applist1.get(i).getPackageName()
							.equals(getPackageName())) {
						applist1.remove(i);
					}
				}
				applist = applist1;

				// The adapter reports at most 16 rows, no more than applist holds; page 1 selects
				// the main-page layout.
				listAdapter = new MyListViewAdapter(Math.min(16, applist.size()), MainActivity.this, true,
						applist, 1);
				gridView.setAdapter(listAdapter);
			}
		}
	}
	/**
	 * Package names in the same order as the two banner images chosen in onResume.
	 */
	public String[] recommBannerPacName = { "com.babyfish.spld",
			"com.trfa.galaxysrt" };

}
