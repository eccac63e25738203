/*
 * Shows each abstract in the array as a row with its title and journal. The img_point marker turns
 * grey when the abstract's nid is in MyDBHandler's read list.
 */
package co.obnevo.traumaupdates;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnevo.database.MyDBHandler;
import com.obnevo.database.ReadListBean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryAbstractsListAdapter extends BaseAdapter
{
	JSONArray jsonarray;
	Activity activity;
	MyDBHandler db;

	public CategoryAbstractsListAdapter(Activity activity, JSONArray jsonarray) {
		this.activity = activity;
		this.jsonarray = jsonarray;
		// Each adapter creates its own MyDBHandler on the given activity.
		this.db = new MyDBHandler(activity);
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
	public View getView(int position, View convertView, ViewGroup parent){

		View rowView = activity.getLayoutInflater().inflate(R.layout.row_list,null,true);

		TextView txtTitle = (TextView) rowView.findViewById(R.id.txt_title1);
		TextView textview = (TextView) rowView.findViewById(R.id.txtview);
		LinearLayout img_point = (LinearLayout)rowView.findViewById(R.id.img_point);
		try
		{
			JSONObject jsonobject = jsonarray.getJSONObject(position);

			// The whole read list is loaded again for every row drawn, so reads stored after the
			// adapter was built still mark rows grey.
			List<ReadListBean> readList = db.getAllReadList();

			// Abstracts already read get a grey marker
			for (ReadListBean readbean : readList)
			{
				if ((jsonobject.getString("nid")).equals(readbean.getNid()))
				{
					// A nid that matches more than once just sets grey again; the title and
					// journal are set again below in every case.
					txtTitle.setText(jsonobject.getString("title"));
					img_point.setBackgroundColor(Color.parseColor("#808080"));
					textview.setText(jsonobject.getString("journal"));
				}
			}

			txtTitle.setText(jsonobject.getString("title"));
			textview.setText(jsonobject.getString("journal"));

			return rowView;

		}
		catch (JSONException e) {
			((LinearLayout)rowView).removeAllViews();
		}
		// Reached only after a JSONException. The root was cast to LinearLayout and emptied, so
		// that row shows nothing.
		return rowView;
	}

}
