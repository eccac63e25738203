package co.obnevo.traumaupdates;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.obnevo.utils.InitRequest;
import com.obnevo.utils.PostInitRequest;
import com.obnevo.utils.SharedPrefMedi;
import com.obnevo.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** What the tests share: the web API stand-in, the device's IMEI, and waiting for answers. */
final class AppHarness {

	private static Process server;

	private AppHarness() {
	}

	/** Starts stubs/server.js when nothing answers on port 443. */
	static synchronized void startServer() {
		// A server already listening is reused, so node starts once per JVM however many tests
		// call this.
		if (answers())
			return;
		try {
			server = new ProcessBuilder("node", "stubs/server.js").redirectErrorStream(true)
					.redirectOutput(new File("target/server.log")).start();
		} catch (IOException e) {
			throw new AssertionError("cannot start the web API stand-in", e);
		}
		// The hook stops node when the JVM exits; its output goes to target/server.log.
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		// Up to 100 polls, 100 ms apart: about ten seconds for node to start listening.
		for (int i = 0; i < 100 && !answers(); i++)
			sleep(100);
		assertTrue("the web API stand-in does not answer on port 443", answers());
	}

	private static boolean answers() {
		try (Socket socket = new Socket()) {
			// 500 ms connect timeout; any IO failure means nothing answers.
			socket.connect(new InetSocketAddress("127.0.0.1", 443), 500);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** The device's part: the IMEI that TelephonyManager reports and the splash would cache. */
	static void useImei(String imei) {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
		// Set in both places the app may read it from: the telephony service and the preferences.
		SharedPrefMedi.getInstance().saveImei(context, imei);
	}

	/** Posts a request to the web API as the app does, with the app's field_application. */
	static JSONArray ask(String url, JSONObject request) throws Exception {
		return new PostInitRequest().OpenHttpConnection(url, request.put(Utils.FIELD_APPLICATION, Utils.FIELD_APPLICATION_VALUE));
	}

	/** The profile the web API holds for this IMEI. */
	static JSONObject savedProfile(String imei) throws Exception {
		// This answer is an object whose "0" key holds the array, unlike ask's top-level array.
		return new InitRequest().OpenHttpConnection(Utils.RESPONSE_SERVER_URL,
				new JSONObject().put("type", "profile").put("imei", imei)).getJSONArray("0").getJSONObject(0);
	}

	/** For screens behind the activation check: the IMEI and what the splash caches. */
	static void cacheSplashAnswers(String imei) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		startServer();
		useImei(imei);
		SharedPrefMedi prefs = SharedPrefMedi.getInstance();
		// The menu, qualification and banner answers that screens behind activation expect to find
		// cached.
		prefs.saveCategory(context, ask(Utils.RESPONSE_SERVER_URL, new JSONObject().put("type", "menu")).toString());
		prefs.saveQualification(context, ask(Utils.RESPONSE_SERVER_URL, new JSONObject().put("type", "qualification")).toString());
		prefs.saveBanner(context, ask(Utils.RESPONSE_SERVER_URL, new JSONObject().put("type", "banner")).toString());
	}

	static String rowText(ListView list, int position, int id) {
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	static void idleUntil(String what, BooleanSupplier condition) {
		// 500 rounds of idle plus a 20 ms sleep, about ten seconds, letting background threads
		// post to the main looper.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(20);
		}
		assertTrue("timed out waiting for " + what, condition.getAsBoolean());
	}

	/** Runs the main looper for a while, so that whatever was sent has had its answer. */
	static void idleFor(long millis) {
		// Steps of 20 ms, so the time is rounded up to a multiple of 20.
		for (long waited = 0; waited < millis; waited += 20) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(20);
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so callers can still see it.
			Thread.currentThread().interrupt();
		}
	}
}
