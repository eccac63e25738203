/*
 * Fills the screen with a WebView built in code that loads the terms-and-conditions address kept
 * in Utils.
 */
package co.obnevo.traumaupdates;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.obnevo.utils.Utils;

/**
 * Shows the terms and conditions page from the server.
 */
public class TermAndCondition extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the view exists, so the view picks up this theme.
		setTheme(android.R.style.Theme_Black_NoTitleBar);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(Utils.TERMSCONDITION_URL);
	}
}
