/*
 * Lists the current user's notices, opens a tapped notice in NoticeDetail, and offers paging, home
 * and market buttons. The list comes from the NOTICE intent extra, parsed into id, title and time
 * maps. When that extra yields nothing, getPageData supplies the list by querying NoticeListDb for
 * the user's rows. getPageData may run on a worker thread, so it hands its rows to
 * NoticeListHandler through the handler's data field and then sends a message. The handler, on the
 * UI thread, updates curpage, allpage, the page label and the adapter.
 */
package com.velvilia.act.nitifycation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvilia.act.HomePage;
import com.velvilia.act.R;
import com.velvilia.act.market.MarketTab;
import com.velvilia.act.notice.NoticeListAdapter;
import com.velvilia.db.NoticeListDb;
import com.velvilia.tools.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeList extends Activity {
	/**
	 * Created during activity construction, so its messages are handled on the UI thread even when
	 * getPageData runs on a worker thread.
	 */
	private NoticeListHandler handler = new NoticeListHandler();
	private NoticeListAdapter ada;
	private static final int message_notice = 1;
	private static final int show_message = 2;
	private static final int show_error = 3;

	private ProgressDialog pda;

	ImageButton btn_back, btn_next, btn_up, gotomarket;

	private ListView lv;
	private String pid = "";
	/**
	 * Both values are set only by the handler from the message bundle and changed by the paging
	 * buttons. Until the first result arrives, allpage is 0, so 1 < 0 is false and the next button
	 * reports the last page.
	 */
	private int curpage = 1,allpage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.notice_list);

		addLisener();

		try {

			lv = (ListView) findViewById(R.id.ListView01);
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			ada = new NoticeListAdapter(this, data);
			lv.setAdapter(ada);

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Map<String, Object> itemData = (Map<String, Object>) parent
							.getItemAtPosition(position);

					final String notice_id = itemData.get("notice_id").toString();

					final String notice_title = itemData.get("notice_title").toString();

					Bundle bundle = new Bundle();
					bundle.putString("notice_id", notice_id);
					bundle.putString("notice_title", notice_title);
					Intent itent = new Intent();
					try {
						itent.setClass(NoticeList.this, NoticeDetail.class);
						itent.putExtras(bundle);
						startActivity(itent);
					} catch (Exception e) {
						Log.e("action", e.getMessage());
					}
					
					// Marking the notice read happens after NoticeDetail is started, and any
					// failure is ignored, so it cannot block the navigation.
					try {
						SPUtils.setRead(NoticeList.this, notice_id);
					} catch (Exception e) {
					}
				}
			});

			String data2 = "";
			Intent _intent = getIntent();
			if (_intent != null) 
				data2 = _intent.getStringExtra("NOTICE");
			// 公告之间以 ZH&SW 分隔, 每条为 id、标题、时间, 以 ZH=SW 分隔
			if(!TextUtils.isEmpty(data2)) {
			    // Example: aZH=SWbZH=SWcZH&SWd splits into two entries. The first becomes id a,
			    // title b, time c; d has only one part, so it is dropped, as is any entry without
			    // exactly three parts.
			    String[] notice_list = data2.split("ZH&SW");
			    if(notice_list.length > 0) {
			    	for(String notice : notice_list) {
			    		if(!TextUtils.isEmpty(notice)) {
			    			String[] temps = notice.split("ZH=SW");
			    			if(temps.length == 3) {
			    				Map<String, Object> map = new HashMap<String, Object>();
								map.put("notice_id", temps[0]);
								map.put("notice_title", temps[1]);
								map.put("notice_time", temps[2]);
								
								data.add(map);
			    			}
			    		}
			    	}
			    }
			    // If the extra held no well-formed entry, the list falls back to the database;
			    // here that call runs on the UI thread.
			    if(data.size() == 0) 
			    	getPageData("1");
			    else {
			    	ada.setData(data);
			    	ada.notifyDataSetChanged();
			    }
			} else
				getPageData("1");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Redraws the rows each time the screen returns to the foreground. This lets changes made
	 * while another activity was on top, such as the read mark set on item click, appear.
	 */
	protected void onResume() {
		super.onResume();
		if(ada != null) {
			ada.notifyDataSetChanged();
		}
	}
	
	void addLisener() {
		btn_back = (ImageButton) findViewById(R.id.ImageButton01);
		btn_up = (ImageButton) findViewById(R.id.ImageButton02);
		btn_next = (ImageButton) findViewById(R.id.ImageButton03);
		gotomarket = (ImageButton) findViewById(R.id.sm);
		// Finishes this list and opens MarketTab in its place.
		gotomarket.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent itent = new Intent();
				try {
					itent.setClass(NoticeList.this, MarketTab.class);
					finish();
					startActivity(itent);
				} catch (Exception e) {
					Log.e("action", e.getMessage());
				}
			}
		});

		
		btn_back.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					gotoHomePage();

				}
				return false;
			}
		});

		btn_up.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// On page 1 this only shows a toast. Otherwise the page is decremented on the
					// UI thread and fetched on a worker thread behind a fresh progress dialog.
					if (curpage == 1) {
						Toast.makeText(NoticeList.this, "已到达首页！", Toast.LENGTH_LONG).show();
					} else {
						curpage--;
						pda = new ProgressDialog(NoticeList.this);
						pda.setTitle("提示");
						pda.setMessage("正在获取数据请稍候...");
						pda.setIndeterminate(true);
						pda.show();
						new Thread(new Runnable() {
							@Override
							public void run() {
								getPageData(String.valueOf(curpage));
							}
						}).start();
					}

				}
				return false;
			}
		});

		btn_next.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Advances only while curpage is below allpage; here the increment happens
					// inside the worker thread, just before the fetch.
					if (curpage < allpage) {
						pda = new ProgressDialog(NoticeList.this);
						pda.setTitle("提示");
						pda.setMessage("正在获取数据请稍候...");
						pda.setIndeterminate(true);
						pda.show();
						new Thread(new Runnable() {
							@Override
							public void run() {
								curpage++;
								getPageData(String.valueOf(curpage));
							}
						}).start();
					} else {
						Toast.makeText(NoticeList.this, "已到达尾页！", Toast.LENGTH_LONG).show();
					}
				}
				return false;
			}
		});
	}

	/**
	 * Reads key0 from the private config preferences and returns defstring when the key is absent.
	 */
	public String readFromFile(String key0, String defstring) {
		SharedPreferences pro = getSharedPreferences("config", Context.MODE_PRIVATE);
		String rets = pro.getString(key0, defstring);
		return rets;
	}

	@SuppressWarnings("unchecked")
	private void getPageData(String reqPage) {

		try {
			Intent intent = this.getIntent();
			Bundle bundle = intent.getExtras();
			String category_id = readFromFile("xsmpid", "0");

			pid = category_id;

			String notice_curPage = "1";
			String notice_allPage = "1";

			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

			NoticeListDb db = new NoticeListDb(this);
			// The user id from SystemUtils.userInfo goes into the where clause inside single
			// quotes. Rows come back ordered by rowid, highest first.
			data = db.searchRow(new String[] { "notice_id", "notice_title", "notice_time" }, "uid = '" +
					SystemUtils.userInfo.get("user_id") + "'" , null, null, null, "rowid desc", null);
			
			Message message = new Message();
			// The empty-list message is chosen by the table's size, not by how many rows the query
			// returned.
			int notice_num = db.getTableSize();
			if (notice_num == 0) {
				message.what = show_message;
			} else {
				message.what = message_notice;
			}
			Bundle bundle2 = new Bundle();

			bundle2.putString("notice_curPage", notice_curPage);
			bundle2.putString("notice_allPage", notice_allPage);
			bundle2.putString("notice_num", notice_num + "");
			
			message.setData(bundle2);
			// The rows travel through the handler's field rather than the bundle. The field is
			// written before sendMessage, so the rows are in place when the message is handled.
			handler.data = data;
			handler.sendMessage(message);
		} catch (Exception e) {
			Log.e("NoticeList", e.getMessage());
		}

	}

	public void gotoHomePage() {
		Intent itent = new Intent();
		try {
			itent.setClass(this, HomePage.class);
			// CLEAR_TOP removes activities above an existing HomePage in the task; this list is
			// finished either way.
			itent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(itent);
			this.finish();
		} catch (Exception e) {
			Log.e("action", e.getMessage());
		}
	}

	class NoticeListHandler extends Handler {
		
		/**
		 * Rows from the latest getPageData call, read when message_notice is handled.
		 */
		private List<Map<String, Object>> data;
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (pda != null) {
				pda.dismiss();
			}
			switch (msg.what) {
			case message_notice:

				Bundle bundle = msg.getData();
				String notice_curPage = bundle.getString("notice_curPage");
				String notice_allPage = bundle.getString("notice_allPage");
				String notice_num = bundle.getString("notice_num");

				// Missing values default to page 1 of 0. With what getPageData sends, the label
				// reads page 1 of 1, and curpage equals allpage.
				if (notice_curPage == null || notice_curPage.equals("")) {
					notice_curPage = "1";
				}
				if (notice_allPage == null || notice_allPage.equals("")) {
					notice_allPage = "0";
				}

				curpage = Integer.valueOf(notice_curPage);
				allpage = Integer.valueOf(notice_allPage);

				TextView tv = (TextView) findViewById(R.id.TextView01);
				tv.setText("总共" + notice_allPage + "页，当前第" + notice_curPage + "页");

				ada.setData(data);
				ada.notifyDataSetChanged();
				break;
			case show_message:
				Bundle bundle_temp = msg.getData();
				String notice_curPage_temp = bundle_temp.getString("notice_curPage");
				String notice_allPage_temp = bundle_temp.getString("notice_allPage");
				String notice_num_temp = bundle_temp.getString("notice_num");
				if (notice_curPage_temp == null || notice_curPage_temp.equals("")) {
					notice_curPage_temp = "1";
				}
				if (notice_allPage_temp == null || notice_allPage_temp.equals("")) {
					notice_allPage_temp = "0";
				}

				// getPageData puts no title into its bundle, so on that path title is null and
				// TextView02 keeps its current text.
				String title = bundle_temp.getString("title");
				TextView tv1 = null;
				tv1 = (TextView) findViewById(R.id.TextView02);
				if (title != null && !title.equals("")) {
					tv1.setText(title);
				}

				curpage = Integer.valueOf(notice_curPage_temp);
				allpage = Integer.valueOf(notice_allPage_temp);

				TextView tv11 = (TextView) findViewById(R.id.TextView01);
				tv11.setText("总共" + notice_allPage_temp + "页，当前第" + notice_curPage_temp + "页");

				// Shown whenever the notice table is empty, after the page label has been reset.
				Toast.makeText(NoticeList.this, "该栏目没有信息！", Toast.LENGTH_LONG).show();

				break;

			case show_error:
				Toast.makeText(NoticeList.this, "获取信息失败！", Toast.LENGTH_LONG).show();
				break;
			}
		}
	}

}
