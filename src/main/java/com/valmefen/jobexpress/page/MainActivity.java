/*
 * Shows only the main title string in a full-screen text view and reads no state from
 * MApplication.
 */
package com.valmefen.jobexpress.page;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.valmefen.jobexpress.R;

/** The home screen of a signed-in student or teacher. */
public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText(R.string.main_title);
		setContentView(title);
	}
}
