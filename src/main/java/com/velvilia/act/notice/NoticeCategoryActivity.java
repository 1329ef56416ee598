/*
 * Browses a tree of notice categories fetched once from the server, one level at a time. A worker
 * thread posts getNotices, turns the flat numbered fields into maps, marks which ones have
 * children, and stores them in dataList and in relationMap by id. Views change only through
 * CategoryHandler messages. pid names the level on screen: tapping a parent goes down a level, the
 * back key or button climbs to the parent through relationMap, and at level "0" they close the
 * screen. Tapping a leaf opens NoticeList with its id and title.
 */
package com.velvilia.act.notice;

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
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvilia.act.R;
import com.velvilia.act.nitifycation.IncomingMessageView;
import com.velvilia.act.nitifycation.NoticeList;
import com.velvilia.tools.Action;
import com.velvilia.tools.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;

public class NoticeCategoryActivity extends Activity{
	
    /**
     * Codes that CategoryHandler switches on: show a level, show a failure toast, or alert about
     * new notices.
     */
    private static final int message_Category = 1;
    private static final int message_Error = 2;
    public static final int message_HaveNewMsg = 3;
	private CategoryHandler handler = new CategoryHandler();
	private List<Map<String, Object>> dataList;
	private CategoryListAdapter ada;
	private ProgressDialog pda;
	/**
	 * Id of the level on screen. "0" is the root, and it is also the parent value stored for
	 * categories with an empty parent.
	 */
	private String pid="0";
	/**
	 * Header title for the current level; message_Category writes it to tv.
	 */
	private String pname="公告";
	/**
	 * Maps each category id to its own map, so climbing can read category_parent and the parent's
	 * title. Only the fetch thread fills it.
	 */
	private HashMap<String,Map<String, Object>> relationMap=new HashMap<String,Map<String, Object>>();
	private TextView tv;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.notice_category);
		try{
            ImageButton btn_bak = (ImageButton)this.findViewById(R.id.ImageButton01);
            // Acts on ACTION_UP only and returns false, so the button's own touch handling still
            // runs. At the root it closes the screen; otherwise it performs the same climb as the
            // back key.
            btn_bak.setOnTouchListener(new OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
					}
					else if(event.getAction() == MotionEvent.ACTION_UP){
						if(pid.equals("0")){
							pname = "公告";
							tv.setText(pname);
							finish();
						}
						else{
							// Example: showing B whose parent is A, pid becomes A, the header
							// takes A's title, and getSubCategory lists A's children.
							pid = (String)relationMap.get(pid).get("category_parent");
							if(pid.equals("0")){
								pname = "公告";
							}
							else{
								pname = (String)relationMap.get(pid).get("category_title");
							}
							List<Map<String,Object>> subData = getSubCategory(pid);
							Message message = new Message(); 
							message.what=message_Category;
							// The list travels in the handler's data field rather than in the
							// message, so whatever was assigned last is what the next
							// message_Category shows.
							handler.data = subData;
							handler.sendMessage(message); 
						}
					}
					return false;
				}
		    	
		    });
	        lv = (ListView)this.findViewById(R.id.ListView01);
	        tv = (TextView)this.findViewById(R.id.TextView01);
	        
        	List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
            ada = new CategoryListAdapter(this, data);
        	lv.setAdapter(ada);
        	lv.setOnItemClickListener(new OnItemClickListener() { 
    			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Map<String,Object> itemData=(Map<String,Object>)parent.getItemAtPosition(position);
					String category_child=(String)itemData.get("category_child");
					String category_id=(String)itemData.get("category_id");
					String category_title=(String)itemData.get("category_title");
					// category_child is stored as "0" or "1" by the fetch thread, so only "1"
					// drills down; anything else is treated as a leaf.
					if(category_child!=null&&category_child.equals("1")){
						// Drilling down only filters the list already fetched, so this dialog
						// closes as soon as the handler runs.
						pda = new ProgressDialog(NoticeCategoryActivity.this); 
						pda.setTitle("提示");
						pda.setMessage("正在获取数据请稍候...");
						pda.setIndeterminate(true);
						pda.show();
						Message message = new Message();  
						message.what=message_Category;
						Bundle bundle=new Bundle();
						bundle.putString("category_id", category_id);
						bundle.putString("category_title", category_title);
						// Set before sending, because the handler writes pname to the header.
						pname=category_title;
						message.setData(bundle);
						handler.data = getSubCategory(category_id);
						handler.sendMessage(message); 
					}
					else{
						Bundle bundle=new Bundle();
						bundle.putString("category_id", category_id);
						bundle.putString("category_title", category_title);
	    				Intent itent = new Intent();
	    				try{
	    					itent.setClass(NoticeCategoryActivity.this, NoticeList.class);
	    					itent.putExtras(bundle);
	    					NoticeCategoryActivity.this.startActivity(itent);
	    				}catch(Exception e){
	    					Log.e("action", e.getMessage());
	    				}
					}
		        }
		    });
        	pda = new ProgressDialog(NoticeCategoryActivity.this); 
			pda.setTitle("提示");
			pda.setMessage("正在获取数据请稍候...");
			pda.setIndeterminate(true);
			pda.show();
            // The network call runs on this thread, and every view change goes back through the
            // handler.
            new Thread(new Runnable() {  
                public void run() {  
                    try {
                    	List<NameValuePair> params=new ArrayList<NameValuePair>();
                    	String res=HttpUtils.postMethodReturnString("getNotices",params);
                    	HttpUtils httpUtils=new HttpUtils(res);
                    	String rtn_code=httpUtils.getAttribute("rtn_code");
                    	List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
                    	// Only "0000" fills data. Any other code leaves dataList empty and sends
                    	// message_Error. A null code throws into the catch, which sends
                    	// message_Error too.
                    	if(rtn_code.equals("0000")){
                    		String category_count=httpUtils.getAttribute("group_allCount");
                    		// ids that appear as a parent have children
                    		Set<String> parentList=new HashSet<String>();
                    		// The first pass gathers every non-empty parent id, so a row is marked
                    		// as having children regardless of server order. For example, A
                    		// (parent "") and B (parent A) give {A}, so A gets "1" and B gets "0".
                    		// A non-numeric count throws into the catch below, which sends the
                    		// error message.
                    		for(int j=0;j<Integer.valueOf(category_count);j++){
                    			String parent_id=httpUtils.getAttribute("group_parentGroupId_"+j);
                    			if(!parent_id.equals("")){parentList.add(parent_id);}
                    		}
                    		// Rows are read at indexes 0 to count-1. An empty parent is stored as
                    		// "0", so root rows match pid "0".
                    		for(int i=0;i<Integer.valueOf(category_count);i++){
                        		Map<String, Object> m = new HashMap<String, Object>();
                        		String category_id=httpUtils.getAttribute("group_Id_"+i);
                        		m.put("category_title", httpUtils.getAttribute("group_Title_"+i));
                        		String parent_id=httpUtils.getAttribute("group_parentGroupId_"+i);
                        		if(parent_id.equals("")){parent_id="0";}
                    			m.put("category_parent",parent_id);
                    			m.put("category_id", category_id);
                    			String category_child="0";
                    			if(parentList.contains(category_id)){category_child="1";}
                    			m.put("category_child", category_child);
                        		data.add(m);
                        		// With a duplicate id, both rows stay in data, but relationMap
                        		// keeps only the later one.
                        		relationMap.put(category_id, m);
                    		}
                    	}
                    	dataList=data;
                    	// On first load pid is "0", so the root categories are what gets sent.
                    	List<Map<String,Object>> subData = getSubCategory(pid);
						Message message = new Message(); 
						if(!rtn_code.equals("0000")){
							message.what=message_Error;
						}else{
							message.what=message_Category;
						}
						handler.data = subData;
                    	handler.sendMessage(message); 
                    } catch (Exception e) {  
                    	Log.e("NoticeCategoryActivity",String.valueOf(e.getMessage()));
                    	// Any exception, such as a missing field or a bad count, sends
                    	// message_Error without touching handler.data, so the list keeps what it
                    	// showed.
                    	handler.sendEmptyMessage(message_Error);
                    }  
                }  
           }).start();
        } catch (Exception e) {  
        	e.printStackTrace();
        }
	}
	/**
	 * Returns the entries whose category_parent equals the given id, in dataList order, and
	 * records that id in pid as the level now shown. A null or empty id means the root, "0". If
	 * dataList is still null, the result is empty. Example: with A (parent "0") and B (parent A),
	 * getSubCategory("A") gives [B] and sets pid to "A".
	 */
	private List<Map<String,Object>> getSubCategory(String category_id){
		if(category_id==null||category_id.equals("")){category_id="0";}
		pid=category_id;
		List<Map<String, Object>> subdata = new ArrayList<Map<String, Object>>();
		if(dataList!=null){
			for(Iterator<Map<String,Object>> it=dataList.iterator();it.hasNext();){
				Map<String,Object> item = it.next();
				String category_parent_id=(String)item.get("category_parent");
				if(category_id.equals(category_parent_id)){
					subdata.add(item);
				}
			}
			return subdata;
		}
		else{
			return subdata;
		}
    }
    /**
     * Created as a field initializer with the default constructor, so it is bound to the thread
     * that builds the activity. Each message dismisses the progress dialog before the switch runs.
     */
    public class CategoryHandler extends Handler{
		/**
		 * Written under lastUpdateTime when message_HaveNewMsg is handled.
		 */
		public String upDate;
    	/**
    	 * Assigned by senders just before sendMessage; message_Category applies whatever value it
    	 * holds when handled.
    	 */
    	private List<Map<String, Object>> data;

    	public CategoryHandler() {  
            super();  
        }  
          
        public void handleMessage(Message msg) { 
    		super.handleMessage(msg);
    		if(pda!=null){pda.dismiss();}
            switch (msg.what) {
                case message_Category:
                	ada.setData(data);
                	ada.notifyDataSetChanged();
                	tv.setText(pname);
                	break;
                case message_Error:
                	Toast.makeText(NoticeCategoryActivity.this, "获取数据失败！", Toast.LENGTH_LONG).show();
                	break;
                case message_HaveNewMsg:
                	{
                	// Stores the update time, posts a status bar notice, then asks whether to open
                	// the categories. The positive button goes through act; the negative button
                	// does nothing.
                	act.writeFile_String("lastUpdateTime",upDate);
                	AlertDialog.Builder  builder  = new  AlertDialog.Builder(NoticeCategoryActivity.this);  
                	showNotification();
                	builder.setMessage("您有新公告");
                	builder.setCancelable(true);
         		    builder.setPositiveButton("立即查看", new DialogInterface.OnClickListener
         		    (){ 
         	             public void onClick(DialogInterface dialog, int which) { 
         	             act.GotoNextActivity(NoticeCategoryActivity.class);
         	            } 
         		    }); 
         		  builder.setNegativeButton("稍后再说", new DialogInterface.OnClickListener
         		    (){ 
         	             public void onClick(DialogInterface dialog, int which) { 
       	             	} 
         		    }); 
         		    builder.show(); 
                	}
            		break;
            }
        }
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// At the root, the default back handling runs and its result is returned, so the key-up
		// closes the screen; elsewhere back climbs one level and false is returned.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(pid.equals("0")){
				pname = "公告";
				tv.setText(pname);
				return super.onKeyDown(keyCode, event);
			}
			else{
				pid = (String)relationMap.get(pid).get("category_parent");
				if(pid.equals("0")){
					pname = "公告";
				}
				else{
					pname = (String)relationMap.get(pid).get("category_title");
				}
				List<Map<String,Object>> subData = getSubCategory(pid);
				Message message = new Message(); 
				message.what=message_Category;
				handler.data = subData;
				handler.sendMessage(message); 
			}
		}
		return false;
	}
	/**
	 * Posts a status bar notice that opens IncomingMessageView when tapped. R.string.ci serves as
	 * the notify id, so a later call replaces this notice instead of adding a second one.
	 */
	protected void showNotification(){
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		CharSequence from = "新商盟公告";
		CharSequence message = "您收到一条新公告";
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, IncomingMessageView.class), 0);
		String tickerText = getString(R.string.ci, message);
		Notification notif = new Notification(R.drawable.management, tickerText,
				System.currentTimeMillis());
		notif.setLatestEventInfo(this, from, message, contentIntent);
		nm.notify(R.string.ci, notif);
	}


	/**
	 * Used only by message_HaveNewMsg, to store the update time and to open this screen.
	 */
	Action act;

	private ListView lv;

}
