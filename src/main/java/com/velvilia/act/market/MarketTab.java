/*
 * Hosts a bottom navigation bar as an ActivityGroup: a TabHost holds five intent-backed tabs
 * (home, supermarket, search, favorites, cart), and five ImageViews act as the visible buttons
 * that switch tabs. The tab-change listener records the previous and current tab tags in the
 * static curTabSpec list. It sends the home tab to a full HomePage launch that finishes this
 * activity, and it highlights the icon for the new tab index. On startup, the cart tab opens when
 * the trolley table has rows and the supermarket tab when it is empty. A non-empty "flag" extra
 * opens the search tab instead.
 */
package com.velvilia.act.market;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabWidget;
import android.widget.TextView;

import com.velvilia.act.HomePage;
import com.velvilia.act.R;
import com.velvilia.act.search.SearchAct;
import com.velvilia.act.trolley.TrolleyActivity;
import com.velvilia.db.TrolleyDb;

import java.util.ArrayList;

/**
 * 底部导航菜单
 */
public class MarketTab extends ActivityGroup implements TabContentFactory,
		OnClickListener {
	/**
	 * Static and assigned in onCreate, so other code can reach the live TabHost through the class.
	 */
	public static TabHost tab;
	/**
	 * After onCreate, holds at most two tags: the previous tab, then the current one.
	 */
	public static ArrayList<String> curTabSpec = new ArrayList<String>();

	private ImageView ivGH;
	private ImageView ivSM;
	private ImageView ivSE;
	private ImageView ivFA;
	private ImageView ivUC;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题摸式
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏模式
		
		setContentView(R.layout.bottomtab);
		// The list is static and outlives earlier instances, so it is cleared and seeded with the
		// supermarket tag.
		curTabSpec.clear();
		curTabSpec.add("卷烟超市");
		// 获得TabHost对像
		tab = (TabHost) findViewById(R.id.edit_item_tab_host);
		// Tabs whose content is an Intent need the group's LocalActivityManager, so setup must run
		// before addTab.
		tab.setup(this.getLocalActivityManager());

		// 首页
		tab.addTab(tab.newTabSpec("首页").setIndicator("", null).setContent(
				new Intent(this, HomePage.class).putExtra("marketFlag", "1")));

		// 卷烟超市
		tab.addTab(tab.newTabSpec("卷烟超市").setIndicator("", null).setContent(
				new Intent(this, SuperMarket.class).putExtra("marketFlag", "1")));

		// 搜索
		tab.addTab(tab
				.newTabSpec("搜索")
				.setIndicator(
						"",
						null)
				.setContent(
						new Intent(this, SearchAct.class).putExtra("searchFlag", "1")));
		
		// 收藏夹
		tab.addTab(tab
				.newTabSpec("收藏夹")
				.setIndicator(
						"",
						null)
				.setContent(
						new Intent(this, FavoritesList.class).putExtra("favoritesFlag", "1")));

		// 购物车
		tab.addTab(tab
				.newTabSpec("购物车")
				.setIndicator(
						"",
						null)
				.setContent(
						new Intent(this, TrolleyActivity.class).putExtra("trolleyFlag", "1")));

		// The home icon has no highlighted image, and setAllbg never resets it.
		ivGH = (ImageView) findViewById(R.id.bottomtab_gohome);
		ivSM = (ImageView) findViewById(R.id.bottomtab_sm);
		ivSE = (ImageView) findViewById(R.id.bottomtab_ds);
		ivFA = (ImageView) findViewById(R.id.bottomtab_fav);
		ivUC = (ImageView) findViewById(R.id.bottomtab_uc);
		ivGH.setOnClickListener(this);
		ivSM.setOnClickListener(this);
		ivSE.setOnClickListener(this);
		ivFA.setOnClickListener(this);
		ivUC.setOnClickListener(this);

		// Registered before the setCurrentTab calls at the end, so the starting tab also runs this
		// listener and gets its highlight.
		tab.setOnTabChangedListener(new OnTabChangeListener() {

			public void onTabChanged(String tabIds) {
				if (curTabSpec.size() <= 1) {
					curTabSpec.add(tabIds);
				} else {
					// Example: with ["超市", "搜索"] and a change to "购物车", the list becomes ["搜索",
					// "购物车"].
					String top = curTabSpec.get(curTabSpec.size() - 1);
					curTabSpec.clear();
					curTabSpec.add(top);
					curTabSpec.add(tabIds);
				}
				if (tabIds.equals("首页")) {
					gotoHomePage();
				}
				TabWidget tabWidget = tab.getTabWidget();
				setAllbg();// 设置tab背景
				// The index is turned into a string and matched against "1" to "4"; index 0 (home)
				// matches none, so all four icons stay in their off state.
				String tabId = tab.getCurrentTab() + "";
				View v = tabWidget.getChildAt(Integer.parseInt(tabId));
				RelativeLayout item = (RelativeLayout) v;
				if (tabId.equals("1")) {
					ivSM.setBackgroundResource(R.drawable.supermarketon1);
				} else if (tabId.equals("2")) {
					ivSE.setBackgroundResource(R.drawable.d_searchon1);
				} else if (tabId.equals("3")) {
					ivFA.setBackgroundResource(R.drawable.favoriteon1);
				} else if (tabId.equals("4")) {
					ivUC.setBackgroundResource(R.drawable.usercar_on1);
				}
			}
		});
		// A missing or empty "flag" extra means the choice between the cart and the supermarket
		// depends on whether the trolley table has rows.
		String flag = getIntent().getStringExtra("flag");
		if (TextUtils.isEmpty(flag)) {
			TrolleyDb db = new TrolleyDb(this);
			int size = db.getTableSize();
			if(size>0){
				tab.setCurrentTab(4);
			}else{
				tab.setCurrentTab(1);
			}
			
		} else {
			tab.setCurrentTab(2);
		}
	}

	/**
	 * Resets the four non-home icons to their off images, so callers can then highlight exactly
	 * one.
	 */
	private void setAllbg() {
		ivSM.setBackgroundResource(R.drawable.supermarket1);
		ivSE.setBackgroundResource(R.drawable.d_search1);
		ivFA.setBackgroundResource(R.drawable.favorite1);
		ivUC.setBackgroundResource(R.drawable.usercar1);
	}

	/**
	 * CLEAR_TOP reuses an existing HomePage below in the task, and finish removes this tab host;
	 * any failure is only logged.
	 */
	public void gotoHomePage() {
		Intent itent = new Intent();
		try {
			itent.setClass(MarketTab.this, HomePage.class);
			itent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(itent);
			finish();
		} catch (Exception e) {
			Log.e("action", e.getMessage());
		}
	}

	/**
	 * Returns a placeholder TextView that shows the tag; every tag, including "搜索", gets the same
	 * text.
	 */
	public View createTabContent(String tag) {
		final TextView tv = new TextView(this);
		tv.setText("Content for tab with tag " + tag);
		if (tag.equals("搜索")) {
		}
		return tv;
	}

	@Override
	public void onClick(View v) {
		// setCurrentTab below also fires the tab-change listener, which applies the same highlight
		// again; the home button leaves without changing tabs.
		setAllbg();
		switch (v.getId()) {
		case R.id.bottomtab_gohome:
			gotoHomePage();
			break;
		case R.id.bottomtab_sm:
			ivSM.setBackgroundResource(R.drawable.supermarketon1);
			tab.setCurrentTab(1);
			break;
		case R.id.bottomtab_ds:
			ivSE.setBackgroundResource(R.drawable.d_searchon1);
			tab.setCurrentTab(2);
			break;
		case R.id.bottomtab_fav:
			ivFA.setBackgroundResource(R.drawable.favoriteon1);
			tab.setCurrentTab(3);
			break;
		case R.id.bottomtab_uc:
			ivUC.setBackgroundResource(R.drawable.usercar_on1);
			tab.setCurrentTab(4);
			break;
		}
	}
}
