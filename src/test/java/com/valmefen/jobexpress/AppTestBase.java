/*
 * Base for the app's Robolectric tests. Before each test it copies the server's data folder into a
 * fresh temp directory, starts SchoolServer on it, and points the JVM's HTTPS proxy and trust
 * store at that server, so real URL requests from the app reach it. Subclasses walk screens with
 * launch, open and nextScreen, use await to let background replies land, and use storeDomain or
 * storeLogin to leave the preferences a login would. Tests may edit files under data to change
 * replies, because each test has its own copy.
 */
package com.valmefen.jobexpress;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.valmefen.jobexpress.data.Preference.PreferaceUrl;
import com.valmefen.jobexpress.data.Preference.PreferenceUser;
import com.valmefen.jobexpress.entity.LoginResultEntity;
import com.valmefen.jobexpress.net.action.ActionStudentLogin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import school.SchoolServer;

/** Runs the app against the school server stand-in, on a copy of its data, reached through the proxy setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static final String URL_BASE = "https://demo.portal-one.example/";
	protected SchoolServer server;
	protected Path data;
	protected MApplication app;

	@Before
	public void startServer() throws Exception {
		data = Files.createTempDirectory("school");
		Path source = Paths.get("stubs/server/data");
		try (Stream<Path> files = Files.walk(source)) {
			for (Path f : (Iterable<Path>) files::iterator) {
				// Files.walk visits the source folder first and every folder before its contents.
				// Each path is copied under the same relative path, so a target folder always
				// exists before a file is put into it.
				Files.copy(f, data.resolve(source.relativize(f).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		server = SchoolServer.start(0, data);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(server.proxy.getLocalPort()));
		System.setProperty("javax.net.ssl.trustStore", SchoolServer.KEYSTORE.toString());
		System.setProperty("javax.net.ssl.trustStorePassword", SchoolServer.KEYSTORE_PASSWORD);
		app = (MApplication) RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() throws IOException {
		server.http.stop(0);
		server.proxy.close();
	}

	/** Idles the main looper until the condition holds; fails after 15 seconds. */
	protected static void await(BooleanSupplier condition) {
		// The condition is tested before the deadline, so a condition that is already true returns
		// without idling the looper.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// Idling runs work posted to the main thread, such as listener callbacks, and the
			// short sleep gives background threads time to reply.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Starts the activity an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
		// The class is loaded from the intent's component name, so only explicit intents can be
		// opened here.
		Class<T> clazz = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup drives the activity through create, start and resume, so it is already showing
		// when it is returned.
		return Robolectric.buildActivity(clazz, intent).setup().get();
	}

	/** The app as the launcher starts it. */
	protected Activity launch() throws ClassNotFoundException {
		return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Waits for the screen the activity starts next, and checks that it starts no other. */
	protected static Intent nextScreen(Activity activity) throws InterruptedException {
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda hand back the intent it took off the
		// started-activity queue.
		await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		// The pause and the extra idle give a late second startActivity a chance to appear before
		// the check below.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull("a second screen was started", shadowOf(activity).getNextStartedActivity());
		return next[0];
	}

	/** Keeps the school's urls as a login does, and restores them as a start does. */
	protected void storeDomain() {
		PreferaceUrl.getInstance().set(app, URL_BASE, URL_BASE, null, null, "demo", null, null);
		PreferaceUrl.getInstance().restore(app);
	}

	/** Signs in on the server and keeps what a login stores: the school's urls and the login result. */
	protected LoginResultEntity storeLogin(String type, String account) throws Exception {
		storeDomain();
		try (InputStream in = new URL(URL_BASE + "api/login?school=demo&password=123456&type=" + type
				+ "&account=" + account).openStream()) {
			String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			// The reply is parsed by the app's own student login handler, so the stored entity has
			// the same shape as one from a real login.
			LoginResultEntity entity = (LoginResultEntity) new ActionStudentLogin.StudentLoginHandler().handle(reply).obj;
			PreferenceUser.getInstace().setLoginInfo(app, entity);
			PreferenceUser.getInstace().setUserType(app, type);
			return entity;
		}
	}
}
