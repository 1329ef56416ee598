/*
 * Loads the signed-in user's basic profile and shows it as a two-column list. A worker thread
 * posts the "getUserInfo" request, retrying once on an empty reply. It wraps the reply in the
 * shared httpUtils field and then messages the handler, which runs on the main thread. The handler
 * dismisses the progress dialog and may show an alert based on rtn_code. It then saves part of the
 * reply to the "user_info" preferences and fills the ListView. From the 0001 or 0003 alert, the
 * user's OK leaves for Login or HomePage and finishes this screen.
 */
package com.velvilia.act.userInformation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.velvilia.act.HomePage;
import com.velvilia.act.Login;
import com.velvilia.act.R;
import com.velvilia.tools.Constants;
import com.velvilia.tools.HttpUtils;
import com.velvilia.tools.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * @see 基本信息
 */
public class BasisInformation extends Activity{
	/**
	 * Message codes sent by the loading thread. Code 1 means a reply, real or synthesized, was
	 * wrapped in httpUtils. Code 2 means an exception was thrown before the message was built.
	 */
	private static final int MESSAGETYPE_01 = 1;
	private static final int MESSAGETYPE_02 = 2;
	
	/**
	 * Shown before the request thread starts and dismissed first in handleMessage, whichever
	 * message arrives.
	 */
	ProgressDialog dialog;
	/**
	 * Written by the worker thread and read only in the handler's MESSAGETYPE_01 branch. Assigning
	 * it before sendMessage is what makes the wrapped reply available there.
	 */
	HttpUtils httpUtils;
	
	private TextView title;
	private boolean flag = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_information);
		
		// 设置表头名称
		title = (TextView) findViewById(R.user_information.lable);
		title.setText("基础信息");
		
		dialog = new ProgressDialog(this);
		dialog.setTitle("提示");
		dialog.setMessage("数据加载中,请稍候...");
		dialog.setIndeterminate(true);
		dialog.show();
		
		// The request runs off the main thread; views are touched only later, through the handler.
		new Thread() {
			@Override
			public void run() {
				// Left empty, so the request carries only the method name.
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				Message msg_listData = new Message();
				
				// Allows at most two requests. A null or empty reply uses up one attempt; any
				// non-empty reply ends the loop. For example, "" then "" leaves count at 0 and res
				// at "", which the step below turns into a 0003 failure.
				int count = 2;//可循环次数
				// This local flag controls the retry loop; the activity field of the same name is
				// not touched here.
				boolean flag = true;
				String res="";
				try{
					while(flag && count>0){
						Log.e("循环次数", count+"");
						res = HttpUtils.postMethodReturnString("getUserInfo", params);
						if(res==null || "".equals(res)){
							count--;
						}else{
							flag = false;
						}
					}
					
					Log.e("ret", res);
					// When both attempts fail, a reply in the same key=value form is synthesized.
					// The handler then shows its msg text and returns to the home page through the
					// 0003 branch.
					if(res==null || "".equals(res)){
						res = "rtn_code=0003&msg="+"获取个人信息失败，请稍后再试!";
					}else{
						// 无用户经验字段时按无法获取角色信息处理
						if(res.indexOf("user_exp")==-1){
							// Only rtn_code is rewritten: a success without user_exp reaches the
							// handler as code 0002.
							res = res.replaceFirst("rtn_code=0000", "rtn_code=0002");
						}
					}
					httpUtils = new HttpUtils(res);
					msg_listData.what = MESSAGETYPE_01;
				}catch (Exception e) {
					// Any exception in the loop, logging or wrapping lands here, and httpUtils
					// keeps its previous value.
					msg_listData.what = MESSAGETYPE_02;
				}
				// Sent on both paths, so the progress dialog is dismissed in every case.
				handler.sendMessage(msg_listData);
			}
		}.start();
		
	}

	/**
	 * Created during activity construction on the main thread, so the no-argument Handler binds to
	 * that looper and handleMessage may update views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg1) {
			dialog.dismiss();
			switch (msg1.what) {
			case MESSAGETYPE_01:
				try {
					// A code other than 0000 produces a dialog, but execution continues below
					// either way. The preferences and list are still filled from whatever
					// attributes the reply holds.
					String rtn_code = httpUtils.getAttribute("rtn_code");
					if(!"0000".equals(rtn_code)){
						// The alert is shown only in the 0001 branch, the 0003 branch, and the
						// 0002 branch when Constants.isHN is false. Any other non-0000 code builds
						// it without displaying it.
						AlertDialog.Builder alert = new AlertDialog.Builder(
								BasisInformation.this);
						alert.setTitle("提示信息");
						
						if("0001".equals(rtn_code)){
							alert.setMessage("该账号已在其他地方登陆或长时间无操作，请重新登陆！");
							
							alert.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialoginterface, int i) {
											// Set before gotoLogin, so the flag is already "1"
											// when Login is started.
											Login.sessionFlag = "1";
											gotoLogin();
										}
									});
							alert.show();
						}else if("0003".equals(rtn_code)){
							// This branch covers both server-sent failures and the text
							// synthesized by the worker thread.
							alert.setMessage(httpUtils.getAttribute("msg"));
							alert.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialoginterface, int i) {
											gotoHomePage();
										}
									});
							alert.show();
						}else if("0002".equals(rtn_code)){
							
							alert.setMessage("暂时无法获取角色信息!");
							// A null listener means OK only closes the dialog and the page stays
							// open.
							alert.setPositiveButton("确定",null);
							
							//如果是合农app，不提示角色信息不存在
							if(!Constants.isHN){
								alert.show();
							}
						}
						
					}
					// Persisted fields are stored raw, as received, without the null normalization
					// applied to display values. The profile fields shown in the list are read but
					// not stored. commit() writes synchronously before the list is built.
					SharedPreferences sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					
					// The account row comes from SystemUtils.userInfo, not from this reply.
					String user_id = SystemUtils.userInfo.get("user_id");
					String nick_name = httpUtils.getAttribute("nick_name");
					String user_type_name = httpUtils.getAttribute("user_type_name");
					String com_name = httpUtils.getAttribute("com_name");
					String phone = httpUtils.getAttribute("phone");
					String mobile = httpUtils.getAttribute("mobile");
					String email = httpUtils.getAttribute("mail");
					String qq = httpUtils.getAttribute("qq");
					String msn = httpUtils.getAttribute("msn");
					String birthday = httpUtils.getAttribute("birthday");
					String meng_id = httpUtils.getAttribute("meng_id");
					String cust_code = httpUtils.getAttribute("cust_code");
					
					String short_code = httpUtils.getAttribute("short_code");
					String cust_name = httpUtils.getAttribute("cust_name");
					String short_name = httpUtils.getAttribute("short_name");
					String busi_addr = httpUtils.getAttribute("busi_addr");
					String manager = httpUtils.getAttribute("manager");
					String order_tel = httpUtils.getAttribute("order_tel");
					String cust_tel = httpUtils.getAttribute("cust_tel");
					String sale_center_name = httpUtils.getAttribute("sale_center_name");
					editor.putString("sale_center_name", sale_center_name);
					String sale_dept_name = httpUtils.getAttribute("sale_dept_name");
					editor.putString("sale_dept_name", sale_dept_name);
					String slsman_name = httpUtils.getAttribute("slsman_name");
					editor.putString("slsman_name", slsman_name);
					String slsman_mobile = httpUtils.getAttribute("slsman_mobile");
					editor.putString("slsman_mobile", slsman_mobile);
					
					String license_code = httpUtils.getAttribute("license_code");
					editor.putString("license_code", license_code);
					String license_date = httpUtils.getAttribute("license_date");
					editor.putString("license_date", license_date);
					String rtl_cust_type = httpUtils.getAttribute("rtl_cust_type");
					editor.putString("rtl_cust_type", rtl_cust_type);
					String cust_geo_type = httpUtils.getAttribute("cust_geo_type");
					editor.putString("cust_geo_type", cust_geo_type);
					String cust_size = httpUtils.getAttribute("cust_size");
					editor.putString("cust_size", cust_size);
					String cust_lmt_type = httpUtils.getAttribute("cust_lmt_type");
					editor.putString("cust_lmt_type", cust_lmt_type);
					String weekday = httpUtils.getAttribute("weekday");
					editor.putString("weekday", weekday);
					String pay_type = httpUtils.getAttribute("pay_type");
					editor.putString("pay_type", pay_type);
					String bank_name = httpUtils.getAttribute("bank_name");
					editor.putString("bank_name", bank_name);
					String account = httpUtils.getAttribute("account");
					editor.putString("account", account);
					String extend_column = httpUtils.getAttribute("extend_column");
					editor.putString("extend_column", extend_column);
					
					//用户等级、经验
					String user_level = httpUtils.getAttribute("user_level");
					editor.putString("user_level", user_level);
					String user_exp = httpUtils.getAttribute("user_exp");
					editor.putString("user_exp", user_exp);
					
					//农场等级、经验
					String farm_level = httpUtils.getAttribute("farm_level");
					editor.putString("farm_level", farm_level);
					String farm_exp = httpUtils.getAttribute("farm_exp");
					editor.putString("farm_exp", farm_exp);
					
					String game_score2 = httpUtils.getAttribute("game_score2");
					editor.putString("game_score2", game_score2);
					
					String active_score1 = httpUtils.getAttribute("active_score1");
					editor.putString("active_score1", active_score1);
					
					//执行插入操作
					editor.commit();
					
					// Null or the literal text "null" becomes "", so an absent attribute shows as
					// an empty cell rather than "null".
					if(user_id==null || "null".equals(user_id))
						user_id = "";
					if(nick_name==null || "null".equals(nick_name))
						nick_name = "";
					// "" is also treated as empty here. Known codes map to role labels; for
					// example, "2100" displays 客户经理, while an unlisted code such as "5000" is
					// shown unchanged.
					if(user_type_name==null || "".equals(user_type_name) || "null".equals(user_type_name)){
						user_type_name = "";
					}else{
						if("0000".equals(user_type_name)){
							user_type_name = "消费者";
						}else if("1000".equals(user_type_name)){
							user_type_name = "零售客户";
						}else if("2000".equals(user_type_name)){
							user_type_name = "商业公司";
						}else if("2100".equals(user_type_name)){
							user_type_name = "客户经理";
						}else if("2200".equals(user_type_name)){
							user_type_name = "品牌经理";
						}else if("3000".equals(user_type_name)){
							user_type_name = "工业";
						}else if("4000".equals(user_type_name)){
							user_type_name = "国家局";
						}else if("9000".equals(user_type_name)){
							user_type_name = "网管";
						}
					}
					if(com_name==null || "null".equals(com_name))
						com_name = "";
					if(phone==null || "null".equals(phone))
						phone = "";
					if(mobile==null || "null".equals(mobile))
						mobile = "";
					if(email==null || "null".equals(email))
						email = "";
					if(qq==null || "null".equals(qq))
						qq = "";
					if(msn==null || "null".equals(msn))
						msn = "";
					if(birthday==null || "null".equals(birthday))
						birthday = "";
					if(meng_id==null || "null".equals(meng_id))
						meng_id = "";
					if(cust_code==null || "null".equals(cust_code))
						cust_code = "";
					
					if(short_code==null || "null".equals(short_code))
						short_code = "";
					if(cust_name==null || "null".equals(cust_name))
						cust_name = "";
					if(short_name==null || "null".equals(short_name))
						short_name = "";
					if(busi_addr==null || "null".equals(busi_addr))
						busi_addr = "";
					if(manager==null || "null".equals(manager))
						manager = "";
					if(order_tel==null || "null".equals(order_tel))
						order_tel = "";
					if(cust_tel==null || "null".equals(cust_tel))
						cust_tel = "";
					
					// Rows appear in insertion order: customer fields first, then user type,
					// company and contact fields. Every map uses the two keys that the adapter
					// binds.
					List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("title", "账户");
					map.put("value", user_id);
					data.add(map);
					
					Map<String, Object> map1 = new HashMap<String, Object>();
					map1.put("title", "昵称");
					map1.put("value", nick_name);
					data.add(map1);
					
					Map<String, Object> map2 = new HashMap<String, Object>();
					map2.put("title", "客户简码");
					map2.put("value", short_code);
					data.add(map2);
					
					Map<String, Object> map3 = new HashMap<String, Object>();
					map3.put("title", "客户名称");
					map3.put("value", cust_name);
					data.add(map3);
					
					Map<String, Object> map4 = new HashMap<String, Object>();
					map4.put("title", "简称");
					map4.put("value", short_name);
					data.add(map4);
					
					Map<String, Object> map5 = new HashMap<String, Object>();
					map5.put("title", "地址");
					map5.put("value", busi_addr);
					data.add(map5);
					
					Map<String, Object> map6 = new HashMap<String, Object>();
					map6.put("title", "负责人");
					map6.put("value", manager);
					data.add(map6);
					
					Map<String, Object> map7 = new HashMap<String, Object>();
					map7.put("title", "负责人电话");
					map7.put("value", order_tel);
					data.add(map7);
					
					Map<String, Object> map8 = new HashMap<String, Object>();
					map8.put("title", "联系电话");
					map8.put("value", cust_tel);
					data.add(map8);
					
					
					
					Map<String, Object> map9= new HashMap<String, Object>();
					map9.put("title", "用户类型");
					map9.put("value", user_type_name);
					data.add(map9);
					
					Map<String, Object> map10 = new HashMap<String, Object>();
					map10.put("title", "所属公司");
					map10.put("value", com_name);
					data.add(map10);
					
					Map<String, Object> map11 = new HashMap<String, Object>();
					map11.put("title", "电话");
					map11.put("value", phone);
					data.add(map11);
					
					Map<String, Object> map12 = new HashMap<String, Object>();
					map12.put("title", "手机");
					map12.put("value", mobile);
					data.add(map12);
					
					Map<String, Object> map13 = new HashMap<String, Object>();
					map13.put("title", "邮箱");
					map13.put("value", email);
					data.add(map13);
					
					Map<String, Object> map14 = new HashMap<String, Object>();
					map14.put("title", "QQ");
					map14.put("value", qq);
					data.add(map14);
					
					Map<String, Object> map15 = new HashMap<String, Object>();
					map15.put("title", "MSN");
					map15.put("value", msn);
					data.add(map15);
					
					Map<String, Object> map16 = new HashMap<String, Object>();
					map16.put("title", "生日");
					map16.put("value", birthday);
					data.add(map16);
					
					Map<String, Object> map17 = new HashMap<String, Object>();
					map17.put("title", "盟号");
					map17.put("value", meng_id);
					data.add(map17);
					
					Map<String, Object> map18 = new HashMap<String, Object>();
					map18.put("title", "客户代码");
					map18.put("value", cust_code);
					data.add(map18);
					 
					// Each handled MESSAGETYPE_01 replaces the adapter, so the list always
					// reflects the latest reply.
					ListView listView = (ListView) findViewById(R.user_information.listmode);
					// A cache color hint of 0 is fully transparent, so the list does not paint a
					// solid background behind rows while scrolling.
					listView.setCacheColorHint(0);
					// In each user_information_data row, "title" is bound to
					// R.userInformation.title and "value" to R.userInformation.titlecontent.
					SimpleAdapter adapter = new SimpleAdapter(getActivityContext(), data,
							R.layout.user_information_data, new String[] {
							"title", "value" }, new int[] {
							R.userInformation.title, R.userInformation.titlecontent});
					listView.setAdapter(adapter);
					
				} catch (Exception e) {
					// Any exception while reading attributes, writing preferences or building the
					// list shows the same toast as a request failure; steps already done before
					// the exception stay in effect.
					Toast.makeText(getActivityContext(), "网络连接失败，请检查您的网络!", Toast.LENGTH_SHORT).show();
				}
				break;
			case MESSAGETYPE_02:
				// The request itself threw, so there is no reply to read and the list stays empty.
				Toast.makeText(getActivityContext(), "网络连接失败，请检查您的网络!",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};
	
	/**
	 * 获取 context
	 * @return
	 */
	private BasisInformation getActivityContext(){
		// Inside the anonymous Handler, this refers to the handler, so the activity is reached
		// through this method when a Context is needed.
		return this;
	}
	
	/**
	 * @see 主页
	 */
	public void gotoHomePage(){
		Intent itent = new Intent();
		itent.setClass(this, HomePage.class);
		// With CLEAR_TOP, if HomePage is already in the task, the activities above it are removed
		// instead of stacking a new copy; finish() then also closes this screen.
		itent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(itent);
		finish();
	}
	
	/**
	 * @see 登陆
	 */
	public void gotoLogin(){
		Intent itent = new Intent();
		itent.setClass(this, Login.class);
		// Uses the same clear-top navigation as gotoHomePage; it is reached from the 0001 alert
		// after Login.sessionFlag is set.
		itent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(itent);
		finish();
	}
	
}
