/*
 * Fills the code request form on ProfileScreenActivity and checks whether a request reached the
 * server by asking the web API for the IMEI's authenticate value. A complete form sends it and
 * moves that value to 2. A missing qualification or an email without @ is caught on the device and
 * leaves it at 0. It also follows the terms link into TermAndCondition.
 */
package co.obnevo.traumaupdates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.obnevo.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** The code request form (ProfileScreenActivity in operation requestcode), and its terms link. */
@RunWith(RobolectricTestRunner.class)
public class CodeRequestTest {

	private ProfileScreenActivity activity;

	private String imei;

	private void start(String imei) throws Exception {
		this.imei = imei;
		AppHarness.cacheSplashAnswers(imei);
		activity = Robolectric.buildActivity(ProfileScreenActivity.class,
				new Intent().putExtra("operation", "requestcode")).setup().get();
	}

	private void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Opens the field's popup menu and calls its click listener with the item at that index, as a
	 * tap on that item would.
	 */
	static void pick(TextView button, int item) {
		button.performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(item));
	}

	/**
	 * Fills every field except qualification, picks item 0 of spinneraboutus and clicks the terms
	 * checkbox once.
	 */
	private void fillForm(String email) {
		type(R.id.edit_name, "Asha Rao");
		type(R.id.edit_email, email);
		type(R.id.edit_mobile, "9876543210");
		type(R.id.edit_city, "Pune");
		type(R.id.edit_affiliation, "City Hospital");
		pick(activity.findViewById(R.id.spinneraboutus), 0);
		activity.findViewById(R.id.checkbox).performClick();
	}

	/**
	 * Returns the authenticate field that the web API holds for this test's IMEI.
	 */
	private String authenticate() throws Exception {
		return AppHarness.ask(Utils.RESPONSE_SERVER_URL, new JSONObject().put("type", "authenticate").put("imei", imei))
				.getJSONObject(0).getString("authenticate");
	}

	@Test
	public void aFilledFormSendsTheRequest() throws Exception {
		start("358240053333330");
		assertEquals("Code Request", ((TextView) activity.findViewById(R.id.txt_setting)).getText().toString());
		fillForm("asha@example.org");
		pick(activity.findViewById(R.id.edit_qualification), 1);
		activity.findViewById(R.id.img_save).performClick();

		AppHarness.idleUntil("the server's answer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Your request has been sent. You will receive your activation code shortly.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("2", authenticate());
	}

	@Test
	public void aMissingQualificationOrABadEmailSendsNothing() throws Exception {
		start("358240053333331");
		fillForm("asha@example.org");
		// The qualification check runs before any request, so its dialog is there without idling.
		activity.findViewById(R.id.img_save).performClick();
		assertEquals("Please select qualification",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		pick(activity.findViewById(R.id.edit_qualification), 1);
		type(R.id.edit_email, "asha.example.org");
		// Cleared so the later null check sees only dialogs raised after this point.
		ShadowAlertDialog.reset();
		activity.findViewById(R.id.img_save).performClick();
		assertNotNull(((EditText) activity.findViewById(R.id.edit_email)).getError());

		// Half a second of idling gives any request that was sent time to answer; none was, so no
		// dialog shows and the server value stays 0.
		AppHarness.idleFor(500);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("0", authenticate());
	}

	@Test
	public void theTermsLinkShowsTheTermsPage() throws Exception {
		start("358240053333332");
		activity.findViewById(R.id.txt).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(TermAndCondition.class.getName(), next.getComponent().getClassName());

		TermAndCondition terms = Robolectric.buildActivity(TermAndCondition.class, next).setup().get();
		// setContentView puts the WebView as the first child of the content frame.
		WebView page = (WebView) ((ViewGroup) terms.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(Utils.TERMSCONDITION_URL, shadowOf(page).getLastLoadedUrl());
	}
}
