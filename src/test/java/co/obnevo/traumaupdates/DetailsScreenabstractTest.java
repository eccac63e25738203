package co.obnevo.traumaupdates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.obnevo.database.MyDBHandler;
import com.obnevo.database.ReadListBean;
import com.obnevo.utils.SharedPrefMedi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailsScreenabstractTest {

	private DetailsScreenabstract activity;

	/**
	 * Waits until the title is filled, since the abstract arrives from the server after the screen
	 * is created.
	 */
	private void open(String imei, String nid) throws Exception {
		AppHarness.cacheSplashAnswers(imei);
		activity = Robolectric.buildActivity(DetailsScreenabstract.class, new Intent().putExtra("nid", nid)).setup().get();
		AppHarness.idleUntil("the abstract", () -> text(R.id.txt_title).length() > 0);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Resets the shadow after taking the dialog, so the next call waits for a newly shown one.
	 */
	private AlertDialog nextDialog() {
		AppHarness.idleUntil("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ShadowAlertDialog.reset();
		return dialog;
	}

	/**
	 * True when nid 101 is in the local liked table.
	 */
	private boolean likedLocally() {
		for (ReadListBean liked : new MyDBHandler(activity).getAllLikedList())
			if (liked.getNid().equals("101"))
				return true;
		return false;
	}

	@Test
	public void filledFieldsShowAndEmptyOnesHide() throws Exception {
		open("358240059999990", "102");
		assertEquals("Cervical collar use in elderly trauma", text(R.id.txt_title));
		assertEquals("Injury301-30648(2)", text(R.id.txt_journalvalue));
		assertEquals("S. Iyer", text(R.id.txt_authorvalue));
		assertEquals("Collar time should be kept short.", text(R.id.txt_conclusionvalue));
		// Abstract 102 has no institution, introduction, material or result, so both heading and
		// value are hidden for each.
		for (int id : new int[] { R.id.txt_institution, R.id.txt_institutionvalue, R.id.txt_introduction,
				R.id.txt_introductionvalue, R.id.txt_material, R.id.txt_materialvalue, R.id.txt_result, R.id.txt_resultvalue })
			assertEquals(View.GONE, activity.findViewById(id).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_keywordvalue).getVisibility());
	}

	@Test
	public void likeThenUnlike() throws Exception {
		open("358240059999991", "101");
		TextView mark = activity.findViewById(R.id.img_unlike);

		// The first click likes: a confirmation dialog, an orange mark and a local row; the second
		// click reverses all three and leaves the mark white.
		activity.findViewById(R.id.img_like).performClick();
		assertEquals("Added to your favourites.", shadowOf(nextDialog()).getMessage().toString());
		assertEquals(0xFFED7D1A, mark.getCurrentTextColor());
		assertTrue(likedLocally());

		activity.findViewById(R.id.img_like).performClick();
		assertEquals("Removed from your favourites.", shadowOf(nextDialog()).getMessage().toString());
		assertEquals(0xFFFFFFFF, mark.getCurrentTextColor());
		assertFalse(likedLocally());
	}

	@Test
	public void shareBuildsTheMailThenCountsIt() throws Exception {
		SharedPrefMedi.getInstance().saveEmail(RuntimeEnvironment.getApplication(), "me@example.org");
		open("358240059999992", "101");
		// Item 0 addresses the mail to the saved email and item 1 leaves the address empty; both
		// carry a line of the abstract inside a chooser.
		for (int item = 0; item < 2; item++) {
			activity.findViewById(R.id.img_share).performClick();
			PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
			shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(item));
			Intent chooser = shadowOf(activity).getNextStartedActivity();
			Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, mail.getAction());
			assertEquals(item == 0 ? "me@example.org" : "", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
			assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Early fixation is safe and effective."));
			// A RESULT_OK from the chooser is what produces the send toast.
			shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
			assertEquals("send", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void fontSizeStaysWithinItsBounds() throws Exception {
		open("358240059999993", "101");
		TextView abstractText = activity.findViewById(R.id.txt_abstractvalue);
		// getTextSize is in pixels, so dividing by density gives the size in dp; twenty clicks
		// each way reach the limits, 31 and 12.
		float density = activity.getResources().getDisplayMetrics().density;
		for (int i = 0; i < 20; i++)
			activity.findViewById(R.id.img_fontbig).performClick();
		assertEquals(31f, abstractText.getTextSize() / density, 0.01);
		for (int i = 0; i < 20; i++)
			activity.findViewById(R.id.img_fontsmall).performClick();
		assertEquals(12f, abstractText.getTextSize() / density, 0.01);
	}

	@Test
	public void theFullTextRequestShowsTheServersAnswer() throws Exception {
		open("358240059999994", "101");
		activity.findViewById(R.id.img_abstract).performClick();
		// Two confirmation dialogs are accepted in turn before the request is sent and its answer
		// is shown as a toast.
		nextDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		nextDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHarness.idleUntil("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Your request for the full text article has been received.", ShadowToast.getTextOfLatestToast());
	}
}
