/*
 * Tests SettingActivity after the splash answers are cached: the push toggle, the product tour
 * pages, and profile management. The profile test seeds a profile on the server for this IMEI. It
 * opens the form from Settings, edits one field and saves. It then checks that the server copy
 * changed only that field.
 */
package co.obnevo.traumaupdates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obnevo.producttour.ProductTour;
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

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Built fresh for each test in setUp, so no test sees another's clicks.
	 */
	private SettingActivity settings;

	@Before
	public void setUp() throws Exception {
		AppHarness.cacheSplashAnswers("358240051414140");
		// Answers are cached before building, so Settings starts past the activation check.
		settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	@Test
	public void thePushToggleShowsAndStoresTheSetting() {
		ToggleButton toggle = settings.findViewById(R.id.checkBox1);
		// Push is on when nothing has been stored yet.
		assertTrue(toggle.isChecked());
		toggle.performClick();
		// The default passed is true, so reading false proves the click wrote the setting.
		assertFalse(context.getSharedPreferences(Utils.PREF_KEY, Context.MODE_PRIVATE)
				.getBoolean(Utils.PREF_ISPUSH_ENABLED, true));
	}

	@Test
	public void theProductTourPagesThroughItsImagesAndCloses() {
		settings.findViewById(R.id.txt_producttour).performClick();
		// The tour is built from the intent that Settings started.
		ProductTour tour = Robolectric.buildActivity(ProductTour.class, shadowOf(settings).getNextStartedActivity())
				.setup().get();
		// The tour's content is a single image, the first child of the content view.
		ImageView page = (ImageView) ((ViewGroup) tour.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(R.drawable.tour_1, shadowOf(page.getDrawable()).getCreatedFromResId());
		// Each click moves to the next image; after the second click the tour is still open, and
		// only the third click finishes it.
		page.performClick();
		assertEquals(R.drawable.tour_2, shadowOf(page.getDrawable()).getCreatedFromResId());
		page.performClick();
		assertFalse(tour.isFinishing());
		page.performClick();
		assertTrue(tour.isFinishing());
	}

	@Test
	public void profileManagementLoadsTheSavedProfileAndSavesTheUpdate() throws Exception {
		// Seeds a profile for this IMEI on the server; qualification code 3 is shown as DNB Ortho
		// in the form below.
		AppHarness.ask(Utils.REQUEST_SERVER_URL, new JSONObject().put("type", "profile").put("uid", "")
				.put("imei", "358240051414140").put("user_name", "Meera Shah").put("user_sex", "Female")
				.put("qualification", "3").put("user_email", "meera@example.org").put("user_mobile", "9988776655")
				.put("city", "Mumbai").put("affiliation", "Port Hospital").put("reg_no", "MH-9001"));
		// The uid the server gave this profile, used below to show the update keeps it.
		String uid = AppHarness.savedProfile("358240051414140").getString("uid");

		// The profile entry loads the saved profile in the background before starting the form,
		// hence the wait.
		settings.findViewById(R.id.txt_profile).performClick();
		ShadowActivity shadow = shadowOf(settings);
		AppHarness.idleUntil("the profile form", () -> shadow.peekNextStartedActivity() != null);
		Intent form = shadow.getNextStartedActivity();
		// The form is opened with the setting operation.
		assertEquals("setting", form.getStringExtra("operation"));

		ProfileScreenActivity profile = Robolectric.buildActivity(ProfileScreenActivity.class, form).setup().get();
		assertEquals("Meera Shah", ((EditText) profile.findViewById(R.id.edit_name)).getText().toString());
		assertEquals("Mumbai", ((EditText) profile.findViewById(R.id.edit_city)).getText().toString());
		assertEquals("DNB Ortho", ((TextView) profile.findViewById(R.id.edit_qualification)).getText().toString());
		// The stored sex selects the matching radio button.
		assertTrue(((RadioButton) profile.findViewById(R.id.radioFemale)).isChecked());

		((EditText) profile.findViewById(R.id.edit_city)).setText("Nagpur");
		// Only the city was changed before saving.
		profile.findViewById(R.id.img_save).performClick();
		AppHarness.idleUntil("the server's answer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Your profile has been updated.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		JSONObject saved = AppHarness.savedProfile("358240051414140");
		assertEquals("Nagpur", saved.getString("city"));
		// The uid, qualification and sex must survive an update that only changed the city.
		assertEquals(uid, saved.getString("uid"));
		assertEquals("DNB Ortho", saved.getString("qualification"));
		assertEquals("Female", saved.getString("sex"));
	}
}
