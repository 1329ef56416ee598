/*
 * Shows the store's management profile as six label/value rows in a ListView: marketing centre,
 * market department, account manager, manager phone, licence number and licence issue date.
 * onCreate fills the rows from the "user_info" SharedPreferences, so the screen has content
 * without a network call. The handler can later rebuild the same rows from attributes held by
 * httpUtils when it receives message 0x01, or show a network-failure toast for 0x02. Whatever
 * posts to the handler must first assign dialog, and for 0x01 also httpUtils, because
 * handleMessage uses both without checks. A return code of "0001" also prompts the user to log in
 * again.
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
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.velvilia.act.HomePage;
import com.velvilia.act.Login;
import com.velvilia.act.R;
import com.velvilia.tools.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ManageInformation extends Activity {
	private TextView title;
	ProgressDialog dialog;
	HttpUtils httpUtils;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, normally
	 * the main thread, so handleMessage may touch views directly.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Dismissing before the switch closes the progress dialog for every message code,
			// including unknown ones that fall to default.
			dialog.dismiss();
			switch (msg.what) {
			case MESSAGETYPE_02: {
				Toast.makeText(getActivity(), "网络连接失败，请检查您的网络!", Toast.LENGTH_SHORT).show();
			}
				break;
			case MESSAGETYPE_01: {
				try {
					// Each value is looked up by name in httpUtils; it may come back as null or as
					// the literal text "null", and both are blanked below.
					String sale_center_name=httpUtils.getAttribute("sale_center_name");
					String sale_dept_name=httpUtils.getAttribute("sale_dept_name");
					String slsman_name=httpUtils.getAttribute("slsman_name");
					String slsman_mobile=httpUtils.getAttribute("slsman_mobile");
					String license_code=httpUtils.getAttribute("license_code");
					String license_date=httpUtils.getAttribute("license_date");
					String rtn_code=httpUtils.getAttribute("rtn_code");
					
					AlertDialog.Builder alert = new AlertDialog.Builder(ManageInformation.this);
					// "0001": session expired or account logged in elsewhere
					if("0001".equals(rtn_code)){
						alert.setTitle("提示信息");
						alert.setMessage("该账号已在其他地方登陆或长时间无操作，请重新登陆！");
						alert.setPositiveButton("确定",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Login.sessionFlag="1";
								gotoLogin();
							}
						});
						alert.show();
					}
					if(null==sale_center_name||"null".equals(sale_center_name)){
						sale_center_name = "";
					}
					if(null==sale_dept_name||"null".equals(sale_dept_name)){
						sale_dept_name = "";
					}
					if(null==slsman_name||"null".equals(slsman_name)){
						slsman_name= "";
					}
					if(null==slsman_mobile||"null".equals(slsman_mobile)){
						slsman_mobile = "";
					}
					if(null==license_code||"null".equals(license_code)){
						license_code = "";
					}
					if(null==license_date||"null".equals(license_date)){
						license_date = "";
					}
					// Rows appear in the order they are added, and each row needs its own map
					// because data keeps references; reusing one map would make all six rows show
					// the last pair put into it.
					List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("title", "营销中心");
					map.put("value", sale_center_name);
					data.add(map);
					map = new HashMap<String, Object>();
					map.put("title", "市场部");
					map.put("value", sale_dept_name);
					data.add(map);
					map = new HashMap<String, Object>();
					map.put("title", "客户经理");
					map.put("value", slsman_name);
					data.add(map);
					map = new HashMap<String, Object>();
					map.put("title", "客户经理电话");
					map.put("value", slsman_mobile);
					data.add(map);
					map = new HashMap<String, Object>();
					map.put("title", "许可证号");
					map.put("value", license_code);
					data.add(map);
					map = new HashMap<String, Object>();
					map.put("title", "发证日期");
					map.put("value", license_date);
					data.add(map);
					
					ListView listView = (ListView)findViewById(R.user_information.listmode);  
			        // A transparent cache colour hint keeps the list background visible while
			        // scrolling instead of a solid fill.
			        listView.setCacheColorHint(0x00000000);  
			        // SimpleAdapter pairs the keys and view ids by position: "title" goes to
			        // R.userInformation.title and "value" goes to R.userInformation.titlecontent.
			        SimpleAdapter adapter = new SimpleAdapter(getActivity(), data, R.layout.user_information_data,  
			                new String[]{"title","value"}, new int[]{R.userInformation.title,R.userInformation.titlecontent});  
			        listView.setAdapter(adapter);
				} catch (Exception e) {
					Toast.makeText(getActivity(), "网络连接失败，请检查您的网络!", Toast.LENGTH_SHORT).show();
				}

			}
				break;
			default:
				break;
			}
		}

	};
	
	/**
	 * Values of msg.what that the handler recognises: 0x01 carries a response to display, 0x02
	 * reports a failed connection.
	 */
	private static final int MESSAGETYPE_01 = 0x01;
	private static final int MESSAGETYPE_02 = 0x02;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_information);
		title = (TextView) findViewById(R.user_information.lable);
		title.setText("管理信息");
		
		// Missing keys default to "", and stored values are shown unchanged, with no "null" check
		// at this point.
		SharedPreferences sp = getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		String sale_center_name= sp.getString("sale_center_name", "");
		String sale_dept_name= sp.getString("sale_dept_name", "");
		String slsman_name= sp.getString("slsman_name", "");
		String slsman_mobile= sp.getString("slsman_mobile", "");
		String license_code= sp.getString("license_code", "");
		String license_date= sp.getString("license_date", "");
		
				List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("title", "营销中心");
				map.put("value", sale_center_name);
				data.add(map);
				map = new HashMap<String, Object>();
				map.put("title", "市场部");
				map.put("value", sale_dept_name);
				data.add(map);
				map = new HashMap<String, Object>();
				map.put("title", "客户经理");
				map.put("value", slsman_name);
				data.add(map);
				map = new HashMap<String, Object>();
				map.put("title", "客户经理电话");
				map.put("value", slsman_mobile);
				data.add(map);
				map = new HashMap<String, Object>();
				map.put("title", "许可证号");
				map.put("value", license_code);
				data.add(map);
				map = new HashMap<String, Object>();
				map.put("title", "发证日期");
				map.put("value", license_date);
				data.add(map);
				
				ListView listView = (ListView)findViewById(R.user_information.listmode);  
		        listView.setCacheColorHint(0x00000000);  
		        SimpleAdapter adapter = new SimpleAdapter(getActivity(), data, R.layout.user_information_data,  
		                new String[]{"title","value"}, new int[]{R.userInformation.title,R.userInformation.titlecontent});  
		        listView.setAdapter(adapter);
		        
	}
	
	/**
	 * Returns this so that code inside the anonymous Handler can pass the activity as a Context.
	 */
	private ManageInformation getActivity(){
		return this;
	}
	public void gotoHomePage() {
		Intent itent = new Intent();
		itent.setClass(ManageInformation.this, HomePage.class);
		// With CLEAR_TOP, if HomePage is already in the task, the activities above it are removed
		// instead of stacking a new copy on top.
		itent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(itent);
		ManageInformation.this.finish();
	}
	public void gotoLogin() {
		Intent itent = new Intent();
		// CLEAR_TOP drops the activities above an existing Login, and finish removes this screen
		// even if it is not cleared.
		itent.setClass(ManageInformation.this, Login.class);
		itent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(itent);
		ManageInformation.this.finish();
	}
}
