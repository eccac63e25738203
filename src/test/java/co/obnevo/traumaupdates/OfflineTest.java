package co.obnevo.traumaupdates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.obnevo.utils.SharedPrefMedi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

	@Test
	public void withoutANetworkTheSplashShowsTheConnectionDialogAndSendsNothing() {
		Context context = RuntimeEnvironment.getApplication();
		AppHarness.startServer();
		AppHarness.useImei("358240055555550");
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		AppHarness.idleFor(500);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.internet_error), shadowOf(dialog).getTitle().toString());
		assertEquals(context.getString(R.string.internet_error_msg), shadowOf(dialog).getMessage().toString());
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertEquals("", SharedPrefMedi.getInstance().getCategory(context));
		assertEquals("", SharedPrefMedi.getInstance().getHome_Menu(context));
	}
}
