/*
 * Stand-in for the tracking SDK's push notifications screen. Push is not rebuilt, so no
 * notification ever arrives: the screen says there are none, whatever "ID" it is opened with.
 */
package com.ma.trackingsdk.UI;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.valledor.SecretBox.R;

public class NotificationsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(R.string.no_notifications);
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		text.setPadding(padding, padding, padding, padding);
		setContentView(text);
	}
}
