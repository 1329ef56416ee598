/*
 * Drives the account screens end to end against the OrderServer. Each test logs in, taps a home
 * grid position, builds the screen that position starts and checks what it shows or stores. Grid 1
 * is history, 2 quick order, 5 a tab host for password, balance and setup, 6 shop information and
 * 7 help. Tab screens are built from their spec's intent, and list rows are read as maps by key.
 * Expected dates are counted back from today.
 */
package com.velvilia;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabHost;

import com.velvilia.act.HomePage;
import com.velvilia.act.Login;
import com.velvilia.act.R;
import com.velvilia.act.balance.myBankAcc;
import com.velvilia.act.fast.LastTime;
import com.velvilia.act.historyIndent.HistoryIndent;
import com.velvilia.act.systemSetup.SetTab;
import com.velvilia.act.systemSetup.SystemHelp;
import com.velvilia.act.systemSetup.SystemSetup;
import com.velvilia.act.updatePassWord.UpdatePassWord;
import com.velvilia.act.userInformation.BasisInformation;
import com.velvilia.act.userInformation.ManageInformation;
import com.velvilia.act.userInformation.ManagementInformation;
import com.velvilia.act.userInformation.RoleStatus;
import com.velvilia.act.userInformation.UserInformationTab;
import com.velvilia.db.SystemSetDb;
import com.velvilia.db.TrolleyDb;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 14, 15, 17-21: history, quick order, password, balance, settings, shop information, help. */
public class AccountJobsTest extends AppTest {
	@Test
	public void historyListsPastOrdersAndAnOrdersLines() throws Exception {
		// The history list loads in the background, so the test waits until its list view exists.
		HistoryIndent his = gridItem(login(USER, PWD, MOBILE), 1, HistoryIndent.class);
		waitFor(() -> his.findViewById(R.HistoryIndent.data) != null);
		ListView list = his.findViewById(R.HistoryIndent.data);
		assertEquals(3, list.getCount());
		// Row 0 is the order from seven days ago, and the row clicked below is from fourteen days
		// ago, so the newest order comes first.
		assertEquals(day(7), cell(list, 0, "order_date"));
		assertEquals("636", text(his, R.HistoryIndent.sumnumber));
		assertEquals("73253.65", text(his, R.HistoryIndent.summoney)); // 3645.70 + 4000 + 65607.95
		list.performItemClick(null, 1, 1);
		// The detail replaces the content inside the same HistoryIndent activity, so its views are
		// looked up on his.
		waitFor(() -> his.findViewById(R.IndentDetail.detaildata) != null);
		assertEquals("订单明细(" + day(14) + ")", text(his, R.IndentDetail.title));
		ListView lines = his.findViewById(R.IndentDetail.detaildata);
		assertEquals(3, lines.getCount());
		assertEquals("青松(软)", cell(lines, 0, "order_cgt_name"));
	}

	@Test
	public void quickOrderAddsTheCheckedLinesOfAPastOrder() throws Exception {
		LastTime last = gridItem(login(USER, PWD, MOBILE), 2, LastTime.class);
		// Quick order opens on the latest order. update steps to an older one and nextdate back to
		// a newer one, and each change shows in the hint as 订购(date).
		waitTitle(last, 7);
		click(last, R.id.update); // older
		waitTitle(last, 14);
		click(last, R.id.update);
		waitTitle(last, 35);
		click(last, R.id.nextdate); // newer
		waitTitle(last, 14);
		ListView list = last.findViewById(R.id.listmode);
		assertEquals(3, list.getChildCount());
		for (int i = 0; i < list.getChildCount(); i++) {
			// Lines start checked: clicking the checkbox of 1105001 leaves that line out of what
			// is added, as the final assertion confirms.
			if ("1105001".equals(cell(list, i, "order_cgt_code"))) {
				list.getChildAt(i).findViewById(R.id.isneedtodinggou).performClick();
			}
		}
		click(last, R.id.submitdinggou);
		shown("您要将该期卷烟添加到购物车吗？").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "卷烟信息成功添加到购物车！".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, String> cart = new HashMap<>();
		// The where clause 1=1 returns every cart row, and the rows are keyed by code to read
		// their quantities.
		for (TrolleyDb.TrolleyObj o : new TrolleyDb(last).searchRow("1=1", null, null, null, null, null)) {
			cart.put(o.getCgt_code(), o.getCgt_num());
		}
		assertEquals("15", cart.get("1101002"));
		assertEquals("5", cart.get("1106001"));
		assertFalse(cart.containsKey("1105001"));
	}

	@Test
	public void passwordChangeChecksTheFieldsAndTheNewOneLogsIn() throws Exception {
		UpdatePassWord up = tab(gridItem(login(USER, PWD, MOBILE), 5, SetTab.class), "密码修改", UpdatePassWord.class);
		type(up, R.password.oldPassWord, PWD);
		type(up, R.password.newPassWord, "112233");
		// The confirmation differs from the new password by one digit, which must raise the
		// mismatch alert.
		type(up, R.password.confirmPassWord, "112234");
		click(up, R.password.submit);
		assertNotNull(shown("两次输入密码不一致！"));
		type(up, R.password.confirmPassWord, "112233");
		click(up, R.password.submit);
		waitFor(() -> shown("密码修改成功") != null);
		// The server itself records the change, not only the screen's message.
		assertTrue(server.passwordIs(USER, "112233"));
		// A fresh login with the old password is now refused with X0002, and the new password
		// reaches the home page.
		Login old = loginScreen();
		type(old, R.login.uid, USER);
		type(old, R.login.pwd, PWD);
		type(old, R.id.EditText01, MOBILE);
		click(old, R.login.bntlogin);
		waitFor(() -> shown("用户名或者密码错误！[错误码：X0002]") != null);
		login(USER, "112233", MOBILE);
	}

	@Test
	public void balanceComesFromTheServer() throws Exception {
		myBankAcc acc = tab(gridItem(login(USER, PWD, MOBILE), 5, SetTab.class), "我的余额", myBankAcc.class);
		ListView list = acc.findViewById(R.bank_acc.listdata);
		// The balance list fills asynchronously. Row 1 holds the title and amount, the same amount
		// the market load puts in bank_acc.
		waitFor(() -> list.getAdapter() != null);
		assertEquals("您的余额", cell(list, 1, "title"));
		assertEquals("20000.00", cell(list, 1, "value"));
	}

	@Test
	public void settingsAreSaved() throws Exception {
		SystemSetup setup = tab(gridItem(login(USER, PWD, MOBILE), 5, SetTab.class), "修改设置", SystemSetup.class);
		CheckBox pictures = setup.findViewById(R.systemSetup.isshowimage);
		// Pictures default to on and one click turns them off. chk is the box saved as
		// login_autologin.
		assertTrue(pictures.isChecked());
		pictures.performClick();
		setup.findViewById(R.systemSetup.chk).performClick();
		click(setup, R.systemSetup.bntsubmit);
		SystemSetDb db = new SystemSetDb(setup);
		assertEquals("true", db.getValue("login_autologin"));
		assertEquals("false", db.getValue("isshowimage"));
		// Saving ends by starting the home page.
		assertEquals(HomePage.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shopInformationIsFetchedSavedAndShown() throws Exception {
		UserInformationTab info = gridItem(login(USER, PWD, MOBILE), 6, UserInformationTab.class);
		BasisInformation basis = tab(info, "基础信息", BasisInformation.class);
		ListView list = basis.findViewById(R.user_information.listmode);
		// The basis tab fills its list from the server, and value then finds each field by its row
		// title.
		waitFor(() -> list.getAdapter() != null);
		assertEquals("城东便利店", value(basis, "客户名称"));
		assertEquals("零售客户", value(basis, "用户类型"));
		assertEquals("城区营销中心", value(tab(info, "管理信息", ManageInformation.class), "营销中心"));
		assertEquals("便利店", value(tab(info, "经营信息", ManagementInformation.class), "零售业态"));
		assertEquals("3", value(tab(info, "角色状态", RoleStatus.class), "级别"));
		// a reply without user_exp: only its return code is read as 0002
		info = gridItem(login(OrderJobsTest.USER2, OrderJobsTest.PWD2, OrderJobsTest.MOBILE2), 6, UserInformationTab.class);
		BasisInformation other = tab(info, "基础信息", BasisInformation.class);
		waitFor(() -> ((ListView) other.findViewById(R.user_information.listmode)).getAdapter() != null);
		// Only the phone and customer code are checked for the second shop.
		assertEquals("0731-80000012", value(other, "电话"));
		assertEquals("430100000102", value(other, "客户代码"));
	}

	@Test
	public void helpShowsThisConfigurationsText() throws Exception {
		SystemHelp help = gridItem(login(USER, PWD, MOBILE), 7, SystemHelp.class);
		// The help text is the hnhelp string resource of the configuration the app was built with.
		assertEquals(help.getString(R.string.hnhelp), text(help, R.id.HelpContent));
	}

	/** Builds a tab's screen from the intent its spec holds. */
	private static <T extends Activity> T tab(ActivityGroup host, String tag, Class<T> cls) {
		// The assertion fails when the tag leads to another class. The screen is then created,
		// started and resumed by Robolectric, outside the host.
		TabHost tabs = host.findViewById(R.id.edit_item_tab_host);
		Intent intent = shadowOf(shadowOf(tabs).getSpecByTag(tag)).getContentAsIntent();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static void waitTitle(LastTime last, int daysAgo) throws InterruptedException {
		// The hint reads 订购( followed by the order's date as yyyyMMdd and ), so daysAgo picks
		// which order must be on screen.
		waitFor(() -> text(last, R.market.hint).equals("订购(" + day(daysAgo) + ")"));
	}

	private static String value(Activity act, String title) {
		ListView list = act.findViewById(R.user_information.listmode);
		// Scans rows in order and returns the value of the first row whose title matches. It
		// returns null when none does, which makes the caller's assertEquals fail.
		for (int i = 0; i < list.getCount(); i++) {
			if (title.equals(cell(list, i, "title"))) {
				return cell(list, i, "value");
			}
		}
		return null;
	}

	private static String cell(ListView list, int row, String key) {
		// Rows are maps, and String.valueOf turns a missing key into the text null instead of
		// throwing.
		return String.valueOf(((Map<?, ?>) list.getItemAtPosition(row)).get(key));
	}

	private static String day(int daysAgo) {
		// BASIC_ISO_DATE gives yyyyMMdd with no separators, counted from the system clock's today.
		return LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.BASIC_ISO_DATE);
	}
}
