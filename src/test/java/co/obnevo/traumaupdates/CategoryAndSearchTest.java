package co.obnevo.traumaupdates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The abstract lists that the drawer and the search box open. */
@RunWith(RobolectricTestRunner.class)
public class CategoryAndSearchTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.cacheSplashAnswers("358240058888880");
	}

	/**
	 * Opens CategoryAbstracts under category 11 with the given subcategory; the menu name is that
	 * name plus " Trauma", so Spine gives the title Spine Trauma.
	 */
	private CategoryAbstracts category(String subcategory) {
		return Robolectric.buildActivity(CategoryAbstracts.class, new Intent().putExtra("category", "11")
				.putExtra("subcategory", subcategory).putExtra("menuname", subcategory + " Trauma")).setup().get();
	}

	@Test
	public void aCategoryListsItsAbstractsAndOpensDetails() {
		CategoryAbstracts activity = category("Spine");
		ListView list = activity.findViewById(R.id.listview1);
		AppHarness.idleUntil("the category's rows", () -> list.getAdapter() != null && list.getChildCount() > 0);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Spine Trauma", ((TextView) activity.findViewById(R.id.txt_article)).getText().toString());
		assertEquals("Cervical collar use in elderly trauma",
				((TextView) list.getChildAt(1).findViewById(R.id.txt_title1)).getText().toString());

		// Row 1 of Spine is nid 102, so its details open with that id.
		shadowOf(list).performItemClick(1);
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailsScreenabstract.class.getName(), details.getComponent().getClassName());
		assertEquals("102", details.getStringExtra("nid"));
	}

	@Test
	public void anEmptyCategoryShowsTheNoItemText() {
		CategoryAbstracts activity = category("Hand");
		View noItem = activity.findViewById(R.id.txt_msg);
		AppHarness.idleUntil("the no item text", () -> noItem.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.findViewById(R.id.listview1).getVisibility());
	}

	@Test
	public void searchListsMatchesOrSaysThereAreNone() {
		SearchAbstract activity = Robolectric.buildActivity(SearchAbstract.class).setup().get();
		EditText box = activity.findViewById(R.id.edittextbox);
		ListView list = activity.findViewById(R.id.listview1);

		// With an empty box, no adapter and a hidden progress bar after 300 ms show that no search
		// was sent.
		activity.findViewById(R.id.img_search).performClick();
		AppHarness.idleFor(300);
		assertNull("an empty box sends nothing", list.getAdapter());
		assertEquals(View.GONE, activity.findViewById(R.id.progressBar11).getVisibility());

		box.setText("binder");
		activity.findViewById(R.id.img_search).performClick();
		AppHarness.idleUntil("the matches", () -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		// Reads through the adapter, not list children, so the check does not depend on the list
		// having laid out a row.
		assertEquals("Pelvic binder application before imaging", ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.txt_title1)).getText().toString());

		box.setText("osteoporosis");
		activity.findViewById(R.id.img_search).performClick();
		// A term with no matches gives a dialog and hides the list.
		AppHarness.idleUntil("the no result dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("No search result found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(View.GONE, list.getVisibility());
	}
}
