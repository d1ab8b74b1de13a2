/*
 * Tests the start-up screen the launcher opens. Each test sets preferences with storeLogin,
 * storeDomain or storeTokens, may edit the server's data copy or fake device state through
 * Robolectric shadows, then launches. It checks which screen follows, what the server was asked
 * and what got stored. fetches reads and clears the request log, so each call sees only the
 * requests made since the previous one.
 */
package com.valmefen.jobexpress.page.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.valmefen.jobexpress.AppTestBase;
import com.valmefen.jobexpress.MApplication;
import com.valmefen.jobexpress.R;
import com.valmefen.jobexpress.data.Preference.PreferenceUser;
import com.valmefen.jobexpress.data.db.operation.BaseDataOperation;
import com.valmefen.jobexpress.entity.LoginResultEntity;
import com.valmefen.jobexpress.page.CompanyWebActivity;
import com.valmefen.jobexpress.page.MainActivity;
import com.valmefen.jobexpress.page.login.LoginActivity;
import com.valmefen.jobexpress.util.AvatarUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class InitActivityTest extends AppTestBase {

	private List<String> fetches() {
		List<String> list = new ArrayList<String>();
		for (String r : server.requests) {
			// Checks, logins and avatar downloads are left out, so only data downloads are
			// counted.
			if (!r.contains("/check") && !r.startsWith("/api/login") && !r.startsWith("/api/avatar")) {
				list.add(r);
			}
		}
		server.requests.clear();
		return list;
	}

	@Test
	public void startUpSyncsAutoLogsInAndFetchesOnlyWhatChanged() throws Exception {
		storeLogin("1", "s001");
		Activity init = launch();
		Intent next = nextScreen(init);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(120, ((ProgressBar) init.findViewById(R.id.pb_init_base_data)).getProgress());
		assertEquals(1 + 1 + 2 + 1, fetches().size()); // style, the libraries, two menus, search
		assertEquals(8, BaseDataOperation.getInstace().findAllLibraryData().size());
		assertEquals(3, MApplication.getInstace().getConfigMenus().size());
		assertEquals(2, MApplication.getInstace().getConfigSearch().size());
		assertEquals("张三", MApplication.getInstace().getLoginResult().getUserTop().getName());

		// A second start with nothing changed on the server downloads no data at all.
		nextScreen(launch());
		assertEquals(Collections.emptyList(), fetches());

		Path cert = data.resolve("libraries/DataCert.json");
		// Editing one library file makes only that library be fetched on the next start, and the
		// stored copy takes the new text.
		Files.write(cert, Files.readString(cert).replace("计算机二级", "计算机三级").getBytes("UTF-8"));
		nextScreen(launch());
		assertEquals(Collections.singletonList("/api/library?names=DataCert"), fetches());
		assertTrue(MApplication.getInstace().getLibraryDataByName("DataCert").getContent().contains("计算机三级"));
	}

	@Test
	public void nextScreenFollowsUserType() throws Exception {
		// User types 1, 2 and 3 are student, teacher and company; this student account goes to job
		// intention registration, the teacher to the main screen, and the company to a web page.
		storeLogin("1", "s002");
		assertTrue(open(nextScreen(launch())) instanceof JobIntentionRegisterActivity);

		storeLogin("2", "t001");
		assertTrue(open(nextScreen(launch())) instanceof MainActivity);

		LoginResultEntity company = storeLogin("3", "c001");
		Intent next = nextScreen(launch());
		assertEquals(CompanyWebActivity.class.getName(), next.getComponent().getClassName());
		// The company page url is URL_BASE plus a fixed path and the access token, and the web
		// view loads exactly that url.
		String url = URL_BASE + "vip/default/index/access_token/" + company.getLoginInfo().getAccess_token();
		assertEquals(url, next.getStringExtra("url"));
		assertEquals(url, shadowOf(findWebView(open(next))).getLastLoadedUrl());
	}

	private void storeTokens(String token) throws Exception {
		// Only the stored tokens change; the user type and urls from storeLogin stay, so the
		// auto-login is what sees the new token.
		PreferenceUser.getInstace().setLoginInfo(app, new LoginResultEntity(new JSONObject(
				"{\"access_token\":\"" + token + "\",\"refresh_token\":\"" + token + "\",\"usertop\":{}}")));
	}

	private static WebView findWebView(Activity activity) {
		// The web view is taken as the first child of the content frame, so the page's layout must
		// put it there.
		return (WebView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void withoutDomainOrTokensOpensLogin() throws Exception {
		Intent next = nextScreen(launch());
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// With no stored domain, start-up sends the server nothing.
		assertTrue(server.requests.isEmpty());

		storeDomain();
		assertEquals(LoginActivity.class.getName(), nextScreen(launch()).getComponent().getClassName());
		// A domain alone still syncs the libraries, but with no tokens the auto-login is never
		// tried.
		assertEquals(8, BaseDataOperation.getInstace().findAllLibraryData().size());
		assertFalse(server.requests.toString().contains("/api/login/auto"));
	}

	@Test
	public void changedAvatarIsCachedAgain() throws Exception {
		storeLogin("1", "s001");
		Path accounts = data.resolve("accounts.tsv");
		// Raising the account's avatar time on the server makes the start download the avatar
		// again and store the new time.
		Files.write(accounts, Files.readString(accounts).replace("s001\t123456\t1\t1700000000", "s001\t123456\t1\t1800000000")
				.getBytes("UTF-8"));
		nextScreen(launch());
		await(() -> AvatarUtils.getAvatarFile(app).exists());
		assertEquals("1800000000", PreferenceUser.getInstace().getLoginInfo(app).getUserTop().getAvatar_time());
	}

	@Test
	public void refusedAutoLoginOpensLoginAndOtherFailuresClose() throws Exception {
		storeLogin("1", "s001");
		// Tokens the server does not know lead to the login screen with a toast.
		storeTokens("old");
		assertEquals(LoginActivity.class.getName(), nextScreen(launch()).getComponent().getClassName());
		assertEquals("登录失效，重新登录", ShadowToast.getTextOfLatestToast());

		// A menu that fails to load is fetched again on the next start.
		storeLogin("1", "s001");
		// With an unparsable company menu, each start stores only two menus, closes with a network
		// error and opens no screen.
		Files.writeString(data.resolve("menus/company.json"), "[");
		for (int i = 0; i < 2; i++) {
			Activity init = launch();
			await(() -> init.isFinishing() && BaseDataOperation.getInstace().findAllConfigMenuData().size() == 2);
			assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(init).getNextStartedActivity());
		}

		storeLogin("1", "s001");
		Path accounts = data.resolve("accounts.tsv");
		// After the account is renamed on the server, the start closes with the not_success_data
		// toast instead of opening a screen.
		Files.write(accounts, Files.readString(accounts).replace("s001", "s009").getBytes("UTF-8"));
		Activity init = launch();
		await(init::isFinishing);
		assertEquals(app.getString(R.string.not_success_data), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(init).getNextStartedActivity());

		// Sending the proxy to port 1 makes every connection fail, which also closes the start
		// with a network error.
		System.setProperty("https.proxyPort", "1");
		init = launch();
		await(init::isFinishing);
		assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(init).getNextStartedActivity());
	}

	@Test
	public void offlineGoesByStoredUserType() throws Exception {
		storeLogin("2", "t001");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline, so the stored teacher type picks
		// the main screen with no request.
		shadowOf(cm).setActiveNetworkInfo(null);
		server.requests.clear();
		assertEquals(MainActivity.class.getName(), nextScreen(launch()).getComponent().getClassName());

		// Offline with empty tokens, the start opens login instead.
		storeTokens("");
		assertEquals(LoginActivity.class.getName(), nextScreen(launch()).getComponent().getClassName());
		assertTrue(server.requests.isEmpty());
	}

	@Test
	public void closesWhenTheTaskAlreadyRuns() throws Exception {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// A running task whose base is MainActivity makes the start screen finish at once.
		task.topActivity = task.baseActivity = new ComponentName(app, MainActivity.class);
		task.numActivities = 2;
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(task));
		Activity init = launch();
		assertTrue(init.isFinishing());
		// Idling for two more seconds shows that no delayed start of another screen follows.
		long end = System.currentTimeMillis() + 2000;
		await(() -> System.currentTimeMillis() > end);
		assertNull(shadowOf(init).getNextStartedActivity());
	}
}
