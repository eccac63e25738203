package com.obnevo.utils;

import android.app.Activity;

import co.obnevo.traumaupdates.R;

/**
 * Popups that may be asked for from a worker thread; they show on the UI thread.
 */
public class Popup {

	private Activity activity;

	public Popup() {
	}

	public Popup(Activity activity) {
		this.activity = activity;
	}

	/**
	 * May be called from any thread, as the dialog is built on the UI thread; it cannot be
	 * cancelled, so only OK dismisses it.
	 */
	public void DisplayNetworkErrorPopup(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new Dialog(activity).showConnDialog(activity.getString(R.string.internet_error),
						activity.getString(R.string.internet_error_msg), false);
			}
		});
	}

	/**
	 * Needs the Popup(Activity) constructor; the empty one leaves no activity.
	 */
	public void showDialogDocApp(String title, String message) {
		new Dialog(activity).showDialogObneVoApp(title, message);
	}
}
