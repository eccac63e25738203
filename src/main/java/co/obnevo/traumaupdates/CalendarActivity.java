/*
 * Shows the calendar screen. onCreate binds the views, shows the stored banner and calls
 * allCalendarList, which posts a calendar-events request through PostInitRequest with handler and
 * the request code calendar. The handler later gets the reply as a message whose what equals
 * calendar and whose obj is a JSONArray. It hides the progress bar, then either hands the array to
 * CalendarListAdapter or shows the empty-list text. jsonarray is shared between the handler and
 * the item click listener.
 */
package co.obnevo.traumaupdates;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnevo.utils.CheckInternetConnection;
import com.obnevo.utils.Dialog;
import com.obnevo.utils.PostInitRequest;
import com.obnevo.utils.SharedPrefMedi;
import com.obnevo.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarActivity extends Activity
{
	private CheckInternetConnection _connChecker;
	private Dialog _dialog;
	SharedPrefMedi _sharMedi;
	Activity activity;
	JSONArray jsonarray, jsonarraylist, jsonarrayupdate;
	String str_op_code, str_type, str_banner, str_name;
	CalendarListAdapter adapter;
	TextView txt_header, noItemFound;
	/**
	 * Request code sent with the request and compared with msg.what in handler, so both sides must
	 * use this same value.
	 */
	int calendar = 0;

	ProgressBar progress_bar;

	ListView listview;
	LinearLayout linear_banner, layoutIcon;
	@Override 
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_Black_NoTitleBar);
		setContentView(R.layout.calendar_activity);
		activity = this;
		linear_banner = (LinearLayout)findViewById(R.id.linear_banner);
		layoutIcon = (LinearLayout)findViewById(R.id.layout_icon);
		// INVISIBLE rather than GONE keeps the icon's space in the layout.
		layoutIcon.setVisibility(View.INVISIBLE);
		noItemFound = (TextView)findViewById(R.id.no_item_found);
		_sharMedi = SharedPrefMedi.getInstance();
		_dialog = new Dialog(activity);
		_connChecker = new CheckInternetConnection(activity);
		listview = (ListView)findViewById(R.id.listview);
		progress_bar = (ProgressBar)findViewById(R.id.progressBarlist);
		txt_header = (TextView)findViewById(R.id.txt_header);

		str_banner = _sharMedi.getBanner(activity);

		Intent intent = getIntent();

		str_op_code = intent.getStringExtra("opcode");
		str_type = intent.getStringExtra("type");


		txt_header.setText("Calendar");

		Dotvikbanner bannerObject = (Dotvikbanner)findViewById(R.id.dotvikbanner);
		bannerObject.displayBanner(str_banner);

		allCalendarList();

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				try{
					// jsonarray is set only once the handler has run; until then the list has no
					// adapter, so no row can be clicked.
					JSONObject jsonobject = jsonarray.getJSONObject(position);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});

	}

	public void allCalendarList()
	{
		try
		{

			// The request body uses fixed opcode and type values, not the ones read from the
			// intent.
			JSONObject jsonMain = new JSONObject();
			jsonMain.put("opcode", "trauma_all_events");
			jsonMain.put("type", "calendar");
			jsonMain.put(Utils.FIELD_APPLICATION, Utils.FIELD_APPLICATION_VALUE);
			System.out.println("------------------------------" + jsonMain.toString());

			// Without a connection no request is made and only a dialog is shown, so the list and
			// progress bar stay as the layout left them.
			if (_connChecker.isConnectingToInternet())
			{
				
				new PostInitRequest().getJsonObject(Utils.RESPONSE_SERVER_URL,
						jsonMain, activity, handler, calendar, progress_bar);
			}
			else {
				_dialog.showConnDialog(getString(R.string.internet_error),
						getString(R.string.internet_error_msg), false);
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created with no Looper argument while the activity is constructed, so it is bound to the
	 * main thread and handleMessage may change views.
	 */
	private Handler handler = new Handler ()
			{
		@Override
		public void handleMessage(Message msg) {
			try
			{
				if(msg.what == calendar){
					progress_bar.setVisibility(View.GONE);	
					jsonarray = (JSONArray) msg.obj;
					Log.e("calendar", jsonarray.toString());


					// An empty array leaves the list without an adapter and only shows
					// noItemFound.
					if (jsonarray.length()>0)
					{
						listview.setVisibility(View.VISIBLE);
						adapter = new CalendarListAdapter(activity, jsonarray);
						listview.setAdapter(adapter);
					}
					else
					{
						noItemFound.setVisibility(View.VISIBLE);
					}
				}
			}
			catch (Exception e) 
			{
				// Any failure here, such as msg.obj not being a JSONArray, is only printed; by
				// then the progress bar may already be hidden.
				e.printStackTrace();
			}

		}
			};
}
