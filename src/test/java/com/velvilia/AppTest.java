/*
 * Common base for the job tests. Before each test it starts the OrderServer, points the app at it
 * and resets the app's static state, and after each test it waits for the app's threads to finish.
 * waitFor is the one polling loop that everything waits with: it idles the main looper so posted
 * messages run on the test thread. Helpers type, click, open the launcher screen, log in and
 * follow started intents into newly built activities.
 */
package com.velvilia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.velvilia.act.HomePage;
import com.velvilia.act.Login;
import com.velvilia.act.R;
import com.velvilia.tools.HttpUtils;
import com.velvilia.tools.SystemUtils;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stub.OrderServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: a fresh stand-in server for each test, always on the same port, since
 * Action copies HttpUtils.url when it loads; the screens are driven as the host would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static final String USER = "100000000001", PWD = "123456", MOBILE = "13800000001";
	protected OrderServer server;

	@Before
	public void startServer() throws Exception {
		// The first test asks for port 0, meaning any free port. The chosen port is saved in a
		// system property so every later test binds the same one.
		server = OrderServer.start(Integer.getInteger("stub.port", 0));
		System.setProperty("stub.port", "" + server.port());
		HttpUtils.url = "http://127.0.0.1:" + server.port() + "/app";
		// These statics outlive a single test, so the previous test's user and market data and the
		// HomePage flags are reset.
		SystemUtils.userInfo.clear();
		SystemUtils.marketInfo.clear();
		HomePage.initFlag = 0;
		HomePage.isEnterCgtMarket = true;
		// the app's data folder, which a device has from the install on
		new File(Environment.getDataDirectory(), "data/com.velvilia.act").mkdirs();
	}

	/** Lets the app's own threads end and their messages arrive, so none reaches the next test. */
	@After
	public void stopServer() throws InterruptedException {
		settle();
		server.stop();
	}

	/** Waits until no thread but this one runs the app's code. */
	protected static void settle() throws InterruptedException {
		// Polls through waitFor over every live thread's stack, skipping the calling thread.
		waitFor(() -> Thread.getAllStackTraces().entrySet().stream()
				.noneMatch(t -> t.getKey() != Thread.currentThread() && busy(t.getValue())));
	}

	/** A thread in the app's code, not parked in a looper of its own. */
	private static boolean busy(StackTraceElement[] stack) {
		boolean app = false;
		for (StackTraceElement e : stack) {
			// Any Looper.loop frame makes the thread count as idle, even when app frames sit above
			// it in a message it is handling.
			if (e.getClassName().equals("android.os.Looper") && e.getMethodName().equals("loop"))
				return false;
			app |= e.getClassName().startsWith("com.velvilia");
		}
		return app;
	}

	/** Idles the main looper until the condition holds (background threads run for real). */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		// 1200 rounds of 25 ms allow about 30 seconds. The condition is checked after each idle,
		// and once more at the end so a timeout fails with the message timed out.
		for (int i = 0; i < 1200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(25);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Builds the screen that the activity started, from the intent it sent. */
	protected static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
		// getNextStartedActivity consumes the intent, so each started screen can be taken only
		// once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no screen started", intent != null);
		// The failure message is the class that was actually started.
		assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(expected.getName()));
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** The app's start: the manifest's launcher activity. */
	protected static Login loginScreen() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.velvilia.act");
		// The first launcher match in the manifest is taken, and the cast below fails if it is not
		// Login.
		String launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0).get(0).activityInfo.name;
		return (Login) Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), main).setup().get();
	}

	protected static void type(Activity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	protected static void click(Activity act, int id) {
		View v = act.findViewById(id);
		// Asserts that a click listener handled the click, then runs what it posted to the main
		// looper.
		assertTrue(v.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in through the login screen and waits for the home page to load the market and the notices. */
	protected HomePage login(String user, String pwd, String mobile) throws Exception {
		final Login login = loginScreen();
		type(login, R.login.uid, user);
		type(login, R.login.pwd, pwd);
		type(login, R.id.EditText01, mobile);
		click(login, R.login.bntlogin);
		// peek leaves the intent in place so that next can consume it.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		HomePage home = next(login, HomePage.class);
		// has_order appears in marketInfo once the market load has stored it.
		waitFor(() -> SystemUtils.marketInfo.get("has_order") != null);
		settle(); // the notices too, so that their dialog comes up now
		return home;
	}

	protected static AlertDialog lastDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps a home page grid item and builds the screen it starts. */
	protected static <T extends Activity> T gridItem(HomePage home, int position, Class<T> expected) throws Exception {
		((GridView) home.findViewById(R.homepage.gridview)).performItemClick(null, position, position);
		return next(home, expected);
	}

	protected static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/** The shown alert with this title or message, or null (other screens' alerts may come up meanwhile). */
	protected static AlertDialog shown(String text) {
		// Walks every dialog shown so far and keeps only alerts still showing. String.valueOf lets
		// a missing title compare as the text null without throwing.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && d.isShowing() && (text.equals(String.valueOf(shadowOf(d).getTitle()))
					|| text.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))))
				return (AlertDialog) d;
		return null;
	}
}
