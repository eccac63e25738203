/*
 * Covers push registration and incoming push messages with Robolectric. Opening Abstracts starts
 * the registration service, whose intent is run synchronously through deliver. Received messages
 * go through the same service and post notifications. Those are read back from the notification
 * manager, which collects them across calls within a test. The PREF_ISPUSH_ENABLED preference is
 * turned off to show that both registration and notifications stop.
 */
package co.obnevo.traumaupdates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.obnevo.utils.SharedPrefMedi;
import com.obnevo.utils.Utils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push registration through the GCM stand-in, and incoming push messages. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Opening Abstracts is what starts push registration when it is enabled.
	 */
	private void startAbstracts() {
		Robolectric.buildActivity(Abstracts.class, new Intent().putExtra("type", "journal")
				.putExtra("opcode", "journal_trauma")).setup();
	}

	/**
	 * Builds and creates the intent service, then calls handleIntent on the test thread, so its
	 * work is done when this returns.
	 */
	private static void deliver(Intent intent) {
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
	}

	/**
	 * commit writes synchronously, so the very next screen or service reads false.
	 */
	private void disablePush() {
		app.getSharedPreferences(Utils.PREF_KEY, Context.MODE_PRIVATE).edit()
				.putBoolean(Utils.PREF_ISPUSH_ENABLED, false).commit();
	}

	@Test
	public void registrationReachesTheServer() throws Exception {
		AppHarness.cacheSplashAnswers("358240051515150");
		startAbstracts();
		// On the first start there is no registration id yet, so the service is started.
		Intent registration = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());

		// Running the registration intent obtains an id, confirms it with the server and stores it
		// in SharedPrefMedi.
		deliver(registration);
		String regId = GCMRegistrar.getRegistrationId(app);
		assertFalse(regId.isEmpty());
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));
		assertEquals(regId, SharedPrefMedi.getInstance().getRegID(app));

		// an id that the server has not confirmed is sent again in the background
		GCMRegistrar.setRegisteredOnServer(app, false);
		// The id is known now, so no service starts; only the server confirmation is resent, which
		// the wait below observes.
		startAbstracts();
		assertNull(shadowOf(app).getNextStartedService());
		AppHarness.idleUntil("the server's confirmation", () -> GCMRegistrar.isRegisteredOnServer(app));
	}

	@Test
	public void withPushDisabledNothingRegisters() throws Exception {
		AppHarness.cacheSplashAnswers("358240051515151");
		disablePush();
		startAbstracts();
		// MedicoLegal also starts no registration while push is disabled.
		Robolectric.buildActivity(MedicoLegal.class, new Intent().putExtra("opcode", "medio_legal")).setup();
		assertNull(shadowOf(app).getNextStartedService());
	}

	/**
	 * Returns every notification posted so far, not only the one for this message.
	 */
	private List<Notification> receive(String message) {
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message));
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void messagesPostNotificationsThatOpenTheirScreen() throws Exception {
		// A type 1 message opens Abstracts, with the message title as notification text and the
		// nid and title passed on.
		List<Notification> posted = receive("{\"type\":1,\"title\":\"New abstract\",\"content\":{\"nid\":\"101\"}}");
		assertEquals(1, posted.size());
		Notification notification = posted.get(0);
		assertEquals("Trauma Updates", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("New abstract", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Abstracts.class.getName(), open.getComponent().getClassName());
		assertEquals("101", open.getStringExtra("nid"));
		assertEquals("New abstract", open.getStringExtra("title"));
		assertEquals("push", open.getStringExtra("push"));

		// a second message of the same type leaves the first one's notification opening its own abstract
		Thread.sleep(5);
		// The earlier PendingIntent is neither cancelled nor overwritten, so each notification
		// keeps its own nid.
		receive("{\"type\":1,\"title\":\"Another abstract\",\"content\":{\"nid\":\"102\"}}");
		assertFalse(shadowOf(notification.contentIntent).isCanceled());
		assertEquals("101", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("nid"));

		Intent legal = null;
		// The list also holds the earlier notifications, so the ruling is found by its text.
		for (Notification ruling : receive("{\"type\":2,\"title\":\"New ruling\",\"content\":{\"nid\":\"202\"}}"))
			if (ruling.extras.getCharSequence(Notification.EXTRA_TEXT).toString().equals("New ruling"))
				legal = shadowOf(ruling.contentIntent).getSavedIntent();
		// A type 2 message opens MedicoLegal instead.
		assertEquals(MedicoLegal.class.getName(), legal.getComponent().getClassName());
		assertEquals("202", legal.getStringExtra("nid"));
	}

	@Test
	public void withPushDisabledNoNotificationIsPosted() {
		disablePush();
		// Disabled push drops the message before any notification is posted.
		assertTrue(receive("{\"type\":1,\"title\":\"New abstract\",\"content\":{\"nid\":\"101\"}}").isEmpty());
	}
}
