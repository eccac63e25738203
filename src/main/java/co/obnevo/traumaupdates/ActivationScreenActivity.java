/*
 * Lets the user enter an activation code, sends it with the device IMEI as a "regcode" request,
 * and acts on the server's answer in handler. A reg_code of "0" shows an error and clears the
 * field. A reg_code of "1" saves the typed code and opens ProfileScreenActivity with the first
 * profile object and an operation chosen by user_type, then closes this screen. The request-code
 * link opens the same profile screen in "requestcode" mode instead.
 */
package co.obnevo.traumaupdates;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.obnevo.utils.CheckInternetConnection;
import com.obnevo.utils.Dialog;
import com.obnevo.utils.InitRequest;
import com.obnevo.utils.SharedPrefMedi;
import com.obnevo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivationScreenActivity extends Activity {

	Activity activity;
	private CheckInternetConnection _connChecker;
	private Dialog _dialog;
	TextView txt_requestcode;
	EditText edit_activation;
	Button img_save;
	SharedPrefMedi _sharePref;
	RelativeLayout rl;
	ProgressBar pbar;
	/**
	 * Passed to InitRequest and returned as Message.what, so handler can recognise the regcode
	 * reply.
	 */
	int activation = 1;
	int qualification = 2;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// The theme is set before setContentView so the layout is inflated with it.
		setTheme(android.R.style.Theme_Black_NoTitleBar);
		setContentView(R.layout.activationscreen);
		Tracker t = ((MyApplication) getApplication())
				.getTracker(MyApplication.TrackerName.APP_TRACKER);
		// Set screen name.
		t.setScreenName("ActivationScreenActivity");
		t.enableAdvertisingIdCollection(true);
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());

		GoogleAnalytics.getInstance(this).getLogger()
				.setLogLevel(Logger.LogLevel.VERBOSE);
		activity = ActivationScreenActivity.this;
		_sharePref = SharedPrefMedi.getInstance();
		_dialog = new Dialog(activity);
		_connChecker = new CheckInternetConnection(activity);
		pbar = (ProgressBar) findViewById(R.id.progressacti);
		txt_requestcode = (TextView) findViewById(R.id.txt_requestcode);
		edit_activation = (EditText) findViewById(R.id.edit_activation);
		img_save = (Button) findViewById(R.id.img_save);
		txt_requestcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ProfileScreenActivity.class);
				intent.putExtra("operation", "requestcode");
				startActivity(intent);
			}
		});
		img_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (edit_activation.getText().toString().equals("")&& edit_activation.getText().toString().length()<1){
					// The error text is wrapped in a white font tag so it is readable on the dark
					// theme.
					edit_activation.setError(Html.fromHtml("<font color='white'>" + "Please enter your activation"));
				} else {
				try {
					// Create jsonMain Object
					JSONObject jsonMain = new JSONObject();
					jsonMain.put("type", "regcode");
					jsonMain.put("reg_code", edit_activation.getText()
							.toString());
					jsonMain.put("imei", _sharePref.getImei(activity));
					jsonMain.put(Utils.FIELD_APPLICATION,
							Utils.FIELD_APPLICATION_VALUE);
					// Check internet connection
					if (_connChecker.isConnectingToInternet()) {
						// Get data from InitRequest class
						InitRequest post = new InitRequest();
						// pbar is handed to InitRequest and hidden again by handler when the reply
						// arrives.
						post.getJsonObject(
								Utils.RESPONSE_SERVER_URL,
								jsonMain, activity, handler, activation, pbar);
					} else {
						_dialog.showConnDialog(getString(R.string.internet_error),
						getString(R.string.internet_error_msg), false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				}
			}
		});
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			if (message.what == activation) {
				// The reply is cast to a JSONObject; a missing reg_code, user_type or profile key
				// throws JSONException, which is printed and leaves the screen unchanged.
				JSONObject jsonobject = (JSONObject) message.obj;
				pbar.setVisibility(View.GONE);
				{
					try {
						// reg_code is compared as a string: "0" means rejected, "1" means
						// accepted, and any other value does nothing.
						if (jsonobject.getString("reg_code").equals("0")) {
							Dialog dialog = new Dialog(activity);
							dialog.showDialogObneVoApp("",
									"please enter valid code");
							edit_activation.setText("");
						} else if (jsonobject.getString("reg_code").equals("1")) {
								// The saved code is read from the field when the reply arrives,
								// not from the request that was sent.
								_sharePref.saveRegcode(activity, edit_activation.getText().toString());
							// Only user_type "1" or "2" leaves the screen; any other value keeps
							// it open with the code already saved.
							if (jsonobject.getString("user_type").equals("1")) {
								Intent intent = new Intent(activity,
										ProfileScreenActivity.class);

								// Only the first element of the profile array is passed, as a JSON
								// string, for the profile screen to parse.
								intent.putExtra("json", jsonobject
										.getJSONArray("profile")
										.getJSONObject(0).toString());
								intent.putExtra("operation",
										"tempuser_activation");
								startActivity(intent);
								// finish removes this screen from the back stack, so Back from the
								// profile screen does not return to activation.
								finish();
							} else if (jsonobject.getString("user_type").equals(
									"2")) {
								Intent intent = new Intent(activity,
										ProfileScreenActivity.class);

								intent.putExtra("json", jsonobject
										.getJSONArray("profile")
										.getJSONObject(0).toString());
								intent.putExtra("operation",
										"newuser_activation");
								startActivity(intent);
								finish();
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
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
