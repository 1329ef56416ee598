/*
 * Shows the items of one past order, picked from the orders of the last three months. The user can
 * step between orders and add the unchecked-out items to the trolley. Loading runs on worker
 * threads: the order list is fetched and loaded, then detail rows for the selected order are
 * downloaded only when hisdetail lacks them. The joined detail and cigar rows are stored in
 * showdata, and message 0 tells the main-thread handler to rebind the list. The submit flow walks
 * showdata on its own thread, calls InsertToCar for each row, and sends message 1 when it
 * finishes.
 */
package com.velvilia.act.fast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvilia.act.R;
import com.velvilia.act.trolley.TrolleyCmd;
import com.velvilia.db.CigarDb;
import com.velvilia.db.DataCenter;
import com.velvilia.db.HistoryDetailDb;
import com.velvilia.db.HistoryListDb;
import com.velvilia.tools.SystemUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LastTime extends Activity {
	/**
	 * Replaced as a whole by the loader threads and read by the handler and the submit thread;
	 * each adapter is given the list that was current at bind time.
	 */
	private List showdata;
	ProgressDialog dialog;
	CigarDb cigarDb;
	HistoryListDb hislist;
	HistoryDetailDb hisdetail;
	FastAdapter adapter;
	/**
	 * The position of the shown order in hislist; it starts at 0, matching the first load, and
	 * showItem keeps it clamped.
	 */
	private int index=0;
	//推车操作类
	TrolleyCmd trolleycmd = new TrolleyCmd();
			
	//CURRENT PAGE NUM
	int cm_num = 0;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);       
		setContentView(R.layout.lasttimelist);
		cigarDb = new CigarDb(this);
		hislist = new HistoryListDb(this);
		hisdetail = new HistoryDetailDb(this);
		dialog = new ProgressDialog(this);
		dialog.setTitle("提示");
		dialog.setMessage("数据加载中,请稍候...");
		dialog.setIndeterminate(true);
		dialog.show();
		new Thread() {
			public void run() {
				Message message = new Message();	
				// what 0 asks the handler to rebind the list, and what 1 reports that rows were
				// added to the trolley.
				message.what = 0;
				getData();							
				hislist.LoadData();
				String co_num = hislist.getCo_Num(0);
				// This acts as a cache: details are downloaded only for orders not already stored
				// locally.
				if(!hisdetail.isHave(co_num)){		
					LoadItemData(co_num);
			}

				String tableName = "historydetail t1,cigar t2";
				
				
				// sqlEscapeString quotes co_num as a SQL literal, and the join keeps only detail
				// rows whose code matches a cigar row.
				String selection = "t1.order_cgt_code=t2.cgt_code and co_num = "+DatabaseUtils.sqlEscapeString(String.valueOf(co_num));
				//showdata初始化
				showdata = hisdetail.searchBySql(tableName,selection);
				handler.sendMessage(message);
				}
			
		}.start();
	
		Button update=(Button)findViewById(R.id.update);
		Button nextdate = (Button)findViewById(R.id.nextdate);
		Button sumbit = (Button)findViewById(R.id.submitdinggou);
		update.setOnClickListener(new UpdateAction());
		nextdate.setOnClickListener(new nextdateAction());
		sumbit.setOnClickListener(new Sumbox());
		Button backButton=(Button)findViewById(R.market.back);
		backButton.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				finish();
			}});
	}
	
	private void LoadItemData(String co_num) {
	
		DataCenter.LoadHistoryDeatail(this, co_num);
		
		
	}
	/**
	 * flag 0 steps forward and any other value steps back, clamped to the list's ends. E.g. with 5
	 * orders at index 4, a forward step gives 5, which is clamped to 4; at index 0, a back step
	 * gives -1, which is clamped to 0. The order is reloaded even when the index did not change.
	 */
	private void showItem(int flag) {
		if(flag==0){
			index=index+1;
			if (index>hislist.getSize()-1){
				index=hislist.getSize()-1;
			}
			LoadItemDataBynum(index);
		}else {
			index=index-1;
			
			if (index<0){
				index=0;
			}
			LoadItemDataBynum(index);
		}
		
		
	}
	
	private void getData() {
		Calendar lastcalendar = Calendar.getInstance();
		// Calendar.add carries across years, so February minus three months gives November of the
		// previous year. Both dates are formatted yyyyMMdd with no separators.
		lastcalendar.add(Calendar.MONTH,-3);
		String month = String.valueOf(lastcalendar.get(Calendar.MONTH)+1);
		String day = String.valueOf( lastcalendar.get(Calendar.DAY_OF_MONTH));
		if ((lastcalendar.get(Calendar.MONTH)+1)<10){
			month = "0"+month;
		}
		if(lastcalendar.get(Calendar.DATE)<10){
			day = "0"+day;
		}
		String begin_date = String.valueOf(lastcalendar.get(Calendar.YEAR))+month+day;
		Calendar calendar = Calendar.getInstance();
		String endmonth  = String.valueOf(calendar.get(Calendar.MONTH)+1);
		String endday = String.valueOf( calendar.get(Calendar.DAY_OF_MONTH));
		if ((calendar.get(Calendar.MONTH)+1)<10){
			endmonth = "0"+endmonth;
		}
		if(calendar.get(Calendar.DATE)<10){
			endday = "0"+endday;
		}
		String end_date = String.valueOf(calendar.get(Calendar.YEAR))+endmonth+endday;
		// This runs on the worker thread, since getData is called only from the thread started in
		// onCreate.
		DataCenter.LoadHistroyList(this, begin_date, end_date);
		
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message message) {
			// Dismisses whatever dialog the field currently holds; each loader assigns a fresh
			// dialog to the field before starting its thread.
			dialog.dismiss();
			switch(message.what){

					case 0:

							TextView title =(TextView)findViewById(R.market.hint);
							title.setText("订购("+hislist.getOrderDate(index)+")");
							//获取当前窗口ListView
							ListView listView;
							listView = (ListView)findViewById(R.id.listmode);													
							// A new adapter is built over the new showdata on every refresh.
							adapter =new FastAdapter(getLastTime(), showdata);	
							listView.setAdapter(adapter);
							break;
					case 1:
							Toast.makeText(getLastTime(), "卷烟信息成功添加到购物车！", Toast.LENGTH_LONG).show();
							break;
					}
			}
	};

	
	private LastTime getLastTime() {
		return this;
		
	}
	private void LoadItemDataBynum(int _cm_num) {
		// The worker thread reads cm_num, which is set here before the thread starts.
		this.cm_num = _cm_num;
		dialog = new ProgressDialog(this);
		dialog.setTitle("提示");
		dialog.setMessage("数据加载中,请稍候...");
		dialog.setIndeterminate(true);
		dialog.show();
		new Thread() {
			public void run() {				
				Message message = new Message();
				message.what = 0;
				//根据num获取co_num
				String co_num = hislist.getCo_Num(cm_num);
				//detail表中已有此数据则不用进行数据访问
				if(!hisdetail.isHave(co_num)){	
					
					LoadItemData(co_num);
				}
				String tableName = "historydetail t1,cigar t2";
				
				String selection = "t1.order_cgt_code=t2.cgt_code and co_num = "+DatabaseUtils.sqlEscapeString(String.valueOf(co_num));
				//showdata初始化
				showdata = hisdetail.searchBySql(tableName,selection);
				handler.sendMessage(message);
			}
		}.start();
	}
	/**
	 * Looks up cigar rows by code and sends one trolley row for each match. The order quantity is
	 * capped by qty_lmt only when that limit is present and non-zero. E.g. a request of "30" with
	 * a limit of 20 stores cgt_num 20, while cgt_demand keeps "30". A non-numeric quantity makes
	 * Integer.valueOf throw NumberFormatException.
	 */
	private void InsertToCar(String cgt_code,String order_vfy_qty) {
		
		List<Map<String,Object>> udata = cigarDb.searchRow("cgt_code = "+DatabaseUtils.sqlEscapeString(String.valueOf(cgt_code))+" ");
		  for(int i=0;i<udata.size();i++){
			  Map<String, Object> p = udata.get(i);
			  Map<String, Object> inmap = new HashMap<String, Object>();
			  inmap.put("cgt_code",cgt_code);
			  inmap.put("cgt_short_code",p.get("short_code"));
			  inmap.put("cgt_name", p.get("cgt_name"));
			  int qty_lmt=0;
			  Object qty_lmt_obj = p.get("qty_lmt");
			  //订单数量不能大于最大限量
			  int order_vfy_qty_int = Integer.valueOf(order_vfy_qty);
			  if(qty_lmt_obj!=null && !qty_lmt_obj.equals("")){
				  qty_lmt = Integer.valueOf(qty_lmt_obj.toString());
			  }
			  if(qty_lmt!=0){
				  if(order_vfy_qty_int>qty_lmt){
					  order_vfy_qty_int=qty_lmt;
				  }
			  }
			  inmap.put("cgt_num", order_vfy_qty_int);
			  inmap.put("cgt_price", p.get("price"));
			  
			  inmap.put("cgt_demand", order_vfy_qty);
			  inmap.put("cgt_retail",p.get("rtl_price"));
			  inmap.put("user_id", SystemUtils.userInfo.get("user_id"));
			  inmap.put("cgt_sale", p.get("um_sale_name"));
			  // Called from the submit worker thread, so this trolley call runs off the main
			  // thread.
			  trolleycmd.addRowToServiceAndDb(inmap,getLastTime());
			  
		}	
	}
	
	class Sumbox implements OnClickListener{
		public void onClick(View v) {
			 
			AlertDialog.Builder alert = new AlertDialog.Builder(getLastTime());
			alert.setTitle("96368");
			alert.setMessage("您要将该期卷烟添加到购物车吗？");
			alert.setCancelable(true);
			alert.setPositiveButton("确定", 
					new DialogInterface.OnClickListener(){

				public void onClick(DialogInterface adialog, int whichButton){
					dialog = new ProgressDialog(getLastTime());
					dialog.setTitle("提示");
					dialog.setMessage("数据加载中,请稍候...");
					dialog.setIndeterminate(true);
					dialog.show();
					new Thread() {
						public void run() {
							Message message = new Message();
							message.what = 1;
							for(int i=0;i<showdata.size();i++){
								Map<String, Object> object = (Map<String, Object>)showdata.get(i);
								// Rows whose code is a key in the adapter's nocheackData are
								// skipped; every other row is added.
								if(!adapter.nocheackData.containsKey(object.get("order_cgt_code"))){
									String order_cgt_code = object.get("order_cgt_code").toString();
									String order_vfy_qty = object.get("order_vfy_qty").toString();
									InsertToCar(order_cgt_code,order_vfy_qty);
								}
							}
							// Sent only after the whole loop, so the handler's toast and dialog
							// dismissal come once at the end.
							handler.sendMessage(message);
						}
					}.start();			
				}});
			alert.setNegativeButton("取消",  new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){}
			});
			alert.show();			                                   
		}}
	class UpdateAction implements OnClickListener{

		public void onClick(View v) {
			// 0 steps forward through the order list, while nextdateAction below passes 1 to step
			// back.
			showItem(0);	
		}}
	class nextdateAction implements OnClickListener{

		public void onClick(View v) {
			showItem(1);			
		}}
}
