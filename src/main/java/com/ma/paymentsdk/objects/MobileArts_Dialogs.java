package com.ma.paymentsdk.objects;

import android.app.AlertDialog;
import android.content.Context;

public class MobileArts_Dialogs {

	// Shows the message, plain or styled, with an OK button that closes the dialog
	public static void showAlertDialog(Context context, CharSequence message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setPositiveButton(android.R.string.ok, null);
		builder.create().show();
	}
}
