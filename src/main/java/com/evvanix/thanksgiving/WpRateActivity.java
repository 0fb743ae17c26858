/*
 * Shows the rate prompt on the way out. The rate button opens this app's own market page when
 * something can handle it, and both buttons then finish the activity.
 */
package com.evvanix.thanksgiving;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/** The exit screen: asks the user to rate the wallpaper on the way out. */
public class WpRateActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wp_rate);

		getSupportActionBar().hide();

		findViewById(R.id.wp_rate_ratebt).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Uri uri = Uri.parse("market://details?id=" + getPackageName());
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				if (it.resolveActivity(getPackageManager()) != null) {
					startActivity(it);
				}
				// Finishes even when no market app exists, so the screen always closes after a
				// tap.
				finish();
			}
		});

		findViewById(R.id.wp_rate_exitbt).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
