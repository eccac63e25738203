package co.obnevo.traumaupdates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnevo.database.MyDBHandler;
import com.obnevo.database.ReadListBean;
import com.obnevo.utils.Utils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Abstracts as Home opens it, behind the activation check with the values the splash caches. */
@RunWith(RobolectricTestRunner.class)
public class AbstractsTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private Abstracts activity;
	private ListView list;

	/**
	 * Adds the journal type and opcode to the given intent, creates and resumes Abstracts with it,
	 * and keeps the list view; it returns the same intent.
	 */
	private Intent start(Intent intent) {
		activity = Robolectric.buildActivity(Abstracts.class, intent.putExtra("type", "journal")
				.putExtra("opcode", "journal_trauma")).setup().get();
		list = activity.findViewById(R.id.listview);
		return intent;
	}

	/**
	 * Waits for an exact row count and at least one laid-out child, since rowText reads list
	 * children and they exist only after layout.
	 */
	private void waitForRows(int rows) {
		AppHarness.idleUntil(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows
				&& list.getChildCount() > 0);
	}

	@Before
	public void setUp() throws Exception {
		// selectedTab is static and outlives a test, so it is reset here to keep one test's tab
		// choice out of the next.
		Utils.selectedTab = "";
	}

	@Test
	public void theAllListOpensDetailsAndMarksTheRowRead() throws Exception {
		AppHarness.cacheSplashAnswers("358240057777770");
		start(new Intent());
		waitForRows(3);
		assertEquals("Early fixation of thoracolumbar burst fractures", AppHarness.rowText(list, 0, R.id.txt_title1));
		assertEquals("J Spine Trauma12(3);145-152", AppHarness.rowText(list, 0, R.id.txtview));

		// Row 1 holds nid 102; the tap should start the details screen, turn its marker dot grey,
		// store the read locally and later on the server.
		shadowOf(list).performItemClick(1);
		ShadowActivity shadow = shadowOf(activity);
		Intent details = shadow.getNextStartedActivity();
		assertEquals(DetailsScreenabstract.class.getName(), details.getComponent().getClassName());
		assertEquals("102", details.getStringExtra("nid"));
		assertEquals(0xFF808080, ((ColorDrawable) list.getChildAt(1).findViewById(R.id.img_point).getBackground()).getColor());
		boolean stored = false;
		for (ReadListBean read : new MyDBHandler(context).getAllReadList())
			stored |= read.getNid().equals("102");
		assertTrue(stored);
		// The server is told in the background, so the test polls; the quotes stop a nid such as
		// 1020 from matching.
		AppHarness.idleUntil("the server's read list", () -> {
			try {
				return AppHarness.ask(Utils.RESPONSE_SERVER_URL, new JSONObject().put("type", "read_list")
						.put("imei", "358240057777770")).toString().contains("\"102\"");
			} catch (Exception e) {
				return false;
			}
		});
		// Tapping a row that is already read must leave the static newRead flag false, so no
		// second report goes to the server.
		shadowOf(list).performItemClick(1);
		assertFalse("a second tap tells the server nothing", MyDBHandler.newRead);
	}

	@Test
	public void favouritesShowTheLikedAbstracts() throws Exception {
		AppHarness.cacheSplashAnswers("358240057777771");
		// The like is posted straight to the server before the screen opens, so the favourites tab
		// has exactly one row.
		AppHarness.ask(Utils.REQUEST_SERVER_URL, new JSONObject().put("type", "abstract_like").put("imei", "358240057777771").put("nid", "102"));
		start(new Intent());
		waitForRows(3);
		activity.findViewById(R.id.linearright).performClick();
		waitForRows(1);
		assertEquals("Favourites", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
		assertEquals("Cervical collar use in elderly trauma", AppHarness.rowText(list, 0, R.id.txt_title1));
	}

	@Test
	public void theDrawerSearchBoxAndBannerWork() throws Exception {
		AppHarness.cacheSplashAnswers("358240057777772");
		start(new Intent());
		ListView drawer = activity.findViewById(R.id.left_drawer);
		AppHarness.idleUntil("the drawer's categories", () -> drawer.getAdapter() != null && drawer.getAdapter().getCount() == 4);
		activity.findViewById(R.id.img_menu).performClick();
		assertTrue(drawer.isShown());
		// Position 2 is the Pelvis category with id 11; choosing it opens CategoryAbstracts and
		// closes the drawer.
		shadowOf(drawer).performItemClick(2);
		Intent category = shadowOf(activity).getNextStartedActivity();
		assertEquals(CategoryAbstracts.class.getName(), category.getComponent().getClassName());
		assertEquals("Pelvis", category.getStringExtra("subcategory"));
		assertEquals("11", category.getStringExtra("category"));
		assertFalse(drawer.isShown());

		activity.findViewById(R.id.rl).performClick();
		assertEquals(SearchAbstract.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Waits until the view tagged BANNER_IMAGE holds a decoded bitmap, not merely any
		// drawable.
		AppHarness.idleUntil("a banner image", () -> {
			ImageView banner = activity.findViewById(R.id.dotvikbanner).findViewWithTag("BANNER_IMAGE");
			return banner != null && banner.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) banner.getDrawable()).getBitmap() != null;
		});
	}

	@Test
	public void aPushOpensThatAbstract() throws Exception {
		AppHarness.cacheSplashAnswers("358240057777773");
		// The push extras make Abstracts open that abstract as it starts, without a tap.
		start(new Intent().putExtra("push", "push").putExtra("nid", "101").putExtra("title", "New abstract"));
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailsScreenabstract.class.getName(), details.getComponent().getClassName());
		assertEquals("101", details.getStringExtra("nid"));
	}

	@Test
	public void theBannerStopsRotatingWhenItsScreenCloses() throws Exception {
		AppHarness.cacheSplashAnswers("358240057777774");
		ActivityController<Abstracts> controller = Robolectric.buildActivity(Abstracts.class, new Intent()
				.putExtra("type", "journal").putExtra("opcode", "journal_trauma")).setup();
		Dotvikbanner banner = controller.get().findViewById(R.id.dotvikbanner);
		// Records the shown index, destroys the screen, then runs 25 seconds of looper time; an
		// unchanged index shows the rotation stopped with the screen.
		int shown = banner.currentIndex;
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
		assertEquals(shown, banner.currentIndex);
	}

	@Test
	public void aBannerImageComesBackFromABadCacheAndAMissingOneIsAskedForOnce() throws Exception {
		AppHarness.cacheSplashAnswers("358240057777775");
		start(new Intent());
		Map<String, Integer> hits = new ConcurrentHashMap<>();
		// Port 0 lets the system pick a free loopback port; the handler counts hits per path and
		// serves only /banner.png, answering any other path with 404 and no body.
		HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		images.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			hits.merge(path, 1, Integer::sum);
			byte[] png = path.equals("/banner.png") ? Files.readAllBytes(Paths.get("stubs/assets/banner1.png")) : null;
			exchange.sendResponseHeaders(png != null ? 200 : 404, png != null ? png.length : -1);
			if (png != null)
				exchange.getResponseBody().write(png);
			exchange.close();
		});
		images.start();
		try {
			String base = "http://127.0.0.1:" + images.getAddress().getPort();
			// An empty file under the name encodeFilename gives this URL acts as a damaged cache
			// entry, which must be fetched again.
			new File(activity.getCacheDir(), new ImageDownloader().encodeFilename(base + "/banner.png")).createNewFile();
			// A one-element array lets the anonymous handler pass the bitmap back, since captured
			// locals must be effectively final.
			Bitmap[] shown = new Bitmap[1];
			new ImageDownloader().downloadImage(base + "/banner.png", "BANNER_IMAGE", new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					shown[0] = (Bitmap) msg.obj;
				}
			}, 1, activity, 100, 50, false);
			AppHarness.idleUntil("the image fetched again", () -> shown[0] != null);

			new ImageDownloader().downloadImage(base + "/missing.png", "BANNER_IMAGE", new Handler(Looper.getMainLooper()),
					1, activity, 100, 50, false);
			// After a second of idling, the missing image must have been requested exactly once,
			// with no retry.
			AppHarness.idleFor(1000);
			assertEquals(Integer.valueOf(1), hits.get("/missing.png"));
		} finally {
			// Stops the server even when an assertion fails, with no grace delay.
			images.stop(0);
		}
	}
}
