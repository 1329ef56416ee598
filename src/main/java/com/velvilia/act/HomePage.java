/*
 * Runs the home screen: a grid of nine menu entries whose clicks, like the phone line and the exit
 * prompt buttons, go to one shared Action listener. On first entry (initFlag 0) it shows a
 * blocking progress dialog and runs DataCenter on a new thread. Progress is then driven by codes
 * sent to the static handler. After message_init it either starts NoticeThread or dismisses the
 * dialog, or it offers a retry when loadsupererrot has cleared isEnterCgtMarket. haveNewNotice
 * saves the update time and alerts the user in the status bar and in a dialog.
 */
package com.velvilia.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.velvilia.act.nitifycation.IncomingMessageView;
import com.velvilia.act.nitifycation.NoticeList;
import com.velvilia.act.nitifycation.NoticeThread;
import com.velvilia.db.DataCenter;
import com.velvilia.tools.Action;
import com.velvilia.tools.Constants;
import com.velvilia.tools.ScreenUtil;
import com.velvilia.tools.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class HomePage extends Activity {
	/**
	 * Reassigned on every onCreate, so code posting to HomePage.handler reaches the most recently
	 * created instance.
	 */
	public static Handler handler;
	
	/**
	 * What codes for HomePageHandler; any other value falls to its default branch and is ignored.
	 */
	public static final int message_init=1;
	public static final int message_down_pic=2;
	public static final int loadsupererrot=3;
	public static final int haveNewNotice=4;// 表示有新公告
	/**
	 * Only read here: the loading dialog and DataCenter thread start only while it is 0.
	 */
	public static int initFlag=0;
	/**
	 * Created only on first entry, so it can be null; every use below checks for that.
	 */
	ProgressDialog dialog;
	/**
	 * Static, so it survives across instances: loadsupererrot sets it false, the retry button sets
	 * it true, and message_init reads it to pick success or retry.
	 */
	public static boolean isEnterCgtMarket=true;
	
	// 菜单选项
	ArrayList<HashMap<String, Object>> lstImageItem;
	
	/**
	 * One listener shared by the grid, the phone line and the exit dialog; it also supplies file
	 * storage and navigation.
	 */
	Action action=new Action(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before the load thread starts so that posted messages have a live receiver.
		handler=new HomePageHandler();
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,// 全屏
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.homepage);
		
		ScreenUtil su=new ScreenUtil(this);
		su.wakeLockOn();
		initDesk();
		

		// Loading runs off the UI thread; the non-cancelable dialog stays up until a handler
		// message dismisses it.
		if(initFlag==0){//第一次进入应用
			dialog =new ProgressDialog(this);
			dialog.setCancelable(false);
			dialog.setTitle("提示");
			dialog.setMessage("卷烟超市数据加载中,请稍候...");
			dialog.setIndeterminate(true);
			dialog.show();
			new Thread(new DataCenter(this)).start();
		}
	}

	/**
	 * Each map's ItemImage and ItemText are bound by SimpleAdapter to R.id.ItemImage and
	 * R.id.ItemText in night_item; list order is the grid position the click listener receives.
	 */
	private void initDesk(){
		HashMap<String, Object> map = new HashMap<String, Object>();
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.supermarket);
		map.put("ItemText", "卷烟超市");
		lstImageItem.add(map);
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.hisorder);
		map.put("ItemText", "历史订单");
		lstImageItem.add(map);

		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.fast);
		map.put("ItemText", "快速订购");
		lstImageItem.add(map);
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.gg);
		map.put("ItemText", "公告信息");
		lstImageItem.add(map);
		
		map = new HashMap<String, Object>();
		String has_order=SystemUtils.marketInfo.get("has_order");
		if(has_order!=null&&has_order.equals("1")){//有订单
			map.put("ItemImage", R.drawable.order);
			map.put("ItemText", "本期订单");
		}
		else{//无订单
			map.put("ItemImage", R.drawable.order);
			map.put("ItemText", "本期订单");
		}
		lstImageItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.systemset);
		map.put("ItemText", "个人设置");
		lstImageItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.persioninfo);
		map.put("ItemText", "商户信息");
		lstImageItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.systemhelp);
		map.put("ItemText", "系统帮助");
		lstImageItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.exit);
		map.put("ItemText", "安全退出");
		lstImageItem.add(map);
		GridView gridview = (GridView) findViewById(R.homepage.gridview);
		SimpleAdapter saImageItems = new SimpleAdapter(this,
				lstImageItem, 
				R.layout.night_item,
				new String[] { "ItemImage", "ItemText" },
				new int[] { R.id.ItemImage, R.id.ItemText });
		gridview.setAdapter(saImageItems);
		gridview.setOnItemClickListener(action);
		
		//如果登录的是湖南系统 下面显示的电话号码是湖南本地化的电话
		TextView t=(TextView)findViewById(R.homepage.tel);
		// Hunan builds show the manager number, or hide the view when it is empty; other builds
		// show the fixed hotline.
		if(Constants.isHN){
			if(TextUtils.isEmpty(Constants.ShowMobileNumHN)){
				t.setVisibility(View.GONE);
			}else{
				t.setText("客户经理："+Constants.ShowMobileNumHN);
			}
		}else{
			t.setText("客服电话：4000-12-3456");
		}
		t.setOnClickListener(action);
		
		ImageView iv=(ImageView)findViewById(R.login.logo);
		// Unicom and Mobile users get a Hunan or generic logo, QHDTelecom its own, and any other
		// user keeps the layout's default image.
		if(Constants.User==Constants.ChinaUnicom||Constants.User==Constants.ChinaMobile){
			if(Constants.isHN){//如果是湖南系统
				iv.setPadding(20, 0, 20, 0);
				iv.setImageResource(R.drawable.hnlogo1);
			}else{
				iv.setImageResource(R.drawable.logo2_lt);
			}
			
		}else if (Constants.User==Constants.QHDTelecom){
			iv.setImageResource(R.drawable.logo2_qhd);
			
		}
	}
	
	/**
	 * 创建标签页内容
	 */
	public View createTabContent(String tag) {
		// Builds a fresh TextView each call, labelled with the given tag.
		TextView tv = new TextView(this);
		tv.setText("Content for tab with tag " + tag);
		return tv;
	}
	/**
	 * 长按提示菜单
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
	}

	/**
	 * 长按菜单响应函数
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Assumes the menu came from an AdapterView; the toast shows the pressed row's position.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		Toast.makeText(this, "Longpress: " + info.position, Toast.LENGTH_SHORT)
				.show();
		return true;
	}
	
	//捕捉退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Only Back is consumed: it opens the exit prompt, and Action handles both of its buttons.
	    switch (event.getKeyCode()){
	    case KeyEvent.KEYCODE_BACK:
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setTitle("退出");
		    builder.setMessage("您确认要退出吗？");
		    builder.setCancelable(true);
		    builder.setPositiveButton("确定",action);
		    builder.setNegativeButton("取消",action);
		    builder.show(); 
	 }
	// Returning true for Back stops the default finish while the prompt is open; other keys go to
	// the framework.
	return event.getKeyCode()==KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	/**
	 * 关闭加载条
	 */
	private void setDialog(){
		// cancel also dismisses; the null check covers later entries, where no dialog was made.
		if(dialog!=null){
			dialog.cancel();
		}
		
	}
	
	public class HomePageHandler extends Handler{
		/**
		 * Must be set before haveNewNotice is delivered, because that case stores it as
		 * lastUpdateTime.
		 */
		public String upDate;
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case message_init:// 表示初始化完成
					if(isEnterCgtMarket){//如果进入卷烟超市流程没有出错 则继续读取数据
						if(Constants.isUseNewNotice){//是否使用新的公告机制
							if(dialog!=null){
								dialog.setMessage("正在获取公告，请稍后...");
								dialog.show();
							}
							
							// Defaults apply when nothing is stored: xsmpid "-1" and a null
							// lastUpdateTime; the dialog is handed to NoticeThread along with
							// them.
							String xsmpid=action.readFromFile("xsmpid", "-1");
							String lastUpdateTime=action.readFromFile("lastUpdateTime", null);
							NoticeThread nt=new NoticeThread(HomePage.this,lastUpdateTime,xsmpid,dialog);
							new Thread(nt).start();
						}else{//如果不使用新的公告功能
							if(dialog!=null){
								dialog.dismiss();
							}
						}
					}else{
						if(dialog!=null){
							dialog.dismiss();
						}
						
						AlertDialog.Builder fd = new AlertDialog.Builder(HomePage.this);
						fd.setTitle("提示");
						fd.setMessage("卷烟超市数据加载失败！");
						fd.setPositiveButton("重新加载", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The click parameter shadows the field, hence
								// HomePage.this.dialog; retry reruns DataCenter on a new thread.
								if(HomePage.this.dialog!=null){
									isEnterCgtMarket=true;
									HomePage.this.dialog.setMessage("正在重新加载卷烟超市数据...");
									HomePage.this.dialog.show();
								}
								new Thread(new DataCenter(HomePage.this)).start();
							}
						});
						// A null listener only closes the prompt, leaving isEnterCgtMarket false.
						fd.setNegativeButton("暂不加载", null);
						fd.show();
					}
					break;
				// Reuses the same loading dialog, changing only its text, so one dismiss closes
				// it.
				case message_down_pic://下载图片时需要一段时间，在此提示用户耐心等待
					if(dialog!=null){
						dialog.setTitle("提示");
						dialog.setMessage("欢迎使用“96368统一订单平台”，您是首次登录，需要加载卷烟图片，大约需要3分钟左右，请耐心等待。。。");
						dialog.setIndeterminate(true);
						dialog.show();
					}
					break;
				case loadsupererrot:
					if(dialog!=null){
						dialog.dismiss();
					}
					// Only records the failure; the retry prompt appears when message_init arrives
					// later.
					isEnterCgtMarket=false;
					Log.e("dialgo", (dialog!=null && dialog.isShowing())+"");
					break;
				case HomePage.haveNewNotice:
					// Saved first so the next NoticeThread run receives it as lastUpdateTime.
					action.writeFile_String("lastUpdateTime", upDate);
					AlertDialog.Builder builder = new AlertDialog.Builder(HomePage.this);
					 
					 showNotification();
					builder.setMessage("您有新公告");
				    builder.setCancelable(true);
				    builder.setPositiveButton("立即查看",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Opens the notice list through Action's navigation helper.
							action.GotoNextActivity(NoticeList.class);
						}
					});
				    builder.setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
				    builder.show(); 
					break;
				default:
					break;
			}
		}
		
	}
	/**发送状态栏上的通知*/
	protected void showNotification() {
		// Tapping the notice opens IncomingMessageView; because R.string.ci is both the ticker
		// format and the notify id, each call replaces the previous notice instead of adding
		// another.
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence from = "新商盟公告";
        CharSequence message = "您收到一条新公告";

        // creates the intent that will be used when the user selects the event
        Intent notifyIntent = new Intent(this, IncomingMessageView.class);
        PendingIntent contentIntent = 
        	PendingIntent.getActivity(this, 0, notifyIntent, 0);

        String tickerText = getString(R.string.ci, message);
        Notification notif = 
        	new Notification(R.drawable.management, 
                    tickerText, 
                    System.currentTimeMillis());
        notif.setLatestEventInfo(this, from, message, contentIntent);
        // triggers the notification
        nm.notify(R.string.ci, notif);
	}
	private HomePage getThis(){
		return this;
	}
}
