/*
 * Collects a user's profile on one form in four modes set by the "operation" intent extra: two
 * activation modes prefilled from a JSON extra, settings prefilled from the application's cached
 * profile, and a code request that prefills nothing. The save click calls profileScreen to copy
 * the field text into the str_ fields, runs that mode's checks, then calls one request builder.
 * Each builder posts JSON through PostInitRequest with the shared handler and an int code, and
 * handleMessage uses that code either to show the server message or, after a successful
 * activation, to register for push and open Abstracts. qualificationId is set either by a popup
 * pick or by matching a prefilled title.
 */
package co.obnevo.traumaupdates;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.obnevo.utils.CheckInternetConnection;
import com.obnevo.utils.Dialog;
import com.obnevo.utils.MediApplication;
import com.obnevo.utils.Popup;
import com.obnevo.utils.PostInitRequest;
import com.obnevo.utils.SharedPrefMedi;
import com.obnevo.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileScreenActivity extends Activity {

	CheckBox checkbox;
	Button img_save;
	EditText edit_name, edit_email, edit_mobile, edit_city, edit_affiliation,
			edit_regno;
	RadioGroup radioSexGroup;
	RadioButton radioSexButton, radioMale, radioFemale;
	Button btn_aboutus, btn_qualification;
	TextView txt_title;
	TextView txt_termcondition;
	String str_affiliation;
	MediApplication mediapp;
	private CheckInternetConnection _connChecker;
	SharedPrefMedi _sharePref;
	JSONObject jsonobject_profile;
	String str_name;
	String str_email;
	String str_mobile;
	String str_city;
	String str_regno;
	String str_radio;
	String id1;
	/**
	 * Raw profile JSON from the "json" intent extra; only the two activation modes read it,
	 * through getDataProfileScreen.
	 */
	String json;
	/**
	 * Cached qualification list from shared preferences, a JSON array of objects with
	 * "qualification" titles and "id" values; the popup menu and both prefill methods each parse
	 * it afresh.
	 */
	String qualification;
	/**
	 * Empty means nothing has been chosen yet; only the popup listeners fill these, and the save
	 * checks compare them with the empty string.
	 */
	String str_aboutus = "";
	String str_qualification = "";
	/**
	 * Mode name from the intent, compared once in onCreate and again on every save click.
	 */
	String operation;
	private Dialog _dialog;
	/**
	 * Registration code from shared preferences, sent as "reg_code" by the new-user, temp-user and
	 * settings requests.
	 */
	String reg_code;
	TextView txt_information, txt_aboutus;
	Activity activity;
	/**
	 * Message codes passed to PostInitRequest with each request; handleMessage compares msg.what
	 * against them, so they must stay distinct. requestForCode uses profile, createTempUserProfile
	 * uses temprofile, createNewUserProfile uses newuser and settingProfileManagement uses
	 * setting.
	 */
	int profile = 1;
	int temprofile = 2;
	int newuser = 3;
	int setting = 14;
	/**
	 * Numeric id of the chosen qualification, sent as a string by every request; it starts at 0
	 * and keeps its last value until a pick or a matching prefill replaces it.
	 */
	int qualificationId;
	/**
	 * Progress bar handed to PostInitRequest; the handler hides it in every branch before it reads
	 * the reply.
	 */
	ProgressBar bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is applied before setContentView so that the inflated views use it.
		setTheme(android.R.style.Theme_Black_NoTitleBar);
		setContentView(R.layout.profilescreen);
		// Get tracker.
		Tracker t = ((MyApplication) getApplication()).getTracker(
				MyApplication.TrackerName.APP_TRACKER);
		// Set screen name.
		t.setScreenName("ProfileScreenActivity");
		// Enable advertising id collection.
		t.enableAdvertisingIdCollection(true);
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());

		//Log level
		GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);

		// Kept so that the listeners, dialogs and handler can use this instance as their Context.
		activity = ProfileScreenActivity.this;
		_dialog = new Dialog(activity);
		_connChecker = new CheckInternetConnection(activity);

		// Views must be looked up before profileScreen and the prefill methods touch them, so this
		// call comes first.
		initializeVariable();
		mediapp = MediApplication.getInstance();
		_sharePref = SharedPrefMedi.getInstance();

		json = getIntent().getStringExtra("json");
		qualification = _sharePref.getQualification(activity);
		operation = getIntent().getStringExtra("operation");
		reg_code = _sharePref.getRegcode(activity);
		// Runs before the prefill, so the str_ fields hold only the starting text; the save click
		// calls it again to capture what the user typed.
		profileScreen();

		// Both activation modes share one prefill, and settings reads from the application
		// instead. The code request prefills nothing, and it is the only mode whose about-us row
		// stays visible, because both prefill methods hide that row.
		if (operation.equals("tempuser_activation")) {
			getDataProfileScreen(json);
		} else if (operation.equals("newuser_activation")) {
			getDataProfileScreen(json);
		} else if (operation.equals("setting")) {
			// The settings save branch never checks the terms box, so the box is hidden here.
			checkbox.setVisibility(View.GONE);
			getDataSetting();
		} else if (operation.equals("requestcode")) {
			txt_information.setVisibility(View.VISIBLE);
			txt_title.setText("Code Request");
		}
		img_save = (Button) findViewById(R.id.img_save);

		txt_termcondition.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The terms screen opens only when there is a connection; otherwise the shared
				// connection dialog is shown.
				if (_connChecker.isConnectingToInternet()) {
					Intent About = new Intent(getApplicationContext(),
							TermAndCondition.class);
					startActivity(About);

				} else {
					_dialog.showConnDialog(
							getString(R.string.internet_error),
							getString(R.string.internet_error_msg), false);
				}
			}
		});

		img_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Copies the current field text into the str_ fields that the request builders
				// send, and rebuilds both popup menus.
				profileScreen();
				if (operation.equals("tempuser_activation")) {
					// An equals("") match already means a length below 1, so the name is flagged
					// only when it is completely empty; a single space passes.
					if (edit_name.getText().toString().equals("")
							&& edit_name.getText().toString().length() < 1) {
						edit_name.setError(Html
								.fromHtml("<font color='black'>Please enter your name"));
					} else if (Utils.validateEmailID(edit_email.getText()
							.toString(), edit_email)
							&& validateMobile(edit_mobile)) {
						// Reached only when the email check passed and validateMobile returned
						// true. Because && stops at a failing email check, the mobile field is not
						// examined or marked in that case. As with the name, city and affiliation
						// are flagged only when empty, since an empty string always has a length
						// under 10.
						if (edit_city.getText().toString().equals("")
								&& edit_city.getText().toString().length() < 10) {
							edit_city
									.setError(Html
											.fromHtml("<font color='black'>Please enter your city"));
						} else if (edit_affiliation.getText().toString()
								.equals("")
								&& edit_affiliation.getText().toString()
										.length() < 10) {
							edit_affiliation
									.setError(Html
											.fromHtml("<font color='black'>Please enter your Affilialtion"));
						} else if (!checkbox.isChecked()) {

							// The terms checkbox must be ticked before anything is sent.
							new Dialog(activity).showDialogObneVoApp("",
									"please accept terms and conditions");

						} else {
							// Temp-user mode asks for no qualification pick, so the id sent is the
							// one matched during the prefill, or 0 when nothing matched.
							createTempUserProfile();
						}
					}
				} else if (operation.equals("newuser_activation")) {
					if (edit_name.getText().toString().equals("")
							&& edit_name.getText().toString().length() < 1) {
						edit_name.setError(Html
								.fromHtml("<font color='black'>Please enter your name"));
					} else if (str_qualification.equals("")) {
						// Only the popup listener sets str_qualification, so this check passes
						// only after the user has picked from the menu.
						new Popup(activity).showDialogDocApp("",
								"Please select qualification");
					} else if (Utils.validateEmailID(edit_email.getText()
							.toString(), edit_email)
							&& validateMobile(edit_mobile)) {
						if (edit_city.getText().toString().equals("")
								&& edit_city.getText().toString().length() < 10) {
							edit_city
									.setError(Html
											.fromHtml("<font color='black'>Please enter your city"));
						} else if (edit_affiliation.getText().toString()
								.equals("")
								&& edit_affiliation.getText().toString()
										.length() < 10) {
							edit_affiliation
									.setError(Html
											.fromHtml("<font color='black'>Please enter your Affilialtion"));
						} else if (!checkbox.isChecked()) {

							new Dialog(activity).showDialogObneVoApp("",
									"please accept terms and conditions");

						} else {
							createNewUserProfile();
						}

					}

				} else if (operation.equals("requestcode")) {
					profileScreen();
					txt_information.setVisibility(View.VISIBLE);

					if (edit_name.getText().toString().equals("")
							&& edit_name.getText().toString().length() < 1) {
						edit_name.setError(Html
								.fromHtml("<font color='black'>Please enter your name"));
					} else if (str_qualification.equals("")) {
						new Popup(activity).showDialogDocApp("",
								"Please select qualification");
					} else if (Utils.validateEmailID(edit_email.getText()
							.toString(), edit_email)
							&& validateMobile(edit_mobile)) {
						if (edit_city.getText().toString().equals("")
								&& edit_city.getText().toString().length() < 10) {
							edit_city
									.setError(Html
											.fromHtml("<font color='black'>Please enter your city"));
						} else if (edit_affiliation.getText().toString()
								.equals("")
								&& edit_affiliation.getText().toString()
										.length() < 10) {
							edit_affiliation
									.setError(Html
											.fromHtml("<font color='black'>Please enter your Affilialtion"));
						} else if (str_aboutus.equals("")) {
							// About-us is required only here, in the one mode where its button
							// stays visible.
							new Popup(activity).showDialogDocApp("",
									"Please select here about us");
						} else if (!checkbox.isChecked()) {

							new Dialog(activity).showDialogObneVoApp("",
									"please accept terms and conditions");

						} else {
							requestForCode();
						}
					}

				} else if (operation.equals("setting")) {
					profileScreen();
					checkbox.setVisibility(View.GONE);
					if (edit_name.getText().toString().equals("")
							&& edit_name.getText().toString().length() < 1) {
						edit_name.setError(Html
								.fromHtml("<font color='black'>Please enter your name"));
					} else if (Utils.validateEmailID(edit_email.getText()
							.toString(), edit_email)
							&& validateMobile(edit_mobile)) {
						if (edit_city.getText().toString().equals("")
								&& edit_city.getText().toString().length() < 10) {
							edit_city
									.setError(Html
											.fromHtml("<font color='black'>Please enter your city"));
						} else if (edit_affiliation.getText().toString()
								.equals("")
								&& edit_affiliation.getText().toString()
										.length() < 10) {
							edit_affiliation
									.setError(Html
											.fromHtml("<font color='black'>Please enter your Affilialtion"));
						} else {
							// Settings mode checks neither the terms box nor a qualification pick;
							// the id sent comes from getDataSetting's match or from a later pick.
							settingProfileManagement();
						}

					}
				}
				// Runs after every mode's checks, whether or not they passed and a request went
				// out, so the stored email is whatever the field holds at that moment.
				_sharePref.saveEmail(activity, edit_email.getText().toString());
			}
		});
	}

	/**
	 * Binds the views and sets the button placeholders; it must run after setContentView, because
	 * every lookup is by id in the inflated layout.
	 */
	public void initializeVariable() {
		txt_information = (TextView) findViewById(R.id.txt_information);
		txt_aboutus = (TextView) findViewById(R.id.txt_aboutus);
		edit_name = (EditText) findViewById(R.id.edit_name);
		edit_email = (EditText) findViewById(R.id.edit_email);
		edit_mobile = (EditText) findViewById(R.id.edit_mobile);
		edit_city = (EditText) findViewById(R.id.edit_city);
		edit_affiliation = (EditText) findViewById(R.id.edit_affiliation);
		btn_aboutus = (Button) findViewById(R.id.spinneraboutus);
		btn_qualification = (Button) findViewById(R.id.edit_qualification);

		radioSexGroup = (RadioGroup) findViewById(R.id.radioSex);
		// The checked button's label becomes the first str_radio; profileScreen repeats this
		// lookup at save time, so a later change of selection is picked up.
		int selectedId = radioSexGroup.getCheckedRadioButtonId();

		// find the radiobutton by returned id
		radioSexButton = (RadioButton) findViewById(selectedId);
		radioMale = (RadioButton) findViewById(R.id.radioMale);
		radioFemale = (RadioButton) findViewById(R.id.radioFemale);

		str_radio = radioSexButton.getText().toString();
		System.out.println("profli " + str_affiliation + str_radio);
		// The prefill methods overwrite these placeholder texts where they apply.
		btn_aboutus.setText("Select One");
		txt_title = (TextView) findViewById(R.id.txt_setting);
		btn_qualification.setText("Please Select Qualification");
		txt_termcondition = (TextView) findViewById(R.id.txt);
		checkbox = (CheckBox) findViewById(R.id.checkbox);
		edit_regno = (EditText) findViewById(R.id.edit_regno);
		bar = (ProgressBar) findViewById(R.id.progressBarp);

	}

	/**
	 * Copies the form into the str_ fields and wires both popup buttons; it is called from
	 * onCreate and at the top of each save click, and each call replaces the button listeners with
	 * new ones.
	 */
	public void profileScreen() {
		str_name = edit_name.getText().toString();
		str_email = edit_email.getText().toString();
		str_mobile = edit_mobile.getText().toString();
		str_city = edit_city.getText().toString();
		str_affiliation = edit_affiliation.getText().toString();
		str_regno = edit_regno.getText().toString();

		radioSexGroup = (RadioGroup) findViewById(R.id.radioSex);
		int selectedId = radioSexGroup.getCheckedRadioButtonId();

		// find the radiobutton by returned id
		radioSexButton = (RadioButton) findViewById(selectedId);

		str_radio = radioSexButton.getText().toString();

		try {
			// If the cached list does not parse, the catch below skips the qualification menu and
			// its click listener, but the about-us listener after the catch is still set.
			JSONArray jsonarray_quali = new JSONArray(qualification);

			PopupMenu menu = new PopupMenu(this, btn_qualification);
			for (int i = 0; i < jsonarray_quali.length(); i++) {
				try {
					// The array index i becomes the item id, which the click listener uses to find
					// the same entry again; an entry without a title is skipped, which leaves a
					// gap in the ids but keeps them aligned with the array.
					menu.getMenu().add(
							0,
							i,
							0,
							jsonarray_quali.getJSONObject(i).getString(
									"qualification"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// The title goes into str_qualification, which the new-user and code-request
					// checks test; the id that is sent is looked up below.
					btn_qualification.setText(item.getTitle());
					str_qualification = (String) item.getTitle();
					try {
						// The menu item id is the array index, because menu.add used i as itemId.
						// So getItemId() maps straight back to the same qualification entry. If
						// "id" is missing or not numeric, qualificationId keeps its previous value, which is 0
						// if nothing was picked or prefilled before.
						qualificationId = Integer.parseInt(jsonarray_quali.getJSONObject(
								item.getItemId()).getString("id"));
					} catch (Exception e) {
						e.printStackTrace();
					}

					return false;
				}
			});

			btn_qualification.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					menu.show();
				}
			});

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		btn_aboutus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Creating the instance of PopupMenu
				PopupMenu popup = new PopupMenu(activity, btn_aboutus);
				// Inflating the Popup using xml file
				popup.getMenuInflater().inflate(R.menu.popup_menu,
						popup.getMenu());

				// registering popup with OnMenuItemClickListener
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						btn_aboutus.setText(item.getTitle());
						str_aboutus = (String) item.getTitle();
						return false;
					}
				});
				popup.show();
			}
		});
	}

	/**
	 * Fills the form from the activation JSON. getString throws when a key is missing, so the
	 * first missing key jumps to the catch, which leaves the later fields untouched and the
	 * about-us row visible.
	 */
	public void getDataProfileScreen(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			edit_name.setText(jsonObject.getString("user_name"));
			edit_affiliation.setText(jsonObject.getString("affiliation"));
			edit_city.setText(jsonObject.getString("city"));
			edit_email.setText(jsonObject.getString("user_email"));
			edit_mobile.setText(jsonObject.getString("user_mobile"));
			edit_regno.setText(jsonObject.getString("reg_no"));
			// An empty qualification keeps the placeholder text. Note that this prefill changes
			// only the button text and the id sent, not str_qualification, so the new-user check
			// still asks for a selection.
			if (jsonObject.getString("qualification").equalsIgnoreCase("")) {
				btn_qualification.setText("Please Select Qualification");
			} else {
				btn_qualification
						.setText(jsonObject.getString("qualification"));
			}
			btn_aboutus.setVisibility(View.GONE);
			txt_aboutus.setVisibility(View.GONE);
			// As in settings, the prefilled title is matched against the cached list to recover
			// its numeric id, which is what a save sends.
			JSONArray jsonarray_quali = new JSONArray(qualification);
			// There is no break, so when several titles match, the id of the last one wins; with
			// no match, qualificationId keeps its earlier value.
			for (int i = 0; i < jsonarray_quali.length(); i++) {
				if (jsonarray_quali.getJSONObject(i).getString("qualification")
						.equals(jsonObject.getString("qualification")))
					qualificationId = Integer.parseInt(jsonarray_quali.getJSONObject(i)
							.getString("id"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prefills from the application's cached settings data, an array whose first object uses keys
	 * such as name, email and mobile rather than the activation JSON's user_ keys.
	 */
	public void getDataSetting() {
		JSONObject jsonobj_userprofile = null;
		JSONArray jsonarray_quali = null;

		try {
			String json = mediapp.getSettingprofiledata();
			JSONArray jsonObject = new JSONArray(json);
			System.out.println("data in setting profile" + jsonObject.toString());

			// Only element 0 is read; an empty array throws here, and the whole prefill is
			// skipped.
			jsonobj_userprofile = jsonObject.getJSONObject(0);
			edit_name.setText(jsonobj_userprofile.getString("name"));
			edit_affiliation.setText(jsonobj_userprofile
					.getString("affiliation"));
			edit_city.setText(jsonobj_userprofile.getString("city"));
			edit_email.setText(jsonobj_userprofile.getString("email"));
			edit_mobile.setText(jsonobj_userprofile.getString("mobile"));
			edit_regno.setText(jsonobj_userprofile.getString("reg_no"));
			btn_qualification.setText(jsonobj_userprofile
					.getString("qualification"));

			Log.v("Debug", "----->  jsonobj_userprofile.getString(qualificatio)  =   "+ jsonobj_userprofile.getString("qualification"));

			jsonarray_quali = new JSONArray(qualification);

			for (int i = 0; i < jsonarray_quali.length(); i++) {
				try {
					Log.v("Debug", "jsonarray_quali: i:  "+  i  +"  =   " + jsonarray_quali.getJSONObject(i).getString("qualification"));

					// In settings, the user's qualification arrives as a title. It is matched
					// exactly (case-sensitive) against the cached list to recover its numeric id.
					// With no match, qualificationId stays 0, and 0 is what would be sent on save.
					if (jsonarray_quali.getJSONObject(i)
							.getString("qualification")
							.equals(jsonobj_userprofile.getString("qualification"))) {
						qualificationId = Integer.parseInt(jsonarray_quali.getJSONObject(i)
								.getString("id"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// The stored sex is compared with each radio label ignoring case, so "male" checks a
			// button labelled "Male"; if neither label matches, the layout's default choice stays
			// checked.
			if (jsonobj_userprofile
					.getString("sex")
					.equalsIgnoreCase(radioMale.getText().toString()))
				radioMale.setChecked(true);
			if (jsonobj_userprofile
					.getString("sex")
					.equalsIgnoreCase(radioFemale.getText().toString()))
				radioFemale.setChecked(true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This sits outside the try, so about-us is hidden even when parsing fails.
		btn_aboutus.setVisibility(View.GONE);
		txt_aboutus.setVisibility(View.GONE);
	}

	/**
	 * Builds the "temp_profile" request from the str_ snapshot and posts it with code profile; it
	 * is the only request that carries the chosen here_about_us, and it has neither uid nor
	 * reg_code.
	 */
	public void requestForCode() {
		try {
			JSONObject jsonMain = new JSONObject();
			jsonMain.put("type", "temp_profile");
			jsonMain.put("imei", _sharePref.getImei(activity));
			jsonMain.put("user_name", str_name);
			jsonMain.put("user_sex", str_radio);
			jsonMain.put("qualification", String.valueOf(qualificationId));
			jsonMain.put("user_email", str_email);
			jsonMain.put("user_mobile", str_mobile);
			jsonMain.put("city", str_city);
			jsonMain.put("affiliation", str_affiliation);
			jsonMain.put("here_about_us", str_aboutus);
			jsonMain.put("reg_no", str_regno);
			jsonMain.put(Utils.FIELD_APPLICATION,Utils.FIELD_APPLICATION_VALUE);

			// Nothing is sent without a connection; the connection dialog is shown instead, as in
			// the other three builders.
			if (_connChecker.isConnectingToInternet())
				new PostInitRequest().getJsonObject(Utils.REQUEST_SERVER_URL, jsonMain, activity, handler, profile, bar);
			else
				_dialog.showConnDialog(getString(R.string.internet_error),
						getString(R.string.internet_error_msg), false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a "profile" request with an empty uid, an empty here_about_us and the stored reg_code,
	 * posted with code newuser; here_about_us is put twice with the same value, so the second put
	 * changes nothing.
	 */
	public void createNewUserProfile() {
		try {
			JSONObject jsonMain = new JSONObject();
			jsonMain.put("type", "profile");
			jsonMain.put("uid", "");
			jsonMain.put("imei", _sharePref.getImei(activity));
			jsonMain.put("here_about_us", "");
			jsonMain.put("user_name", str_name);
			jsonMain.put("user_sex", str_radio);
			jsonMain.put("qualification", String.valueOf(qualificationId));
			jsonMain.put("user_email", str_email);
			jsonMain.put("user_mobile", str_mobile);
			jsonMain.put("city", str_city);
			jsonMain.put("affiliation", str_affiliation);
			jsonMain.put("reg_code", reg_code);
			jsonMain.put("here_about_us", "");
			jsonMain.put("reg_no", str_regno);
			jsonMain.put(Utils.FIELD_APPLICATION,Utils.FIELD_APPLICATION_VALUE);

			if (_connChecker.isConnectingToInternet())
				new PostInitRequest().getJsonObject(Utils.REQUEST_SERVER_URL, jsonMain, activity, handler, newuser, bar);
			else
				_dialog.showConnDialog(getString(R.string.internet_error),
						getString(R.string.internet_error_msg), false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same keys as the new-user request, except that uid is the application's stored uid; it is
	 * posted with code setting, whose reply only shows a message.
	 */
	public void settingProfileManagement() {
		try {

			JSONObject jsonMain = new JSONObject();
			jsonMain.put("type", "profile");
			jsonMain.put("uid", mediapp.getUid());
			jsonMain.put("imei", _sharePref.getImei(activity));
			jsonMain.put("user_name", str_name);
			jsonMain.put("user_sex", str_radio);
			jsonMain.put("qualification", String.valueOf(qualificationId));
			jsonMain.put("user_email", str_email);
			jsonMain.put("user_mobile", str_mobile);
			jsonMain.put("city", str_city);
			jsonMain.put("affiliation", str_affiliation);
			jsonMain.put("here_about_us", "");
			jsonMain.put("reg_code", reg_code);
			jsonMain.put("reg_no", str_regno);
			jsonMain.put(Utils.FIELD_APPLICATION,Utils.FIELD_APPLICATION_VALUE);
			if (_connChecker.isConnectingToInternet())
				new PostInitRequest().getJsonObject(Utils.REQUEST_SERVER_URL, jsonMain, activity, handler, setting, bar);
			else
				_dialog.showConnDialog(getString(R.string.internet_error),
						getString(R.string.internet_error_msg), false);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Like the new-user request but with no uid or here_about_us keys; it is posted with code
	 * temprofile, whose success path matches newuser's.
	 */
	public void createTempUserProfile() {
		try {
			JSONObject jsonMain = new JSONObject();
			jsonMain.put("type", "profile");
			jsonMain.put("imei", _sharePref.getImei(activity));
			jsonMain.put("user_name", str_name);
			jsonMain.put("user_sex", str_radio);
			jsonMain.put("qualification", String.valueOf(qualificationId));
			jsonMain.put("user_email", str_email);
			jsonMain.put("user_mobile", str_mobile);
			jsonMain.put("city", str_city);
			jsonMain.put("affiliation", str_affiliation);
			jsonMain.put("reg_code", reg_code);
			jsonMain.put("reg_no", str_regno);
			jsonMain.put(Utils.FIELD_APPLICATION,Utils.FIELD_APPLICATION_VALUE);

			if (_connChecker.isConnectingToInternet())
				new PostInitRequest().getJsonObject(Utils.REQUEST_SERVER_URL, jsonMain, activity, handler, temprofile, bar);
			else
				_dialog.showConnDialog(getString(R.string.internet_error),
						getString(R.string.internet_error_msg), false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Receives the replies to all four requests. Each branch casts msg.obj to a JSONArray, hides
	 * the progress bar and reads "status" from element 0; a status other than "0", "1" or "2"
	 * shows nothing.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Code requests and settings updates show the server message for every known status
			// and stay on this screen.
			if (msg.what == profile) {
				JSONArray jsonarray = (JSONArray) msg.obj;
				bar.setVisibility(View.GONE);
				try {
					JSONObject jsonObject = jsonarray.getJSONObject(0);
					if (jsonObject.getString("status").equals("0")) {
						new Dialog(activity).showDialogs(activity, "",
								jsonObject.getString("message"));
					} else if (jsonObject.getString("status").equals("1")) {
						new Dialog(activity).showDialogs(activity, "",
								jsonObject.getString("message"));
					} else if (jsonObject.getString("status").equals("2")) {
						new Dialog(activity).showDialogs(activity, "",
								jsonObject.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == newuser) {
				JSONArray jsonarray = (JSONArray) msg.obj;
				bar.setVisibility(View.GONE);
				try {

					JSONObject jsonObject = jsonarray.getJSONObject(0);
					if (jsonObject.getString("status").equals("0")) {
						new Dialog(activity).showDialogs(activity, "",
								jsonObject.getString("message"));
					} else if (jsonObject.getString("status").equals("1")) {
						// Push registration sits in its own try, so a failure there still lets the
						// screen move on to Abstracts; when no preference is stored, push counts
						// as enabled.
						try {
							SharedPreferences
							pushPref = 
							ProfileScreenActivity.this.getSharedPreferences(Utils.PREF_KEY,
									MODE_PRIVATE);
							boolean isPushEnabled = pushPref.getBoolean(
									Utils.PREF_ISPUSH_ENABLED, true);

							if (isPushEnabled)
								registrationProcess(activity);
						} catch (Exception e) {
							e.printStackTrace();
						}

						Intent NextScreen = new Intent(getApplicationContext(),
								Abstracts.class);
						startActivity(NextScreen);
						// Finishing takes this form off the back stack, so Back from Abstracts
						// does not return to it.
						finish();
					} else if (jsonObject.getString("status").equals("2")) {
						new Dialog(activity).showDialogs(activity, "",
								jsonObject.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == temprofile) {
				JSONArray jsonarray = (JSONArray) msg.obj;
				bar.setVisibility(View.GONE);
				try {

					JSONObject jsonObject = jsonarray.getJSONObject(0);
					if (jsonObject.getString("status").equals("0")) {
						new Dialog(activity).showDialogs(activity, "",
								jsonObject.getString("message"));
					} else if (jsonObject.getString("status").equals("1")) {
						// Same success path as newuser: push registration when enabled, then
						// Abstracts.
						try {
							SharedPreferences
							pushPref = 
							ProfileScreenActivity.this.getSharedPreferences(Utils.PREF_KEY,
									MODE_PRIVATE);
							boolean isPushEnabled = pushPref.getBoolean(
									Utils.PREF_ISPUSH_ENABLED, true);

							if (isPushEnabled)
								registrationProcess(activity);
						} catch (Exception e) {
							e.printStackTrace();
						}
						Intent NextScreen = new Intent(getApplicationContext(),
								Abstracts.class);
						startActivity(NextScreen);
						finish();
					} else if (jsonObject.getString("status").equals("2")) {
						new Dialog(activity).showDialogs(activity, "",
								jsonObject.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == setting) {
				JSONArray jsonarray = (JSONArray) msg.obj;
				bar.setVisibility(View.GONE);
				try {
					JSONObject jsonObject = jsonarray.getJSONObject(0);
					if (jsonObject.getString("status").equals("0")) {
						new Dialog(activity).showDialogs(activity, "",
								jsonObject.getString("message"));
					} else if (jsonObject.getString("status").equals("1")) {
						new Dialog(activity).showDialogs(activity, "",
								jsonObject.getString("message"));
					} else if (jsonObject.getString("status").equals("2")) {
						new Dialog(activity).showDialogs(activity, "",
								jsonObject.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	};

	/**
	 * Any exception thrown by these GCM calls reaches the caller's catch, and the caller still
	 * moves on to the next screen.
	 */
	private void registrationProcess(Context activity) {
		GCMRegistrar.checkDevice(activity);
		GCMRegistrar.checkManifest(activity);
		final String regId = GCMRegistrar.getRegistrationId(activity);
		// An empty id means the device has no GCM registration yet, so one is requested. A device
		// that already has an id is sent to the app server only when GCMRegistrar reports that it
		// is not registered there.
		if (regId.equals("")) {
			// Registers the application with GCM.
			GCMRegistrar.register(activity, "YOUR_GCM_SENDER_ID");
			// Device is already registered on GCM, check server.
		} else if (!GCMRegistrar.isRegisteredOnServer(activity)) {
			// Try to register again, but not on the UI thread.
			final Context context = activity;
			try {
				mRegisterTask = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						// Register on our server
						boolean registered = ServerUtilities.register(context,
								regId);
						// Registration with the app server failed, so
						// unregister the device from GCM.
						if (!registered) {
							GCMRegistrar.unregister(context);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// Clearing the field marks the background registration as finished.
						mRegisterTask = null;
					}

				};
				// execute AsyncTask
				mRegisterTask.execute(null, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Holds the running server-registration task, or null when none is running.
	 */
	AsyncTask<Void, Void, Void> mRegisterTask = null;

	/**
	 * Returns true only for text of at least 10 characters and sets an error on the field
	 * otherwise. For example, "" gives the enter-number error, "98765" (5 characters) gives the
	 * at-least-10 error, and "9876543210" passes. Only the length is tested.
	 */
	public boolean validateMobile(EditText mobilenumber) {
		boolean status = false;

		if (mobilenumber.getText().toString().length() < 1) {
			mobilenumber.setError(Html
					.fromHtml("<font color='black'>Please enter your mobile no."));
		} else if (mobilenumber.getText().toString().length() > 0
				&& mobilenumber.getText().toString().length() < 10) {
			mobilenumber
					.setError(Html
							.fromHtml("<font color='black'>mobile number must contain at least 10 digits."));
		} else {
			status = true;
		}
		return status;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the report in onStop so that Google Analytics sees when this screen is
		// visible.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

}
