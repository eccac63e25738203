/*
 * Runs SplashScreenActivity against the harness server and waits until it has started the next
 * screen. It also waits until the five answers it caches in SharedPrefMedi are all present. Both
 * tests expect activation as the next screen: a fresh device, and a device that already has a
 * pending code request.
 */
package co.obnevo.traumaupdates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.obnevo.utils.SharedPrefMedi;
import com.obnevo.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The same preference singleton the splash writes to.
	 */
	private final SharedPrefMedi prefs = SharedPrefMedi.getInstance();

	@Before
	public void setUp() {
		// The server must be running before a test sets its IMEI and builds the splash.
		AppHarness.startServer();
	}

	/**
	 * The splash's requests finish independently, so this waits for the started screen and for
	 * every cached answer before returning the consumed intent.
	 */
	private Intent startSplash() {
		ShadowActivity splash = shadowOf(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
		AppHarness.idleUntil("every splash answer", () -> splash.peekNextStartedActivity() != null
				&& !prefs.getCategory(context).isEmpty() && !prefs.getQualification(context).isEmpty()
				&& !prefs.getUpdate(context).isEmpty() && !prefs.getBanner(context).isEmpty()
				&& !prefs.getHome_Menu(context).isEmpty());
		return splash.getNextStartedActivity();
	}

	@Test
	public void cachesTheAnswersAndOpensActivation() throws Exception {
		AppHarness.useImei("358240051111110");
		Intent next = startSplash();

		assertEquals(ActivationScreenActivity.class.getName(), next.getComponent().getClassName());
		// The IMEI from the device is cached too.
		assertEquals("358240051111110", prefs.getImei(context));
		assertEquals("Spine", new JSONArray(prefs.getCategory(context)).getJSONObject(0).getString("subcategory"));
		assertEquals("MBBS", new JSONArray(prefs.getQualification(context)).getJSONObject(0).getString("qualification"));
		assertEquals("1.0", new JSONArray(prefs.getUpdate(context)).getJSONObject(0).getString("ver"));
		assertTrue(new JSONArray(prefs.getBanner(context)).getJSONObject(0).getString("banner_image").endsWith(".png"));
		// The cached home menu holds four entries.
		assertEquals(4, new JSONArray(prefs.getHome_Menu(context)).length());
	}

	@Test
	public void aDeviceWithAPendingCodeRequestAlsoLandsOnActivation() throws Exception {
		AppHarness.useImei("358240051111111");
		// A temp_profile request sent first leaves a pending code request for this IMEI when the
		// splash starts.
		JSONObject request = new JSONObject().put("type", "temp_profile").put("imei", "358240051111111")
				.put("user_name", "Asha Rao").put("qualification", "1").put("user_email", "asha@example.org")
				.put("user_mobile", "9876543210").put("city", "Pune").put("affiliation", "City Hospital")
				.put("here_about_us", "Colleague");
		AppHarness.ask(Utils.REQUEST_SERVER_URL, request);

		assertEquals(ActivationScreenActivity.class.getName(), startSplash().getComponent().getClassName());
	}
}
