/*
 * Turns a JSONArray of articles into rows showing "title" and a citation built from "journal",
 * "issue" and "page". The img_point marker turns gray when the entry's "nid" is in the read list
 * table. Every getView call reads the whole table through getAllReadList.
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
public class CustomListAdapter extends BaseAdapter {

	 Activity activity;
	 JSONArray jsonarray;
	 MyDBHandler db;
	 JSONArray			jsonarraylist;

	public  CustomListAdapter(Activity acti, JSONArray jsonarray) {
		
		 super();
		 activity=acti;
		 this.jsonarray=jsonarray;
		 db=new MyDBHandler(acti);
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
		LinearLayout img_point = (LinearLayout) rowView.findViewById(R.id.img_point);
		TextView textview = (TextView) rowView.findViewById(R.id.txtview);
		// A JSONException from any missing key empties the row's children and leaves a blank row;
		// the cast in the catch needs row_list's root to be a LinearLayout.
		try {
			
			JSONObject   jsonobject = jsonarray.getJSONObject(position);
			List<ReadListBean> readList = db.getAllReadList();
			
			for (ReadListBean readbean : readList) {
				
				if(jsonobject.getString("nid").equals(readbean.getNid())){
					
					txtTitle.setText(jsonobject.getString("title"));
					img_point.setBackgroundColor(Color.parseColor("#808080"));
					// No separator goes before the issue: journal "J Trauma", issue "12" and page
					// "45" give "J Trauma12;45".
					textview .setText(jsonobject.getString("journal")+ jsonobject.getString("issue")+";"+jsonobject.getString("page"));
				
				}	
			}
				txtTitle.setText(jsonobject.getString("title"));
				textview .setText(jsonobject.getString("journal")+ jsonobject.getString("issue")+";"+jsonobject.getString("page"));
			
			
		} catch (JSONException e) {
			
			((LinearLayout) rowView).removeAllViews();
			
		}
		
		return rowView;
	}

}
