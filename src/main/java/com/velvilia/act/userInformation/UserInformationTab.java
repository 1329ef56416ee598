/*
 * Hosts five activities (home, basic, management, business and role-status information) as tabs in
 * a TabHost, run through the group's LocalActivityManager. The tab indicators are blank; five
 * ImageView buttons act as the tab bar instead. Both button clicks and tab changes reset every
 * button image through setallbg and then highlight the one for the current tab. Picking the home
 * tab or button starts HomePage and finishes this group. When Constants.isHN is set, the
 * role-status button is hidden.
 */
package com.velvilia.act.userInformation;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.velvilia.act.HomePage;
import com.velvilia.act.R;
import com.velvilia.tools.Action;
import com.velvilia.tools.Constants;

/**
 *用户信息管理
 */ 
@SuppressWarnings({ "deprecation", "static-access" })
public class UserInformationTab extends ActivityGroup implements TabHost.TabContentFactory,View.OnClickListener {	
	private TabHost tabHost;
	Action action = new Action(this);	
	private ImageView ivJC,ivGL,ivJY,ivJS,ivGH;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.bottomtab_2);
		tabHost = (TabHost) findViewById(R.id.edit_item_tab_host);
		// Intent-based tab content needs setup with the LocalActivityManager before any tab is
		// added.
		tabHost.setup(this.getLocalActivityManager());
		// Tabs are indexed 0–4 in the order they are added, and onClick and onTabChanged depend on
		// those indexes. The home tab also passes marketFlag "1" to HomePage.
		tabHost.addTab(tabHost.newTabSpec("首页").setIndicator("", null).setContent(new Intent(this, HomePage.class).putExtra("marketFlag", "1")));
		tabHost.addTab(tabHost.newTabSpec("基础信息").setIndicator("", null).setContent(new Intent(this, BasisInformation.class)));
		tabHost.addTab(tabHost.newTabSpec("管理信息").setIndicator("", null).setContent(new Intent(this, ManageInformation.class)));
		tabHost.addTab(tabHost.newTabSpec("经营信息").setIndicator("", null).setContent(new Intent(this, ManagementInformation.class)));
		tabHost.addTab(tabHost.newTabSpec("角色状态").setIndicator("", null).setContent(new Intent(this, RoleStatus.class)));
		
		
		ivGH = (ImageView) findViewById(R.id.bottomtab2_gohome);
		ivJC = (ImageView) findViewById(R.id.bottomtab2_jcxx);
		ivGL = (ImageView) findViewById(R.id.bottomtab2_glxx);
		ivJY = (ImageView) findViewById(R.id.bottomtab2_jyxx);
		ivJS = (ImageView) findViewById(R.id.bottomtab2_jsxx);
		
		ivGH.setOnClickListener(this);
		ivJC.setOnClickListener(this);
		ivGL.setOnClickListener(this);
		ivJY.setOnClickListener(this);
		ivJS.setOnClickListener(this);
		
		// Only the button is hidden. Tab 4 still exists and can be selected.
		if(Constants.isHN){
			ivJS.setVisibility(View.GONE);
		}
		
		
		// The listener is attached only after this call, so selecting tab 1 at startup triggers no
		// highlighting and no navigation.
		tabHost.setCurrentTab(1);
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabIds) {
				// The tag comparison catches a switch to tab 0, which then leaves for HomePage.
				if (tabIds.equals("首页")) {
					gotoHomePage();
				}
				TabWidget tabWidget = tabHost.getTabWidget();  
				setallbg();
	            // Turns the index into text for the comparisons below. For example, index 3
	            // becomes "3" and highlights ivJY; index 0 matches no branch.
	            String tabId = tabHost.getCurrentTab()+"";  
	            View v = tabWidget.getChildAt(tabHost.getCurrentTab());  
	            RelativeLayout layout = (RelativeLayout)v;
	            if (tabId.equals("1")) {
	            	ivJC.setBackgroundResource(R.drawable.home_an1_on);
	            }
	            else if (tabId.equals("2")) {
	            	ivGL.setBackgroundResource(R.drawable.home_an2_on);
	            }
	            else if (tabId.equals("3")) {
	            	ivJY.setBackgroundResource(R.drawable.home_an3_on);
	            }
	            else if (tabId.equals("4")) {
	            	ivJS.setBackgroundResource(R.drawable.home_an4_on);
	            }
			}
			
	     });
	}
		
	// The TabContentFactory callback returns a placeholder TextView labelled with the tag. Every
	// tab added in onCreate uses an Intent instead.
	public View createTabContent(String tag) {
		TextView tv = new TextView(this);
		tv.setText("Content for tab with tag " + tag);
		return tv;
	}
	// Sets all five buttons back to their unselected images before one is highlighted.
	private void setallbg(){
		ivGH.setBackgroundResource(R.drawable.gohome2);
		ivJC.setBackgroundResource(R.drawable.home_an1_up);
		ivGL.setBackgroundResource(R.drawable.home_an2_up);
		ivJY.setBackgroundResource(R.drawable.home_an3_up);
		ivJS.setBackgroundResource(R.drawable.home_an4_up);
	}
	//跳转到首页
	public void gotoHomePage(){
		
		Intent itent = new Intent();
		try{
			itent.setClass(this, HomePage.class);
			itent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(itent);
			this.finish();
		}catch(Exception e){
			// Failures to start HomePage are logged under the tag "action" and otherwise ignored.
			Log.e("action", e.getMessage());
		}
		
	}
	@Override
	public void onClick(View v) {
		// The highlight is set here as well because TabHost fires no change event when the clicked
		// tab is already current. Otherwise onTabChanged resets the buttons and highlights the
		// same one again.
		setallbg();
		switch(v.getId()){
			case R.id.bottomtab2_jcxx: 
				ivJC.setBackgroundResource(R.drawable.home_an1_on);
				tabHost.setCurrentTab(1);
				break;
			case R.id.bottomtab2_glxx: 
				ivGL.setBackgroundResource(R.drawable.home_an2_on);
				tabHost.setCurrentTab(2);
				break;
			case R.id.bottomtab2_jyxx: 
				tabHost.setCurrentTab(3);
				ivJY.setBackgroundResource(R.drawable.home_an3_on);
				break;
			case R.id.bottomtab2_jsxx: 
				ivJS.setBackgroundResource(R.drawable.home_an4_on);
				tabHost.setCurrentTab(4);
				break;
			case R.id.bottomtab2_gohome: 
				// The home button navigates directly and does not select tab 0.
				gotoHomePage();
				break;
			
		}
		
	}
	
	
}
