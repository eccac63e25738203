/*
 * Starts the app: it stores the device ID as the IMEI, then issues six server requests in a row
 * and picks the next screen from the authenticate reply. Each request is tagged with its own
 * message code, and handler1 routes each reply by that code. The authenticate reply opens either
 * the activation screen or the home screen and closes this one. The menu, qualification, update,
 * banner and home-menu replies are saved as JSON strings through SharedPrefMedi. StrictMode thread
 * checks are lifted first.
 */
package co.obnevo.traumaupdates;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.obnevo.utils.CheckInternetConnection;
import com.obnevo.utils.Dialog;
import com.obnevo.utils.PostInitRequest;
import com.obnevo.utils.SharedPrefMedi;
import com.obnevo.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description This class for Splash Screen Activity
 **/
public class SplashScreenActivity extends Activity {

	/** Duration of wait **/
	private static int SPLASH_TIME_OUT = 3000;
	private Activity mActivity;

	private Dialog _dialog;
	private CheckInternetConnection _connChecker;
	SharedPrefMedi _sharemedi;
	/**
	 * Code 0 tags the authenticate reply and the codes below tag the five data requests; each must
	 * stay distinct for handler1 to route replies.
	 */
	int authenticate = 0;

	int menu = 11;
	int qualification = 12;
	int update = 13;
	int banner = 14;
	int home_menu = 15;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_Black_NoTitleBar);
		setContentView(R.layout.activity_splash_screen);

		// On API levels above 9 every StrictMode thread check is turned off, so blocking work such
		// as network calls on the main thread is not flagged.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		Tracker t = ((MyApplication) getApplication())
				.getTracker(MyApplication.TrackerName.APP_TRACKER);
		t.setScreenName("SplashScreen Activity");
		t.enableAdvertisingIdCollection(true);
		t.send(new HitBuilders.AppViewBuilder().build());
		GoogleAnalytics.getInstance(this).getLogger()
				.setLogLevel(Logger.LogLevel.VERBOSE);

		mActivity = this;
		_sharemedi = SharedPrefMedi.getInstance();
		_dialog = new Dialog(this);
		_connChecker = new CheckInternetConnection(this);

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The IMEI is saved before any request is built because the authenticate and home-menu
		// requests read it back from SharedPrefMedi.
		_sharemedi.saveImei(mActivity, tm.getDeviceId());

		try {
			JSONObject jsonMain = new JSONObject();
			jsonMain.put("type", "authenticate");
			jsonMain.put("imei", _sharemedi.getImei(mActivity));
			jsonMain.put(Utils.FIELD_APPLICATION,
					Utils.FIELD_APPLICATION_VALUE);
			// When offline the authenticate request is not sent, so no reply arrives to move past
			// this screen.
			if (_connChecker.isConnectingToInternet()) {
				new PostInitRequest().getJsonObject(Utils.RESPONSE_SERVER_URL, jsonMain,
						mActivity, handler1, authenticate);
			} else {
				_dialog.showConnDialog(getString(R.string.internet_error),
						getString(R.string.internet_error_msg), false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			JSONObject jsonMain = new JSONObject();
			jsonMain.put("type", "menu");
			jsonMain.put(Utils.FIELD_APPLICATION,
					Utils.FIELD_APPLICATION_VALUE);
			// The menu, banner and home-menu requests skip the connectivity check and are sent
			// even when offline.
			new PostInitRequest().getJsonObject(Utils.RESPONSE_SERVER_URL, jsonMain,
					mActivity, handler1, menu);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			JSONObject jsonMain = new JSONObject();
			jsonMain.put("type", "qualification");
			jsonMain.put(Utils.FIELD_APPLICATION,
					Utils.FIELD_APPLICATION_VALUE);
			// Each request with a connectivity check shows its own dialog when offline, so up to
			// three dialogs can be raised.
			if (_connChecker.isConnectingToInternet()) {
				new PostInitRequest().getJsonObject(Utils.RESPONSE_SERVER_URL, jsonMain,
						mActivity, handler1, qualification);
			} else {
				_dialog.showConnDialog(getString(R.string.internet_error),
						getString(R.string.internet_error_msg), false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			JSONObject jsonMain = new JSONObject();
			jsonMain.put("type", "android");
			jsonMain.put(Utils.FIELD_APPLICATION,
					Utils.FIELD_APPLICATION_VALUE);
			if (_connChecker.isConnectingToInternet()) {
				// The update check goes to UPDATE_URL rather than the response server used by the
				// other requests.
				new PostInitRequest()
						.getJsonObject(
								Utils.UPDATE_URL,
								jsonMain, mActivity, handler1, update);
			} else {
				_dialog.showConnDialog(getString(R.string.internet_error),
						getString(R.string.internet_error_msg), false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			JSONObject jsonMain = new JSONObject();
			jsonMain.put("type", "banner");
			jsonMain.put(Utils.FIELD_APPLICATION,
					Utils.FIELD_APPLICATION_VALUE);
			System.out.println("-----------" + jsonMain.toString());
			new PostInitRequest().getJsonObject(Utils.RESPONSE_SERVER_URL, jsonMain,
					mActivity, handler1, banner);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			JSONObject jsonMain = new JSONObject();
			jsonMain.put("type", "trauma_home_menu");
			// Only the authenticate and home-menu requests carry the IMEI.
			jsonMain.put("imei", _sharemedi.getImei(mActivity));
			jsonMain.put(Utils.FIELD_APPLICATION,
					Utils.FIELD_APPLICATION_VALUE);
			System.out.println("-----------" + jsonMain.toString());
			new PostInitRequest().getJsonObject(Utils.RESPONSE_SERVER_URL, jsonMain,
					mActivity, handler1, home_menu);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {


			}
		}, SPLASH_TIME_OUT);
	}

	/**
	 * Created on the main thread with this activity, so replies arrive there and can start
	 * activities and save preferences directly.
	 */
	private Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == authenticate) {
				JSONArray obj = (JSONArray) msg.obj;
				try {

					// The choice rests on the first element only; an empty array throws here and
					// the screen stays open.
					JSONObject jsonObject = obj.getJSONObject(0);
					// authenticate values "0" and "2" both lead to activation and "1" leads to
					// home; any other value leaves the splash screen open.
					if (jsonObject.getString("authenticate").equals("0")) {
						Intent NextScreen = new Intent(getApplicationContext(),
								ActivationScreenActivity.class);
						startActivity(NextScreen);
						// finish removes the splash from the back stack so Back does not return to
						// it.
						finish();
					} else if (jsonObject.getString("authenticate").equals("1")) {
						Intent NextScreen = new Intent(getApplicationContext(),
								Home_ScreenActivity.class);
						startActivity(NextScreen);
						finish();
					} else if (jsonObject.getString("authenticate").equals("2")) {
						Intent NextScreen = new Intent(getApplicationContext(),
								ActivationScreenActivity.class);
						startActivity(NextScreen);
						finish();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (msg.what == menu) {
				JSONArray jsonarray = (JSONArray) msg.obj;
				// Each data reply is saved as its JSON text for other screens to read, such as the
				// banner string read by the settings screen.
				_sharemedi.saveCategory(mActivity, jsonarray.toString());
			} else if (msg.what == qualification) {
				JSONArray jsonarray = (JSONArray) msg.obj;
				_sharemedi.saveQualification(mActivity, jsonarray.toString());

			} else if (msg.what == update) {
				JSONArray jsonarrayupdate = (JSONArray) msg.obj;
				_sharemedi.saveUpdate(mActivity, jsonarrayupdate.toString());

			} else if (msg.what == banner) {
				JSONArray jsonarraybanner = (JSONArray) msg.obj;
				_sharemedi.saveBanner(mActivity, jsonarraybanner.toString());

			} else if (msg.what == home_menu) {
				JSONArray jsonarrayhomemenu = (JSONArray) msg.obj;
				_sharemedi
						.saveHome_Menu(mActivity, jsonarrayhomemenu.toString());
				Log.e("home menu", jsonarrayhomemenu.toString());

			}
		}
	};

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
