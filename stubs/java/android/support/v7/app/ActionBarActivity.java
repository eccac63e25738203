/*
 * Stand-in for the support library's ActionBarActivity (no registry serves it): an Activity
 * whose support action bar is the platform action bar of its window.
 */
package android.support.v7.app;

import android.app.Activity;

public class ActionBarActivity extends Activity {

	public ActionBar getSupportActionBar() {
		// Returns a new wrapper on every call and never null, unlike the support library.
		return new ActionBar(getActionBar());
	}
}
