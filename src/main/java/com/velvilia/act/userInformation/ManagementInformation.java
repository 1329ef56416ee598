/*
 * Shows the store's business profile as label/value rows in a ListView: retail format, market
 * type, business scale, customer type, order cycle, settlement method, bank and account. onCreate
 * builds the rows from the "user_info" SharedPreferences. Its ninth row is the customer level read
 * from "extend_column". The handler can rebuild the list from httpUtils attributes on message
 * 0x01, where the ninth row instead shows extended information from "lmt_note". On message 0x02 it
 * shows a network-failure toast. As in the other screen, dialog must be set before any message
 * arrives, httpUtils before 0x01, and a return code of "0001" sends the user back to login.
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

public class ManagementInformation extends Activity{
	private TextView title;
	ProgressDialog dialog;
	HttpUtils httpUtils;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Runs before the switch so the progress dialog closes whatever the message code.
			dialog.dismiss();
			switch (msg.what) {
			case MESSAGETYPE_02: {
				Toast.makeText(getActivity(), "网络连接失败，请检查您的网络!", Toast.LENGTH_SHORT).show();
			}
				break;
			case MESSAGETYPE_01: {
				try {
					// Nine display fields plus rtn_code are read from httpUtils; any of them may
					// be null or the literal "null".
					String rtl_cust_type=httpUtils.getAttribute("rtl_cust_type");
					String cust_geo_type=httpUtils.getAttribute("cust_geo_type");
					String cust_size=httpUtils.getAttribute("cust_size");
					String cust_lmt_type=httpUtils.getAttribute("cust_lmt_type");
					String weekday=httpUtils.getAttribute("weekday");
					String pay_type=httpUtils.getAttribute("pay_type");
					String bank_name=httpUtils.getAttribute("bank_name");
					String account=httpUtils.getAttribute("account");
					String rtn_code=httpUtils.getAttribute("rtn_code");
					String lmt_note=httpUtils.getAttribute("lmt_note");
					// lmt_note is blanked before the session check, while the other eight fields
					// are blanked after it; both orders end before the list is built.
					if(null==lmt_note||"null".equals(lmt_note)){
						lmt_note="";
					}
					AlertDialog.Builder alert = new AlertDialog.Builder(ManagementInformation.this);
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
					// Turns a null or the text "null" into an empty string, so a row such as bank
					// name shows blank rather than the word null.
					if(null==rtl_cust_type||"null".equals(rtl_cust_type)){
						rtl_cust_type = "";
					}
					if(null==cust_geo_type||"null".equals(cust_geo_type)){
						cust_geo_type = "";
					}
					if(null==cust_size||"null".equals(cust_size)){
						cust_size= "";
					}
					if(null==cust_lmt_type||"null".equals(cust_lmt_type)){
						cust_lmt_type = "";
					}
					if(null==weekday||"null".equals(weekday)){
						weekday = "";
					}
					if(null==pay_type||"null".equals(pay_type)){
						pay_type = "";
					}
					if(null==bank_name||"null".equals(bank_name)){
						bank_name = "";
					}
					if(null==account||"null".equals(account)){
						account = "";
					}
					// The nine rows keep the order of the add calls, and each uses a fresh map,
					// because a shared map would leave every row holding the last title and value.
					List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("title", "零售业态");
					map.put("value", rtl_cust_type);
					data.add(map);
					map = new HashMap<String, Object>();
					map.put("title", "市场类型");
					map.put("value", cust_geo_type);
					data.add(map);
					map = new HashMap<String, Object>();
					map.put("title", "经营规模");
					map.put("value", cust_size);
					data.add(map);
					map = new HashMap<String, Object>();
					map.put("title", "客户类型");
					map.put("value", cust_lmt_type);
					data.add(map);
					map = new HashMap<String, Object>();
					map.put("title", "订货周期");
					map.put("value", weekday);
					data.add(map);
					map = new HashMap<String, Object>();
					map.put("title", "结算方式");
					map.put("value", pay_type);
					data.add(map);
					map = new HashMap<String, Object>();
					map.put("title", "开户银行");
					map.put("value", bank_name);
					data.add(map);
					map = new HashMap<String, Object>();
					map.put("title", "开户账号");
					map.put("value", account);
					data.add(map);
					map = new HashMap<String, Object>();
					// This last row shows lmt_note under an extended-information label, where
					// onCreate shows extend_column under a customer-level label.
					map.put("title", "扩展信息");
					map.put("value", lmt_note);
					data.add(map);
					
					// The same layout, list id and adapter mapping as the other screen are used:
					// "title" goes to R.userInformation.title and "value" goes to
					// R.userInformation.titlecontent.
					ListView listView = (ListView)findViewById(R.user_information.listmode);  
			        listView.setCacheColorHint(0x00000000);  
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
	 * Codes compared against msg.what: 0x01 means a response is ready, 0x02 means the connection
	 * failed.
	 */
	private static final int MESSAGETYPE_01 = 0x01;
	private static final int MESSAGETYPE_02 = 0x02;
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_information);
		title = (TextView) findViewById(R.user_information.lable);
		title.setText("经营信息");
				
		SharedPreferences sp = getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		
				// Defaults are "" for missing keys, and the checks below also blank a stored
				// "null" for the first eight fields.
				String rtl_cust_type=sp.getString("rtl_cust_type", "");
				String cust_geo_type=sp.getString("cust_geo_type", "");
				String cust_size=sp.getString("cust_size", "");
				String cust_lmt_type=sp.getString("cust_lmt_type", "");
				String weekday=sp.getString("weekday", "");
				String pay_type=sp.getString("pay_type", "");
				String bank_name=sp.getString("bank_name", "");
				String account=sp.getString("account", "");
				// extend_column is not put through the "null" check, so a stored "null" string
				// would appear as written.
				String extend_column=sp.getString("extend_column", "");
			
						// The same null and "null" blanking as the handler, applied here to
						// preference values.
						if(null==rtl_cust_type||"null".equals(rtl_cust_type)){
							rtl_cust_type = "";
						}
						if(null==cust_geo_type||"null".equals(cust_geo_type)){
							cust_geo_type = "";
						}
						if(null==cust_size||"null".equals(cust_size)){
							cust_size= "";
						}
						if(null==cust_lmt_type||"null".equals(cust_lmt_type)){
							cust_lmt_type = "";
						}
						if(null==weekday||"null".equals(weekday)){
							weekday = "";
						}
						if(null==pay_type||"null".equals(pay_type)){
							pay_type = "";
						}
						if(null==bank_name||"null".equals(bank_name)){
							bank_name = "";
						}
						if(null==account||"null".equals(account)){
							account = "";
						}
						List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("title", "零售业态");
						map.put("value", rtl_cust_type);
						data.add(map);
						map = new HashMap<String, Object>();
						map.put("title", "市场类型");
						map.put("value", cust_geo_type);
						data.add(map);
						map = new HashMap<String, Object>();
						map.put("title", "经营规模");
						map.put("value", cust_size);
						data.add(map);
						map = new HashMap<String, Object>();
						map.put("title", "客户类型");
						map.put("value", cust_lmt_type);
						data.add(map);
						map = new HashMap<String, Object>();
						map.put("title", "订货周期");
						map.put("value", weekday);
						data.add(map);
						map = new HashMap<String, Object>();
						map.put("title", "结算方式");
						map.put("value", pay_type);
						data.add(map);
						map = new HashMap<String, Object>();
						map.put("title", "开户银行");
						map.put("value", bank_name);
						data.add(map);
						map = new HashMap<String, Object>();
						map.put("title", "开户账号");
						map.put("value", account);
						data.add(map);
						map = new HashMap<String, Object>();
						// This row differs from the handler's ninth row in both its label and its
						// source key.
						map.put("title", "客户级别");
						map.put("value", extend_column);
						data.add(map);
						ListView listView = (ListView)findViewById(R.user_information.listmode);  
				        // A zero cache colour hint keeps the list transparent while it scrolls.
				        listView.setCacheColorHint(0x00000000);  
				        SimpleAdapter adapter = new SimpleAdapter(getActivity(), data, R.layout.user_information_data,  
				                new String[]{"title","value"}, new int[]{R.userInformation.title,R.userInformation.titlecontent});  
				        listView.setAdapter(adapter);
	
		      }
	/**
	 * Lets the anonymous handler pass this activity as the Context for toasts and the adapter.
	 */
	private ManagementInformation getActivity(){
		return this;
	}
	public void gotoHomePage() {
		Intent itent = new Intent();
		itent.setClass(ManagementInformation.this, HomePage.class);
		// CLEAR_TOP reuses an existing HomePage by removing the activities above it, and finish
		// closes this screen either way.
		itent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(itent);
		ManagementInformation.this.finish();
	}
	public void gotoLogin() {
		Intent itent = new Intent();
		// Clears back to an existing Login if present; callers such as the session-expiry alert
		// rely on finish to leave this screen.
		itent.setClass(ManagementInformation.this, Login.class);
		itent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(itent);
		ManagementInformation.this.finish();
	}
	
}
