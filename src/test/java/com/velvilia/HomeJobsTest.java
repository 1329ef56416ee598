/*
 * Tests what the home page does after login against the OrderServer. It covers loading the market
 * tables, recovering from a failed load, fetching and unpacking cigarette pictures, and fetching,
 * listing and marking notices. Screens started from the home page are built from their intents
 * with next, and alerts are matched by message through lastDialog. Notice checks run on
 * NoticeThread, and its live threads are found by scanning stack traces.
 */
package com.velvilia;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvilia.act.HomePage;
import com.velvilia.act.Login;
import com.velvilia.act.R;
import com.velvilia.act.market.MarketTab;
import com.velvilia.act.market.SuperMarket;
import com.velvilia.act.nitifycation.NoticeDetail;
import com.velvilia.act.nitifycation.NoticeList;
import com.velvilia.act.nitifycation.NoticeThread;
import com.velvilia.act.notice.NoticeCategoryActivity;
import com.velvilia.db.Brand_name;
import com.velvilia.db.CigarDb;
import com.velvilia.db.Cgt_type;
import com.velvilia.db.FavoritesDb;
import com.velvilia.db.NoticeContentDb;
import com.velvilia.db.NoticeListDb;
import com.velvilia.db.Sale_ploy;
import com.velvilia.db.SystemSetDb;
import com.velvilia.db.TrolleyDb;
import com.velvilia.tools.HttpDownloader;
import com.velvilia.tools.SystemUtils;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3, 4, 5 and 16: what the home page loads after login, pictures and notices. */
public class HomeJobsTest extends AppTest {
	@Test
	public void loadsTheMarket() throws Exception {
		HomePage home = login(USER, PWD, MOBILE);
		// The market load fills marketInfo and each local table; the counts are those the
		// OrderServer serves.
		assertEquals("5", SystemUtils.marketInfo.get("co_min_qty"));
		assertEquals("20000.00", SystemUtils.marketInfo.get("bank_acc"));
		assertEquals(12, new CigarDb(home).getTableSize());
		assertEquals(3, new FavoritesDb(home).getTableSize());
		assertEquals(2, new TrolleyDb(home).getTableSize());
		assertEquals(6, new Brand_name(home).getTableSize());
		assertEquals(3, new Cgt_type(home).getTableSize());
		assertEquals(1, new Sale_ploy(home).getTableSize());
	}

	@Test
	public void failedLoadOffersReload() throws Exception {
		final Login login = loginScreen();
		type(login, R.login.uid, USER);
		type(login, R.login.pwd, PWD);
		type(login, R.id.EditText01, MOBILE);
		click(login, R.login.bntlogin);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		// Stopping the server after login succeeded, but before HomePage is built, makes only the
		// market load fail.
		server.stop();
		next(login, HomePage.class);
		waitFor(() -> "卷烟超市数据加载失败！".equals(message(lastDialog())));
		AlertDialog prompt = lastDialog();
		// The failure alert's positive button is labelled 重新加载 and runs the load again.
		assertEquals("重新加载", prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// the server is still down: the reload runs again and fails again
		waitFor(() -> lastDialog() != prompt && "卷烟超市数据加载失败！".equals(message(lastDialog())));
		// the screen made again meanwhile (turned) has no loading dialog: the next failure is shown there too
		AlertDialog again = lastDialog();
		Robolectric.buildActivity(HomePage.class).setup();
		again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> lastDialog() != again && "卷烟超市数据加载失败！".equals(message(lastDialog())));
	}

	@Test
	public void firstLoginFetchesPictures() throws Exception {
		File dir = new File(Environment.getDataDirectory(), "data/com.velvilia.act/image");
		// Emptying the picture folder first makes login fetch the pictures again.
		for (File f : dir.exists() ? dir.listFiles() : new File[0])
			f.delete();
		HomePage home = login(USER, PWD, MOBILE);
		waitFor(() -> "2".equals(new SystemSetDb(home).getValue("imageversion")));
		// 12 files, the same count as the cigarette table holds in loadsTheMarket.
		assertEquals(12, dir.listFiles().length);
		((AdapterView<?>) home.findViewById(R.homepage.gridview)).performItemClick(null, 0, 0);
		next(home, MarketTab.class);
		// MarketTab.tab is a static TabHost, and the 卷烟超市 tab's intent is built into SuperMarket
		// directly.
		SuperMarket market = Robolectric.buildActivity(SuperMarket.class,
				shadowOf(shadowOf(MarketTab.tab).getSpecByTag("卷烟超市")).getContentAsIntent()).setup().get();
		ListView list = market.findViewById(R.id.listmode);
		waitFor(() -> list.getAdapter() != null);
		list.performItemClick(null, 0, 0);
		View picture = lastDialog().findViewById(R.id.market_addtrolley_image);
		assertEquals(View.VISIBLE, picture.getVisibility());
		// Tapping the first product opens an add-to-cart dialog whose picture view is visible and
		// has a background.
		assertNotNull(picture.getBackground());
	}

	/** A picture download that breaks off is reported as failed. */
	@Test
	public void brokenPictureDownloadFails() throws Exception {
		ServerSocket zip = new ServerSocket(0);
		new Thread(() -> {
			try (Socket s = zip.accept()) {
				s.getInputStream().read(new byte[1000]);
				// The headers promise 10000 bytes, but only 3000 follow.
				s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 10000\r\n\r\n".getBytes());
				s.getOutputStream().write(new byte[3000]);
				Thread.sleep(200);
				// A linger time of 0 makes the close reset the connection, so the reader sees an
				// error rather than a clean end.
				s.setSoLinger(true, 0); // the connection drops
			} catch (Exception e) {
			}
		}).start();
		// downFile runs on the test thread while the lambda's thread serves, and it returns -1 for
		// the broken transfer.
		assertEquals(-1, new HttpDownloader().downFile("http://127.0.0.1:" + zip.getLocalPort() + "/images.zip",
				"data/com.velvilia.act/imagezip", "/Image.zip"));
		zip.close();
	}

	@Test
	public void offersNewNotices() throws Exception {
		HomePage home = login(USER, PWD, MOBILE);
		waitForNotices();
		// Two notices are stored, and the content for id 1001 is kept locally.
		assertEquals(2, new NoticeListDb(home).getTableSize());
		assertTrue(new NoticeContentDb(home).searchContent("1001").contains("本周期订货时间为每日全天"));
		// The positive button of the 您有新公告 alert opens the notice list.
		lastDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		ListView list = next(home, NoticeList.class).findViewById(R.id.ListView01);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("本周期订货安排", title(list, 0).getText().toString());
	}

	@Test
	public void noticesAreListedMarkedReadAndShown() throws Exception {
		HomePage home = login(USER, PWD, MOBILE);
		waitForNotices();
		((AdapterView<?>) home.findViewById(R.homepage.gridview)).performItemClick(null, 3, 3);
		NoticeList notices = next(home, NoticeList.class);
		ListView list = notices.findViewById(R.id.ListView01);
		// The list fills in the background, so the test waits for both rows.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("本周期订货安排", title(list, 1).getText().toString());
		// An unread title is bold; after its detail is opened, the same row is drawn normal.
		assertEquals(Typeface.BOLD, title(list, 1).getTypeface().getStyle());
		list.performItemClick(null, 1, 1);
		NoticeDetail detail = next(notices, NoticeDetail.class);
		assertEquals("本周期订货安排", ((TextView) detail.findViewById(R.id.TextView01)).getText().toString());
		WebView page = detail.findViewById(R.id.WebView01);
		// The detail page loads its HTML through loadDataWithBaseURL, asynchronously.
		waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("本周期订货时间为每日全天"));
		assertEquals(Typeface.NORMAL, title(list, 1).getTypeface().getStyle());
	}

	@Test
	public void noticeCheckMakesRoomAndEnds() throws Exception {
		// Threads left by earlier tests are recorded so that only this test's notice thread is
		// awaited.
		Set<Thread> earlier = noticeThreads(); // other tests left their notice dialogs open
		NoticeContentDb contents = new NoticeContentDb(RuntimeEnvironment.getApplication());
		// Forty earlier contents are stored before login, starting with old0.
		for (int i = 0; i < 40; i++)
			contents.insertContent("old" + i, "<p>旧公告</p>");
		login(USER, PWD, MOBILE);
		waitForNotices();
		assertEquals("", contents.searchContent("old0")); // the oldest content gave way
		lastDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// once its dialog is answered, the notice check's thread ends
		waitFor(() -> earlier.containsAll(noticeThreads()));
	}

	/** The category screen (behind a Constants switch): a failed load says so, and back at the top closes it. */
	@Test
	public void noticeCategoriesReportAFailedLoadAndCloseOnBack() throws Exception {
		server.stop();
		// Built directly with the server down, so its load fails and shows a toast.
		NoticeCategoryActivity categories = Robolectric.buildActivity(NoticeCategoryActivity.class).setup().get();
		waitFor(() -> "获取数据失败！".equals(ShadowToast.getTextOfLatestToast()));
		// Back is sent as a down event and then an up event, as a device sends it.
		categories.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		categories.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(categories.isFinishing());
	}

	private void waitForNotices() throws InterruptedException {
		// lastDialog is the latest alert of any screen, so the test polls until it carries the
		// notice message.
		waitFor(() -> "您有新公告".equals(message(lastDialog())));
	}

	private static String message(AlertDialog d) {
		// Null-safe, so waitFor can poll before any alert exists.
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	private static TextView title(ListView list, int row) {
		// Builds a fresh row view from the adapter, with no recycled view, to read the title's
		// style as currently bound.
		return (TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.notice_title);
	}

	private static Set<Thread> noticeThreads() {
		// Any thread with a NoticeThread frame anywhere on its stack counts, whether it is running
		// or waiting.
		return Thread.getAllStackTraces().entrySet().stream().filter(t -> Arrays.stream(t.getValue())
				.anyMatch(e -> e.getClassName().equals(NoticeThread.class.getName()))).map(Map.Entry::getKey).collect(Collectors.toSet());
	}
}
