/*
 * Shows the favorites joined with the cigar catalogue and marks which of them are in the trolley.
 * onCreate loads the rows and wires a FavoritesAction that has this activity as host and the hint
 * view as counter, and that object handles taps and long presses. onResume reloads the list and
 * count, and noticeloadcheack rebuilds the cart marks, which FavoritesAction also triggers after
 * an add. When the activity is opened with favoritesFlag "1", back either switches the market tab
 * or asks before leaving for HomePage.
 */
package com.velvilia.act.market;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velvilia.act.HomePage;
import com.velvilia.act.R;
import com.velvilia.db.FavoritesDb;
import com.velvilia.db.TrolleyDb;
import com.velvilia.tools.ScreenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FavoritesList extends Activity {
	FavoritesAction action;
	/**
	 * Both database helpers are created with this activity as context before onCreate runs.
	 */
	FavoritesDb favorites = new FavoritesDb(this);
	TrolleyDb trolledy = new TrolleyDb(this);
	public MarketAdapter adapter;
	List<Map<String, Object>> data;
	List<Map<String, Object>> checkdata;
	ScreenUtil su=new ScreenUtil(this);
	
	/**
	 * Table list and join for searchBySql; FavoritesAction uses the same pair when it refreshes
	 * after a delete, so the two must stay matched.
	 */
	String tableName = "favorites t1,cigar t2";
	String selection = "t1.cgt_code=t2.cgt_code";
	private String favoritesFlag = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.market);
		
		su.wakeLockOn();
		// Null when the extra is absent; onKeyDown checks for null.
		favoritesFlag = this.getIntent().getStringExtra("favoritesFlag");
		data = favorites.searchBySql(tableName, selection);
		ListView listView = (ListView)findViewById(R.id.listmode);
		checkdata = trolledy.searchRow();
		adapter = new MarketAdapter(this, data, checkdata);
		listView.setAdapter(adapter);
		TextView tv = (TextView)findViewById(R.market.hint);
		tv.setVisibility(View.VISIBLE);
		tv.setText("收藏夹中共有"+data.size()+"种卷烟");
		// Passing tv lets FavoritesAction update the count after a delete, and passing this lets
		// it cast the host to FavoritesList.
		action = new FavoritesAction(FavoritesList.this,FavoritesList.this,tv);
		listView.setOnItemClickListener(action);
		listView.setOnItemLongClickListener(action);

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on each resume, so changes made on other screens show up.
		data = favorites.searchBySql(tableName, selection);
		TextView tv = (TextView)findViewById(R.market.hint);
		tv.setVisibility(View.VISIBLE);
		tv.setText("收藏夹中共有"+data.size()+"种卷烟");
		adapter.setData(data);
		adapter.notifyDataSetChanged();
		noticeloadcheack();
	}
	private FavoritesList gett(){
		return this;
	}
	
	/**
	 * Rebuilds a map from cgt_code to cart row and hands it to the adapter; for duplicate codes
	 * the last row wins. Before onCreate has made the adapter, it does nothing.
	 */
	public void noticeloadcheack(){
		if(adapter!=null){
			checkdata = trolledy.searchRow();
			Log.v("size",String.valueOf(checkdata.size()));
			Map<String,Object> checkeddata=new HashMap<String,Object>();
			Iterator<Map<String, Object>> iter=checkdata.iterator();
			while(iter.hasNext()){
				Map<String, Object> map=iter.next();
				checkeddata.put(map.get("cgt_code").toString(), map);
			}
			adapter.setCheckedata(checkeddata);
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		// Back is handled here only when started with favoritesFlag "1"; other keys, and back in
		// other cases, go to the default handling.
		if((keyCode == KeyEvent.KEYCODE_BACK) &&(favoritesFlag != null && favoritesFlag.equals("1"))){ 
			Log.v("aaaaaaa", "KEYCODE_BACK");

			// The first entry of the shared tab list names the tab to go back to: 卷烟超市 (market) is
			// 0, 搜索 (search) 1, 收藏夹 (favorites) 2 and 购物车 (cart) 3, and any other label gives 0.
			// Clearing the list means the next back press falls through to the exit prompt.
			ArrayList<String> al=MarketTab.curTabSpec;
			if(al.size()>1){
				int icur=0;
				String tabId = al.get(0);
				if(tabId.equals("卷烟超市")){
					icur = 0;
				}else if(tabId.equals("搜索")){
					icur = 1;
				}else if(tabId.equals("收藏夹")){
					icur = 2;
				}else if(tabId.equals("购物车")){
					icur = 3;
				}
				al.clear();
				MarketTab.tab.setCurrentTab(icur); //切换推出的时候显示此按钮的tab

			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(gett()); 
				builder.setTitle("提示");
				builder.setMessage("您确认要退出卷烟超市吗？");
				builder.setCancelable(true);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() { 
					@Override
					public void onClick(DialogInterface  dialoginterface , int i) {
						dialoginterface.dismiss();
						Intent itent=new Intent();
						itent.setClass(gett(),HomePage.class);
						// CLEAR_TOP brings back an existing HomePage and removes the activities
						// above it.
						itent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						gett().startActivity(itent);
					}

				}); 
				builder.setNeutralButton("取消", new DialogInterface.OnClickListener()  { 
					@Override
					public void onClick(DialogInterface dialoginterface, int i)  {
						dialoginterface.dismiss();
					}  
				}); 
				builder.show();
			}
			// Consuming the key stops the default back handling from finishing this activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	protected void onDestroy() {  
		super.onDestroy();
	}
	
}
