package co.obnevo.traumaupdates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivationScreenTest {

	private ActivationScreenActivity activity;
	private EditText code;

	@Before
	public void setUp() {
		AppHarness.startServer();
		// Fixes the IMEI that TelephonyManager reports and the prefs hold, so the server judges
		// the code for this device.
		AppHarness.useImei("358240052222220");
		activity = Robolectric.buildActivity(ActivationScreenActivity.class).setup().get();
		code = activity.findViewById(R.id.edit_activation);
	}

	@Test
	public void aWrongCodeIsRefusedAndCleared() {
		code.setText("123456");
		activity.findViewById(R.id.img_save).performClick();

		// The refusal arrives only after the server answers, so the test idles until a dialog
		// exists.
		AppHarness.idleUntil("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("please enter valid code", shadowOf(dialog).getMessage().toString());
		assertEquals("", code.getText().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void anEmptyCodeIsAFieldError() {
		// With nothing typed, the error is set on the field at once; 300 ms later there is still
		// no dialog, so no request went out.
		activity.findViewById(R.id.img_save).performClick();

		assertNotNull(code.getError());
		AppHarness.idleFor(300);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void theRequestLinkOpensTheCodeRequestForm() {
		activity.findViewById(R.id.txt_requestcode).performClick();

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProfileScreenActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("requestcode", next.getStringExtra("operation"));
	}
}
