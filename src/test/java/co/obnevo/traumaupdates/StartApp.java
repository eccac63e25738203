/*
 * Walks the app as a device would. The launcher intent from the manifest is built as an activity,
 * given time to load, and its visible texts are printed. The first activity it starts is then
 * followed, for at most ten screens. The text is gathered by a depth-first walk of the window's
 * view tree.
 */
package co.obnevo.traumaupdates;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the app as a device would: a device id for TelephonyManager, then the manifest's
 * launcher activity. Follows each activity a screen starts, and prints each screen's class and
 * visible texts. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		AppHarness.startServer();
		AppHarness.useImei("358240050000001");
		// The launcher intent comes from the manifest, so the walk starts where a device would.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Stops when a screen starts nothing, or after 10 screens so a loop between screens cannot
		// run forever.
		for (int screens = 0; intent != null && screens < 10; screens++) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			ShadowActivity shadow = shadowOf(activity);
			// Three seconds lets the background loads fill the screen before its texts are read.
			AppHarness.idleFor(3000);
			StringBuilder texts = new StringBuilder();
			collectTexts(activity.getWindow().getDecorView(), texts);
			System.out.println("SCREEN " + cls.getName() + texts);
			// Only the first activity started by the screen is followed; others are ignored.
			intent = shadow.getNextStartedActivity();
		}
	}

	/**
	 * Walks depth-first and skips a view that is not VISIBLE, together with all its children. For
	 * a TextView it prints its text, or its hint when the text is empty.
	 */
	private static void collectTexts(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0)
				texts.append("\n    ").append(shown);
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
	}
}
