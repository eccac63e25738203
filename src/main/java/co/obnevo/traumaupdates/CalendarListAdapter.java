/*
 * Turns each JSONObject in the given array into a calendar row with its title, trimmed
 * introduction, and the first whitespace-separated token of its from and to dates.
 */
package co.obnevo.traumaupdates;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarListAdapter extends BaseAdapter
{
	JSONArray jsonarray;
	Activity activity;

	public CalendarListAdapter(Activity activity, JSONArray jsonarray) {
		this.activity = activity;
		this.jsonarray = jsonarray;

	}

	@Override
	public int getCount() {
		return jsonarray.length();
	}

	@Override
	public Object getItem(int position) {
		// Every row reports a null item and id 0, so callers must index the array by position
		// themselves, as the activity's click listener does.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){

		// A new row is inflated on every call and convertView is not reused.
		View rowView = activity.getLayoutInflater().inflate(R.layout.calendar_row_list, null);

		TextView txtTitle = (TextView) rowView.findViewById(R.id.txt_title);
		TextView txtDateFrom = (TextView) rowView.findViewById(R.id.txt_dt_from);
		TextView txtDateTo = (TextView) rowView.findViewById(R.id.txt_dt_to);
		TextView txtIntro = (TextView) rowView.findViewById(R.id.txt_intro);


		try
		{
			JSONObject jsonobject = jsonarray.getJSONObject(position);
				// A missing key throws at that field, so that field and every field set after it
				// keep their layout defaults.
				txtTitle.setText((jsonobject.getString("title")));
				txtIntro.setText(jsonobject.getString("introduction").trim());
				// Only the date part of the timestamps is shown
				txtDateFrom.setText(jsonobject.getString("from_date").split("\\s+")[0]);
				// A value that starts with whitespace splits into an empty first token, so the row
				// shows an empty date.
				txtDateTo.setText(jsonobject.getString("to_date").split("\\s+")[0]);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return rowView;
	}

}
