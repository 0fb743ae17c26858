/*
 * Starts RecommendServer on a free port before each test and points Mytool at it through the
 * controler.server property. The tests then check the main grid, the settings list and
 * postAppListF against the catalogue file. wallpapers works out the expected rows by reading the
 * same file. awaitAdapter pumps the main looper until the screen's background fetch has delivered
 * its apps.
 */
package com.evvanix.thanksgiving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import controler.MyApp;
import controler.Mytool;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import recommend.RecommendServer;

/** The recommended apps, with the recommendation stand-in running on its sample catalogue. */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest {
	static final String CATALOGUE = "stubs/recommend/catalogue.tsv";
	HttpServer server;

	@Before
	public void startServer() throws Exception {
		startServer(CATALOGUE);
	}

	void startServer(String catalogue) throws Exception {
		// Port 0 lets the system choose a free port, which is read back from getAddress to build
		// the property.
		server = RecommendServer.start(catalogue, 0);
		System.setProperty("controler.server", "http://localhost:" + server.getAddress().getPort() + "/applist");
	}

	@After
	public void stopServer() {
		// Clearing the property sends later tests in the same JVM to the default address rather
		// than to a stopped server.
		server.stop(0);
		System.clearProperty("controler.server");
	}

	/** The catalogue's first 17 live wallpapers, which both screens ask for: package and name. */
	static List<String[]> wallpapers() throws Exception {
		List<String[]> apps = new ArrayList<String[]>();
		for (String line : Files.readAllLines(Paths.get(CATALOGUE), StandardCharsets.UTF_8)) {
			String[] f = line.split("\t");
			// Keeps the same cap of 17 that both screens ask for, in file order, which is the
			// order the server answers in.
			if (f[0].equals("动态壁纸") && apps.size() < 17) {
				apps.add(new String[] { f[1], f[2] });
			}
		}
		return apps;
	}

	/** Runs the main looper until the screen's AsyncTask has handed its apps to the list. */
	static Adapter awaitAdapter(AbsListView list) throws Exception {
		// Waits at most 500 × 10 ms, about five seconds. The sleep gives the background HTTP call
		// time to finish, and idle then runs onPostExecute on the main looper.
		for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return list.getAdapter();
	}

	static String rowName(Adapter adapter, int position, AbsListView list, int nameId) {
		// A null convertView makes the adapter inflate a fresh row.
		View row = adapter.getView(position, null, list);
		return ((TextView) row.findViewById(nameId)).getText().toString();
	}

	@Test
	public void mainGridShowsSixteenOtherAppsAndOpensOne() throws Exception {
		List<String[]> expected = wallpapers();
		// The main grid leaves out this app itself, so 16 of the 17 fetched remain. removeIf must
		// find the app, which proves the catalogue lists it.
		assertTrue(expected.removeIf(app -> app[0].equals(MainActivityTest.PKG)));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Adapter adapter = awaitAdapter(activity.gridView);
		assertEquals(16, adapter.getCount());
		for (int i = 0; i < 16; i++) {
			assertEquals(expected.get(i)[1], rowName(adapter, i, activity.gridView, R.id.wp_main_listitem_name));
			assertFalse(activity.applist.get(i).getPackageName().equals(MainActivityTest.PKG));
		}
		MainActivityTest.installMarket();
		// Tapping position 4 must open the fifth app of the filtered list, so the click uses the
		// same filtered applist.
		activity.gridView.performItemClick(null, 4, 4);
		assertEquals("market://details?id=" + expected.get(4)[0], MainActivityTest.startedUri(activity));
	}

	@Test
	public void mainGridShowsOnlyTheAppsTheServerHas() throws Exception {
		// Restarting on a five-line file checks that the grid sizes itself to the reply rather
		// than to the 17 apps it asked for.
		Path few = Files.createTempFile("few", ".tsv");
		Files.write(few, Files.readAllLines(Paths.get(CATALOGUE), StandardCharsets.UTF_8).subList(0, 5));
		server.stop(0);
		startServer(few.toString());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Adapter adapter = awaitAdapter(activity.gridView);
		assertEquals(4, adapter.getCount());
		assertEquals("Maple Rain", rowName(adapter, 3, activity.gridView, R.id.wp_main_listitem_name));
	}

	@Test
	public void settingsListShowsTheAppsFromTheThirdOnAndOpensOne() throws Exception {
		List<String[]> expected = wallpapers();
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertFalse(activity.getSupportActionBar().isShowing());
		Adapter adapter = awaitAdapter(activity.listView);
		// 17 fetched minus the first two gives 15 rows: row 0 is app 2 and row 14 is app 16.
		assertEquals(15, adapter.getCount());
		assertEquals(expected.get(2)[1], rowName(adapter, 0, activity.listView, R.id.wp_setting_item_recomname));
		assertEquals(expected.get(16)[1], rowName(adapter, 14, activity.listView, R.id.wp_setting_item_recomname));
		MainActivityTest.installMarket();
		// Row 1 maps to app 3, by the same offset of 2 that the click listener adds.
		activity.listView.performItemClick(null, 1, 1);
		assertEquals("market://details?id=" + expected.get(3)[0], MainActivityTest.startedUri(activity));
	}

	@Test
	public void postAppListFReturnsTheServersAnswerOrAnEmptyList() {
		// Skipping the first game leaves two, fewer than the five asked for, so count is only an
		// upper bound.
		ArrayList<MyApp> games = new Mytool().postAppListF("游戏", 1, 5);
		assertEquals(2, games.size());
		assertEquals("com.example.game.harvestmatch", games.get(0).getPackageName());
		assertEquals("Turkey Run", games.get(1).getName());
		assertEquals("http://localhost:8080/icons/turkeyrun.png", games.get(1).getIcon());
		// Start 16 with count 17 returns only the 2 live wallpapers past the first 16, so the
		// catalogue holds 18 of them.
		ArrayList<MyApp> tail = new Mytool().postAppListF("动态壁纸", 16, 17);
		assertEquals(2, tail.size());
		assertEquals("Pie Kitchen", tail.get(0).getName());

		server.stop(0);
		// With the server stopped the connection fails, and the caller gets an empty list rather
		// than null or an exception.
		assertTrue(new Mytool().postAppListF("动态壁纸", 0, 17).isEmpty());
	}
}
