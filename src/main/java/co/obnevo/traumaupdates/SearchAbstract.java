/*
 * Searches abstracts by keyword and opens the one the user taps. A tap on the search icon posts
 * the typed keywords to the response server. The reply comes back to handler1 tagged with the
 * search code, where the returned array is kept in jsonarray and bound to the list. A tap on a row
 * reads that row's nid from the same jsonarray, opens the details screen and records the read in
 * the local database. When MyDBHandler then reports a new read, the tap also posts it to the
 * request server and greys the row's marker. Both request types use handler1 and are told apart by
 * the message code.
 */
package co.obnevo.traumaupdates;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.obnevo.database.MyDBHandler;
import com.obnevo.database.ReadListBean;
import com.obnevo.utils.CheckInternetConnection;
import com.obnevo.utils.ClearableEditText;
import com.obnevo.utils.CustomListAdapter;
import com.obnevo.utils.Dialog;
import com.obnevo.utils.PostInitRequest;
import com.obnevo.utils.SharedPrefMedi;
import com.obnevo.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchAbstract extends Activity {

	ImageView img_search;
	ClearableEditText edittext;
	Activity activity;
	/**
	 * Held in a static field and replaced by a new handler each time this screen is created.
	 */
	public static MyDBHandler db;
	ProgressBar pbar;
	ListView listview;
	/**
	 * Holds the latest search reply; list positions index into it, so it must stay the array the
	 * adapter was built from.
	 */
	JSONArray jsonarray;
	CustomListAdapter adapter;
	LinearLayout linear_point;
	/**
	 * Message codes that tag replies for handler1: search replies carry 2 and read reports carry
	 * 3.
	 */
	int search = 2;
	int read = 3;
	String id, nid1;
	SharedPrefMedi _sharMedi;
	private CheckInternetConnection _connChecker;
	private Dialog _dialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_Black_NoTitleBar);
		setContentView(R.layout.searchabstract);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		activity = this;
		_dialog = new Dialog(activity);
		_connChecker = new CheckInternetConnection(activity);
		_sharMedi = SharedPrefMedi.getInstance();
		db = new MyDBHandler(activity);

		Tracker t = ((MyApplication) getApplication())
				.getTracker(MyApplication.TrackerName.APP_TRACKER);
		t.setScreenName("SearchAbstract Activity");
		t.enableAdvertisingIdCollection(true);
		t.send(new HitBuilders.AppViewBuilder().build());
		GoogleAnalytics.getInstance(this).getLogger()
				.setLogLevel(Logger.LogLevel.VERBOSE);

		initializeVariable();
		img_search.setOnClickListener(new View.OnClickListener() {
			// Kept on the listener and overwritten on every click, so it holds only the latest
			// text.
			String str_search;

			@Override
			public void onClick(View v) {
				str_search = edittext.getText().toString();
				// An empty box sends nothing and shows nothing; text made only of spaces is not
				// empty and is sent as typed.
				if (!str_search.equals("")) {
					try {
						JSONObject jsonMain = new JSONObject();
						jsonMain.put("keywords", str_search);
						jsonMain.put("type", "search_abstract");
						jsonMain.put(Utils.FIELD_APPLICATION,
								Utils.FIELD_APPLICATION_VALUE);
						if (_connChecker.isConnectingToInternet()) {
							// The progress bar is passed along with the search code, and handler1
							// hides it when the search reply arrives.
							new PostInitRequest().getJsonObject(
									Utils.RESPONSE_SERVER_URL, jsonMain, activity,
									handler1, search, pbar);
						} else {
							_dialog.showConnDialog(
									getString(R.string.internet_error),
									getString(R.string.internet_error_msg),
									false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long arg3) {
				// The marker view is looked up inside the tapped row so it can be recoloured below
				// once the read is reported.
				linear_point = (LinearLayout) arg1.findViewById(R.id.img_point);
				try {
					String nid = jsonarray.getJSONObject(position).getString(
							"nid");
					Intent intent_detail = new Intent(activity,
							DetailsScreenabstract.class);
					intent_detail.putExtra("nid", nid);
					startActivity(intent_detail);
					// The read is stored locally first, so the static MyDBHandler.newRead and
					// readnid are checked only after addReadList has run for this nid.
					ReadListBean readbean = new ReadListBean();
					readbean.setImei(_sharMedi.getImei(activity));
					readbean.setNid(nid);
					db.addReadList(readbean);
					try {
						// When newRead is false no request is made and the row keeps its colour.
						if (MyDBHandler.newRead) {
							JSONObject jsonMain = new JSONObject();
							jsonMain.put("type", "abstract_read");
							jsonMain.put("imei", _sharMedi.getImei(activity));
							// The nid sent here is the static readnid, not the local nid taken
							// from the row.
							jsonMain.put("nid", MyDBHandler.readnid);
							jsonMain.put(Utils.FIELD_APPLICATION,
									Utils.FIELD_APPLICATION_VALUE);
							if (_connChecker.isConnectingToInternet()) {
								// No progress bar is passed for read reports, and the reply is
								// tagged with the read code.
								new PostInitRequest().getJsonObject(
										Utils.REQUEST_SERVER_URL,
										jsonMain, activity, handler1, read);
							} else {
								_dialog.showConnDialog(
										getString(R.string.internet_error),
										getString(R.string.internet_error_msg),
										false);
							}
							JSONObject jsonobject1 = jsonarray
									.getJSONObject(position);
							nid1 = jsonobject1.getString("nid");
							// nid1 is read from the same array entry as nid, so for the tapped row
							// the two match and its marker turns grey.
							if (nid.equals(nid1)) {
								linear_point.setBackgroundColor(Color
										.parseColor("#808080"));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {
			try {
				// Only the search code is acted on here; messages with any other code pass through
				// without effect.
				if (msg.what == search) {
					pbar.setVisibility(View.GONE);
					// Replacing jsonarray here keeps row clicks in step with the adapter built
					// below from the same array.
					jsonarray = (JSONArray) msg.obj;
					InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
					// The keyboard is closed using the search box's window token so it no longer
					// covers the results.
					imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
					// For zero results the list is hidden, but the old adapter stays on it, and an
					// alert is shown instead.
					if (jsonarray.length() == 0) {
						listview.setVisibility(View.GONE);
						_dialog.showDialogObneVoApp("Alert", "No search result found");
					} else {
						listview.setVisibility(View.VISIBLE);
						adapter = new CustomListAdapter(activity, jsonarray);
						listview.setAdapter(adapter);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Binds the views that onCreate's listeners use, so it must run before img_search and listview
	 * get their listeners.
	 */
	private void initializeVariable() {
		img_search = (ImageView) findViewById(R.id.img_search);
		edittext = (ClearableEditText) findViewById(R.id.edittextbox);
		pbar = (ProgressBar) findViewById(R.id.progressBar11);
		listview = (ListView) findViewById(R.id.listview1);

	}

	@Override
	protected void onStart() {
		super.onStart(); // Call the superclass onStart
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop(); // Call the superclass onStop
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
