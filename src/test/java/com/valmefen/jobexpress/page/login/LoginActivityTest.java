/*
 * Tests the login screen against SchoolServer. type fills domain, account and password and taps
 * login; chooseMore opens the More dialog and picks an item, where 0 finds a password and 1 to 3
 * switch to student, teacher and company login. Each test then checks toasts, the server's request
 * log, what the login stored and which screen nextScreen reports.
 */
package com.valmefen.jobexpress.page.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.valmefen.jobexpress.AppTestBase;
import com.valmefen.jobexpress.R;
import com.valmefen.jobexpress.data.Preference.PreferenceUser;
import com.valmefen.jobexpress.data.db.operation.BaseDataOperation;
import com.valmefen.jobexpress.page.CompanyWebActivity;
import com.valmefen.jobexpress.page.MainActivity;
import com.valmefen.jobexpress.page.init.JobIntentionRegisterActivity;
import com.valmefen.jobexpress.util.AvatarUtils;

import android.view.View;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {

	private LoginActivity openLogin() {
		// Built directly rather than through launch, so the start-up screen and its sync do not
		// run first.
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private static void type(Activity login, String domain, String account, String password) {
		((EditText) login.findViewById(R.id.et_school_domain)).setText(domain);
		((EditText) login.findViewById(R.id.et_account)).setText(account);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
	}

	private static void chooseMore(Activity login, int item) {
		login.findViewById(R.id.tv_more).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void studentLoginSyncsAndTheNextStartAutoLogsIn() throws Exception {
		LoginActivity login = openLogin();
		// On a fresh install, with no stored domain, the domain row is visible.
		assertEquals(View.VISIBLE, login.findViewById(R.id.tr_domain).getVisibility());
		type(login, "demo", "s002", "123456");
		Intent next = nextScreen(login);
		assertEquals(JobIntentionRegisterActivity.class.getName(), next.getComponent().getClassName());
		// A successful login also syncs libraries, menus and search settings, and stores the user
		// type and account, before moving on.
		assertEquals(8, BaseDataOperation.getInstace().findAllLibraryData().size());
		assertEquals(3, BaseDataOperation.getInstace().findAllConfigMenuData().size());
		assertEquals(2, BaseDataOperation.getInstace().findAllConfigSearchData().size());
		assertEquals("1", PreferenceUser.getInstace().getUserType(app));
		assertEquals("s002", app.getSharedPreferences("user", 0).getString("account", null));
		await(() -> AvatarUtils.getAvatarFile(app).exists());

		server.requests.clear();
		// The next cold start goes through the auto-login and lands on the same screen as the
		// login did.
		assertEquals(JobIntentionRegisterActivity.class.getName(), nextScreen(launch()).getComponent().getClassName());
		assertTrue(server.requests.toString().contains("/api/login/auto"));

		login = openLogin();
		type(login, "demo", "s001", "123456");
		// Account s001 goes straight to the main screen, while s002 still has to register a job
		// intention.
		assertEquals(MainActivity.class.getName(), nextScreen(login).getComponent().getClassName());
	}

	@Test
	public void emptyFieldsShowTheirToastAndSendNothing() {
		LoginActivity login = openLogin();
		// Empty fields are rejected before any request, and the empty-account toast follows the
		// chosen user type.
		type(login, "demo", "", "123456");
		assertEquals(app.getString(R.string.toast_not_empty_student_account), ShadowToast.getTextOfLatestToast());
		chooseMore(login, 2);
		type(login, "demo", "", "123456");
		assertEquals(app.getString(R.string.toast_not_empty_teacher_account), ShadowToast.getTextOfLatestToast());
		type(login, "", "t001", "123456");
		assertEquals(app.getString(R.string.toast_not_empty_domain), ShadowToast.getTextOfLatestToast());
		type(login, "demo", "t001", "");
		assertEquals(app.getString(R.string.toast_not_empty_password), ShadowToast.getTextOfLatestToast());
		assertTrue(server.requests.isEmpty());
	}

	@Test
	public void refusalShowsTheServersMessageAndAllowsAnotherTry() throws Exception {
		LoginActivity login = openLogin();
		chooseMore(login, 2);
		// A wrong password shows the server's own message, and the latest dialog is dismissed, so
		// the user can try again.
		type(login, "demo", "t001", "wrong");
		await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		type(login, "nowhere", "t001", "123456");
		await(() -> "学校不存在".equals(ShadowToast.getTextOfLatestToast()));

		// A menu that fails to load fails the sync on every try, not only the first.
		Path company = data.resolve("menus/company.json");
		String menu = Files.readString(company);
		Files.writeString(company, "[");
		for (int i = 0; i < 2; i++) {
			// The toast count is taken before each try, so the wait ends only on that try's own
			// toast.
			int toasts = ShadowToast.shownToastCount();
			type(login, "demo", "t001", "123456");
			await(() -> ShadowToast.shownToastCount() > toasts && BaseDataOperation.getInstace().findAllConfigSearchData().size() == 2);
			long end = System.currentTimeMillis() + 1000;
			// An extra second of idling lets a late startActivity show up before checking that
			// none happened.
			await(() -> System.currentTimeMillis() > end);
			assertEquals(app.getString(R.string.ret_error_network), ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(login).getNextStartedActivity());
		}
		// With the menu file restored, the same login succeeds and all three menus are stored.
		Files.writeString(company, menu);
		type(login, "demo", "t001", "123456");
		assertEquals(MainActivity.class.getName(), nextScreen(login).getComponent().getClassName());
		assertEquals(3, BaseDataOperation.getInstace().findAllConfigMenuData().size());
	}

	@Test
	public void emptyChecksStillOpenTheNextScreen() throws Exception {
		// Emptying the libraries and menus folders leaves nothing to sync, and both the login and
		// the next start must still reach the main screen.
		for (String folder : new String[] {"libraries", "menus"}) {
			try (Stream<Path> files = Files.list(data.resolve(folder))) {
				for (Path f : (Iterable<Path>) files::iterator) {
					Files.delete(f);
				}
			}
		}
		LoginActivity login = openLogin();
		type(login, "demo", "s001", "123456");
		assertEquals(MainActivity.class.getName(), nextScreen(login).getComponent().getClassName());
		assertEquals(MainActivity.class.getName(), nextScreen(launch()).getComponent().getClassName());
	}

	@Test
	public void companyLoginOpensItsPagesWithoutAvatar() throws Exception {
		LoginActivity login = openLogin();
		// Item 3 switches to company login, which relabels the title, the account label and its
		// hint.
		chooseMore(login, 3);
		assertEquals(app.getString(R.string.lable_title_company_login),
				((TextView) login.findViewById(R.id.tv_actionbar_title)).getText().toString());
		assertEquals(app.getString(R.string.lable_account), ((TextView) login.findViewById(R.id.lable_account)).getText().toString());
		assertEquals(app.getString(R.string.input_hint_login_account),
				((EditText) login.findViewById(R.id.et_account)).getHint().toString());
		type(login, "demo", "c001", "123456");
		Intent next = nextScreen(login);
		assertEquals(CompanyWebActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("https://demo.portal-one.example/vip/default/index/access_token/"
				+ PreferenceUser.getInstace().getAccessToken(app), next.getStringExtra("url"));
		// The first logged request is the login itself, sent with type 3.
		assertTrue(server.requests.get(0).contains("type=3"));
		// A company login leaves no avatar file.
		assertFalse(AvatarUtils.getAvatarFile(app).exists());
	}

	@Test
	public void moreMenuSwitchesBackToStudentAndFindsPassword() {
		LoginActivity login = openLogin();
		chooseMore(login, 2);
		assertEquals(app.getString(R.string.lable_title_tea_login),
				((TextView) login.findViewById(R.id.tv_actionbar_title)).getText().toString());
		chooseMore(login, 1);
		assertEquals(app.getString(R.string.input_hint_login_student_account),
				((EditText) login.findViewById(R.id.et_account)).getHint().toString());
		// The domain typed here becomes the school parameter of the find-password link.
		type(login, "demo", "s001", "");
		chooseMore(login, 0);
		// Item 0 opens the find-password page through a view intent.
		Intent browse = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("https://demo.portal-one.example/user/findpwd?school=demo", browse.getDataString());
	}
}
