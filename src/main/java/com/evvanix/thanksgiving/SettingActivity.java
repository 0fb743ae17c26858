/*
 * Shows a list of recommended apps fetched from the recommendation server and opens the market
 * page of the one tapped. onCreate starts MyAsyncTask, which calls Mytool.postAppListF off the UI
 * thread. onPostExecute then replaces applist and sets an adapter that leaves out the first two
 * entries. The click listener adds that same offset of 2 back to find the tapped app, so the two
 * numbers must stay equal.
 */
package com.evvanix.thanksgiving;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import controler.MyApp;
import controler.Mytool;

import java.util.ArrayList;

/** The settings screen: its recommended list shows the server's apps from the third on. */
public class SettingActivity extends AppCompatActivity {
	ListView listView;
	ArrayList<MyApp> applist;
	Mytool mytool;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wp_setting);

		getSupportActionBar().hide();

		listView = findViewById(R.id.wp_setting_recomendlist);
		applist = new ArrayList<MyApp>();
		mytool = new Mytool();
		new MyAsyncTask().execute();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// The adapter on a page other than 1 shows applist.get(position + 2).
				Uri uri = Uri.parse("market://details?id="
						+ applist.get(position + 2).getPackageName());
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				// Without an app that handles market: links, startActivity would throw
				// ActivityNotFoundException, so the tap does nothing instead.
				if (it.resolveActivity(getPackageManager()) != null) {
					startActivity(it);
				}
			}
		});
	}

	public class MyAsyncTask extends AsyncTask<Void, Void, ArrayList<MyApp>> {

		@Override
		protected ArrayList<MyApp> doInBackground(Void... params) {
			// Asks for up to 17 live wallpapers from the start of the list; the first two are
			// later left out of the screen.
			return mytool.postAppListF("动态壁纸", 0, 17);
		}

		@Override
		protected void onPostExecute(ArrayList<MyApp> result) {
			super.onPostExecute(result);
			// The result is never null, since postAppListF returns an empty list on failure. Two
			// or fewer apps leave the list with no adapter, because size - 2 would be zero or
			// less; 17 apps give 15 rows.
			if (result.size() > 2) {
				applist = result;
				listView.setAdapter(new MyListViewAdapter(applist.size() - 2,
						SettingActivity.this, true, applist, 2));
			}
		}
	}
}
