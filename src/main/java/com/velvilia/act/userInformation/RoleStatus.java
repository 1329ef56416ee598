/*
 * Shows the player's role statistics as a six-row title/value list: level, experience, farm level,
 * farm experience, game score and activity score. onCreate fills the rows from the "user_info"
 * shared preferences. The handler rebuilds the same rows from httpUtils attributes when a
 * MESSAGETYPE_01 message arrives, and shows a network-failure toast for MESSAGETYPE_02 or for any
 * exception while rebuilding. A "0001" return code also opens a re-login dialog that sets
 * Login.sessionFlag and moves to Login.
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

public class RoleStatus extends Activity {
	/**
	 * Dismissed at the start of every handleMessage call, so it must be assigned before any
	 * message reaches the handler.
	 */
	ProgressDialog dialog;
	/**
	 * Message codes for the handler: 1 means a response is ready to read from httpUtils, and 2
	 * means the network request failed.
	 */
	private final static int MESSAGETYPE_01 = 1;
	private final static int MESSAGETYPE_02 = 2;
	private TextView title; 
	/**
	 * The handler reads the MESSAGETYPE_01 response attributes from this object.
	 */
	HttpUtils httpUtils;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_information);
		 title = (TextView)findViewById(R.user_information.lable);
	    	title.setText("角色信息");
	    	// Private preference file; any key that is missing comes back as the "" default.
	    	SharedPreferences sp = this.getSharedPreferences("user_info", Context.MODE_PRIVATE);
	    	String user_level = sp.getString("user_level", "") ;
			String user_exp = sp.getString("user_exp", "") ;
			String farm_level = sp.getString("farm_level", "") ;
			String farm_exp = sp.getString("farm_exp", "") ;
			String game_score2 = sp.getString("game_score2", "") ;
			String active_score1 = sp.getString("active_score1", "") ;
			
			// The literal text "null" counts as absent too. A stored "null" becomes "", so the row
			// shows a blank value instead of the word null.
			if(user_level==null || "null".equals(user_level)){
				user_level = "";
			}
			if(user_exp==null || "null".equals(user_exp)){
				user_exp = "";
			}
			if(farm_level==null || "null".equals(farm_level)){
				farm_level = "";
			}
			if(farm_exp==null || "null".equals(farm_exp)){
				farm_exp = "";
			}
			if(game_score2==null || "null".equals(game_score2)){
				game_score2 = "";
			}
			if(active_score1==null || "null".equals(active_score1)){
				active_score1 = "";
			}
			// Each row is a map with "title" and "value" keys. The order of the add calls fixes
			// the order of the rows on screen.
			List<Map<String, Object>> data= new ArrayList<Map<String, Object>>();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", "级别");
			map.put("value", user_level);
			data.add(map);
			
			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("title", "经验值");
			map1.put("value", user_exp);
			data.add(map1);
			
			Map<String, Object> map2 = new HashMap<String, Object>();
			map2.put("title", "农场级别");
			map2.put("value", farm_level);
			data.add(map2);
			
			Map<String, Object> map3 = new HashMap<String, Object>();
			map3.put("title", "农场经验值");
			map3.put("value", farm_exp);
			data.add(map3);
			
			Map<String, Object> map4 = new HashMap<String, Object>();
			map4.put("title", "游戏记分");
			map4.put("value", game_score2);
			data.add(map4);
			
			Map<String, Object> map5 = new HashMap<String, Object>();
			map5.put("title", "活动记分");
			map5.put("value", active_score1);
			data.add(map5);
			
			ListView listView = (ListView) findViewById(R.user_information.listmode);
			// A cache color hint of 0 (transparent) stops the list from drawing a solid background
			// while it scrolls.
			listView.setCacheColorHint(0);
			
			// The from and to arrays pair up by position: "title" fills R.userInformation.title
			// and "value" fills R.userInformation.titlecontent in each user_information_data row.
			SimpleAdapter adapter = new SimpleAdapter(RoleStatus.this.getR(), data,R.layout.user_information_data, new String[] { "title","value" },new int[] { R.userInformation.title,R.userInformation.titlecontent });
			listView.setAdapter(adapter);
	}

	/**
	 * Returns the activity itself, so the anonymous Handler can pass it as the Context where its
	 * own this would refer to the handler.
	 */
	private RoleStatus getR() {
		return this;
	}
/***
 * 通用处理事件
 */
	private Handler handler = new Handler(){
		// The Handler is created during field initialization, so it is tied to the thread that
		// builds the activity, and its UI calls run there.
		public void handleMessage(Message msg){
			// Runs before the switch so the progress dialog closes whatever the message type is.
			dialog.dismiss();
			switch(msg.what){
			case MESSAGETYPE_01:
				try {
					String user_level = httpUtils.getAttribute("user_level");
					String user_exp = httpUtils.getAttribute("user_exp");
					String farm_level = httpUtils.getAttribute("farm_level");
					String farm_exp = httpUtils.getAttribute("farm_exp");
					String game_score2 = httpUtils.getAttribute("game_score2");
					String active_score1 = httpUtils.getAttribute("active_score1");
					String rtn_code = httpUtils.getAttribute("rtn_code");
					AlertDialog.Builder alert = new AlertDialog.Builder(RoleStatus.this);
					// "0001" triggers the re-login prompt. There is no return, so the list below
					// is still rebuilt under the dialog.
					if("0001".equals(rtn_code)){
						alert.setTitle("提示信息");
						alert.setMessage("该账号已在其他地方登陆或长时间无操作，请重新登陆！");
						alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Sets the shared static flag before navigating away.
								Login.sessionFlag = "1";
								gotoLogin();
							}
						});
						alert.show();
					}
					
					// Same "null"/null normalization as in onCreate, applied to the network
					// values.
					if(user_level==null || "null".equals(user_level)){user_level = "";}
					if(user_exp==null || "null".equals(user_exp)){user_exp = "";}
					if(farm_level==null || "null".equals(farm_level)){farm_level = "";}
					if(farm_exp==null || "null".equals(farm_exp)){farm_exp = "";}
					if(game_score2==null || "null".equals(game_score2)){game_score2 = "";}
					if(active_score1==null || "null".equals(active_score1)){active_score1 = "";}
					List<Map<String, Object>> data= new ArrayList<Map<String, Object>>();
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("title", "级别");
					map.put("value", user_level);
					data.add(map);
					
					Map<String, Object> map1 = new HashMap<String, Object>();
					map1.put("title", "经验值");
					map1.put("value", user_exp);
					data.add(map1);
					
					Map<String, Object> map2 = new HashMap<String, Object>();
					map2.put("title", "农场级别");
					map2.put("value", farm_level);
					data.add(map2);
					
					Map<String, Object> map3 = new HashMap<String, Object>();
					map3.put("title", "农场经验值");
					map3.put("value", farm_exp);
					data.add(map3);
					
					Map<String, Object> map4 = new HashMap<String, Object>();
					map4.put("title", "游戏记分");
					map4.put("value", game_score2);
					data.add(map4);
					
					Map<String, Object> map5 = new HashMap<String, Object>();
					map5.put("title", "活动记分");
					map5.put("value", active_score1);
					data.add(map5);
					
					ListView listView = (ListView) findViewById(R.user_information.listmode);
					listView.setCacheColorHint(0);
					
					SimpleAdapter adapter = new SimpleAdapter(RoleStatus.this.getR(), data,R.layout.user_information_data, new String[] { "title","value" },new int[] { R.userInformation.title,R.userInformation.titlecontent });
					// Replacing the adapter swaps the preference values from onCreate for the
					// fresh response values.
					listView.setAdapter(adapter);
				} catch (Exception e) {
					// Any exception while reading attributes or building the list gives the same
					// toast as MESSAGETYPE_02.
					Toast.makeText(RoleStatus.this.getR(), "网络连接失败，请检查您的网络!", Toast.LENGTH_SHORT).show();
				}
				
				break;
			case MESSAGETYPE_02:		
				Toast.makeText(RoleStatus.this.getR(), "网络连接失败，请检查您的网络!", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

	}; 
	//跳转到首页
	public void gotoHomePage(){
		Intent itent = new Intent();
		itent.setClass(RoleStatus.this, HomePage.class);
		// CLEAR_TOP removes the activities above an existing HomePage in the task. finish() then
		// closes this screen as well.
		itent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(itent);
		finish();
	}
	
	
	//跳转到登录页
	public void gotoLogin(){
		Intent itent = new Intent();
		itent.setClass(RoleStatus.this, Login.class);
		// Same clearing behaviour as gotoHomePage, but the target is the login screen.
		itent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(itent);
		finish();
	}
	
}
