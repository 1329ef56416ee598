/*
 * Shows the user's cart or current-period order and lets them change quantities, delete lines, add
 * goods from a market list, pick substitute goods, submit the order, or clear the cart or delete
 * the order. Database and network work runs on short-lived threads built on TrolleyCmd, TrolleyDb
 * and HttpUtils. The threads post their results either to handler2, which rebuilds the list
 * adapter from `data`, or to TrolleyHandler, which switches on the message_* codes to show dialogs
 * and refresh the list. The "has_order" entry in SystemUtils.marketInfo decides what is allowed:
 * "2" blocks every change, "0" means a plain cart, and any other value means an existing order
 * that is being modified. Each worker that TrolleyHandler answers is started only after `pda` has
 * been shown, because the handler dismisses `pda` before it does anything else.
 */
package com.velvilia.act.trolley;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.velvilia.act.HomePage;
import com.velvilia.act.Login;
import com.velvilia.act.R;
import com.velvilia.act.market.MarketTab;
import com.velvilia.act.trolley.TrolleyCmd.OrderNumObj;
import com.velvilia.db.TrolleyDb;
import com.velvilia.db.TrolleyDb.TrolleyObj;
import com.velvilia.tools.Constants;
import com.velvilia.tools.HttpUtils;
import com.velvilia.tools.ScreenUtil;
import com.velvilia.tools.SystemUtils;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TrolleyActivity extends Activity {
	// 定义listView对象
	private ListView lv;
	/**
	 * Rows for the main list. A background thread fills this field and handler2 reads it on the
	 * main thread to build the adapter, so it must be assigned before the message is sent.
	 */
	List<Map<String, Object>> data;
	/**
	 * Codes that worker threads put in Message.what for TrolleyHandler. message_submit shares the
	 * value 1 with the load message that handler2 handles; the two never clash because each goes
	 * to a different handler.
	 */
	private static final int message_submit = 1;
	private static final int message_clear = 2;
	private static final int message_edit = 3;
	private static final int message_show = 4;
	private static final int message_del = 5;
	private static final int message_up = 6;
	private static final int message_initMarket = 7;
	private static final int message_alert = 8;

	/**
	 * Row chosen in the long-press delete dialog. delTrolley reads it on its own thread, and the
	 * message_del case later removes that same map from the adapter.
	 */
	private Map<String, Object> delItemData;
	private TrolleyHandler handler = new TrolleyHandler();
	private TextView bTv;
	private TextView ContentTv;
	/**
	 * Passed to EditTextFilter for the quantity field in both edit dialogs.
	 */
	private static final int input_MaxLen = 5;
	private TrolleyAdapter ada;
	/**
	 * Set to false in onDestroy.
	 */
	private boolean message_loop = true;
	/**
	 * When this is "1", the activity runs inside MarketTab, and the back key returns to a tab
	 * instead of simply finishing.
	 */
	private String trolleyFlag = "";
	private int ori = -1;
	int f = 0;
	private static final int CONTEXT_MENU_DEL = 1000 * 2 + 1;
	private static final int CONTEXT_MENU_EDIT = 1000 * 2 + 2;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		su.wakeLockOn();
		setContentView(R.layout.trolley_layout);
		lv = (ListView) findViewById(R.id.ListView01);

		// The loading dialog stays up until handler2 receives the first list, because handler2
		// dismisses it on every message.
		dialog = new ProgressDialog(TrolleyActivity.this);
		dialog.setTitle("提示");
		dialog.setMessage("数据加载中,请稍候...");
		dialog.setIndeterminate(true);
		dialog.show();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// orderflag is set only when the caller passed parent="homepage". After a successful
		// clear, that flag sends the user back to the home page instead of leaving them on an
		// empty list.
		if (null != bundle && !bundle.isEmpty()
				&& bundle.containsKey("parent")) {
			String parent = (String) bundle.get("parent");
			if (null != parent && parent.equals("homepage")) {
				orderflag = true;
			}
		}
		trolleyFlag = intent.getStringExtra("trolleyFlag");
		bTv = (TextView) findViewById(R.id.TextView06);
		ContentTv = (TextView) findViewById(R.id.TextView45);
		clearBtn = (ImageButton) findViewById(R.id.ImageButton02);
		submitBtn = (ImageButton) findViewById(R.id.ImageButton01);
		ImageButton imgBtn = (ImageButton) findViewById(R.id.ImageButton01);
		ImageButton button = (ImageButton) findViewById(R.id.ImageButton02);
		LinearLayout layout = (LinearLayout) findViewById(R.id.LinearLayout03);
		testview = (TextView) findViewById(R.id.TextView07);
		// The header shows the effective order date when an order exists, the period-order caption
		// when the activity was opened from the home page, and the cart caption when "has_order"
		// is missing or "0".
		String has_order = SystemUtils.marketInfo.get("has_order");
		if (null != has_order && !has_order.equals("0")) {
			String order_date = SystemUtils.marketInfo.get("order_date");
			if (null != bundle && !bundle.isEmpty()
					&& bundle.containsKey("parent")) {
				String parent = (String) bundle.get("parent");
				if (null != parent && parent.equals("homepage")) {
					testview.setText("本期订单");
				} else {
					testview.setText("生效时间：" + order_date);
				}
			} else {
				testview.setText("生效时间：" + order_date);
			}
		} else {
			testview.setText("购物车列表");
		}
		// Loads the list off the main thread and posts what=1 to handler2. onResume starts the
		// same load, so at first launch two loads run and each one rebuilds the adapter.
		new Thread() {
			public void run() {
				TrolleyCmd cmd = new TrolleyCmd();
				data = cmd.initTrolleyAdatper(getthis());
				Message message = new Message();
				message.what = 1;
				handler2.sendMessage(message);
			}
		}.start();

		// A short tap opens the quantity editor and a long press opens an edit/delete menu. The
		// touch listener watches for a horizontal swipe that returns to the market.
		lv.setLongClickable(true);
		lv.setOnItemClickListener(new ItemClickListener());
		lv.setOnItemLongClickListener(new TrolleyItemLongClickListener());
		lv.setOnTouchListener(new TouchListener());
		// Fetches the market goods on a worker thread. TrolleyHandler's message_initMarket case
		// then shows them in a pick-to-add dialog.
		findViewById(R.id.ImageButton03).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new Thread(new addTrolleyByMarket()).start();
			}
		});
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing is refused only for "2". For "1" the prompt asks whether to delete the
				// order, and for any other value it asks whether to empty the cart; clearTrolley
				// makes the same choice by comparing with "0".
				String has_order = SystemUtils.marketInfo.get("has_order");
				if (has_order != null && has_order.equals("2")) {
					Toast.makeText(TrolleyActivity.this, "订单已提交业务系统,不允许删除！", Toast.LENGTH_LONG).show();
					return;
				}
				new AlertDialog.Builder(TrolleyActivity.this).setTitle("提示")
						.setMessage("1".equals(has_order) ? "您确认要删除当前订单吗？" : "您确认要清空购物车吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface d, int which) {
								// pda is created here, before the worker starts, so that the
								// message_clear reply can dismiss it.
								pda = new ProgressDialog(TrolleyActivity.this);
								pda.setMessage("正在处理请稍候...");
								pda.show();
								new Thread(new clearTrolley()).start();
							}
						}).setNegativeButton("取消", null).show();
			}
		});

		// Acts on ACTION_UP and returns false, so the touch is not consumed and the button still
		// gets its normal pressed and click handling.
		imgBtn.setOnTouchListener(new OnTouchListener() {
			AlertDialog.Builder dialog;
			String msgStr = "";
			boolean flag = false;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					String has_order = SystemUtils.marketInfo.get("has_order");
					if (null != has_order && has_order.equals("2")) {
						Toast.makeText(TrolleyActivity.this,
								"订单已提交业务系统,不允许再次订购！[错误码：X0004]",
								Toast.LENGTH_LONG).show();
					} else {
						TrolleyCmd trolleyCmd = new TrolleyCmd();
						// Only when checkTotalLimit() passes does a confirm dialog appear;
						// otherwise the user sees a limit error toast and nothing is submitted.
						boolean isS = trolleyCmd.checkTotalLimit();
						if (isS) {
							dialog = new AlertDialog.Builder(
									TrolleyActivity.this);
							// A missing "has_order" counts as "0", which gives the "submit"
							// wording. Any other value gives the "modify" wording, matching the
							// success text that submitTrolley picks.
							if (has_order == null) {
								has_order = "0";
							}
							if (has_order.equals("0")) {
								dialog.setTitle("提交订单");
								dialog.setMessage("您确认要提交订单吗？");
							} else {
								dialog.setTitle("修改订单");
								dialog.setMessage("您确认要修改订单吗？");
							}
							dialog.setIcon(R.drawable.yl);
							dialog.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											pda = new ProgressDialog(
													TrolleyActivity.this);
											pda.setTitle("提示");
											pda.setMessage("正在处理请稍候...");
											pda.setIndeterminate(true);
											pda.show();
											new Thread(new submitTrolley())
													.start();
										}
									});
							dialog.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							dialog.show();
						} else {
							msgStr = "当前订单不符合限量规定 [错误码：X0005]";
							showToast(msgStr);
						}
					}

				}
				return false;
			}

		});
		// Shows the ordering window after a 2-second delay. message_show has no case in
		// TrolleyHandler's switch, so its text reaches the user only through the common msgStr
		// display that runs after the switch.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String begin_date_time = SystemUtils.marketInfo
							.get("begin_date_time");
					if (begin_date_time == null) {
						begin_date_time = "";
					}
					String end_date_time = SystemUtils.marketInfo
							.get("end_date_time");
					if (end_date_time == null) {
						end_date_time = "";
					}
					Thread.sleep(2000);
					// The message is posted only when both the begin and end times are present; a
					// null time has already been turned into "".
					if (!begin_date_time.equals("") && !end_date_time.equals("")) {
						Message message = new Message();
						message.what = message_show;
						Bundle bundle = new Bundle();
						bundle.putString("msgStr", "订购时间：\n" + begin_date_time + "-"
								+ end_date_time);
						message.setData(bundle);
						handler.sendMessage(message);
					}
				} catch (InterruptedException e) {
					Log.v("TrolleyActivity", e.getMessage());
				}
			}

		}).start();

	}

	/**
	 * Loading dialog from onCreate; handler2 dismisses it.
	 */
	ProgressDialog dialog;
	private TextView testview;

	/**
	 * Progress dialog for submit, clear, delete and add operations. TrolleyHandler dismisses it
	 * when a message arrives, whatever the message code.
	 */
	private ProgressDialog pda;
	/**
	 * Handles only list loads: dismisses the loading dialog, wraps the latest `data` in a new
	 * TrolleyAdapter, and hands it the total and content TextViews so the adapter can update them.
	 */
	private Handler handler2 = new Handler() {
		public void handleMessage(Message message) {
			dialog.dismiss();
			switch (message.what) {
			case 1:
				ada = new TrolleyAdapter(getthis(), data);
				ada.setTv(bTv);
				ada.SetContent(ContentTv);
				ada.notifyDataSetChanged();
				lv.setAdapter(ada);
				break;

			}
		}
	};

	/**
	 * Gives anonymous Thread subclasses a direct reference to the activity, where a plain `this`
	 * would refer to the thread.
	 */
	public TrolleyActivity getthis() {
		return this;
	}

	public void doScrow() {
	}

	private void showToast(String msg) {
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
		toast.show();
	}

	protected void onResume() {
		super.onResume();
		// Reloads the cart each time the activity comes to the front, so changes made on other
		// screens appear. It uses message_submit only because that code equals the 1 that handler2
		// expects.
		new Thread() {
			public void run() {
				TrolleyCmd cmd = new TrolleyCmd();
				data = cmd.initTrolleyAdatper(getthis());
				Message message = new Message();
				message.what = message_submit;

				handler2.sendMessage(message);

			}
		}.start();
	}

	/**
	 * Shows a result dialog with a single acknowledge button. A null or empty message leaves only
	 * the title.
	 */
	private void showSubmitResult(String mes) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提交订单");
		if (null != mes && !"".equals(mes)) {
			builder.setMessage(mes);
		}
		builder.setPositiveButton("我知道了", null);
		builder.show();
	}

	/**
	 * Returns true for every key, so the framework's default handling runs for none of them.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (null != trolleyFlag && trolleyFlag.equals("1")) {
				Log.v("aaaaaaa", "KEYCODE_BACK");
				// MarketTab.curTabSpec holds tab names in the order they were visited. With more
				// than one entry, the first name is mapped to a tab index (market 0, search 1,
				// favourites 2, cart 3) and the history is cleared. Unknown names fall back to tab
				// 0. With one entry or fewer, the user is asked whether to leave the market.
				ArrayList<String> al = MarketTab.curTabSpec;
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
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("提示");
					builder.setMessage("您确认要退出卷烟超市吗？");

					builder.setCancelable(true);
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialoginterface,
										int i) {
									dialoginterface.dismiss();
									finish();
								}

							});
					builder.setNeutralButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialoginterface,
										int i) {
									dialoginterface.dismiss();
								}

							});
					builder.show();
				}
			} else {
				this.finish();
			}
		}
		return true;

	}

	protected void onDestroy() {
		message_loop = false;
		super.onDestroy();
	}

	/**
	 * Opens HomePage with CLEAR_TOP, so activities stacked above an existing HomePage are closed,
	 * and then finishes this one.
	 */
	public void gotoHomePage() {
		Intent itent = new Intent();
		try {
			itent.setClass(this, HomePage.class);
			itent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(itent);
			this.finish();
		} catch (Exception e) {
			Log.e("action", e.getMessage());
		}
	}

	/**
	 * Tap-to-edit flow for one cart line: it reads the stored quantity, lets the user type a new
	 * one, lets TrolleyCmd adjust it, writes it through TrolleyDb and refreshes the adapter in
	 * place.
	 */
	class ItemClickListener implements OnItemClickListener {
		View alertDialogView;
		Map<String, Object> itemData;

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// "2" marks an order that has gone to the business system; editing is refused with a
			// dialog, not a toast.
			String has_order = SystemUtils.marketInfo.get("has_order");
			if (null != has_order && has_order.equals("2")) {
				showSubmitResult("订单已提交业务系统,不允许再次订购！");
			} else {
				itemData = (Map<String, Object>) ada.getItem(position);
				String num = itemData.get("cgt_num").toString();
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						TrolleyActivity.this);

				alertDialogView = LayoutInflater.from(
						TrolleyActivity.this).inflate(
						R.layout.dialog_layout, null);
				dialog.setTitle("订购量修改");
				EditText edittext = (EditText) alertDialogView
						.findViewById(R.id.EditText01);
				edittext.setText(num);

				InputFilter[] iFs = new InputFilter[1];
				iFs[0] = new EditTextFilter(input_MaxLen);
				edittext.setFilters(iFs);

				dialog.setView(alertDialogView);
				dialog.setPositiveButton(
						"确定",

						new OnClickListener() {
							// demandTmp is never changed in this listener, so getOrderNumObj
							// always receives "0" as the demand here, and the substitute prompt
							// reports a demand of 0.
							String demandTmp = "0";
							boolean instead_flag = false;

							public void onClick(
									DialogInterface dialog,
									int which) {
								// Setting the dialog's private mShowing flag to false makes the
								// dismiss that runs automatically after a button callback do
								// nothing, so the dialog stays open. Each exit path below sets the
								// flag back to true before calling dismiss().
								try {
									Field field = dialog.getClass()
											.getSuperclass()
											.getDeclaredField(
													"mShowing");
									field.setAccessible(true);
									// 将mShowing变量设为false，表示对话框已关闭
									field.set(dialog, false);
								} catch (Exception e) {
									e.printStackTrace();
								}
								EditText edittext = (EditText) alertDialogView
										.findViewById(R.id.EditText01);
								String edit_num = edittext.getText()
										.toString();

								// An empty field is treated as a quantity of 0.
								if (edit_num.equals("")) {
									edit_num = "0";
								}
								// The entered value is stored as the demand before TrolleyCmd
								// adjusts it, so cgt_demand keeps what the user typed while
								// cgt_num receives the adjusted amount.
								itemData.put("cgt_demand", edit_num);

								String cgt_code = itemData.get(
										"cgt_code").toString();
								TrolleyCmd cmd = new TrolleyCmd();
								// getOrderNumObj returns the quantity that is actually allowed,
								// together with a flag, a substitute flag and an info message. An
								// empty or null quantity sends the "cannot modify now" path.
								OrderNumObj orderNumObj = cmd
										.getOrderNumObj(edit_num,
												demandTmp, cgt_code,
												TrolleyActivity.this);
								edit_num = orderNumObj.getOrderNum();
								if (null != edit_num
										&& !edit_num.equals("")) {
									edittext.setText(edit_num);
									// Unlike the long-press edit, a flagged result here is still
									// saved after the toast.
									if (orderNumObj.isFlag()) {
										showToast(itemData.get(
												"cgt_name").toString()
												+ ","
												+ orderNumObj
														.getInfoMsg());
									}
									itemData.put("cgt_num", edit_num);
									String cgt_num = itemData
											.get("cgt_num")
											.toString();
									String user_id = itemData
											.get("user_id")
											.toString();
									// Line total = quantity × unit price, formatted with at most
									// two decimals. For example, cgt_num "3" and cgt_price "12.5"
									// give 37.5, shown as "37.5"; "###.##" drops trailing zeros,
									// so 2 × 10 shows "20".
									String tmpFloat = new DecimalFormat(
											"###.##")
											.format(Float
													.parseFloat(itemData
															.get("cgt_num")
															.toString())
													* Float.parseFloat(itemData
															.get("cgt_price")
															.toString()));
									itemData.put("cgt_total",
											tmpFloat);
									TrolleyDb db = new TrolleyDb(
											getApplication());
									boolean flag = false;
									// In the Constants.isQH mode the demand column is written with
									// the ordered quantity; in the other mode it is written with
									// the value the user typed.
									if (Constants.isQH) {
										flag = db.updateCgt_numByCode(
												cgt_code, cgt_num,
												cgt_num, user_id);
									} else {
										flag = db.updateCgt_numByCode(
												cgt_code, cgt_num,
												itemData.get(
														"cgt_demand")
														.toString(),
												user_id);
									}

									// Only a successful update reloads the rows from TrolleyCmd
									// into the existing adapter, which keeps the list position.
									if (flag) {
										List<Map<String, Object>> data = cmd
												.initTrolleyAdatper(TrolleyActivity.this);
										ada.setDataList(data);
										ada.notifyDataSetChanged();
									}
									// When the allowed quantity came with a substitute offer,
									// message_edit is posted so that the handler can show
									// substitute goods for this code. The message carries the
									// name, demand, ordered amount and TrolleyCmd's note.
									if (orderNumObj.isInsteadFlag()) {
										Message message = new Message();
										message.what = message_edit;
										Bundle bundle = new Bundle();
										bundle.putString(
												"msgStr",
												itemData.get(
														"cgt_name")
														.toString()
														+ ",需求："
														+ demandTmp
														+ ",已订购："
														+ edit_num
														+ ";"
														+ orderNumObj
																.getInfoMsg());
										bundle.putString("editnum",
												edit_num);
										bundle.putString(
												"cgt_code",
												cgt_code);
										message.setData(bundle);
										handler.sendMessage(message);
									} else if (!orderNumObj
											.getInfoMsg()
											.equals("")) {
										showToast(itemData
												.get("cgt_name")
												.toString()
												+ ","
												+ orderNumObj
														.getInfoMsg());
									}
									Log.v("TrolleyActivity.ItemClickListener",
											edittext.getText()
													.toString());

									try {
										Field field = dialog
												.getClass()
												.getSuperclass()
												.getDeclaredField(
														"mShowing");
										field.setAccessible(true);
										field.set(dialog, true);
									} catch (Exception e) {
										e.printStackTrace();
									}
									dialog.dismiss();
								} else {
									// A null or empty adjusted quantity shows the "cannot modify
									// now" dialog and closes this one.
									Message message = new Message();
									message.what = message_up;
									handler.sendMessage(message);
									try {
										Field field = dialog.getClass()
												.getSuperclass()
												.getDeclaredField(
														"mShowing");
										field.setAccessible(true);
										field.set(dialog, true);
									} catch (Exception e) {
										e.printStackTrace();
									}
									dialog.dismiss();
								}

							}
						});
				dialog.setNegativeButton("取消",

						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Restores mShowing so that the explicit dismiss() actually closes
								// the dialog.
								try {
									Field field = dialog.getClass()
											.getSuperclass()
											.getDeclaredField(
													"mShowing");
									field.setAccessible(true);
									field.set(dialog, true);
								} catch (Exception e) {
									e.printStackTrace();
								}
								dialog.dismiss();
							}

						});
				dialog.show();
				Log.v("TrolleyActivity", "ListView.onListItemClick():position="
						+ position + ";id=" + id);
			}
		}
	}

	/**
	 * Created with the activity, so it handles messages on the main thread. Every message
	 * dismisses pda first. After the switch, a non-empty msgStr that does not contain "session" is
	 * shown as a result dialog, except the substitute offer's text of message_edit.
	 */
	class TrolleyHandler extends Handler {
		/**
		 * Substitute rows of the current message_edit dialog; index i matches table row i.
		 */
		List<Map<String, String>> data;
		TableLayout table;
		CheckBox cb;
		/**
		 * Filled by addTrolleyByMarket on its worker thread just before it sends
		 * message_initMarket, and read in that case.
		 */
		public List<Map<String, Object>> marketData;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed for every message; pda is null only until the first worker-backed action
			// creates it.
			if (null != pda) {
				pda.dismiss();
			}
			Bundle bundle = msg.getData();
			String msgStr = bundle.getString("msgStr");
			String has_order = bundle.getString("has_order");
			switch (msg.what) {
			// Reached when submitTrolley gets rtn_code "1000". The dialog shows the server message
			// from the "message" key, not msgStr, and the cart is reloaded on the main thread into
			// a new adapter.
			case message_alert: {
				AlertDialog.Builder showdia = new AlertDialog.Builder(
						TrolleyActivity.this);
				showdia.setTitle("提示信息");
				showdia.setNeutralButton("确定", null);

				TextView textView = new TextView(TrolleyActivity.this);
				textView.setText(bundle.getString("message"));
				showdia.setView(textView);
				showdia.show();

				TrolleyCmd cmd = new TrolleyCmd();
				List<Map<String, Object>> data = cmd
						.initTrolleyAdatper(TrolleyActivity.this);
				ada = new TrolleyAdapter(TrolleyActivity.this, data);
				ada.setTv(bTv);
				ada.SetContent(ContentTv);
				lv.setAdapter(ada);
				ada.notifyDataSetChanged();
				break;
			}
			case message_up: {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						TrolleyActivity.this);
				builder.setTitle("暂时不能修改！");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialoginterface,
									int arg1) {
								dialoginterface.dismiss();
							}
						});
				builder.show();
				break;
			}

			// delFlag reflects only the local delete; the row is removed from the adapter only
			// when that delete succeeded.
			case message_del:
				if (bundle.getBoolean("delFlag")) {
					ada.removeItemData(delItemData);
					ada.notifyDataSetChanged();
				}
				break;
			// On a successful first submission ("has_order" was "0") the header switches to the
			// effective order date. On failure, a msgStr containing "session" leads to a forced
			// re-login.
			case message_submit:
				if (bundle.getBoolean("submitFlag")) {
					if (has_order.equals("0")) {

						String order_date = SystemUtils.marketInfo
								.get("order_date");
						testview.setText("生效时间：" + order_date);
					}
				} else {
					if (msgStr.contains("session")) {
						AlertDialog.Builder alert = new AlertDialog.Builder(
								TrolleyActivity.this);
						alert.setTitle("提示信息");
						alert.setMessage("该账号已在其他地方登陆或长时间无操作，请重新登陆！");
						alert.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialoginterface,
											int i) {
										// Login.sessionFlag is set to "1" before Login is opened
										// with CLEAR_TOP, and this activity then finishes.
										Login.sessionFlag = "1";
										Intent itent = new Intent();
										itent.setClass(TrolleyActivity.this,
												Login.class);
										itent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(itent);
										finish();
									}
								});
						alert.show();
					}
				}

				break;
			// After a successful clear, the adapter is emptied. When the activity was opened from
			// the home page, the user must acknowledge and is sent back there; the early return
			// skips the common result dialog. Otherwise the header goes back to the cart caption.
			case message_clear:
				if (bundle.getBoolean("adaClear")) {
					ada.clearDataList();
					if (orderflag) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								TrolleyActivity.this);
						builder.setTitle("提示");
						builder.setMessage("本期订单已删除!");
						builder.setNeutralButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialoginterface,
											int i) {
										gotoHomePage();

									}

								});
						builder.show();
						return;
					} else {
						testview.setText("购物车列表");
					}
				} else {
					if (msgStr.contains("session")) {
						AlertDialog.Builder alert = new AlertDialog.Builder(
								TrolleyActivity.this);
						alert.setTitle("提示信息");
						alert.setMessage("该账号已在其他地方登陆或长时间无操作，请重新登陆！");
						alert.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialoginterface,
											int i) {
										Login.sessionFlag = "1";
										Intent itent = new Intent();
										itent.setClass(TrolleyActivity.this,
												Login.class);
										itent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(itent);
										finish();
									}
								});
						alert.show();
					}

				}
				break;
			// Builds a substitute picker from the substitute goods of type "3" for the edited
			// code, one table row per item, each with a name, a price and a numeric quantity field
			// that starts at 0.
			case message_edit:
				final String cgt_code = bundle.getString("cgt_code");
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						TrolleyActivity.this);

				LayoutInflater flater = LayoutInflater
						.from(TrolleyActivity.this);
				final View alertDialogView = flater.inflate(
						R.layout.trolley_instead_layout, null);

				dialog.setTitle("替代品选择");

				TextView tv = (TextView) alertDialogView
						.findViewById(R.id.TextView01);
				tv.setText(bundle.getString("msgStr"));
				table = (TableLayout) alertDialogView
						.findViewById(R.id.TableLayout01);
				table.setStretchAllColumns(true);
				cb = (CheckBox) alertDialogView.findViewById(R.id.CheckBox01);
				data = new ArrayList<Map<String, String>>();
				TrolleyDb db = new TrolleyDb(TrolleyActivity.this);
				List<TrolleyObj> insteadList = db.getInsteadByType(cgt_code,
						"3");
				// With no substitutes, the case ends before any buttons are set or show() is
				// called, so no dialog appears.
				if (insteadList.size() == 0) {
					break;
				} else {
					// Rows are added in the same order as `data` entries, which lets the confirm
					// handler match table child i to data.get(i).
					for (int j = 0; j < insteadList.size(); j++) {
						Map<String, String> m = new HashMap<String, String>();
						m.put("cgt_code", insteadList.get(j).getCgt_code());
						m.put("cgt_short_code", insteadList.get(j)
								.getCgt_short_code());
						m.put("cgt_name", insteadList.get(j).getCgt_name());
						m.put("cgt_price", insteadList.get(j).getCgt_price());
						m.put("cgt_retail", insteadList.get(j).getCgt_retail());
						data.add(m);
						TableRow tableRow = new TableRow(TrolleyActivity.this);
						TextView tv_name = new TextView(TrolleyActivity.this);
						tv_name.setId(R.id.cgt_name);
						tv_name.setText(insteadList.get(j).getCgt_name());
						tv_name.setTextSize(16);
						tableRow.addView(tv_name);
						TextView tv_price = new TextView(TrolleyActivity.this);
						tv_price.setId(R.id.cgt_price);
						tv_price.setText(insteadList.get(j).getCgt_price()
								+ "元");
						tv_price.setTextSize(16);
						tableRow.addView(tv_price);
						EditText et_num = new EditText(TrolleyActivity.this);
						et_num.setText("0");
						et_num.setId(R.id.cgt_num);
						tableRow.addView(et_num);
						// DigitsKeyListener(false, true) accepts digits and a decimal point but no
						// sign.
						DigitsKeyListener numericOnlyListener = new DigitsKeyListener(
								false, true);
						et_num.setKeyListener(numericOnlyListener);

						table.addView(tableRow, new TableLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
					}
					dialog.setView(alertDialogView);

				}
				dialog.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									Field field = dialog.getClass()
											.getSuperclass()
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									// 将mShowing变量设为false，表示对话框已关闭
									field.set(dialog, false);
								} catch (Exception e) {
									e.printStackTrace();
								}
								// 获得is_show_replace_cgt，如果值为“0”表示不弹框显示，存储到预加数据中
								if (cb.isChecked()) {
									SystemUtils.marketInfo.put(
											"is_show_replace_cgt", "0");
								}
								// Collects every row whose quantity is not 0 (an empty field
								// counts as 0). Each such row is checked through getOrderNumObj
								// with the typed quantity as its own demand.
								int count = table.getChildCount();
								List<Map<String, Object>> lm = new ArrayList<Map<String, Object>>();
								for (int i = 0; i < count; i++) {
									TableRow row = (TableRow) table
											.getChildAt(i);

									String cgt_num = ((EditText) row
											.findViewById(R.id.cgt_num))
											.getText().toString();
									if (cgt_num.equals("")) {
										cgt_num = "0";
									}
									if (!cgt_num.equals("0")) {

										Map<String, String> dataItem = data
												.get(i);

										String cgt_code = String
												.valueOf(dataItem
														.get("cgt_code"));

										String cgt_name = String
												.valueOf(dataItem
														.get("cgt_name"));
										String cgt_short_code = String
												.valueOf(dataItem
														.get("cgt_short_code"));

										String cgt_retail = String
												.valueOf(dataItem
														.get("cgt_retail"));
										String cgt_price = String
												.valueOf(dataItem
														.get("cgt_price"));
										String cgt_demand = cgt_num;
										TrolleyCmd cmd = new TrolleyCmd();
										OrderNumObj orderNumObj = cmd
												.getOrderNumObj(cgt_num,
														cgt_demand, cgt_code,
														TrolleyActivity.this);
										cgt_num = orderNumObj.getOrderNum();
										
										// A flagged row shows a toast and returns at once.
										// mShowing is still false, so the dialog stays open, and
										// rows collected so far are not saved.
										if (orderNumObj.isFlag()) {
											Toast toast = Toast.makeText(
													TrolleyActivity.this,
													cgt_name
															+ orderNumObj
																	.getInfoMsg(),
													Toast.LENGTH_LONG);
											toast.show();
											return;
										}

										Map<String, Object> m = new HashMap<String, Object>();
										m.put("cgt_code", cgt_code);
										m.put("cgt_name", cgt_name);
										m.put("cgt_short_code", cgt_short_code);
										m.put("cgt_retail", cgt_retail);
										m.put("cgt_price", cgt_price);
										m.put("cgt_demand", cgt_demand);

										m.put("cgt_num", cgt_num);
										m.put("user_id", SystemUtils.userInfo
												.get("user_id"));
										lm.add(m);

									}

								}
								// All accepted rows are written only after the whole table has
								// been checked; the list is then rebuilt with a new adapter.
								// Restoring mShowing lets the automatic dismiss close the dialog.
								TrolleyDb db = new TrolleyDb(
										TrolleyActivity.this);
								for (int i = 0; i < lm.size(); i++) {
									db.addOrUpdateRow(lm.get(i));
								}
								TrolleyCmd cmd = new TrolleyCmd();
								List<Map<String, Object>> data = cmd
										.initTrolleyAdatper(TrolleyActivity.this);
								ada = new TrolleyAdapter(TrolleyActivity.this,
										data);
								ada.setTv(bTv);
								ada.SetContent(ContentTv);
								lv.setAdapter(ada);
								ada.notifyDataSetChanged();
								try {
									Field field = dialog.getClass()
											.getSuperclass()
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									field.set(dialog, true);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						});
				// Cancel honours the checkbox too, then restores mShowing and closes the dialog.
				dialog.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (cb.isChecked()) {
									SystemUtils.marketInfo.put(
											"is_show_replace_cgt", "0");
								}
								try {
									Field field = dialog.getClass()
											.getSuperclass()
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									field.set(dialog, true);
								} catch (Exception e) {
									e.printStackTrace();
								}
								dialog.dismiss();
							}

						});

		    	dialog.show();
				break;
			// Shows the market goods in a dialog; tapping one opens a quantity prompt that adds it
			// to the cart.
			case message_initMarket:
				AlertDialog.Builder builderMarket = new AlertDialog.Builder(
						TrolleyActivity.this);

				LayoutInflater flaterM = LayoutInflater
						.from(TrolleyActivity.this);
				View alertDialogViewM = flaterM.inflate(
						R.layout.trolley_add_layout, null);
				ListView lv = (ListView) alertDialogViewM
						.findViewById(R.id.ListView01);
				TrolleyAddAdapter adapter = new TrolleyAddAdapter(
						TrolleyActivity.this, marketData);
				lv.setAdapter(adapter);
				lv.setOnItemClickListener(new OnItemClickListener() {
					Map<String, Object> itemData;
					Map<String, Object> insertM;
					View addDialogView;

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// The market row uses different keys (price, rtl_price, short_code), which
						// are copied into the cart-column keys that addOrUpdateRow receives.
						itemData = (Map<String, Object>) parent
								.getItemAtPosition(position);

						insertM = new HashMap<String, Object>();
						insertM.put("cgt_code", itemData.get("cgt_code"));
						insertM.put("cgt_name", itemData.get("cgt_name"));
						insertM.put("cgt_price", itemData.get("price"));
						insertM.put("cgt_retail", itemData.get("rtl_price"));
						insertM.put("cgt_short_code", itemData.get("short_code"));

						AlertDialog.Builder dialog = new AlertDialog.Builder(
								TrolleyActivity.this);
						addDialogView = LayoutInflater.from(
								TrolleyActivity.this).inflate(
								R.layout.dialog_layout, null);
						dialog.setTitle("订购");
						EditText edittext = (EditText) addDialogView
								.findViewById(R.id.EditText01);
						edittext.setText("0");
						dialog.setView(addDialogView);

						dialog.setPositiveButton(
								"确定",

								new OnClickListener() {
									// demandTmp belongs to this listener, which is shared by one
									// prompt. It takes the first non-"0" entry as the demand; for
									// example, typing 5 and then 7 after a refusal keeps 5 as the
									// demand.
									String demandTmp = "0";
									boolean instead_flag = false;
									public void onClick(
											DialogInterface dialog,
											int which) {

										try {
											Field field = dialog.getClass()
													.getSuperclass()
													.getDeclaredField(
															"mShowing");
											field.setAccessible(true);
											// 将mShowing变量设为false，表示对话框已关闭
											field.set(dialog, false);
										} catch (Exception e) {
											e.printStackTrace();
										}

										EditText edittext = (EditText) addDialogView
												.findViewById(R.id.EditText01);
										String edit_num = edittext.getText()
												.toString();

										if (edit_num.equals("")) {
											edit_num = "0";
										}
										
										if (demandTmp.equals("0")) {
											demandTmp = edit_num;
											insertM.put("cgt_demand", demandTmp);
										}
										
										String cgt_code = insertM
												.get("cgt_code").toString();
										TrolleyCmd cmd = new TrolleyCmd();
										OrderNumObj orderNumObj = cmd
												.getOrderNumObj(edit_num,
														demandTmp, cgt_code,
														TrolleyActivity.this);
										edit_num = orderNumObj.getOrderNum();
										if (null != edit_num
												&& !edit_num.equals("")) {
											edittext.setText(edit_num);
											// A flagged result only shows the toast, and because
											// mShowing stays false the prompt remains open for
											// another value.
											if (orderNumObj.isFlag()) {
												showToast(insertM
														.get("cgt_name")
														.toString()
														+ ","
														+ orderNumObj
																.getInfoMsg());
											} else {
												// user_id comes from the signed-in user, not from
												// the market row.
												insertM.put("cgt_num", edit_num);

												String user_id = SystemUtils.userInfo
														.get("user_id");

												insertM.put("user_id", user_id);
												TrolleyDb db = new TrolleyDb(
														getApplication());
												boolean flag = db
														.addOrUpdateRow(insertM);
												if (flag) {
													List<Map<String, Object>> data = cmd
															.initTrolleyAdatper(TrolleyActivity.this);
													ada.setDataList(data);
													ada.notifyDataSetChanged();
												}
												// As in the edit flows, a substitute offer is passed
												// to message_edit, and otherwise any non-empty note
												// from TrolleyCmd is shown as a toast.
												if (orderNumObj.isInsteadFlag()) {
													Message message = new Message();
													message.what = message_edit;
													Bundle bundle = new Bundle();
													bundle.putString(
															"msgStr",
															insertM.get(
																	"cgt_name")
																	.toString()
																	+ ",需求："
																	+ demandTmp
																	+ ",已订购："
																	+ edit_num
																	+ ";"
																	+ orderNumObj
																			.getInfoMsg());
													bundle.putString("editnum",
															edit_num);
													bundle.putString(
															"cgt_code",
															cgt_code);
													message.setData(bundle);
													handler.sendMessage(message);
												} else {
													if (!orderNumObj
															.getInfoMsg()
															.equals("")) {
														showToast(insertM
																.get("cgt_name")
																.toString()
																+ ","
																+ orderNumObj
																		.getInfoMsg());
													}
												}
												Log.v("TrolleyActivity.ItemClickListener",
														edittext.getText()
																.toString());

												try {
													Field field = dialog
															.getClass()
															.getSuperclass()
															.getDeclaredField(
																	"mShowing");
													field.setAccessible(true);
													field.set(dialog, true);
												} catch (Exception e) {
													e.printStackTrace();
												}
												dialog.dismiss();
											}
										} else {
											Message message = new Message();
											message.what = message_up;
											handler.sendMessage(message);
											try {
												Field field = dialog.getClass()
														.getSuperclass()
														.getDeclaredField(
																"mShowing");
												field.setAccessible(true);
												field.set(dialog, true);
											} catch (Exception e) {
												e.printStackTrace();
											}
											dialog.dismiss();
										}

									}

								});
						dialog.setNegativeButton("取消",

								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										try {
											Field field = dialog.getClass()
													.getSuperclass()
													.getDeclaredField(
															"mShowing");
											field.setAccessible(true);
											field.set(dialog, true);
										} catch (Exception e) {
											e.printStackTrace();
										}
										dialog.dismiss();

									}

								});

						dialog.show();

					}
				});

				builderMarket.setView(alertDialogViewM);
				// Closing the market dialog does not reload the cart; each successful add has
				// already refreshed the adapter.
				builderMarket.setPositiveButton("关闭", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialoginterface, int i) {
						dialoginterface.dismiss();

					}
				});
				builderMarket.show();
				break;
			}
			// Common display: message_edit is skipped because its msgStr is the substitute prompt
			// text. Any other non-empty message not about the session is shown. When
			// TrolleyCmd.data holds detail rows, the cart is reloaded and the rows are listed
			// first; the plain result dialog follows when the user confirms.
			if (msg.what != message_edit && null != msgStr && !msgStr.equals("")
					&& !msgStr.contains("session")) {
				if (TrolleyCmd.data != null && TrolleyCmd.data.size() > 0) {
					new Thread() {
						public void run() {
							TrolleyCmd cmd = new TrolleyCmd();
							TrolleyActivity.this.data = cmd.initTrolleyAdatper(getthis());
							Message message = new Message();
							message.what = 1;
							handler2.sendMessage(message);
						}
					}.start();
					// Each detail row supplies its "desc" value to the detail_title view of
					// R.layout.detail.
					SimpleAdapter adapter = new SimpleAdapter(TrolleyActivity.this, TrolleyCmd.data,
							R.layout.detail, new String[] { "desc" },
							new int[] { R.id.detail_title });
					AlertDialog.Builder builder = new AlertDialog.Builder(TrolleyActivity.this);
					builder.setTitle("卷烟订购修改信息");
					final String str = msgStr;
					builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							showSubmitResult(str);
						}
					});
					ListView listView = new ListView(TrolleyActivity.this);
					listView.setCacheColorHint(0);
					listView.setAdapter(adapter);

					builder.setView(listView);

					builder.create().show();
				} else {
					showSubmitResult(msgStr);
				}
			}

		}
	}

	/**
	 * Deletes the row held in delItemData from the local table, tells the server with
	 * "delFromCgtCart", and reports the local result as message_del. The server reply is not read.
	 */
	class delTrolley implements Runnable {

		@Override
		public void run() {
			TrolleyDb db = new TrolleyDb(TrolleyActivity.this);
			String id = delItemData.get("auto_id").toString();

			// The goods code is looked up while the row with this auto_id still exists, before
			// delByAutoId removes it.
			String code = db.getCgtCodeByAutoID(id);
			boolean flag = db.delByAutoId(delItemData.get("auto_id").toString());
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The request lists one item: a count of "1" and the code under the key cgt_code_0.
			params.add(new BasicNameValuePair("list_cgt_count", "1"));
			params.add(new BasicNameValuePair("cgt_code_0", code));

			HttpUtils.postMethodReturnString("delFromCgtCart", params);

			Log.v("TrolleyAdapter", "imgbtn onClick=========="
					+ delItemData.get("cgt_code").toString());
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msgStr", "");
			bundle.putBoolean("delFlag", flag);
			message.setData(bundle);
			message.what = message_del;
			handler.sendMessage(message);
		}

	}

	/**
	 * Long press opens a two-item menu. Position 0 edits the quantity and position 1 asks to
	 * confirm the delete; both are refused while "has_order" is "2".
	 */
	class TrolleyItemLongClickListener implements OnItemLongClickListener {
		Map<String, Object> itemData;
		AlertDialog dialogMenu;

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			String has_order = SystemUtils.marketInfo.get("has_order");
			if (null != has_order && has_order.equals("2")) {
				Toast.makeText(TrolleyActivity.this,
						"订单已提交业务系统,不允许再次订购！", Toast.LENGTH_LONG)
						.show();
				return false;
			}
			itemData = (Map<String, Object>) parent.getItemAtPosition(position);
			AlertDialog.Builder builder = new AlertDialog.Builder(
					TrolleyActivity.this);

			List<String> menuList = new ArrayList<String>();
			String[] menus = { "修改", "删除" };
			for (int i = 0; i < menus.length; i++) {
				menuList.add(menus[i]);
			}

			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
					TrolleyActivity.this,
					android.R.layout.simple_list_item_1, menuList);
			ListView listView = new ListView(TrolleyActivity.this);
			listView.setAdapter(arrayAdapter);
			listView.setOnItemClickListener(new OnItemClickListener() {
				View alertDialogView;
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The menu closes before the chosen dialog opens, so dialogMenu must already
					// be assigned by builder.create().
					dialogMenu.dismiss();

					switch (position) {
					case 1:
						AlertDialog.Builder dialogDel = new AlertDialog.Builder(
								TrolleyActivity.this);

						dialogDel.setIcon(R.drawable.help);
						dialogDel.setTitle("确认信息");
						dialogDel.setMessage("你确认要从购物车中删除:\n"
								+ itemData.get("cgt_name").toString());
						dialogDel.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

										dialog.dismiss();
										// delItemData is set before the thread starts, so
										// delTrolley and the message_del case both see the chosen
										// row.
										delItemData = itemData;
										pda = new ProgressDialog(
												TrolleyActivity.this);
										pda.setTitle("提示");
										pda.setMessage("正在处理请稍候...");
										pda.setIndeterminate(true);
										pda.show();
										new Thread(new delTrolley()).start();
									}
								});
						dialogDel.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialoginterface,
											int arg1) {
										dialoginterface.dismiss();

									}
								});

						dialogDel.show();
						break;
					case 0:
						String num = itemData.get("cgt_num").toString();
						AlertDialog.Builder dialog = new AlertDialog.Builder(
								TrolleyActivity.this);

						alertDialogView = LayoutInflater.from(
								TrolleyActivity.this).inflate(
								R.layout.dialog_layout, null);
						dialog.setTitle("订购量修改");
						EditText edittext = (EditText) alertDialogView
								.findViewById(R.id.EditText01);
						edittext.setText(num);

						InputFilter[] iFs = new InputFilter[1];
						iFs[0] = new EditTextFilter(input_MaxLen);
						edittext.setFilters(iFs);

						dialog.setView(alertDialogView);
						dialog.setPositiveButton(
								"确定",

								new OnClickListener() {
									String demandTmp = "0";
									boolean instead_flag = false;

									public void onClick(
											DialogInterface dialog,
											int which) {
										try {
											Field field = dialog.getClass()
													.getSuperclass()
													.getDeclaredField(
															"mShowing");
											field.setAccessible(true);
											// 将mShowing变量设为false，表示对话框已关闭
											field.set(dialog, false);
										} catch (Exception e) {
											e.printStackTrace();
										}
										EditText edittext = (EditText) alertDialogView
												.findViewById(R.id.EditText01);
										String edit_num = edittext.getText()
												.toString();

										if (edit_num.equals("")) {
											edit_num = "0";
										}
										// 订购量大于原需求量时，以订购量作为新的需求量
										Object demando = itemData
												.get("cgt_demand");
										// Example: with a stored demand of 10, entering 12 raises
										// it to 12, while entering 8 leaves 10. A value that is
										// not a number leaves the demand unchanged. Without a
										// stored demand, the entered text becomes the demand.
										if (demando != null
												&& !demando.equals("")) {
											try {
												int detmp = Integer
														.parseInt(edit_num);
												int dem = Integer
														.parseInt(demando
																.toString());
												if (detmp > dem) {
													itemData.put("cgt_demand",
															detmp);
												}
											} catch (Exception e) {
											}
										} else {
											itemData.put("cgt_demand", edit_num);
										}

										String cgt_code = itemData.get(
												"cgt_code").toString();
										TrolleyCmd cmd = new TrolleyCmd();
										OrderNumObj orderNumObj = cmd
												.getOrderNumObj(edit_num,
														demandTmp, cgt_code,
														TrolleyActivity.this);
										edit_num = orderNumObj.getOrderNum();
										if (null != edit_num
												&& !edit_num.equals("")) {
											edittext.setText(edit_num);
											// Here a flagged result is not saved; the toast shows
											// and the dialog stays open because mShowing is still
											// false.
											if (orderNumObj.isFlag()) {
												showToast(itemData.get(
														"cgt_name").toString()
														+ ","
														+ orderNumObj
																.getInfoMsg());
											} else {
												itemData.put("cgt_num", edit_num);
												String cgt_num = itemData
														.get("cgt_num")
														.toString();
												String user_id = SystemUtils.userInfo
														.get("user_id");
												String tmpFloat = new DecimalFormat(
														"###.##")
														.format(Float
																.parseFloat(itemData
																		.get("cgt_num")
																		.toString())
																* Float.parseFloat(itemData
																		.get("cgt_price")
																		.toString()));
												itemData.put("cgt_total",
														tmpFloat);
												TrolleyDb db = new TrolleyDb(
														getApplication());
												// The demand written is the possibly raised
												// cgt_demand, and user_id comes from the signed-in
												// user instead of the row.
												boolean flag = db.updateCgt_numByCode(
														cgt_code, cgt_num,
														itemData.get(
																"cgt_demand")
																.toString(),
														user_id);

												if (flag) {
													List<Map<String, Object>> data = cmd
															.initTrolleyAdatper(TrolleyActivity.this);
													ada.setDataList(data);
													ada.notifyDataSetChanged();
												}
												if (orderNumObj.isInsteadFlag()) {
													Message message = new Message();
													message.what = message_edit;
													Bundle bundle = new Bundle();
													bundle.putString(
															"msgStr",
															itemData.get(
																	"cgt_name")
																	.toString()
																	+ ",需求："
																	+ demandTmp
																	+ ",已订购："
																	+ edit_num
																	+ ";"
																	+ orderNumObj
																			.getInfoMsg());
													bundle.putString("editnum",
															edit_num);
													bundle.putString(
															"cgt_code",
															cgt_code);
													message.setData(bundle);
													handler.sendMessage(message);
												} else {
													if (!orderNumObj
															.getInfoMsg()
															.equals("")) {
														showToast(itemData
																.get("cgt_name")
																.toString()
																+ ","
																+ orderNumObj
																		.getInfoMsg());
													}
												}
												Log.v("TrolleyActivity.ItemClickListener",
														edittext.getText()
																.toString());

												try {
													Field field = dialog
															.getClass()
															.getSuperclass()
															.getDeclaredField(
																	"mShowing");
													field.setAccessible(true);
													field.set(dialog, true);
												} catch (Exception e) {
													e.printStackTrace();
												}
												dialog.dismiss();
											}
										} else {
											Message message = new Message();
											message.what = message_up;
											handler.sendMessage(message);
											try {
												Field field = dialog.getClass()
														.getSuperclass()
														.getDeclaredField(
																"mShowing");
												field.setAccessible(true);
												field.set(dialog, true);
											} catch (Exception e) {
												e.printStackTrace();
											}
											dialog.dismiss();
										}

									}
								});
						dialog.setNegativeButton("取消",

								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										try {
											Field field = dialog.getClass()
													.getSuperclass()
													.getDeclaredField(
															"mShowing");
											field.setAccessible(true);
											field.set(dialog, true);
										} catch (Exception e) {
											e.printStackTrace();
										}
										dialog.dismiss();
									}

								});
						dialog.show();
						break;

					}

				}

			});
			builder.setView(listView);
			dialogMenu = builder.create();
			dialogMenu.show();
			// Returns false, so the long press is not reported as consumed.
			return false;

		}

	}

	/*
	 * 订单提交
	 */
	class submitTrolley implements Runnable {
		/**
		 * Result text for the common display in TrolleyHandler; resObj holds the server reply from
		 * submitOrder.
		 */
		String msgStr = "";
		ResObj resObj;
		@Override
		public void run() {
			TrolleyCmd trolleyCmd = new TrolleyCmd();
			// has_order is read before submitting, so the text says "submitted" when there was no
			// order and "modified" when there was one.
			String has_order = SystemUtils.marketInfo.get("has_order");
			if (has_order == null) {
				has_order = "0";
			}
			resObj = trolleyCmd.submitOrder(TrolleyActivity.this);
			if (resObj.isResult()) {
				if (has_order.equals("0")) {
					msgStr = "订单提交成功！";
				} else {
					msgStr = "修改订单成功！";
				}
			} else {
				msgStr = resObj.getMsg();
			}
			android.os.Message message = new android.os.Message();
			// For rtn_code "1000", msgStr is cleared so that the common display stays silent, and
			// message_alert shows the server message from "message" and reloads the cart.
			if(resObj.getRtn_code().equals("1000")){
				msgStr = "";
				message.what = message_alert;
			}else{
				message.what = message_submit;
			}
			
			Bundle bundle = new Bundle();
			bundle.putBoolean("submitFlag", resObj.isResult());
			bundle.putString("msgStr", msgStr);
			bundle.putString("has_order", has_order);
			bundle.putString("message", resObj.getMsg());
			message.setData(bundle);
			handler.sendMessage(message);
		}

	}

	class addTrolleyByMarket implements Runnable {
		@Override
		public void run() {
			// Loads the market rows off the main thread and stores them on the handler before
			// posting, so the message_initMarket case finds them ready.
			TrolleyCmd cmd = new TrolleyCmd();
			List<Map<String, Object>> data = cmd
					.initMarketAdatper(TrolleyActivity.this);
			Message message = new Message();
			message.what = message_initMarket;
			handler.marketData = data;
			handler.sendMessage(message);

		}
	}

	/*
	 * 清空购物车
	 */
	class clearTrolley implements Runnable {
		@Override
		public void run() {
			TrolleyCmd trolleyCmd = new TrolleyCmd();
			// With "has_order" "0" or missing, only the cart is cleared; otherwise the current
			// order, identified by co_num and order_date, is deleted through TrolleyCmd.delOrder.
			String has_order = SystemUtils.marketInfo.get("has_order");
			if (has_order == null) {
				has_order = "0";
			}

			String msgStr = "";
			boolean adaClearFlag = false;
			try {
				if (has_order.equals("0")) {
					adaClearFlag = trolleyCmd.clearTrolley(TrolleyActivity.this);
					msgStr = "购物车清除成功！";
				} else {
					String order_num = SystemUtils.marketInfo.get("co_num");
					String orderDate = SystemUtils.marketInfo.get("order_date");
					ResObj resObj = trolleyCmd.delOrder(TrolleyActivity.this, order_num,
							orderDate);
					adaClearFlag = resObj.isResult();
					if (adaClearFlag) {
						msgStr = "本周期订单已删除！";
					} else {
						msgStr = resObj.getMsg();
					}
				}
			} catch (Exception e) {
				// Any exception gives a generic error text with adaClear false, so the list stays
				// as it was.
				Log.e("clearTrolley", "" + e.getMessage());
				msgStr = "处理出错！";
			}
			Message message = new Message();
			message.what = message_clear;
			Bundle bundle = new Bundle();
			bundle.putString("msgStr", msgStr);
			bundle.putBoolean("adaClear", adaClearFlag);
			message.setData(bundle);
			handler.sendMessage(message);
		}
	}

	/**
	 * Detects a horizontal swipe on the list. If the finger moves more than 200 px sideways
	 * between down and up (for example from x=50 to x=300, a distance of 250), the market screen
	 * opens and this activity finishes.
	 */
	class TouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				startX = event.getX();
				startY = event.getY();

			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				endX = event.getX();
				endY = event.getY();

				if (Math.abs(endX - startX) > 200) {

					Intent it = new Intent(TrolleyActivity.this, MarketTab.class);

					startActivity(it);
					finish();
					return true;
				}

			}
			// Returns false for every other event, so list taps and scrolling still work.
			return false;

		}

	}

	/**
	 * Swipe start and end points. They are static, so every instance of the activity shares them.
	 */
	private static float startX;
	private static float endX;
	private static float startY;
	private static float endY;

	private ImageButton submitBtn;
	private ImageButton clearBtn;
	/**
	 * Set in onCreate when the caller passed parent="homepage"; read by the message_clear case.
	 */
	boolean orderflag = false;
	/**
	 * Created with the activity instance during field initialisation; onCreate calls wakeLockOn on
	 * it.
	 */
	ScreenUtil su = new ScreenUtil(this);

}
