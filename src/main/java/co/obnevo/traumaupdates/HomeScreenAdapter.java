/*
 * Feeds the home list: one row per entry of the menu array, plus a final Settings row. Each row is
 * inflated anew, given an equal share of the screen height, striped by position and titled with
 * the entry's "name". The icon is the drawable named by the first element of the array that
 * menuJsonObject holds under that name.
 */
package co.obnevo.traumaupdates;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obnevo.database.MyDBHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeScreenAdapter extends BaseAdapter
{
	JSONObject menuJsonObject;
	Activity activity;

	JSONArray jsonarray, jsonarraylist;
	MyDBHandler db;
	ListView lv;

	public HomeScreenAdapter(Activity activity, JSONArray jsonarray,
			JSONObject menuJsonObject, ListView lv)
	{
		this.activity = activity;
		this.jsonarray = jsonarray;
		this.menuJsonObject = menuJsonObject;
		db = new MyDBHandler(activity);
		this.lv = lv;
	}

	@Override
	public int getCount()
	{
		// The extra row is Settings, which getView places at index jsonarray.length().
		return jsonarray.length() + 1;
	}

	@Override
	public Object getItem(int position)
	{
		// The home screen's click handler works from the position alone, so no item or id is
		// returned.
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = activity.getLayoutInflater();

		View rowView = inflater.inflate(R.layout.row_home_screen, null, true);

		LinearLayout linearLayout = (LinearLayout) rowView
				.findViewById(R.id.linear_layout);
		Display display = activity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int height = size.y;
		
		// Each row gets the screen height divided over all rows, less 70 px. For example, a 1920
		// px screen with 5 entries gives 1920 / 6 - 70 = 250 px.
		int itemHeight = (height / getCount())-70;

		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight);
		linearLayout.setLayoutParams(params);
		// Odd positions get the dark colour and even ones get white.
		if (position % 2 != 0)
			rowView.setBackgroundColor(activity.getResources().getColor(
					R.color.dark_row));
		else
			rowView.setBackgroundColor(activity.getResources().getColor(
					R.color.white));

		TextView txtTitle = (TextView) rowView.findViewById(R.id.textview);
		ImageView imageView_icon = (ImageView) rowView
				.findViewById(R.id.img_icon);
		ImageView imageView_forward = (ImageView) rowView
				.findViewById(R.id.img_forward);

		// the last row is the settings entry
		if (position == jsonarray.length())
		{
			imageView_icon.setImageResource(R.drawable.settings);
			txtTitle.setText("Settings");
			imageView_forward.setImageResource(R.drawable.forward);
		}
		else
		{
			try
			{
				JSONObject jsonobject = jsonarray.getJSONObject(position);
				txtTitle.setText(jsonobject.getString("name"));

				// A name absent from menuJsonObject throws here, and the catch leaves the row with
				// its title but no icon or arrow.
				JSONArray jsonArraymenu = (JSONArray) menuJsonObject
						.get(jsonobject.getString("name"));
				// Builds "<package>:drawable/<name>" from the first array element. getIdentifier
				// returns 0 when no such drawable exists.
				int imgId = activity.getResources().getIdentifier(
						activity.getApplicationContext().getPackageName()
								+ ":drawable/" + jsonArraymenu.getString(0),
						null, null);

				imageView_icon.setImageBitmap(BitmapFactory.decodeResource(
						activity.getResources(), imgId));

				imageView_forward.setImageResource(R.drawable.forward);
			}
			catch (JSONException e)
			{
			}
		}

		return rowView;
	}

}
