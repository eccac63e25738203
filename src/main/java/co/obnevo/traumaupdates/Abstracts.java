/*
 * Shows a list of abstracts fetched from the server, with an All tab, a Favourites tab, a search
 * entry and a navigation drawer built from a server menu. Every request goes through
 * PostInitRequest with handler1 and a request code, and the reply comes back on the main thread as
 * a Message whose what is that code, so handler1 alone decides what each response updates.
 * jsonarray holds whichever list is on screen, and row taps index into it to open
 * DetailsScreenabstract and record the nid as read in the local MyDBHandler tables.
 * initializeVariable must run before any request because it sets activity, _connChecker, _dialog
 * and db.
 */
package co.obnevo.traumaupdates;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.obnevo.database.MyDBHandler;
import com.obnevo.database.ReadListBean;
import com.obnevo.utils.CheckInternetConnection;
import com.obnevo.utils.CustomListAdapter;
import com.obnevo.utils.Dialog;
import com.obnevo.utils.PostInitRequest;
import com.obnevo.utils.SharedPrefMedi;
import com.obnevo.utils.Utils;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Abstracts extends CustomActionBarActivity {

	/**
	 * Alias of this activity, assigned in initializeVariable; requests, dialogs and handler1 all
	 * use it, so it is null until that method has run.
	 */
	private CustomActionBarActivity activity;
	ListView listview;
	TextView txt_title, edittext1;
	TextView txt, txt_all, txt_favourite;
	SharedPrefMedi _sharMedi;
	private Dialog _dialog;
	ProgressBar pbar, progress_img;
	/**
	 * jsonarray is replaced by both the All and the Favourites replies, and row clicks call
	 * getJSONObject(position) on it, so it must always be the array behind the current adapter.
	 */
	JSONArray jsonarray, jsonarraymenu, jsonarraylist, jsonarrayupdate;
	RelativeLayout rl_search;
	LinearLayout img_point, linear_editbbox, linear_banner, linear_menu,
			linearleft, linearright;
	private CheckInternetConnection _connChecker;
	CustomListAdapter adapter;
	public static MyDBHandler db;
	String updateversion;
	public static String position;
	String drawerCategory;
	String title;
	public static int save = -1;
	public static int pos = 0;
	/**
	 * Request codes handed to PostInitRequest and returned as Message.what; handler1 tells replies
	 * apart only by these values (liked 4, alllist 2, read 3, menu 8, getreadlist 5), so they must
	 * stay distinct.
	 */
	int liked = 4;
	int alllist = 2;
	int read = 3;
	int menu = 8;
	int getreadlist = 5;
	String push;
	/**
	 * Filled by ImageDownloader.onPostExecute in completion order, which may differ from start
	 * order; a failed download adds a null entry.
	 */
	ArrayList<Bitmap> bitmapArray = new ArrayList<Bitmap>();
	int currentIndex = 0;
	String nid;
	String nid1;
	String str_type;
	String str_op_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so it is in effect when the window and action bar
		// are created.
		setTheme(R.style.CustomActionBarTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abstracts);
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		Tracker t = ((MyApplication) getApplication())
				.getTracker(MyApplication.TrackerName.APP_TRACKER);
		// Set screen name.
		t.setScreenName("ListingScreenActivity");
		t.enableAdvertisingIdCollection(true);
		t.send(new HitBuilders.AppViewBuilder().build());
		GoogleAnalytics.getInstance(this).getLogger()
				.setLogLevel(Logger.LogLevel.VERBOSE);
		// The launching intent must carry extras, because getExtras() is dereferenced here outside
		// any try block.
		str_type = getIntent().getExtras().getString("type");
		str_op_code = getIntent().getExtras().getString("opcode");
		
		// Must come first: the menu, read-list and All requests below use activity, _connChecker,
		// _dialog and db, which this call assigns.
		initializeVariable();
		// The menu request is sent without a connectivity check; its reply reaches handler1 as
		// menu and fills the drawer.
		menuList();
		try {
			SharedPreferences shared = getSharedPreferences(Utils.PREF_KEY,
					Context.MODE_PRIVATE);
			// Push registration defaults to on when the preference has never been written.
			boolean isPushEnabled = shared.getBoolean(
					Utils.PREF_ISPUSH_ENABLED, true);
			if (isPushEnabled) {
				registrationProcess(activity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The server read list is fetched only while MyDBHandler.newRead is false; each returned
		// nid is then stored locally in the getreadlist branch of handler1.
		if(MyDBHandler.newRead==false){
		try {
			// Create jsonMain Object
			JSONObject jsonMain = new JSONObject();
			jsonMain.put("type", "read_list");
			jsonMain.put("imei", _sharMedi.getImei(activity));
			jsonMain.put(Utils.FIELD_APPLICATION, Utils.FIELD_APPLICATION_VALUE);
			// Check internet connection
			if (_connChecker.isConnectingToInternet()) {
				PostInitRequest post = new PostInitRequest();
				post.getJsonObject(Utils.RESPONSE_SERVER_URL,
						jsonMain, activity, handler1, getreadlist);
			} else {
				_dialog.showConnDialog(getString(R.string.internet_error),
						getString(R.string.internet_error_msg), false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}}
		try {
			// getString returns null for absent keys, so title, nid and push may each be null
			// here.
			title = getIntent().getExtras().getString("title");
			nid = getIntent().getExtras().getString("nid");
			push = getIntent().getExtras().getString("push");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The first screen is always the All list, even before a tab is tapped.
		AllList();
		linearleft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Utils.selectedTab holds "2" for All and "1" for Favourites; onResume reads it to
				// decide whether to reload favourites.
				Utils.selectedTab = "2";
				txt_title.setText("All");
				txt_all.setTextColor(Color.parseColor("#ed7d1a"));
				txt_favourite.setTextColor(Color.parseColor("#FFFFFF"));
				// The list stays hidden until handler1 gets the alllist reply and makes it visible
				// again.
				listview.setVisibility(View.GONE);
				linear_editbbox.setVisibility(View.VISIBLE);
				edittext1.setVisibility(View.VISIBLE);
				rl_search.setVisibility(View.VISIBLE);
				AllList();
			}
		});
		linearright.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.selectedTab = "1";
				txt_title.setText("Favourites");
				txt_favourite.setTextColor(Color.parseColor("#ed7d1a"));
				txt_all.setTextColor(Color.parseColor("#FFFFFF"));
				linear_editbbox.setVisibility(View.GONE);
				rl_search.setVisibility(View.GONE);
				listview.setVisibility(View.GONE);
				favouriteList();
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					final int position, long arg3) {
				// img_point and txt come from the tapped row view, so the grey marker below
				// changes only that row.
				img_point = (LinearLayout) arg1.findViewById(R.id.img_point);
				txt = (TextView) arg1.findViewById(R.id.txt_title);
				try {
					JSONObject jsonobject = jsonarray.getJSONObject(position);
					String nid = jsonobject.getString("nid");
					Intent intent_detail = new Intent(activity,
							DetailsScreenabstract.class);
					intent_detail.putExtra("nid", nid);
					startActivity(intent_detail);
					// The nid is written to the local read list before the server call;
					// MyDBHandler.newRead and readnid, static fields checked right after, decide
					// whether an abstract_read request is sent and with which nid.
					ReadListBean readbean = new ReadListBean();
					readbean.setImei(_sharMedi.getImei(activity));
					readbean.setNid(nid);
					db.addReadList(readbean);
					try {
						// Create jsonMain Object
						if(MyDBHandler.newRead==true){
						JSONObject jsonMain = new JSONObject();
						jsonMain.put("type", "abstract_read");
						jsonMain.put("imei", _sharMedi.getImei(activity));
						jsonMain.put("nid",MyDBHandler.readnid);
						jsonMain.put(Utils.FIELD_APPLICATION, Utils.FIELD_APPLICATION_VALUE);
						// Check internet connection
						if (_connChecker.isConnectingToInternet()) {
							PostInitRequest post = new PostInitRequest();
							post.getJsonObject(
									Utils.REQUEST_SERVER_URL,
									jsonMain, activity, handler1, read);
						} else {
							_dialog.showConnDialog(
									getString(R.string.internet_error),
									getString(R.string.internet_error_msg),
									false);
						}

						// Reads the same position again, so the nids compare equal and the tapped
						// row's marker turns grey.
						JSONObject jsonobject1 = jsonarray.getJSONObject(position);
						nid1 = jsonobject1.getString("nid");
						if (nid.equals(nid1)) {
							img_point.setBackgroundColor(Color
									.parseColor("#808080"));
						}}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// When the push extra equals "push" in any case, the detail screen for the passed nid
		// opens at once on top of this list.
		if (push != null && push.equalsIgnoreCase("push")) {

			Intent intent_detail = new Intent(activity,
					DetailsScreenabstract.class);
			intent_detail.putExtra("nid", nid);
			startActivity(intent_detail);
		}
		rl_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(activity, SearchAbstract.class);
				startActivity(intent);

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// adapter stays null until handler1 has handled a list reply, so nothing is reloaded
		// before that; only the Favourites tab is refreshed here.
		if (adapter != null) {
			if (Utils.selectedTab.equals("1")) {
				linear_editbbox.setVisibility(View.GONE);
				rl_search.setVisibility(View.GONE);
				listview.setVisibility(View.GONE);
				txt_title.setText("Favourites");
				favouriteList();
				adapter.notifyDataSetChanged();
			}
		}

	}
	/**
	 * Decodes an image from the URL in args[0] on a background thread; any failure is printed and
	 * yields null.
	 */
	public class ImageDownloader extends AsyncTask<String, String, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... args) {
			Bitmap bitmap = null;
			try {
				bitmap = BitmapFactory.decodeStream((InputStream) new URL(
						args[0]).getContent());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		protected void onPostExecute(Bitmap image) {
			bitmapArray.add(image);
		}
	}

	/**
	 * Builds the "menu" request, whose reply handler1 passes to Utils.addDrawerItems.
	 */
	public void menuList() {
		try {
			// Create jsonMain Object
			JSONObject jsonMain = new JSONObject();
			jsonMain.put("type", "menu");
			jsonMain.put("menutype", Utils.FIELD_APPLICATION_VALUE);
			jsonMain.put(Utils.FIELD_APPLICATION, Utils.FIELD_APPLICATION_VALUE);
			{
				PostInitRequest post = new PostInitRequest();
				post.getJsonObject(Utils.RESPONSE_SERVER_URL,
						jsonMain, activity, handler1, menu);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests the liked abstracts for this device's IMEI; pbar is passed along and hidden again
	 * in the liked branch of handler1.
	 */
	public void favouriteList() {
		try {
			// Create jsonMain Object
			JSONObject jsonMain = new JSONObject();

			jsonMain.put("type", "abstract_liked");
			jsonMain.put("imei", _sharMedi.getImei(activity));
			jsonMain.put(Utils.FIELD_APPLICATION, Utils.FIELD_APPLICATION_VALUE);
			// Check internet connection
			if (_connChecker.isConnectingToInternet()) {
				PostInitRequest post = new PostInitRequest();
				post.getJsonObject(Utils.RESPONSE_SERVER_URL,
						jsonMain, activity, handler1, liked, pbar);
			} else {
				_dialog.showConnDialog(getString(R.string.internet_error),
						getString(R.string.internet_error_msg), false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

//	Handler used for interacting main thread
	private Handler handler1 = new Handler() {
		// Runs on the thread that created the handler (the activity's main thread), so it may
		// touch views; every branch casts message.obj to JSONArray.
		public void handleMessage(Message message) {
			try {
				if (message.what == getreadlist) {
					jsonarraylist = (JSONArray) message.obj;
					{
						// Each returned nid is stored locally as read for this IMEI, one
						// addReadList call per entry.
						for (int i = 0; i < jsonarraylist.length(); i++) {
							JSONObject jsonobject = jsonarraylist
									.getJSONObject(i);
							ReadListBean readbean = new ReadListBean();
							readbean.setImei(_sharMedi.getImei(activity));
							readbean.setNid(jsonobject.getString("nid"));
							db.addReadList(readbean);
							db.closeDB();

						}
						}
				} else if (message.what == liked) {
					pbar.setVisibility(View.GONE);
					jsonarray = (JSONArray) message.obj;
					listview.setVisibility(View.VISIBLE);
					// Only the Favourites branch checks for null; with no array the list is shown
					// but keeps its previous adapter.
					if (jsonarray != null) {
						adapter = new CustomListAdapter(activity, jsonarray);
						listview.setAdapter(adapter);
						// Each favourite nid is also stored in the local liked table, so the table
						// follows every Favourites load.
						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject jsonobject = jsonarray.getJSONObject(i);
							ReadListBean readbean = new ReadListBean();
							readbean.setImei(_sharMedi.getImei(activity));
							readbean.setNid(jsonobject.getString("nid"));
							db.addLikedList(readbean);
							db.closeDB();
						}}
				} else if (message.what == alllist) {
					pbar.setVisibility(View.GONE);
					jsonarray = (JSONArray) message.obj;
					listview.setVisibility(View.VISIBLE);
					adapter = new CustomListAdapter(activity, jsonarray);
					listview.setAdapter(adapter);
				} else if (message.what == menu) {
					jsonarraymenu = (JSONArray) message.obj;
					Utils.addDrawerItems(activity, jsonarraymenu.toString());
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};


	/**
	 * Binds views and helpers, sizes the banner and shows the stored banner; onCreate calls it
	 * once before any request.
	 */
	public void initializeVariable() {
		_sharMedi = SharedPrefMedi.getInstance();
		activity = Abstracts.this;
		Utils.getDimensions(activity);
		Utils setActionBar = new Utils();
		setActionBar.setActionBar(activity);
		_dialog = new Dialog(activity);
		pbar = (ProgressBar) findViewById(R.id.progressBarlist);
		drawerCategory = _sharMedi.getCategory(activity);
		updateversion = _sharMedi.getUpdate(activity);
		_connChecker = new CheckInternetConnection(activity);
		db = new MyDBHandler(activity);
		listview = (ListView) findViewById(R.id.listview);
		linearleft = (LinearLayout) findViewById(R.id.linearleft);
		linearright = (LinearLayout) findViewById(R.id.linearright);
		edittext1 = (TextView) findViewById(R.id.edit_new);
		rl_search = (RelativeLayout) findViewById(R.id.rl);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_all = (TextView) findViewById(R.id.txt_all);
		txt_favourite = (TextView) findViewById(R.id.txt_fav);
		linear_editbbox = (LinearLayout) findViewById(R.id.linear_editbbox);
		linear_banner = (LinearLayout) findViewById(R.id.linear_banner);
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth(); // deprecated
		// Banner height keeps a 960:200 ratio to screen width; with integer division a 720 px
		// width gives 720 * 200 / 960 = 150 px.
		int height1 = (width * 200) / 960;
		linear_banner.setLayoutParams(new LinearLayout.LayoutParams(width,
				height1));
		Dotvikbanner banner=(Dotvikbanner) findViewById(R.id.dotvikbanner);
	     banner.displayBanner(_sharMedi.getBanner(activity));

	}

	/**
	 * Requests the full list with fixed opcode, type, category and subcategory values; the reply
	 * arrives as alllist.
	 */
	public void AllList() {
		try {
			JSONObject jsonMain = new JSONObject();
			jsonMain.put("opcode", "all");
			jsonMain.put("type", "list");
			jsonMain.put("category", "11");
			jsonMain.put("subcategory", "All");
			jsonMain.put(Utils.FIELD_APPLICATION, Utils.FIELD_APPLICATION_VALUE);
			// Check internet connection
			if (_connChecker.isConnectingToInternet()) {
				// Get data from PostInitRequest class
				PostInitRequest post = new PostInitRequest();
				post.getJsonObject(Utils.RESPONSE_SERVER_URL,
						jsonMain, activity, handler1, alllist, pbar);
			} else {
				_dialog.showConnDialog(getString(R.string.internet_error),
						getString(R.string.internet_error_msg), false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	AsyncTask<Void, Void, Void> mRegisterTask = null;

	/**
	 * With no GCM registration id yet, starts GCM registration; if one exists but is not
	 * registered on the app server, a background task registers it and unregisters from GCM when
	 * that fails.
	 */
	private void registrationProcess(final Context context) {
		GCMRegistrar.checkDevice(context);
		GCMRegistrar.checkManifest(context);
		final String regId = GCMRegistrar.getRegistrationId(context);
		if (regId.equals("")) {
			GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
		} else {
			if (!GCMRegistrar.isRegisteredOnServer(context)) {
				try {
					mRegisterTask = new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {
							boolean registered = ServerUtilities.register(
									context, regId);
							// Registration with the app server failed, so
							// unregister the device from GCM.
							if (!registered) {
								GCMRegistrar.unregister(context);
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							// Cleared on completion so the field is non-null only while
							// registration is running.
							mRegisterTask = null;
						}

					};
					mRegisterTask.execute(null, null, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Start and stop reports let Google Analytics track the time this screen is visible.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

}
