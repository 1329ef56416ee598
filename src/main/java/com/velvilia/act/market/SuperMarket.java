/*
 * Shows the product list from CigarDb in a scrolling list, with the rows already in the trolley
 * marked and a running total of ordered quantity and amount. onCreate shows a progress dialog and
 * reads the trolley rows (checkdata) and catalogue rows (data) on a background thread. That thread
 * then posts to handler, which builds the MarketAdapter on the main thread, attaches the listeners
 * and fills the totals. The menu sort options requery on worker threads and hand the new rows to
 * handler2, which needs the adapter that handler created first. onResume rereads the trolley so
 * the marks and totals catch up after another screen changes it.
 */
package com.velvilia.act.market;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvilia.act.HomePage;
import com.velvilia.act.R;
import com.velvilia.act.trolley.TrolleyActivity;
import com.velvilia.db.CigarDb;
import com.velvilia.db.SystemSetDb;
import com.velvilia.db.TrolleyDb;
import com.velvilia.tools.ScreenUtil;
import com.velvilia.tools.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 卷烟超市
 */

public class SuperMarket extends Activity {
	/**
	 * MESSAGETYPE_01 marks a full or re-sorted list load, MESSAGETYPE_02 a load filtered by the
	 * "ext" extra, and message_show a toast-only message whose text travels in the data Bundle
	 * under "msgStr".
	 */
	private static final int MESSAGETYPE_01 = 1;
	private static final int MESSAGETYPE_02 = 2;
	private static final int message_show = 4;
	// 按ext条件加载时置为1
	private static int flag = 0;
	/**
	 * Read from the "marketFlag" intent extra; onKeyDown treats "1" as an instance hosted in
	 * MarketTab, while null or any other value makes Back simply finish.
	 */
	private String marketFlag = "";

	/**
	 * Makes the out-of-ordering-time warning appear once per instance, on the first list delivery
	 * only.
	 */
	private boolean isinited = false;

	// 已订购条数和总金额
	private TextView tv;

	/**
	 * 记录手指按下时的横坐标。
	 */
	private static float startX;

	/**
	 * 记录手指按下时的纵坐标。
	 */
	private static float startY;

	/**
	 * 记录手指抬起时的横坐标。
	 */
	private static float endX;

	/**
	 * 记录手指抬起时的纵坐标。
	 */
	private static float endY;

	// 加载事件
	public static boolean isloaddata = true;

	SystemSetDb setbd = new SystemSetDb(SuperMarket.this);
	private static int cnt = 0;
	// listview 数据集
	List data;
	// 已勾选的卷烟
	List checkdata;

	CigarDb cigarDb = new CigarDb(SuperMarket.this);
	MarketAdapter adapter;
	/**
	 * One MarketAction serves as item click, long-click and back-image click listener, so all
	 * three routes share its state.
	 */
	MarketAction action = new MarketAction(SuperMarket.this, SuperMarket.this);

	/**
	 * Trolley rows come back as maps carrying at least cgt_code, cgt_num and cgt_price, which the
	 * totals and check marks read.
	 */
	TrolleyDb trolledy = new TrolleyDb(SuperMarket.this);
	ProgressDialog dialog;

	/**
	 * Column projection passed to every catalogue query here, so a column added to this array
	 * becomes available in every list row.
	 */
	String[] clo = { "cgt_name", "cgt_code", "price", "short_code", "category", "rtl_price", "brd_type_name",
			"promote", "qty_lmt", "um_sale_name", "com_cgt_is_advise", "is_multi", "inprovince"};

	ScreenUtil su = new ScreenUtil(this);

	// 主线程调用更新界面
	private Handler handler = new Handler() {
		// Runs on the main thread after the loader thread has filled data and checkdata, and
		// builds a fresh adapter from those two lists.
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Toast-only messages return early so they never rebuild the list or dismiss the
			// dialog.
			if (msg.what == message_show) {
				Toast.makeText(getSuperMarket(), msg.getData().getString("msgStr"), Toast.LENGTH_LONG).show();
				return;
			}

			// 已订购条数和总金额
			String display = "";
			int ordCount = 0;
			float ordAmt = 0;

			adapter = new MarketAdapter(getSuperMarket(), data, checkdata);
			ListView listView = (ListView) findViewById(R.id.listmode);

			listView.setAdapter(adapter);
			listView.setOnTouchListener(new TouchListener());
			listView.setOnItemClickListener(action);
			listView.setOnItemLongClickListener(action);
			dialog.dismiss();

			// 显示已订购条数和总金额
			Iterator iter = checkdata.iterator();
			while (iter.hasNext()) {
				Map<String, Object> map = (Map<String, Object>) iter.next();
				// Rows with a missing or non-numeric cgt_num or cgt_price are skipped silently;
				// e.g. rows (2 at 25.5) and (1 at 30) give ordCount 3 and ordAmt 81.0, shown as
				// "已订购3条，共81.0元".
				try {
					ordAmt += (float) Integer.parseInt(map.get("cgt_num").toString())
							* Float.parseFloat(map.get("cgt_price").toString());
					ordCount += Integer.parseInt(map.get("cgt_num").toString());
				} catch (Exception e) {

				}

			}

			display = "已订购" + ordCount + "条，共" + ordAmt + "元";
			Log.e("STAT", display);
			tv.setText(display);

			if (!isinited) {
				// A null is_order stays silent; any value other than "1" triggers the warning.
				String is_order = SystemUtils.marketInfo.get("is_order");
				if (is_order != null && !is_order.equals("1")) {
					Toast.makeText(getSuperMarket(), "当前为非订货时间，暂时将不能提交订单！", Toast.LENGTH_LONG).show();
				}
				isinited = true;
			}

			// 底部提示字符出现
			TextView tvtip = (TextView) findViewById(R.market.hint);
			// R.market.hint is the same view as tv, so the totals text and this visibility switch
			// act on one widget.
			tvtip.setVisibility(View.VISIBLE);
			ImageView imageView = (ImageView) findViewById(R.id.ivmarttImage);

			switch (msg.what) {
			case MESSAGETYPE_01:
				imageView.setImageResource(R.drawable.market_pic);
				try {
					// The order window is added to the empty-list message only when both begin and
					// end times are non-empty.
					if (data.size() == 0) {
						AlertDialog.Builder builder = new AlertDialog.Builder(SuperMarket.this);
						builder.setTitle("温馨提示");

						String begin_date_time = SystemUtils.marketInfo.get("begin_date_time");
						begin_date_time = begin_date_time == null ? "" : begin_date_time;

						String end_date_time = SystemUtils.marketInfo.get("end_date_time");
						end_date_time = end_date_time == null ? "" : end_date_time;

						if (!TextUtils.isEmpty(begin_date_time)
								&& !TextUtils.isEmpty(end_date_time)) {
							String msg2 = "本次订货时间为:" + begin_date_time + "~" + end_date_time;
							builder.setMessage("没有找到您当前可以选购的卷烟\n" + msg2);
						} else {
							builder.setMessage("没有找到您当前可以选购的卷烟");
						}
						builder.setPositiveButton("确定", null);
						builder.show();
					}
				} catch (Exception e) {

				}
				break;

			case MESSAGETYPE_02:
				// 左上角的返回按钮
				imageView.setImageResource(R.drawable.back);
				imageView.setPadding(0, 0, 0, 0);
				imageView.setOnClickListener(action);
				break;
			}

		}
	};

	/**
	 * A horizontal swipe of more than 200 px between finger down and up opens TrolleyActivity and
	 * finishes this screen; e.g. down at x=50 and up at x=300 gives 250 and switches, while
	 * vertical travel is ignored. Returning false otherwise leaves taps for the item listeners.
	 */
	class TouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// 记录手指按下时的坐标。
				startX = event.getX();
				startY = event.getY();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// 记录手指抬起时的坐标，横向滑动足够远时进入购物车
				endX = event.getX();
				endY = event.getY();

				if (Math.abs(endX - startX) > 200) {
					Intent it = new Intent(SuperMarket.this, TrolleyActivity.class);
					startActivity(it);
					finish();
					return true;
				}

			}
			return false;

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.market);
		// 获取入口标志
		marketFlag = getIntent().getStringExtra("marketFlag");
		// 设置显示替代卷烟标志
		SystemUtils.marketInfo.put("is_show_replace_cgt", "1");

		// 记录已选条数和总金额
		tv = (TextView) findViewById(R.market.hint);
		dialog = new ProgressDialog(SuperMarket.this);
		dialog.setTitle("提示");
		dialog.setMessage("数据加载中,请稍候...");
		dialog.setIndeterminate(true);
		dialog.show();
		su.wakeLockOn();
		// Database reads run off the main thread; data and checkdata are assigned here before
		// sendMessage, so handler sees them filled.
		new Thread() {
			@Override
			public void run() {
				if (isloaddata) {
					isloaddata = false;
				}
				// 已选卷烟数据集(判断该烟是否被选中)
				checkdata = trolledy.searchRow();
				Message msg_listData = new Message();
				// 获取跳转传入的intent数据
				Intent intent = SuperMarket.this.getIntent();
				Bundle bundle = intent.getExtras();

				// 带有ext条件时按条件查询，否则显示全部卷烟
				if (bundle == null || bundle.isEmpty() || !bundle.containsKey("ext")) {
					// 正常情况。界面加载
					if (data == null) {
						data = new ArrayList();
					}
					// The same list object is reused and cleared, so a previously built adapter
					// keeps pointing at it.
					data.clear();

					List<Map<String, Object>> first = cigarDb.searchRow_filter(clo, null,
							null, null, null, null, null);
					// 添加烟信息
					for (int i = 0; i < first.size(); i++) {
						data.add(first.get(i));
					}
					msg_listData.what = MESSAGETYPE_01;
				} else {
					// 按ext条件查询
					String ext = (String) bundle.get("ext");
					// The ext string is concatenated verbatim after "1=1 ", and data is replaced
					// by the returned list rather than refilled.
					data = cigarDb.searchRow("1=1 " + ext);
					msg_listData.what = MESSAGETYPE_02;
					flag = 1;

				}
				// Sent before the nested thread starts, and that thread sleeps 500 ms first, so
				// the list normally shows before the order-time toast.
				handler.sendMessage(msg_listData);
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							String begin_date_time = SystemUtils.marketInfo.get("begin_date_time");
							begin_date_time = begin_date_time == null ? "" : begin_date_time;

							String end_date_time = SystemUtils.marketInfo.get("end_date_time");
							end_date_time = end_date_time == null ? "" : end_date_time;
							Thread.sleep(500);
							if (!begin_date_time.equals("") && !end_date_time.equals("")) {
								Message msg2 = new Message();
								msg2.what = message_show;
								Bundle bundle = new Bundle();
								String msg = "订购时间：\n" + begin_date_time + "-" + end_date_time;
								bundle.putString("msgStr", msg);
								msg2.setData(bundle);
								handler.sendMessage(msg2);
							}
						} catch (InterruptedException e) {

						}
					}
				}).start();

			}
		}.start();

	}

	/**
	 * Inside the anonymous Handler, this names the handler, so this helper supplies the activity
	 * as the Context.
	 */
	private SuperMarket getSuperMarket() {
		return this;

	}

	/**
	 * Does nothing until handler has created the adapter. Otherwise it rereads the trolley on the
	 * calling thread and rebuilds a map keyed by cgt_code for the adapter's checked-state lookup.
	 * With duplicate codes the later row wins in the map, but both still count in the totals.
	 */
	public void noticeloadcheack() {
		if (adapter != null) {
			checkdata = trolledy.searchRow();
			Log.v("size", String.valueOf(checkdata.size()));
			Map<String, Object> checkeddata = new HashMap<String, Object>();
			String display = "";
			int ordCount = 0;
			float ordAmt = 0;

			Iterator iter = checkdata.iterator();
			while (iter.hasNext()) {
				Map<String, Object> map = (Map<String, Object>) iter.next();
				checkeddata.put(map.get("cgt_code").toString(), map);

				try {
					ordAmt += (float) Integer.parseInt(map.get("cgt_num").toString())
							* Float.parseFloat(map.get("cgt_price").toString());
					ordCount += Integer.parseInt(map.get("cgt_num").toString());
				} catch (Exception e) {

				}
			}

			display = "已订购" + ordCount + "条，共" + ordAmt + "元";
			tv.setText(display);

			adapter.setCheckedata(checkeddata);
			adapter.notifyDataSetChanged();

		}

	}

	@Override
	protected void onResume() {
		// Also runs right after onCreate, when the adapter is usually still null, so the first
		// refresh comes from handler instead.
		super.onResume();
		noticeloadcheack();

		// 重新设置显示替代卷烟标志
		SystemUtils.marketInfo.put("is_show_replace_cgt", "1");

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean r = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// marketFlag为1时切换tab或确认退出，否则直接关闭
			if (marketFlag != null && marketFlag.equals("1")) {
				Log.v("aaaaaaa", "KEYCODE_BACK");
				// When the shared tab list has more than one entry, its first label picks the tab
				// index; e.g. ["搜索", "卷烟超市"] gives 1, and an unknown label falls back to 0. The
				// list is cleared before switching.
				ArrayList<String> al = MarketTab.curTabSpec;
				// 需要切换出这个tab
				if (al.size() > 1) {
					String tabId = al.get(0);
					int icur = 0;
					if (tabId.equals("卷烟超市")) {
						icur = 0;
					} else if (tabId.equals("搜索")) {
						icur = 1;
					} else if (tabId.equals("收藏夹")) {
						icur = 2;
					} else if (tabId.equals("购物车")) {
						icur = 3;
					}
					al.clear();
					MarketTab.tab.setCurrentTab(icur);
				} else {
					// 彈出是否關閉超市
					AlertDialog.Builder builder = new AlertDialog.Builder(SuperMarket.this);
					builder.setTitle("提示");
					builder.setMessage("您确认要退出卷烟超市吗？");
					builder.setCancelable(true);
					// Confirming closes the dialog and returns to HomePage; cancelling only closes
					// the dialog.
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialoginterface, int i) {
							dialoginterface.dismiss();
							gotoHomePage();

						}
					});
					builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialoginterface, int i) {
							dialoginterface.dismiss();

						}
					});
					builder.show();
				}
			} else {
				this.finish();
			}

		} else {
			r = false;
		}

		return r;
	}

	/**
	 * 创建菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1 to 4 must match the cases in onOptionsItemSelected.
		menu.add(Menu.NONE, 1, 1, "默认排序");
		menu.add(Menu.NONE, 2, 2, "价格排序");
		menu.add(Menu.NONE, 3, 3, "新品排序");
		menu.add(Menu.NONE, 4, 4, "紧俏排序");

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * 菜单选择事件
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			OrderByDEF();
			break;
		case 2:
			OrderByPrice();
			break;
		case 3:
			OrderByNewProdect();
			break;
		case 4:
			OrderByJinQiao();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);

	}

	// 默认排序
	private void OrderByDEF() {
		// Each sort replaces the dialog field with a new progress dialog, which handler2 dismisses
		// once the rows arrive.
		dialog = new ProgressDialog(SuperMarket.this);
		dialog.setTitle("提示");
		dialog.setMessage("数据加载中,请稍候...");
		dialog.setIndeterminate(true);
		dialog.show();
		new Thread() {
			@Override
			public void run() {
				List sorted = new ArrayList();
				Message msg_listData = new Message();
				List<Map<String, Object>> first = cigarDb.searchRow_filter(clo, null,
						null, null, null, null, null);
				for (int i = 0; i < first.size(); i++) {
					sorted.add(first.get(i));

				}
				msg_listData.what = MESSAGETYPE_01;
				msg_listData.obj = sorted;
				handler2.sendMessage(msg_listData);
			}
		}.start();

	}

	// 价格从低到高排序
	private void OrderByPrice() {
		dialog = new ProgressDialog(SuperMarket.this);
		dialog.setTitle("提示");
		dialog.setMessage("数据加载中,请稍候...");
		dialog.setIndeterminate(true);
		dialog.show();
		new Thread() {
			@Override
			public void run() {
				Message msg_listData = new Message();
				List sorted = new ArrayList();
				// The only sort that passes an order clause, ascending by price.
				List<Map<String, Object>> first = cigarDb.searchRow(clo, null,
						null, null, null, " price asc ", null);

				for (int i = 0; i < first.size(); i++) {
					sorted.add(first.get(i));
				}

				msg_listData.what = MESSAGETYPE_01;
				msg_listData.obj = sorted;
				handler2.sendMessage(msg_listData);
			}
		}.start();

	}

	// 新品排序
	private void OrderByNewProdect() {
		dialog = new ProgressDialog(SuperMarket.this);
		dialog.setTitle("提示");
		dialog.setMessage("数据加载中,请稍候...");
		dialog.setIndeterminate(true);
		dialog.show();
		new Thread() {
			@Override
			public void run() {
				Message msg_listData = new Message();
				List sorted = new ArrayList();
				// New products come first, then all the others, each group in the order the query
				// returns.
				List<Map<String, Object>> first = cigarDb.searchRow(clo,
						"brd_type_name == '新品'", null, null, null, "", null);
				List<Map<String, Object>> secend = cigarDb.searchRow(clo,
						"brd_type_name != '新品'", null, null, null, "", null);
				for (int i = 0; i < first.size(); i++) {
					sorted.add(first.get(i));
				}
				for (int j = 0; j < secend.size(); j++) {
					sorted.add(secend.get(j));
				}
				msg_listData.what = MESSAGETYPE_01;
				msg_listData.obj = sorted;
				handler2.sendMessage(msg_listData);
			}
		}.start();

	}

	// 紧俏排序
	private void OrderByJinQiao() {
		dialog = new ProgressDialog(SuperMarket.this);
		dialog.setTitle("提示");
		dialog.setMessage("数据加载中,请稍候...");
		dialog.setIndeterminate(true);
		dialog.show();
		new Thread() {
			@Override
			public void run() {
				Message msg_listData = new Message();
				List sorted = new ArrayList();
				// Same two-pass split as the new-product sort, keyed on the other brand type.
				List<Map<String, Object>> first = cigarDb.searchRow(clo,
						"brd_type_name == '紧俏'", null, null, null, "", null);
				List<Map<String, Object>> secend = cigarDb.searchRow(clo,
						"brd_type_name != '紧俏'", null, null, null, "", null);
				for (int i = 0; i < first.size(); i++) {
					sorted.add(first.get(i));
				}
				for (int j = 0; j < secend.size(); j++) {
					sorted.add(secend.get(j));

				}
				msg_listData.what = MESSAGETYPE_01;
				msg_listData.obj = sorted;
				handler2.sendMessage(msg_listData);
			}
		}.start();

	}

	// 加载卷烟显示层 从新调整排序
	private Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			switch (msg.what) {
			case MESSAGETYPE_01:
				data.clear();
				data.addAll((List) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};

	// 回主界面
	public void gotoHomePage() {
		Intent itent = new Intent();
		try {
			itent.setClass(this, HomePage.class);
			// CLEAR_TOP brings back an existing HomePage and removes the activities above it; any
			// failure is only logged under "action".
			itent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(itent);
			finish();
		} catch (Exception e) {
			Log.e("action", e.getMessage());
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
