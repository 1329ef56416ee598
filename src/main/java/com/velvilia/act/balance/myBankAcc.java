/*
 * Fetches the user's bank balance from the server and shows it in a two-row list under today's
 * date. onCreate shows an indeterminate progress dialog and starts a worker thread that posts
 * "getBankAcc" with an empty parameter list. The worker parses the reply into httpUtils and sends
 * message 1, or sends message 2 on any exception. The main-thread handler dismisses the dialog,
 * then builds the list or shows a network-failure toast. Return code "0001" instead raises a
 * re-login dialog that returns to Login with the activities above it cleared.
 */
package com.velvilia.act.balance;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.velvilia.act.HomePage;
import com.velvilia.act.Login;
import com.velvilia.act.R;
import com.velvilia.tools.HttpUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class myBankAcc extends Activity {
	//消息类型01：数据加载成功，02：加载失败
	private static final int MESSAGETYPE_01 = 1;
	private static final int MESSAGETYPE_02 = 2;
	//提示内容
	ProgressDialog dialog;
	/**
	 * Written on the worker thread and read by the handler only after message 1, which is sent
	 * only when parsing succeeded.
	 */
	HttpUtils httpUtils;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);        
		setContentView(R.layout.bank_acc);
		dialog = new ProgressDialog(this);
		dialog.setTitle("提示");
		dialog.setMessage("数据加载中,请稍候...");
		dialog.setIndeterminate(true);
		dialog.show();
		//查询数据
		new Thread() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>(); 
				Message msg_listData = new Message();
				String res = "";
				try {
					res = HttpUtils.postMethodReturnString("getBankAcc",params);
					httpUtils = new HttpUtils(res);
					msg_listData.what = MESSAGETYPE_01;
					
				} catch (Exception e) {
					msg_listData.what =MESSAGETYPE_02;
				}	
				handler.sendMessage(msg_listData);
			}
		}.start();
		
	}

	/**
	 * Created during field initialisation on the UI thread, so handleMessage runs there and may
	 * touch the dialog and the views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			dialog.dismiss();
			switch (message.what) {

			 case MESSAGETYPE_01:
				try {
				List<Map<String,Object>> data = new ArrayList<Map<String,Object>>();
				String msgmoney="";
				Calendar calendar = Calendar.getInstance();
				// Calendar.MONTH is zero-based, so 1 is added; values below 10 are then
				// zero-padded, e.g. MONTH 2 gives "3" then "03", and day 5 gives "05". DATE and
				// DAY_OF_MONTH are the same field, so the pad check matches the day value.
				String month  = String.valueOf(calendar.get(Calendar.MONTH)+1);
				String day = String.valueOf( calendar.get(Calendar.DAY_OF_MONTH));
				if ((calendar.get(Calendar.MONTH)+1)<10){
					month = "0"+month;
				}
				if(calendar.get(Calendar.DATE)<10){
					day = "0"+day;
				}
   
				String strdate = String.valueOf(calendar.get(Calendar.YEAR))+"-"+month+"-"+day;
				String rtn_code =  httpUtils.getAttribute("rtn_code");
				// "0000" means success: the balance comes from bank_acc when it is present and
				// non-empty, otherwise the server's msg text is shown in its place.
				if (rtn_code!=null&&rtn_code.equals("0000")){
					if(httpUtils.getAttribute("bank_acc")!=null&&!httpUtils.getAttribute("bank_acc").equals("")){
						msgmoney = httpUtils.getAttribute("bank_acc");
						
					}else {
						msgmoney=httpUtils.getAttribute("msg");
					}
				}else if (rtn_code != null &&rtn_code.equals("0001")){
					
					  // In this branch msgmoney stays empty, and the list below is still built
					  // with an empty balance row behind the dialog.
					  AlertDialog.Builder alert = new AlertDialog.Builder(myBankAcc.this);  
			            alert.setTitle("提示信息");  
			            alert.setMessage("该账号已在其他地方登陆或长时间无操作，请重新登陆！");  
			            alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialoginterface, int i) { 
								// The static flag on Login is set before Login is started.
								Login.sessionFlag = "1";
								gotoLogin();
							}
						});  
			            alert.show();
			           
					
				}else {
					msgmoney = httpUtils.getAttribute("msg");
					
				}
				
				
				
				
				
				
				Map<String, Object> map = new HashMap<String,Object>();
				map.put("title","当前日期");
				map.put("value", strdate);
				data.add(map);

				Map<String, Object> map1 = new HashMap<String,Object>();
				map1.put("title","您的余额");
				map1.put("value", msgmoney);
				data.add(map1);
	
			// The "title" and "value" keys map by position onto the two text view ids of each row.
			ListView listView = (ListView)myBankAcc.this.findViewById(R.bank_acc.listdata);
				// A zero cache colour hint makes the list's scrolling background transparent.
				listView.setCacheColorHint(0);
				SimpleAdapter adapter = new SimpleAdapter(getthis(), data, 
						R.layout.bank_acc_data,
						new String[]{"title", "value"},
						new int[]{R.bank_acc_data.title, R.bank_acc_data.titlecontent});
				
				//绑定显示
				listView.setAdapter(adapter);
			
				} catch (Exception e) {
					// Any exception while building the list gets the same network-failure toast as
					// a failed request.
					Toast toast = Toast.makeText(getthis(), "网络连接失败，请检查您的网络!", Toast.LENGTH_SHORT); 
					toast.show();
				}	
				break; 
			case MESSAGETYPE_02:
				Toast toast = Toast.makeText(getthis(), "网络连接失败，请检查您的网络!", Toast.LENGTH_SHORT); 
				toast.show();
				break; 
			}
		}
	};

	/**
	 * Inside the anonymous Handler, this refers to the handler, so this method supplies the
	 * activity as a Context.
	 */
	private myBankAcc getthis() {
		return this;
	}

	public void gotoHomePage() {
		Intent itent = new Intent();
		itent.setClass(this, HomePage.class);
		// CLEAR_TOP removes any activities above an existing HomePage instance, and finish also
		// closes this screen.
		itent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(itent);
		finish();
		
	}
	public void gotoLogin(){
		Intent itent = new Intent();
		itent.setClass(this, Login.class);
		itent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(itent);
		finish();
		
	}
}
