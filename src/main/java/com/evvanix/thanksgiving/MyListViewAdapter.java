/*
 * Turns a list of recommended apps into rows showing a Glide-loaded icon and the app name, using
 * one of two row layouts chosen by the page value. The caller fixes the row count, and on pages
 * other than 1 each row reads two entries ahead in the list.
 */
package com.evvanix.thanksgiving;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import controler.MyApp;

import java.util.ArrayList;

public class MyListViewAdapter extends BaseAdapter {
	int fromPage;
	int count;
	Context context;
	boolean online;
	MyApp app;
	ArrayList<MyApp> applist;

	public MyListViewAdapter(int count, Context context, boolean online,
                             ArrayList<MyApp> applist, int page) {
		super();
		this.count = count;
		this.context = context;
		this.online = true;
		this.applist = applist;
		this.fromPage = page;
	}

	@Override
	public int getCount() {
		// Returns the count passed in, not applist.size(), so the caller must keep it within the
		// list, allowing for the two-entry offset on pages other than 1.
		return count;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ImageView icon;
		TextView name;
		View view;
		if (fromPage == 1) {
			view = LayoutInflater.from(context).inflate(
					R.layout.wp_main_list_item, null);
			icon = view.findViewById(R.id.wp_main_listitem_icon);
			name = view.findViewById(R.id.wp_main_listitem_name);
			app = applist.get(position);
		} else {
			// 设置页的推荐列表跳过前两个应用
			view = LayoutInflater.from(context).inflate(
					R.layout.wp_setting_recomend2_item, null);
			icon = view
					.findViewById(R.id.wp_setting_item_recomicon);
			name = view.findViewById(R.id.wp_setting_item_recomname);
			// Row 0 shows applist[2], so a list of 10 entries supports at most 8 rows.
			app = applist.get(position + 2);
		}

		if (online) {
			// Icon load errors are swallowed, leaving the image empty while the name is still set.
			try {
				Glide.with(context).load(app.getIcon()).into(icon);
			} catch (Exception e) {
			}
		}
		name.setText(app.getName());
		return view;
	}

}
