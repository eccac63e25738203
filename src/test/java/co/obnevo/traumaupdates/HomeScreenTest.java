/*
 * Drives Home_ScreenActivity under Robolectric. Before any activity is built, the harness server
 * is started, a device IMEI is set, and the server's own home-menu answer is cached in
 * SharedPrefMedi. Each test then caches an update answer through startHome and builds the
 * activity, so the rows, clicks and update dialog all come from those two cached values. The tests
 * check the menu rows and where each row leads, a shorter menu, and the update prompt.
 */
package co.obnevo.traumaupdates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnevo.utils.SharedPrefMedi;
import com.obnevo.utils.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Home, started behind the activation check with the values the splash caches. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	/**
	 * The application context is the same one the activity reads preferences from, so values
	 * written here are what the home screen sees.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// The server must be running before ask is called below; the IMEI is set first so the menu
		// request is made for that device.
		AppHarness.startServer();
		AppHarness.useImei("358240056666660");
		// The menu is cached from the server's real answer, so the row names asserted later must
		// match what the server returns for trauma_home_menu.
		SharedPrefMedi.getInstance().saveHome_Menu(context,
				AppHarness.ask(Utils.RESPONSE_SERVER_URL, new JSONObject().put("type", "trauma_home_menu")).toString());
	}

	/**
	 * Caches the given update answer and then builds and fully sets up the home screen; the order
	 * matters because the update check runs while the activity is set up.
	 */
	private Home_ScreenActivity startHome(String cachedUpdate) {
		// Written before buildActivity, so a dialog, if any, reflects this value and not one left
		// from an earlier test.
		SharedPrefMedi.getInstance().saveUpdate(context, cachedUpdate);
		return Robolectric.buildActivity(Home_ScreenActivity.class).setup().get();
	}

	@Test
	public void rowsShowTheMenuAndOpenEachSection() throws Exception {
		// The cached update is the server's own android answer, so the versions match and no
		// update dialog may appear.
		Home_ScreenActivity home = startHome(AppHarness.ask(Utils.UPDATE_URL, new JSONObject().put("type", "android")).toString());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		ListView list = home.findViewById(R.id.fdc_listview);
		String[] names = { "Journal Abstracts", "Medico Legal", "Trauma Videos", "Trauma Calendar", "Settings" };
		Class<?>[] screens = { Abstracts.class, MedicoLegal.class, ListingScreen.class, CalendarActivity.class,
				SettingActivity.class };
		ShadowActivity shadow = shadowOf(home);
		for (int i = 0; i < names.length; i++) {
			// getView with a null convertView inflates a fresh row to read its text and icon,
			// independent of what is laid out on screen.
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.textview)).getText().toString());
			assertNotNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.img_icon)).getDrawable()).getBitmap());
			// getChildAt reads the row actually laid out, to check the text got at least one line
			// of height and is not clipped.
			TextView shown = list.getChildAt(i).findViewById(R.id.textview);
			assertTrue(names[i] + " has no room to show", shown.getHeight() >= shown.getLineHeight());
			shadowOf(list).performItemClick(i);
			// peek checks the started screen without consuming it; getNextStartedActivity then
			// consumes it, so the next pass of the loop sees only its own click.
			assertEquals(screens[i].getName(), shadow.peekNextStartedActivity().getComponent().getClassName());
			Intent next = shadow.getNextStartedActivity();
			// Only the four content rows carry an opcode; Settings, at index 4, is checked by
			// class alone.
			if (i < 4)
				assertEquals(new String[] { "journal_trauma", "medio_legal", "trauma_video", "trauma_current" }[i],
						next.getStringExtra("opcode"));
		}

		// The header image is a second way into Settings.
		home.findViewById(R.id.image).performClick();
		assertEquals(SettingActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aShorterMenuStillEndsInSettings() throws Exception {
		// A one-entry menu: the adapter still reports two rows, which shows Settings is appended
		// after whatever the server sends.
		SharedPrefMedi.getInstance().saveHome_Menu(context, "[{\"name\":\"Medico Legal\",\"opcode\":\"medio_legal\",\"type\":\"medio\"}]");
		Home_ScreenActivity home = startHome("[{\"ver\":\"1.0\",\"force\":\"0\"}]");
		ListView list = home.findViewById(R.id.fdc_listview);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Settings", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.textview)).getText().toString());
		shadowOf(list).performItemClick(1);
		assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aNewerServerVersionAsksToUpdate() {
		// Both a higher first part and an extra third part must count as newer and raise the same
		// prompt.
		for (String newer : new String[] { "2.0", "1.0.1" }) {
			// Cleared each pass so getLatestAlertDialog can only return the dialog from this
			// pass's activity.
			ShadowAlertDialog.reset();
			startHome("[{\"ver\":\"" + newer + "\",\"force\":\"0\"}]");
			assertEquals("A new version of the app is available. Please download the latest version to avail new features.",
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		}
	}
}
