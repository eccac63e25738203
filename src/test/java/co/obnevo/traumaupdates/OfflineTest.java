/*
 * Covers behaviour with no network. The splash must show the connection dialog, start no screen
 * and cache nothing. The two detail screens must start nothing from the share popup. A direct
 * request to a server that never replies must end in an ERROR answer within a bounded wait.
 */
package co.obnevo.traumaupdates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.PopupMenu;

import com.obnevo.utils.PostInitRequest;
import com.obnevo.utils.SharedPrefMedi;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

	@Test
	public void withoutANetworkTheSplashShowsTheConnectionDialogAndSendsNothing() {
		Context context = RuntimeEnvironment.getApplication();
		AppHarness.startServer();
		AppHarness.useImei("358240055555550");
		// Clearing the active network happens after the server starts but before the splash is
		// built, so the splash's connectivity check sees no network.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// Lets any background work run before the dialog and the cache are checked.
		AppHarness.idleFor(500);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.internet_error), shadowOf(dialog).getTitle().toString());
		assertEquals(context.getString(R.string.internet_error_msg), shadowOf(dialog).getMessage().toString());
		// With no started activity and both cached answers still empty, the splash has not gone on
		// and has not stored any answer.
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertEquals("", SharedPrefMedi.getInstance().getCategory(context));
		assertEquals("", SharedPrefMedi.getInstance().getHome_Menu(context));
	}

	@Test
	public void withoutANetworkTheDetailScreensShareNothing() throws Exception {
		// Answers are cached while the network is still up; only the detail screens then run
		// offline.
		AppHarness.cacheSplashAnswers("358240055555551");
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Both detail screens share the img_share id and the nid extra, so the same steps test
		// each.
		for (Class<? extends Activity> screen : new Class[] { DetailsScreenabstract.class, DetailsScreenMedicoLegal.class }) {
			Activity details = Robolectric.buildActivity(screen, new Intent().putExtra("nid", "101")).setup().get();
			details.findViewById(R.id.img_share).performClick();
			PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
			// The popup may not appear offline; in either case no activity may start.
			if (menu != null)
				shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
			assertNull(shadowOf(details).getNextStartedActivity());
		}
	}

	@Test
	public void aServerThatNeverAnswersEndsInTheErrorAnswer() throws Exception {
		// Port 0 picks a free port, and a backlog of 1 lets a connection queue while the socket
		// never accepts, reads or replies.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// Runs on another thread so the wait can be bounded; a hang then fails as a
			// TimeoutException instead of blocking the test run.
			Future<JSONArray> answer = Executors.newSingleThreadExecutor().submit(() -> new PostInitRequest()
					.OpenHttpConnection("http://127.0.0.1:" + silent.getLocalPort() + "/mobileapi.php", new JSONObject()));
			// The request's failure answer is an array whose first element is the string ERROR.
			assertEquals("ERROR", answer.get(70, TimeUnit.SECONDS).getString(0));
		}
	}
}
