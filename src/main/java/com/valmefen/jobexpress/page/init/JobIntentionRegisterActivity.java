/*
 * Shows only the job intention title in a full-screen text view; it neither reads nor changes the
 * stored register flag.
 */
package com.valmefen.jobexpress.page.init;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.valmefen.jobexpress.R;

/** Where a student who has not registered a job intention goes after signing in. */
public class JobIntentionRegisterActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText(R.string.job_intention_title);
		setContentView(title);
	}
}
