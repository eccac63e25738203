/*
 * Lists the abstracts for the category and subcategory named in the launching intent. onCreate
 * records an analytics screen view, sizes and fills the banner, sets the click listener and posts
 * a "favorite"/"list" request. handler1 receives the JSONArray under the code favlist and builds a
 * CategoryAbstractsListAdapter from it, or shows txt_error when the array is empty. Clicking a row
 * opens DetailsScreenabstract with that row's nid and stores the read in MyDBHandler. When
 * MyDBHandler.newRead is set, the click also posts an "abstract_read" request; jsonarray is shared
 * between handler1 and the listener.
 */
package co.obnevo.traumaupdates;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.obnevo.database.MyDBHandler;
import com.obnevo.database.ReadListBean;
import com.obnevo.utils.CheckInternetConnection;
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

public class CategoryAbstracts extends Activity
{

	private CheckInternetConnection _connChecker;
	private Dialog _dialog;
	private Activity mActivity;

	JSONArray jsonarray;
	CategoryAbstractsListAdapter adapter;
	ProgressBar bar;
	LinearLayout linear_banner;
	SharedPrefMedi _sharMedi;
	ProgressBar progress_img;
	LinearLayout img_point;
	TextView txt, txt_article;
	MyDBHandler db;
	TextView txt_error;
	String nid1, id;

	ListView listview;

	/**
	 * Request codes sent with each request. handler1 acts only on favlist, so a reply carrying
	 * read does nothing.
	 */
	int favlist = 1, read = 2, getreadlist = 3;
	/**
	 * Filled by ImageDownloader.onPostExecute, one entry for each finished download, and null when
	 * a download failed.
	 */
	ArrayList<Bitmap> bitmapArray = new ArrayList<Bitmap>();
	int currentIndex = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTheme(android.R.style.Theme_Black_NoTitleBar);
		setContentView(R.layout.categorylistingsceen);

		// Get tracker.
		Tracker t = ((MyApplication) getApplication()).getTracker(
				MyApplication.TrackerName.APP_TRACKER);

		// Set screen name.
		t.setScreenName("CategoryListingActivity");

		t.enableAdvertisingIdCollection(true);

		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());

		// GoogleAnalytics.getInstance returns a shared instance, so this VERBOSE level applies to
		// its logger beyond this screen.
		GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);

		mActivity = this;
		db = new MyDBHandler(mActivity);

		_dialog = new Dialog(mActivity);
		_connChecker = new CheckInternetConnection(mActivity);
		_sharMedi = SharedPrefMedi.getInstance();
		bar = (ProgressBar) findViewById(R.id.progressBar11);
		txt_article = (TextView) findViewById(R.id.txt_article);
		txt_error = (TextView) findViewById(R.id.txt_msg);

		Intent intent = getIntent();
		final String subcategory = intent.getStringExtra("subcategory");
		final String category = intent.getStringExtra("category");
		Log.e("category", category);
		String menuname = intent.getStringExtra("menuname");

		txt_article.setText(Html.fromHtml(menuname));

		linear_banner = (LinearLayout) findViewById(R.id.linear_banner);

		// Banner keeps a 960x200 aspect ratio across the screen width
		Display display = getWindowManager().getDefaultDisplay();
		// Example: a 1080-pixel-wide display gives 1080 * 200 / 960 = 225 pixels. Integer division
		// drops any remainder, so a width of 1000 gives 208.
		int width1 = display.getWidth();
		int height1 = width1 * 200 / 960;
		linear_banner.setLayoutParams(new LinearLayout.LayoutParams(width1,height1));

		Dotvikbanner banner = (Dotvikbanner) findViewById(R.id.dotvikbanner);
		banner.displayBanner(_sharMedi.getBanner(mActivity));

		listview = (ListView) findViewById(R.id.listview1);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override 
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) 
			{
				// img_point and txt are fields taken from the clicked row's view, so they always
				// point at the last row clicked.
				img_point = (LinearLayout) view.findViewById(R.id.img_point);
				txt = (TextView) view.findViewById(R.id.txt_title);

				try{
					JSONObject jsonobject = jsonarray.getJSONObject(position);
					// startActivity returns at once, so the read is still recorded below during
					// this same click.
					Intent intent = new Intent(mActivity, DetailsScreenabstract.class);
					intent.putExtra("nid", jsonobject.getString("nid"));
					startActivity(intent);

					ReadListBean readbean = new ReadListBean();
					readbean.setImei(_sharMedi.getImei(mActivity));
					readbean.setNid(jsonobject.getString("nid"));
					// The adapter greys rows whose nid is in this read list, so the row shows as
					// read the next time getView draws it.
					db.addReadList(readbean);

					try{
						// The server is told of the read only when MyDBHandler.newRead is set, using
						// MyDBHandler.readnid, not this row's nid.
						if(MyDBHandler.newRead)
						{
							JSONObject jsonMain = new JSONObject();
							jsonMain.put("type", "abstract_read");
							jsonMain.put("imei", _sharMedi.getImei(mActivity));
							jsonMain.put("nid", MyDBHandler.readnid);
							jsonMain.put(Utils.FIELD_APPLICATION, Utils.FIELD_APPLICATION_VALUE);
							// Offline, the read is kept only in the local database and a dialog is
							// shown.
							if (_connChecker.isConnectingToInternet())
							{
								new PostInitRequest().getJsonObject(Utils.REQUEST_SERVER_URL,
										jsonMain, mActivity, handler1, read);
							}
							else {
								_dialog.showConnDialog(getString(R.string.internet_error),
										getString(R.string.internet_error_msg), false);
							}

							// Greys the clicked row's marker at once, without waiting for the
							// adapter to redraw the row.
							JSONObject jsonobject1 = jsonarray.getJSONObject(position);
							nid1 = jsonobject1.getString("nid");
							if(jsonobject.getString("nid").equals(nid1))
							{
								img_point.setBackgroundColor(Color.parseColor("#808080"));
							}
						}  
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});
		try
		{
			// The list is requested once, in onCreate, and is not reloaded when the user comes
			// back from the detail screen.
			JSONObject jsonMain = new JSONObject();
			jsonMain.put("opcode", "favorite");
			jsonMain.put("type", "list");
			jsonMain.put("category", category);
			jsonMain.put("subcategory", subcategory);
			jsonMain.put(Utils.FIELD_APPLICATION, Utils.FIELD_APPLICATION_VALUE);

			if (_connChecker.isConnectingToInternet())
			{
				new PostInitRequest().getJsonObject(Utils.RESPONSE_SERVER_URL,
						jsonMain, mActivity, handler1, favlist, bar);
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
	 * Bound to the main thread when the activity is constructed, so handleMessage may change
	 * views.
	 */
	private Handler handler1 = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			if(msg.what == favlist)
			{
				bar.setVisibility(View.GONE);
				jsonarray = (JSONArray) msg.obj;
				System.out.println("-------------------------" +jsonarray.toString() );

				// An empty array hides the list and shows txt_error in its place.
				if (jsonarray.length() > 0) 
				{
					txt_error.setVisibility(View.GONE);
					adapter = new CategoryAbstractsListAdapter(mActivity, jsonarray);
					listview.setAdapter(adapter);
				}
				else
				{
					txt_error.setVisibility(View.VISIBLE);	
					listview.setVisibility(View.GONE);	
				}
			}
		}
	};

	/**
	 * Downloads one image from the URL in args[0] off the main thread and decodes it with
	 * BitmapFactory; any exception leaves the result null. onPostExecute runs on the main thread
	 * and appends the result to bitmapArray, so entries follow the order in which tasks finish.
	 */
	public class ImageDownloader extends AsyncTask<String, String, Bitmap>
	{
		@Override
		protected Bitmap doInBackground(String... args)
		{
			Bitmap bitmap = null;
			try
			{
				bitmap = BitmapFactory.decodeStream((InputStream) new URL(args[0])
						.getContent());
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap image)
		{
			bitmapArray.add(image);
		}
	}	

	@Override
	protected void onStart()
	{
		super.onStart();
		// reportActivityStart here and reportActivityStop in onStop are paired so Analytics can
		// track the screen's visible span.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
