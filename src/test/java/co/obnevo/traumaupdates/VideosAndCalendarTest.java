/*
 * Robolectric tests check two list screens. In the video listing, the first row shows a title,
 * text and a 96-pixel thumbnail, and a click starts VideoActivity, which plays that row's URL. In
 * the calendar list, the rows show each event's title, intro and from and to dates. Each test
 * builds its activity with extras that give the type, opcode and name, then waits with
 * AppHarness.idleUntil until the list has rows before asserting.
 */
package co.obnevo.traumaupdates;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideosAndCalendarTest {

	@Before
	public void setUp() throws Exception {
		// Runs before each test, so every activity built below starts with the same cached
		// answers.
		AppHarness.cacheSplashAnswers("358240051313130");
	}

	@Test
	public void videoRowsShowThumbnailsAndPlay() {
		ListingScreen activity = Robolectric.buildActivity(ListingScreen.class, new Intent().putExtra("type", "video")
				.putExtra("opcode", "trauma_video").putExtra("name", "Trauma Videos")).setup().get();
		ListView list = activity.findViewById(R.id.listview);
		// The list has no child views until this condition holds, so a row lookup made any earlier
		// would fail.
		AppHarness.idleUntil("the videos", () -> list.getChildCount() > 0);
		assertEquals("Applying a pelvic binder", AppHarness.rowText(list, 0, R.id.txt_title));
		assertEquals("Step-by-step application at the greater trochanters.", AppHarness.rowText(list, 0, R.id.txtview));
		ImageView thumb = list.getChildAt(0).findViewById(R.id.img_forward);
		// The cast throws if the thumbnail drawable is not a BitmapDrawable.
		assertEquals(96, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());

		shadowOf(list).performItemClick(0);
		// The intent recorded for the row click; the assertions below run only on this intent, not
		// on a live screen.
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals("http://www.api-host.example/assets/video_301.mp4", play.getStringExtra("videoUrl"));
		VideoActivity video = Robolectric.buildActivity(VideoActivity.class, play).setup().get();
		// This reads the VideoView as the first child of the content frame, so it depends on
		// VideoActivity setting the video view as its root content.
		ShadowVideoView shadow = shadowOf((VideoView) ((android.view.ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0));
		assertEquals("http://www.api-host.example/assets/video_301.mp4", shadow.getVideoURIString());
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
	}

	@Test
	public void calendarRowsShowTheEventsAndTheirDates() {
		CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class, new Intent().putExtra("type", "calendar")
				.putExtra("opcode", "trauma_current").putExtra("name", "Trauma Calendar").putExtra("view", "list")).setup().get();
		ListView list = activity.findViewById(R.id.listview);
		AppHarness.idleUntil("the events", () -> list.getChildCount() > 0);
		// The adapter count covers every event, not only the rows laid out as child views.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Annual Trauma Conference", AppHarness.rowText(list, 0, R.id.txt_title));
		assertEquals("Three days of talks and workshops.", AppHarness.rowText(list, 0, R.id.txt_intro));
		assertEquals("2027-02-12", AppHarness.rowText(list, 0, R.id.txt_dt_from));
		assertEquals("2027-02-14", AppHarness.rowText(list, 0, R.id.txt_dt_to));
	}
}
