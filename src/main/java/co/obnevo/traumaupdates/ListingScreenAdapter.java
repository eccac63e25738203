/*
 * Turns each entry of a JSON array into a list row, choosing the layout and fields by opcode.
 * medio_legal rows show a title and a notification. trauma_video rows use another layout with a
 * title, an introduction and a thumbnail loaded from the entry's video_thumb address. For every
 * row the read list is loaded from the local database, and an entry whose nid is in it gets a grey
 * dot.
 */
package co.obnevo.traumaupdates;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnevo.database.MyDBHandler;
import com.obnevo.database.ReadListBean;
import com.obnevo.utils.SharedPrefMedi;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ViewHolder")
public class ListingScreenAdapter extends BaseAdapter {

	Activity activity;
	String op_code;
	JSONArray jsonarray, jsonarraylist;
	MyDBHandler db;
	SharedPrefMedi _sharMedi = SharedPrefMedi.getInstance();
	
	public ListingScreenAdapter(Activity activity, JSONArray jsonarray,
			String op_opcode) {
		super();
		this.activity = activity;
		this.jsonarray = jsonarray;
		this.op_code = op_opcode;
		// This adapter's own database handler, queried on every getView call.
		db = new MyDBHandler(activity);
	}

	@Override
	public int getCount() {
		return jsonarray.length();

	}

	@Override
	public Object getItem(int position) {

		// No item object or id is given out; ListingScreen indexes the JSON array by position
		// instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = activity.getLayoutInflater();
		// Each call inflates a fresh row_list layout rather than reusing the view passed in.
		View rowView = inflater.inflate(R.layout.row_list, null, true);

		View viewNew = null;
		TextView txtTitle = (TextView) rowView.findViewById(R.id.txt_title1);
		LinearLayout img_point = (LinearLayout) rowView
				.findViewById(R.id.img_point);
		TextView textview = (TextView) rowView.findViewById(R.id.txtview);
		ImageView img_forward = (ImageView) rowView.findViewById(R.id.img_forward);

		try {
			JSONObject jsonobject = jsonarray.getJSONObject(position);

			// The whole read list is queried for each row drawn.
			List<ReadListBean> readList = db.getAllReadList();
			
			if (op_code.equals("medio_legal")) {
				
				
				for (ReadListBean readbean : readList) {
					// A match only greys the dot; the title and text are set again after the loop
					// whether or not a match was found.
					if (jsonobject.getString("nid").equals(readbean.getNid())) {
						txtTitle.setText(Html.fromHtml(jsonobject.getString("title")));
						img_point.setBackgroundColor(Color.parseColor("#707070"));
						textview.setText(Html.fromHtml(jsonobject.getString("notification")));
						
					}

				}
				txtTitle.setText(Html.fromHtml(jsonobject.getString("title")));
				textview.setText(Html.fromHtml(jsonobject.getString("notification")));
			

			} else if (op_code.equals("trauma_video")) {
				// trauma_video returns this second layout, so the row_list view inflated above is
				// not shown for it.
				viewNew = inflater.inflate(R.layout.row_surgeries, null, true);
				TextView txtTitle1 = (TextView) viewNew.findViewById(R.id.txt_title);
				LinearLayout img_point1 = (LinearLayout) viewNew.findViewById(R.id.img_point);
				TextView textview1 = (TextView) viewNew.findViewById(R.id.txtview);
				ImageView img_thumb = (ImageView) viewNew.findViewById(R.id.img_forward);
				for (ReadListBean readbean : readList) {
					if (jsonobject.getString("nid").equals(readbean.getNid())) {
						txtTitle1.setText(Html.fromHtml(jsonobject.getString("title")));
						img_point1.setBackgroundColor(Color.parseColor("#707070"));
						textview1.setText(Html.fromHtml(jsonobject.getString("introduction")));
					}

				}
				txtTitle1.setText(Html.fromHtml(jsonobject.getString("title")));
				textview1.setText(Html.fromHtml(jsonobject.getString("introduction")));
				String image = jsonobject.getString("video_thumb");
				
				try {
					URL url = new URL(image);
					Log.e("thumb", image);
					// The thumbnail is downloaded and decoded inside getView on the calling
					// thread, which the permit-all thread policy set in ListingScreen allows.
					InputStream thumb = url.openConnection().getInputStream();
					Bitmap image1 = BitmapFactory.decodeStream(thumb);
					thumb.close();
					img_thumb.setImageBitmap(image1);
				} catch (IOException e) {
					e.printStackTrace();
				}
				return viewNew;
			}

		} catch (JSONException e) {
			
			((LinearLayout) rowView).removeAllViews();
		}
		// After a JSON error this is the emptied row; otherwise it is the filled medio_legal row,
		// or a blank row_list for any other opcode.
		return rowView;
	}

}
