/*
 * Builds and shows light-themed alert dialogs with a title, a message and an OK button through one
 * private helper; the public methods differ only in which context they use and whether they set
 * cancelability.
 */
package com.obnevo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

/**
 * The app's alert dialogs: a title, a message and an OK button.
 */
public class Dialog {

	private Context context;

	public Dialog(Context context) {
		this.context = context;
	}

	public void showConnDialog(String title, String message, boolean cancelable) {
		// The dialog is already showing here, and setCancelable still applies to it afterwards.
		show(context, title, message).setCancelable(cancelable);
	}

	public void showDialogObneVoApp(String title, String message) {
		show(context, title, message);
	}

	public void showDialogs(Activity activity, String title, String message) {
		show(activity, title, message);
	}

	private static AlertDialog show(Context context, String title, String message) {
		AlertDialog alertDialog = new AlertDialog.Builder(context,
				AlertDialog.THEME_HOLO_LIGHT).setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null).create();
		alertDialog.show();
		return alertDialog;
	}
}
