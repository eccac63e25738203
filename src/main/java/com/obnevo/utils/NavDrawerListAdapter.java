/*
 * Adapts a JSON array of categories to drawer rows, each a single TextView showing the entry's
 * menuname rendered from HTML.
 */
package com.obnevo.utils;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One drawer row per category, showing its menu name.
 */
public class NavDrawerListAdapter extends BaseAdapter {

	Activity activity;
	JSONArray jsonarray;

	public NavDrawerListAdapter(Activity activity, JSONArray jsonarray) {
		this.activity = activity;
		this.jsonarray = jsonarray;
	}

	@Override
	public int getCount() {
		return jsonarray.length();
	}

	@Override
	public Object getItem(int position) {
		// No item object or id is offered, so a click handler gets null and 0 from here and has to
		// read the array by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored; the cast holds because
		// the root of simple_list_item_1 is a TextView.
		TextView rowView = (TextView) activity.getLayoutInflater().inflate(
				android.R.layout.simple_list_item_1, parent, false);
		try {
			rowView.setText(Html.fromHtml(jsonarray.getJSONObject(position).getString("menuname")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rowView;
	}
}
