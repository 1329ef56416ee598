/*
 * Drives the login screen and the home page through Robolectric. Each test builds an activity,
 * types into its fields and clicks, then polls with waitFor until a dialog, toast or started
 * activity appears, because the app's replies arrive off the main thread. Prompts are answered by
 * confirm, which finds the dialog by its text, presses a button and idles the main looper so the
 * click's effects land before the next assert. The server and the saved settings in SystemSetDb
 * are shared with the app, so tests seed or change them before opening a screen. exits swaps the
 * security manager so that System.exit becomes an exception it can check.
 */
package com.velvilia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;

import com.velvilia.act.HomePage;
import com.velvilia.act.Login;
import com.velvilia.act.R;
import com.velvilia.act.balance.myBankAcc;
import com.velvilia.act.systemSetup.SetTab;
import com.velvilia.db.SystemSetDb;
import com.velvilia.db.TrolleyDb;
import com.velvilia.tools.SystemUtils;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1, 2 and 22-26: logging in and out, the call, the offline warning, the update, the session end. */
public class LoginJobsTest extends AppTest {
	@Test
	public void appStartsOnLoginWithItsFields() throws Exception {
		Login login = loginScreen();
		// isShown also requires every parent to be visible, so each id must really be on screen
		// and not only present in the layout.
		for (int id : new int[] { R.login.uid, R.login.pwd, R.id.EditText01, R.login.saveuser, R.login.savepwd, R.login.bntlogin }) {
			assertTrue(login.findViewById(id).isShown());
		}
	}

	@Test
	public void missingInputToasts() throws Exception {
		Login login = loginScreen();
		// The checks run in order: empty user id, then empty password, then the mobile number.
		// Each click stops at one toast, so every step moves one check further.
		click(login, R.login.bntlogin);
		assertEquals("请填写用户名!", ShadowToast.getTextOfLatestToast());
		type(login, R.login.uid, USER);
		click(login, R.login.bntlogin);
		assertEquals("请填写密码!", ShadowToast.getTextOfLatestToast());
		type(login, R.login.pwd, PWD);
		// The toast for this entry shows the number check refuses it before anything is sent.
		type(login, R.id.EditText01, "1380000000");
		click(login, R.login.bntlogin);
		assertEquals("请正确填写手机号码!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serverRefusals() throws Exception {
		Login login = loginScreen();
		type(login, R.login.uid, USER);
		// Each refusal keeps the typed user id and overwrites the password and the mobile, so all
		// three cases run on one screen without rebuilding it.
		refused(login, "000000", MOBILE, "用户名或者密码错误！[错误码：X0002]");
		refused(login, PWD, "13899999999", "登录用户和手机号码不匹配，请检查登录信息是否正确！[错误码：E-100]");
		refused(login, PWD, "13800000002", "登录用户和手机号码不匹配，请检查登录信息是否正确！[错误码：E-101]");
	}

	private static void refused(Login login, String pwd, String mobile, String message) throws Exception {
		type(login, R.login.pwd, pwd);
		type(login, R.id.EditText01, mobile);
		click(login, R.login.bntlogin);
		// The dialog is polled for by its message, and the assert then reads the title of that
		// same dialog.
		waitFor(() -> shown(message) != null);
		assertEquals("登陆失败", shadowOf(shown(message)).getTitle());
	}

	@Test
	public void logsInAndSavesUserAlone() throws Exception {
		Login login = loginScreen();
		type(login, R.login.uid, USER);
		type(login, R.login.pwd, PWD);
		type(login, R.id.EditText01, MOBILE);
		// Only the save-user box is ticked, which is why the next screen refills the user id and
		// mobile but leaves the password empty.
		login.findViewById(R.login.saveuser).performClick();
		click(login, R.login.bntlogin);
		// The home page starts only after the server answers, so the test polls for the started
		// intent before next takes it.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		next(login, HomePage.class);
		assertEquals(USER, SystemUtils.userInfo.get("user_id"));
		// A fresh login screen reads back what was saved.
		Login again = loginScreen();
		assertEquals(USER, text(again, R.login.uid));
		assertEquals("", text(again, R.login.pwd));
		assertEquals(MOBILE, text(again, R.id.EditText01));
		assertTrue(((CheckBox) again.findViewById(R.login.saveuser)).isChecked());
	}

	@Test
	public void autoLogin() throws Exception {
		// Auto-login reads these four keys when the screen starts.
		SystemSetDb set = new SystemSetDb(RuntimeEnvironment.getApplication());
		set.SaveValueOrUpdate("login_uid", USER);
		set.SaveValueOrUpdate("login_pwd", PWD);
		set.SaveValueOrUpdate("login_mobile", MOBILE);
		set.SaveValueOrUpdate("login_autologin", "true");
		set.SaveValueOrUpdate("login_pwd", "000000"); // no longer holds: the message, and the wait ends
		loginScreen();
		waitFor(() -> shown("用户名或者密码错误！[错误码：X0002]") != null);
		// After the failed auto-login, no progress dialog may still be showing over the error.
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
		// With the right password back, a new screen logs in by itself and opens the home page
		// without any click.
		set.SaveValueOrUpdate("login_pwd", PWD);
		Login login = loginScreen();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		next(login, HomePage.class);
		assertEquals(USER, SystemUtils.userInfo.get("user_id"));
	}

	@Test
	public void callsTheManager() throws Exception {
		HomePage home = login(USER, PWD, MOBILE);
		// The label carries the manager's number, and the call intent must use that same number.
		assertEquals("客户经理：13900000001", text(home, R.homepage.tel));
		click(home, R.homepage.tel);
		// The call starts only after this confirm. ACTION_CALL dials directly, unlike ACTION_DIAL.
		confirm("拨打客服电话？", AlertDialog.BUTTON_POSITIVE);
		Intent call = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000001", call.getDataString());
	}

	@Test
	public void exitSyncsTheCart() throws Exception {
		HomePage home = login(USER, PWD, MOBILE);
		TrolleyDb cart = new TrolleyDb(home);
		// The local line is set to 6 before the exit, so the server's cart must match it once the
		// exit has synced.
		cart.updateCgt_numByCode("1103001", "6", "6", USER);
		// Grid item 8 brings up the exit prompt that exits answers.
		item(home, 8);
		exits();
		// The local table is read into a code-to-count map, the same shape server.cart returns, so
		// the two maps compare directly.
		Map<String, Integer> local = new HashMap<>();
		for (TrolleyDb.TrolleyObj o : cart.searchRow("1=1", null, null, null, null, null))
			local.put(o.getCgt_code(), Integer.valueOf(o.getCgt_num()));
		assertEquals(Integer.valueOf(6), local.get("1103001"));
		assertEquals(local, server.cart(USER));
		assertTrue(home.isFinishing());
	}

	/** Back on the screen that nothing starts asks too, and its confirm ends the process. */
	@Test
	public void backOnTheTestScreenExits() throws Exception {
		com.velvilia.act.Test test = Robolectric.buildActivity(com.velvilia.act.Test.class).setup().get();
		// onKeyDown returns true when the activity handles the back key itself instead of
		// finishing.
		assertTrue(test.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		exits();
	}

	/** Confirms the prompt and expects the process to end. */
	private static void exits() throws Exception {
		SecurityManager sm = System.getSecurityManager();
		// checkPermission is left empty so that installing this manager, and restoring the old one
		// in finally, are allowed; only checkExit throws.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// The status goes into the message so the catch can check that it was 0.
				throw new SecurityException("exit " + status);
			}
		});
		try {
			confirm("您确认要退出吗？", AlertDialog.BUTTON_POSITIVE);
			// Reached only if confirming did not call System.exit.
			fail("the process went on");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restored in every case; if left in place, any later System.exit in the same JVM
			// would throw.
			System.setSecurityManager(sm);
		}
	}

	@Test
	public void offersMobileDataWhenOffline() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With the default network reported inactive, the login screen asks at start whether to
		// turn on mobile data.
		shadowOf(cm).setDefaultNetworkActive(false);
		loginScreen();
		confirm("无法连接到网络，是否开启移动网络？", AlertDialog.BUTTON_POSITIVE);
		assertEquals("移动网络已开启", ShadowToast.getTextOfLatestToast());
	}

	/** The download goes where the app writes it, its own files folder. */
	@Test
	@Config(shadows = PageLoads.class)
	public void updateDownloadsOrWaits() throws Exception {
		// apk is the file offered as the update, and its path goes into stub.update. got is where
		// the app saves the download, and its bytes must equal apk's.
		File apk = new File("target/resources.ap_"), got = new File(RuntimeEnvironment.getApplication().getFilesDir(), "yet.apk");
		System.setProperty("stub.update", apk.getPath());
		try {
			Login login = loginScreen();
			type(login, R.login.uid, USER);
			type(login, R.login.pwd, PWD);
			type(login, R.id.EditText01, MOBILE);
			// the host's package manager reads the downloaded file as this app's package
			PackageInfo info = new PackageInfo();
			info.packageName = login.getPackageName();
			shadowOf(login.getPackageManager()).setPackageArchiveInfo(got.getPath(), info);
			click(login, R.login.bntlogin);
			// The update prompt comes up after the login click. Its positive button downloads the
			// file and then starts the installer intent.
			confirm("发现新版本", AlertDialog.BUTTON_POSITIVE);
			waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
			Intent install = shadowOf(login).getNextStartedActivity();
			assertEquals("file://" + got.getPath(), install.getDataString());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertTrue(Arrays.equals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(got.toPath())));
			// A second login answered with the neutral button skips the update and goes on to the
			// home page, which then loads has_order into marketInfo.
			click(login, R.login.bntlogin);
			confirm("发现新版本", AlertDialog.BUTTON_NEUTRAL);
			next(login, HomePage.class);
			waitFor(() -> SystemUtils.marketInfo.get("has_order") != null);
			assertEquals(USER, SystemUtils.userInfo.get("user_id"));
		} finally {
			// Cleared in finally so that neither the property nor the downloaded file carries over
			// into other tests.
			System.clearProperty("stub.update");
			got.delete();
		}
	}

	@Test
	public void sessionEndedBackToLogin() throws Exception {
		HomePage home = login(USER, PWD, MOBILE);
		// Once the user's sessions are ended on the server, the app's next request gets the
		// session-ended answer.
		server.endSessions(USER);
		item(home, 5);
		next(home, SetTab.class);
		// The 我的余额 tab's intent is read from its tab spec and built into myBankAcc directly.
		Intent balance = shadowOf(shadowOf(SetTab.tabHost).getSpecByTag("我的余额")).getContentAsIntent();
		myBankAcc bank = Robolectric.buildActivity(myBankAcc.class, balance).setup().get();
		confirm("该账号已在其他地方登陆或长时间无操作，请重新登陆！", AlertDialog.BUTTON_POSITIVE);
		next(bank, Login.class);
		// sessionFlag is "1" after the return from an ended session.
		assertEquals("1", Login.sessionFlag);
		// another user logs in: the market is loaded again, with that user's current order
		login(OrderJobsTest.USER2, OrderJobsTest.PWD2, OrderJobsTest.MOBILE2);
		assertEquals("1", SystemUtils.marketInfo.get("has_order"));
	}

	/** The release notes page finishes loading, as it would on a device, after loadUrl returns. */
	@Implements(WebView.class)
	public static class PageLoads extends ShadowWebView {
		@RealObject
		WebView view;

		@Implementation
		@Override
		protected void loadUrl(String url) {
			super.loadUrl(url);
			// Posted to the main looper rather than called here, so onProgressChanged with 100
			// runs only after loadUrl has returned and the looper is idled.
			new Handler(Looper.getMainLooper()).post(() -> getWebChromeClient().onProgressChanged(view, 100));
		}
	}

	private static void confirm(String text, int button) throws Exception {
		waitFor(() -> shown(text) != null);
		assertTrue(shown(text).getButton(button).performClick());
		// Idling runs what the click posted to the main thread, so callers can assert immediately
		// afterwards.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void item(HomePage home, int position) {
		GridView grid = (GridView) home.findViewById(R.homepage.gridview);
		// performItemClick returns true only when an item click listener is set. The position is
		// passed as both position and id.
		assertTrue(grid.performItemClick(null, position, position));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
