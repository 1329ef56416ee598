/*
 * Drives login, update and navigation for an Android client that orders through a server. A screen
 * passes its Activity to Action, which then serves as its click, item-click, dialog and tab
 * listener. The login button checks the input and starts a worker thread that runs
 * bntLoginHandler, which calls valLogin for a two-stage HTTP check and turns its result into a
 * message code. The Handler receives those codes on the looper thread that created the Action,
 * dismisses the login progress dialog, and shows an error, the update dialog or the downloaded
 * installer. valLogin leaves session data in HttpUtils, SystemUtils.userInfo and instance fields
 * that the update dialog's deferred path reads later, so one Action must live from login until
 * that choice is made.
 */
package com.velvilia.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.Toast;

import com.velvilia.act.HomePage;
import com.velvilia.act.R;
import com.velvilia.act.fast.LastTime;
import com.velvilia.act.historyIndent.CurentIndent;
import com.velvilia.act.historyIndent.HistoryIndent;
import com.velvilia.act.market.MarketTab;
import com.velvilia.act.nitifycation.NoticeList;
import com.velvilia.act.notice.Notice;
import com.velvilia.act.systemSetup.SetTab;
import com.velvilia.act.systemSetup.SystemHelp;
import com.velvilia.act.trolley.TrolleyCmd;
import com.velvilia.act.userInformation.BasisInformation;
import com.velvilia.act.userInformation.ManageInformation;
import com.velvilia.act.userInformation.ManagementInformation;
import com.velvilia.act.userInformation.RoleStatus;
import com.velvilia.act.userInformation.UserInformationTab;
import com.velvilia.db.DataCenter;
import com.velvilia.db.SystemSetDb;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Holds one Activity and serves several of its listener roles at once; instance fields carry login
 * input and server results between the worker thread and the Handler, so one instance should see a
 * login through from start to finish.
 */
public class Action implements AdapterView.OnItemClickListener, DialogInterface.OnClickListener,
				TabHost.OnTabChangeListener,View.OnClickListener{
	/**
	 * Result codes shared by valLogin's return value, bntLoginHandler's Message.what and the
	 * Handler switch; each must stay distinct, because the Handler picks its action by this number
	 * alone.
	 */
	private static final int HTTPConnected = 1;
	private static final int HTTPConnectError = 2;
	private static final int PwdErr = 3;
	private static final int UnkonwnErr = 4;
	private static final int Update = 5;
	private static final int JQErr = 6;
	private static final int JQErr100 = 7;
	private static final int JQErr101 = 8;
	private static final int JQErr102 = 9;
	private static final int JQErr103 = 16;
	private static final int JQErr104 = 17;
	private static final int JQErr200 = 18;
	private static final int Unkounhost = 19;
	private static final int AppSvrErr = 20;
	private static final int URLErr = 21;
	private static final int NETErr = 22;
	/* 版本号控制 */
	private static String main_version = "1.20110520";
	/**
	 * Together with main_version, sent unchanged in every doLogin request as main_version and
	 * main_version_type.
	 */
	private static String main_version_type = "android";
	/**
	 * Name of the private SharedPreferences file used by writeFile_String and readFromFile, where
	 * a phone number is kept under the SIM subscriber id.
	 */
	public static final String FileName="config";
	
	private static final int Val_Con_Err = 32;
	private static final int Val_Rec_Err = 33;
	private static final int Val_Read_Err = 34;	
	/**
	 * Returned by valLogin when the direct doLogin exchange throws.
	 */
	private static final int Ema_Con_Err = 49;
	private static final int Ema_Read_Err = 50;
	
	/**
	 * Posted by the download thread, the first after the APK is fully written and both streams are
	 * closed, the second when any step of the download throws.
	 */
	private static final int LoadSetUpOK=51; //下载安装文件完成
	private static final int LoadSetUpNO=52; //下载安装文件失败
	/*图片更新信息*/
	public static String imageURL = "";
	/**
	 * Set from the validation response only when it carries imgurl; otherwise both keep the values
	 * from an earlier login in the same process.
	 */
	public static String NewimageVersion;
	/*----------验证服务地址----------*/
	private static String urlStr = HttpUtils.url+"/validate";
	/**
	 * When "1", valLogin runs the validation request before the login request; otherwise
	 * rtn_codeMas stays "1" and only the login request runs.
	 */
	private static String isJQ = "1";
	/**
	 * "0" selects the login with a session cookie and a random number; any other value posts the
	 * hashed password directly.
	 */
	private static String skip_flag = "1";
	/**
	 * Horizontal progress dialog of the APK download, created by the download button and dismissed
	 * in LoadSetUpOK or LoadSetUpNO.
	 */
	private ProgressDialog setuploaderdialogs;
	/**
	 * Download URL of the new APK; a non-empty value after a successful login makes valLogin
	 * report Update.
	 */
	String file = "";
	String uid = "";
	String pwd = "";
	String mobile = "";
	/**
	 * isnew through lmobile copy the user fields of a successful login, so the update dialog's
	 * "later" button can put them into SystemUtils.userInfo before opening HomePage.
	 */
	String isnew="";
	String notice_url="";
	String user_id="";
	String nick_name="";
	String user_type_name="";
	String com_name="";
	String phone="";
	String lmobile="";
	/**
	 * A value of "1" from the validation response removes the "later" button, leaving download as
	 * the only choice.
	 */
	String mustupdate = "";
	
	//新商盟接口错误信息
	private static String ErrorMessage = "";
	
	private Activity act;
	/**
	 * Login progress dialog; the Handler dismisses it for every code except Update, where it stays
	 * up until the release notes page has loaded.
	 */
	public ProgressDialog dialog;
	Bundle bundle ;
	AlertDialog.Builder builder;
	ProgressDialog pBar;
	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates this Action; worker threads post here so that dialogs and toasts run on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Update leaves the progress dialog showing while the release notes load; the
			// WebChromeClient below dismisses it.
			if(dialog!=null && msg.what != Update){
				dialog.dismiss();
			}
			bundle=msg.getData();
			Log.i("messagewhat", msg.what+"");
			switch (msg.what) {
			case HTTPConnected:
				break;
			case HTTPConnectError:
				showResult("网络连接失败，请检查您的网络![错误码：M0001]");
				break;
			case PwdErr:
				showResult("用户名或者密码错误！[错误码：X0002]");
				break;
			case UnkonwnErr:
				Toast.makeText(act, "登录失败！[M0008]", Toast.LENGTH_SHORT).show();
				break;
			case JQErr:
				showResult("鉴权失败，请稍候再试 [错误码：E-102]");
				break;
			case JQErr100:
				// The E-100 text depends on build flags: isXC is checked first, then isHi, and
				// otherwise a generic mismatch message is shown.
				if(Constants.isXC){
				showResult("您的该手机卡未开通订烟业务，请开通后再使用![错误码：E-100]");
				}else if(!Constants.isXC && Constants.isHi){
					showResult("请检查登陆用户并使用您开通订烟业务的手机卡登陆！[错误码：E-100]");
				}else
				showResult("登录用户和手机号码不匹配，请检查登录信息是否正确！[错误码：E-100]");
				break;
			case URLErr:
				Toast.makeText(act, "请求地址无法解析[M0007]", Toast.LENGTH_LONG).show();
				break;
			case JQErr101:
				if(Constants.isHi){
					showResult("请检查登陆用户并使用您开通订烟业务的手机卡登陆！[错误码：E-101]");
				}else{
				showResult("登录用户和手机号码不匹配，请检查登录信息是否正确！[错误码：E-101]");
				}
				break;
			case JQErr102:
				Toast.makeText(act, "新商盟接口调用失败[错误码：E-102]", Toast.LENGTH_LONG).show();
				break;
			case JQErr103:
				Toast.makeText(act, "取验证码失败[错误码：E-103]", Toast.LENGTH_LONG).show();
				break;
			case JQErr200:
				Toast.makeText(act, "系统错误！[错误码：E-200]", Toast.LENGTH_LONG).show();
				break;
			case JQErr104:
				Toast.makeText(act, "新商盟登录验证失败[错误码：E-104]", Toast.LENGTH_LONG).show();
				break;
			case Unkounhost:
				showResult("不能连接到网络、请检查网络设置[错误码：M0001]");
				break;
			case Ema_Con_Err:
				showResult("连接中心服务器失败！[错误码：E0002]");
				break;
			case AppSvrErr:
				// Shows the server's own msg text, which valLogin stored for rtn_code 0002.
				showResult(ErrorMessage + "[错误码：X0002]");
				break;
			case Update:
			    // Builds the update dialog around a WebView that shows the release notes; the
			    // dialog is shown only from onProgressChanged, never directly here.
			    AlertDialog.Builder builder = new AlertDialog.Builder(act);
				builder.setTitle("发现新版本");
				LayoutInflater inflater = LayoutInflater.from(act);
				View updateView = inflater.inflate(R.layout.update, null);
				WebView webView=(WebView)updateView.findViewById(R.id.update_webview);
				//去掉滚动条
				webView.setHorizontalScrollBarEnabled(false);
				webView.setVerticalScrollBarEnabled(false);
				
				// LOAD_NO_CACHE makes each update prompt fetch the current notes instead of a
				// cached copy.
				webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				builder.setView(updateView);
				// 更新说明页面加载完成后再显示对话框
				webView.setWebChromeClient(new WebChromeClient(){
					public void onProgressChanged(WebView view, int newProgress) {
						// Clearing the client right after the first show keeps the dialog from
						// being shown twice if progress reports 100 again.
						if(newProgress==100){
							if(dialog!=null){
								dialog.dismiss();
							}
						builder.show();
						view.setWebChromeClient(null);
						}
					}
				});
			
				webView.loadUrl("http://app.example/update.html");									
				// The download button starts a worker thread that streams the APK into app storage
				// and posts LoadSetUpOK or LoadSetUpNO back to this Handler.
				builder.setPositiveButton("下载",new DialogInterface.OnClickListener() {            
					/*覆盖下载方法*/
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setuploaderdialogs = new ProgressDialog(act);
						setuploaderdialogs.setMessage("安装文件正在下载，请稍候..");
						setuploaderdialogs.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						setuploaderdialogs.setCancelable(false);
						setuploaderdialogs.show();
						// 更新程序
						new Thread() {
							public void run() {
								Message msg = new Message();
								try {
									URL url = new URL(file);
									HttpURLConnection conn = (HttpURLConnection) url.openConnection();
									conn.setConnectTimeout(60000);
									conn.setDoInput(true);
									//将文件的大小(KB)设置成进度条的大小
									int length = conn.getContentLength();
									// Max is the size in KB rounded up, e.g. 2500 bytes gives
									// 2500/1024 = 2 plus 1 for the remainder, so 3 steps; an
									// unknown length of -1 gives 0 plus 1, so 1 step.
									if (length % 1024 == 0) {
									setuploaderdialogs.setMax(length / 1024);
									} else {
										setuploaderdialogs.setMax((length / 1024) +1);
									}
									InputStream input = conn.getInputStream();
									int count = 0;
									int state = 0;
									byte[] buffer = new byte[1024];
									int numread = 0;
									//将下载的数据写入到程序自己的文件目录
									FileOutputStream out = act.openFileOutput("yet.apk", Context.MODE_WORLD_READABLE);
									// Each full 1024 bytes received advances one step; a read adds
									// at most 1024, so count stays below 2048 and one subtraction
									// per read is enough. For 2500 bytes read as 1024, 1024 and
									// 452, the bar reaches 2 inside the loop.
									while (((numread = input.read(buffer)) != -1)) {
									out.write(buffer, 0, numread);
										count += numread;
										if (count >= 1024) {
											setuploaderdialogs.setProgress(++state);
											count -= 1024;
										}
									}
									// This final step covers the partial last kilobyte, taking the
									// 2500-byte example to 3 of 3.
									setuploaderdialogs.setProgress(++state);
									out.close();
									//关闭流
									input.close();
									// Reached only when the connection, the read and the writes
									// all succeed; any exception reports LoadSetUpNO instead.
									msg.what = LoadSetUpOK;
								} catch (Exception e) {
									msg.what = LoadSetUpNO;
								}
								handler.sendMessage(msg);
							}
						}.start();
					}
					} );
						// Only when the update is optional: the later path starts a DataCenter
						// thread, restores the user fields saved by valLogin into
						// SystemUtils.userInfo and replaces the login screen with HomePage, as a
						// plain successful login would.
						if(!mustupdate.equals("1")){
						builder.setNeutralButton("以后再说", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							try {
								DataCenter dc =new DataCenter(act);
								Thread t=new Thread(dc);
								t.start();
								SystemUtils.userInfo.put("isnew", isnew);
								SystemUtils.userInfo.put("notice_url", notice_url);
								SystemUtils.userInfo.put("user_id", user_id);
								SystemUtils.userInfo.put("nick_name", nick_name);
								SystemUtils.userInfo.put("user_type_name", user_type_name);
								SystemUtils.userInfo.put("com_name", com_name);
								SystemUtils.userInfo.put("phone", phone);
								SystemUtils.userInfo.put("mobile", lmobile);
								// Reset before HomePage starts, the same as in bntLoginHandler's
								// success path.
								HomePage.initFlag = 0;
								act.finish();
								GotoNextActivity(HomePage.class);
							} catch (Exception e) {
								return;
							}
						}
					  });
					}
					break;			
			case LoadSetUpOK:
								 // Checks the downloaded file before handing it to the installer:
								 // a missing file is only reported, and a package that is not an
								 // update of this app is deleted and reported.
								 setuploaderdialogs.dismiss();
								 String filePath = act.getFileStreamPath("yet.apk").getPath();
									File apkfile = new File(filePath);
									if (!apkfile.exists()) {
										Toast.makeText(act, "安装文件未找到![M0009]", Toast.LENGTH_LONG).show();
										return;
									}
									if (!isUpdateOfThisPackage(filePath)) {
										apkfile.delete();
										Toast.makeText(act, "安装文件下载失败，请重新尝试[M0008]", Toast.LENGTH_LONG).show();
										return;
									}
									Intent i = new Intent(Intent.ACTION_VIEW);
									// ACTION_VIEW on a file URI with the package-archive MIME type
									// lets the system installer take over.
									i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
									act.startActivity(i);
									break;
			case LoadSetUpNO:
								setuploaderdialogs.dismiss();
								Toast.makeText(act, "安装文件下载失败，请重新尝试[M0008]", Toast.LENGTH_LONG).show();
								break;
			default:
				break;
			}

		}

	};
	
	/**
	 * Only stores the Activity; every dialog, system service and preference lookup later goes
	 * through it.
	 */
	public Action(Activity act) {
		this.act = act;

	}

	/*
	 * 页面跳转
	 */
	public void GotoNextActivity(Class<?> cln) {
		// Starts cln from the current Activity with the extra parent=homepage and leaves the
		// caller running; a failed start is only logged.
		Intent intent = new Intent();
		try {
			intent.setClass(act, cln);
			intent.putExtra("parent", "homepage");
			act.startActivity(intent);
		} catch (Exception e) {
			Log.e("action", e.getMessage());
		}
	}
	
	/**
	 * Static variant with no extra; the finally block closes the caller even if the start throws,
	 * so the caller is gone either way.
	 */
	public static void GotoNextActivity(Activity act,Class<?> cln) {
		Intent intent = new Intent();
		try {
			intent.setClass(act, cln);
			act.startActivity(intent);
		} catch (Exception e) {
			Log.e("action", e.getMessage());
		}
		finally{
			act.finish();
		}
	}

	/*
	 * 列表子项目点击事件
	 */
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		// Every tap on a list item vibrates for 100 ms before it is routed.
		Vibrator vibrator = (Vibrator) act
				.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(100);
		try {
			// Only the home page grid is handled; the tapped item's ItemText becomes the title and
			// its position, 0 to 8, picks the destination, so reordering the grid adapter changes
			// which screen each tile opens.
			switch (adapterView.getId()) {
			case R.homepage.gridview:// 主页面按钮列表
				HashMap<String, Object> map = (HashMap<String, Object>) adapterView
						.getItemAtPosition(position);
				act.setTitle((String) (map.get("ItemText")));				
				switch (position) {
				case 0: // 我要订烟
					GotoNextActivity(MarketTab.class);
					break;
				case 1: // 历史订单
					GotoNextActivity(HistoryIndent.class);
					break;
				case 2: // 送货计划
					GotoNextActivity(LastTime.class);
					break;
				case 3:
					// Constants.isUseNewNotice chooses between the notice list and the older
					// notice screen.
					if(Constants.isUseNewNotice){
						GotoNextActivity(NoticeList.class);
					}else{
						GotoNextActivity(Notice.class);
					}
					break;
				case 4://当前订单
					// Only a has_order of exactly "1" opens the current order; null or any other
					// value shows a hint dialog instead.
					String has_order = SystemUtils.marketInfo.get("has_order");
	    			if(has_order!=null&&has_order.equals("1")){//有订单
	    				GotoNextActivity(CurentIndent.class);
	    			}else{
	    				builder = new AlertDialog.Builder(act);
	    				builder.setTitle("提示");
	    				String begin_time=SystemUtils.marketInfo.get("begin_date_time");
	    				String end_time=SystemUtils.marketInfo.get("end_date_time");
	    				// Both period times must be non-empty for the ordering window to be
	    				// quoted; otherwise a shorter no-order message is shown.
	    				if(!TextUtils.isEmpty(begin_time)&&!TextUtils.isEmpty(end_time)){
	    					builder.setMessage("您本期的订货时间为"+ begin_time +"至" + end_time +"\n" +"目前还没有提交订单！");
						}
	    				else
	    				builder.setMessage("您本期还没有提交订单！");
	    				builder.setNeutralButton("确定", null);
	    				builder.show();
	    			}
	    			break;
				case 5: // 系统设置
					GotoNextActivity(SetTab.class);
					break;
				case 6: // 用户资料
					GotoNextActivity(UserInformationTab.class);
					break;
				case 7: // 帮助
					GotoNextActivity(SystemHelp.class);
					break;
				case 8: //退出
		    		builder = new AlertDialog.Builder(act);
		    		builder.setTitle("退出");
	                builder.setMessage("您确认要退出吗？");
	                builder.setCancelable(true);
	                // A confirmed exit resets HomePage.initFlag, finishes the activity, pushes the
	                // cached cart to the server with TrolleyCmd and then kills the process, which
	                // never returns.
	                builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
	                {
	                    public void onClick(DialogInterface dialog, int whichButton)
	                    {
	                    	HomePage.initFlag=0;
	                    	act.finish();
	                    	//退出的时候存入缓存的购物车 
	                    	new TrolleyCmd().addTrolleyToService(act);
							killProcess(act);
	    		        	
	                    }
	                });
	                builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
	                {
	                    public void onClick(DialogInterface dialog, int which)
	                    {
	                       
	    		        }
	                }); builder.show();
	    		    break;

				}
				break;
			}
		} catch (Exception e) {
			// Any exception while routing, such as an item that is not a HashMap, is logged and
			// the tap is ignored.
			Log.v("Action.java onItemClick", e.getMessage());
		}
	}

	/**
	 * Serves dialogs that register this Action directly; only the positive button acts, running
	 * the same exit as grid item 8 but uploading the cart before finish.
	 */
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case AlertDialog.BUTTON_POSITIVE:
			HomePage.initFlag=0;
			new TrolleyCmd().addTrolleyToService(act);
			act.finish();
			killProcess(act);
			break;
		}
	}
	/**
	 * Maps user information tab labels to screens; a label must match the Chinese tab title
	 * exactly, and any other label does nothing.
	 */
	public void onUserTabChanged(String tabId) {
		if (tabId.equals("基础信息")) {
			GotoNextActivity(BasisInformation.class);
		} else if (tabId.equals("管理信息")) {
			GotoNextActivity(ManageInformation.class);
		} else if (tabId.equals("经营信息")) {
			GotoNextActivity(ManagementInformation.class);
		} else if (tabId.equals("角色状态")){
			GotoNextActivity(RoleStatus.class);
		}
	}
	/**
	 * Required by TabHost.OnTabChangeListener; switching tabs through this listener triggers
	 * nothing.
	 */
	public void onTabChanged(String tabId) {

	}
	/**
	 * Routes the login button and the customer service phone button; every click vibrates first.
	 */
	public void onClick(View v) {
		Vibrator vibrator = (Vibrator) act
		.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(100);
		switch (v.getId()) {
		/*
		 * 用户登陆按钮点击处
		 */
		case R.login.bntlogin:
			EditText uidET = (EditText) act.findViewById(R.login.uid);
			EditText pwdET = (EditText) act.findViewById(R.login.pwd);
			EditText mobileET = (EditText) act.findViewById(R.id.EditText01);
			// The checks run in order: username, password, mobile; the first one that fails
			// focuses its field, toggles the soft keyboard and shows a toast, and no request is
			// sent.
			uid = uidET.getText().toString();
			pwd = pwdET.getText().toString();
			mobile=mobileET.getText().toString();
			String msg = "";
			if (uid == null || uid.length() < 1) {
				msg = "请填写用户名!";
				uidET.requestFocus();
				Toast.makeText(act, msg, Toast.LENGTH_LONG).show();
				InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			} else if (pwd == null || pwd.length() < 1) {
				msg = "请填写密码!";
				pwdET.requestFocus();
				Toast.makeText(act, msg, Toast.LENGTH_LONG).show();
				InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			}
			else if(!Constants.isHi && (mobileET == null || mobile.length() < 11))
			{
				msg = "请正确填写手机号码!";
				mobileET.requestFocus();
				InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				Toast.makeText(act, msg, Toast.LENGTH_LONG).show();
				break;
			}
			else{
				// The non-cancelable dialog stays until the Handler gets a result; the request
				// runs on a new thread because bntLoginHandler blocks on HTTP.
				dialog = new ProgressDialog(act);
				dialog.setTitle("提示");
				dialog.setMessage("登录中,请稍候...");
				dialog.setIndeterminate(true);
				dialog.setCancelable(false);
				dialog.show();
				new Thread() {
					public void run() {
						bntLoginHandler(null);
					}
				}.start();
			}
			break;
			
			//点击电话按钮
		case R.homepage.tel:
			AlertDialog.Builder builder = new AlertDialog.Builder(act);
		    builder.setMessage("拨打客服电话？");
		    builder.setCancelable(true);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                	// With Constants.isHN the number comes from ShowMobileNumHN, which a
                	// successful login may replace with the salesman's mobile; ACTION_CALL dials
                	// straight away.
                	Intent phone = null;
			        if(Constants.isHN){
			        	 phone = new Intent(Intent.ACTION_CALL,  Uri.parse("tel:"+Constants.ShowMobileNumHN)); 
			        }else{
			        	phone = new Intent(Intent.ACTION_CALL,  Uri.parse("tel:" + "4000000000")); 
			        }
			        act.startActivity(phone); 
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                   
		        }
            });
            builder.show();
            break;
		default:
			break;
		}
	}

	/*
	 * 用户登录处理
	 */
	public void bntLoginHandler(View v) {
		// Runs on the login worker thread: it reads the fields again, calls valLogin and turns the
		// code into exactly one Message, so the Handler always gets a reply.
		Message msg_listData = new Message();

		try {
			EditText uidET = (EditText) act.findViewById(R.login.uid);
			EditText pwdET = (EditText) act.findViewById(R.login.pwd);
			EditText mobileET = (EditText) act.findViewById(R.id.EditText01);
			uid = uidET.getText().toString();
			pwd = pwdET.getText().toString();
			mobile=mobileET.getText().toString();
			
			int res = valLogin(uid, pwd,mobile);
			switch (res) {
			case HTTPConnectError:
				msg_listData.what = HTTPConnectError;// 网络连接失败

				break;
			case PwdErr:
				msg_listData.what = PwdErr;// 用户名或是密码错
				break;
			// On success the credentials and both checkbox states, as "true" or "false" strings,
			// are stored through SystemSetDb, then HomePage replaces the login screen; the
			// HTTPConnected message that follows only dismisses the dialog.
			case HTTPConnected:// 认证成功
				SystemSetDb ssd = new SystemSetDb(act);
				CheckBox issaveuser = (CheckBox) act
						.findViewById(R.login.saveuser);
				CheckBox issavepwd = (CheckBox) act
						.findViewById(R.login.savepwd);

				ssd.SaveValueOrUpdate("login_uid", uid);
				ssd.SaveValueOrUpdate("login_pwd", pwd);
				ssd.SaveValueOrUpdate("login_mobile", mobile);
				ssd.SaveValueOrUpdate("login_issaveuser", issaveuser
						.isChecked()
						+ "");
				ssd.SaveValueOrUpdate("login_issavepwd", issavepwd.isChecked()
						+ "");
				HomePage.initFlag = 0;
				act.finish();
				GotoNextActivity(HomePage.class);
				msg_listData.what = HTTPConnected;
				break;
			case JQErr100:
				msg_listData.what = JQErr100;
				break;
			case JQErr101:
				msg_listData.what = JQErr101;
				break;
			case JQErr102:
				msg_listData.what = JQErr102;
				break;
			case JQErr103:
				msg_listData.what = JQErr103;
				break;
			case JQErr104:
				msg_listData.what = JQErr104;
				break;
			case JQErr200:
				msg_listData.what = JQErr200;
				break;
			case Unkounhost:
				msg_listData.what = Unkounhost;
				break;
			case JQErr:
				msg_listData.what = JQErr;// 鉴权失败
				break;
			case Update://发布新版本
				msg_listData.what = Update;// 
				break;
			case AppSvrErr:
				msg_listData.what = AppSvrErr;
				break;
				// Any code not listed above is reported as the generic UnkonwnErr toast.
				default:
				msg_listData.what=UnkonwnErr;
				break;
			}

			handler.sendMessage(msg_listData);
		} catch (Exception e) {
			e.printStackTrace();
			Log.v("bntLoginHandler", e.getMessage());
			msg_listData.what = UnkonwnErr;
			handler.sendMessage(msg_listData);
		}
	}
	
	/*
	 * 安全控制获取随机码接口
	 */
	public HashMap<String, String> getRandNum(){
		// Sends a doUpdate request with no parameters through HttpUtils; the map gets rand_num and
		// msg only when rtn_code is "0000" and is empty for any other code, a missing code or an
		// exception.
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String res = HttpUtils.initHttpUtil("doUpdate", params);
			HttpUtils httpUtils = new HttpUtils(res);
			String rtn_code = httpUtils.getAttribute("rtn_code");
			if (rtn_code != null) {
				if (rtn_code.equals("0000")) {
					//成功
					map.put("rand_num", httpUtils.getAttribute("rand_num"));
					map.put("msg", httpUtils.getAttribute("msg"));
				}
			}
		} catch (Exception ex) {			
			Log.v("getRandNum()", ex.getMessage());
		}		
		return map;
	}
	
	/**
	 * Runs a validation request and then a login request, returning one of the result codes; on
	 * success it also sets HttpUtils session fields, SystemUtils.userInfo and the fields the
	 * update dialog reads.
	 */
	public int valLogin(String uid, String pwd,String mobile) {
		HashMap<String, String> map = new HashMap<String, String>();
		// The password is trimmed and hashed once here; this hash is either sent as is or hashed
		// again with the server's random number on the cookie path.
		String md5pwd = SystemUtils.hashed(pwd.trim());
		// Starting at "1" lets the login stage run when the validation stage is skipped.
		String rtn_codeMas = "1";
		boolean isdoup=false;
		try {			
			if(isJQ.equals("1")){
				String uim="";
				try {
					TelephonyManager tm = (TelephonyManager) act  
								.getSystemService(Context.TELEPHONY_SERVICE);  
					// The subscriber id is the key of the stored phone number; if reading it
					// throws, uim stays empty and the request still goes out.
					uim = tm.getSubscriberId();
					/*从本地记录中读取手机号码*/
					if(Constants.isHi){
						String tempMobile=readFromFile(uim,"");
						mobile=tempMobile;
					}
				} catch (Exception se) {
				}
				SystemSetDb setbd=new SystemSetDb(act);
				String imagerversion=setbd.getValue("imageversion");
				PackageManager packageManager = act.getPackageManager();
				// getPackageName()是你当前类的包名，0代表是获取版本信息
				PackageInfo packInfo = packageManager.getPackageInfo(act.getPackageName(), 0);
				String version = packInfo.versionName;
				// isXC replaces any mobile with a fixed value.
				if(Constants.isXC){
					mobile="demo";
				} 
				// Form-style key=value body; version is this package's versionName and
				// imageversion the value kept in SystemSetDb.
				String masParam = "userid=" + URLEncoder.encode(uid, "UTF-8") + "&pwd=" + md5pwd +"&mobile="+mobile+
				"&os=android&version="+version+ "&uim=" + uim+"&imageversion="+imagerversion;
				
				HttpURLConnection conn = (HttpURLConnection) new URL(urlStr)
						.openConnection();
				conn.setConnectTimeout(30 * 1000);
				conn.setReadTimeout(30 * 1000);
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				
				OutputStream os = conn.getOutputStream();
				os.write(masParam.getBytes());
				os.close();
				
				//读取返回数据
				InputStream is = conn.getInputStream();
				ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
						
				int ch; 
				 while ((ch = is.read()) != -1) { 
					     bytestream.write(ch); 
				    } 
				is.close();
				byte resdata[] = bytestream.toByteArray(); 
				bytestream.close(); 
				String resMas = new String(resdata).trim();
				if (resMas == null)
					resMas = "";
				Log.e("res", resMas);
				// The response is read as key=value pairs joined by &; a pair without = maps to
				// "", and a value containing = keeps only the text up to the second =, e.g. a=b=c
				// gives a mapped to b.
				String[] dataMas = resMas.split("&");
				HashMap<String, String> param_map = new HashMap<String, String>();
				if (dataMas.length > 0){
					for (int i = 0; i < dataMas.length; i++) {
						String strdateMas = dataMas[i];
						String[] dateStrMas = strdateMas.split("=");
						if (dateStrMas.length > 0) {
							if (dateStrMas.length < 2) {
								param_map.put(dateStrMas[0], "");
							} else {
								param_map.put(dateStrMas[0], dateStrMas[1]);
							}
						}
					}
				}
				// A missing rtn_code becomes "" further down and so ends in JQErr.
				rtn_codeMas = param_map.get("rtn_code");
				// When no number was known, from empty input or nothing stored under isHi, and the
				// server returns one, it is saved under the subscriber id so the next isHi login
				// reads it back.
				if("".equals(mobile)){
					String res_mobile=param_map.get("mobile");
					if(res_mobile!=null){
						writeFile_String(uim, res_mobile);
						mobile = res_mobile;
					}
				}
				//读取image参数
				 if(param_map.get("imgurl") != null){
					 imageURL = param_map.get("imgurl");
					 NewimageVersion = param_map.get("imageversion");
				 }
				//读取URL参数
				 Object ourl =param_map.get("url");
				 
				 // A non-empty url marks an available update; a later successful login then
				 // returns Update instead of HTTPConnected.
				 if(ourl!=null){
					 String urlx =ourl.toString();
					 if(!urlx.equals("")){
						 file = urlx;  
						 isdoup=true;
					 }
				 }
				 //必须升级标识
				 Object ms =param_map.get("mustupdate");
				 if(ms!=null){
					 mustupdate = ms.toString();
				 }
			}
			Log.e("mobile","手机号码："+ mobile);
			
			if (rtn_codeMas == null)
				rtn_codeMas = "";
			Log.i("rtn_codeMas", rtn_codeMas);
			// Only "1" from validation goes on to the login request; the negative codes at the end
			// map to their own results.
			if (rtn_codeMas.equals("1")) {
			if (skip_flag.equals("0")) {
				String sessionId = "";
				// This path changes the shared HttpUtils.url for the rest of the process, not only
				// for this request.
				HttpUtils.url = "http://portal.example/cm";
				// 获取会话和随机数
				HttpURLConnection conn = (HttpURLConnection) new URL(
						HttpUtils.url+"/doUpdate.action").openConnection();
				conn.setConnectTimeout(32 * 1000);// 连接延迟=32秒
				conn.setReadTimeout(30 * 1000);// 读出延迟=30秒
				conn.setDoInput(true);// 能接收服务器的参数
				conn.setDoOutput(true);// 能向服务器发送参数
				// Header index 0 holds the status line, so the scan starts at 1 and stops at the
				// first index with no key; each set-cookie value is cut at its first ; and
				// appended with ;, e.g. JSESSIONID=x; Path=/ becomes JSESSIONID=x;.
				for (int i = 1;; i++) {
					String key = conn.getHeaderFieldKey(i);
					if (key != null) {
						if (key.equalsIgnoreCase("set-cookie")) {
							String cookieVal = conn.getHeaderField(i);
							cookieVal = cookieVal.substring(0, cookieVal
									.indexOf(";"));
							sessionId = sessionId + cookieVal + ";";
						}
					} else {
						break;
					}
				}
				InputStream is = conn.getInputStream();// 接收从服务器返回的数据
				ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
				int ch;
				while ((ch = is.read()) != -1) {
					bytestream.write(ch);
				}
				byte resdata[] = bytestream.toByteArray();
				bytestream.close();
				String resXsm = new String(resdata, "utf-8");
				// 服务器返回的数据
				String[] dataMasTmp = resXsm.split("&");
				HashMap<String, String> xparam_map = new HashMap<String, String>();
				if (dataMasTmp.length > 0) {
					for (int j = 0; j < dataMasTmp.length; j++) {
						String strdateMas = dataMasTmp[j];
						String[] dateStrMas = strdateMas.split("=");
						if (dateStrMas.length > 0) {
							if (dateStrMas.length < 2) {
								xparam_map.put(dateStrMas[0], "");
							} else {
								xparam_map.put(dateStrMas[0], dateStrMas[1]);
							}
						}
					}
				}
				// 取下随机数
				String rand_num = xparam_map.get("rand_num");
				// 第二次加密
				String ecpwd = SystemUtils.hashed(md5pwd + rand_num.toUpperCase().trim());
				HttpURLConnection xsmconn = (HttpURLConnection) new URL(HttpUtils.url+"/doLogin.action")
						.openConnection();
				xsmconn.setConnectTimeout(30 * 1000);
				xsmconn.setReadTimeout(30 * 1000);
				xsmconn.setDoInput(true);
				xsmconn.setDoOutput(true);
				xsmconn.setRequestProperty("Cookie", sessionId);
				xsmconn.setRequestMethod("POST");
				// 登陆..

				String parma = "user_id=" + URLEncoder.encode(uid, "UTF-8") + "&user_pwd=" + ecpwd
						+ "&main_version=" + main_version
						+ "&main_version_type=" + main_version_type + "&handphone=" + mobile + "&validate=1";
				xsmconn.getOutputStream().write(parma.getBytes());
				xsmconn.getOutputStream().flush();
				xsmconn.getOutputStream().close();
				InputStream isXsm = xsmconn.getInputStream();
				ByteArrayOutputStream bytestreamXsm = new ByteArrayOutputStream();
				int chtmp;
				while ((chtmp = isXsm.read()) != -1) {
					bytestreamXsm.write(chtmp);
				}
				isXsm.close();
				byte datatmp[] = bytestreamXsm.toByteArray();
				bytestreamXsm.close();
				String resXsmTmp = new String(datatmp, "utf-8");

				String[] dataXsmTmp = resXsmTmp.split("&");
				if (dataXsmTmp.length > 0) {
					for (int j = 0; j < dataXsmTmp.length; j++) {
						String strdatetmp = dataXsmTmp[j];
						String[] dateStrTmp = strdatetmp.split("=");
						if (dateStrTmp.length > 0) {
							if (dateStrTmp.length < 2) {
								map.put(dateStrTmp[0], "");
							} else {
								map.put(dateStrTmp[0], dateStrTmp[1]);
							}
						}
					}
				}

			} else {
				try {
					// Direct path: the first hash is posted once, and with Constants.isHN the flag
					// hn=hn is appended; any exception in this block returns Ema_Con_Err rather
					// than the network codes caught at the end.
					HttpURLConnection xsmconn = (HttpURLConnection) new URL(HttpUtils.url+"/doLogin.action")
					.openConnection();
					xsmconn.setConnectTimeout(30 * 1000);
					xsmconn.setReadTimeout(30 * 1000);
					xsmconn.setDoInput(true);// 能接收服务器的参数
					xsmconn.setDoOutput(true);// 能向服务器发送参数
					xsmconn.setRequestMethod("POST");
					String parma = "";
					if(Constants.isHN){
						 parma = "user_id=" + URLEncoder.encode(uid, "UTF-8") + "&user_pwd=" + md5pwd + "&main_version="
						+ main_version + "&main_version_type=" + main_version_type + "&handphone=" + mobile + "&validate=1&hn=hn";
					}else{
					  parma = "user_id=" + URLEncoder.encode(uid, "UTF-8") + "&user_pwd=" + md5pwd + "&main_version="
							+ main_version + "&main_version_type=" + main_version_type + "&handphone=" + mobile + "&validate=1";
					}
					xsmconn.getOutputStream().write(parma.getBytes());
					xsmconn.getOutputStream().flush();
					xsmconn.getOutputStream().close();
					InputStream isXsm = xsmconn.getInputStream();
					ByteArrayOutputStream bytestreamXsm = new ByteArrayOutputStream();
					int chtmp;
					while ((chtmp = isXsm.read()) != -1) {
						bytestreamXsm.write(chtmp);
					}
					isXsm.close();
					byte datatmp[] = bytestreamXsm.toByteArray();
					bytestreamXsm.close();
					String resXsmTmp = new String(datatmp, "utf-8");
					String[] dataXsmTmp = resXsmTmp.split("&");
					if (dataXsmTmp.length > 0) {
						for (int j = 0; j < dataXsmTmp.length; j++) {
							String strdatetmp = dataXsmTmp[j];
							String[] dateStrTmp = strdatetmp.split("=");
							// Unlike the validation parser, one embedded = is kept, e.g. ip=a=b
							// maps ip to a=b; a pair with two or more embedded = is skipped and
							// its key stays absent.
							if (dateStrTmp.length > 0) {							    						
								//值中含有一个=号时保留完整的值
								if (dateStrTmp.length < 2) {
									map.put(dateStrTmp[0], "");
								} else if (dateStrTmp.length == 2) {
									map.put(dateStrTmp[0], dateStrTmp[1]);
								} else if (dateStrTmp.length == 3) {
									map.put(dateStrTmp[0], dateStrTmp[1] + "=" + dateStrTmp[2]);
								}
							}
						}
					}
				} catch (Exception e) {
					return Ema_Con_Err;
				}
			}			
			// 返回编码判断
			if (map != null) {
				// rtn_code is trimmed; "0000" means success, "0002" a rejection with a message,
				// and any other or missing code reports HTTPConnectError.
				String rtn_code = map.get("rtn_code") == null ? null : map.get("rtn_code").trim();
				Log.e("登陆验证", rtn_code+"");
				if (rtn_code != null) {
					if (rtn_code.equals("0000")) {
						String tmp="http://"+map.get("ip");
						if(tmp.charAt(tmp.length()-1)=='/'){
							tmp=tmp.substring(0,tmp.length()-1);
						}
						HttpUtils.SERVERURL =tmp;
						String sessionName = map.get("session_name");
						String sessionValue = map.get("session_value");
						if (sessionName == null)
							sessionName = "";
						if (sessionValue == null)
							sessionValue = "";
						// The session cookie is set only when session_name is non-empty; otherwise
						// HttpUtils.cookie keeps its earlier value.
						if (!sessionName.equals("")) {
							HttpUtils.cookie = sessionName + "=" + sessionValue;
						}
						HttpUtils.xsmcookie =map.get("xsmSession");
						HttpUtils.xsmurl =map.get("xsmUrl");
						/*取出业务员电话*/
						if(!TextUtils.isEmpty(map.get("slsman_mobile"))){
							Constants.ShowMobileNumHN=map.get("slsman_mobile").trim();
						}
						/*公告信息*/
						if(map.get("isnew")!= null){
							isnew=map.get("isnew").toString();
							notice_url = map.get("notice_url").toString();
						}
						// isnew is stored as "0" whatever the server sent, while notice_url keeps
						// the server's value when isnew was present.
						isnew = "0";
						SystemUtils.userInfo.put("isnew", isnew);
						SystemUtils.userInfo.put("notice_url", notice_url);
						SystemUtils.userInfo.put("user_id", map.get("user_id"));
						SystemUtils.userInfo.put("nick_name", map.get("nick_name"));
						SystemUtils.userInfo.put("user_type_name", map.get("user_type_name"));
						SystemUtils.userInfo.put("com_name", map.get("com_name"));
						SystemUtils.userInfo.put("phone", map.get("phone"));
						SystemUtils.userInfo.put("mobile", map.get("mobile"));
						
						// Copies kept for the update dialog's later path, which fills
						// SystemUtils.userInfo again before opening HomePage.
						user_id = map.get("user_id");
						nick_name = map.get("nick_name");
						user_type_name = map.get("user_type_name");
						com_name = map.get("com_name");
						phone =  map.get("phone");
						lmobile = map.get("mobile");
						
						String temp = map.get("center_cookie");
						if(null != temp && !"".equals(temp)){
							// Full-width 。 characters in center_cookie become =, e.g. a。b becomes
							// a=b; a missing value is stored as "".
							temp = temp.replaceAll("。", "=");
						}else{
							temp = "";
						}
						SystemUtils.userInfo.put("center_cookie", temp);
						
						String xsmCenter = map.get("xsmCenterUrl");
						if(null == xsmCenter){
							xsmCenter = "";
						}
						SystemUtils.userInfo.put("xsmCenter", xsmCenter);
						
						// Update wins over plain success whenever validation gave a url or file
						// still holds one from an earlier login of this Action.
						if(isdoup){
						 return Update;	
						} 
						else{
						if(!file.equals(""))
							 return Update;
						else
							return HTTPConnected;
						}
					}else if(rtn_code != null){
						if(rtn_code.equals("0002")){
							Log.e("登陆验证", rtn_code+"111");
							String msg = map.get("msg");
							// A message containing the word for password maps to PwdErr; any other
							// 0002 message is shown word for word through AppSvrErr.
							if (msg.indexOf("密码") != -1) {
								return PwdErr;
							}
							ErrorMessage = map.get("msg");
							return AppSvrErr;
						}
					}
					Log.e("登陆验证", rtn_code+"222");
					return HTTPConnectError;
				} else {
					return HTTPConnectError;
				}

			} else {
				return HTTPConnectError;
			}
		} else if(rtn_codeMas.equals("-100")) {
			return JQErr100;
		} else if(rtn_codeMas.equals("-101")) {
			return JQErr101;
		} else if(rtn_codeMas.equals("-102")) {
			return JQErr102;
		} else if(rtn_codeMas.equals("-103")) {
			return JQErr103;
		} else if(rtn_codeMas.equals("-104")) {
			return JQErr104;
		} else if(rtn_codeMas.equals("-200")) {
			return JQErr200;
		} else {
			return JQErr;
		}
		}catch (UnknownHostException ex) {
			Log.v("logoin Action", ex.getMessage());
			return Unkounhost;
		} catch (MalformedURLException e) {
			// url错误		
			e.printStackTrace();
			return URLErr;
		}catch (IOException e) {
			// 网络连接失败
			e.printStackTrace();
			return HTTPConnectError;
		} catch (Exception e) {		
			e.printStackTrace();
			Log.v("logoin Action", e.getMessage());
			return UnkonwnErr;
		}		
	}

	/**
	 * Uses act rather than the context argument; restartPackage, killing its own pid and
	 * System.exit each end the app, so callers must finish their work before calling.
	 */
	public void killProcess(Context context){
		ActivityManager am = (ActivityManager)act.getSystemService(android.content.Context.ACTIVITY_SERVICE);
		am.restartPackage(act.getPackageName());			
		android.os.Process.killProcess(android.os.Process.myPid());			
	    System.exit(0);
	}	
	
	/**
	 * Accepts the APK only if it parses and has this app's package name; an archive without
	 * signatures is accepted, otherwise the signature arrays must match element by element in the
	 * same order, and any exception rejects it.
	 */
	private boolean isUpdateOfThisPackage(String apkPath) {
		try {
			PackageManager pm = act.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			if (archive == null || !act.getPackageName().equals(archive.packageName)) {
				return false;
			}
			if (archive.signatures == null || archive.signatures.length == 0) {
				return true;
			}
			PackageInfo installed = pm.getPackageInfo(act.getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Shows a login-failure alert with a single dismiss button; null or empty text leaves only the
	 * title.
	 */
	private void showResult(String res) {
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle("登陆失败");
		if (res != null && !"".equals(res)) {
			builder.setMessage(res);
		}			
		
		builder.setPositiveButton("我知道了", null);
		builder.show();
	}
	
	
	/*
	 * 以键值对存入SharedPreferences
	 */
	public void writeFile_String(String key, String value) {
		// commit writes synchronously on the calling thread, which for valLogin is the login
		// worker.
		SharedPreferences pro = act.getSharedPreferences(FileName,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pro.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/*
	 * 读取键值对的值
	 */
	public String readFromFile(String key,String defaultValue) {
		// Returns defaultValue when the key was never written; valLogin passes "" for a SIM with
		// no stored number.
		SharedPreferences pro = act.getSharedPreferences(FileName,Context.MODE_PRIVATE);
		return pro.getString(key, defaultValue);
	}
}
