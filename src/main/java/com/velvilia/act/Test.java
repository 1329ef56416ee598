/*
 * Shows the login layout full-screen with no title bar, then at once pops up a dialog that holds a
 * single text field and a cancel and a confirm button. The back key is intercepted to open a
 * confirmation dialog, and both of its buttons report to the shared Action listener. gotoHomePage
 * starts HomePage and logs any exception the start throws instead of letting it propagate.
 */
package com.velvilia.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.velvilia.tools.Action;

import java.util.HashMap;

public class Test extends Activity{
	Button loginBtn,exitBtn;
	/**
	 * Built during field initialisation with this activity, before onCreate runs; the exit dialog
	 * later passes it as the listener for both of its buttons.
	 */
	Action action=new Action(this);
	Activity act;
	RadioGroup rg;
	ProgressDialog dialog;
	
	String user = "";
	String password = "";
	String mobile = "";
	//静态变量-sysinfo,记录系统配置
	public static HashMap<String,String> sysinfo;
	//登陆是否已加载数据
	public static boolean isloaddata = false;
		//登陆标志位
		public static String sessionFlag = "0";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		act = this;
		// requestWindowFeature has to run before any content is set, which is why it comes ahead
		// of setContentView here.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);


		loginBtn = (Button) findViewById(R.login.bntlogin);
		exitBtn = (Button) findViewById(R.id.mybntloginout);

		

		AlertDialog.Builder builder = new AlertDialog.Builder(Test.this);
		builder.setTitle("测试");
		builder.setMessage("dddd");
		
	    // Declared final so the anonymous click listener below may refer to it; it becomes the
	    // dialog's whole custom view.
	    final EditText cgtnum = new EditText(this);

	    builder.setView(cgtnum);
		builder.setIcon(R.drawable.logo);
		builder.setNegativeButton("取消", null);
		
		builder.setPositiveButton("订购", new DialogInterface.OnClickListener() {		
			public void onClick(DialogInterface arg0, int arg1) {


			}
		});
		
		
		builder.show();
		
		
	}

	
	//滑动事件的实现
		public boolean onFling(MotionEvent   e1, MotionEvent   e2, float velocityX, float velocityY) { 
			return true;
		}
		//监听back放回键
		public boolean onKeyDown(int keyCode ,KeyEvent event){
			// Back is consumed and asks before the app exits; other keys get the default handling.
			switch(event.getKeyCode()){
			case KeyEvent.KEYCODE_BACK: 
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle("96368");
				alert.setMessage("您确认要退出吗？");
				alert.setCancelable(true);
				alert.setPositiveButton(
					"确定", action);
				alert.setNegativeButton("取消",  action);
				alert.show();
			break;
					
			}
			// For back, returning true stops the default finish, so leaving the screen depends on
			// the dialog's listener.
			return event.getKeyCode()==KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
		}
		public void gotoHomePage(){
			Intent itent = new Intent();
			try {
				itent.setClass(this, HomePage.class);
				startActivity(itent);
			} catch (Exception e) {
				Log.e("action",e.getMessage());
			}		
		}
	

}
