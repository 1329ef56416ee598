/*
 * Tests the cart, order submission and the current order through the market's 购物车 tab and the home
 * grid. cart logs in and builds that tab from its spec. After each tap, press and touch idle the
 * main looper, and waitFor polls for work done off the main thread, such as a list reloading or a
 * progress dialog giving way to the answer. Cart rows are compared as one string of name, demand,
 * amount and limit. After each change the local TrolleyDb and the server's cart and order lines
 * are checked. USER2 logs in with a current order already on the server.
 */
package com.velvilia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.velvilia.act.HomePage;
import com.velvilia.act.R;
import com.velvilia.act.historyIndent.CurentIndent;
import com.velvilia.act.market.MarketTab;
import com.velvilia.act.trolley.TrolleyActivity;
import com.velvilia.act.trolley.TrolleyCmd;
import com.velvilia.db.TrolleyDb;
import com.velvilia.tools.SystemUtils;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 11 (cart), 12 (submit or change the order) and 13 (current order). */
public class OrderJobsTest extends AppTest {
	/**
	 * The second account: it is used where a current order is needed, and as the other user whose
	 * local lines must stay out of USER's server cart.
	 */
	static final String USER2 = "100000000002", PWD2 = "654321", MOBILE2 = "13800000002";

	@Test
	public void cartShowsLinesAndTotalsEditsDeletesAndSwipesToTheMarket() throws Exception {
		TrolleyActivity act = cart(USER, PWD, MOBILE);
		ListView lv = act.findViewById(R.id.ListView01);
		assertEquals("购物车列表", text(act, R.id.TextView07));
		// Row fields are the name with its province tag, then demand, amount and limit. The total
		// of 14 is 10 + 4.
		assertEquals("[省内]青松(硬) 10 10 20", row(lv, 0));
		assertEquals("[省外]云岭(金) 5 4 50", row(lv, 1));
		assertEquals("合计：14条  3250元", text(act, R.id.TextView45));
		// an amount over the item's limit is cut to the limit
		lv.performItemClick(null, 0, 0);
		amount("25");
		// The toast names the limit. Demand keeps 25 while the amount is cut to 20, so 10 more at
		// 265 raise 3250 to 5900.
		assertEquals("青松(硬),单品限量：20 ", ShadowToast.getTextOfLatestToast());
		assertEquals("[省内]青松(硬) 25 20 20", row(lv, 0));
		assertEquals("合计：24条  5900元", text(act, R.id.TextView45));
		// long press → 删除 → confirm: the line leaves the cart here and on the server
		delete(lv, 1);
		waitFor(() -> !server.cart(USER).containsKey("1103001"));
		// a long horizontal swipe over the list goes to the market
		touch(lv, MotionEvent.ACTION_DOWN, 50);
		touch(lv, MotionEvent.ACTION_UP, 300);
		next(act, MarketTab.class);
	}

	@Test
	public void aLineWithoutAnAmountIsListedAndCountsNothing() throws Exception {
		HomePage home = login(USER, PWD, MOBILE);
		gridItem(home, 0, MarketTab.class);
		// An empty amount with a demand of 10 for 1101001. Only the other line's 4 then count: 4
		// items, 600.
		new TrolleyDb(home).updateCgt_numByCode("1101001", "", "10", USER);
		TrolleyActivity act = cartTab();
		ListView lv = act.findViewById(R.id.ListView01);
		assertEquals("[省内]青松(硬) 10  20", row(lv, 0));
		assertEquals("[省外]云岭(金) 5 4 50", row(lv, 1));
		assertEquals("合计：4条  600元", text(act, R.id.TextView45));
	}

	@Test
	public void onlyTheUsersOwnLinesGoToTheServerCart() throws Exception {
		HomePage home = login(USER, PWD, MOBILE);
		// a line that a user logged in before left in the local cart
		new TrolleyDb(home).addRow(new HashMap<String, Object>(
				Map.of("user_id", USER2, "cgt_code", "1104001", "cgt_num", "5", "cgt_demand", "5")));
		new TrolleyCmd().addTrolleyToService(home);
		// The server cart holds only USER's two lines, without 1104001.
		assertEquals(Map.of("1101001", 10, "1103001", 4), server.cart(USER));
	}

	@Test
	public void addsFromTheMarketListWithItsMultipleAndOffersSubstitutes() throws Exception {
		TrolleyActivity act = cart(USER, PWD, MOBILE);
		ListView lv = act.findViewById(R.id.ListView01);
		click(act, R.id.ImageButton03);
		// ImageButton03 opens the market list in a dialog, which is waited for until its view is a
		// ListView.
		waitFor(() -> shadowOf(lastDialog()).getView() instanceof ListView);
		ListView market = (ListView) shadowOf(lastDialog()).getView();
		// 远山(蓝) is ordered in multiples of 2: 7 is refused, 6 is added
		market.performItemClick(null, position(market, "1102002"), 0);
		amount("7");
		assertEquals("远山(蓝),单品倍数：2", ShadowToast.getTextOfLatestToast());
		// A refused multiple adds nothing, and the list still has its two lines.
		assertEquals(2, lv.getAdapter().getCount());
		amount("6");
		// The row shows 7 as the demand and 6 as the amount.
		assertEquals("[省外]远山(蓝) 7 6 10", row(lv, 2));
		// a demand of 6 over 远山(细支)'s low limit of 4: cut to 4, then substitutes are offered
		market.performItemClick(null, position(market, "1102001"), 0);
		amount("6");
		assertEquals("远山(细支),单品限量：4 ", ShadowToast.getTextOfLatestToast());
		// Confirming the cut amount brings up 替代品选择, which is found by its title among the shown
		// dialogs.
		press(lastDialog(), AlertDialog.BUTTON_POSITIVE);
		AlertDialog offer = (AlertDialog) ShadowDialog.getShownDialogs().stream()
				.filter(d -> "替代品选择".equals(shadowOf(d).getTitle())).findFirst().get();
		// The header states the shortfall: demand 6, ordered 4.
		assertEquals("远山(细支),需求：6,已订购：4;", text(shadowOf(offer).getView(), R.id.TextView01));
		TableLayout table = shadowOf(offer).getView().findViewById(R.id.TableLayout01);
		assertEquals(1, table.getChildCount());
		assertEquals("海棠(中支)", text(table.getChildAt(0), R.id.cgt_name));
		((EditText) table.getChildAt(0).findViewById(R.id.cgt_num)).setText("2");
		press(offer, AlertDialog.BUTTON_POSITIVE);
		assertEquals(5, lv.getAdapter().getCount());
		assertEquals("[省外]远山(细支) 6 4 4", row(lv, 3));
		assertEquals("[省外]海棠(中支) 2 2 10", row(lv, 4));
	}

	@Test
	public void clearsTheCartUnlessTheOrderIsWithTheBusinessSystem() throws Exception {
		TrolleyActivity act = cart(USER, PWD, MOBILE);
		SystemUtils.marketInfo.put("has_order", "2"); // a state the server may report; the stand-in never does
		click(act, R.id.ImageButton02);
		// With has_order at 2, clearing is refused with a toast; at 0 the confirm dialog comes up
		// instead.
		assertEquals("订单已提交业务系统,不允许删除！", ShadowToast.getTextOfLatestToast());
		SystemUtils.marketInfo.put("has_order", "0");
		click(act, R.id.ImageButton02);
		assertEquals("您确认要清空购物车吗？", shadowOf(lastDialog()).getMessage());
		press(lastDialog(), AlertDialog.BUTTON_POSITIVE);
		// Once the progress dialog gives way to the result, both the list and the table must be
		// empty.
		waitFor(() -> !(lastDialog() instanceof ProgressDialog));
		assertEquals("购物车清除成功！", shadowOf(lastDialog()).getMessage());
		assertEquals(0, ((ListView) act.findViewById(R.id.ListView01)).getAdapter().getCount());
		assertEquals(0, new TrolleyDb(act).getTableSize());
	}

	@Test
	public void submitsShowsTheServersAdjustmentAndChangesTheOrder() throws Exception {
		TrolleyActivity act = cart(USER, PWD, MOBILE);
		ListView lv = act.findViewById(R.id.ListView01);
		// A stock of 5, below the cart's 10, makes the server refuse the submit and lower the
		// line's limit to 5.
		server.setStock("1101001", 5);
		AlertDialog answer = submit(act);
		assertEquals("提示信息", shadowOf(answer).getTitle());
		assertEquals("部分卷烟可用量不足，已更新可用量，请修改订购数量[错误码:X1000]",
				((TextView) shadowOf(answer).getView()).getText().toString());
		assertEquals("[省内]青松(硬) 10 10 5", row(lv, 0));
		// The refused submit stores no order lines on the server.
		assertTrue(server.orderLines(USER).isEmpty());
		lv.performItemClick(null, 0, 0);
		amount("5");
		assertEquals("订单提交成功！", shadowOf(submit(act)).getMessage());
		assertEquals(Map.of("1101001", 5, "1103001", 4), server.orderLines(USER));
		// After a successful submit the header shows the effective date as yyyyMMdd, the
		// BASIC_ISO_DATE form.
		assertEquals("生效时间：" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE), text(act, R.id.TextView07));
		lv.performItemClick(null, 1, 1);
		amount("10");
		// Submitting while an order exists gives the change message and replaces the server's
		// lines.
		assertEquals("修改订单成功！", shadowOf(submit(act)).getMessage());
		assertEquals(Map.of("1101001", 5, "1103001", 10), server.orderLines(USER));
		// the lines shown still name the stored rows
		delete(lv, 1);
		assertNull(new TrolleyDb(act).getTrolleyObjectByCode("1103001"));
	}

	@Test
	public void currentOrderShowsItsLinesAndTotalsAndOpensThemInTheCartToEdit() throws Exception {
		CurentIndent act = gridItem(login(USER2, PWD2, MOBILE2), 4, CurentIndent.class);
		// TextView06 holds the total count, which fills in once the order has loaded.
		waitFor(() -> text(act, R.id.TextView06).length() > 0);
		// The delivery date is two days on, in the ISO form that LocalDate.toString gives.
		assertEquals("送货日期：" + LocalDate.now().plusDays(2), text(act, R.id.TextView10));
		ListView lines = act.findViewById(R.id.listdetail);
		assertEquals(2, lines.getAdapter().getCount());
		assertEquals("云岭(金)", ((Map<?, ?>) lines.getAdapter().getItem(0)).get("cgt_name"));
		assertEquals("20", text(act, R.id.TextView06));
		// 20 items in total for 1950.0, from two lines of 10 each.
		assertEquals("1950.0", text(act, R.id.TextView08));
		// 编辑: the market opens on its cart, which holds the order's lines
		click(act, R.id.Button02);
		next(act, MarketTab.class);
		// The market opens with 购物车 as its current tab.
		assertEquals("购物车", MarketTab.tab.getCurrentTabTag());
		TrolleyActivity cart = cartTab();
		ListView lv = cart.findViewById(R.id.ListView01);
		assertEquals("生效时间：" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE), text(cart, R.id.TextView07));
		assertEquals("[省外]云岭(金) 10 10 50", row(lv, 0));
		assertEquals("[省内]晨光(软) 10 10 50", row(lv, 1));
	}

	@Test
	public void deletesTheCurrentOrder() throws Exception {
		CurentIndent act = gridItem(login(USER2, PWD2, MOBILE2), 4, CurentIndent.class);
		click(act, R.id.clearImageButton02);
		assertEquals("您确认要删除当前订单吗？", shadowOf(lastDialog()).getMessage());
		press(lastDialog(), AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> "本期订单已删除!".equals(shadowOf(lastDialog()).getMessage()));
		// No progress dialog may still be showing once the answer is up.
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
		assertTrue(server.orderLines(USER2).isEmpty());
		// The neutral button on the answer leads back to the home page.
		press(lastDialog(), AlertDialog.BUTTON_NEUTRAL);
		next(act, HomePage.class);
	}

	@Test
	public void withNoOrderTheOrderingWindowIsShown() throws Exception {
		HomePage home = login(USER, PWD, MOBILE);
		((GridView) home.findViewById(R.homepage.gridview)).performItemClick(null, 4, 4);
		// With no order, grid item 4 starts no activity; it shows today's ordering window, from
		// 00:00 to 23:59, instead.
		assertNull(shadowOf(home).getNextStartedActivity());
		String day = LocalDate.now().toString();
		assertEquals("您本期的订货时间为" + day + " 00:00至" + day + " 23:59\n目前还没有提交订单！",
				shadowOf(lastDialog()).getMessage());
	}

	/** Logs in, opens the market and its tab 购物车. */
	TrolleyActivity cart(String user, String pwd, String mobile) throws Exception {
		gridItem(login(user, pwd, mobile), 0, MarketTab.class);
		return cartTab();
	}

	/** Builds the market's tab 购物车 and waits for the cart's lines. */
	static TrolleyActivity cartTab() throws Exception {
		TrolleyActivity act = Robolectric.buildActivity(TrolleyActivity.class,
				shadowOf(shadowOf(MarketTab.tab).getSpecByTag("购物车")).getContentAsIntent()).setup().get();
		waitFor(() -> ((ListView) act.findViewById(R.id.ListView01)).getAdapter() != null);
		// settle waits out the second load, so the rows that are read are final.
		settle(); // the list loads twice (onCreate, onResume)
		return act;
	}

	static AlertDialog submit(TrolleyActivity act) throws Exception {
		// Submission is sent as a touch down and up on ImageButton01 at x 0, and then its confirm
		// dialog is pressed.
		touch(act.findViewById(R.id.ImageButton01), MotionEvent.ACTION_DOWN, 0);
		touch(act.findViewById(R.id.ImageButton01), MotionEvent.ACTION_UP, 0);
		press(lastDialog(), AlertDialog.BUTTON_POSITIVE);
		// The answer dialog that replaces the progress dialog is the one returned.
		waitFor(() -> !(lastDialog() instanceof ProgressDialog));
		return lastDialog();
	}

	/** Long press on a cart line → 删除 → confirm, until the line has left the screen. */
	static void delete(ListView lv, int i) throws Exception {
		int before = lv.getAdapter().getCount();
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, i, i);
		((ListView) shadowOf(lastDialog()).getView()).performItemClick(null, 1, 1);
		press(lastDialog(), AlertDialog.BUTTON_POSITIVE);
		// Waits until the list has one row fewer, since the delete finishes off the main thread.
		waitFor(() -> lv.getAdapter().getCount() == before - 1);
	}

	/** Types an amount into the latest dialog and confirms it. */
	static void amount(String n) {
		((EditText) lastDialog().findViewById(R.id.EditText01)).setText(n);
		press(lastDialog(), AlertDialog.BUTTON_POSITIVE);
	}

	static void press(AlertDialog d, int which) {
		// performClick returns true only if the button has a click listener.
		assertTrue(d.getButton(which).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void touch(View v, int action, float x) {
		// Down time and event time are both now, metaState is 0 and y is fixed at 10; only the
		// action and x vary between calls.
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int position(ListView lv, String code) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (code.equals(((Map<?, ?>) lv.getAdapter().getItem(i)).get("cgt_code")))
				return i;
		// An unknown code fails the test with that code as the message.
		throw new AssertionError(code);
	}

	/** A cart row as shown: name, demand, amount, limit. */
	static String row(ListView lv, int i) {
		// Each row view is built fresh from the adapter, so the text read is what the adapter
		// shows right now.
		View v = lv.getAdapter().getView(i, null, lv);
		return text(v, R.id.cgt_name) + " " + text(v, R.id.cgt_demand) + " " + text(v, R.id.cgt_num) + " " + text(v, R.id.cgt_lmt);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
