/*
 * Turns a JSONArray into list rows, one row_list view per entry, showing "title" and "title_q".
 * The img_point marker turns gray when the entry's "nid" is already stored in the read list table.
 * Each getView call reloads every row through MyDBHandler.getAllReadList, so a row shows the
 * database as it was when that row was drawn.
 */
package com.obnevo.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.obnevo.traumaupdates.R;

import com.obnevo.database.MyDBHandler;
import com.obnevo.database.ReadListBean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ViewHolder")
public class CategoryMedicoLegalListAdapter extends BaseAdapter {

	 Activity activity;
	 JSONArray jsonarray;
	 MyDBHandler db;
	 
	 public CategoryMedicoLegalListAdapter(Activity a, JSONArray jsonarray) {
		 
		 activity=a;
		 this.jsonarray=jsonarray;
		 db=new MyDBHandler(a);
	}

	@Override
	public int getCount() {
		return jsonarray.length();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// convertView is ignored, so every call inflates a fresh row.
		View rowView = activity.getLayoutInflater().inflate(R.layout.row_list, null, true);
		TextView txtTitle = (TextView) rowView.findViewById(R.id.txt_title1);
		TextView textview = (TextView) rowView.findViewById(R.id.txtview);
		LinearLayout img_point = (LinearLayout) rowView.findViewById(R.id.img_point);
		// A missing key or bad position throws JSONException, and the catch then empties the row
		// instead of failing; the cast there needs row_list's root to be a LinearLayout.
		try {
			
			JSONObject    jsonobject = jsonarray.getJSONObject(position);
			List<ReadListBean> readList = db.getAllReadList();
			
			// Each stored nid is compared by string equality. A match only changes the marker
			// color, because both texts are set again below for every entry.
			for (ReadListBean readbean : readList) {
				
				if(jsonobject.getString("nid").equals(readbean.getNid())){
					
					txtTitle.setText(jsonobject.getString("title"));
					img_point.setBackgroundColor(Color.parseColor("#808080"));
					textview.setText(jsonobject.getString("title_q"));
				
           	}
			}

				txtTitle.setText(jsonobject.getString("title"));
				textview.setText(jsonobject.getString("title_q"));
			
			
		}catch (JSONException e) {
			
			((LinearLayout) rowView).removeAllViews();
			
		}
	
		return rowView;
	}
}
