/*
 * Lets the user change their password: the submit button checks three input fields on the UI
 * thread, then a background thread hashes the old and new passwords and posts them as the
 * "changePwd" request through HttpUtils. The worker stores the parsed reply in the shared
 * httpUtils field and signals the Handler with a message type. The Handler runs on the main
 * thread, dismisses the progress dialog and shows success or failure. oldPWD and newPWD are fields
 * so the worker thread can read the values captured at click time, and both success and cancel
 * return to HomePage.
 */
package com.velvilia.act.updatePassWord;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.velvilia.act.HomePage;
import com.velvilia.act.R;
import com.velvilia.tools.Constants;
import com.velvilia.tools.HttpUtils;
import com.velvilia.tools.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UpdatePassWord extends Activity{
	private ImageButton submit,cancel;
	private EditText oldPassWord,newPassWord,confirmPassWord;
	private TextView msg;
	/**
	 * Created in the submit click and dismissed by the handler, and every path that sends a
	 * message first shows it.
	 */
	ProgressDialog dialog;
	/**
	 * Written by the worker thread before it sends MESSAGETYPE_01 and read only by the handler for
	 * that message type.
	 */
	HttpUtils httpUtils;
	/**
	 * Worker result codes: 1 means a reply was obtained and parsed into httpUtils, and 2 means the
	 * request or parsing threw.
	 */
	private static final int MESSAGETYPE_01 = 1;
	private static final int MESSAGETYPE_02 = 2;
	String oldPWD="";
	String newPWD="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);   
		setContentView(R.layout.password);
		oldPassWord = (EditText) findViewById(R.password.oldPassWord);
		newPassWord = (EditText) findViewById(R.password.newPassWord);
    	confirmPassWord = (EditText) findViewById(R.password.confirmPassWord);
    	//密码输入框只允许输入数字
    	if(!Constants.isPwdIndexEn){
    		NumberKeyListener keylistener = new NumberKeyListener(){
    			@Override
    			public int getInputType()   
                {   
                	return android.text.InputType.TYPE_CLASS_NUMBER; 
                }     

    			@Override
    			protected char[] getAcceptedChars() {
    				char[] numberChars={'1','2','3','4','5','6','7','8','9','0'};
    				return numberChars;
    			}

    						
    		};
    		oldPassWord.setKeyListener(keylistener);
        	newPassWord.setKeyListener(keylistener);
        	confirmPassWord.setKeyListener(keylistener);
        	
    	}
		submit = (ImageButton) findViewById(R.password.submit);
		cancel = (ImageButton) findViewById(R.password.cancel);
		msg = (TextView) findViewById(R.password.message);
		
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: empty old password, then empty new password, then a
				// mismatch with the confirmation, and only the first failing check is reported; an
				// empty confirmation fails the mismatch check when the new password is not empty.
				oldPWD 	= oldPassWord.getText().toString();
				newPWD 	= newPassWord.getText().toString();
				String confirmPWD = confirmPassWord.getText().toString();
				
				AlertDialog.Builder alert = new AlertDialog.Builder(getUP());
				// Clears any earlier message text before a new attempt.
				msg.setText("");
				if("".equals(oldPWD)){
					alert.setTitle("提示信息");   
					alert.setMessage("请输入原密码！");
					alert.setPositiveButton("确定", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alert.show(); 
				}else if("".equals(newPWD)){
					alert.setTitle("提示信息");   
					alert.setMessage("请输入新密码！");
					alert.setPositiveButton("确定", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alert.show(); 
				}else if(!newPWD.equals(confirmPWD)){
					alert.setTitle("提示信息");   
					alert.setMessage("两次输入密码不一致！");
					alert.setPositiveButton("确定", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alert.show(); 
				}else{
					dialog = new ProgressDialog(getUP());
	    	        dialog.setTitle("提示");
	    	        dialog.setMessage("数据修改中,请稍候...");
	    	        dialog.setIndeterminate(true);
	    	        dialog.show();
	    	        
	    	        new Thread() {
	    				public void run() {
	    					// Values are trimmed only here, before hashing, so " 123" and "123"
	    					// produce the same hash.
	    					String MD5oldPWD	= SystemUtils.hashed(oldPWD.trim());
	    					String MD5newPWD	= SystemUtils.hashed(newPWD.trim());
	    					List<NameValuePair> params = new ArrayList<NameValuePair>();
	    					params.add(new BasicNameValuePair("md5_old_pwd", MD5oldPWD));
	    					params.add(new BasicNameValuePair("md5_new_pwd", MD5newPWD));
							String res;
							Message msg_listData = new Message();
							try {
								res = HttpUtils.postMethodReturnString("changePwd",params);
								// A null or empty reply becomes a synthetic failure in the same
								// key=value&key=value form, so the handler reads rtn_code and msg
								// the same way in every case.
								if(null == res || "".equals(res)){
									res = "rtn_code=0002" + "&msg=修改密码失败，请稍后重试!";
								}else{
									// A reply containing the substring "2020" anywhere is replaced
									// with a failure that asks the user to log in again before
									// changing the password.
									if(res.indexOf("2020")!=-1){
										res = "rtn_code=0002" + "&msg=修改密码失败，请重新登陆后再修改!";
									}
								}
								httpUtils 	= new HttpUtils(res);
								msg_listData.what = MESSAGETYPE_01;
							} catch (Exception e) {
								msg_listData.what = MESSAGETYPE_02;
							}
							// Sent in both outcomes, so the handler always runs and dismisses the
							// progress dialog.
							handler.sendMessage(msg_listData);
	    					
	    				}
	    			}.start();
				}
			  
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoHomePage();
			}
		});
	}
	private UpdatePassWord getUP(){
		return this;
	}
	/**
	 * Created on the UI thread during construction, so handleMessage runs on the main thread and
	 * can touch views and dialogs.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message message) {
			dialog.dismiss();
			switch (message.what) {
			case MESSAGETYPE_01:
				try {
					final AlertDialog.Builder  alert = new AlertDialog.Builder(getUP());
					// Only rtn_code "0000" counts as success, and any other code, including the
					// synthetic "0002", takes the failure branch; in both branches msg becomes the
					// dialog text.
					String msgtitle = httpUtils.getAttribute("msg");
					String code		= httpUtils.getAttribute("rtn_code");
					if("0000".equals(code)){
						alert.setTitle("提示信息");   
						alert.setMessage(msgtitle);
						alert.setPositiveButton("确定", new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which) {
								// On success the screen closes only after the user confirms the
								// dialog.
								gotoHomePage();
							}
						});
						alert.show(); 
					}else{
						//失败
						alert.setTitle("提示信息");   
						alert.setMessage(msgtitle);
						alert.setPositiveButton("确定", new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which) {
								// On failure all three fields are cleared, so the user enters
								// everything again.
								if(null != oldPassWord)
									oldPassWord.setText("");
								if(null != newPassWord)
									newPassWord.setText("");
								if(null != confirmPassWord)
									confirmPassWord.setText("");
								dialog.dismiss();
							}
						});
						alert.show();
					}
				} catch (Exception e) {
					Toast.makeText(getUP(), "网络连接失败，请检查您的网络!", Toast.LENGTH_SHORT).show();
				}
				break;
			case MESSAGETYPE_02:
				Toast.makeText(getUP(), "网络连接失败，请检查您的网络!", Toast.LENGTH_SHORT).show();
				break;
			
			}
		}
	};
	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings an existing HomePage in the back stack to the front and
	 * removes the activities above it, and finish() also closes this screen.
	 */
	public void gotoHomePage(){
		Intent itent = new Intent();
		itent.setClass(UpdatePassWord.this, HomePage.class);
		itent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(itent);
		finish();
	}
}
