/*
 * Home screen: lists the menu saved in SharedPrefMedi through HomeScreenAdapter, with icons taken
 * from the menu.txt asset. Tapping an entry opens the screen its "opcode" names. The settings
 * image and the last list row both open SettingActivity. The screen size is recorded in static
 * fields with width as the shorter side, and the stored update string is passed to
 * Utils.updateAPk. readFileFromAssets reads a whole asset into one string.
 */
package co.obnevo.traumaupdates;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.obnevo.utils.CheckInternetConnection;
import com.obnevo.utils.Dialog;
import com.obnevo.utils.MediApplication;
import com.obnevo.utils.SharedPrefMedi;
import com.obnevo.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home_ScreenActivity extends CustomActionBarActivity
{

	private Dialog _dialog;
	private CheckInternetConnection _connChecker;
	ListView fdc_listview;
	CustomActionBarActivity activity;
	MediApplication mediapp;
	DrawerLayout mDrawerLayout;
	ProgressDialog dialog;

	/**
	 * Static, so they can be read without this activity. They are filled in onCreate, with width
	 * always the shorter side.
	 */
	public static double scrHeight = 0, scrWidth = 0;
	String str_home_menu;
	SharedPrefMedi _sharMedi;
	ImageView imageSettings;
	int profileManagement = 1;

	View cView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_Black_NoTitleBar);
		setContentView(R.layout.home_screen);
		activity = Home_ScreenActivity.this;
		_dialog = new Dialog(Home_ScreenActivity.this);
		_connChecker = new CheckInternetConnection(Home_ScreenActivity.this);

		mediapp = MediApplication.getInstance();

		imageSettings = (ImageView) findViewById(R.id.image);

		imageSettings.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent_setting = new Intent(activity,
						SettingActivity.class);
				activity.startActivity(intent_setting);
			}
		});
		DisplayMetrics metrics = activity.getResources()
				.getDisplayMetrics();
		if (metrics.widthPixels < metrics.heightPixels)
		{
			scrWidth = metrics.widthPixels;
			scrHeight = metrics.heightPixels;
		}
		else
		{
			scrWidth = metrics.heightPixels;
			scrHeight = metrics.widthPixels;
		}

		fdc_listview = (ListView) findViewById(R.id.fdc_listview);
		_sharMedi = SharedPrefMedi.getInstance();
		str_home_menu = _sharMedi.getHome_Menu(activity);

		// If the saved menu or menu.txt is not valid JSON, the exception is only printed and the
		// list gets no adapter.
		try
		{
			HomeScreenAdapter adapter = new HomeScreenAdapter(activity,
					new JSONArray(str_home_menu), new JSONObject(
							readFileFromAssets("menu.txt")), fdc_listview);

			fdc_listview.setAdapter(adapter);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		Utils _util = new Utils();
		String str_update = _sharMedi.getUpdate(activity);

		_util.updateAPk(str_update, activity);

		fdc_listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> a, View v, int position,
					long id)
			{

				// The Settings row is the last one, as in HomeScreenAdapter.
				if (position == a.getCount() - 1)
				{
					Intent intent_setting = new Intent(activity,
							SettingActivity.class);
					activity.startActivity(intent_setting);
				}
				else
				{
					try
					{
						
						// The saved menu is parsed again on each tap. The list position equals the
						// array index because the adapter lists the entries in array order, before
						// the Settings row.
						JSONArray jsonarray = new JSONArray(str_home_menu);
						JSONObject jsonobject = jsonarray.getJSONObject(position);
						Log.e("home",jsonarray.toString());
						// Each opcode picks a screen and passes it "type" and "opcode". All but
						// journal_trauma also pass "name", and trauma_current adds "view". A
						// missing key throws into the catch, so nothing opens.
						if (jsonobject.getString("opcode").equals(
								"journal_trauma"))
						{

							Intent intentAbstracts = new Intent(activity,
									Abstracts.class);
							intentAbstracts.putExtra("type",
									jsonobject.getString("type"));
							intentAbstracts.putExtra("opcode",
									jsonobject.getString("opcode"));
							startActivity(intentAbstracts);
						}
						else if (jsonobject.getString("opcode").equals(
								"medio_legal"))
						{
							Intent intent_medicoLegal = new Intent(activity,
									MedicoLegal.class);
							intent_medicoLegal.putExtra("type",
									jsonobject.getString("type"));
							intent_medicoLegal.putExtra("opcode",
									jsonobject.getString("opcode"));
							intent_medicoLegal.putExtra("name",
									jsonobject.getString("name"));
							startActivity(intent_medicoLegal);
						}
						else if (jsonobject.getString("opcode").equals(
								"trauma_video"))
						{
							Intent intent_listing = new Intent(activity,
									ListingScreen.class);
							intent_listing.putExtra("type",
									jsonobject.getString("type"));
							intent_listing.putExtra("opcode",
									jsonobject.getString("opcode"));
							intent_listing.putExtra("name",
									jsonobject.getString("name"));
							startActivity(intent_listing);
						}
						else if (jsonobject.getString("opcode").equals(
								"trauma_current"))
						{
							Intent intent_calendar = new Intent(activity,
									CalendarActivity.class);
							intent_calendar.putExtra("type",
									jsonobject.getString("type"));
							intent_calendar.putExtra("opcode",
									jsonobject.getString("opcode"));
							intent_calendar.putExtra("name",
									jsonobject.getString("name"));
							intent_calendar.putExtra("view",
									jsonobject.getString("view"));
							startActivity(intent_calendar);
						}
						else
						{
							// An unknown opcode only shows the entry's name as a toast.
							Toast.makeText(activity, jsonobject.getString("name"), Toast.LENGTH_LONG).show();
						}

					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
		});

	}

	public String readFileFromAssets(String filename)
	{
		// Lines are joined without their line breaks, so "{"a":" and "1}" become "{"a":1}", which
		// still parses as JSON.
		StringBuffer s = new StringBuffer();
		BufferedReader reader = null;
		try
		{
			reader = new BufferedReader(new InputStreamReader(getAssets().open(filename)));
			// read lines until end of file
			while (true)
			{
				String temp = reader.readLine();
				if (temp == null)
				{
					break;
				}
				s.append(temp);
			}
		}
		catch (IOException e)
		{
			// On a read error the text read so far is returned, which may be empty, and onCreate's
			// JSON parsing then fails.
			e.printStackTrace();
		}
		finally
		{
			// The reader is closed on every path. It is null only when opening the asset failed.
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return s.toString();
	}

}
