/*
 * Shows the medico-legal entries for the category and subcategory passed in the launching intent.
 * onCreate posts a "favorite"/"list" request through PostInitRequest, and the reply comes back to
 * handler1 under the code favlist. handler1 stores the returned array in jsonarray and builds the
 * list adapter from it, or shows the message view when the array is empty. Tapping a row opens
 * DetailsScreenMedicoLegal for that row's nid and records the read in MyDBHandler. When db.newRead
 * is set, the tap also posts an "abstract_read" request and greys the row's marker. Rows exist
 * only after handler1 has filled jsonarray, so the click handler always finds it populated.
 */
package co.obnevo.traumaupdates;

import android.annotation.SuppressLint;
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
import com.obnevo.utils.CategoryMedicoLegalListAdapter;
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

/**
 * Suppresses lint's warning about handler1, an anonymous Handler subclass that keeps an implicit
 * reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class CategoryMedicoLegal extends Activity{

	private Activity				mActivity;
	ListView						listview;
	CategoryMedicoLegalListAdapter	adapter;
	JSONArray						jsonarray;
	TextView 						txt_article,txt_error;
	SharedPrefMedi					_sharMedi;
	String 							id;
	ProgressBar						bar;

	MyDBHandler						db;

	LinearLayout img_point;
	TextView txt;

	/**
	 * favlist and read are passed to PostInitRequest as message codes so handler1 can tell replies
	 * apart; handler1 acts only on favlist.
	 */
	int favlist=1;
	int read=2;
	int getreadlist=3;

	String nid1;

	private CheckInternetConnection	_connChecker;
	private Dialog					_dialog;

	LinearLayout linear_banner;

	ProgressBar progress_img;

	/**
	 * ImageDownloader appends each result here in the order the downloads finish, not the order
	 * they were started.
	 */
	ArrayList<Bitmap> bitmapArray=new ArrayList<Bitmap>();

	int currentIndex=0;


	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so the layout is inflated with it.
		setTheme(android.R.style.Theme_Black_NoTitleBar);
		setContentView(R.layout.categorylistingsceen);

		Tracker t = ((MyApplication)getApplication()).getTracker(MyApplication.TrackerName.APP_TRACKER);
		t.setScreenName("CategoryListingActivity");
		t.enableAdvertisingIdCollection(true);
		t.send(new HitBuilders.AppViewBuilder().build());
		
		GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);

		mActivity = this;
		db = new MyDBHandler(mActivity);

		_dialog = new Dialog(mActivity);
		_connChecker = new CheckInternetConnection(mActivity);
		_sharMedi=SharedPrefMedi.getInstance();

		bar=(ProgressBar)findViewById(R.id.progressBar11);


		txt_article=(TextView)findViewById(R.id.txt_article);
		txt_error=(TextView)findViewById(R.id.txt_msg);

		Intent i=getIntent();
		final String subcategory=i.getStringExtra("subcategory");

		final String category=i.getStringExtra("category");

		Log.e("category",category);
		String menuname=getIntent().getStringExtra("menuname");
		// menuname is passed through Html.fromHtml, so markup or entities in it are rendered
		// rather than shown literally.
		txt_article.setText(Html.fromHtml(menuname));


		linear_banner=(LinearLayout)findViewById(R.id.linear_banner);

		// banner height follows a 960x200 aspect ratio of the screen width
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		// Integer arithmetic truncates: a width of 1080 gives 200*1080/960 = 225, and 720 gives
		// 150.
		int bannerHeight = ((200*width)/960);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, bannerHeight);
		linear_banner.setLayoutParams(lp);


		Dotvikbanner banner=(Dotvikbanner)findViewById(R.id.dotvikbanner);

		banner.displayBanner(_sharMedi.getBanner(mActivity));

		
		listview=(ListView)findViewById(R.id.listview1);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// The marker is taken from the clicked row's own view, so the grey colour below
				// changes only that row.
				img_point=(LinearLayout)view.findViewById(R.id.img_point);

				txt=(TextView)view.findViewById(R.id.txt_title);

				try {
					// position indexes jsonarray directly, because the adapter was built from this
					// same array.
					final JSONObject jsonobject=jsonarray.getJSONObject(position);

					Intent intent_detail=new Intent(mActivity,DetailsScreenMedicoLegal.class);
					intent_detail.putExtra("nid",jsonobject.getString("nid"));
					startActivity(intent_detail);

					ReadListBean readbean=new ReadListBean();

					readbean.setImei(_sharMedi.getImei(mActivity));
					readbean.setNid(jsonobject.getString("nid"));
					// The branch below depends on db.newRead and db.readnid as they stand after
					// this call.
					db.addReadList(readbean);

					try {
						if(db.newRead==true){

							JSONObject jsonMain=new JSONObject();


							jsonMain.put("type", "abstract_read");
							jsonMain.put("imei", _sharMedi.getImei(mActivity));
							jsonMain.put("nid",db.readnid);
							jsonMain.put(Utils.FIELD_APPLICATION,Utils.FIELD_APPLICATION_VALUE);

							// When offline, only the dialog is shown and no read is posted, but
							// the row is still greyed below.
							if(_connChecker.isConnectingToInternet())
								new PostInitRequest().getJsonObject(Utils.REQUEST_SERVER_URL, jsonMain, mActivity, handler1, read);
							else
								_dialog.showConnDialog(getString(R.string.internet_error), getString(R.string.internet_error_msg), false);


							// This re-reads the same position, so nid1 always equals the tapped
							// row's nid and the colour change runs for every row that reaches
							// here.
							JSONObject jsonobject1=jsonarray.getJSONObject(position);
							nid1=jsonobject1.getString("nid");

							if(jsonobject.getString("nid").equals(nid1)){

								img_point.setBackgroundColor(Color.parseColor("#808080"));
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

		try {
			JSONObject jsonMain=new JSONObject();

			jsonMain.put("opcode", "favorite");
			jsonMain.put("type", "list");
			jsonMain.put("category", category);
			jsonMain.put("subcategory",subcategory);
			// This request sends the literal "Medio", while the other requests send
			// Utils.FIELD_APPLICATION_VALUE.
			jsonMain.put(Utils.FIELD_APPLICATION, "Medio");


			// The progress bar is handed to the request; handler1 hides it when the list reply
			// arrives.
			if(_connChecker.isConnectingToInternet())
				new PostInitRequest().getJsonObject(Utils.RESPONSE_SERVER_URL, jsonMain, mActivity, handler1, favlist,bar);
			else
				_dialog.showConnDialog(getString(R.string.internet_error), getString(R.string.internet_error_msg), false);




		} catch (JSONException e2) {

			e2.printStackTrace();
		}






	}


	@Override
	protected void onStart(){
		super.onStart();

		// reportActivityStart here pairs with reportActivityStop in onStop, so analytics tracks
		// how long the screen is visible.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop(){
		super.onStop();

		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}



	private Handler handler1 = new Handler(){

		@Override
		public void handleMessage(Message msg) {


			if(msg.what == favlist){

				bar.setVisibility(View.GONE);

				// msg.obj is cast straight to JSONArray, so the favlist reply must carry an array.
				jsonarray=(JSONArray)msg.obj;
				System.out.println("-------------------------"+jsonarray.toString());

				if(jsonarray.length()>0){
					txt_error.setVisibility(View.GONE);
					adapter=new CategoryMedicoLegalListAdapter(mActivity,jsonarray);
					listview.setAdapter(adapter);
				}else{
					// The list is hidden only on an empty reply, and no code here makes it visible
					// again.
					txt_error.setVisibility(View.VISIBLE);
					listview.setVisibility(View.GONE);
				}

			}

		}

	};


	/**
	 * Decodes the image at the URL in args[0] on a background thread. Any failure is caught and
	 * returns null, and onPostExecute adds that null to bitmapArray as well.
	 */
	public class ImageDownloader extends AsyncTask<String, String, Bitmap> {  


		protected Bitmap doInBackground(String... args) {  
			Bitmap bitmap = null;  
			try {  
				bitmap = BitmapFactory.decodeStream((InputStream)new URL(args[0]).getContent());  
			} catch (Exception e) {  
				e.printStackTrace();  
			}  
			return bitmap;  
		}  

		protected void onPostExecute(Bitmap image) {  

			bitmapArray.add(image);

		}  




	}  


}
