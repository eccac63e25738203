/*
 * Shows a list of items of one kind, chosen by the opcode extra, and opens a matching screen when
 * a row is tapped. onCreate builds the views, may ask the server for this device's read list, and
 * then requests the item list. Both replies arrive in handler1 and are told apart by msg.what. A
 * list reply builds a ListingScreenAdapter over the JSON array; a read-list reply stores each
 * returned nid with the device IMEI in the local database. Tapping a row records it as read, may
 * report the read to the server, and starts VideoActivity for trauma_video or
 * DetailsScreenMedicoLegal for medio_legal.
 */
package co.obnevo.traumaupdates;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnevo.database.MyDBHandler;
import com.obnevo.database.ReadListBean;
import com.obnevo.utils.CheckInternetConnection;
import com.obnevo.utils.Dialog;
import com.obnevo.utils.PostInitRequest;
import com.obnevo.utils.SharedPrefMedi;
import com.obnevo.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListingScreen extends Activity {

	Activity activity;
	String str_name, str_op_code, str_type, str_banner, nid,nid1;
	SharedPrefMedi _sharMedi;
	private CheckInternetConnection _connChecker;
	private Dialog _dialog;
	/**
	 * Request codes passed to PostInitRequest and matched against msg.what in handler1; replies
	 * tagged read have no branch there.
	 */
	int itemlist = 1, getreadlist = 2, read = 3;
	/**
	 * jsonarray holds the latest item list and is indexed by row position in the click listener.
	 */
	JSONArray jsonarray, jsonarraylist;
	ListView listview;
	JSONObject jsonobject;
	ListingScreenAdapter adapter;
	MyDBHandler db;
	ProgressBar progress_bar;
	TextView txt_header, noItemFound;
	String view;
	LinearLayout linear_banner, img_point;

	/**
	 * Built with no explicit looper, so it is bound to the looper of the thread that constructs
	 * the activity; the requests in this class pass it along for their replies.
	 */
	private Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {
			try {

				// A list reply hides the spinner and then shows the rows, or the no-items text for
				// an empty array.
				if (msg.what == itemlist) {
					progress_bar.setVisibility(View.GONE);
					jsonarray = (JSONArray) msg.obj;
					Log.e("jsonarray", "length=" + jsonarray.length());
					Log.e("jsonarray", "jsonarray=" + jsonarray);

					if (jsonarray.length() > 0) {
						Log.e("kol ", "to customlist");
						listview.setVisibility(View.VISIBLE);
						adapter = new ListingScreenAdapter(activity, jsonarray,
								str_op_code);
						listview.setAdapter(adapter);
					} else {
						noItemFound.setVisibility(View.VISIBLE);
					}

				} else if (msg.what == getreadlist) {
					// Each read-list entry needs an nid. A missing key throws JSONException and
					// the outer catch ends the loop, leaving earlier entries saved.
					jsonarraylist = (JSONArray) msg.obj;
					JSONObject jsonobject;
					for (int i = 0; i < jsonarraylist.length(); i++) {
						jsonobject = jsonarraylist.getJSONObject(i);
						Log.e("kol", "" + "1111getreadlist");
						Log.e("kol", "getreadlist=" + jsonobject.toString());

						// Each nid is saved with this device's IMEI, and the database is closed
						// after every insert.
						ReadListBean readbean = new ReadListBean();
						readbean.setImei(_sharMedi.getImei(activity));
						readbean.setNid(jsonobject.getString("nid"));
						db.addReadList(readbean);
						db.closeDB();

						Log.e("kol", "" + "2222getreadlist");
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_Black_NoTitleBar);
		setContentView(R.layout.activity_listing_common);

		// Allows the network calls made on the main thread
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		activity = this;

		noItemFound = (TextView) findViewById(R.id.no_item_found);
		_sharMedi = SharedPrefMedi.getInstance();
		_dialog = new Dialog(activity);
		db = new MyDBHandler(activity);
		_connChecker = new CheckInternetConnection(activity);
		progress_bar = (ProgressBar) findViewById(R.id.progressBarlist);
		txt_header = (TextView) findViewById(R.id.txt_header);
		listview = (ListView) findViewById(R.id.listview);
		str_banner = _sharMedi.getBanner(activity);
		Dotvikbanner dotvikbanner = (Dotvikbanner) findViewById(R.id.dotvikbanner);
		dotvikbanner.displayBanner(str_banner);
		Intent intent_listing = getIntent();
		// The opcode extra must be present: if it is missing, str_op_code is null and the equals
		// call below throws.
		str_op_code = intent_listing.getStringExtra("opcode");
		str_type = intent_listing.getStringExtra("type");
		txt_header.setText("Trauma Videos");
		// Any opcode other than trauma_video gets the Medico Legal Issues title; only trauma_video
		// also gets the larger text and left padding.
		if (str_op_code.equals("trauma_video")) {
			txt_header.setText("Trauma Videos");
			
			txt_header.setTextSize(22);
			txt_header.setPadding(10, 0, 0, 0);
		} else
			txt_header.setText("Medico Legal Issues");

		// The server's read list is fetched only while MyDBHandler.newRead is false, and its reply
		// arrives tagged getreadlist.
		if(!MyDBHandler.newRead ){
		try {
			JSONObject jsonobject = new JSONObject();
			jsonobject.put("type", "read_list");
			jsonobject.put("imei", _sharMedi.getImei(activity));
			jsonobject.put(Utils.FIELD_APPLICATION,
					Utils.FIELD_APPLICATION_VALUE);
			// With no connection, a dialog is shown and nothing is sent; allListAbstract below
			// still runs and shows the same dialog again.
			if (_connChecker.isConnectingToInternet()) {
				new PostInitRequest().getJsonObject(
						Utils.RESPONSE_SERVER_URL, jsonobject, activity,
						handler1, getreadlist);
			} else {
				_dialog.showConnDialog(getString(R.string.internet_error),
						getString(R.string.internet_error_msg), false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		}
		allListAbstract();

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// img_point is looked up in the tapped row so its dot can be greyed once the item
				// is read.
				img_point = (LinearLayout) view.findViewById(R.id.img_point);

				try {
					// position indexes straight into jsonarray, the array the adapter was built
					// from, so rows and entries line up.
					JSONObject jsonobject = jsonarray.getJSONObject(position);
					Log.e("jsonobject", jsonobject.toString());
					nid = jsonobject.getString("nid");
					Log.e("nid", nid);

					ReadListBean readbean = new ReadListBean();

					readbean.setImei(_sharMedi.getImei(activity));
					readbean.setNid(nid);
					// The tap is stored locally before any server call; the adapter's later
					// redraws compare rows against this stored list.
					db.addReadList(readbean);
					// The server is told only when MyDBHandler.newRead is set, and it is sent
					// MyDBHandler.readnid rather than the local nid.
					if (MyDBHandler.newRead) {
						JSONObject jsonobject1 = new JSONObject();
						jsonobject1.put("type", "abstract_read");
						jsonobject1.put("imei", _sharMedi.getImei(activity));
						jsonobject1.put("nid",MyDBHandler.readnid);
						jsonobject1.put(Utils.FIELD_APPLICATION,
								Utils.FIELD_APPLICATION_VALUE);
						if (_connChecker.isConnectingToInternet()) {
							new PostInitRequest().getJsonObject(
									Utils.REQUEST_SERVER_URL, jsonobject1,
									activity, handler1, read);
						} else {
							_dialog.showConnDialog(
									getString(R.string.internet_error),
									getString(R.string.internet_error_msg),
									false);
						}
						// nid1 comes from the same entry as nid, so the comparison holds and the
						// tapped row's dot turns grey.
						JSONObject jsonobjectColor = jsonarray.getJSONObject(position);
						nid1 = jsonobjectColor.getString("nid");
						if(nid.equals(nid1))
						{
							img_point.setBackgroundColor(Color.parseColor("#707070"));	
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// trauma_video opens the tapped entry's video URL, medio_legal passes the opcode
				// and nid to the details screen, and any other opcode opens nothing.
				if (str_op_code.equals("trauma_video")) {
					Intent intent = new Intent(activity, VideoActivity.class);
					try {
						String videoUrl = jsonarray.getJSONObject(position)
								.getString("video");
						Log.e("@@@@@@", videoUrl);
						intent.putExtra("videoUrl", videoUrl);
						startActivity(intent);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (str_op_code.equals("medio_legal")) {
					Intent intent_detail = new Intent(activity, DetailsScreenMedicoLegal.class);
					intent_detail.putExtra("op_code", str_op_code);
					Log.e("detailscreen", "nidd=" + nid);
					intent_detail.putExtra("nid", nid);
					startActivity(intent_detail);
				}
			}
		});

	}

	/**
	 * Requests the list for the current opcode. The reply comes back to handler1 tagged itemlist,
	 * and the progress bar is handed to PostInitRequest as well.
	 */
	public void allListAbstract() {
		try {
			JSONObject jsonobject = new JSONObject();
			jsonobject.put("opcode", str_op_code);
			jsonobject.put("type", "list");
			jsonobject.put(Utils.FIELD_APPLICATION,
					Utils.FIELD_APPLICATION_VALUE);

			if (_connChecker.isConnectingToInternet()) {
				new PostInitRequest().getJsonObject(Utils.RESPONSE_SERVER_URL,
						jsonobject, activity, handler1, itemlist, progress_bar);
			} else {
				_dialog.showConnDialog(getString(R.string.internet_error),
						getString(R.string.internet_error_msg), false);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
