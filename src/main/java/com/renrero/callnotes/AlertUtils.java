/*
 * Shows a modal dialog titled "Call Notes" with the given message and one OK button that only
 * dismisses it.
 */
package com.renrero.callnotes;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/**
 * Error messages shown to the user.
 */
public class AlertUtils {

	public static void showAlertError(Context context, String message) {
		new AlertDialog.Builder(context)
				.setTitle("Call Notes")
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
