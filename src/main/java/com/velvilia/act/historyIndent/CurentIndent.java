/*
 * Shows the line items and totals of the current order and lets the user delete that order or
 * clear the cart. onCreate shows a loading dialog and starts a worker thread. When has_order in
 * SystemUtils.marketInfo is "1", that thread posts getHisOrderHead for the crt_date to order_date
 * range, then posts getHisOrderLine for the first order number, and leaves the parsed reply in the
 * httpUtils field. It then sends a message that the handler reads on the main thread to build the
 * rows. The clear button runs clearTrolley on another thread, which reports back through
 * message_clear with a Bundle.
 */
package com.velvilia.act.historyIndent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvilia.act.HomePage;
import com.velvilia.act.Login;
import com.velvilia.act.R;
import com.velvilia.act.market.MarketTab;
import com.velvilia.act.trolley.ResObj;
import com.velvilia.act.trolley.TrolleyCmd;
import com.velvilia.tools.HttpUtils;
import com.velvilia.tools.SystemUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CurentIndent extends Activity {	
	private ImageButton clearbutton;//清空按钮
	private List<Map<String,Object>> data;//订单信息集合
	private IndentAdapter ada;//订单适配器
	private TextView view;//时间，运货时间
	private Button back;
	private Button edit;//编辑按钮
	HttpUtils httpUtils;
	/**
	 * Running totals that the handler adds to row by row and then shows in TextView06 and
	 * TextView08.
	 */
	private int co_number=0;//总数量
	private float co_money=0;//总金额
	/**
	 * Message codes: 1 means the order data was fetched, 2 means a request threw, and 3 carries
	 * the clear or delete result.
	 */
	private static final int MESSAGETYPE_01=1;
	private static final int MESSAGETYPE_02=2;
	private static final int message_clear=3;
	/**
	 * dialog covers the initial load and is dismissed on every message; pda covers the clear
	 * action and is dismissed only in the message_clear case.
	 */
	ProgressDialog dialog ;	
	ProgressDialog pda;

	/**
	 * A no-argument Handler binds to the looper of the thread that creates it, so these UI updates
	 * run on the main thread.
	 */
	private Handler handler=new Handler(){//处理子线程消息
		@Override
		public void handleMessage(Message msg) {
			// Every message closes the loading dialog first, including the default what of 0 sent
			// when there is no order to load, which has no case of its own.
			dialog.dismiss();
			switch (msg.what) {
			case MESSAGETYPE_01:
				try{
					data=new ArrayList<Map<String,Object>>();//订单信息
					String tmp = null;
					// httpUtils holds the getHisOrderLine reply when the head request returned
					// 0000, otherwise the head reply itself.
					String rtn_code=httpUtils.getAttribute("rtn_code");
					if(rtn_code!=null&&"0000".equals(rtn_code)){
						//rtn_code=0000,成功返回
						tmp=httpUtils.getAttribute("order_cgt_count");
						// A missing count becomes 0, which installs an empty adapter and still
						// shows the totals.
						if (tmp == null || tmp.equals("")) {
						   tmp = "0";
						}

						// For example, a count of "3" reads the attributes with suffixes _0, _1
						// and _2.
						int count = Integer.valueOf(tmp);
						//找出返回商品数据条数
						for(int i=0;i<count;i++){
							//循环拼接数据
							try{							
								Map<String,Object> m=new HashMap<String, Object>();;
								m.put("cgt_name",
										httpUtils.getAttribute("order_cgt_name_"+i));
								m.put("cgt_num",
										httpUtils.getAttribute("order_vfy_qty_"+i));
								// If the quantity or amount does not parse, the inner catch drops
								// the row before data.add. A bad amount also skips the quantity,
								// because co_number is updated after co_money; for example, qty
								// "5" and amount "12.5" add 5 and 12.5.
								int num=Integer.valueOf(httpUtils.getAttribute("order_vfy_qty_"+i));
								m.put("cgt_price",
										httpUtils.getAttribute("order_price_"+i));
								m.put("cgt_total",
										httpUtils.getAttribute("order_ord_amt_"+i));
								co_money+=Float.valueOf(httpUtils.getAttribute("order_ord_amt_"+i));
								co_number+=num;
								data.add(m);
							}catch(Exception e){
								Log.v("CurentIndent", e.getMessage());
							}
						}
						ada=new IndentAdapter(CurentIndent.this, data);
						ListView listView=(ListView) findViewById(R.id.listdetail);
						listView.setAdapter(ada);
						ada.notifyDataSetChanged();
					}else{
						// 0001 is treated as an expired or displaced session and leads to a login
						// prompt; other codes show no message.
						if("0001".equals(rtn_code)){
							AlertDialog.Builder alert = new AlertDialog.Builder(CurentIndent.this);
							alert.setTitle("提示信息");
							alert.setMessage("该账号已在其他地方登陆或长时间无操作，请重新登陆！") ;
							alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialoginterface, int i){
									//重新登陆
									Login.sessionFlag = "1";
									gotoLogin();
								}
							});
							alert.show();
						}
					}
					
					//订单明细各种总数合计
					TextView all_num=(TextView) findViewById(R.id.TextView06);
					TextView all_total=(TextView) findViewById(R.id.TextView08);
					all_num.setText(String.valueOf(co_number));
					all_total.setText(String.valueOf(co_money));				
					
				}catch(Exception e){
					e.printStackTrace();
					Log.e("curentIndent", e.getMessage());
				}			
							
			break;
			case MESSAGETYPE_02:
				Toast.makeText(CurentIndent.this, "不能连接到网络、请检查网络设置[错误码：M0001]", Toast.LENGTH_LONG).show();
				break;
			case message_clear:
				pda.dismiss();
				Bundle bundle = msg.getData();
				String msgStr = bundle.getString("msgStr");
				boolean adaClear = bundle.getBoolean("adaClear");

				// On success the user is sent home. On failure a prompt appears only when the
				// message mentions "session"; any other failure text is not shown.
				if(adaClear){
					AlertDialog.Builder builder  = new AlertDialog.Builder(CurentIndent.this);
					builder.setTitle("提示");
					builder.setMessage("本期订单已删除!");
					builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							gotoHomePage();
						}
					});
					builder.show();
				}else{
					
					if(msgStr.contains("session"))
					{
						AlertDialog.Builder alert=new AlertDialog.Builder(CurentIndent.this);
						alert.setTitle("提示信息");
						alert.setMessage("该账号已在其他地方登陆或长时间无操作，请重新登陆！") ;
						alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialoginterface, int i) {
								Login.sessionFlag="1";
								Intent itent=new Intent();
								itent.setClass(CurentIndent.this, Login.class);
		        				itent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        				startActivity(itent);
		        				finish();
		        				
							}
						});
						alert.show();
					}
				}	
				
				break;
			default:break;
			}
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.curent_indent);
		back=(Button) findViewById(R.id.Button01);//返回按钮
		edit=(Button) findViewById(R.id.Button02);//编辑按钮
		view=(TextView) findViewById(R.id.TextView10);//运货时间		
		
		String date=SystemUtils.marketInfo.get("order_date");
		String arr_day=SystemUtils.marketInfo.get("arr_day");
		// A missing arr_day is concatenated into the label as the text "null".
		if(arr_day==null||"".equals(arr_day)){
			Log.e("arr_day", "1234");
		}
		Log.e("arr_day", "12345"+arr_day);
		view.setText("送货日期："+arr_day);
		
		//返回事件监听
		back.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				gotoHomePage();
			}
		});
		//编辑按钮事件监听
		edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoEditPage();
			}
		});
		
		//清理购物车按钮
		clearbutton = (ImageButton) findViewById(R.id.clearImageButton02);
		clearbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String has_order = SystemUtils.marketInfo.get("has_order");
				String has_order1=SystemUtils.marketInfo.get("has_order");
                // Status "2" means the order has already gone to the business system, so deletion
                // is refused before any confirmation.
                if(has_order1!=null&&has_order1.equals("2")){
                	Toast.makeText(CurentIndent.this, "订单已提交业务系统,不允许删除！",Toast.LENGTH_LONG).show();
                }else{
                	
        			AlertDialog.Builder dialog = new AlertDialog.Builder(
        					CurentIndent.this);
        			String title = "删除订单";
        			String msg = "您确认要删除当前订单吗？";
        			dialog.setTitle(title);
        			dialog.setIcon(R.drawable.cat);
        			dialog.setMessage(msg);
        			dialog.setPositiveButton("确定",
        					new DialogInterface.OnClickListener() {
        						@Override
        						public void onClick(DialogInterface dialog, int which) {
        							dialog.dismiss();
        							// pda is assigned before the thread starts so that the
        							// message_clear case has a dialog to dismiss.
        							pda = new ProgressDialog(
        									CurentIndent.this);
        							pda.setTitle("提示");
        							pda.setMessage("正在处理请稍候...");
        							pda.setIndeterminate(true);
        							pda.show();
        	
        							new Thread(new clearTrolley()).start();
        						}
        					});
        	
        			dialog.setNegativeButton("取消",
        					new DialogInterface.OnClickListener() {
        						@Override
        						public void onClick(DialogInterface dialog, int which) {
        							dialog.dismiss();
        						}
        					});
        			dialog.show();
                }
			}
		});
		
		//加载提示框
		dialog = new ProgressDialog(CurentIndent.this) ;
		dialog.setTitle("提示") ;
		dialog.setMessage("数据加载中,请稍候...") ;
		dialog.setIndeterminate(true) ;
		dialog.show() ;
		// 创建子线程
		new Thread() {
			public void run() {
				// 构造响应主线程的消息
				Message msg_listData = new Message();
				String has_order = SystemUtils.marketInfo
						.get("has_order");	
				//拼接时间范围
				if (has_order != null && has_order.equals("1")) {
					// 有单据
					String order_date = SystemUtils.marketInfo
							.get("order_date");
					String startday = SystemUtils.marketInfo
							.get("crt_date");				
					
					Set<Entry<String, String>> set=SystemUtils.marketInfo.entrySet();
					for(Entry<String,String> entry:set)
					{
						Log.e("entry", entry.getKey()+" : "+entry.getValue());
					}
					
					// With no order_date, today is used as yyyyMMdd. MONTH is zero-based, so 1 is
					// added, and single digits are zero-padded; month 3, day 5 give "03" and "05".
					if (order_date == null || order_date.equals("")) {
						Calendar cal = Calendar.getInstance();
						String endmonth = String.valueOf(cal.get(Calendar.MONTH) + 1);
						String endday = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
						if ((cal.get(Calendar.MONTH) + 1) < 10) {
							endmonth = "0" + endmonth;
						}
						
						if (cal.get(Calendar.DAY_OF_MONTH) < 10) {
							endday = "0" + endday;
						}
						order_date = String.valueOf(cal.get(Calendar.YEAR)) + endmonth + endday;				
					}
					
					String res = "";
					//发送http请求返回数据				
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("begin_date", startday));
					params.add(new BasicNameValuePair("end_date",order_date));

					Log.e("error", startday+":"+order_date);
					
					try {
						// An exception in either request or in parsing sends MESSAGETYPE_02
						// instead.
						res = HttpUtils.postMethodReturnString("getHisOrderHead", params);
						Log.e("res", res);
						httpUtils = new HttpUtils(res);						
						String rtn_code=httpUtils.getAttribute("rtn_code");//验证有效性							
						// If the head request fails, httpUtils keeps the head reply, so the
						// handler sees its rtn_code, for example 0001.
						if(rtn_code!=null&&"0000".equals(rtn_code)){
							//成功返回
							params = new ArrayList<NameValuePair>();
							// Only the first order in the head reply is fetched; a missing number
							// is sent as an empty string.
							String co_num=httpUtils.getAttribute("co_num_0");//取第一个订单号
							if(co_num==null){
								co_num="";
							}
							params.add(new BasicNameValuePair("co_num", co_num));		
							res = HttpUtils.postMethodReturnString("getHisOrderLine", params);
							httpUtils = new HttpUtils(res);//响应的HTTP报文
							Log.e("订单明细", res);
						}
		
						// Set even when rtn_code was not 0000; the handler checks the code itself.
						msg_listData.what = MESSAGETYPE_01;
					} catch (Exception e) {					
						msg_listData.what = MESSAGETYPE_02;
					}	
				}
				// 发送消息到Handler
				handler.sendMessage(msg_listData);
			}
		}.start();

	}
	
	/**
	 * 跳转到登录页面
	 */
	public void gotoLogin(){
		// FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing Login instance, and
		// finish closes this screen.
		Intent itent = new Intent();
		itent.setClass(CurentIndent.this, Login.class);
		itent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(itent);
		finish();
	}

	public void gotoHomePage(){
		Intent itent = new Intent();
		itent.setClass(CurentIndent.this, HomePage.class);
		itent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(itent);
		finish();
	}
	
	/**
	 * The parent extra "homepage" is passed to MarketTab along with the same clear-top navigation.
	 */
	public void gotoEditPage(){
		Intent itent = new Intent();
		itent.setClass(CurentIndent.this, MarketTab.class).putExtra("parent","homepage");
		itent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(itent);
		finish();
	}
	
	/**
	 * Runs off the main thread and must not touch views; its only output is the message_clear
	 * message.
	 */
	class clearTrolley implements Runnable{
				
		@Override
		public void run() {
			
			TrolleyCmd trolleyCmd = new TrolleyCmd();
			
			String has_order = SystemUtils.marketInfo.get("has_order");
			// A missing has_order is treated as "0", meaning there is no order and only the cart
			// is cleared.
			if (has_order == null) {
				has_order = "0";
			}
			
			String msgStr = "";
			
			boolean adaClearFlag = false;
			
			try {
				if (has_order.equals("0")) {
					adaClearFlag = trolleyCmd.clearTrolley(CurentIndent.this) ;				
					msgStr = "购物车清除成功！";
				} else {
					// Deletion uses the current co_num and order_date from marketInfo; on failure
					// the server's message is kept for the handler's session check.
					String order_num = SystemUtils.marketInfo.get("co_num");//得到当前订单号
					String orderDate = SystemUtils.marketInfo.get("order_date");
					ResObj resObj = trolleyCmd.delOrder(CurentIndent.this, order_num,orderDate);
					adaClearFlag = resObj.isResult();
					if (adaClearFlag) {
						msgStr = "本周期订单已删除！";
					} else {
						msgStr = resObj.getMsg();
					}
				}
			} catch (Exception e) {
				// Any exception leaves adaClearFlag false unless it was already set, and replaces
				// the message with a generic error.
				Log.e("clearTrolley", "" + e.getMessage());
				msgStr = "处理出错！";
			}

			// The Bundle keys msgStr and adaClear must match the keys that the message_clear case
			// reads.
			Message message = new Message();
			message.what = message_clear;
			
			Bundle bundle = new Bundle();
			bundle.putString("msgStr", msgStr);
			bundle.putBoolean("adaClear", adaClearFlag);
			message.setData(bundle);
			CurentIndent.this.handler.sendMessage(message);		
		}
	}
}
