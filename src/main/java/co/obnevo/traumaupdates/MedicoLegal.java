/*
 * Shows a list of medico legal articles fetched from a server, with a right-side navigation drawer
 * whose entries open category screens, and tracks which articles this device has read. onCreate
 * sets up the screen, then sends PostInitRequest calls for the drawer menu, the read list (only
 * while MyDBHandler.newRead is false) and the article list. All replies go to handler1, which uses
 * msg.what to fill the list, store read nids in the local database or build the drawer. Tapping a
 * row opens DetailsScreenMedicoLegal, records the nid locally and, when the database flags a new
 * read, reports it to the server. GCM push registration runs at startup if the stored preference
 * allows it.
 */
package co.obnevo.traumaupdates;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.obnevo.database.MyDBHandler;
import com.obnevo.database.ReadListBean;
import com.obnevo.utils.CheckInternetConnection;
import com.obnevo.utils.Dialog;
import com.obnevo.utils.NavDrawerListAdapter;
import com.obnevo.utils.PostInitRequest;
import com.obnevo.utils.SharedPrefMedi;
import com.obnevo.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedicoLegal extends CustomActionBarActivity {
	CustomActionBarActivity activity;
	private static NavDrawerListAdapter drawerAdapter;
	/**
	 * Replaced on every addDrawerItems call and read by the drawer click listener, so it always
	 * matches the adapter set most recently.
	 */
	public static JSONArray jsonarraydrawer;
	/**
	 * Set in onCreate with scrWidth as the shorter screen side whatever the orientation;
	 * setActionBar sizes the drawer from scrWidth.
	 */
	public static double scrHeight, scrWidth;
	ProgressBar progress_bar;
	/**
	 * jsonarray holds the itemlist reply, and list row positions index straight into it;
	 * jsonarraylist holds the getreadlist reply.
	 */
	JSONArray jsonarray,jsonarraylist;
	ListingScreenAdapter adapter;
	ListView listview;
	LinearLayout img_point, linear_banner;
	JSONObject jsonobject;
	String str_banner;
	TextView txt_header, noItemFound;
	String view,str_op_code,str_type,str_name,nid,title,push,nid1;
	View cView;
	/**
	 * Request codes passed to PostInitRequest and compared with msg.what in handler1; they must
	 * stay distinct or replies would be handled as the wrong kind.
	 */
	int itemlist = 1;
	int getreadlist = 2;
	int read = 3;
	int menu = 4;
	SharedPrefMedi _sharMedi;
	MyDBHandler db;
	private CheckInternetConnection _connChecker;
	private Dialog _dialog;
	DrawerLayout mDrawerLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.CustomActionBarTheme);
		setContentView(R.layout.medico_legal);

		// Above API 9 the thread policy is replaced by one that permits everything, so StrictMode
		// does not flag disk or network work done on the main thread.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		Log.e("Trauma", "onCreate");
		activity = this;
		noItemFound = (TextView) findViewById(R.id.no_item_found);

		_sharMedi = SharedPrefMedi.getInstance();
		_dialog=new Dialog(activity);
		db = new MyDBHandler(activity);
		_connChecker = new CheckInternetConnection(activity);

		DisplayMetrics metrics = activity.getResources()
				.getDisplayMetrics();
		// Normalises to portrait: a 1920x1080 landscape screen gives scrWidth 1080 and scrHeight
		// 1920, so the drawer width is 4 * 1080 / 7 = 617 px in either orientation.
		if (metrics.widthPixels < metrics.heightPixels) {
			scrWidth = metrics.widthPixels;
			scrHeight = metrics.heightPixels;
		} else {
			scrWidth = metrics.heightPixels;
			scrHeight = metrics.widthPixels;
		}
		mDrawerLayout = (DrawerLayout) activity
				.findViewById(R.id.drawer_layout);
		cView = activity.getLayoutInflater().inflate(R.layout.action_bar, null);
		progress_bar = (ProgressBar) findViewById(R.id.progressBarlist);
		listview = (ListView) findViewById(R.id.listview);

		// Must run after cView is inflated and scrWidth is set, since setActionBar uses both.
		setActionBar();
		menuList();
		str_banner = _sharMedi.getBanner(activity);
		Dotvikbanner dot = (Dotvikbanner) findViewById(R.id.dotvikbanner);
		dot.displayBanner(str_banner);
		Intent in = getIntent();
		str_op_code = in.getStringExtra("opcode");
		str_type = in.getStringExtra("type");
		
		// push notification registration
		try {
			SharedPreferences pref = getSharedPreferences(Utils.PREF_KEY,
					Context.MODE_PRIVATE);
			boolean isChecked = pref.getBoolean(Utils.PREF_ISPUSH_ENABLED, true);
			if(isChecked){
				registrationProcess(activity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// fetch the list of already read items
		if(MyDBHandler.newRead==false){
			try {
				JSONObject jsonMain = new JSONObject();
				jsonMain.put("type", "read_list");
				jsonMain.put("imei", _sharMedi.getImei(activity));
				jsonMain.put(Utils.FIELD_APPLICATION, Utils.FIELD_APPLICATION_VALUE);
				if (_connChecker.isConnectingToInternet()) {
					new PostInitRequest().getJsonObject(Utils.RESPONSE_SERVER_URL, jsonMain, activity,
							handler1, getreadlist);
				} else
					_dialog.showConnDialog(getString(R.string.internet_error),
							getString(R.string.internet_error_msg), false);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		try {

			// getExtras() returns null when the intent carries no extras; the resulting exception
			// is caught, so title, nid and push stay null and the push branch below is skipped.
			title = getIntent().getExtras().getString("title");
			nid = getIntent().getExtras().getString("nid");
			push = getIntent().getExtras().getString("push");

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// for getting list in listview
		allListAbstract();

		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3){
				// The marker view of the tapped row, recoloured below once the read has been
				// reported.
				img_point = (LinearLayout) arg1.findViewById(R.id.img_point);
				try {
					// Index position assumes the list has no header views, so list rows and
					// jsonarray entries line up one to one; jsonarray is only set once the itemlist
					// response has arrived, before which the adapter holds no rows to click.
					JSONObject jsonobject = jsonarray.getJSONObject(position);
					Log.e("jsonobject", jsonobject.toString());
					String nid = jsonobject.getString("nid");
					Log.e("nid", nid);
					Intent intent_detail = new Intent(activity,
							DetailsScreenMedicoLegal.class);
					intent_detail.putExtra("op_code", str_op_code);
					intent_detail.putExtra("nid", nid);
					startActivity(intent_detail);
					ReadListBean readbean = new ReadListBean();
					readbean.setImei(_sharMedi.getImei(activity));
					readbean.setNid(nid);
					db.addReadList(readbean);
					// The server call runs only when MyDBHandler.newRead is true after addReadList;
					// the nid sent is MyDBHandler.readnid, not the local nid of this row.
					if(MyDBHandler.newRead==true){
						JSONObject jsonMain = new JSONObject();
						jsonMain.put("type", "abstract_read");
						jsonMain.put("imei", _sharMedi.getImei(activity));
						jsonMain.put("nid", MyDBHandler.readnid);
						jsonMain.put(Utils.FIELD_APPLICATION, Utils.FIELD_APPLICATION_VALUE);
						if (_connChecker.isConnectingToInternet()) {
							new PostInitRequest().getJsonObject(Utils.REQUEST_SERVER_URL, jsonMain, activity,
									handler1, read);
						} else
							_dialog.showConnDialog(getString(R.string.internet_error),
									getString(R.string.internet_error_msg), false);
						
						// The row's nid is read again from the same position and compared; on a
						// match the row's marker turns grey (#707070) to show the article as read.
						JSONObject jsonobject1 = jsonarray.getJSONObject(position);
						nid1 = jsonobject1.getString("nid");
						if(nid.equals(nid1)){
							img_point.setBackgroundColor(Color.parseColor("#707070"));
						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// if activity is called from push, we will open that particular activity
		if (push != null && push.equalsIgnoreCase("push")) {
			Intent intent_detail = new Intent(activity, DetailsScreenMedicoLegal.class);
			intent_detail.putExtra("nid", nid);
			startActivity(intent_detail);
		}
	}
	/**
	 * Requests the medico legal list; the reply arrives in handler1 as itemlist and hides the
	 * progress bar passed here.
	 */
	public void allListAbstract(){
		try {
			JSONObject jsonMain = new JSONObject();
			// The "medio_legal" opcode is the same type string handed to ListingScreenAdapter when
			// the reply is shown.
			jsonMain.put("opcode", "medio_legal");
			jsonMain.put("type", "list");
			jsonMain.put(Utils.FIELD_APPLICATION, Utils.FIELD_APPLICATION_VALUE);
			// Without a connection only the dialog is shown, and the progress bar is never hidden,
			// because handler1 hides it only on an itemlist reply.
			if (_connChecker.isConnectingToInternet()) {
				new PostInitRequest().getJsonObject(Utils.RESPONSE_SERVER_URL, jsonMain, activity,
						handler1, itemlist, progress_bar);
			} else
				_dialog.showConnDialog(getString(R.string.internet_error),
						getString(R.string.internet_error_msg), false);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	// handler for the list, read list and menu responses
	private Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Requests are matched to replies by msg.what: itemlist 1 for the article list,
				// getreadlist 2 for the read list, menu 4 for the drawer; replies with what read 3
				// fall through untouched. Any exception, including a null msg.obj, is logged and
				// dropped.
				if (msg.what == itemlist) {
					progress_bar.setVisibility(View.GONE);
					jsonarray = (JSONArray) msg.obj;
					Log.e("medio array", "length="+jsonarray.length());
					Log.e("medio array", jsonarray.toString());
					// An empty array shows the noItemFound text and sets no adapter, so the list
					// stays as the layout left it.
					if (jsonarray.length()>0) {
						Log.e("kol ", "to customlist");
						listview.setVisibility(View.VISIBLE);
						adapter = new ListingScreenAdapter(activity, jsonarray,
								"medio_legal");
						listview.setAdapter(adapter);
					}
					else{
						noItemFound.setVisibility(View.VISIBLE);
					}
				} 
				else if (msg.what == getreadlist) {					
					jsonarraylist = (JSONArray) msg.obj;
					// Each read nid from the server is written to the local database under this
					// device's IMEI; an empty array stores nothing. The database is closed after
					// every insert, so each addReadList call must work on a closed handler.
					for(int i=0; i<jsonarraylist.length();i++){
						JSONObject jsonobject = jsonarraylist.getJSONObject(i);
						Log.e("kol", "1111getreadlist");
						Log.e("kol", "getreadlist=" + jsonobject.toString());
						ReadListBean readbean = new ReadListBean();
						readbean.setImei(_sharMedi.getImei(activity));
						readbean.setNid(jsonobject.getString("nid"));
						db.addReadList(readbean);
						db.closeDB();
						Log.e("kol", "2222getreadlist");
					}			
				}
				else if (msg.what == menu) {
					// The menu array is turned back into a string because addDrawerItems parses it
					// into the shared static jsonarraydrawer used by the click listener.
					JSONArray jsonarray = (JSONArray) msg.obj;
					addDrawerItems(activity,jsonarray.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Sent without the connectivity check the other requests use, and with the literal application
	 * value "Medio" instead of Utils.FIELD_APPLICATION_VALUE; the reply builds the drawer through
	 * handler1 under menu.
	 */
	public void menuList() {
		try {
			JSONObject jsonMain = new JSONObject();
			jsonMain.put("type", "menu");
			jsonMain.put(Utils.FIELD_APPLICATION, "Medio");
			new PostInitRequest().getJsonObject(Utils.RESPONSE_SERVER_URL, jsonMain, activity,
					handler1, menu);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Makes the drawer list 4/7 of scrWidth wide and anchors it to the right edge, replaces the
	 * action bar contents with cView, and makes img_menu toggle the right drawer. Any exception,
	 * such as a missing view, is logged and leaves the bar only partly set up.
	 */
	@SuppressLint("RtlHardcoded") public void setActionBar() {
		try {
			ListView mDrawerList = (ListView) activity.findViewById(R.id.left_drawer);
			android.support.v4.widget.DrawerLayout.LayoutParams params = new android.support.v4.widget.DrawerLayout.LayoutParams(
					(int) (4 * scrWidth / 7), android.support.v4.widget.DrawerLayout.LayoutParams.MATCH_PARENT);
			params.gravity = Gravity.RIGHT;
			mDrawerList.setLayoutParams(params);

			// Home, logo and title are switched off so only the custom view fills the bar.
			this.getSupportActionBar().setDisplayShowCustomEnabled(true);
			ActionBar.LayoutParams abs_params = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT);
			this.getSupportActionBar().setCustomView(cView, abs_params);
			this.getSupportActionBar().setDisplayShowHomeEnabled(false);
			this.getSupportActionBar().setDisplayUseLogoEnabled(false);
			this.getSupportActionBar().setDisplayShowTitleEnabled(false);
			TextView linear_menu = (TextView) activity
					.findViewById(R.id.img_menu);
			linear_menu.setOnClickListener(new OnClickListener() {
				
				@SuppressLint("RtlHardcoded") @Override
				public void onClick(View arg0) {
					if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
						Log.e("clicked", "clicked");
						mDrawerLayout.closeDrawer(Gravity.RIGHT);
					} else {
						Log.e("11clicked", "11clicked");
						mDrawerLayout.openDrawer(Gravity.RIGHT);
					}

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a drawer header holding the app title and a hidden icon. The header takes list
	 * position 0, which is why addDrawerItems reads entry pos - 1; each call adds another header.
	 */
	public static void addListHeader(final ActionBarActivity activity, ListView mDrawerList) {

		LinearLayout headerLayout = new LinearLayout(activity);
		headerLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout headerChildLayout = new LinearLayout(activity);
		headerChildLayout.setOrientation(LinearLayout.HORIZONTAL);
		headerChildLayout.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				0,
				LinearLayout.LayoutParams.MATCH_PARENT, .60f);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				0,
				LinearLayout.LayoutParams.MATCH_PARENT, .1f);

		lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		lp1.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		headerChildLayout.setPadding(20, 15, 5, 15);

		// Layout for the title and app icon

		TextView headerTv = new TextView(activity);
		headerTv.setText("Trauma Updates");
		headerTv.setTextColor(Color.parseColor("#000000"));
		headerTv.setTextSize(
				TypedValue.COMPLEX_UNIT_DIP, 20);

		ImageView img = new ImageView(activity);
		// A GONE child is left out of LinearLayout's weight sharing, so the title takes the whole
		// row even though the icon has a weight.
		img.setVisibility(View.GONE);
		img.setBackgroundResource(R.drawable.app_icon);
		headerChildLayout.addView(headerTv, lp);
		headerChildLayout.addView(img, lp1);
		headerLayout.addView(headerChildLayout);

		mDrawerList.addHeaderView(headerLayout);
	}

	/**
	 * Builds a grey "Settings" header with an icon and adds it to the given drawer list; tapping
	 * anywhere on it starts SettingActivity.
	 */
	@SuppressLint("RtlHardcoded") public static void addListHeaderSetting(final ActionBarActivity activity, ListView mDrawerList) {

		LinearLayout headerLayout = new LinearLayout(activity);
		headerLayout.setOrientation(LinearLayout.VERTICAL);
		headerLayout.setBackgroundColor(Color.parseColor("#808080"));
		LinearLayout headerChildLayout = new LinearLayout(activity);
		headerChildLayout.setOrientation(LinearLayout.HORIZONTAL);
		headerChildLayout.setGravity(Gravity.CENTER_VERTICAL);
		// Both children have width 0, so space is split by weight: 0.60 to 0.1 gives the title 6/7
		// of the row and the icon 1/7.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				0,
				LinearLayout.LayoutParams.MATCH_PARENT, .60f);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				0,
				LinearLayout.LayoutParams.MATCH_PARENT, .1f);

		lp.gravity = Gravity.RIGHT;
		lp1.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		headerChildLayout.setPadding(20, 10, 5, 10);

		// Layout for the settings title and icon

		TextView headerTv = new TextView(activity);
		headerTv.setText("Settings");
		headerTv.setTextColor(Color.parseColor("#000000"));
		headerTv.setTextSize(
				TypedValue.COMPLEX_UNIT_DIP, 20);

		ImageView img = new ImageView(activity);
		img.setBackgroundResource(R.drawable.setting);
		headerChildLayout.addView(headerTv, lp);
		headerChildLayout.addView(img, lp1);
		headerLayout.addView(headerChildLayout);

		mDrawerList.addHeaderView(headerLayout);
		headerLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent_setting = new Intent(activity,
						SettingActivity.class);
				activity.startActivity(intent_setting);
			}
		});
	}

	/**
	 * Takes the menu as a JSON string, parses it into the static jsonarraydrawer and wraps it in a
	 * NavDrawerListAdapter. A parse error is logged after the header has already been added, so
	 * the drawer keeps its header but gets no entries.
	 */
	@SuppressLint("RtlHardcoded") public static void addDrawerItems(final ActionBarActivity activity,String jsonarray) {
		try {
			final DrawerLayout mDrawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
			ListView mDrawerList = (ListView) activity.findViewById(R.id.left_drawer);

			// The header is added before setAdapter because Android versions before KitKat allow
			// addHeaderView only on a list with no adapter yet.
			addListHeader(activity, mDrawerList);

			jsonarraydrawer = new JSONArray(jsonarray);
			System.out.println();
			drawerAdapter = new NavDrawerListAdapter(activity,jsonarraydrawer);
			mDrawerList.setAdapter(drawerAdapter);
			// Drawer Item click listeners
			mDrawerList.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
						long arg3) {
					try {
						// position 0 is the list header
						JSONObject jsonobject = jsonarraydrawer.getJSONObject(pos - 1);
						mDrawerLayout.closeDrawer(Gravity.RIGHT);
						Intent intent_category = new Intent(activity,CategoryMedicoLegal.class);
						// Each drawer entry needs subcategory, category and menuname keys. If one
						// is missing, the JSONException is caught after the drawer has already
						// closed, and no screen opens.
						intent_category.putExtra("subcategory",jsonobject.getString("subcategory"));
						intent_category.putExtra("category", jsonobject.getString("category"));
						intent_category.putExtra("menuname", jsonobject.getString("menuname"));
						activity.startActivity(intent_category);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	// //////registration process/////////////
	AsyncTask<Void, Void, Void> mRegisterTask = null;
	/**
	 * An empty registration id means none is stored, so GCM registration is started; register only
	 * begins the request and gives back no id here. With an id already stored, the app server is
	 * checked, and if it has no record the id is sent off the UI thread.
	 */
	private void registrationProcess(final Context activity) {

		GCMRegistrar.checkDevice(activity);

		GCMRegistrar.checkManifest(activity);

		final String regId = GCMRegistrar.getRegistrationId(activity);
		if (regId.equals("")) {
			// Automatically registers application on startup.

			GCMRegistrar.register(activity, "YOUR_GCM_SENDER_ID");

		} else {
            // Device is already registered on GCM, check server.
			if (!GCMRegistrar.isRegisteredOnServer(activity)) {
				// Try to register again, but not in the UI thread.

				final Context context = activity;
				try {
				// The task is kept in mRegisterTask until onPostExecute clears it on the UI thread
				// after the background work ends.
				mRegisterTask = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {

						// ServerUtilities.register reports whether the app server accepted the id;
						// on false the device is unregistered from GCM, so GCM and the app server
						// are not left disagreeing.
						boolean registered = ServerUtilities.register(context,regId);
						// Registration with the app server failed,
						// so unregister the device from GCM.

						if (!registered) {

							GCMRegistrar.unregister(context);

						}

						return null;

					}

					@Override
					protected void onPostExecute(Void result) {
						mRegisterTask = null;
					}

				};

				// The null arguments are ignored, because doInBackground reads only regId and
				// context captured from the enclosing method.
				mRegisterTask.execute(null, null, null);
				}
			catch (Exception e) {
				e.printStackTrace();
			}
				
			
		}
		}
	}
}
