/*
 * Shows the user's orders from the last three months, and the lines of a chosen order, inside one
 * activity by swapping layouts. Each load runs on a worker thread: it fetches from the server
 * through DataCenter, reads the local table through hislist or hisdetail, then posts a message to
 * handler. On the UI thread, handler dismisses the progress dialog and builds the layout that
 * matches the message. A tap sets orderDate on the UI thread and detaildata on the worker, both
 * before the message is sent, so showDetail reads the values of the latest load.
 */
package com.velvilia.act.historyIndent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.velvilia.act.R;
import com.velvilia.db.DataCenter;
import com.velvilia.db.HistoryDetailDb;
import com.velvilia.db.HistoryListDb;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * 历史订单: the orders of the last three months with their totals; tapping one shows its lines in
 * place, and the detail's back button shows the list again.
 */
public class HistoryIndent extends Activity {
	//消息类型01：订单列表加载完成，02：订单明细加载完成
	private static final int MESSAGETYPE_01 = 1;
	private static final int MESSAGETYPE_02 = 2;
	/**
	 * Replaced by each showProgress call; handler dismisses the dialog shown last.
	 */
	ProgressDialog dialog;
	HistoryListDb hislist;
	HistoryDetailDb hisdetail;
	/**
	 * Written on the worker thread and read by showDetail on the UI thread only after
	 * MESSAGETYPE_02 arrives.
	 */
	private List<Map<String, Object>> detaildata;
	private String orderDate;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		hislist = new HistoryListDb(this);
		hisdetail = new HistoryDetailDb(this);
		showProgress();
		// A failed request leaves the stored list as it was, and that list is shown.
		new Thread() {
			public void run() {
				Message message = new Message();
				message.what = MESSAGETYPE_01;
				try {
					Calendar calendar = Calendar.getInstance();
					// Both bounds are yyyyMMdd text. The end is today and the begin is the same
					// day three months earlier; Calendar clamps a day past the end of the shorter
					// month to that month's last day.
					SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
					String end_date = format.format(calendar.getTime());
					calendar.add(Calendar.MONTH, -3);
					String begin_date = format.format(calendar.getTime());
					DataCenter.LoadHistroyList(HistoryIndent.this, begin_date, end_date);
				} catch (Exception e) {
					Log.e("HistoryIndent", "" + e.getMessage());
				}
				// Fills hislist.data on this worker thread; showList reads it only after the
				// message posted below.
				hislist.LoadData();
				handler.sendMessage(message);
			}
		}.start();
	}

	private void showProgress() {
		dialog = new ProgressDialog(this);
		dialog.setTitle("提示");
		dialog.setMessage("数据加载中,请稍候...");
		dialog.setIndeterminate(true);
		dialog.show();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// Both message types end a load that opened a dialog, so the dialog is dismissed
			// before either layout is built.
			dialog.dismiss();
			switch (message.what) {
			case MESSAGETYPE_01:
				showList();
				break;
			case MESSAGETYPE_02:
				showDetail();
				break;
			}
		}
	};

	private void showList() {
		// Also called from the detail's back button, so the layout, listeners and totals are
		// rebuilt from hislist.data each time.
		setContentView(R.layout.history_indent);
		Button back = (Button) findViewById(R.HistoryIndent.back);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		int number = 0;
		// BigDecimal keeps the sum exact. Example: amounts 10.5 and 4.25 add to exactly 14.75,
		// where double arithmetic could drift.
		BigDecimal money = BigDecimal.ZERO;
		for (int i = 0; i < hislist.getSize(); i++) {
			Map<String, Object> m = (Map<String, Object>) hislist.data.get(i);
			// A row whose quantity or amount will not parse is still listed but left out of the
			// sums.
			try {
				number += Integer.valueOf(m.get("vfy_qty_sum").toString());
				money = money.add(new BigDecimal(m.get("ord_amt_sum").toString()));
			} catch (Exception e) {
				Log.v("HistoryIndent", "" + e.getMessage());
			}
		}
		TextView sumnumber = (TextView) findViewById(R.HistoryIndent.sumnumber);
		TextView summoney = (TextView) findViewById(R.HistoryIndent.summoney);
		sumnumber.setText(String.valueOf(number));
		// The "0.00" pattern always shows two decimals and at least one integer digit, so a sum of
		// 14.5 shows as 14.50 and an empty list shows 0.00.
		summoney.setText(new DecimalFormat("0.00").format(money));
		ListView listView = (ListView) findViewById(R.HistoryIndent.data);
		// SimpleAdapter writes each key's value, as text, into the view at the same index in the
		// id array.
		listView.setAdapter(new SimpleAdapter(this, hislist.data, R.layout.history_indent_data,
				new String[] { "order_date", "vfy_qty_sum", "ord_amt_sum" },
				new int[] { R.HistoryIndent_data.date, R.HistoryIndent_data.num, R.HistoryIndent_data.money }));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Both values are read on the UI thread at tap time, before the worker starts.
				final String co_num = hislist.getCo_Num(position);
				orderDate = hislist.getOrderDate(position);
				showProgress();
				new Thread() {
					public void run() {
						Message message = new Message();
						message.what = MESSAGETYPE_02;
						try {
							//detail表中已有此数据则不用进行数据访问
							if (!hisdetail.isHave(co_num)) {
								DataCenter.LoadHistoryDeatail(HistoryIndent.this, co_num);
							}
						} catch (Exception e) {
							Log.e("HistoryIndent", "" + e.getMessage());
						}
						// The local table is read whether the fetch ran, was skipped or failed; an
						// order with no stored lines gives an empty list and an empty detail
						// screen.
						detaildata = hisdetail.searchRow(HistoryDetailDb.tabName, null, "co_num = ?",
								new String[] { co_num }, null, null, null, null);
						handler.sendMessage(message);
					}
				}.start();
			}
		});
	}

	private void showDetail() {
		setContentView(R.layout.indent_detail);
		TextView title = (TextView) findViewById(R.IndentDetail.title);
		title.setText("订单明细(" + orderDate + ")");
		ListView listView = (ListView) findViewById(R.IndentDetail.detaildata);
		listView.setAdapter(new SimpleAdapter(this, detaildata, R.layout.indent_detail_data,
				new String[] { "order_cgt_name", "order_vfy_qty", "order_price", "order_ord_amt" },
				new int[] { R.IndentDetail_data.data_name, R.IndentDetail_data.data_number,
						R.IndentDetail_data.data_onemoney, R.IndentDetail_data.data_summoney }));
		Button back = (Button) findViewById(R.IndentDetail.detail_back);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Going back rebuilds the list from the rows already in hislist.data, with no new
				// download.
				showList();
			}
		});
	}
}
