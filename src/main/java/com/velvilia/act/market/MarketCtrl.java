/*
 * Handles catalog actions on a cigarette item: adding it to favorites, showing its detail table or
 * description, adding it to the trolley, and checking an order quantity against limits and
 * multiples. The favorites, detail and description requests run on worker threads and return to
 * the UI thread through the shared handler. Detail and description store their results in instance
 * fields and send a message type that picks the dialog to show. Each public instance method
 * replaces `_context`, so that dialogs and the login redirect open on the most recent caller's
 * context. The static helpers read settings from `SystemUtils.marketInfo` and suggest a corrected
 * quantity.
 */
package com.velvilia.act.market;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.velvilia.act.Login;
import com.velvilia.act.R;
import com.velvilia.act.trolley.TrolleyCmd;
import com.velvilia.db.DataCenter;
import com.velvilia.db.FavoritesDb;
import com.velvilia.db.TrolleyDb;
import com.velvilia.tools.Constants;
import com.velvilia.tools.HttpUtils;
import com.velvilia.tools.SystemUtils;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MarketCtrl {
	/**
	 * Last context passed to `addFavorites`, `SeeDetailInfo` or `seeDesc`. The handler's dialogs
	 * and the login intent use it, so a later call changes where a pending dialog opens.
	 */
	Context _context;
	/**
	 * Message codes: 1 means the detail rows are ready, 2 means the description is ready, 3 means
	 * the detail request lost the session, and 4 means the description request lost the session.
	 */
	private static final int MESSAGETYPE_01 = 1;
	private static final int MESSAGETYPE_02 = 2;
	private static final int MESSAGETYPE_03 = 3;
	private static final int MESSAGETYPE_04 = 4;
	/**
	 * Created and shown on the calling thread before the worker starts, then dismissed by the
	 * handler case for message 1 or 3.
	 */
	ProgressDialog seedetailwait;
	/**
	 * Created and shown on the calling thread before the worker starts, then dismissed by the
	 * handler case for message 2 or 4.
	 */
	ProgressDialog getdetailwait;
	SimpleAdapter detailadapter;
	/**
	 * Detail rows from `DataCenter.getCigarDetail`, assigned on the worker thread. A null value is
	 * read as a lost session.
	 */
	List<Map<String, Object>> data = null;
	/**
	 * Static, so it is shared by every instance. When it is non-null it becomes the detail
	 * dialog's icon.
	 */
	public static Drawable pic = null;
	/**
	 * Written by the `seeDesc` worker with the result of `getDS`, then shown by handler case 2.
	 */
	private String desc;
	private CheckBox cb;
	private Context act;

	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates this object. Its messages and posted runnables run there, and that thread must be
	 * the UI thread for the dialogs and toasts below.
	 */
	private Handler handler = new Handler()

	{

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGETYPE_01:
				// The wait dialog is dismissed first, so that it does not stay on top of the
				// result dialog.
				seedetailwait.dismiss();
				AlertDialog.Builder builder = new AlertDialog.Builder(_context);
				builder.setTitle("卷烟详细信息");
				if (pic != null) {
					builder.setIcon(pic);
				}
				builder.setNeutralButton("确定", null);

				ListView listView = new ListView(_context);
				// A zero color hint makes the list's scrolling cache transparent.
				listView.setCacheColorHint(0x000000);
				listView.setAdapter(detailadapter);
				builder.setView(listView);
				builder.show();

				break;
			case MESSAGETYPE_02:

				getdetailwait.dismiss();
				AlertDialog.Builder bu = new AlertDialog.Builder(_context);
				bu.setTitle("卷烟介绍");
				bu.setNeutralButton("确定", null);
				TextView textView = new TextView(_context);
				// The movement method lets a description longer than the dialog scroll inside the
				// text view.
				textView.setMovementMethod(ScrollingMovementMethod.getInstance());
				textView.setText(desc);
				textView.setTextSize(18);

				bu.setView(textView);

				bu.show();
				break;

			case MESSAGETYPE_03:

				// Cases 3 and 4 differ only in which wait dialog they dismiss.
				seedetailwait.dismiss();

				AlertDialog.Builder alert = new AlertDialog.Builder(_context);
				alert.setTitle("提示信息");
				alert.setMessage("该账号已在其他地方登陆或长时间无操作，请重新登陆！");

				alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialoginterface, int i) {
						// The flag is set before Login starts. `FLAG_ACTIVITY_CLEAR_TOP` removes
						// the activities above an existing Login instance in the back stack.
						Login.sessionFlag = "1";
						Intent itent = new Intent();
						itent.setClass(_context, Login.class);
						itent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						_context.startActivity(itent);
					}
				});
				alert.show();
				break;
			case MESSAGETYPE_04:

				getdetailwait.dismiss();

				AlertDialog.Builder dialog = new AlertDialog.Builder(_context);
				dialog.setTitle("提示信息");
				dialog.setMessage("该账号已在其他地方登陆或长时间无操作，请重新登陆！");

				dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialoginterface, int i) {
						Login.sessionFlag = "1";
						Intent itent = new Intent();
						itent.setClass(_context, Login.class);
						itent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						_context.startActivity(itent);
					}
				});
				dialog.show();
				break;
			}
		}
	};

	/**
	 * The server is asked first, on a worker thread; the answer is handled through the handler,
	 * and the local favorites table is written only when it answers "0000". Duplicates are checked
	 * only locally.
	 */
	public void addFavorites(final Context context, final Map<String, Object> map) {
		// Assigned before the thread starts, so that the session dialog for code "0001" has a
		// context.
		_context = context;
		new Thread() {
			@Override
			public void run() {
				String res = null;
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// The request describes a one-item list: the count is 1 and every item field
					// carries the suffix `_0`.
					params.add(new BasicNameValuePair("list_fav_count", "1"));

					params.add(new BasicNameValuePair("cgt_code_0", map.get("cgt_code").toString()));
					// The single-argument `URLEncoder.encode` uses the platform default charset.
					params.add(new BasicNameValuePair("cgt_name_0", URLEncoder.encode(map.get("cgt_name").toString())));
					params.add(new BasicNameValuePair("seq_0", "1"));
					params.add(new BasicNameValuePair("qty_0", "1"));
					params.add(new BasicNameValuePair("note_0", ""));
					res = HttpUtils.postMethodReturnString("addCgtFav", params);
				} catch (Exception e) {
				}
				// Any exception in the request leaves `res` null. The posted runnable then decides
				// the outcome; an exception there shows the generic error toast.
				final String answer = res;
				// Posting to the handler moves the toasts, dialogs and database work onto the
				// handler's thread.
				handler.post(new Runnable() {
					public void run() {
						try {
							HttpUtils httpUtils = new HttpUtils(answer);
							String rtn_code = httpUtils.getAttribute("rtn_code");
							// If `getAttribute` returns null, `equals` throws a
							// `NullPointerException`, and the catch below shows the error toast.
							if (rtn_code.equals("0000")) {
								FavoritesDb db = new FavoritesDb(context);

								// The duplicate check looks at code and name together, and it runs
								// only after the server has already accepted the item.
								boolean isExist = db.favoritesIsExist(map.get("cgt_code").toString(), map.get("cgt_name").toString());

								if (isExist) {
									Toast.makeText(context, "收藏夹中已存在该卷烟!", 3000).show();
								} else {
									List<Map<String, Object>> list_fav = new ArrayList<Map<String, Object>>();
									Map<String, Object> favmap = new HashMap<String, Object>();
									// The pattern `###.00` keeps two decimals but has no required
									// integer digit. For example, "12.5" becomes "12.50" and "0.5"
									// becomes ".50". A price that is not a number throws and shows
									// the error toast.
									String price = new DecimalFormat("###.00").format(Float.parseFloat(map.get("price").toString()));

									favmap.put("cgt_code", map.get("cgt_code").toString());
									favmap.put("cgt_name", map.get("cgt_name").toString());
									favmap.put("price", price);
									favmap.put("rtl_price", "0");
									list_fav.add(favmap);
									// `SaveList` receives a one-element list holding the new
									// favorite.
									db.SaveList(list_fav);
									Toast.makeText(context, "卷烟信息已成功添加到收藏夹！", 3000).show();
								}
							} else if (rtn_code.equals("0001")) {
								AlertDialog.Builder alert = new AlertDialog.Builder(_context);
								alert.setTitle("提示信息");
								alert.setMessage("该账号已在其他地方登陆或长时间无操作，请重新登陆！");

								alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialoginterface, int i) {

										Login.sessionFlag = "1";
										Intent itent = new Intent();
										itent.setClass(_context, Login.class);
										itent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										_context.startActivity(itent);

									}
								});
								alert.show();
							} else {
								Toast.makeText(context, "添加到收藏夹出现错误！[错误码：M0005]", 3000).show();
							}
						} catch (Exception e) {
							Toast.makeText(context, "添加到收藏夹出现错误！[错误码：M0005]", 3000).show();
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Shows a wait dialog, loads the detail rows on a worker thread, and builds the adapter there.
	 * Message 1 shows the rows; message 3 handles the null result that means the session was lost.
	 */
	public void SeeDetailInfo(Context context, Map<String, Object> map) {
		_context = context;
		final String cgt_code = (String) map.get("cgt_code");
		seedetailwait = new ProgressDialog(context);
		seedetailwait.setTitle("提示");
		seedetailwait.setMessage("正在获取卷烟详细信息...");
		seedetailwait.setIndeterminate(true);
		seedetailwait.show();
		new Thread() {
			@Override
			public void run() {
				data = DataCenter.getCigarDetail(_context, cgt_code);

				Message msg_listData = new Message();
				if (data == null) {
					msg_listData.what = MESSAGETYPE_03;
				} else {
					// Each row's "title" and "value" entries fill the two text views of
					// `R.layout.detail`.
					detailadapter = new SimpleAdapter(_context, data, R.layout.detail, new String[] { "title", "value" }, new int[] { R.id.detail_title, R.id.detail_content });
					msg_listData.what = MESSAGETYPE_01;
				}
				handler.sendMessage(msg_listData);
			}
		}.start();
	}

	/**
	 * Shows a wait dialog and fetches the description on a worker thread. The handler then shows
	 * it, or the session prompt if `getDS` returned "session".
	 */
	public void seeDesc(Context context, Map<String, Object> map) {
		_context = context;
		final String cgt_code = (String) map.get("cgt_code");

		getdetailwait = new ProgressDialog(context);
		getdetailwait.setTitle("提示");
		getdetailwait.setMessage("正在获取卷烟介绍...");
		getdetailwait.setIndeterminate(true);
		getdetailwait.show();
		new Thread() {
			@Override
			public void run() {
				desc = getDS(cgt_code);
				Message msg_listData = new Message();
				// `getDS` returns "session" only for rtn_code "0001". Any other string, including
				// its error text, is shown as the description.
				if (desc.equals("session")) {
					msg_listData.what = MESSAGETYPE_04;
				} else {
					msg_listData.what = MESSAGETYPE_02;

				}
				handler.sendMessage(msg_listData);
			}
		}.start();
	}

	@SuppressWarnings("unchecked")
	public void addTroolley(Context context, Map<String, Object> map, Object superMarket) {
		map.get("cgt_code").toString();
		Object cgt_demand = map.get("cgt_demand");

		// If the demand is missing or empty, the item count `cgt_num` is used as the demand.
		if (cgt_demand == null || cgt_demand.equals(""))
			cgt_demand = map.get("cgt_num").toString();

		int cgt_demand_n = Integer.valueOf(cgt_demand.toString());

		int qty_lmt = Integer.valueOf(map.get("qty_lmt").toString());

		Map<String, Object> inmap = new HashMap<String, Object>();
		// Keys are renamed along the way: short_code becomes cgt_short_code, price becomes
		// cgt_price, rtl_price becomes cgt_retail, and um_sale_name becomes cgt_sale.
		inmap.put("cgt_code", map.get("cgt_code"));
		inmap.put("cgt_short_code", map.get("short_code"));
		inmap.put("cgt_name", map.get("cgt_name"));
		inmap.put("cgt_num", map.get("cgt_num"));
		inmap.put("cgt_price", map.get("price"));

		// When `Constants.isQH` is set, the raw `cgt_num` value is stored as the demand instead of
		// the parsed demand.
		if (Constants.isQH) {
			inmap.put("cgt_demand", map.get("cgt_num"));
		} else {
			inmap.put("cgt_demand", cgt_demand_n);

		}

		inmap.put("cgt_retail", map.get("rtl_price"));
		inmap.put("user_id", SystemUtils.userInfo.get("user_id"));
		inmap.put("cgt_sale", map.get("um_sale_name"));
		inmap.put("qty_lmt", qty_lmt);
		Object is_co_lmt_tip = SystemUtils.marketInfo.get("is_co_lmt_tip");
		if (is_co_lmt_tip != null) {
			is_co_lmt_tip.equals("1");
		}
		map.get("is_co_multi");
		map.get("is_co_lmt");

		TrolleyCmd trolleycmd = new TrolleyCmd();
		trolleycmd.addRowToServiceAndDb(inmap, context);
		// The `is_show_replace_cgt` setting works both as an on/off switch and as a limit
		// threshold.
		String LMT_PLOY_QTYS = SystemUtils.marketInfo.get("is_show_replace_cgt");

		// A missing or empty setting becomes 0, which turns off the replacement dialog.
		int LMT_PLOY_QTY = TextUtils.isEmpty(LMT_PLOY_QTYS) ? 0 : Integer.valueOf(LMT_PLOY_QTYS);

		// Trace with the setting "5", demand 8 and limit 3: 5 > 0, 8 > 3 and 3 ≤ 5, so the dialog
		// opens for the item's category. With limit 6, 6 > 5, so no dialog opens. After the
		// checkbox is unchecked the setting is "1", so the dialog opens only when the limit is at
		// most 1.
		if (LMT_PLOY_QTY > 0)
			if ((cgt_demand_n > qty_lmt) && (qty_lmt <= LMT_PLOY_QTY))
				if ((SystemUtils.marketInfo.get("is_show_replace_cgt") != null) && !SystemUtils.marketInfo.get("is_show_replace_cgt").equals("0")) {
					String category = map.get("category").toString();
					showPloy(context, category, superMarket, map.get("cgt_code").toString());
				}

		// This toast is shown after `addRowToServiceAndDb` returns, with no check of its outcome.
		Toast.makeText(context, "卷烟信息成功添加到购物车！", Toast.LENGTH_LONG).show();
	}

	/**
	 * Lists the rows that `TrolleyDb.getDT` returns for the item, showing only their names. Clicks
	 * and long clicks go to a `MarketAction` that holds this dialog, the context and
	 * `superMarket`.
	 */
	public void showPloy(Context context, String category, Object superMarket, String cgt_code) {
		AlertDialog builder = new AlertDialog.Builder(context).create();

		MarketAction action = new MarketAction(builder, context, superMarket);

		builder.setTitle("替代品列表");
		// The empty listener only lets the button close the dialog.
		builder.setButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}

		});

		TrolleyDb db = new TrolleyDb(context);

		List<Map<String, Object>> data = db.getDT(cgt_code, "3");
		LayoutInflater factory = LayoutInflater.from(context);
		View alertDialogView = factory.inflate(R.layout.tidaipin, null);
		ListView listView = (ListView) alertDialogView.findViewById(R.id.tidailist);
		// Checking the box writes "0" into `is_show_replace_cgt`, which suppresses later
		// replacement dialogs in `addTroolley`. Unchecking it writes "1".
		cb = (CheckBox) alertDialogView.findViewById(R.id.isnoshowtd);
		cb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
					SystemUtils.marketInfo.put("is_show_replace_cgt", "0");
				else
					SystemUtils.marketInfo.put("is_show_replace_cgt", "1");
			}

		});

		listView.setCacheColorHint(0x000000);
		listView.setOnItemClickListener(action);
		listView.setOnItemLongClickListener(action);

		SimpleAdapter adapter = new SimpleAdapter(context, data, R.layout.listshelf_tidaipin, new String[] { "cgt_name" }, new int[] { R.id.mview1 });

		listView.setAdapter(adapter);

		builder.setView(alertDialogView);
		builder.show();
	}

	/**
	 * Returns true only when `is_order` is "1". Any other value gives false.
	 */
	public static Boolean CheackOrderTime() {
		String is_order = SystemUtils.marketInfo.get("is_order");

		if (is_order.equals("1"))
			return true;

		if (is_order.equals("0"))
			return false;

		return false;
	}

	/**
	 * Returns true only when `has_order` is "1". Any other value gives false.
	 */
	public static Boolean IsHaveOrder() {
		String has_order = SystemUtils.marketInfo.get("has_order");

		if (has_order.equals("1"))
			return true;

		if (has_order.equals("0"))
			return false;

		return false;
	}

	/**
	 * Asks the server for the item's limit, trying up to five times and retrying only on an empty
	 * reply. It returns the server's `qty_lmt` on "0000", "0" for any other code, and "-1" on any
	 * exception.
	 */
	public static String getCgtLmt(String cgt_code) {
		String qty_lmt = "0";
		try {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("cgt_code", cgt_code));
			String res = "";
			int count = 5;
			boolean flag = false;
			while (count > 0 && !flag) {
				res = HttpUtils.postMethodReturnString("getCgtLmt", params);
				if (TextUtils.isEmpty(res)) {
					count--;
				} else {
					flag = true;
				}
			}
			HttpUtils httpUtils = new HttpUtils(res);
			if (httpUtils.getAttribute("rtn_code").equals("0000")) {

				qty_lmt = httpUtils.getAttribute("qty_lmt");
			}
		} catch (Exception e) {
			qty_lmt = "-1";
		}

		return qty_lmt;
	}

	/**
	 * Returns the description on "0000" and the marker "session" on "0001". Otherwise it returns
	 * error text ending in "X" plus the code, for example "X0002". The code part stays empty if
	 * the failure happened before the code was read.
	 */
	private static String getDS(String cgt_code) {
		String rtn_code = "";
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("cgt_code", cgt_code));
			String res = HttpUtils.postMethodReturnString("getDesc", params);
			HttpUtils httpUtils = new HttpUtils(res);
			rtn_code = httpUtils.getAttribute("rtn_code");
			if (rtn_code.equals("0000")) {
				return httpUtils.getAttribute("desc");
			} else if (rtn_code.equals("0001")) {
				return "session";
			}
		} catch (Exception e) {

		}
		return "获取卷烟描述失败[错误码：X" + rtn_code + "]";
	}

	public static Boolean getis_cgt_qty_mulit() {
		return false;
	}

	/**
	 * Reads the order unit from `is_cgt_qty_multi`'s companion setting `cgt_qty_multi`, falling
	 * back to 1 when the setting is missing or not numeric. A configured "0" is returned as 0.
	 */
	public static int cgt_qty_multi() {
		int i = 1;
		try {
			String cgt_qty_multi = SystemUtils.marketInfo.get("cgt_qty_multi");
			i = Integer.valueOf(cgt_qty_multi);
		} catch (Exception e) {
			i = 1;
		}
		return i;
	}

	/**
	 * Counts down to the largest multiple of `bs` that is no greater than `maxvalue`, returning 0
	 * if none is reached. For example, 17 with `bs` 5 gives 15. A `bs` of 0 throws an
	 * `ArithmeticException`.
	 */
	private static int getBSValue(int maxvalue, int bs) {
		while (maxvalue != 0) {
			if (maxvalue % bs == 0)
				return maxvalue;
			else
				maxvalue--;
		}
		return 0;
	}

	/**
	 * Counts down to the largest multiple of `bs` that is no greater than both `maxvalue` and
	 * `xianliang`. For example, 23 with limit 20 and `bs` 5 steps 22, 21, 20 and returns 20.
	 */
	private static int getBSXLValue(int maxvalue, int xianliang, int bs) {
		while (maxvalue != 0) {
			if (maxvalue % bs != 0)
				maxvalue--;
			else if (maxvalue <= xianliang)
				return maxvalue;
			else
				maxvalue--;
		}
		return 0;
	}

	/**
	 * @param cgt_code
	 *            提交的卷烟编号
	 * @param cgt_num
	 *            提交的卷烟数量
	 * @param qty_lmt
	 *            提交的限量数目
	 * @param is_multi
	 *            该卷烟是否按倍数订购
	 */
	public static String[] CheackOrder(String cgt_code, int cgt_num, String qty_lmt, String is_multi) {
		// The result holds a status code, a suggested quantity, and the limit string that was
		// used.
		String[] res = new String[3];

		// A count of -1 short-circuits to status "-8".
		if (cgt_num == -1) {
			res[0] = "-8";
			res[1] = "0";
			res[2] = "0";
		} else {
			try {

				// An empty limit is fetched from the server. If that fails with "-1", the result
				// is status "-1" with a suggestion of "0".
				if (qty_lmt == null || qty_lmt.equals(""))
					qty_lmt = MarketCtrl.getCgtLmt(cgt_code);
				if (qty_lmt.equals("-1")) {
					res[0] = "-1";
					res[1] = "0";
					res[2] = qty_lmt;
					return res;
				} else {
					int qty_lmt_n = Integer.valueOf(qty_lmt).intValue();

					Boolean isoverCgt_Num = true;
					// A limit of 9999 is treated as no limit.
					if (qty_lmt_n == 9999) {
						isoverCgt_Num = false;
					} else {
						isoverCgt_Num = cgt_num > qty_lmt_n;
					}
					String is_cgt_qty_mulit = SystemUtils.marketInfo.get("is_cgt_qty_multi");
					Log.i("tag", is_cgt_qty_mulit);
					Boolean b_is_multi = false;
					// The multiple rule applies only when both the market flag and the item flag
					// are "1". A missing market flag throws, which leads to status "-7".
					if (is_cgt_qty_mulit.equals("1"))
						if (is_multi.equals("1"))
							b_is_multi = true;
						else
							b_is_multi = false;
					Boolean isqty = false;
					// `isqty` tells whether the count is an exact multiple of the order unit. A
					// unit of 0 makes it false.
					if (MarketCtrl.cgt_qty_multi() == 0)
						isqty = false;
					else
						isqty = ((cgt_num % MarketCtrl.cgt_qty_multi()) == 0);
					// Over the limit: a multiple-rule item gets "-1" if the count is a multiple
					// and "-2" if not, with the suggestion from `getBSXLValue`; any other item
					// gets "-3" with the limit as the suggestion. Within the limit: "-4" keeps the
					// count, "-5" rounds it down to a multiple, and "-6" keeps it. For example,
					// count 12 with limit 20 and unit 5 gives "-5" and a suggestion of 10.
					if (isoverCgt_Num) {
						if (b_is_multi) {
							if (isqty) {
								res[0] = "-1";
								res[1] = String.valueOf(getBSXLValue(cgt_num, qty_lmt_n, cgt_qty_multi()));
								res[2] = qty_lmt;
								return res;
							} else {
								res[0] = "-2";
								res[1] = String.valueOf(getBSXLValue(cgt_num, qty_lmt_n, cgt_qty_multi()));
								res[2] = qty_lmt;
								return res;
							}
						} else {
							res[0] = "-3";
							res[1] = String.valueOf(qty_lmt_n);
							res[2] = qty_lmt;
							return res;
						}

					} else {
						if (b_is_multi) {
							if (isqty)

							{
								res[0] = "-4";
								res[1] = String.valueOf(cgt_num);
								res[2] = qty_lmt;
								return res;
							} else {

								res[0] = "-5";
								res[1] = String.valueOf(getBSValue(cgt_num, cgt_qty_multi()));
								res[2] = qty_lmt;
								return res;
							}
						} else {
							res[0] = "-6";
							res[1] = String.valueOf(cgt_num);
							res[2] = qty_lmt;
							return res;
						}
					}

				}

			} catch (Exception e) {
				// A non-numeric limit, a null flag, or a unit of 0 reaching `getBSValue` ends
				// here, with status "-7" and the original count.
				res[0] = "-7";
				res[1] = String.valueOf(cgt_num);
				res[2] = qty_lmt;
				return res;
			}
		}
		return res;
	}

	public static void main(String[] args) {
	}

}
