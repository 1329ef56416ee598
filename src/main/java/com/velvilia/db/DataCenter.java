/*
 * Downloads a supermarket's ordering data from the server and copies it into local tables and
 * static memory. getDataFormServer posts one request, reads every value by name through
 * HttpUtils.getAttribute, and fills several stores: the cart, the last order, favorites, business
 * types, cigarette types, brands, sale rules, the cigarette list and market settings. run() calls
 * it on a background thread, then loads the saved settings into SystemUtils.marketInfo, may
 * download and unzip product images, and reports progress to HomePage.handler. The static fields
 * param_map, coms and ImageBasePath are shared across these calls and are set only once a load has
 * run. The remaining helpers query the local cigarette table, fetch one cigarette's detail, load
 * order history and poll the order-time service.
 */
package com.velvilia.db;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.velvilia.act.HomePage;
import com.velvilia.act.market.MarketCtrl;
import com.velvilia.tools.Action;
import com.velvilia.tools.Constants;
import com.velvilia.tools.FileUtils;
import com.velvilia.tools.HttpDownloader;
import com.velvilia.tools.HttpUtils;
import com.velvilia.tools.SystemUtils;
import com.velvilia.tools.XZip;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 与服务器的数据交换，数据库交互
 * 
 */
public class DataCenter implements Runnable {
	/**
	 * Used as the Context for all database work in run() and for the package name. Only the
	 * one-argument constructor sets it, so run() needs an instance built that way.
	 */
	public Activity act;
	/**
	 * Raw name-to-value pairs of the latest server reply. It is static so the worker thread in
	 * getDataFormServer can read it, and each load replaces it.
	 */
	static Map<String, String> param_map;// 存储卷烟列表的封装结构体

	/**
	 * Set by run() from the "isshowimage" setting; false when that setting is not "true".
	 */
	public static boolean isShowImg = true;
	static FileUtils fu = new FileUtils();
	/**
	 * Replaced as a whole list by the worker thread in getDataFormServer and read after the join,
	 * so it holds the cigarette rows of the last load that parsed successfully.
	 */
	public static List<ContentValues> coms = new ArrayList<ContentValues>();// 卷烟查询缓存
	/**
	 * Stays empty until run() finds image display switched on; getCigarDetail builds image file
	 * paths from it.
	 */
	public static String ImageBasePath = "";

	public DataCenter() {
	}

	public DataCenter(Activity act) {
		this.act = act;
	}

	// 获取服务器数据
	public static String getDataFormServer(Context pContext) {
		// Starts as the server's msg text. It becomes "成功" only after every store has been
		// written, or the error text if anything throws. A reply code other than "0000" returns
		// the server msg unchanged, and run() treats any value other than "成功" as a failed load.
		String result = "";
		try {
			// 获取数据
			TrolleyDb db = new TrolleyDb(pContext);
			// The cart is emptied before the request is sent, so it stays empty when the request
			// or the parse fails later on.
			db.DeleteAllData();// 清空购物车的数据
			Log.v("startTime:", (new Date()).toString());
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("flag", "0"));
			String xml = HttpUtils
					.postMethodReturnString("enterCgtSuperMarket", params);
			Log.v("endTime:", (new Date()).toString());
			HttpUtils httpUtils = new HttpUtils(xml);
			// Collects settings that are saved into MarketInfo only at the end of a fully
			// successful load.
			Map<String, Object> sysval = new HashMap<String, Object>();// 系统参数
			String strCode;
			Log.e("getDate", "1");
			strCode = httpUtils.getAttribute("rtn_code");
			result = httpUtils.getAttribute("msg");
			if (strCode.equals("0000")) {
				// 基础信息存入数据库
				final String has_order = httpUtils.getAttribute("has_order");// 是否存有未提交订单
				final String Is_balance_check = httpUtils.getAttribute("is_balance_check");
				sysval.put("is_balance_check", Is_balance_check);
				Log.e("getDate", "2");
				// The two branches on has_order never both run. Any value other than "0" stores
				// the last order's lines in the Order table. "0" instead reloads the cart lines
				// further down.
				if (!has_order.equals("0")) {
					// 最后订单信息表信息
					final String co_num = httpUtils.getAttribute("co_num");
					final String crt_date = httpUtils.getAttribute("crt_date");
					final String crt_time = httpUtils.getAttribute("crt_time");
					final String order_date = httpUtils.getAttribute("order_date");
					final String pmt_status = httpUtils.getAttribute("pmt_status");
					final String req_qty_sum = httpUtils.getAttribute("req_qty_sum");
					final String ord_qty_sum = httpUtils.getAttribute("ord_qty_sum");
					final String ord_amt_sum = httpUtils.getAttribute("ord_amt_sum");
					final String order_cgt_count = httpUtils
							.getAttribute("order_cgt_count");
					String order_cgt_code_N, order_cgt_name_N, order_ord_qty, order_req_qty_N, order_um_sale_name_N, order_price_N, order_rtl_price_N, order_cgt_short_code_N;
					// The count must parse as an integer. An empty or non-numeric value throws
					// NumberFormatException, which the outer catch turns into the error result,
					// and nothing after this point is stored.
					int order_count = Integer.valueOf(order_cgt_count);
					List<ContentValues> orders = new ArrayList<ContentValues>();
					// Line keys are indexed from 0. For example, a count of 3 reads
					// order_cgt_code_0 through order_cgt_code_2.
					for (int i = 0; i < order_count; i++) {
						ContentValues cv = new ContentValues();
						order_cgt_code_N = httpUtils.getAttribute("order_cgt_code_" + i);
						cv.put("cgt_code", order_cgt_code_N);
						order_cgt_name_N = httpUtils.getAttribute("order_cgt_name_" + i);
						// Full-width parentheses are turned into ASCII ones, so "A（B）" is stored
						// as "A(B)". Only order names get this; cart, favorite and list names are
						// stored as received.
						order_cgt_name_N = order_cgt_name_N.replaceAll("（", "(");
						order_cgt_name_N = order_cgt_name_N.replaceAll("）", ")");
						cv.put("cgt_name", order_cgt_name_N);
						order_ord_qty = httpUtils.getAttribute("order_ord_qty_" + i);
						cv.put("cgt_num", order_ord_qty);
						order_req_qty_N = httpUtils.getAttribute("order_req_qty_" + i);
						cv.put("cgt_demand", order_req_qty_N);
						order_um_sale_name_N = httpUtils.getAttribute("order_um_sale_name_" + i);
						cv.put("cgt_sale", order_um_sale_name_N);
						order_price_N = httpUtils.getAttribute("order_price_" + i);
						cv.put("cgt_price", order_price_N);
						order_rtl_price_N = httpUtils.getAttribute("order_rtl_price_" + i);
						cv.put("cgt_retail", order_rtl_price_N);
						// The user id comes from SystemUtils.userInfo, not from the reply, so that
						// map must already hold it before this method runs.
						cv.put("user_id", SystemUtils.userInfo.get("user_id"));
						order_cgt_short_code_N = httpUtils.getAttribute("order_cgt_short_code_" + i);
						cv.put("cgt_short_code", order_cgt_short_code_N);
						orders.add(cv);
					}
					Order order = new Order(pContext);
					order.insterOrder(orders);
					sysval.put("co_num", co_num);
					sysval.put("crt_date", crt_date);
					sysval.put("crt_time", crt_time);
					sysval.put("order_date", order_date);
					sysval.put("pmt_status", pmt_status);
					sysval.put("req_qty_sum", req_qty_sum);
					sysval.put("ord_qty_sum", ord_qty_sum);
					sysval.put("ord_qty_sum", ord_qty_sum);
					sysval.put("ord_amt_sum", ord_amt_sum);
					sysval.put("order_cgt_count", order_cgt_count);
				}

				final String arr_day = httpUtils.getAttribute("arr_day");// 停货日
				sysval.put("arr_day", arr_day);
				final String is_order = httpUtils.getAttribute("is_order");// 是否允许订货（true，false）
				Log.e("getDate", "3");
				// 卷烟列表信息表信息
				final String com_cgt_count = httpUtils.getAttribute("com_cgt_count");// 卷烟数量
				// Must be assigned before the worker thread starts, because the thread reads only
				// this map and never touches httpUtils.
				param_map = httpUtils.getParam_map();
				// 使用子线程进行卷烟列表数据的获取和存储操作
				Thread insertComsThread = new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									String com_cgt_count = param_map.get("com_cgt_count");
									// A missing or non-numeric count throws here. The catch below
									// only logs it, so coms keeps its earlier contents.
									int cgt_count = Integer.valueOf(com_cgt_count);
									List<ContentValues> comsAll = new ArrayList<ContentValues>();
									for (int i = 0; i < cgt_count; i++) {
										
										ContentValues cv = new ContentValues();
										
										// Each field sits under a letter plus the row index. For i
										// = 2 the name is read from "A2", the code from "B2" and
										// the short code from "S2".
										String com_cgt_name_N = param_map.get("A" + i);
										cv.put("cgt_name", com_cgt_name_N);
										String com_cgt_code_N = param_map.get("B" + i);
										cv.put("cgt_code", com_cgt_code_N);
										String com_cgt_promote_N = param_map.get("C" + i);
										cv.put("promote", com_cgt_promote_N);
										String com_cgt_qty_lmt_N = param_map.get("D" + i);
										cv.put("qty_lmt", com_cgt_qty_lmt_N);
										String com_cgt_price_N = param_map.get("E" + i);
										cv.put("price", com_cgt_price_N);
										String com_cgt_rtl_price_N = param_map.get("F" + i);
										cv.put("rtl_price", com_cgt_rtl_price_N);
										String com_cgt_um_sale_name_N = param_map.get("G" + i);
										cv.put("um_sale_name", com_cgt_um_sale_name_N);
										String com_cgt_category_N = param_map.get("H" + i);
										cv.put("category", com_cgt_category_N);
										String com_cgt_is_multi_N = param_map.get("I" + i);
										cv.put("is_multi", com_cgt_is_multi_N);
										String com_cgt_is_co_multi_N = param_map.get("J" + i);
										cv.put("is_co_multi", com_cgt_is_co_multi_N);
										String com_cgt_is_co_lmt_N = param_map.get("K" + i);
										cv.put("is_co_lmt", com_cgt_is_co_lmt_N);
										String com_cgt_short_code_N = param_map.get("S" + i);
										cv.put("short_code", com_cgt_short_code_N);
										String com_cgt_type_name_N = param_map.get("L" + i);
										cv.put("cgt_type_name", com_cgt_type_name_N);
										String com_cgt_mfr_name_N = param_map.get("M" + i);
										cv.put("mfr_name", com_cgt_mfr_name_N);
										String com_cgt_brd_name_type_N = param_map.get("N" + i);
										cv.put("brd_type_name", com_cgt_brd_name_type_N);
										String com_cgt_name_pinyin_N = param_map.get("O" + i);
										cv.put("name", com_cgt_name_pinyin_N);
										String com_cgt_is_advise_N = param_map.get("T" + i);
										cv.put("com_cgt_is_advise", com_cgt_is_advise_N);
//										网络增加是否属于本省烟的标志
										String inprovince="";
										Object t = param_map.get("Z" + i);
										if(t != null){
											inprovince=t.toString();
										}
										cv.put("inprovince",inprovince );
										Log.e("PIO", inprovince);

										comsAll.add(cv);
									}
									// Assigned once, after the loop, so other threads never see a
									// half-built list.
									coms = comsAll;
								} catch (Exception e) {
									Log.v("DataCenter", e.getMessage());
								}
							}
						});
				insertComsThread.start();
				Log.e("getDate", "4");
				// ==================卷烟表end
				String begin_date_time = httpUtils
						.getAttribute("begin_date_time");// 订货开始时间（如：8:30）
				String end_date_time = httpUtils.getAttribute("end_date_time");// 订货结束时间（如：20:30）
				String is_cgt_qty_mulit = httpUtils
						.getAttribute("is_cgt_qty_multi");// 商品的数量是否要求成倍订货(true,false)
				String cgt_qty_multi = httpUtils.getAttribute("cgt_qty_multi");// 商品的数量成倍数(如ipod*6)
				String is_co_qty_multi = httpUtils
						.getAttribute("is_co_qty_multi");// 数量是否要求成倍订货(true,false)
				String co_qty_multi = httpUtils.getAttribute("co_qty_multi");// 订单总价格成倍数(如5包*6)
				String co_qty_multip = httpUtils.getAttribute("co_qty_multip");// 订单总数量成倍数(如5条*10)

				String fav_cgt_code_N, fav_cgt_name_N, fav_price_N, fav_rtl_price_N;
				List<ContentValues> list_fav = new ArrayList<ContentValues>();
				final String list_fav_count = httpUtils.getAttribute("list_fav_count");// 收藏夹数量
				// Favorites are optional. A null or empty count skips both the parse and the
				// insert.
				if (!(list_fav_count == null || list_fav_count.equals(""))) {
					int fav_count = Integer.valueOf(list_fav_count);
					for (int i = 0; i < fav_count; i++) {
						ContentValues cv = new ContentValues();
						fav_cgt_code_N = httpUtils.getAttribute("fav_cgt_code_" + i);
						cv.put("cgt_code", fav_cgt_code_N);
						fav_cgt_name_N = httpUtils.getAttribute("fav_cgt_name_" + i);
						cv.put("cgt_name", fav_cgt_name_N);
						fav_price_N = httpUtils.getAttribute("fav_price_" + i);
						cv.put("price", fav_price_N);
						fav_rtl_price_N = httpUtils.getAttribute("fav_rtl_price_" + i);
						cv.put("rtl_price", fav_rtl_price_N);
						list_fav.add(cv);
					}
					FavoritesDb fav = new FavoritesDb(pContext);
					fav.insterFavorites(list_fav);
				}
				if (has_order.equals("0")) {
					String cgt_num;// 卷烟数量
					String count = httpUtils.getAttribute("list_cgtcart_count");// 购物车中商品数量
					// A missing cart count is treated as zero lines, so the loop is skipped.
					if ((count == null) || (count.equals("")))
						count = "0";
					final String user_id = SystemUtils.userInfo.get("user_id");
					// Each line goes into the cart emptied at the start through addRow, one row
					// per call.
					for (int i = 0; i < Integer.valueOf(count); i++) {
						final String cgt_code = httpUtils.getAttribute("cgtcart_cgt_code_" + i);
						final String cgt_demand = httpUtils
								.getAttribute("cgtcart_req_qty_" + i);
						cgt_num = httpUtils.getAttribute("cgtcart_ord_qty_" + i);
						final String cgt_sale = httpUtils.getAttribute("cgtcart_umid_" + i);
						final String short_code = httpUtils
								.getAttribute("cgtcart_short_code_" + i);
						final String cgt_name = httpUtils
								.getAttribute("cgtcart_cgt_name_" + i);
						final String price = httpUtils.getAttribute("cgtcart_price_" + i);
						final String rtl_price = httpUtils.getAttribute("cgtcart_rtlprice_"
								+ i);

						HashMap<String, Object> tm = new HashMap<String, Object>();
						tm.put("cgt_code", cgt_code);
						tm.put("cgt_short_code", short_code);
						tm.put("cgt_name", cgt_name);
						tm.put("cgt_num", cgt_num);
						tm.put("cgt_price", price);
						tm.put("cgt_retail", rtl_price);
						tm.put("cgt_demand", cgt_demand);
						tm.put("cgt_sale", cgt_sale);
						tm.put("user_id", user_id);
						db.addRow(tm);
					}
				}
				final String co_min_qty = httpUtils.getAttribute("co_min_qty");// 单个卷烟最少销售量
				final String co_max_qty = httpUtils.getAttribute("co_max_qty");// 单个卷烟最多销售量
				final String is_co_lmt_tip = httpUtils
						.getAttribute("is_co_lmt_tip");// 单个卷烟最多销售量提醒
				final String is_show_replace_cgt = httpUtils
						.getAttribute("is_show_replace_cgt");// 缺货是否需要替换
				final String bank_acc = httpUtils.getAttribute("bank_acc");// 账号（pos机）
				final String is_del_co = httpUtils.getAttribute("is_del_co");// 删除订单是否允许
				// Unlike the favorites and cart counts, this count has no empty check. An empty or
				// non-numeric value fails the parse and the whole load returns the error text.
				final String List_brd_type_count = httpUtils.getAttribute("LR");// 商圈业务类别的数量
				String List_brd_type_name_N = "";
				List<ContentValues> brd_type = new ArrayList<ContentValues>();
				int brd_type_count = Integer.valueOf(List_brd_type_count);
				for (int i = 0; i < brd_type_count; i++) {
					ContentValues cv = new ContentValues();
					// Entries are read as "R0", "R1", … up to the count from "LR".
					List_brd_type_name_N = httpUtils.getAttribute("R" + i);
					cv.put("brd_type_name", List_brd_type_name_N);
					brd_type.add(cv);
				}
				Brd_type btype = new Brd_type(pContext);
				btype.insterBrd(brd_type);
				Log.e("getDate", "5");
				final String List_cgt_type_count = httpUtils.getAttribute("LQ");// 卷烟类型的数量
				// Entries are read as "Q0", "Q1", … up to the count from "LQ". A bad count fails
				// the load the same way as "LR".
				int cgt_type_count = Integer.parseInt(List_cgt_type_count);
				String List_cgt_type_name_N = "";
				List<ContentValues> cgt_type = new ArrayList<ContentValues>();
				for (int i = 0; i < cgt_type_count; i++) {
					ContentValues cv = new ContentValues();
					List_cgt_type_name_N = httpUtils.getAttribute("Q" + i);
					cv.put("cgt_type_name", List_cgt_type_name_N);
					cgt_type.add(cv);
				}
				Cgt_type cgt = new Cgt_type(pContext);
				cgt.insterCgt(cgt_type);
				Log.e("getDate", "6");
				final String List_cgt_brand_name_count = httpUtils
						.getAttribute("LP");// 商圈中的烟的品牌的数量
				String List_cgt_brand_name_N = "";
				List<ContentValues> brand_name = new ArrayList<ContentValues>();
				// Entries are read as "P0", "P1", … up to the count from "LP".
				int brand_name_count = Integer.valueOf(List_cgt_brand_name_count);
				for (int i = 0; i < brand_name_count; i++) {
					ContentValues cv = new ContentValues();
					Map<String, Object> brand_map = new HashMap<String, Object>();
					List_cgt_brand_name_N = httpUtils.getAttribute("P" + i);
					brand_map.put("cgt_brand_name", List_cgt_brand_name_N);
					cv.put("cgt_brand_name", List_cgt_brand_name_N);
					brand_name.add(cv);
				}
				Brand_name brand = new Brand_name(pContext);
				brand.insterBrand(brand_name);
				// 订货策略
				final String List_sale_ploy_count = httpUtils.getAttribute("list_sale_ploy_count");
				String unsale_cgt_code_N, sale_cgt_code_N, unsale_qty_N, sale_qty_N, rule_tip_N;
				final String is_saleploy_chk = httpUtils.getAttribute("is_saleploy_chk");
				// Sale rules are stored only when the count is present and not "0"; the rule-check
				// flag above is kept either way.
				if (!(List_sale_ploy_count == null || List_sale_ploy_count.equals("") || List_sale_ploy_count
						.equals("0")))// 如果不为空和0个再取出..
				{
					List<ContentValues> sales = new ArrayList<ContentValues>();
					int sale_ploy_count = Integer.valueOf(List_sale_ploy_count);
					for (int i = 0; i < sale_ploy_count; i++) {
						ContentValues cv = new ContentValues();
						unsale_cgt_code_N = httpUtils
								.getAttribute("unsale_cgt_code_" + i);
						cv.put("unsale_cgt_code", unsale_cgt_code_N);
						sale_cgt_code_N = httpUtils.getAttribute("sale_cgt_code_" + i);
						cv.put("sale_cgt_code", sale_cgt_code_N);
						unsale_qty_N = httpUtils.getAttribute("unsale_qty_" + i);
						cv.put("unsale_qty", unsale_qty_N);
						sale_qty_N = httpUtils.getAttribute("sale_qty_" + i);
						cv.put("sale_qty", sale_qty_N);
						rule_tip_N = httpUtils.getAttribute("rule_tip_" + i);
						cv.put("rule_tip", rule_tip_N);
						sales.add(cv);
					}
					Sale_ploy sale = new Sale_ploy(pContext);
					sale.insterSale(sales);
				}
				// 卷烟列表信息表信息end
				Log.e("getDate", "7");
				// Must come before coms is read. Without it, coms could still hold the previous
				// load's list or none at all. An InterruptedException falls to the outer catch.
				insertComsThread.join();// 等卷烟列表子线程完成再存储
				CigarDb cigarDb = new CigarDb(pContext);
				// An empty list clears the cigarette table instead of leaving old rows behind.
				if ((coms != null) && (coms.size() > 0)) {
					cigarDb.insterCigarDb(coms);
				} else
					cigarDb.DeleteAllData();

				Log.e("getDate", "8");
				// The monthly limit and remainder are stored only when Constants.isShowMonLmt is
				// on.
				if (Constants.isShowMonLmt) {

					final String mon_lmt_qty = httpUtils.getAttribute("mon_lmt_qty");// 月限量
					sysval.put("mon_lmt_qty", mon_lmt_qty);
					final String mon_rem_qty = httpUtils.getAttribute("mon_rem_qty");// 月余量
					sysval.put("mon_rem_qty", mon_rem_qty);

				}

				sysval.put("has_order", has_order);
				final String isSP = httpUtils.getAttribute("is_show_imported");
				final String isCP = httpUtils.getAttribute("is_ctrl_imported");
				final String isRP = httpUtils.getAttribute("rate_imported");
				sysval.put("is_order", is_order);
				sysval.put("is_del_co", is_del_co);
				sysval.put("com_cgt_count", com_cgt_count);
				sysval.put("begin_date_time", begin_date_time);
				sysval.put("end_date_time", end_date_time);
				sysval.put("is_cgt_qty_multi", is_cgt_qty_mulit);
				sysval.put("cgt_qty_multi", cgt_qty_multi);
				sysval.put("is_co_qty_multi", is_co_qty_multi);
				sysval.put("co_qty_multi", co_qty_multi);
				sysval.put("co_qty_multip", co_qty_multip);
				sysval.put("co_min_qty", co_min_qty);
				sysval.put("co_max_qty", co_max_qty);
				sysval.put("is_co_lmt_tip", is_co_lmt_tip);
				sysval.put("is_show_replace_cgt", is_show_replace_cgt);
				sysval.put("bank_acc", bank_acc);
				sysval.put("List_brd_type_count", List_brd_type_count);
				sysval.put("List_cgt_type_count", List_cgt_type_count);
				sysval.put("List_cgt_brand_name_count", List_cgt_brand_name_count);
				sysval.put("List_sale_ploy_count", List_sale_ploy_count);
				sysval.put("is_saleploy_chk", is_saleploy_chk);
				sysval.put("is_show_imported", isSP);
				sysval.put("is_ctrl_imported", isCP);
				sysval.put("rate_imported", isRP);

				// Clearing before saving keeps settings from an earlier load from lingering.
				// InitMemoryData later reads these rows back as name/value pairs.
				MarketInfo marketInfo = new MarketInfo(pContext);
				marketInfo.DeleteAllData();
				marketInfo.SaveVal(sysval);
				Log.v("endTime:", (new Date()).toString());
				result = "成功";
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			result = "获取数据出现错误";
		}
		return result;
	}

	// 获取本地数据库的卷烟列表中匹配数据
	public static List<Map<String, Object>> getCigar(Context pContext,
			String category, int top, String cgt_code, String codes) {
		// category and cgt_code are escaped with sqlEscapeString, but codes is inserted as it
		// stands. Callers must pass an already quoted, comma-separated list such as "'a','b'". A
		// null category becomes the literal 'null'. Rows with qty_lmt 0 are left out, and top caps
		// how many rows searchRow returns.
		CigarDb cigarDb = new CigarDb(pContext);
		String where = "";
		where = " category = " + DatabaseUtils.sqlEscapeString(String.valueOf(category))
				+ " and cgt_code!=" + DatabaseUtils.sqlEscapeString(String.valueOf(cgt_code))
				+ " and cgt_code not in(" + codes + ") and qty_lmt != 0";
		List<Map<String, Object>> map = cigarDb.searchRow(where, top);
		return map;
	}

	// 获取从卷烟列表中点击的常用商品获取卷烟详情数据
	public static List<Map<String, Object>> getCigarDetail(
			Context pContext, String cgt_code) {
		// Returns title/value rows in a fixed display order. Reply code "0001" yields null. Any
		// other code yields an empty list, and an exception while building keeps whatever rows
		// were already added, so callers must handle null, empty and partial lists.
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("cgt_code", cgt_code));
			String xml = HttpUtils.postMethodReturnString(
					"getCgtByCgtCode", params);
			HttpUtils httpUtils = new HttpUtils(xml);
			String strCode;
			strCode = httpUtils.getAttribute("rtn_code");
			if (strCode.equals("0000")) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("title", "卷烟编码");
				map.put("value", httpUtils.getAttribute("cgt_code"));
				data.add(map);

				Map<String, Object> map1 = new HashMap<String, Object>();
				map1.put("title", "卷烟名称");
				map1.put("value", httpUtils.getAttribute("cgt_name"));
				data.add(map1);

				Map<String, Object> map2 = new HashMap<String, Object>();
				map2.put("title", "卷烟简称");
				map2.put("value", httpUtils.getAttribute("short_name"));
				data.add(map2);

				Map<String, Object> map3 = new HashMap<String, Object>();
				map3.put("title", "卷烟代码（条）");
				map3.put("value", httpUtils.getAttribute("com_cgt_carton_code"));
				data.add(map3);

				Map<String, Object> map4 = new HashMap<String, Object>();
				map4.put("title", "卷烟代码（盒）");
				map4.put("value", httpUtils.getAttribute("com_cgt_packet_code"));
				data.add(map4);

				Map<String, Object> map5 = new HashMap<String, Object>();
				map5.put("title", "滤嘴颜色");
				map5.put("value", httpUtils.getAttribute("com_cgt_filter_color"));
				data.add(map5);

				Map<String, Object> map6 = new HashMap<String, Object>();
				map6.put("title", "焦油含量");
				map6.put("value", httpUtils.getAttribute("com_cgt_tar_val"));
				data.add(map6);

				Map<String, Object> map7 = new HashMap<String, Object>();
				map7.put("title", "烟气烟碱(mg)");
				map7.put("value", httpUtils.getAttribute("com_cgt_gas_nicotine"));
				data.add(map7);

				Map<String, Object> map8 = new HashMap<String, Object>();
				map8.put("title", "一氧化碳(mg)");
				map8.put("value", httpUtils.getAttribute("com_cgt_co_cont"));
				data.add(map8);

				Map<String, Object> map9 = new HashMap<String, Object>();
				map9.put("title", "颜色");
				map9.put("value", httpUtils.getAttribute("com_cgt_color"));
				data.add(map9);

				Map<String, Object> map10 = new HashMap<String, Object>();
				map10.put("title", "包装类型");
				map10.put("value", httpUtils.getAttribute("com_cgt_pak_kind"));
				data.add(map10);

				Map<String, Object> map11 = new HashMap<String, Object>();
				map11.put("title", "卷烟类别名称");
				map11.put("value", httpUtils.getAttribute("com_cgt_type_name"));
				data.add(map11);

				Map<String, Object> map12 = new HashMap<String, Object>();
				map12.put("title", "卷烟品牌");
				map12.put("value", httpUtils.getAttribute("com_cgt_brand_name"));
				data.add(map12);

				Map<String, Object> map13 = new HashMap<String, Object>();
				map13.put("title", "品牌拥有者");
				map13.put("value", httpUtils.getAttribute("com_cgt_mfr_name"));
				data.add(map13);

				Map<String, Object> map14 = new HashMap<String, Object>();
				map14.put("title", "批发价格");
				map14.put("value", httpUtils.getAttribute("com_cgt_price"));
				data.add(map14);

				Map<String, Object> map15 = new HashMap<String, Object>();
				map15.put("title", "建议零售价");
				map15.put("value", httpUtils.getAttribute("com_cgt_rtl_price"));
				data.add(map15);

				// MarketCtrl.pic is replaced only when the image file exists; otherwise it keeps
				// the picture from an earlier call.
				String fileName = ImageBasePath + "/image/" + cgt_code + ".png";
				if (fu.isFileExistNotbase(fileName)) {
					Drawable drawable = Drawable.createFromPath(
							fileName);
					MarketCtrl.pic = drawable;
				}
			} else if (strCode.equals("0001")) {
				data = null;
			}
		} catch (Exception ex) {

		}
		return data;
	}

	// 从本地数据库的卷烟列表中获取卷烟详情数据
	public static List<Map<String, Object>> getCigarDetail_OLD(
			Context pContext, String cgt_code) {
		// Builds the same kind of title/value rows from the local cigarette table instead of the
		// server. When the lookup or get(0) throws, for example with no matching row, the
		// exception is swallowed and an empty list is returned.
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		Map<String, Object> map;
		try {
			CigarDb cigarDb = new CigarDb(pContext);
			String selection = "  cgt_code=" + DatabaseUtils.sqlEscapeString(String.valueOf(cgt_code));
			Map<String, Object> m = cigarDb.searchRow(selection).get(0);
			map = new HashMap<String, Object>();
			map.put("title", "卷烟名称");
			map.put("value", m.get("cgt_name"));
			data.add(map);

			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("title", "卷烟编码");
			map1.put("value", m.get("cgt_code"));
			data.add(map1);

			Map<String, Object> map2 = new HashMap<String, Object>();
			map2.put("title", "卷烟促销内容");
			map2.put("value", m.get("promote"));
			data.add(map2);

			Map<String, Object> map3 = new HashMap<String, Object>();
			map3.put("title", "卷烟限量");
			map3.put("value", m.get("qty_lmt"));
			data.add(map3);

			Map<String, Object> map4 = new HashMap<String, Object>();
			map4.put("title", "卷烟价格");
			map4.put("value", m.get("price"));
			data.add(map4);

			Map<String, Object> map5 = new HashMap<String, Object>();
			map5.put("title", "建议零售价");
			map5.put("value", m.get("rtl_price"));
			data.add(map5);

			Map<String, Object> map6 = new HashMap<String, Object>();
			map6.put("title", "计量单位");
			map6.put("value", m.get("um_sale_name"));
			data.add(map6);

			Map<String, Object> map7 = new HashMap<String, Object>();
			map7.put("title", "卷烟品类");
			map7.put("value", m.get("category"));
			data.add(map7);

			Map<String, Object> map8 = new HashMap<String, Object>();
			map8.put("title", "卷烟主体颜色");
			map8.put("value", m.get("color"));
			data.add(map8);

			Map<String, Object> map9 = new HashMap<String, Object>();
			map9.put("title", "卷烟全国卷烟代码");
			map9.put("value", m.get("n_cgt_code"));
			data.add(map9);

			Map<String, Object> map10 = new HashMap<String, Object>();
			map10.put("title", "卷烟简称");
			map10.put("value", m.get("short_name"));
			data.add(map10);

			Map<String, Object> map11 = new HashMap<String, Object>();
			map11.put("title", "卷烟助记码");
			map11.put("value", m.get("short_code"));
			data.add(map11);

			Map<String, Object> map12 = new HashMap<String, Object>();
			map12.put("title", "卷烟卷烟代码（条）");
			map12.put("value", m.get("cgt_carton_code"));
			data.add(map12);

			Map<String, Object> map13 = new HashMap<String, Object>();
			map13.put("title", "卷烟卷烟代码（盒）");
			map13.put("value", m.get("cgt_packet_code"));
			data.add(map13);

			Map<String, Object> map14 = new HashMap<String, Object>();
			map14.put("title", "卷烟卷烟类型");
			map14.put("value", m.get("cgt_type_name"));
			data.add(map14);

			Map<String, Object> map15 = new HashMap<String, Object>();
			map15.put("title", "卷烟品牌企业");
			map15.put("value", m.get("mfr_name"));
			data.add(map15);

			Map<String, Object> map16 = new HashMap<String, Object>();
			map16.put("title", "卷烟品牌名称");
			map16.put("value", m.get("cgt_brand_name"));
			data.add(map16);

			Map<String, Object> map17 = new HashMap<String, Object>();
			map17.put("title", "卷烟滤嘴颜色");
			map17.put("value", m.get("filter_color"));
			data.add(map17);

			Map<String, Object> map18 = new HashMap<String, Object>();
			map18.put("title", "卷烟焦油含量");
			map18.put("value", m.get("tar_val"));
			data.add(map18);

			Map<String, Object> map19 = new HashMap<String, Object>();
			map19.put("title", "卷烟烟气烟碱(mg)");
			map19.put("value", m.get("gas_nicotine"));
			data.add(map19);

			Map<String, Object> map20 = new HashMap<String, Object>();
			map20.put("title", "卷烟一氧化碳(mg)");
			map20.put("value", m.get("co_cont"));
			data.add(map20);

			Map<String, Object> map21 = new HashMap<String, Object>();
			map21.put("title", "卷烟经营类型");
			map21.put("value", m.get("brd_type"));
			data.add(map21);

			Map<String, Object> map22 = new HashMap<String, Object>();
			map22.put("title", "卷烟经营类型名称");
			map22.put("value", m.get("brd_type_name"));
			data.add(map22);

			Map<String, Object> map23 = new HashMap<String, Object>();
			map23.put("title", "卷烟包装类型");
			map23.put("value", m.get("pack_kind"));
			data.add(map23);

			Map<String, Object> map24 = new HashMap<String, Object>();
			map24.put("title", "卷烟培育类型");
			map24.put("value", m.get("deal_type"));
			data.add(map24);

			Map<String, Object> map25 = new HashMap<String, Object>();
			map25.put("title", "卷烟规格");
			map25.put("value", m.get("spec"));
			data.add(map25);

			Map<String, Object> map26 = new HashMap<String, Object>();
			map26.put("title", "卷烟入网时间");
			map26.put("value", m.get("net_date"));
			data.add(map26);

			Map<String, Object> map27 = new HashMap<String, Object>();
			map27.put("title", "卷烟简拼");
			map27.put("value", m.get("cgt_name_pinyin"));
			data.add(map27);

		} catch (Exception ex) {

		}
		return data;
	}

	/**
	 * Merges saved settings into SystemUtils.marketInfo without clearing it, so keys from earlier
	 * runs stay unless a stored row overwrites them. Names and values are cast to String, and this
	 * method does not catch a failed cast.
	 */
	public static void InitMemoryData(Context pContext) {
		MarketInfo marketInfo = new MarketInfo(pContext);
		List<Map<String, Object>> datas = marketInfo.searchRow();
		Iterator<Map<String, Object>> ite = datas.iterator();
		if (SystemUtils.marketInfo == null) {
			SystemUtils.marketInfo = new HashMap<String, String>();
		}
		while (ite.hasNext()) {
			Map<String, Object> map = ite.next();
			String key = (String) map.get("name");
			String value = (String) map.get("value");
			SystemUtils.marketInfo.put(key, value);
		}
	}

	// 加载超市数据并按设置下载、解压商品图片
	 @Override
	 public void run() {
		 // Order matters. The server load runs first, then InitMemoryData runs even after a failed
		 // load, so memory then gets whatever MarketInfo still holds. Image loading and the init
		 // message follow regardless of the outcome. Any exception ends the method after logging.
		 try {
		 Log.e("加载超市数据", "zhq===");

		 String res = getDataFormServer(act);



		 Log.e("加载超市数据", res + "===");//成功还是失败

		 InitMemoryData(act);
		 // On failure the error message is posted, but execution continues, so HomePage can
		 // receive both this message and the init message below.
		 if(!res.equals("成功"))
		 {
		 if(HomePage.handler!=null)
		 {
		 Message message = new Message();
		 message.what = HomePage.loadsupererrot;
		 HomePage.handler.sendMessage(message);
		 }
		 }

		 //加载图片
		 SystemSetDb setbd = new SystemSetDb(act);
		 // ImageBasePath and FileUtils.basePath are set only on this branch, so with images off
		 // they keep their previous values.
		 if (setbd.getValue("isshowimage").equals("true")) {
		 isShowImg = true;
		 String basePath =
		 Environment.getDataDirectory().getAbsolutePath();
		 // With a data directory of "/data" and a package "p", ImageBasePath becomes
		 // "/data/data/p" and images live under "/data/data/p/image".
		 ImageBasePath =  basePath + "/data/" + act.getPackageName();
		 FileUtils.basePath = ImageBasePath + "/image";
		 // The download runs only when Action.imageURL is non-empty and a handler exists; with no
		 // handler the images are neither downloaded nor unzipped.
		 if(!Action.imageURL.equals(""))
		 {
		 HomePage.initFlag=1;
		 Message message = new Message();
		 message.what = HomePage.message_down_pic;
		 if(HomePage.handler!=null)
		 {
		 HomePage.handler.sendMessage(message);
		 // The zip location is relative. The unzip call rebuilds the full path by prefixing the
		 // data directory: "/data" + "/" + "data/p/imagezip" + "/Image.zip".
		 String filePath = "data/" + act.getPackageName()
		 + File.separator + "imagezip";
		 HttpDownloader imageloader = new HttpDownloader();
		 imageloader.downFile(Action.imageURL, filePath,
		"/Image.zip");
		 new XZip();
		 try {
		 // The stored image version is updated only when unzipping does not throw; a failed unzip
		 // is logged and the old version stays.
		 XZip.UnZipFolder(
		 basePath+ "/" + filePath + "/Image.zip",
		 ImageBasePath);
		 //图片版本
		 setbd.UpdateValue("imageversion", Action.NewimageVersion);
		 } catch (Exception ex) {
		 Log.v("XZip", ex.getMessage());
		 ex.printStackTrace();
		 }
		 }
		 }
		 }else
		 {
		 isShowImg=false;
		 }
		 // Sent whenever a handler exists, after both success and failure, and it also follows the
		 // download-picture message.
		 HomePage.initFlag=1;
		 Message message = new Message();
		 message.what = HomePage.message_init;// 定义消息内容为1：表示初始化成功
		 if (HomePage.handler != null) {
		 HomePage.handler.sendMessage(message);
		 }

		 } catch (Exception e) {
		 Log.e("HELLO", e.getMessage());
		 }
		}

	// 获取历史订单的数据，存储在数据库中
	public static void LoadHistroyList(Context pContext, String begin_date,
			String end_date) {
		// Unlike getDataFormServer, nothing here is caught: a failed request or a non-numeric
		// list_his_count throws to the caller. The count is read before the code check but is
		// parsed only after a "0000" reply.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("begin_date", begin_date));
		params.add(new BasicNameValuePair("end_date", end_date));
		String xml = HttpUtils.postMethodReturnString("getHisOrderHead",
				params);
		HttpUtils httpUtils = new HttpUtils(xml);
		String listCount = httpUtils.getAttribute("list_his_count");// 历史订单总记录条数
		String strCode;
		strCode = httpUtils.getAttribute("rtn_code");
		if (strCode.equals("0000")) {
			List<ContentValues> orders = new ArrayList<ContentValues>();
			int count = Integer.valueOf(listCount);
			HistoryListDb hList = new HistoryListDb(pContext);
			// Rows use indexed keys, for example co_num_0 and order_date_0 for the first order,
			// and are inserted together after the loop.
			for (int i = 0; i < count; i++) {
				ContentValues cv = new ContentValues();
				cv.put("co_num", httpUtils.getAttribute("co_num_" + i));
				cv.put("order_date", httpUtils.getAttribute("order_date_" + i));
				cv.put("vfy_qty_sum",
						httpUtils.getAttribute("vfy_qty_sum_" + i));
				cv.put("ord_amt_sum",
						httpUtils.getAttribute("ord_amt_sum_" + i));
				cv.put("vfy_qty_sum",
						httpUtils.getAttribute("vfy_qty_sum_" + i));
				cv.put("ord_amt_sum",
						httpUtils.getAttribute("ord_amt_sum_" + i));
				orders.add(cv);
			}
			hList.insterHistoryList(orders);
		}
	}

	// 获取历史订单列表中点击的某条记录
	public static void LoadHistoryDeatail(Context pContext, String co_num) {
		// Every detail row carries the co_num passed in, not one read from the reply. As in
		// LoadHistroyList, exceptions reach the caller.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("co_num", co_num));
		String xml = HttpUtils.postMethodReturnString("getHisOrderLine",
				params);
		HttpUtils httpUtils = new HttpUtils(xml);
		String strCode;
		strCode = httpUtils.getAttribute("rtn_code");
		if (strCode.equals("0000")) {
			HistoryDetailDb hbb = new HistoryDetailDb(pContext);
			List<ContentValues> orders = new ArrayList<ContentValues>();
			int count = Integer.valueOf(httpUtils.getAttribute("order_cgt_count"));
			for (int i = 0; i < count; i++) {
				ContentValues cv = new ContentValues();
				cv.put("co_num", co_num);
				cv.put("order_cgt_code",
						httpUtils.getAttribute("order_cgt_code_" + i));
				cv.put("order_cgt_name",
						httpUtils.getAttribute("order_cgt_name_" + i));
				cv.put("order_vfy_qty",
						httpUtils.getAttribute("order_vfy_qty_" + i));
				cv.put("order_price", httpUtils.getAttribute("order_price_" + i));
				cv.put("order_ord_amt",
						httpUtils.getAttribute("order_ord_amt_" + i));
				orders.add(cv);
			}
			hbb.insterHistoryDetail(orders);
		}
	}

	// 请求订货时间，响应为空时最多重试5次
	public static String getIsOrderTime() {
		// Makes up to five requests with no pause between them. A null or empty response counts as
		// a failure, and any other response ends the loop at once. For example, two empty replies
		// followed by data means three calls; five empty replies return the last, empty, response.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		int count = 5;
		boolean flag = false;
		String res = "";
		while (count > 0 && !flag) {
			res = HttpUtils.postMethodReturnString("getIsOrderTime", params);
			if (TextUtils.isEmpty(res)) {
				count -= 1;
				continue;
			} else
				flag = true;
		}

		return res;
	}

}
