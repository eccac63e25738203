/*
 * Runs the settings screen: a banner sized to the screen width, a push-notification switch, a link
 * to the product tour and a profile link. The switch writes its state into the Utils.PREF_KEY
 * preferences each time it changes. The profile link posts a profile request carrying the stored
 * IMEI, and the reply comes back to handler tagged with the setting code. The handler copies the
 * reply's user-profile and qualification arrays into the MediApplication singleton and then opens
 * the profile screen. ImageDownloader fetches a bitmap from a URL off the main thread and appends
 * the result to bitmapArray.
 */
package co.obnevo.traumaupdates;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.obnevo.producttour.ProductTour;
import com.obnevo.utils.CheckInternetConnection;
import com.obnevo.utils.Dialog;
import com.obnevo.utils.InitRequest;
import com.obnevo.utils.MediApplication;
import com.obnevo.utils.SharedPrefMedi;
import com.obnevo.utils.Utils;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends Activity {
	Activity activity;
	LinearLayout linear_banner, linear_producttour, linear_profilemgt;
	ProgressBar bar;
	/**
	 * Message code that marks profile replies for handler.
	 */
	int setting = 1;
	/**
	 * Filled by ImageDownloader.onPostExecute, one entry per finished download.
	 */
	ArrayList<Bitmap> bitmapArray = new ArrayList<Bitmap>();
	int currentIndex = 0;
	LinearLayout img_point;
	MediApplication mediapp;
	SharedPrefMedi _sharPref;
	TextView txt_majorversion, txt_minorversion;
	
	SharedPreferences pref,pushPref;
	SharedPreferences.Editor edit,pushEdit;
	private Dialog _dialog;
	private CheckInternetConnection _connChecker;
	ToggleButton pushNotifyToggle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_Black_NoTitleBar);
		setContentView(R.layout.setting);
		Tracker t = ((MyApplication) getApplication()).getTracker(MyApplication.TrackerName.APP_TRACKER);
    	t.setScreenName("SettingActivity");
    	t.enableAdvertisingIdCollection(true);
    	t.send(new HitBuilders.AppViewBuilder().build());
    	GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
		activity = this;
		_dialog = new Dialog(activity);
		_connChecker = new CheckInternetConnection(activity);
		mediapp = MediApplication.getInstance();
		_sharPref = SharedPrefMedi.getInstance();
		bar = (ProgressBar) findViewById(R.id.progressBarsetting);
		linear_producttour = (LinearLayout) findViewById(R.id.txt_producttour);
		linear_profilemgt = (LinearLayout) findViewById(R.id.txt_profile);
		linear_banner = (LinearLayout) findViewById(R.id.linear_banner);
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		// Banner keeps a 960:200 aspect ratio across the screen width
		final int height = (width * 200) / 960;
		// For a width of 1080 the height is 1080 * 200 / 960 = 225 pixels; integer division drops
		// any remainder.
		linear_banner.setLayoutParams(new LinearLayout.LayoutParams(width,
				height));
		Dotvikbanner banner = (Dotvikbanner) findViewById(R.id.dotvikbanner);
		// The banner content comes from the string saved in SharedPrefMedi, not from a request
		// made on this screen.
		banner.displayBanner(_sharPref.getBanner(activity));
		pushNotifyToggle = (ToggleButton)findViewById(R.id.checkBox1);
		
		pref=getSharedPreferences(Utils.PREF_KEY, Context.MODE_PRIVATE);
		// The editor comes from the same PREF_KEY file the switch's starting state is read from,
		// so a change shows on the next visit.
		pushEdit=pref.edit();
		// A missing key counts as true, so push starts enabled until the user turns it off.
		pushNotifyToggle.setChecked(pref.getBoolean(Utils.PREF_ISPUSH_ENABLED, true));
		pushNotifyToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				pushEdit.putBoolean(Utils.PREF_ISPUSH_ENABLED, isChecked);
				// commit writes synchronously on the main thread each time the switch flips.
				pushEdit.commit();
			}
		});

		linear_producttour.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(activity, ProductTour.class);
				startActivity(intent);
			}
		});

		linear_profilemgt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					JSONObject jsonMain = new JSONObject();
					jsonMain.put("type", "profile");
					jsonMain.put("imei", _sharPref.getImei(activity));
					jsonMain.put(Utils.FIELD_APPLICATION,
							Utils.FIELD_APPLICATION_VALUE);
					// When offline no request is made, the connection dialog is shown and the
					// profile screen is not opened.
					if (_connChecker.isConnectingToInternet()) {
						new InitRequest().getJsonObject(Utils.RESPONSE_SERVER_URL,
								jsonMain, activity, handler, setting, bar);
					} else {
						_dialog.showConnDialog(
								getString(R.string.internet_error),
								getString(R.string.internet_error_msg), false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == setting) {
				JSONObject jsonobject = (JSONObject) msg.obj;
				// The bar is hidden before parsing so it clears even when the reply cannot be
				// parsed.
				bar.setVisibility(View.GONE);
				try {
					// The user profile sits under the key "0" as an array, next to a separate
					// qualification array.
					JSONArray jsonarray_userprofile = jsonobject
							.getJSONArray("0");
					JSONArray jsonarray_qualification = jsonobject
							.getJSONArray("qualification");
					// Both arrays are stored as JSON strings before uid is read, so an empty
					// profile array leaves them stored but throws at getJSONObject(0) and the
					// profile screen is not opened.
					mediapp.setSettingprofiledata(jsonarray_userprofile
							.toString());
					mediapp.setQualification(jsonarray_qualification.toString());
					mediapp.setUid(jsonarray_userprofile.getJSONObject(0)
							.getString("uid"));
					Intent intent = new Intent(activity,
							ProfileScreenActivity.class);
					// Passes "setting" under the operation extra for the profile screen to read.
					intent.putExtra("operation", "setting");
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	};

	/**
	 * Downloads one image per execute call from args[0]: the URL content is decoded in the
	 * background and the bitmap is added on the main thread.
	 */
	public class ImageDownloader extends AsyncTask<String, String, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... args) {
			Bitmap bitmap;
			try {
				bitmap = BitmapFactory.decodeStream((InputStream) new URL(args[0])
						.getContent());
			} catch (Exception e) {
				e.printStackTrace();
				bitmap = null;
			}
			
			return bitmap;

		}

		@Override
		protected void onPostExecute(Bitmap image) {
			// Null results are added too, so entries in bitmapArray may be null.
			bitmapArray.add(image);
		}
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
