/*
 * Fills in and saves ProfileScreenActivity as it is opened after activation, for a new user and
 * for a temporary user. Each test caches the splash answers for its own IMEI and passes a profile
 * JSON in the intent extras. It ticks the checkbox, saves, and waits for Abstracts to start. It
 * then reads back the profile the server stored for that IMEI.
 */
package co.obnevo.traumaupdates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The profile form that an accepted activation code opens, started behind the activation check. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivationTest {

	@Test
	public void aSavedProfileOpensAbstractsAndRegistersForPush() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Each test uses its own IMEI so savedProfile reads only the profile this test saved.
		AppHarness.cacheSplashAnswers("358240054444440");
		// the profile object that ActivationScreenActivity passes on from the regcode answer
		JSONObject json = new JSONObject().put("user_name", "Ravi Kumar").put("affiliation", "State Medical College")
				.put("city", "Chennai").put("user_email", "ravi@example.org").put("user_mobile", "9123456780")
				.put("reg_no", "TN-4471").put("qualification", "");
		// The newuser_activation operation, with the profile from the extras prefilling the form.
		ProfileScreenActivity activity = Robolectric.buildActivity(ProfileScreenActivity.class, new Intent()
				.putExtra("operation", "newuser_activation").putExtra("json", json.toString())).setup().get();
		// The form is prefilled from user_name in the JSON.
		assertEquals("Ravi Kumar", ((EditText) activity.findViewById(R.id.edit_name)).getText().toString());

		// The JSON's qualification is empty, so one is picked from the list; index 1 is stored as
		// MS Ortho below.
		CodeRequestTest.pick(activity.findViewById(R.id.edit_qualification), 1);
		activity.findViewById(R.id.checkbox).performClick();
		// Save sends the profile in the background; the next screen starts only after the answer,
		// hence the wait below.
		activity.findViewById(R.id.img_save).performClick();

		ShadowActivity shadow = shadowOf(activity);
		AppHarness.idleUntil("Abstracts", () -> shadow.peekNextStartedActivity() != null);
		assertEquals(Abstracts.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		// The form finishes itself, so back does not return to it.
		assertTrue(activity.isFinishing());
		// Saving also starts the push registration service with the REGISTRATION action.
		Intent push = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), push.getComponent().getClassName());
		assertEquals("com.google.android.c2dm.intent.REGISTRATION", push.getAction());

		JSONObject saved = AppHarness.savedProfile("358240054444440");
		assertEquals("Ravi Kumar", saved.getString("name"));
		assertEquals("MS Ortho", saved.getString("qualification"));
		// Sex is not in the JSON, so Male comes from the form's own selection when nothing is
		// changed.
		assertEquals("Male", saved.getString("sex"));
	}

	@Test
	public void aTempUserKeepsThePrefilledQualification() throws Exception {
		AppHarness.cacheSplashAnswers("358240054444441");
		JSONObject json = new JSONObject().put("user_name", "Asha Rao").put("affiliation", "City Hospital")
				.put("city", "Pune").put("user_email", "asha@example.org").put("user_mobile", "9123456781")
				.put("reg_no", "MH-2210").put("qualification", "DNB Ortho");
		ProfileScreenActivity activity = Robolectric.buildActivity(ProfileScreenActivity.class, new Intent()
				.putExtra("operation", "tempuser_activation").putExtra("json", json.toString())).setup().get();
		activity.findViewById(R.id.checkbox).performClick();
		activity.findViewById(R.id.img_save).performClick();

		AppHarness.idleUntil("Abstracts", () -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals("DNB Ortho", AppHarness.savedProfile("358240054444441").getString("qualification"));
	}
}
