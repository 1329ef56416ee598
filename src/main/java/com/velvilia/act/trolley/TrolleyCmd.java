/*
 * Checks a local cigarette cart against per-item, order-wide and account rules, then submits it to
 * the server, and also deletes orders, syncs the cart with the server and builds rows for list
 * adapters. submitOrder reads the user's TrolleyDb rows and turns each into indexed name-value
 * pairs. It then runs, in order, the per-item limit from getSingleLimitByCode, checkMatch, the
 * order-time check, checkTotal, checkInorOutProvince and checkMoney; the first failure returns its
 * message in a ResObj. After a successful "submitCo" post, the server's order lines are written
 * back to the local cart and SystemUtils.marketInfo records the order. Every method reads shared
 * settings from the static SystemUtils maps.
 */
package com.velvilia.act.trolley;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.velvilia.db.CigarDb;
import com.velvilia.db.DataCenter;
import com.velvilia.db.Sale_ploy;
import com.velvilia.db.TrolleyDb;
import com.velvilia.db.TrolleyDb.CgtInfoObj;
import com.velvilia.db.TrolleyDb.TrolleyObj;
import com.velvilia.tools.Constants;
import com.velvilia.tools.HttpUtils;
import com.velvilia.tools.SystemUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TrolleyCmd {
	/**
	 * Row count of the whole trolley table, set by addRowToServiceAndDb before each insert and
	 * used to trigger a server sync on every tenth row.
	 */
	public int cnt = 0;
	/**
	 * Reset at the start of submitOrder and set true only after a successful submit and local
	 * save; its value is copied into each returned ResObj, so calls on one instance share it.
	 */
	boolean result = false;
	boolean flag = false;
	/**
	 * Read once when the object is built, so an instance keeps the user id it saw then; every cart
	 * query and saved row below is scoped by it.
	 */
	String user_id = SystemUtils.userInfo.get("user_id");
	/**
	 * Replaced after a successful submit only when the server reports a nonzero cgt_change_count,
	 * with one map per change holding its "desc" text; otherwise it keeps the previous contents.
	 */
	public static List<Map<String,Object>> data;
	
	public TrolleyCmd() {
		
	}
	
	/**
	 * 提交订单
	 * @param ctx
	 * @return
	 */
	public ResObj submitOrder(Context ctx) {
		
		ResObj resObj = new ResObj();
		result = false;
		flag = false;
		try {
			
			// A missing or empty has_order counts as "0"; "1" means an order already exists, so
			// is_add becomes "0" and the request edits that order instead of creating one.
			String has_order = SystemUtils.marketInfo.get("has_order");
			String is_whse = SystemUtils.marketInfo.get("is_whse");
			String is_add = "1";
			if(has_order == null || has_order.equals(""))
				has_order = "0";
			if(is_whse != null && is_whse.equals(""))
				is_whse = "0";
			if(has_order.equals("1"))
				is_add ="0";
			// Whatever marketInfo holds, the is_whse value sent in the request is "0".
			is_whse = "0";
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			params.add(new BasicNameValuePair("is_whse", is_whse));
			params.add(new BasicNameValuePair("is_add", is_add));
			
			if(is_add.equals("0")) {
				// 修改订单，传入订单编号	
				String co_numTmp = SystemUtils.marketInfo.get("co_num");
				// Editing needs the stored order number; without it the method stops before
				// touching the cart.
				if(co_numTmp == null || co_numTmp.equals(""))
				{
					resObj.setResult(result);
					resObj.setMsg("无法更新订单，当前订单编号为空！[错误码：X0007]");
					return resObj;
				}
				params.add(new BasicNameValuePair("order_id", SystemUtils.marketInfo.get("co_num")));
			}
			
			TrolleyDb db = new TrolleyDb(ctx);
			// Rows whose name was stored as the text 'null' are left out of the submission.
			String wh = "user_id='"+user_id+"' and cgt_name != 'null'";
			List<TrolleyObj> col = db.searchRow(wh, null, null, null, null, null);
			
			if (col.size() == 0) {
				resObj.setResult(result);
				resObj.setMsg("购物车中没有物品！");
				return resObj;
			}
			
			// 循环添加卷烟信息
			for (int i=0; i < col.size(); i++) {
				TrolleyObj obj = col.get(i);
				
				// Each field carries the item's position as a suffix, so the first item sends
				// cgt_carton_code_0, the second cgt_carton_code_1, and so on; List_cgt_count later
				// tells the server how many there are.
				params.add(new BasicNameValuePair("cgt_carton_code_" + i, obj.getCgt_code()));
				params.add(new BasicNameValuePair("cgt_name_" + i, URLEncoder.encode(obj.getCgt_name(),"utf-8")));
				params.add(new BasicNameValuePair("cgt_short_code_" + i, obj.getCgt_short_code()));
				
				// 添加单品单位属性
				String saletmp = obj.getCgt_sale();
				// When the row has no unit name, the name is looked up by the item's code instead.
				if(saletmp == null || saletmp.equals(""))
					saletmp = db.getSaleNameByCgtcode(obj.getCgt_code());
				params.add(new BasicNameValuePair("unit_sale_name_" + i, URLEncoder.encode(saletmp,"utf-8")));
				
				params.add(new BasicNameValuePair("qty_demand_" + i, obj.getCgt_demand()));
				params.add(new BasicNameValuePair("qty_order_" + i, obj.getCgt_num()));
				
				params.add(new BasicNameValuePair("trade_price_" + i, obj.getCgt_price()));
				
				Float tmp = Float.valueOf(obj.getCgt_num()) * Float.valueOf(obj.getCgt_price());
				// Quantity times price, with at most two decimals and trailing zeros dropped: 3 at
				// 12.5 gives "37.5", 2 at 10 gives "20".
				String stmp = new DecimalFormat("###.##").format(tmp); 
				params.add(new BasicNameValuePair("amt_order_" + i, stmp));
				params.add(new BasicNameValuePair("retail_price_" + i, obj.getCgt_retail()));
				
				// "-1" is this class's marker for a lookup failure, so it is tested before any
				// numeric comparison.
				String qty_lmt = getSingleLimitByCode(obj.getCgt_code(), ctx);
				params.add(new BasicNameValuePair("qty_control_" + i, qty_lmt));
				
				
				if (qty_lmt.equals("-1")) {
					resObj.setResult(result);
					if(Constants.isGD)
						resObj.setMsg("无法获取" + obj.getCgt_name() + "单品可用量，请稍候再试！[错误码：X0008]");
					else
						resObj.setMsg("无法获取" + obj.getCgt_name() + "单品可用量，请稍候再试！[错误码：X0008]");
					
					return resObj; 
				}
					
				
				// Worked case: an ordered quantity of 12 against an available 10 stops the
				// submission. A non-numeric quantity throws NumberFormatException, which the
				// IllegalArgumentException clause below turns into the network message.
				if (Integer.valueOf(obj.getCgt_num()) > Integer.valueOf(qty_lmt)) {
					resObj.setResult(result);
					if(Constants.isGD)
						resObj.setMsg(obj.getCgt_name() + ",不符合单品可用量,该卷烟最多可以订购量为:" + qty_lmt + "！[错误码：X0009]");
					else 
						resObj.setMsg(obj.getCgt_name() + "的可用量为:" + qty_lmt + "!请修改该卷烟的订购数量后再提交订单[错误码：X0009]");
					return resObj;
				}
			}
			
			// 检查互斥卷烟
			ResObj checkMatchRes = checkMatch(ctx);
			
			if(!checkMatchRes.result)
			{
				resObj.setResult(result);
				resObj.setMsg("" + checkMatchRes.getMsg());
				return resObj;
			}
			
			
			//购烟种数
			params.add(new BasicNameValuePair("List_cgt_count", String.valueOf(col.size())));
			// 判断是否是订货时间
			String res_order = DataCenter.getIsOrderTime();
			HttpUtils utils = new HttpUtils(res_order);
			String rtn_c = utils.getAttribute("rtn_code");
			String is_order = utils.getAttribute("is_order");
			utils.getAttribute("msg");
			// The order-time reply blocks submission only when is_order is present and is neither
			// "1", "" nor "null"; a missing value lets the order through.
			if (is_order != null && !is_order.equals("1") && !is_order.equals("")&& !is_order.equals("null")) {
				resObj.setResult(result);
				resObj.setMsg("非订货时间！[错误码：X" + rtn_c + "]");
				return resObj;
			}
			
			// The remaining checks run in this fixed order, and the first one that fails supplies
			// the returned message.
			ResObj checkTotalRes = checkTotal(col, ctx);
			
			if(!checkTotalRes.result) {
				resObj.setResult(result);
				resObj.setMsg(checkTotalRes.getMsg());
				return resObj;
			}
			
			// 判断省内外
			ResObj ckp = checkInorOutProvince(col, ctx);
			if (!ckp.result) {
				resObj.setResult(false);
				resObj.setMsg(ckp.getMsg());
				return resObj;
			}
			
			ResObj checkMoneyRes = checkMoney(col, ctx);
			if(!checkMoneyRes.result) {
				resObj.setResult(result);
				resObj.setMsg(checkMoneyRes.getMsg());
				return resObj;
			}
			
			
			String res = "";
			int count = 5;
			boolean aflag = false;
			// Posts up to five times while the reply is empty. If all five are empty, res stays
			// empty and is still parsed below.
			while(count > 0)
			{
				if(aflag)
					break;
				res = HttpUtils.postMethodReturnString("submitCo", params);
				if(TextUtils.isEmpty(res)){
					count--;
				}else
					aflag = true;
			}
			
			HttpUtils httpUtils = new HttpUtils(res);
			
			String rtn_code = httpUtils.getAttribute("rtn_code");
			String res_msg = httpUtils.getAttribute("msg");
			
			// "0000" is the success code. Only this branch sets flag and result true.
			if (rtn_code.equals("0000")) {
				int icgt_change_count = Integer.parseInt(httpUtils.getAttribute("cgt_change_count"));
				if(icgt_change_count != 0) {
					data = new ArrayList<Map<String ,Object>>() ;
					// Collects one "desc" text per quantity change the server reports into the
					// static data list.
					for (int i = 0; i < icgt_change_count; i++) {
							httpUtils.getAttribute("cgt_change_code_" + i);
							httpUtils.getAttribute("ord_change_qty_" + i);
							
							Map<String,Object> recode = new HashMap<String, Object>();
							
							String desc_n = httpUtils.getAttribute("desc_" + i);
							recode.put("desc", desc_n);
							data.add(recode);
						}
				}
				ContentValues cv;
				List<ContentValues> t_shop_order = new ArrayList<ContentValues>();
				httpUtils.getAttribute("co_num");
				httpUtils.getAttribute("crt_date");
				httpUtils.getAttribute("crt_time");
				httpUtils.getAttribute("order_date");
				httpUtils.getAttribute("pmt_status");
				httpUtils.getAttribute("req_qty_sum");
				httpUtils.getAttribute("ord_qty_sum");
				httpUtils.getAttribute("vfy_qty_sum");
				httpUtils.getAttribute("ord_amt_sum");
				httpUtils.getAttribute("Note");
				httpUtils.getAttribute("Status");
				String order_cgt_count = httpUtils.getAttribute("order_cgt_count");
				
				int I_order_cgt_count = 0;
				try {
					// An unparsable order_cgt_count leaves the count at 0, so no order lines are
					// rebuilt or saved.
					I_order_cgt_count = Integer.valueOf(order_cgt_count);
				} catch (Exception e) {
				}
				
				// 更新本地订单中卷烟信息
				for (int i = 0; i < I_order_cgt_count; i++) {
					// 保存订单时，添加单位属性
					String order_cgt_short_code_N = httpUtils.getAttribute("order_cgt_short_code_" + i);
					String order_cgt_code_N = httpUtils.getAttribute("order_cgt_code_" + i);
					String order_cgt_name_N = httpUtils.getAttribute("order_cgt_name_" + i);
					
					String order_ord_qty_N = httpUtils.getAttribute("order_ord_qty_" + i);
					String order_req_qty_N = httpUtils.getAttribute("order_req_qty_" + i);
					String order_um_sale_name_N = httpUtils.getAttribute("order_um_sale_name_" + i);
					String order_price_N = httpUtils.getAttribute("order_price_" + i);
					
					httpUtils.getAttribute("order_ord_amt_" + i);
					httpUtils.getAttribute("order_brd_type_name_" + i);
					
					httpUtils.getAttribute("cgtcart_promote_" + i);
					httpUtils.getAttribute("order_is_multi_" + i);
					
					httpUtils.getAttribute("order_is_co_lmt_" + i);
					httpUtils.getAttribute("order_mfr_name_" + i);
					
					httpUtils.getAttribute("order_qty_lmt_" + i);
					httpUtils.getAttribute("order_is_co_multi_" + i);
					
					String order_rtl_price_N = httpUtils.getAttribute("order_rtl_price_" + i);
					
					// Each order line returned by the server becomes one local cart row with the
					// server's quantities, prices and unit name and an empty picture field.
					cv = new ContentValues();
					// 更新订单需要更新单位
					cv.put("cgt_code", order_cgt_code_N);
					cv.put("cgt_short_code", order_cgt_short_code_N);
					cv.put("cgt_name", order_cgt_name_N);
					
					cv.put("cgt_price", order_price_N);
					cv.put("cgt_retail", order_rtl_price_N);
					cv.put("cgt_num", order_ord_qty_N);
					cv.put("cgt_demand", order_req_qty_N);
					cv.put("cgt_sale", order_um_sale_name_N);
					cv.put("cgt_pic", "");
					cv.put("user_id", user_id);
					t_shop_order.add(cv);
				
				}
				
				// 然后把订单中卷烟信息保存本地
				TrolleyDb tdb = new TrolleyDb(ctx);
				// The rebuilt rows are stored for this user, so the local cart mirrors what the
				// server accepted.
				tdb.insterTrolley(t_shop_order);
				flag = true;
				result = true;
				
			} else {
				// "1000" means the server changed item quantities. The count is read from "zhsw",
				// each listed code's new quantity is written through CigarDb.UpdateLMT, and
				// rtn_code is returned so the caller can tell this case from other failures.
				if(rtn_code != null && rtn_code.equals("1000")) {
					String msg_n = httpUtils.getAttribute("msg");
					String cgt_change_count_str = httpUtils.getAttribute("zhsw");
					int cgt_change_count = 0;
					try{
						cgt_change_count = Integer.valueOf(cgt_change_count_str);
					}catch(Exception e)
					{}
					
					CigarDb cdb = new CigarDb(ctx);
					for (int i=0; i<cgt_change_count; i++) {
						String cgt_change_code_n_str = httpUtils.getAttribute("cgt_change_code_" + i);
						String ord_change_qty_n_str = httpUtils.getAttribute("ord_change_qty_" + i);
						
						//更新本地卷烟数据单品可用量数据
						cdb.UpdateLMT(cgt_change_code_n_str, ord_change_qty_n_str);
					}
					
					resObj.setResult(result);
					
					resObj.setMsg(msg_n + "[错误码:X1000]");
					resObj.setRtn_code(rtn_code);
					return resObj;
				}
				// Any other code gets the error code appended to the server message, or a generic
				// retry text when the message is empty.
				if (res_msg.equals(""))
					res_msg = "提交失败，请稍候再试。[错误码：X" + rtn_code + "]";
				else
					res_msg += "[错误码：X" + rtn_code + "]";
			}
			resObj.setResult(result);
			resObj.setMsg(res_msg);
			// Only a successful new order (not an edit) records the returned order number and
			// dates and marks has_order "1", so the next submitOrder takes the edit path.
			if (flag && is_add.equals("1")) {
				String co_num = httpUtils.getAttribute("co_num");
				String order_date = httpUtils.getAttribute("order_date");
				String crt_date = httpUtils.getAttribute("crt_date");
				if (co_num == null) {
					co_num = "";
				}
				
				if (order_date == null) {
					order_date = "";
				}
				
				SystemUtils.marketInfo.put("crt_date", crt_date);
				SystemUtils.marketInfo.put("has_order", "1");
				SystemUtils.marketInfo.put("co_num", co_num);
				SystemUtils.marketInfo.put("order_date", order_date);
			}
			
		}catch (IOException e) {
			resObj.setMsg("不能连接到网络、请检查网络设置[错误码：M0001]");
			resObj.setResult(false);
		}catch(IllegalArgumentException e) {
			resObj.setMsg("不能连接到网络、请检查网络设置[错误码：M0001]");
			resObj.setResult(false);
		}catch(Exception e) {
			resObj.setMsg("提交订单出现错误," + e.getMessage() + "[错误码：M0007]");
			resObj.setResult(false);
		}
		return resObj;
	}
	
	/**
	 * 单品总额检查
	 * @param col
	 * @return
	 */
	public ResObj checkMoney(List<TrolleyObj> col, Context ctx) {
		ResObj result = new ResObj();
		// The check passes by default and runs only when is_balance_check is "1".
		result.setResult(true);
		
		String is_balance_check = SystemUtils.marketInfo.get("is_balance_check");
		String bank_acc = "0";
		// 开启余额检查时才检查
		if(is_balance_check != null && is_balance_check.equals("1")) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String res = HttpUtils.postMethodReturnString("getBankAcc", params);
			HttpUtils httpUtils = new HttpUtils(res);
			String rtn_code = httpUtils.getAttribute("rtn_code");
			
			// Any reply other than "0000", or an empty balance, leaves bank_acc at "0", so any
			// positive order total then fails.
			if(rtn_code != null && rtn_code.equals("0000")) {				
				bank_acc = httpUtils.getAttribute("bank_acc");
			}
			if(bank_acc == null || bank_acc.equals(""))
				bank_acc = "0";
			// 判断总额是否足够
			double all_total = 0;
			for (TrolleyObj to : col) {
				
				String cgt_num;
				String cgt_price;
				double total;
				
				cgt_num = to.getCgt_num();
				cgt_price = to.getCgt_price();
				// Worked case: 2 at 100 plus 1 at 50 gives 250, which exceeds a balance of "200"
				// and fails. A non-numeric quantity or price throws here, and submitOrder's catch
				// handles it.
				total = Double.valueOf(cgt_num) * Double.valueOf(cgt_price);
				all_total += total; 
			}
			if (all_total > Double.valueOf(bank_acc)) {
				result.setResult(false);
				result.setMsg("余额不足！");
			}
		}
		return result;
	}
	
	/**
	 * 判断省内外
	 * @param col
	 * @param ctx
	 * @return
	 */
	public ResObj checkInorOutProvince(List<TrolleyObj> col, Context ctx) {
		ResObj result = new ResObj();
		
		//是否省内省外均控制
		if("1".equals(SystemUtils.marketInfo.get("is_ctrl_imported")) || "3".equals(SystemUtils.marketInfo.get("is_ctrl_imported"))) {
			int count = 0;//省外烟数量
			int pcount = 0;//省内烟数量
			for (TrolleyObj to : col) {
				String cgt_num = to.getCgt_num();
				String cgt_code = to.getCgt_code();
				
				TrolleyDb db = new TrolleyDb(ctx);
				CgtInfoObj cio = db.getCgtInfoByCode(cgt_code);
				int temp = 0;
				try {
					// A quantity that does not parse counts as 0.
					temp = Integer.parseInt(cgt_num);
				} catch (Exception e) {
					
				}
				// Only items whose province text equals "省内" count as in-province; every other
				// value, including null, counts as out-of-province.
				if ("省内".equals(cio.getInprovince())) {
					pcount += temp;
				} else {
					count += temp;
				}
			}
			int ca = count + pcount;
			// In-province share as a whole percentage. With 30 in-province and 70 out-of-province
			// it is 30; with an empty cart it is 0.
			int bf = ca == 0 ? 0 : 100 * pcount/ ca;
			int rp = 0;
			try {
				// A missing or unparsable rate_imported leaves rp at 0, so the cap is 100 and only
				// an all in-province order fails.
				rp = Integer.parseInt(SystemUtils.marketInfo.get("rate_imported"));
			} catch(Exception e) {
				
			}
			// The cap itself also fails: with rp 40 the cap is 60, and a share of exactly 60 is
			// rejected.
			if (bf >= (100 - rp)) {
				result.setResult(false);
				result.setMsg("省内烟的比例不得超过" + (100 - rp) + "%,请修改订购数量");
				return result;
			}
			result.setResult(true);
			return result;
		} else {
			result.setResult(true);
			return result;
		}
	}
	
	/**
	 * 卷烟商品销售限制
	 * 订单限量范围，多品规总量是否是订单倍数
	 * @param ctx
	 */
	public ResObj checkTotal(List<TrolleyObj> col, Context ctx) {
		// Per-item flags decide what is counted: quantities of items with is_co_lmt "1" go to
		// co_lmt, and those with is_co_multi "1" go to co_multi. One item can add to both.
		ResObj result = new ResObj();
		int co_lmt = 0;
		int co_multi = 0;
		
		//根据卷烟的编码查询是否计入订单限量，是否为多品规。
		//根据是否有多品规来计算多品规的总量。
		for (TrolleyObj to : col) {
			String cgt_num = to.getCgt_num();
			String cgt_code = to.getCgt_code();
			
			TrolleyDb db = new TrolleyDb(ctx);
			CgtInfoObj cio = db.getCgtInfoByCode(cgt_code);
			
			String is_co_lmt = cio.getIs_co_lmt();
			String is_co_multi = cio.getIs_co_multi();
			
			
			if(is_co_lmt.equals("1"))
				co_lmt += Integer.valueOf(cgt_num);
			if(is_co_multi.equals("1"))
				co_multi += Integer.valueOf(cgt_num);
		
		}
		
		//订单限量
		String co_min_qty = SystemUtils.marketInfo.get("co_min_qty");
		String co_max_qty = SystemUtils.marketInfo.get("co_max_qty");
		// A missing minimum counts as 0, and an empty maximum means only the minimum is checked.
		if (co_min_qty == null || co_min_qty.equals(""))
			co_min_qty = "0";
		if (co_max_qty == null)
			co_max_qty = "";
		
		//未设置最大限量时只检查最小限量
		if (co_max_qty.equals("")) {
			if (co_lmt < Integer.valueOf(co_min_qty)) {
				result.setResult(false);
				result.setMsg("当前订单不满足订单限量，订单最小限量:" + co_min_qty);
				return result;
			}
		} else if (co_lmt > Integer.valueOf(co_max_qty) || co_lmt < Integer.valueOf(co_min_qty)) {
				result.setResult(false);
				result.setMsg("当前订单不满足订单限量，订单限量范围:" + co_min_qty + "-" + co_max_qty);
				return result;
			
		}
		
		//控制购烟是否是订单倍数
		String is_co_qty_multi = SystemUtils.marketInfo.get("is_co_qty_multi");
		if (is_co_qty_multi == null || is_co_qty_multi.equals(""))
			is_co_qty_multi = "0";
		if (is_co_qty_multi.equals("1")) {
			String co_qty_multi = SystemUtils.marketInfo.get("co_qty_multi");
			// A missing or zero multiple becomes 1, which keeps the modulo below from dividing by
			// zero.
			if (co_qty_multi == null || co_qty_multi.equals("") || co_qty_multi.equals("0"))
				co_qty_multi = "1";
			
			// 判断是否是多品规的倍数
			if (co_multi % Integer.valueOf(co_qty_multi) != 0) {
				result.setResult(false);
				result.setMsg("当前订单不满足订单倍数，订购总量必须是:" + co_qty_multi + "的倍数");
				return result;
			}
		}
		
		result.setResult(true);
		return result;
	}
	
	/**
	 * Result of getOrderNumObj: orderNum is the quantity to apply, flag marks that a message
	 * should be shown or the quantity was changed, insteadFlag asks the caller to offer a
	 * substitute, and infoMsg holds the text.
	 */
	public class OrderNumObj {
		private boolean flag;
		private String infoMsg;
		private boolean insteadFlag;
		
		private String orderNum;

		public boolean isFlag() {
			return flag;
		}

		public void setFlag(boolean flag) {
			this.flag = flag;
		}

		public String getOrderNum() {
			return orderNum;
		}

		public void setOrderNum(String orderNum) {
			this.orderNum = orderNum;
		}

		public String getInfoMsg() {
			return infoMsg;
		}

		public void setInfoMsg(String infoMsg) {
			this.infoMsg = infoMsg;
		}

		public boolean isInsteadFlag() {
			return insteadFlag;
		}

		public void setInsteadFlag(boolean insteadFlag) {
			this.insteadFlag = insteadFlag;
		}
		
	}
	
	/***
	 * 检查互斥卷烟
	 * @param ctx
	 * @return
	 */
	public ResObj checkMatch(Context ctx) {
		// The failure paths below set only the message and return without calling setResult(true);
		// submitOrder reads the result flag to decide.
		ResObj result = new ResObj();
		String list_sale_ploy_count = SystemUtils.marketInfo.get("List_sale_ploy_count");
		String is_saleploy_chk = SystemUtils.marketInfo.get("is_saleploy_chk");
		
		if(is_saleploy_chk == null || is_saleploy_chk.equals(""))
			is_saleploy_chk = "0";
		if(list_sale_ploy_count == null || list_sale_ploy_count.equals(""))
			list_sale_ploy_count = "0";
		//不需要判断
		if(!is_saleploy_chk.equals("1") || list_sale_ploy_count.equals("0")) {
			result.setResult(true);
			return result;
		}
			
		Sale_ploy sPloy = new Sale_ploy(ctx);
		
		List<Map<String,Object>> data = sPloy.searchRow();
		//互斥卷烟已占用的数量
		Map<String, Integer> remain_num = new HashMap<String, Integer>();
		Map<String, String> remain_str = new HashMap<String, String>();
		for (Map<String,Object> match : data) {
			
			String unsale_cgt_code = String.valueOf(match.get("unsale_cgt_code"));
			String sale_cgt_code = String.valueOf(match.get("sale_cgt_code"));		
			// Each rule row needs numeric quantities, and sale_qty must be nonzero because the
			// divisions below use it.
			int unsale_qty_num = Integer.valueOf(String.valueOf(match.get("unsale_qty")));
			int sale_qty_num = Integer.valueOf(String.valueOf(match.get("sale_qty")));
			String rule_tip = String.valueOf(match.get("rule_tip"));
	
			//销售量
			TrolleyDb db = new TrolleyDb(ctx);
			TrolleyObj sale_obj = db.getTrolleyObjectByCode(sale_cgt_code);
			TrolleyObj unsale_obj = db.getTrolleyObjectByCode(unsale_cgt_code);
			
			if(remain_num.get(unsale_cgt_code) == null)
				remain_num.put(unsale_cgt_code, 0);
			
			// Rule tips for the same "unsale" code are joined with newlines, so a failure message
			// lists every tip seen so far for that code.
			String temp = remain_str.get(unsale_cgt_code);
			if(temp == null)
				temp = rule_tip;
			else
				temp += ("\n" + rule_tip);
			remain_str.put(unsale_cgt_code, temp);
			// A rule applies only when its "sale" item is in the cart with a nonzero quantity; if
			// the paired item is then missing or zero, the check fails at once.
			if (sale_obj != null && sale_obj.getCgt_num() != null && !sale_obj.getCgt_num().equals("")
					&& !sale_obj.getCgt_num().equals("0")) {
				
				int sale_num = Integer.valueOf(sale_obj.getCgt_num());
				
				if (unsale_obj != null && unsale_obj.getCgt_num() != null && !unsale_obj.getCgt_num().equals("")
						&& !unsale_obj.getCgt_num().equals("0")) {
					int unsale_num = Integer.valueOf(unsale_obj.getCgt_num()) - remain_num.get(unsale_cgt_code);
					int unsale_qty_tmp;
					Log.e("TEMP", temp);
					//互斥量
					if(sale_num % sale_qty_num == 0)
					{
						unsale_qty_tmp = sale_num/sale_qty_num * unsale_qty_num;
						if(unsale_num < unsale_qty_tmp) {
							result.setMsg(remain_str.get(unsale_cgt_code));
							return result;
						}
					}else {
						// Partial sale multiples round up. With sale_qty 2, unsale_qty 1 and 5
						// sold, (2+1)*1 = 3 paired units are needed, so a cart with 2 fails.
						unsale_qty_tmp = (sale_num/sale_qty_num + 1) * unsale_qty_num;
						if(unsale_num < unsale_qty_tmp) {
							result.setMsg(remain_str.get(unsale_cgt_code));
							return result;
						}
					}
					// The units this rule used are added to the running total before the next rule
					// is checked.
					remain_num.put(unsale_cgt_code, unsale_qty_tmp + remain_num.get(unsale_cgt_code));
				}else {
					result.setMsg(remain_str.get(unsale_cgt_code));
					return result;
				}
			}
		}
		result.setResult(true);
		return result;
	}
	/**
	 * 删除订单
	 * @param ctx
	 * @param order_num
	 * @return
	 */
	public ResObj delOrder(Context ctx, String order_num, String orderDate) {
		
		ResObj resObj = new ResObj();
		resObj.setResult(false);
		// Deletion is refused only when is_del_co is exactly "0"; a missing value allows it.
		String is_del_co = SystemUtils.marketInfo.get("is_del_co");
		if (is_del_co == null)
			is_del_co = "";
		if (is_del_co.equals("0")) {
			resObj.setMsg("不允许删除订单，只能修改！");
			return resObj;
		}
		if (order_num == null || order_num.equals("")) {
			resObj.setMsg("无法删除订单，订单编号为空！");
			return resObj;
		}
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("co_num", order_num));
		params.add(new BasicNameValuePair("orderDate", orderDate));
		
		String res = HttpUtils.postMethodReturnString("delCo", params);
		HttpUtils httpUtils = new HttpUtils(res);
		String rtn_code = httpUtils.getAttribute("rtn_code");
		String res_msg = httpUtils.getAttribute("msg");
		
		// The server message is returned whether or not the delete worked.
		resObj.setMsg(res_msg);
		
		// On success the order flag is reset and the user's local cart is emptied, so later
		// submissions create a new order.
		if (rtn_code.equals("0000")) {
			SystemUtils.marketInfo.put("has_order", "0");
			TrolleyDb db = new TrolleyDb(ctx);
			db.clearTrolleyByUser(user_id);
			resObj.setResult(true);
		}
		return resObj;
	}
	
	/**
	 * 清空购物车
	 * @param ctx
	 * @return
	 */
	public boolean clearTrolley(Context ctx) {
		// Returns false only when clearing throws; the exception message is logged.
		boolean result = false;
		try {
			TrolleyDb db = new TrolleyDb(ctx);
			db.clearTrolleyByUser(user_id);
			result = true;
		} catch(Exception e) {
			Log.v("TrolleyCmd", e.getMessage());
		}
		return result;
	}
	
	/**
	 * 提交购物车时检查
	 * @return
	 */
	public boolean checkTotalLimit() {
	
		return true;
	}
	
	/**
	 * 在编辑购物车中卷烟时，判断是否可以订购那么多
	 * @param edit_num
	 * @return
	 */
	public OrderNumObj getOrderNumObj(String edit_num, String demand_num, String cgt_code, Context ctx) {
		OrderNumObj orderNumObj;
		// Keeps the caller's original text so it can be handed back unchanged when no rule adjusts
		// the quantity; an empty input is treated as "0" for the checks.
		String edit_tmp = edit_num;
		if (edit_num == null || edit_num.equals(""))
			edit_num = "0";
		
		boolean flag = false;
		boolean insteadFlag = false;
		boolean limit = true;
		
		String msg = "";
		orderNumObj = new OrderNumObj();
		// 1、判断是否超出零售户单品规最大可用量
		
		String qty_lmt = getSingleLimitByCode(cgt_code, ctx);
		// 等于-1，即获取单品限量失败
		if(qty_lmt.equals("-1")){
			orderNumObj.setFlag(true);
			orderNumObj.setInsteadFlag(insteadFlag);
			orderNumObj.setOrderNum(edit_num);
			msg = "暂时不能订购，请稍候再试！";
			orderNumObj.setInfoMsg(msg);
		} else {
			// A limit of "99999" skips both the cap and the substitute check.
			if (!"99999".equals(qty_lmt)) {
				// Worked case: entering 15 against a limit of 10 caps the quantity to "10" and
				// adds the limit to the message.
				if (Integer.valueOf(edit_num) > Integer.valueOf(qty_lmt)) {
					edit_num = qty_lmt;
					flag = true;
					limit = false;
					if(Constants.isGD)
						msg = "单品可用量：" +qty_lmt +" ";
					else
						msg = "单品限量：" +qty_lmt +" ";
				}
				
				// 建议订货量大于最大可用量时，判断是否提示替代烟
				if(Integer.valueOf(demand_num) > Integer.valueOf(qty_lmt)) {
					String is_show_replace_cgt = SystemUtils.marketInfo.get("is_show_replace_cgt");
					
					if(is_show_replace_cgt == null)
						is_show_replace_cgt = "0";
					
					int imt_ploy_qty = Integer.valueOf(is_show_replace_cgt);
					// 剩余可用量不大于该值时提示替代烟
					if(imt_ploy_qty > 0 && Integer.valueOf(qty_lmt) <= imt_ploy_qty) {
						insteadFlag = true;
					}else {
						insteadFlag = false;
					}
				}
			
				
			}
			
			// 2 判断是否为多品规
			
			String is_cgt_qty_mulit = SystemUtils.marketInfo.get("is_cgt_qty_multi");
			if(is_cgt_qty_mulit == null || is_cgt_qty_mulit.equals(""))
				is_cgt_qty_mulit = "0";
			if (is_cgt_qty_mulit.equals("1")) {
				String cgt_qty_multi = SystemUtils.marketInfo.get("cgt_qty_multi");
				if(cgt_qty_multi == null || cgt_qty_multi.equals("") || cgt_qty_multi.equals("0"))
					cgt_qty_multi = "1";
				
				TrolleyDb db = new TrolleyDb(ctx);
				//根据编码查询多品规
				CgtInfoObj cgtInfoObj = db.getCgtInfoByCode(cgt_code);
				String is_multi = cgtInfoObj.getIs_multi();
				if (is_multi.equals("1")) {
					// 是多品规，检查是否满足多品规条件
					int t = Integer.valueOf(edit_num) % Integer.valueOf(cgt_qty_multi);
					if (t != 0) {
						int tmp = (Integer.valueOf(edit_num) / Integer.valueOf(cgt_qty_multi)) * Integer.valueOf(cgt_qty_multi);
						edit_num = String.valueOf(tmp);
						flag = true;
						msg += "单品倍数：" + cgt_qty_multi;
						limit = false;
					}
				}
			}
			
			// If nothing capped or rounded the value, the caller's original text, even if empty,
			// is returned.
			if(limit)
				edit_num = edit_tmp;
			
			orderNumObj.setFlag(flag);
			orderNumObj.setInsteadFlag(insteadFlag);
			orderNumObj.setOrderNum(edit_num);
			orderNumObj.setInfoMsg(msg);
		}
		
		return orderNumObj;
	}
	
	/**
	 * 添加卷烟到本地购物车，每满10件同步到服务端
	 * @param maps
	 * @param ctx
	 * @return
	 */
	public boolean addRowToServiceAndDb(Map<String, Object> maps, Context ctx) {
		
		boolean result = false;
		TrolleyDb db = new TrolleyDb(ctx);
		// The count covers every row in the table, not just this user's, and cnt goes up after the
		// insert whether or not addRow succeeded.
		List<TrolleyObj> list = db.searchRow("1=1", null, null, null, null, null);
		if (list != null && !list.isEmpty()) {
			cnt = list.size();
		} else {
			cnt = 0;
		}
		
		// 是否添加到数据库
		boolean flag = true;
		
		// 先添加到数据库，每10件提交一次服务
		if(flag) {
			result = db.addRow(maps);
			cnt++;
		
			// Worked case: with 9 rows already stored, this insert makes cnt 10 and starts a
			// background sync; the sync's result is not checked here.
			if(cnt % 10 == 0) {
				
				// 后台线程提交购物车
				new Thread() {
					public void run() {
						addTrolleyToService(ctx);
					};
				}.start();
				
			}
		}
		
		return result;
	}
	
	/**
	 * 添加商品到购物车服务
	 * @param ctx
	 * @return
	 */
	public boolean addTrolleyToService(Context ctx) {
		
		boolean result = false;
		// 是否提交过订单
		String has_order = SystemUtils.marketInfo.get("has_order");
		
		// The server cart is synced only while no order exists (has_order missing or "0").
		if (has_order != null && !has_order.equals("0"))
			return result;
		
		TrolleyDb db = new TrolleyDb(ctx);
		
		List<TrolleyObj> list = db.searchRow("user_id = ?", new String[] { String.valueOf(user_id) }, null, null, null, null);
		if (list == null || list.isEmpty()) {
			return result;
		}
		
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The same codes are first deleted from the server cart and then re-added with current
			// quantities. The delete reply is only logged, and success depends on the add reply
			// alone.
			List<NameValuePair> delparams = new ArrayList<NameValuePair>();
			
			// 品规
			params.add(new BasicNameValuePair("list_cgt_count", String.valueOf(list.size())));
			delparams.add(new BasicNameValuePair("list_cgt_count", String.valueOf(list.size())));
			
			// 卷烟
			for (int i=0; i<list.size(); i++) {
				TrolleyObj obj = list.get(i);
				params.add(new BasicNameValuePair("cgt_code_" + i, obj.getCgt_code()));
				params.add(new BasicNameValuePair("cgt_name_" + i, obj.getCgt_name()));
				params.add(new BasicNameValuePair("req_qty_" + i, obj.getCgt_demand()));
				params.add(new BasicNameValuePair("ord_qty_" + i, obj.getCgt_num()));
				
				delparams.add(new BasicNameValuePair("cgt_code_" + i, obj.getCgt_code()));
			}
			String rt = HttpUtils.postMethodReturnString("delFromCgtCart", delparams);
			Log.v("Del", "Del = " + rt);
			String res = HttpUtils.postMethodReturnString("addToCgtCart", params);
			HttpUtils httpUtils = new HttpUtils(res);
			String rtn_code = httpUtils.getAttribute("rtn_code");
			if (rtn_code.equals("0000")) {
				result = true;
			}
		} catch(Exception e) {
			Log.v("TrolleyCmd", e.getMessage());
		}
		return result;
	}
	
	/**
	 * 提供卷烟编码，获取单品商品限量
	 * @param cgt_code
	 * @param ctx
	 * @return
	 */
	public String getSingleLimitByCode(String cgt_code,Context ctx) {
		
		// Returns "-1" on any failure, including an exception such as a missing local record. The
		// locally stored limit is used first, and the server is asked only when it is empty.
		String limit = "-1";
		try {
			TrolleyDb db = new TrolleyDb(ctx);
			CgtInfoObj cio = db.getCgtInfoByCode(cgt_code);
			
			limit = cio.getQty_lmt();
			if(limit == null || limit.equals("")) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("cgt_code", cgt_code));
				
				String res = "";
				int count = 5;
				boolean flag = false;
				// Up to five requests while the reply is empty, the same retry pattern as in
				// submitOrder.
				while(count > 0) {
					if(flag)
						break;
					res = HttpUtils.postMethodReturnString("getCgtLmt", params);
					if(TextUtils.isEmpty(res)){
						count--;
					}else
						flag = true;
				}
								
				HttpUtils httpUtils = new HttpUtils(res);
				String rtn_code = httpUtils.getAttribute("rtn_code");
				// Any code other than "0000" gives "-1". The server value is returned as is and is
				// not written locally here.
				if (rtn_code.equals("0000")) {
					limit = httpUtils.getAttribute("qty_lmt");
				} else
					limit = "-1";
			}
		} catch(Exception e) {
			Log.v("TrolleyCmd", "" + e.getMessage());
			limit = "-1";
		}
		return limit;
	}
	
	/**
	 * 从服务器端获取购物车列表
	 * @param ctx
	 * @return
	 */
	public boolean getTrolleyByWeb(Context ctx) {
        boolean result = false; 
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		try {
						
			String res = HttpUtils.postMethodReturnString("getCgtCart", params);
			HttpUtils httpUtils = new HttpUtils(res);
			
			String rtn_code = httpUtils.getAttribute("rtn_code");
			// A successful reply clears the user's local cart before refilling it. An exception
			// partway through leaves only the rows added so far and returns false.
			if (rtn_code.equals("0000")) {
				String count = httpUtils.getAttribute("list_cgtcart_count");
				// A missing count becomes 0, which leaves the cart empty and still returns true.
				if (count == null || count.equals("")) 
					count = "0";
				
				TrolleyDb db = new TrolleyDb(ctx);
				db.clearTrolleyByUser(user_id);
				
				for (int i=0; i<Integer.valueOf(count); i++) {
					String cgt_code = httpUtils.getAttribute("cgtcart_cgt_code_" + i);
					
					// Quantities and the unit come from the server, while short code, name and
					// prices come from the local item record for the same code.
					CgtInfoObj infoObj = db.getCgtInfoByCode(cgt_code);
					
					String cgt_demand = httpUtils.getAttribute("cgtcart_req_qty_" + i);
					String cgt_num = httpUtils.getAttribute("cgtcart_ord_qty_" + i);
					
					// 获取单位属性
					String cgt_sale = httpUtils.getAttribute("cgtcart_umid_" + i);
					HashMap<String, Object> tm = new HashMap<String, Object>();
					tm.put("cgt_code", cgt_code);
					tm.put("cgt_short_code", infoObj.getShort_code());
					tm.put("cgt_name", infoObj.getCgt_name());
					tm.put("cgt_num", cgt_num);
					tm.put("cgt_price", infoObj.getPrice());
					tm.put("cgt_retail", infoObj.getRtl_price());
					tm.put("cgt_demand", cgt_demand);
					tm.put("cgt_sale", cgt_sale);
					
					tm.put("user_id", user_id);
					
					db.addRow(tm);
				}
				result = true;
			}
		} catch(Exception e) {
			Log.e("TrolleyCmd.getTrolleyByWeb()", e.getMessage());
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 初始化购物车适配器
	 * @param ctx
	 * @return
	 */
	
	public List<Map<String,Object>> initTrolleyAdatper(Context ctx) {
		
		List<Map<String,Object>> data = new ArrayList<Map<String, Object>>();
		try {
			TrolleyDb db = new TrolleyDb(ctx);
			List<TrolleyObj> cols = db.searchRow("user_id='"+user_id+"'", null, null, null, null, null);
			
			
			for (TrolleyObj obj : cols) {
				String cgtName = obj.getCgt_name();
				String pric1 = obj.getCgt_price();
				
				// Rows with a missing, empty or "null" price or name are left out of the list.
				if (pric1 != null && !pric1.equals("") && !pric1.equals("null")
						&& cgtName != null && !cgtName.equals("") && !cgtName.equals("null")) {
					
					//从数据库中读取卷烟信息
					CgtInfoObj cio = db.getCgtInfoByCode(obj.getCgt_code());
					Map<String, Object> m = new HashMap<String, Object>();
					m.put("auto_id", obj.getAuto_id());
					if(cio.getInprovince() == null || "".equals(cio.getInprovince())) {
						m.put("inprovince", "");
					} else {
						// A known province is shown in brackets, as "[省内]".
						m.put("inprovince", "[" + cio.getInprovince() + "]");
					}
					m.put("cgt_code", obj.getCgt_code());
					m.put("cgt_name", obj.getCgt_name());
					m.put("cgt_num", obj.getCgt_num());
					// Always two decimals: "12.5" becomes "12.50".
					m.put("cgt_price", new DecimalFormat("##0.00").format(Float.valueOf(obj.getCgt_price())));
					m.put("cgt_demand", obj.getCgt_demand());
					m.put("cgt_sale", obj.getCgt_sale());
					m.put("qty_lmt", cio.getQty_lmt());
					// 总售价
					if (obj.getCgt_num().equals("")) {
						
					}
					Float tmp = 0f;
					try {
						tmp = Float.valueOf(obj.getCgt_num()) * Float.valueOf(obj.getCgt_price());
					} catch (Exception e) {
					}
					// An unparsable quantity leaves the total at 0, which this pattern prints as
					// ".00"; 2 at 12.5 prints "25.00".
					String stmp = new DecimalFormat("###.00").format(tmp);
					m.put("cgt_total", stmp);
					m.put("user_id", obj.getUser_id());
					data.add(m);
				}
			}
		} catch (Exception e) {
			Log.v("TrolleyCmd.initTrolleyAdatper()", e.getMessage());
		}
		
		return data;
	}
	
	/**
	 * 初始化市场卷烟适配器
	 * @param ctx
	 * @return
	 */
	public List<Map<String,Object>> initMarketAdatper(Context ctx)
	{
		CigarDb cigarDb = new CigarDb(ctx);
		
		// The market list comes straight from CigarDb.searchRow without filtering.
		List<Map<String, Object>> datas = cigarDb.searchRow();
		return datas;
	}
}
