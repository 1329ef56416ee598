/*
 * Tests the market tabs. market() logs in, opens home grid item 0 and builds the 卷烟超市 tab; list
 * then waits for the list's adapter, because the rows load off the main thread. Rows are read by
 * building each adapter view and taking text out by id, and the dialogs that a tap or long press
 * opens are reached through lastDialog. Cart changes are seen through TrolleyDb on the same
 * context, and server state through server.cart and server.favourites. Each step therefore waits
 * until one of these changes before it asserts.
 */
package com.velvilia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velvilia.act.HomePage;
import com.velvilia.act.R;
import com.velvilia.act.market.FavoritesList;
import com.velvilia.act.market.MarketTab;
import com.velvilia.act.market.SuperMarket;
import com.velvilia.act.search.SearchAct;
import com.velvilia.db.FavoritesDb;
import com.velvilia.db.TrolleyDb;
import com.velvilia.tools.SystemUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6-10: browse the market, add to cart, detail and description, favourites, search. */
public class MarketJobsTest extends AppTest {
	@Test
	public void browsesTheMarketAndSortsIt() throws Exception {
		SuperMarket sm = market();
		ListView lv = list(sm);
		// The hint totals what the cart already held after login: the number of items and the
		// amount of money.
		assertEquals("已订购14条，共3250.0元", ((TextView) sm.findViewById(R.market.hint)).getText().toString());
		assertEquals("[荐, 青松(硬), 20, 10]", row(lv, 0));
		// The price is parsed to a float, so 265 and 265.0 both pass.
		assertEquals(265f, Float.parseFloat(text(lv, 0, R.id.widget61)), 0);
		assertEquals("[促, 青松(软), 30, ]", row(lv, 1));
		assertEquals("[俏, 远山(细支), 4, ]", row(lv, 2));
		assertEquals("[新, 远山(蓝), 10, ]", row(lv, 3));
		assertEquals(11, lv.getAdapter().getCount()); // the sold-out 晨光(精品) is left out
		// The argument is the menu item id that is clicked. Each sort is checked by the row it
		// brings to the top.
		sort(sm, 2);
		assertEquals("晨光(软)", text(lv, 0, R.id.mview1));
		assertEquals("远山(细支)", text(lv, lv.getAdapter().getCount() - 1, R.id.mview1));
		sort(sm, 3);
		assertEquals("新", text(lv, 0, R.id.flagword));
		sort(sm, 4);
		assertEquals("远山(细支)", text(lv, 0, R.id.mview1));
		sort(sm, 1);
		assertEquals("青松(硬)", text(lv, 0, R.id.mview1));
	}

	@Test
	public void addsToTheCartWithLimitsMultiplesSubstitutesAndSync() throws Exception {
		// A stock of 1 puts the demand of 3 over the limit, which brings up the substitutes
		// dialog.
		server.setStock("1103002", 1); // 云岭(红) can be had only once
		ListView lv = list(market());
		order(lv, 5, "3"); // over the limit
		assertEquals("替代品列表", shadowOf(lastDialog()).getTitle().toString());
		assertTrue(ShadowToast.showedToast("卷烟信息成功添加到购物车！")); // the order time may come up after it
		ListView subs = (ListView) shadowOf(lastDialog()).getView().findViewById(R.id.tidailist);
		// The substitutes are read by name from the dialog's own list.
		assertEquals("[远山(蓝), 金桥(薄荷)]", names(subs, R.id.mview1));
		order(lv, 3, "7"); // 远山(蓝) goes in pairs
		order(lv, 3, "4"); // ordered again: its one line takes the new amount
		List<TrolleyDb.TrolleyObj> again = new TrolleyDb(lv.getContext()).searchRow("cgt_code = ?",
				new String[] { "1102002" }, null, null, null, null);
		// Size and amount are joined into one string so a single failure shows both: one line,
		// amount 4.
		assertEquals("1 4", again.size() + " " + again.get(0).getCgt_num());
		// These adds leave the server cart with only the two lines it had after login. The next
		// add triggers the sync that sends all ten lines.
		for (int i : new int[] { 2, 6, 7, 8, 9 }) {
			order(lv, i, "2");
		}
		assertEquals(2, server.cart(USER).size()); // synced on every 10th add only
		order(lv, 10, "2");
		waitFor(() -> server.cart(USER).size() == 10);
		assertEquals(1, (int) server.cart(USER).get("1103002"));
		assertEquals(4, (int) server.cart(USER).get("1102002"));
		TrolleyDb.TrolleyObj line = new TrolleyDb(lv.getContext()).getTrolleyObjectByCode("1103002");
		// The line keeps the stocked 1 as cgt_num and the requested 3 as cgt_demand.
		assertEquals("1/3", line.getCgt_num() + "/" + line.getCgt_demand());
	}

	@Test
	public void showsDetailAndDescription() throws Exception {
		ListView lv = list(market());
		// Menu entry 2 opens the detail dialog, whose list items are maps holding title and value;
		// entry 3 opens the description.
		menu(lv, 0, 2);
		waitFor(() -> "卷烟详细信息".equals(title()));
		Adapter detail = ((ListView) shadowOf(lastDialog()).getView()).getAdapter();
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < detail.getCount(); i++) {
			Map<?, ?> m = (Map<?, ?>) detail.getItem(i);
			lines.add(m.get("title") + ":" + m.get("value"));
		}
		// lines.toString() is the failure message, so a miss prints every line.
		assertTrue(lines.toString(), lines.contains("卷烟品牌:青松") && lines.contains("批发价格:265.00"));
		menu(lv, 0, 3);
		waitFor(() -> "卷烟介绍".equals(title()));
		assertEquals("青松(硬)选用优质烟叶，香气饱满，口感醇和。",
				((TextView) shadowOf(lastDialog()).getView()).getText().toString());
	}

	@Test
	public void keepsFavouritesAndOrdersFromThem() throws Exception {
		ListView lv = list(market());
		// Entry 0 adds the row to favourites; the toast is polled until it appears.
		menu(lv, 3, 0);
		waitFor(() -> ShadowToast.showedToast("卷烟信息已成功添加到收藏夹！"));
		assertTrue(server.favourites(USER).contains("1102002"));
		FavoritesList fl = tab("收藏夹", FavoritesList.class);
		TextView hint = (TextView) fl.findViewById(R.market.hint);
		assertEquals("收藏夹中共有4种卷烟", hint.getText().toString());
		assertFalse(fl.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))); // the system's
		ListView favs = list(fl);
		// Favourites are looked up by code rather than by position, because a removal shifts the
		// rows. Entry 3 removes here.
		menu(favs, pos(favs, "1104001"), 3);
		waitFor(() -> hint.getText().toString().equals("收藏夹中共有3种卷烟"));
		assertFalse(server.favourites(USER).contains("1104001"));
		assertEquals(3, new FavoritesDb(fl).getTableSize());
		int p = pos(favs, "1106002");
		// The limit shown beforehand is kept, to prove that an invalid amount changes nothing.
		String limit = text(favs, p, R.id.myjynum);
		favs.performItemClick(null, p, p);
		((EditText) shadowOf(lastDialog()).getView()).setText("1.5");
		lastDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(limit, text(favs, p, R.id.myjynum)); // not a whole number: nothing is added
		SystemUtils.marketInfo.remove("is_show_replace_cgt"); // a market that sends no substitutes setting
		order(favs, p, "2");
		assertEquals("2", new TrolleyDb(fl).getTrolleyObjectByCode("1106002").getCgt_num());
		assertTrue(ShadowToast.showedToast("卷烟信息成功添加到购物车！"));
	}

	@Test
	public void searchesByEveryCondition() throws Exception {
		list(market());
		SearchAct search = tab("搜索", SearchAct.class);
		// Each pick fires the spinner's selection listener through the idle. Together the four
		// filters leave one result.
		pick(search, R.controls.brand, "海棠");
		pick(search, R.controls.seltype, "常销");
		pick(search, R.controls.typelist, "混合型");
		pick(search, R.controls.pricelist, "50-100元");
		assertEquals("[海棠(硬)]", found(search));
		// 全部 resets every filter, so the initials search qs runs on its own.
		for (int id : new int[] { R.controls.brand, R.controls.seltype, R.controls.typelist, R.controls.pricelist }) {
			pick(search, id, "全部");
		}
		type(search, R.controls.jp, "qs");
		assertEquals("[青松(硬), 青松(软)]", found(search));
		((CheckBox) search.findViewById(R.controls.search_cx)).setChecked(true);
		assertEquals("[青松(软)]", found(search));
	}

	/** Home page grid item 0, then the supermarket tab with its list loaded. */
	private SuperMarket market() throws Exception {
		HomePage home = login(USER, PWD, MOBILE);
		GridView grid = (GridView) home.findViewById(R.homepage.gridview);
		// Item 0 opens the market tabs; the item's real view is passed along with the position.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		next(home, MarketTab.class);
		return tab("卷烟超市", SuperMarket.class);
	}

	private <T extends Activity> T tab(String tag, Class<T> cls) {
		// The tab's content intent is read from its spec and built directly into the given
		// activity class.
		return Robolectric.buildActivity(cls, shadowOf(shadowOf(MarketTab.tab).getSpecByTag(tag)).getContentAsIntent())
				.setup().get();
	}

	private static ListView list(Activity act) throws InterruptedException {
		ListView lv = (ListView) act.findViewById(R.id.listmode);
		// The adapter is polled for until it is set, since the rows arrive off the main thread.
		waitFor(() -> lv.getAdapter() != null);
		return lv;
	}

	private static String text(ListView lv, int pos, int id) {
		return ((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(id)).getText().toString();
	}

	/** Flag, name, limit and ordered count as the row shows them. */
	private static String row(ListView lv, int pos) {
		List<String> t = new ArrayList<String>();
		for (int id : new int[] { R.id.flagword, R.id.mview1, R.id.myjynum, R.id.myordnum }) {
			t.add(text(lv, pos, id));
		}
		return t.toString();
	}

	private static int pos(ListView lv, String code) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Rows are maps keyed by cgt_code. An unknown code fails the test with that code as
			// the message.
			if (code.equals(((Map<?, ?>) lv.getAdapter().getItem(i)).get("cgt_code"))) {
				return i;
			}
		}
		throw new AssertionError(code);
	}

	private static String title() {
		// A missing dialog and a dialog without a title both give null, so waitFor keeps polling
		// instead of throwing.
		CharSequence t = lastDialog() == null ? null : shadowOf(lastDialog()).getTitle();
		return t == null ? null : t.toString();
	}

	private static void sort(SuperMarket sm, int item) throws InterruptedException {
		ListView lv = list(sm);
		// The first row is kept to check that the list stays unchanged while the sort is still
		// running.
		Object first = lv.getAdapter().getItem(0);
		shadowOf(sm).clickMenuItem(item);
		// The latest dialog after the click is the sort's wait dialog, and the sort is over once
		// it closes.
		Dialog wait = ShadowDialog.getLatestDialog();
		Thread.sleep(300); // the sort's thread reads the table, the main thread stands still
		assertEquals(first, lv.getAdapter().getItem(0)); // the list changes on the main thread only
		waitFor(() -> !wait.isShowing());
	}

	/** Taps a row, types the amount, taps 订购 and waits until the cart holds one line more. */
	private static void order(ListView lv, int pos, String qty) throws InterruptedException {
		TrolleyDb db = new TrolleyDb(lv.getContext());
		// The whole table is taken as text, so both a new line and a changed amount count as a
		// change.
		String before = db.searchRow().toString();
		lv.performItemClick(null, pos, pos);
		AlertDialog d = lastDialog();
		View v = shadowOf(d).getView();
		((EditText) (v instanceof EditText ? v : v.findViewById(R.id.market_addtrolley_num))).setText(qty);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> !db.searchRow().toString().equals(before)); // a new line, or a changed one
	}

	/** Long press on a row, then the menu entry. */
	private static void menu(ListView lv, int pos, int entry) {
		// The long-click listener is called directly. The menu dialog's view is the list of its
		// entries.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, pos, pos);
		ListView items = (ListView) shadowOf(lastDialog()).getView();
		items.performItemClick(null, entry, entry);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pick(Activity act, int id, String value) {
		Spinner s = (Spinner) act.findViewById(id);
		for (int i = 0; i < s.getCount(); i++) {
			// Spinner items are matched with equals, so the items must be the strings passed in.
			if (value.equals(s.getItemAtPosition(i))) {
				s.setSelection(i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError(value);
	}

	/** Taps 搜索 and lists the names the filtered market shows. */
	private static String found(SearchAct search) throws Exception {
		click(search, R.controls.searchdo);
		// Searching starts a new SuperMarket holding the filtered list, and next takes it from the
		// started intent.
		return names(list(next(search, SuperMarket.class)), R.id.mview1);
	}

	private static String names(ListView lv, int id) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			names.add(text(lv, i, id));
		}
		return names.toString();
	}
}
