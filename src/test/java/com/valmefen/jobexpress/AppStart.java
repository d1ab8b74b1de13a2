/*
 * Drives the app in a single Robolectric test: it launches, opens whichever screen is started
 * first, and prints the visible text of each screen. When a domain property is given and the
 * second screen is the login page, it picks the user type from the More dialog, fills the three
 * fields, taps login, and then prints either the resulting toast or the screen that opens.
 */
package com.valmefen.jobexpress;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.valmefen.jobexpress.page.login.LoginActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start (README): runs it from the launcher in Robolectric against the school server
 * stand-in and prints each screen; with -Ddomain, -Daccount, -Dpassword (and -Dtype) it signs in
 * as a user would. Left out of the normal test run.
 */
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		Activity screen = launch();
		print(screen);
		screen = open(nextScreen(screen));
		print(screen);
		// If there is no domain property, or start-up skipped the login page, the run ends after
		// the second screen is printed.
		if (System.getProperty("domain") == null || !(screen instanceof LoginActivity)) {
			return;
		}
		final Activity login = screen;
		String type = System.getProperty("type", "student");
		login.findViewById(R.id.tv_more).performClick();
		// The dialog has one item ahead of the three types, so the type's index is shifted by one;
		// a type not in the list gives indexOf -1 and so clicks the first item.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog())
				.clickOnItem(Arrays.asList("student", "teacher", "company").indexOf(type) + 1);
		((EditText) login.findViewById(R.id.et_school_domain)).setText(System.getProperty("domain"));
		((EditText) login.findViewById(R.id.et_account)).setText(System.getProperty("account", ""));
		((EditText) login.findViewById(R.id.et_password)).setText(System.getProperty("password", ""));
		login.findViewById(R.id.btn_login).performClick();
		// A login either fails with a toast or starts the next activity, and the wait ends on
		// whichever comes first.
		await(() -> ShadowToast.shownToastCount() > 0 || shadowOf(login).peekNextStartedActivity() != null);
		if (ShadowToast.shownToastCount() > 0) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			print(login);
		} else {
			print(open(nextScreen(login)));
		}
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getName());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty field prints its hint instead, so input boxes still appear in the output.
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				System.out.println("   " + shown);
			}
		} else if (view instanceof WebView) {
			System.out.println("   web page: " + shadowOf((WebView) view).getLastLoadedUrl());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
