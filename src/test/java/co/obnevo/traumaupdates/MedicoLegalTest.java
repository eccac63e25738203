/*
 * Exercises the medico-legal screens against the harness server after the splash answers are
 * cached. The list screen loads its notes and its drawer categories in the background, so every
 * check first waits with idleUntil. Intents captured from clicks are passed on to build the next
 * screen, following the chain from list to category to detail notes. The detail test covers the
 * WebView content, font size buttons and the share flow.
 */
package co.obnevo.traumaupdates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MedicoLegalTest {

	@Before
	public void setUp() throws Exception {
		// Caches the splash answers for this IMEI so the screens start past the activation check.
		AppHarness.cacheSplashAnswers("358240051212120");
	}

	@Test
	public void theListAndTheDrawerOpenNotesAndCategories() {
		// The extras give the screen its section type, server opcode and title.
		MedicoLegal activity = Robolectric.buildActivity(MedicoLegal.class, new Intent().putExtra("type", "medio")
				.putExtra("opcode", "medio_legal").putExtra("name", "Medico Legal")).setup().get();
		ListView list = activity.findViewById(R.id.listview);
		ListView drawer = activity.findViewById(R.id.left_drawer);
		// Both loads finish independently; asserting before the list has children and the drawer
		// has its three categories would read empty views.
		AppHarness.idleUntil("the notes and the drawer", () -> list.getChildCount() > 0
				&& drawer.getAdapter() != null && drawer.getAdapter().getCount() == 3);
		assertEquals("Informed consent in emergency surgery", AppHarness.rowText(list, 0, R.id.txt_title1));
		// txtview holds the row's second line, shown under the title.
		assertEquals("Circular 14/2016", AppHarness.rowText(list, 0, R.id.txtview));

		// A row click opens the detail screen, carrying the note id as nid.
		shadowOf(list).performItemClick(0);
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailsScreenMedicoLegal.class.getName(), details.getComponent().getClassName());
		assertEquals("201", details.getStringExtra("nid"));

		// The menu image opens the drawer; isShown confirms it and its parents are visible.
		activity.findViewById(R.id.img_menu).performClick();
		assertTrue(drawer.isShown());
		// Drawer position 2 is the Negligence category, passed on as subcategory.
		shadowOf(drawer).performItemClick(2);
		Intent category = shadowOf(activity).getNextStartedActivity();
		assertEquals(CategoryMedicoLegal.class.getName(), category.getComponent().getClassName());
		assertEquals("Negligence", category.getStringExtra("subcategory"));

		// Built from the captured intent itself, so the extras arrive exactly as MedicoLegal sent
		// them.
		CategoryMedicoLegal notes = Robolectric.buildActivity(CategoryMedicoLegal.class, category).setup().get();
		ListView noteList = notes.findViewById(R.id.listview1);
		AppHarness.idleUntil("the category's notes", () -> noteList.getChildCount() > 0);
		assertEquals("Documenting missed fractures", AppHarness.rowText(noteList, 0, R.id.txt_title1));
		assertEquals("What must the notes show?", AppHarness.rowText(noteList, 0, R.id.txtview));
		shadowOf(noteList).performItemClick(0);
		// The category's note has its own id, 202, distinct from the list's 201.
		assertEquals("202", shadowOf(notes).getNextStartedActivity().getStringExtra("nid"));
	}

	@Test
	public void detailsShowInTheWebViewWithShareAndFontSize() {
		DetailsScreenMedicoLegal activity = Robolectric.buildActivity(DetailsScreenMedicoLegal.class,
				new Intent().putExtra("nid", "201")).setup().get();
		WebView web = activity.findViewById(R.id.webView1);
		// Waits until the note has been loaded into the WebView through loadDataWithBaseURL.
		AppHarness.idleUntil("the note", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		// given as text, not as a URL-encoded data URL, so no '%' or '#' in it cuts the note short
		String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("Informed consent in emergency surgery"));
		assertTrue(page.contains("Record the reasons for urgency"));

		// Each size button changes the default font size by 2: one bigger click gives size + 2,
		// then two smaller clicks leave size − 2.
		int size = web.getSettings().getDefaultFontSize();
		activity.findViewById(R.id.img_fontbig).performClick();
		assertEquals(size + 2, web.getSettings().getDefaultFontSize());
		activity.findViewById(R.id.img_fontsmall).performClick();
		activity.findViewById(R.id.img_fontsmall).performClick();
		assertEquals(size - 2, web.getSettings().getDefaultFontSize());

		// The share button opens a popup; its listener is called directly with the item at index
		// 1, which leads to a chooser wrapping the mail intent in EXTRA_INTENT.
		activity.findViewById(R.id.img_share).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Implied consent applies"));
		// Returning RESULT_OK for the chooser makes the screen show the "send" toast.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
		assertEquals("send", ShadowToast.getTextOfLatestToast());
	}
}
