/*
 * Runs the ordering checks against rows written straight into the local databases and against
 * settings in SystemUtils.marketInfo. market() runs before every test: it loads the four
 * cigarettes and switches on a per-item multiple of 5. Each test then adjusts settings with set(),
 * rewrites the cart with cart() where a cart check is involved, and calls one TrolleyCmd or
 * MarketCtrl check. check(), edit() and msg() flatten each result into one string, so a single
 * assertEquals compares every field and a failure shows all of them. Only the balance check,
 * submitting and the limit lookup for a code with no local row reach the server, through HttpUtils
 * after the inherited login().
 */
package com.velvilia;

import android.content.ContentValues;
import android.content.Context;

import com.velvilia.act.market.MarketCtrl;
import com.velvilia.act.trolley.ResObj;
import com.velvilia.act.trolley.TrolleyCmd;
import com.velvilia.act.trolley.TrolleyCmd.OrderNumObj;
import com.velvilia.db.CigarDb;
import com.velvilia.db.Sale_ploy;
import com.velvilia.db.TrolleyDb;
import com.velvilia.db.TrolleyDb.TrolleyObj;
import com.velvilia.tools.HttpUtils;
import com.velvilia.tools.SystemUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * The ordering rules of MarketCtrl and TrolleyCmd, on local rows; only the balance check asks the
 * server. Cigarettes: code|qty_lmt|is_multi|is_co_lmt|is_co_multi|inprovince.
 */
public class OrderRulesTest extends AppTest {
	/**
	 * market() splits each entry on the pipe. The tests below rely on code 3's limit of 3 and code
	 * 4's limit of 99999.
	 */
	private static final String[] CIGARS = { "1|20|0|1|1|省内", "2|22|1|1|0|省外", "3|3|0|0|0|省外", "4|99999|0|0|0|省外" };
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void market() {
		List<ContentValues> lv = new ArrayList<ContentValues>();
		for (String c : CIGARS) {
			String[] f = c.split("\\|");
			lv.add(values("cgt_code", f[0], "cgt_name", "烟" + f[0], "qty_lmt", f[1], "is_multi", f[2], "is_co_lmt", f[3],
					"is_co_multi", f[4], "inprovince", f[5], "um_sale_name", "条"));
		}
		new CigarDb(ctx).insterCigarDb(lv);
		// cart() writes its rows under this user id, so the cart checks see them. Of the settings
		// that follow, cgt_qty_multi 5 is the multiple the edit tests round to.
		// is_show_replace_cgt 5 lies between the two limits, 3 and 20, that the substitute test
		// uses.
		SystemUtils.userInfo.put("user_id", "u1");
		set("is_cgt_qty_multi", "1", "cgt_qty_multi", "5", "is_show_replace_cgt", "5", "has_order", "0");
	}

	/**
	 * Reads the arguments as key, value pairs. An odd count makes kv[i + 1] run past the end of
	 * the array and throw.
	 */
	private static ContentValues values(String... kv) {
		ContentValues cv = new ContentValues();
		for (int i = 0; i < kv.length; i += 2) {
			cv.put(kv[i], kv[i + 1]);
		}
		return cv;
	}

	/**
	 * Writes into the static map the tests change to steer the checks. A value set here stays for
	 * the rest of the test unless it is overwritten or removed, as orderTotals does with
	 * co_max_qty.
	 */
	private static void set(String... kv) {
		for (int i = 0; i < kv.length; i += 2) {
			SystemUtils.marketInfo.put(kv[i], kv[i + 1]);
		}
	}

	/** Replaces the cart by these code/amount pairs of user u1, price 10 each. */
	private List<TrolleyObj> cart(int... codeNum) {
		List<ContentValues> lv = new ArrayList<ContentValues>();
		for (int i = 0; i < codeNum.length; i += 2) {
			// cgt_num and cgt_demand get the same amount. At price 10, 2000 units come to 20000,
			// the figure the balance test turns on.
			String n = "" + codeNum[i + 1];
			lv.add(values("user_id", "u1", "cgt_code", "" + codeNum[i], "cgt_name", "烟" + codeNum[i], "cgt_num", n,
					"cgt_demand", n, "cgt_price", "10", "cgt_retail", "12", "cgt_sale", "条"));
		}
		TrolleyDb db = new TrolleyDb(ctx);
		db.insterTrolley(lv);
		return db.searchRow(null, null, null, null, null, null);
	}

	/**
	 * CheackOrder is always asked about cigarette "1". Its three results are joined with slashes,
	 * so {-1, 18, 20} reads as "-1/18/20".
	 */
	private static String check(int num, String lmt, String multi) {
		String[] r = MarketCtrl.CheackOrder("1", num, lmt, multi);
		return r[0] + "/" + r[1] + "/" + r[2];
	}

	/**
	 * The result reads amount/flag/insteadFlag/message. For example, "20/true/false/..." means the
	 * amount was cut to 20, flagged, and no substitute was offered.
	 */
	private String edit(String edit, String demand, String code) {
		OrderNumObj o = new TrolleyCmd().getOrderNumObj(edit, demand, code, ctx);
		return o.getOrderNum() + "/" + o.isFlag() + "/" + o.isInsteadFlag() + "/" + o.getInfoMsg();
	}

	/**
	 * A passing check reads as "ok" and a refusal as its message, so the assertions compare the
	 * message text itself.
	 */
	private static String msg(ResObj r) {
		return r.result ? "ok" : r.getMsg();
	}

	@Test
	public void orderCheckOverTheLimit() {
		set("cgt_qty_multi", "6");
		// With cgt_qty_multi 6, 24 over the limit of 20 is expected back as 18, the largest
		// multiple of 6 not above 20, with code -1. 25 gives the same 18 with -2. With the item's
		// multiple off, the amount is cut to the limit itself.
		assertEquals("-1/18/20", check(24, "20", "1"));
		assertEquals("-2/18/20", check(25, "20", "1"));
		assertEquals("-3/20/20", check(25, "20", "0"));
		// A limit of "9999" is expected to act like no limit. 20000 is kept and gets -6, the same
		// code a within-limit amount without a multiple gets.
		assertEquals("-6/20000/9999", check(20000, "9999", "0"));
	}

	@Test
	public void orderCheckWithinTheLimit() {
		set("cgt_qty_multi", "6");
		assertEquals("-4/12/20", check(12, "20", "1"));
		// 13 is within 20 but is not a multiple of 6, so it is expected to drop to 12 with -5. 12
		// itself stays, with -4.
		assertEquals("-5/12/20", check(13, "20", "1"));
		assertEquals("-6/13/20", check(13, "20", "0"));
		set("is_cgt_qty_multi", "0");
		// With the market-wide is_cgt_qty_multi off, the item's own flag "1" no longer rounds, so
		// 13 stays.
		assertEquals("-6/13/20", check(13, "20", "1"));
	}

	@Test
	public void orderCheckRefusals() {
		// A negative amount is expected to give -8 with both numbers zeroed. A negative limit
		// gives -1 with the amount 0. A limit that is not a number gives -7 and passes the amount
		// and limit back unchanged.
		assertEquals("-8/0/0", check(-1, "20", "1"));
		assertEquals("-1/0/-1", check(13, "-1", "1"));
		assertEquals("-7/13/x", check(13, "x", "1"));
	}

	@Test
	public void editedAmountIsCutToLimitAndMultiple() {
		// Code 1 has is_multi 0, so 25 is cut only to its limit of 20. The message keeps the
		// trailing space that separates it from a multiple part.
		assertEquals("20/true/false/单品限量：20 ", edit("25", "25", "1"));
		// Code 2 has limit 22 and is_multi 1. 25 goes to 20, the largest multiple of 5 not above
		// 22. Both rules are named, with the limit shown as 22.
		assertEquals("20/true/false/单品限量：22 单品倍数：5", edit("25", "25", "2"));
		// 7 is within 22, so only the multiple applies and 7 drops to 5.
		assertEquals("5/true/false/单品倍数：5", edit("7", "7", "2"));
		// Code 4's limit of 99999 is expected to leave 100000 untouched, unflagged and with an
		// empty message.
		assertEquals("100000/false/false/", edit("100000", "100000", "4"));
	}

	@Test
	public void substitutesOfferedOnlyUnderALowLimit() {
		// Code 3 has limit 3 and demand 10: the amount 3 is kept unflagged and the substitute flag
		// is set. Code 1, with limit 20 and demand 30, gets no substitute even though its demand
		// also exceeds the amount.
		assertEquals("3/false/true/", edit("3", "10", "3"));
		assertEquals("20/false/false/", edit("20", "30", "1"));
	}

	@Test
	public void editedAmountKeptWhenTheLimitCannotBeHad() {
		// code 9 has no local limit; a server address that cannot be requested makes its lookup fail
		HttpUtils.SERVERURL = "http://no such host";
		try {
			// Code 9 has no local row. Both a host that cannot be reached and an answer refused
			// for lack of a session are expected to keep the amount 8, set the flag and give the
			// same try-again message.
			assertEquals("8/true/false/暂时不能订购，请稍候再试！", edit("8", "8", "9"));
			// the stand-in answers a request without a session with its code 0001
			HttpUtils.SERVERURL = HttpUtils.url;
			assertEquals("8/true/false/暂时不能订购，请稍候再试！", edit("8", "8", "9"));
		} finally {
			// Reset in finally, so a failed assertion does not leave either address for the tests
			// that follow.
			HttpUtils.SERVERURL = "";
		}
	}

	@Test
	public void orderTotals() {
		TrolleyCmd cmd = new TrolleyCmd();
		set("co_min_qty", "10", "co_max_qty", "");
		// co_max_qty is empty, so only the minimum is named. Code 3 has is_co_lmt 0, so of the 55
		// units only code 1's 5 count, and 5 is below 10.
		assertEquals("当前订单不满足订单限量，订单最小限量:10", msg(cmd.checkTotal(cart(1, 5, 3, 50), ctx)));
		SystemUtils.marketInfo.remove("co_max_qty");
		// With no maximum key at all, 20 units of code 1 pass the minimum of 10.
		assertEquals("ok", msg(cmd.checkTotal(cart(1, 20), ctx)));
		set("co_max_qty", "30");
		// Codes 1 and 2 both count toward the limit. 20 + 15 = 35 is above 30, so the message
		// gives the range.
		assertEquals("当前订单不满足订单限量，订单限量范围:10-30", msg(cmd.checkTotal(cart(1, 20, 2, 15), ctx)));
		set("is_co_qty_multi", "1", "co_qty_multi", "10");
		// Only code 1 has is_co_multi 1, and its 15 is not a multiple of 10. The limit total of 25
		// still lies within 10-30, so only the multiple fails.
		assertEquals("当前订单不满足订单倍数，订购总量必须是:10的倍数", msg(cmd.checkTotal(cart(1, 15, 2, 10), ctx)));
		// Code 1's 20 is a multiple of 10, and codes 1 and 2 total 25, within 10-30. Code 3's 3
		// counts toward neither rule.
		assertEquals("ok", msg(cmd.checkTotal(cart(1, 20, 2, 5, 3, 3), ctx)));
	}

	@Test
	public void provinceShareCap() {
		TrolleyCmd cmd = new TrolleyCmd();
		set("is_ctrl_imported", "3", "rate_imported", "20");
		// rate_imported 20 caps in-province code 1 at 80%. 30 of 40 is 75% and passes.
		assertEquals("ok", msg(cmd.checkInorOutProvince(cart(1, 30, 2, 10), ctx)));
		// 32 of 40 is exactly 80% and is refused, so the share has to stay below the cap.
		assertEquals("省内烟的比例不得超过80%,请修改订购数量", msg(cmd.checkInorOutProvince(cart(1, 32, 2, 8), ctx)));
		set("is_ctrl_imported", "2");
		// With is_ctrl_imported 2 the test expects no share check at all: a cart that is entirely
		// in-province passes.
		assertEquals("ok", msg(cmd.checkInorOutProvince(cart(1, 40), ctx)));
	}

	/** Rule rows: unsale code, sale code, unsale_qty, sale_qty; the tip is "t" + unsale + sale. */
	private void rules(String... rows) {
		List<ContentValues> lv = new ArrayList<ContentValues>();
		for (String r : rows) {
			String[] f = r.split("\\|");
			// rule_tip is the text checkMatch is expected to return when the rule is broken, so
			// the row "3|1|2|5" yields "t31".
			lv.add(values("unsale_cgt_code", f[0], "sale_cgt_code", f[1], "unsale_qty", f[2], "sale_qty", f[3], "rule_tip", "t" + f[0] + f[1]));
		}
		new Sale_ploy(ctx).insterSale(lv);
		set("is_saleploy_chk", "1", "List_sale_ploy_count", "" + rows.length);
	}

	@Test
	public void exclusiveSaleRules() {
		TrolleyCmd cmd = new TrolleyCmd();
		rules("3|1|2|5");
		cart(1, 10, 3, 4);
		// 10 of code 1 is two full lots of 5, which matches 4 = 2 × 2 units of code 3.
		assertEquals("ok", msg(cmd.checkMatch(ctx)));
		cart(1, 12, 3, 5);
		// 12 of code 1 is still only two full lots of 5, so 5 of code 3 is more than the 4
		// allowed.
		assertEquals("t31", msg(cmd.checkMatch(ctx)));
		cart(1, 5);
		assertEquals("t31", msg(cmd.checkMatch(ctx)));
		set("is_saleploy_chk", "0");
		// The same TrolleyCmd now passes, so the switch is read at every call.
		assertEquals("ok", msg(cmd.checkMatch(ctx)));
	}

	@Test
	public void rulesSharingOneItemClaimItsUnitsOnce() {
		rules("3|1|2|5", "3|2|2|5");
		cart(1, 5, 2, 5, 3, 3);
		// Each rule alone allows 2 of code 3 for the 5 of its sale code, and the 3 units are not
		// split between the rules. Both tips are therefore expected, joined by a newline in rule
		// order.
		assertEquals("t31\nt32", msg(new TrolleyCmd().checkMatch(ctx)));
	}

	@Test
	public void balanceCheckOnAndOff() throws Exception {
		login(USER, PWD, MOBILE);
		TrolleyCmd cmd = new TrolleyCmd();
		set("is_balance_check", "0");
		// With the check off, 5000 units at 10, which is 50000, pass.
		assertEquals("ok", msg(cmd.checkMoney(cart(1, 5000), ctx)));
		set("is_balance_check", "1");
		assertEquals("ok", msg(cmd.checkMoney(cart(1, 1000, 2, 1000), ctx)));
		// 2000 units (20000) pass and 2001 units (20010) fail, so the balance reported for the
		// logged-in user lies between the two.
		assertEquals("余额不足！", msg(cmd.checkMoney(cart(1, 1000, 2, 1001), ctx)));
	}

	@Test
	public void submitRefusedEarly() {
		TrolleyCmd cmd = new TrolleyCmd();
		// A row for user u2 does not count: with no u1 rows, the cart is reported empty.
		new TrolleyDb(ctx).insterTrolley(Arrays.asList(values("user_id", "u2", "cgt_code", "1", "cgt_name", "烟1")));
		assertEquals("购物车中没有物品！", msg(cmd.submitOrder(ctx)));
		cart(1, 20, 2, 23);
		// Code 2's limit is 22, so 23 is refused, naming the cigarette and its available amount.
		assertEquals("烟2的可用量为:22!请修改该卷烟的订购数量后再提交订单[错误码：X0009]", msg(cmd.submitOrder(ctx)));
		set("has_order", "1");
		// has_order 1 makes the submit an update, and it is refused because no order number is
		// stored.
		assertEquals("无法更新订单，当前订单编号为空！[错误码：X0007]", msg(cmd.submitOrder(ctx)));
	}

	@Test
	public void aFailedSubmitAfterOneThatWorkedIsAFailure() throws Exception {
		login(USER, PWD, MOBILE);
		SystemUtils.userInfo.put("user_id", "u1"); // the user of cart()
		TrolleyCmd cmd = new TrolleyCmd();
		cart(1103001, 10);
		assertEquals("ok", msg(cmd.submitOrder(ctx)));
		new TrolleyDb(ctx).clearTrolleyByUser("u1");
		// After a successful submit, the same TrolleyCmd must report the emptied cart rather than
		// the earlier success.
		assertEquals("购物车中没有物品！", msg(cmd.submitOrder(ctx)));
	}
}
