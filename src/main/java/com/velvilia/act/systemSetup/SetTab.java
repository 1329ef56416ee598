/*
 * Hosts four embedded activities in a TabHost inside an ActivityGroup, with four bottom icons that
 * pick the tab and show which one is active. onCreate adds the tabs in the order home, password
 * change, balance and settings, so tab indices 0 to 3 line up with the icons. It wires every icon
 * to onClick, registers a tab-change listener, and opens on tab 1. Both onClick and the listener
 * grey every icon through setAllBg and then light the icon for the selected tab. Choosing the home
 * tab or the home icon instead starts HomePage and finishes this group.
 */
package com.velvilia.act.systemSetup;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabWidget;

import com.velvilia.act.HomePage;
import com.velvilia.act.R;
import com.velvilia.act.balance.myBankAcc;
import com.velvilia.act.updatePassWord.UpdatePassWord;

public class SetTab extends ActivityGroup implements OnClickListener{
	/**
	 * Public and static, so other classes can reach the tab host; each onCreate replaces it with
	 * the host from the new layout.
	 */
	public static TabHost tabHost;
	private ImageView ivGH,ivCP,ivMB,ivCS;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.bottomtab_1);
		tabHost=(TabHost)findViewById(R.id.edit_item_tab_host);
		// TabHost needs the LocalActivityManager before tabs whose content is an Intent can be
		// added; without it those addTab calls throw.
		tabHost.setup(this.getLocalActivityManager());
		// The order of these addTab calls fixes the indices: 0 home, 1 password, 2 balance, 3
		// settings. The index checks in the listener and the setCurrentTab calls in onClick depend
		// on this order.
		tabHost.addTab(tabHost.newTabSpec("首页")
			.setIndicator("", null)
			.setContent(new Intent(this, HomePage.class).putExtra("marketFlag", "1")));
		tabHost.addTab(tabHost.newTabSpec("密码修改")
				.setIndicator("", null)
				.setContent(new Intent(this, UpdatePassWord.class).putExtra("searchFlag", "1")));
		tabHost.addTab(tabHost.newTabSpec("我的余额")
			 	.setIndicator("", null)
				.setContent(new Intent(this, myBankAcc.class).putExtra("searchFlag", "1")));
		tabHost.addTab(tabHost.newTabSpec("修改设置")
				.setIndicator("", null)
				.setContent(new Intent(this, SystemSetup.class).putExtra("marketFlag", "1")));
		ivGH=(ImageView)findViewById(R.id.bottomtab1_gohome);
		ivCP=(ImageView)findViewById(R.id.bottomtab1_changepwd);
		ivMB=(ImageView)findViewById(R.id.bottomtab1_mybank);
		ivCS=(ImageView)findViewById(R.id.bottomtab1_changesyset);
		ivGH.setOnClickListener(this);
		ivCP.setOnClickListener(this);
		ivMB.setOnClickListener(this);
		ivCS.setOnClickListener(this);
		// Registered before the setCurrentTab(1) at the end of onCreate, so that first switch runs
		// this listener and lights the password icon.
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				// Selecting the home tab leaves the group instead of showing its embedded page.
				if(tabId.equals("首页")){
					gotoHomePage();
				}
				setAllBg();
				
				// highlight the icon of the current tab
				TabWidget widget = tabHost.getTabWidget();  
				// The index is turned into a string and then parsed back; for example, tab 2 gives
				// "2", and only ivMB gets its lit image.
				String i= tabHost.getCurrentTab()+"";
			    View v = widget.getChildAt(Integer.parseInt(i));  
			    
			    RelativeLayout re = (RelativeLayout)v; 
			    if(i.equals("0")){
			    	ivGH.setBackgroundResource(R.drawable.gohome1);
			     }else if(i.equals("1")){
			 		ivCP.setBackgroundResource(R.drawable.ps_mmxg);
				 }else if(i.equals("2")){
			 		ivMB.setBackgroundResource(R.drawable.ps_wdye);
				 }else if(i.equals("3")){
			 		ivCS.setBackgroundResource(R.drawable.ps_xgsz);
				 }
			}
		});tabHost.setCurrentTab(1);
	}
	/**
	 * Sets every icon to its grey image; callers then light at most one icon again.
	 */
	public void   setAllBg(){
 		//所有图标灰化
		ivGH.setBackgroundResource(R.drawable.gohome2);
		ivCP.setBackgroundResource(R.drawable.ps_mmxg1);
		ivMB.setBackgroundResource(R.drawable.ps_wdyw1);
		ivCS.setBackgroundResource(R.drawable.ps_xgsz1);
 	}
	/**
	 * 跳转首页
	 */
	public void gotoHomePage(){
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing HomePage forward and clears the activities
		// above it, and finish removes this group. Any exception is only logged.
		Intent itent=new Intent();  
		try {
			itent.setClass(this, HomePage.class);
			itent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(itent);
			finish();
		} catch (Exception e) {
			 Log.e("action", e.getMessage());	
		}
	}
	
	@Override
	public void onClick(View v) {
		// Grey everything first; the cases below relight the chosen icon. This is needed even when
		// the clicked tab is already current, because the tab-change listener does not fire then.
		setAllBg();
		switch(v.getId()){
		 case R.id.bottomtab1_gohome:
			 // No icon is lit here, because the group finishes.
			 gotoHomePage();
			 break;
		case R.id.bottomtab1_changepwd:
			ivCP.setBackgroundResource(R.drawable.ps_mmxg);
			tabHost.setCurrentTab(1);
			break;
		case R.id.bottomtab1_mybank:
			tabHost.setCurrentTab(2);
			ivMB.setBackgroundResource(R.drawable.ps_wdye);
			break;
		case R.id.bottomtab1_changesyset:
			tabHost.setCurrentTab(3);
			ivCS.setBackgroundResource(R.drawable.ps_xgsz);
			break;
		}
	}

}
