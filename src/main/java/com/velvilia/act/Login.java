/*
 * Login screen activity: it builds the login form and restores saved login settings from
 * SystemSetDb. With auto-login on, it fills the fields, shows a progress dialog and runs
 * Action.bntLoginHandler on a worker thread. Otherwise it prefills the saved fields and focuses
 * the first one that is empty. A main-thread Handler turns numeric result codes into toasts and
 * dismisses the dialog first. Action handles the login button and the exit-confirmation buttons,
 * and a startup check offers to turn on mobile data when no network is connected.
 */
package com.velvilia.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.DigitsKeyListener;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.velvilia.db.SystemSetDb;
import com.velvilia.tools.Action;
import com.velvilia.tools.Constants;
import com.velvilia.tools.NetUtils;
import com.velvilia.tools.NetWork;
import com.velvilia.tools.ScreenUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class Login extends Activity implements NetWork
{

	/**
	 * Shared listener: handles login button clicks and both buttons of the Back-key dialog, and
	 * provides killProcess for the exit button.
	 */
	Action action;
	/**
	 * Static, so other classes can read it; each onCreate replaces it with a new empty map.
	 */
	public static HashMap<String, String> sysinfo;
	Button loginBtn;
	Button exitBtn;
	ProgressDialog dialog;
	Activity act;
	
	public static boolean isloaddata = false;
	public static String sessionFlag = "0";
	String user = "";
	String password = "";
	String mobile = "";
	
	RadioGroup rg;

	/**
	 * Codes posted by CheckNetWork: the first means a network came up and reruns init, the second
	 * means polling gave up.
	 */
	private static final int myCommand = 39304;
	private static final int myCommand2 = 39305;

	/**
	 * Result codes read in handleMessage; each code other than HTTPConnected and myCommand shows a
	 * short or long toast.
	 */
	private static final int HTTPConnected = 1;
	private static final int HTTPConnectError = 2;
	private static final int PwdErr = 3;
	private static final int UnkonwnErr = 4;
	private static final int URLErr = 21;

	private static final int JQErr = 6;
	private static final int JQErr100 = 7;
	private static final int JQErr101 = 8;
	private static final int JQErr102 = 9;
	private static final int JQErr103 = 16;
	private static final int JQErr104 = 17;
	private static final int JQErr200 = 18;

	/**
	 * Created in a field initializer on the UI thread, so messages from worker threads are handled
	 * on the main thread, where touching views and dialogs is allowed.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Runs for every message, before the switch, so the progress dialog closes whatever
			// the outcome.
			dialog.dismiss();
			switch (msg.what)
			{
			case HTTPConnected:
				break;

			case HTTPConnectError:
				Toast.makeText(getthis(), "网络连接失败，请检查您的网络![错误码：M0001]",
						Toast.LENGTH_SHORT).show();
				break;
			case PwdErr:
				Toast.makeText(getthis(), "用户名或者密码错误！[错误码：X0002]",
						Toast.LENGTH_SHORT).show();
				break;
			case UnkonwnErr:
				Toast.makeText(getthis(), "未知错误，登录失败[错误码：M0002]",
						Toast.LENGTH_SHORT).show();
				break;

			case JQErr:
				Toast.makeText(getthis(), "鉴权失败，请稍候再试！ [错误码：E-102]",
						Toast.LENGTH_SHORT).show();
				break;
			case JQErr100:
				Toast.makeText(getthis(), "白名单不存在该手机号码！ [错误码：E-100]",
						Toast.LENGTH_LONG).show();
				break;
			case JQErr101:
				Toast.makeText(getthis(), "当前登录ID和已绑定的手机号码不对应！[错误码：E-101]",
						Toast.LENGTH_LONG).show();
				break;
			case JQErr102:
				Toast.makeText(getthis(), "新商盟接口调用失败！[错误码：E-102]",
						Toast.LENGTH_LONG).show();
				break;
			case JQErr103:
				Toast.makeText(getthis(), "取验证码失败！[错误码：E-103]",
						Toast.LENGTH_LONG).show();
				break;
			case JQErr104:
				Toast.makeText(getthis(), "新商盟登录验证失败！[错误码：E-104]",
						Toast.LENGTH_LONG).show();
				break;
			case JQErr200:
				Toast.makeText(getthis(), "系统错误！[错误码：E-200]",
						Toast.LENGTH_LONG).show();
				break;
			case URLErr:
				Toast.makeText(act, "请求地址无法解析[M0007]", Toast.LENGTH_LONG).show();
				break;
			// Rerunning init rereads saved settings and can start auto-login again.
			case myCommand:
				init();
				break;

			case myCommand2:
				Toast.makeText(getthis(), "APN 连接失败、请检测网络！[错误码：M0003]",
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		act = this;
		ScreenUtil su = new ScreenUtil(this);
		su.wakeLockOn();
		// Window features must be requested before setContentView, so these come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		loginBtn = (Button) findViewById(R.login.bntlogin);
		exitBtn = (Button) findViewById(R.id.mybntloginout);
		action = new Action(this);
		// Assigns the static map through the instance.
		this.sysinfo = new HashMap<String, String>();
		loginBtn.setOnClickListener(action);
		
		// Fires on any touch event, including the first press, so touching exit kills the process
		// at once.
		exitBtn.setOnTouchListener(new View.OnTouchListener()
			{
				
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					action.killProcess(act);
					return false;
				}
			});
		
		// init runs before chackNet, so auto-login may already be in progress while the network
		// warning is shown.
		init();
 		
		chackNet(this);
		 	
	}

	/**
	 * Applies the build flags from Constants to the form, then either prefills it from saved
	 * settings or starts auto-login.
	 */
	private void init()
	{
		
		final EditText uid = (EditText) findViewById(R.login.uid);
		final EditText pwd = (EditText) findViewById(R.login.pwd);
		final EditText mobileET = (EditText) findViewById(R.id.EditText01);
		
		if (Constants.isHi)
		{
			findViewById(R.id.TextView01).setVisibility(View.GONE);
			mobileET.setVisibility(View.GONE);
		}

		// Without this flag the password field accepts only the digits 0 to 9 on a numeric
		// keyboard.
		if (!Constants.isPwdIndexEn)
		{
			pwd.setKeyListener(new NumberKeyListener() {
					@Override
					public int getInputType()
					{
						return android.text.InputType.TYPE_CLASS_NUMBER;
					}

					@Override
					protected char[] getAcceptedChars()
					{
						char[] numberChars = {
							'1', '2', '3', '4', '5', '6', '7', '8', '9', '0'
						};
						return numberChars;
					}
				});
		}

		// Swaps the logo images according to Constants.User; isHN overrides the logo and hides the
		// lower image.
		if (Constants.User == Constants.ChinaUnicom)
		{
			ImageView iv = (ImageView) findViewById(R.login.logo);
			iv.setImageResource(R.drawable.logo2_lt);

			ImageView iv1 = (ImageView) findViewById(R.login.underlogo);
			iv1.setImageResource(R.drawable.underlogo_lt);

		}
		else if (Constants.User == Constants.QHDTelecom)
		{
			ImageView iv = (ImageView) findViewById(R.login.logo);
			iv.setImageResource(R.drawable.logo2_qhd);

		}
		else if (Constants.User == Constants.ChinaMobile)
		{
			ImageView iv = (ImageView) findViewById(R.login.logo);
			iv.setImageResource(R.drawable.logo2_lt);

			ImageView iv1 = (ImageView) findViewById(R.login.underlogo);
			iv1.setImageResource(R.drawable.ydlogo);
			if (Constants.isHN)
			{
				iv.setImageResource(R.drawable.hnlogo1);
				iv.setPadding(20, 0, 20, 20);
				iv1.setVisibility(View.GONE);
			}

		}
        SystemSetDb ssd = new SystemSetDb(this);
        String login_uid = ssd.getValue("login_uid");
		String login_pwd = ssd.getValue("login_pwd");
		String login_mobile=ssd.getValue("login_mobile");
		String login_issaveuser = ssd.getValue("login_issaveuser");
        String login_issavepwd = ssd.getValue("login_issavepwd");
		String login_autologin = ssd.getValue("login_autologin");
		// Login is automatic only when the stored value is exactly "true".
		if(!login_autologin.equals("true")){
			if (login_issaveuser.equals("true")){
				CheckBox issaveuser = (CheckBox) act.findViewById(R.login.saveuser);
				issaveuser.setChecked(true);
				uid.setText(login_uid);

			}else{
				// Toggling focusable off and on, with focus-in-touch enabled, lets requestFocus
				// take effect; DigitsKeyListener(false, true) allows digits and a decimal point
				// but no sign.
				uid.setFocusable(false);
				uid.setFocusableInTouchMode(true);
				uid.setFocusable(true);
				uid.requestFocus();
				DigitsKeyListener numericOnlyListener = new DigitsKeyListener(false, true);
				uid.setKeyListener(numericOnlyListener);
				// The 300 ms delay gives the field time to take focus before the soft keyboard is
				// toggled; the timer cancels itself after its single run so its thread ends.
				Timer timer = new Timer();
				timer.schedule(new TimerTask()
					{
						@Override
						public void run()
						{
							InputMethodManager inputManager =
								(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
							inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
							timer.cancel();
						}
					}, 300);
				uid.setFocusable(true);
			}

			if (login_issavepwd.equals("true"))
			{
				CheckBox issavepwd = (CheckBox) act.findViewById(R.login.savepwd);
                issavepwd.setChecked(true);
				pwd.setText(login_pwd);
			}
			else
			{
				// The password field is focused only when the user id was restored. Example:
				// saveuser true and savepwd false gives a filled id and a focused password field;
				// with saveuser false the id field gets focus instead.
				if (login_issaveuser.equals("true"))
				{
					pwd.setFocusable(false);
					pwd.setFocusableInTouchMode(true);
					pwd.setFocusable(true);
					pwd.requestFocus();
					DigitsKeyListener numericOnlyListener = new DigitsKeyListener(false, true);
					pwd.setKeyListener(numericOnlyListener);
					Timer timer = new Timer();
					timer.schedule(new TimerTask()
						{
							@Override
							public void run()
							{
								InputMethodManager inputManager =
									(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
								inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
								timer.cancel();
							}
						}, 300);
				}
			}
			// The saved mobile number is restored whatever the checkbox states are.
			mobileET.setText(login_mobile);
		}else{
			uid.setText(login_uid);
			pwd.setText(login_pwd);
			mobileET.setText(login_mobile);
			// These fields hold the credentials used for the automatic login.
			user = login_uid;
			password = login_pwd;
			mobile = login_mobile;
			dialog = new ProgressDialog(this);
			dialog.setTitle("提示");
			dialog.setMessage("登录中,请稍候...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();
			// The login runs off the UI thread. The non-cancelable dialog stays up until Action's
			// handler dismisses it.
			action.dialog = dialog;
			new Thread(){@Override
				public void run()
				{
					// Passed null because no view triggered this login.
					action.bntLoginHandler(null);}}.start();
			
		}
		
		
	}

	/**
	 * Inside the anonymous Handler, this refers to the Handler, so this method supplies the
	 * activity as the Context for toasts.
	 */
	private Login getthis()
	{
		return this;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Every key is consumed by returning true, but only Back shows the exit confirmation.
		switch (event.getKeyCode())
		{
		case android.view.KeyEvent.KEYCODE_BACK:
			AlertDialog.Builder build = new AlertDialog.Builder(this);
			build.setTitle("退出");
			build.setMessage("您确认要退出吗？");
			build.setCancelable(true);
			// Action must implement DialogInterface.OnClickListener, because the same object
			// handles both buttons.
			build.setPositiveButton("确定", action);
			build.setNegativeButton("取消", action);
			build.show();
			break;
		}
		return true;
	}

	/**
	 * Opens HomePage without finishing Login. Any exception is only logged, under the tag
	 * "action".
	 */
	public void gotoHomePage()
	{
		Intent itent = new Intent();
		try
		{
			itent.setClass(this, HomePage.class);
			startActivity(itent);
		}
		catch (Exception e)
		{
			Log.e("action", e.getMessage());
		}
	}

	/**
	 * Polls connectivity once a second on its own thread and reports the result to the handler.
	 */
	class CheckNetWork extends Thread
	{

		private Activity myact;

		public CheckNetWork(Activity myact)
		{
			this.myact = myact;
		}

		@Override
		public void run()
		{

			try
			{
				// i is incremented before each sleep, so the ninth failed check sees i == 10 and
				// gives up after about nine seconds.
				int i = 1;
				ConnectivityManager cwjManager = (ConnectivityManager) myact.getSystemService(Context.CONNECTIVITY_SERVICE);
				while (true)
				{
					i++;
					try
					{
						// 线程休眠不超过10秒
						Thread.sleep(1000);
						boolean netSataus = false;

						// An active network that is connected counts as success; no active network
						// counts as a failed check.
						if (cwjManager.getActiveNetworkInfo() != null)
							netSataus = cwjManager.getActiveNetworkInfo().isConnected();
						if (netSataus)
						{
							Message msg = new Message();
							msg.what = myCommand;
							handler.sendMessage(msg);
							return;
						}
						else
						{
							if (i >= 10)
							{
								Message msg = new Message();
								msg.what = myCommand2;
								handler.sendMessage(msg);
								return;
							}
						}
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
						Message msg = new Message();
						msg.what = myCommand2;
						handler.sendMessage(msg);
						return;
					}
				}
			}
			catch (Exception e)
			{
				Message msg = new Message();
				msg.what = myCommand2;
				handler.sendMessage(msg);
			}
		}

	}

	/**
	 * Counts NetWorkState callbacks with state 0; other states are ignored.
	 */
	int it=0;
	@Override
	public void NetWorkState(int state)
	{
		if(state==0){
			it++;
		}
	}

	/**
	 * Shows a warning only when isNetworkAvailable is false. The Enable button calls
	 * NetUtils.setMobileNetEnable, and any exception from it is silently ignored.
	 */
	private static void chackNet(final Context ctx)
	{
		if(!isNetworkAvailable(ctx)){
			AlertDialog.Builder build = new AlertDialog.Builder(ctx);
			build.setTitle("警告");
			build.setMessage("无法连接到网络，是否开启移动网络？");
			build.setPositiveButton("开启", new DialogInterface.OnClickListener()
				{
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						try{
							NetUtils.setMobileNetEnable(ctx);
							Toast.makeText(ctx,"移动网络已开启",Toast.LENGTH_LONG).show();
						}catch(Exception e){
							
						}
					}
				});
			build.setNegativeButton("取消",null);
			build.show();
		}
	}

	/**
	 * Logs the type name of each network under "NET" and returns true at the first one in the
	 * CONNECTED state. It returns false when there is no connectivity service or no network info.
	 */
	private static boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager connectivity = (ConnectivityManager) context
			.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null)
		{
			
		}
		else
		{
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null)
			{
				for (int i = 0; i < info.length; i++)
				{
					Log.e("NET",info[i].getTypeName());
					if (info[i].getState() == NetworkInfo.State.CONNECTED)
					{
						return true;
					}
				}
			}
		}
		
		return false;
	}

}
